/*
 * Stand-in for the vendored SystemBarTint library's SystemBarTintManager: puts a coloured view
 * the height of the status bar at the top of an activity's window (for translucent status bars)
 * and reports the status bar's height.
 */
package com.elranex.systembartint.SystemBarTintManager;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SystemBarTintManager {

    private final Activity mActivity;
    private final SystemBarConfig mConfig;
    private View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
        mConfig = new SystemBarConfig(activity.getResources());
    }

    /** Adds (true) or hides (false) the tint view over the status bar. */
    public void setStatusBarTintEnabled(boolean enabled) {
        if (enabled && mStatusBarTintView == null) {
            ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
            mStatusBarTintView = new View(mActivity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
            lp.gravity = Gravity.TOP;
            decor.addView(mStatusBarTintView, lp);
        }
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundResource(res);
        }
    }

    public SystemBarConfig getConfig() {
        return mConfig;
    }

    public static class SystemBarConfig {
        private final int mStatusBarHeight;

        private SystemBarConfig(Resources res) {
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            mStatusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return mStatusBarHeight;
        }
    }
}
