// Stand-in for AdditiveAnimator (at.wirecube:additive_animations, not served on Maven Central). Each start()
// runs one ValueAnimator that moves the chosen properties from their values when it begins (after the start
// delay) to the targets. Animations on one view are not added together as the library does; the later wins.
package at.wirecube.additiveanimations.additive_animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdditiveAnimator {

    private static final Map<View, List<ValueAnimator>> running = new WeakHashMap<>();

    private final View view;
    private final List<Animator.AnimatorListener> listeners = new ArrayList<>();
    private long duration = 300;
    private long startDelay;
    private Float alpha;
    private Float rotation;
    private Integer width;
    private Integer height;
    private Integer leftMargin;
    private Integer topMargin;
    private Integer rightMargin;
    private Integer bottomMargin;
    private AdditiveAnimator previous;

    private AdditiveAnimator(View view) {
        this.view = view;
    }

    public static AdditiveAnimator animate(View view) {
        return new AdditiveAnimator(view);
    }

    public static void cancelAnimations(View view) {
        List<ValueAnimator> animators = running.remove(view);
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                animator.cancel();
            }
        }
    }

    public AdditiveAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public AdditiveAnimator setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public AdditiveAnimator alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public AdditiveAnimator rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public AdditiveAnimator width(int width) {
        this.width = width;
        return this;
    }

    public AdditiveAnimator height(int height) {
        this.height = height;
        return this;
    }

    public AdditiveAnimator leftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
        return this;
    }

    public AdditiveAnimator topMargin(int topMargin) {
        this.topMargin = topMargin;
        return this;
    }

    public AdditiveAnimator rightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
        return this;
    }

    public AdditiveAnimator bottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
        return this;
    }

    /** A further block on the same view, starting delay ms after this one starts; start() starts both. */
    public AdditiveAnimator thenWithDelay(long delay) {
        AdditiveAnimator next = new AdditiveAnimator(view);
        next.previous = this;
        next.duration = duration;
        next.startDelay = startDelay + delay;
        return next;
    }

    /** Moves the right margin by the given amount from where the earlier blocks leave it. */
    public AdditiveAnimator rightMarginBy(int by) {
        for (AdditiveAnimator a = this; rightMargin == null; a = a.previous) {
            rightMargin = a == null ? Math.round(current()[6]) : a.rightMargin;
        }
        rightMargin += by;
        return this;
    }

    /** Moves the bottom margin by the given amount from where the earlier blocks leave it. */
    public AdditiveAnimator bottomMarginBy(int by) {
        for (AdditiveAnimator a = this; bottomMargin == null; a = a.previous) {
            bottomMargin = a == null ? Math.round(current()[7]) : a.bottomMargin;
        }
        bottomMargin += by;
        return this;
    }

    public AdditiveAnimator addListener(Animator.AnimatorListener listener) {
        listeners.add(listener);
        return this;
    }

    public AdditiveAnimator addEndAction(final AnimationEndListener endListener) {
        return addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                endListener.onAnimationEnd(cancelled);
            }
        });
    }

    public void start() {
        if (previous != null) {
            previous.start();
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float[] from;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The start values are read from the view on this block's first frame, so a block
                // that begins while another on the same view is still running starts from wherever
                // that one has got to, and both then write the same properties on every frame; the
                // library instead sums the changes of the running animations on a view.
                if (from == null) {
                    from = current();
                }
                apply(from, animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                List<ValueAnimator> animators = running.get(view);
                if (animators != null) {
                    animators.remove(animator);
                }
            }
        });
        for (Animator.AnimatorListener listener : listeners) {
            animator.addListener(listener);
        }
        if (!running.containsKey(view)) {
            running.put(view, new ArrayList<ValueAnimator>());
        }
        running.get(view).add(animator);
        animator.start();
    }

    /** The current alpha, rotation, width, height and margins (left, top, right, bottom) of the view. */
    private float[] current() {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ViewGroup.MarginLayoutParams margins = params instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) params : new ViewGroup.MarginLayoutParams(0, 0);
        return new float[] {view.getAlpha(), view.getRotation(),
                params != null && params.width >= 0 ? params.width : view.getWidth(),
                params != null && params.height >= 0 ? params.height : view.getHeight(),
                margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin};
    }

    private void apply(float[] from, float fraction) {
        if (alpha != null) {
            view.setAlpha(from[0] + (alpha - from[0]) * fraction);
        }
        if (rotation != null) {
            view.setRotation(from[1] + (rotation - from[1]) * fraction);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null || (width == null && height == null && leftMargin == null && topMargin == null
                && rightMargin == null && bottomMargin == null)) {
            return;
        }
        if (width != null) {
            params.width = step(from[2], width, fraction);
        }
        if (height != null) {
            params.height = step(from[3], height, fraction);
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            if (leftMargin != null) {
                margins.leftMargin = step(from[4], leftMargin, fraction);
            }
            if (topMargin != null) {
                margins.topMargin = step(from[5], topMargin, fraction);
            }
            if (rightMargin != null) {
                margins.rightMargin = step(from[6], rightMargin, fraction);
            }
            if (bottomMargin != null) {
                margins.bottomMargin = step(from[7], bottomMargin, fraction);
            }
        }
        view.setLayoutParams(params);
    }

    private static int step(float from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }
}
