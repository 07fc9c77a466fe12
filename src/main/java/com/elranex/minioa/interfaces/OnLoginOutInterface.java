/*
 * Single callback fired when logging out succeeds.
 */
package com.elranex.minioa.interfaces;

public interface OnLoginOutInterface {
    public void onSucceed();//注销成功
}
