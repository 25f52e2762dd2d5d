// Stand-in for mParticle's IdentityApiRequest (see MParticle: no identity service, so nothing is kept).
package com.mparticle.identity;

import com.mparticle.MParticle;

/**
 * Unlike mParticle's Builder, email, customerId and userIdentity values are dropped.
 */
public class IdentityApiRequest {

    public static class Builder {

        public Builder email(String email) {
            return this;
        }

        public Builder customerId(String customerId) {
            return this;
        }

        public Builder userIdentity(MParticle.IdentityType identityType, String identityValue) {
            return this;
        }

        public IdentityApiRequest build() {
            return new IdentityApiRequest();
        }
    }

    public static Builder withEmptyUser() {
        return new Builder();
    }
}
