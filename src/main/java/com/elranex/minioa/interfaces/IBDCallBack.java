/*
 * Callback receiving a Baidu location result as a BDLocation.
 */
package com.elranex.minioa.interfaces;

import com.baidu.location.BDLocation;

public interface IBDCallBack {
    public void onReceiveLocation(BDLocation location);
}
