// Stand-in for mParticle's IdentityApiResult (see MParticleTask: no result is ever produced).
package com.mparticle.identity;

public final class IdentityApiResult {

    private IdentityApiResult() {
    }
}
