package com.alvero.model;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays an animation-list drawable frame by frame on an ImageView and reports when the last frame
 * has been shown, which AnimationDrawable itself does not.
 */
public class CustomAnimationDrawable {

    public static class MyFrame {
        public Drawable drawable;
        public int duration;
    }

    public interface OnDrawableLoadedListener {
        void onDrawableLoaded(List<MyFrame> myFrameList);
    }

    /** Reads the frames (drawable and duration) of the animation-list resource resourceId. */
    public static void loadRaw(int resourceId, Context context, OnDrawableLoadedListener onDrawableLoadedListener) {
        AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(context, resourceId);
        List<MyFrame> frames = new ArrayList<>();
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            MyFrame frame = new MyFrame();
            frame.drawable = animation.getFrame(i);
            frame.duration = animation.getDuration(i);
            frames.add(frame);
        }
        onDrawableLoadedListener.onDrawableLoaded(frames);
    }

    /** Shows the frames one after the other in imageView, then runs onComplete. */
    public static void animateRawManually(List<MyFrame> myFrameList, ImageView imageView, Runnable onComplete) {
        animateFrame(myFrameList, imageView, onComplete, 0);
    }

    private static void animateFrame(final List<MyFrame> frames, final ImageView imageView, final Runnable onComplete, final int index) {
        if (index == frames.size()) {
            onComplete.run();
            return;
        }
        imageView.setImageDrawable(frames.get(index).drawable);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateFrame(frames, imageView, onComplete, index + 1);
            }
        }, frames.get(index).duration);
    }
}
