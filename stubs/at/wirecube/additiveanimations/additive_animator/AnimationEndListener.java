// Stand-in for AdditiveAnimator's AnimationEndListener (see AdditiveAnimator).
package at.wirecube.additiveanimations.additive_animator;

public abstract class AnimationEndListener {

    public abstract void onAnimationEnd(boolean wasCancelled);
}
