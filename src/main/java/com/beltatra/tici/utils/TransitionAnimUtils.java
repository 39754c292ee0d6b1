/*
 * Maps an Anim direction to a fixed enter and exit animation pair and applies it with
 * overridePendingTransition, which must run right after startActivity or finish to affect that
 * transition.
 */
package com.beltatra.tici.utils;

import android.app.Activity;

import com.beltatra.tici.R;

public class TransitionAnimUtils {

    /**
     *
     * @param anim 动画效果
     */
    public static void overrideTransition(Activity activity, Anim anim) {
        // A null activity is silently ignored.
        if (null == activity) {
            return;
        }
        // A null anim throws NullPointerException here, as switching on a null enum does.
        switch (anim) {
            case LEFT:
                activity.overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_right_exit);
                break;
            case TOP:
                activity.overridePendingTransition(R.anim.slide_top_enter, R.anim.slide_bottom_exit);
                break;
            case RIGHT:
                activity.overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
                break;
            case BOTTOM:
                activity.overridePendingTransition(R.anim.slide_bottom_enter, R.anim.slide_top_exit);
                break;
            default:
                break;
        }
    }

    public enum Anim {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM;
    }
}
