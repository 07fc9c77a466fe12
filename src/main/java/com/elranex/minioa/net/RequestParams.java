/*
 * Collects request parameters in insertion order, putting File values in their own map and turning
 * everything else into text with String.valueOf. The add method returns the same object, so calls
 * can be chained. Clone gives a copy with its own maps, for use where another thread would
 * otherwise share this one.
 */
package com.elranex.minioa.net;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 对象不能在多个线程中共享，使用的位置调用{@link #Clone()}
 */
public class RequestParams implements Serializable{
	private static final long serialVersionUID = 1L;
	private LinkedHashMap<String, String> mParams;
	private LinkedHashMap<String, File> mFileParams;

	public RequestParams() {
		this.mParams = new LinkedHashMap<String, String>();
		this.mFileParams = new LinkedHashMap<String, File>();
	}

	public RequestParams(final String key, final Object value) {
		this();
		this.add(key, value);
	}

	public RequestParams add(final String key, final Object value) {
		if (value instanceof File) {
			mFileParams.put(key, (File)value);
		} else {
			// A null value is stored as the text "null", because String.valueOf(Object) turns null
			// into that string.
			mParams.put(key, String.valueOf(value));
		}
		return this;
	}

	public LinkedHashMap<String, String> getParams() {
		return mParams;
	}
	
	public LinkedHashMap<String,File> getFileParams(){
		return mFileParams;
	}
	
	@SuppressWarnings("unchecked")
	public RequestParams Clone(){
		RequestParams requestParams=new RequestParams();
		requestParams.mParams=(LinkedHashMap<String, String>)mParams.clone();
		requestParams.mFileParams=(LinkedHashMap<String, File>)mFileParams.clone();
		return requestParams;
	}

}
