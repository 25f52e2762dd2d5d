// Stand-in for mParticle's IdentityApi (see MParticle and MParticleTask).
package com.mparticle.identity;

import com.mparticle.MParticleTask;

/**
 * Unlike mParticle, login and modify tasks never complete.
 */
public class IdentityApi {

    public static final int UNKNOWN_ERROR = -1;
    public static final int THROTTLE_ERROR = 429;

    public MParticleTask<IdentityApiResult> login(IdentityApiRequest request) {
        return new MParticleTask<>();
    }

    public MParticleTask<IdentityApiResult> modify(IdentityApiRequest request) {
        return new MParticleTask<>();
    }
}
