/*
 * Stand-in for the JPush SDK's JCommonService, the service an app declares for the SDK's
 * background work. The stand-in has no background work, so the service does nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
