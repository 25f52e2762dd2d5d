// Stand-in for Intercom's UserAttributes (see Intercom: nothing is sent, so nothing is kept).
package io.intercom.android.sdk;

public class UserAttributes {

    public static class Builder {

        public Builder withName(String name) {
            return this;
        }

        public Builder withEmail(String email) {
            return this;
        }

        public Builder withUserId(String userId) {
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes();
        }
    }
}
