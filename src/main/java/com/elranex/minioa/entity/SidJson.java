/*
 * Pairs a sid with its raw JSON string.
 */
package com.elranex.minioa.entity;

public class SidJson {

	public int sid;
	public String json;

}
