// Stand-in for mParticle's MParticleTask. The stand-in has no identity service to answer, so a task stays
// pending and its listeners are never called (see MParticle).
package com.mparticle;

import com.mparticle.identity.TaskFailureListener;
import com.mparticle.identity.TaskSuccessListener;

public class MParticleTask<MParticleTaskResult> {

    public MParticleTask<MParticleTaskResult> addSuccessListener(TaskSuccessListener listener) {
        return this;
    }

    public MParticleTask<MParticleTaskResult> addFailureListener(TaskFailureListener listener) {
        return this;
    }
}
