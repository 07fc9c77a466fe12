/*
 * Integer visibility codes held as static fields, with NORMAL as 0.
 */
package com.elranex.minioa.entity;

public class WeiBoSelf {
	
	public static int NORMAL = 0;
	public static int ONLYSCANMYSELF=1;//仅自己可见
	public static int ONLYSCAN =2 ;//指定人可见
	
}
