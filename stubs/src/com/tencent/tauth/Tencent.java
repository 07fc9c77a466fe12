/*
 * Stand-in for the QQ open SDK's Tencent. The stand-in cannot hand a sign-in over to the QQ app
 * and reaches no network: login answers, on the main looper, that QQ is not installed (onError)
 * or, when the QQ app is there, that the sign-in was cancelled (onCancel). It never reports a
 * sign-in as done.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    /** UiError code of a request made without the QQ app on the device. */
    private static final int ERROR_QQ_NOT_INSTALLED = -1;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String mAppId;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * Hands a QQ activity's result to the listener. The stand-in never starts a QQ activity, so
     * there is no result of its own to hand on: it returns false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Asks QQ to sign the user in; see the class comment for the answers. Returns 0. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        // The scope is ignored here, whereas the QQ SDK asks the user to grant the permissions it
        // names.
        final boolean installed = isQQInstalled(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (installed) {
                    listener.onCancel();
                } else {
                    listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ未安装", "QQ is not installed"));
                }
            }
        });
        return 0;
    }

    private static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
