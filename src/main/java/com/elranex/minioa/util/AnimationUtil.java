/*
 * Static helpers that run one-shot fade and slide animations on a View. The static fields hold the
 * most recent animation of each kind, so a new fade-out cancels the previous fade-out, on whatever
 * view it ran. Both slide methods share one field, so any new slide, in or out, cancels the
 * previous slide.
 */
package com.elranex.minioa.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    /**
     * These fields are shared by all callers and views rather than belonging to any one view.
     */
    private static AlphaAnimation     mHideAnimation, mShowAnimation;
    private static TranslateAnimation mAction;

    /**
     * set view's alpha out animation
     *
     * @param duration
     *            alpha out duration, unit: ms, duration must >= 0
     */
    public static void setHideAnimation(View view, int duration) {
        // Null views and negative durations are ignored silently, while a zero duration still
        // starts the animation.
        if (view == null || duration < 0) {
            return;
        }

        if (null != mHideAnimation) {
            mHideAnimation.cancel();
        }
        // No fillAfter is set, so the view snaps back to full opacity when the fade ends unless
        // the caller also changes its visibility.
        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);
        view.startAnimation(mHideAnimation);
    }

    /**
     * set view's alpha in animation
     *
     * @param duration
     *            alpha in duration, unit: ms, duration must >=0
     */
    public static void setShowAnimation(View view, int duration) {
        if (view == null || duration < 0) {
            return;
        }

        if (null != mShowAnimation) {
            mShowAnimation.cancel();
        }
        mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        mShowAnimation.setDuration(duration);
        view.startAnimation(mShowAnimation);
    }

    /**
     * set view's move out animation
     *
     * @param duration
     *            move out duration, unit: ms, duration must >=0
     * @param dir
     *            one of bottom, left, right, top
     */
    public static void setHideMoveAnimation(View view, int duration, String dir) {
        if (view == null || duration < 0) {
            return;
        }

        if (null != mAction) {
            mAction.cancel();
        }
        float toXDelta = 0;
        float toYDelta = 0;
        // dir must be non-null. An unrecognized value leaves both deltas at 0, so the view is
        // hidden without moving.
        if (dir.equals("left")) {
            toXDelta = -1.5f;
        } else if (dir.equals("right")) {
            toXDelta = 1.5f;
        } else if (dir.equals("top")) {
            toYDelta = -1.5f;
        } else if (dir.equals("bottom")) {
            toYDelta = 1.5f;
        }
        // Deltas are fractions of the view's own size. A 200px-wide view sliding left ends 300px
        // (1.5 × 200) to the left of where it started.
        mAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, toYDelta);
        mAction.setDuration(duration);
        view.startAnimation(mAction);
        // Visibility changes at once while the animation still draws, so the view stops taking
        // touches from the start of the slide.
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * set view's move in animation
     *
     * @param duration
     *            move in duration, unit: ms, duration must >=0
     * @param dir
     *            one of bottom, left, right, top
     */
    public static void setShowMoveAnimation(View view, int duration, String dir) {
        if (view == null || duration < 0) {
            return;
        }

        if (null != mAction) {
            mAction.cancel();
        }
        float fromXDelta = 0;
        float fromYDelta = 0;
        // Starts a full view-size away (1.0, not the 1.5 used for hiding) and ends at the normal
        // position. Unknown directions produce no movement.
        if (dir.equals("left")) {
            fromXDelta = -1;
        } else if (dir.equals("right")) {
            fromXDelta = 1;
        } else if (dir.equals("top")) {
            fromYDelta = -1;
        } else if (dir.equals("bottom")) {
            fromYDelta = 1;
        }
        mAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, 0f);
        mAction.setDuration(duration);
        view.startAnimation(mAction);
        view.setVisibility(View.VISIBLE);
    }
}
