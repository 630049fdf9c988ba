package com.galnovik.rainbow;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Shows and hides panels: the visibility changes at once, and a short animation runs on the view,
 * so that a hidden panel still draws while it slides or fades away.
 */
public class LayoutAnimations {

    private static final long DURATION = 300;

    /** Slides a bottom bar up into place. */
    public static void SlideBarShow(View view) {
        view.setVisibility(View.VISIBLE);
        animate(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
    }

    /** Slides a bottom bar down out of sight. */
    public static void SlideBarHide(View view) {
        view.setVisibility(View.INVISIBLE);
        animate(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1));
    }

    /** Fades a tool bar in. */
    public static void toolBarShow(View view) {
        view.setVisibility(View.VISIBLE);
        animate(view, new AlphaAnimation(0, 1));
    }

    /** Fades a tool bar out. */
    public static void toolBarHide(View view) {
        view.setVisibility(View.INVISIBLE);
        animate(view, new AlphaAnimation(1, 0));
    }

    private static void animate(View view, Animation animation) {
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
