/*
 * Part of the stand-in for the JPush SDK: the names of the extras JPushInterface puts in its
 * broadcasts to the app's JPushMessageReceiver.
 */
package cn.jpush.android.api;

public final class JPushMessageOps {
    public static final String EXTRA_OP = "cn.jpush.android.standin.OP";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.standin.SEQUENCE";
    public static final String EXTRA_CODE = "cn.jpush.android.standin.CODE";
    public static final String EXTRA_ALIAS = "cn.jpush.android.standin.ALIAS";
    public static final String EXTRA_TAGS = "cn.jpush.android.standin.TAGS";

    public static final String OP_REGISTER = "register";
    public static final String OP_ALIAS = "alias";
    public static final String OP_TAGS = "tags";

    private JPushMessageOps() {
    }
}
