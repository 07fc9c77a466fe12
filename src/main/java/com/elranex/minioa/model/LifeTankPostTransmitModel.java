/*
 * Serializable carrier pairing a LifeTankbbs post with a pid, an edit flag and a category that
 * starts at 3.
 */
package com.elranex.minioa.model;

import com.elranex.minioa.entity.lifetank.LifeTankbbs;

import java.io.Serializable;

public class LifeTankPostTransmitModel implements Serializable {

	public LifeTankbbs mLifeTankbbs;
	public int pid;
	/**
	 * true 是修改传递的对象
	 */
	public boolean isEdit = false;
	
	public int category = 3;
	
	public LifeTankPostTransmitModel() {
		
	}
}
