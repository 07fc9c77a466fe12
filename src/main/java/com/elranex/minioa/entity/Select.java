/*
 * Serializable pair of an id and a display name for one entry of a single-choice list.
 */
package com.elranex.minioa.entity;

import java.io.Serializable;

/**
 * 单选列表（SelectActivity）的一项：id和显示名称
 */
public class Select implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
}
