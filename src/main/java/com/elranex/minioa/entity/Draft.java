/*
 * Holds an unsent post's text, picture paths and time.
 */
package com.elranex.minioa.entity;

import java.util.ArrayList;
import java.util.List;

public class Draft {
	
	public List<String> picList;
	
	public String text;
	
	public String time;
	
	/**
	 * Starts every field empty instead of null.
	 */
	public Draft(){
		picList=new ArrayList<String>();
		text="";
		time="";
	}

}
