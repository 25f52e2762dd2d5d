// Stand-in for mParticle's MPEvent (see MParticle: events are dropped, so nothing is kept).
package com.mparticle;

import java.util.Map;

public class MPEvent {

    public static class Builder {

        public Builder(String eventName, MParticle.EventType eventType) {
        }

        public Builder category(String category) {
            return this;
        }

        public Builder info(Map<String, String> info) {
            return this;
        }

        public MPEvent build() {
            return new MPEvent();
        }
    }

    private MPEvent() {
    }
}
