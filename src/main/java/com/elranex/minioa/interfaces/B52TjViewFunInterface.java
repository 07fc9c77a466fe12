/*
 * Single callback run after a button is clicked.
 */
package com.elranex.minioa.interfaces;

public interface B52TjViewFunInterface {
	/**
	 * 按钮被点击后的工作
	 */
	public void onFun();
}
