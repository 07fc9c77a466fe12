/*
 * Stand-in for the Baidu map SDK's SDKInitializer. The real one loads native libraries and checks
 * the app key with Baidu's servers; the stand-in map needs neither, so it only records that the
 * app agreed to the privacy terms and initialised the SDK.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static boolean sAgreePrivacy = false;
    private static boolean sInitialized = false;

    public static synchronized void setAgreePrivacy(Context context, boolean agree) {
        sAgreePrivacy = agree;
    }

    /**
     * This only records the call and does not check sAgreePrivacy, so initialising before agreeing
     * succeeds here.
     */
    public static synchronized void initialize(Context context) {
        sInitialized = true;
    }
}
