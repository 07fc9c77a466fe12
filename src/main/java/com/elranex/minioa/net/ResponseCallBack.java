/*
 * Request callback: subclasses handle success, error and loading; onFinish and update do nothing
 * by default.
 */
package com.elranex.minioa.net;

public abstract class ResponseCallBack {

	public abstract void onSuccess(String response);

	public abstract void onError(NetError error);

	public abstract void onLoading();

	public void onFinish() {

	}

	public void update(String response) {

	}
}
