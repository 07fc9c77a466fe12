package com.elranex.minioa.net;

/**
 * Callbacks all default to no-ops, so subclasses override only what they need.
 */
public class OnOAHttpTaskListener{

	/**
	 * Result codes of OAHttpTaskParam.code; final so that they can be used as case labels.
	 */
	public static final int STATE_START = -1;
	public static final int STATE_SUCCEED = 0; 
	public static final int STATE_ERROR = 1;
	
 
	public void OnStart(){

	}; 

	public void onSuccess(OAHttpTaskParam result){

	}; 

	public void OnError(OAHttpTaskParam result){

	};

	public void onProgressUpdate(Object obj){
		
	}; 
	
	public void onProgressUpdate(Object[] obj){
		
	}; 
}
