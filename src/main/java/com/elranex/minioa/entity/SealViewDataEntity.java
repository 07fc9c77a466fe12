/*
 * Text parts of a seal view: name, icon, tag and stamp, with a default star icon and default tag
 * text for constructors that omit them.
 */
package com.elranex.minioa.entity;

import java.io.Serializable;

public class SealViewDataEntity implements Serializable {
	private static final long serialVersionUID = -4758664820015271883L;

	public SealViewDataEntity() {
	}

	public SealViewDataEntity(String name, String stamp) {
		this.name = name;
		this.stamp = stamp;
	}

	public SealViewDataEntity(String name, String tag, String stamp) {
		this.name = name;
		this.tag = tag;
		this.stamp = stamp;
	}

	public SealViewDataEntity(String name, String icon, String tag, String stamp) {
		this.name = name;
		this.icon = icon;

		this.tag = tag;
		this.stamp = stamp;
	}


	/**
	 * Field initializers run before constructor bodies, so passed arguments overwrite these
	 * defaults.
	 */
	public String name = "";
	public String icon = "★";
	public String tag = "微管专用章";
	public String stamp = "";
}
