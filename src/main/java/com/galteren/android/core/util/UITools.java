package com.galteren.android.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.galteren.android.core.R;

/**
 * Small view helpers shared by the screens. Every method accepts a null view and then does
 * nothing, since fragments call them before or after their views exist.
 */
public class UITools {

    /** VISIBLE when visible, else GONE. */
    public static void setVisibility(View view, boolean visible) {
        if (visible) {
            show(view);
        } else {
            hide(view);
        }
    }

    /**
     * Sets VISIBLE; a null view is ignored.
     */
    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /** GONE: the view gives up its space. */
    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** INVISIBLE: the view keeps its space. */
    public static void softHide(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /** Stops a running animation, then shows the view. */
    public static void clearAndShow(View view) {
        if (view != null) {
            // The animation is cleared first so a running one does not go on after the visibility
            // is set.
            view.clearAnimation();
            show(view);
        }
    }

    /** Stops a running animation, then hides the view. */
    public static void clearAndHide(View view) {
        if (view != null) {
            view.clearAnimation();
            hide(view);
        }
    }

    public static void bringToFront(View view) {
        if (view != null) {
            view.bringToFront();
        }
    }

    /**
     * The activity must not be null. An id missing from its layout finds no view, and the call
     * then does nothing.
     */
    public static void show(Activity activity, int id) {
        show(activity.findViewById(id));
    }

    public static void hide(Activity activity, int id) {
        hide(activity.findViewById(id));
    }

    public static void bringToFront(Activity activity, int id) {
        bringToFront(activity.findViewById(id));
    }

    /**
     * Icon of a difficulty level, in the same bands as ECStringUtils.getDifficultyString: below 3
     * beginner, 3-4 intermediate, 5 and above advanced.
     */
    public static int getDifficultyDrawableRes(Context context, int difficulty) {
        // Band edges: 2 is beginner, 3 and 4 are intermediate, 5 is advanced. Zero and negative
        // values are beginner.
        if (difficulty < 3) {
            return R.drawable.ec_difficulty_beginner;
        } else if (difficulty < 5) {
            return R.drawable.ec_difficulty_intermediate;
        }
        return R.drawable.ec_difficulty_advanced;
    }
}
