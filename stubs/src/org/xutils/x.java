/*
 * Stand-in for xUtils' entry class x: x.http() hands out the HTTP manager, x.Ext.init keeps the
 * application (its cache folder receives downloads that name no file).
 */
package org.xutils;

import android.app.Application;

/**
 * xUtils' x also offers image(), view(), db() and task(); this offers only http().
 */
public final class x {

    private static final HttpManager sHttpManager = new HttpManager();
    private static Application sApp;

    private x() {
    }

    public static HttpManager http() {
        return sHttpManager;
    }

    static Application app() {
        return sApp;
    }

    public static class Ext {
        private Ext() {
        }

        public static void init(Application app) {
            sApp = app;
        }
    }
}
