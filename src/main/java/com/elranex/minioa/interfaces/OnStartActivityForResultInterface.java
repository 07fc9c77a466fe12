/*
 * Lets a caller hand off startActivityForResult with an intent and a request code.
 */
package com.elranex.minioa.interfaces;

import android.content.Intent;

public interface OnStartActivityForResultInterface {
    public void startActivityForResult(Intent intent, int code);
}
