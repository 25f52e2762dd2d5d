// Stand-in for mParticle's TaskFailureListener (see MParticleTask).
package com.mparticle.identity;

public interface TaskFailureListener {

    void onFailure(IdentityHttpResponse result);
}
