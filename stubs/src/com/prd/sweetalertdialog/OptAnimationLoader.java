/*
 * Stand-in for the sweet-alert dialog library's OptAnimationLoader: loads a view animation from
 * the app's anim resources through the platform's AnimationUtils.
 */
package com.prd.sweetalertdialog;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class OptAnimationLoader {

    public static Animation loadAnimation(Context context, int id) {
        return AnimationUtils.loadAnimation(context, id);
    }
}
