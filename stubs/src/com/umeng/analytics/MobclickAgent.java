/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent. The real one records page sessions and
 * crashes and uploads them to Umeng; the stand-in collects nothing and reaches no network.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** Whether crashes would be caught and recorded; the stand-in records none. */
    public static void setCatchUncaughtExceptions(boolean enabled) {
    }
}
