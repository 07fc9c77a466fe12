/*
 * Holds one item of the server's version information as five plain strings: name, kind, version,
 * description and download url. Values pass only through the setters and getters, with no parsing
 * or checking, so version stays text and an unset field reads as null.
 */
package com.elranex.minioa.updateapp;

/**
 * 服务器版本信息XML中的一项(Item)
 */
public class UpdateAppInfoData {
	private String name;
	private String kind;
	private String version;
	private String description;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
