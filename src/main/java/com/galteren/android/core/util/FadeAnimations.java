package com.galteren.android.core.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a view out; the listener hears the animation's start and end (the caller hides or reuses
 * the view there).
 */
public class FadeAnimations {

    public static void fadeOut(View view, Animation.AnimationListener listener, int durationMs) {
        if (view == null) {
            return;
        }
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(durationMs);
        // Keeps the view at alpha 0 once the fade ends; without it the view would return to full
        // opacity.
        fade.setFillAfter(true);
        fade.setAnimationListener(listener);
        // Drops any animation still running on the view, so this fade always starts from full
        // opacity.
        view.clearAnimation();
        view.startAnimation(fade);
    }
}
