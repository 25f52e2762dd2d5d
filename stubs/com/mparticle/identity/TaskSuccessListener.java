// Stand-in for mParticle's TaskSuccessListener (see MParticleTask).
package com.mparticle.identity;

public interface TaskSuccessListener {

    void onSuccess(IdentityApiResult result);
}
