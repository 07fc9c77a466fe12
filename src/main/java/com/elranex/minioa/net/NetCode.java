/*
 * Integer error kinds used as Handler message codes and as NetError codes for local failures.
 */
package com.elranex.minioa.net;

public class NetCode {
	/** 网络请求失败 */
	public static final int NETWORK_REQUEST_FAIL = 0;
	/** 网络响应为空 */
	public static final int NETWORK_RESPONSE_ERROR = 1;
	/** 不能获得网络数据 */
	public static final int GET_DATA_ERROR = 2;
	/** 网络未连接 */
	public static final int NETWORK_NOT_CONNECTED = 3;
}
