package com.elranex.minioa.net;

/**
 * Callbacks all default to no-ops, so subclasses override only what they need.
 */
public class OnOAHttpTaskListener{

	/**
	 * These are static but not final, so assigning them changes result routing globally.
	 */
	public static int STATE_START = -1;
	public static int STATE_SUCCEED = 0; 
	public static int STATE_ERROR = 1;
	
 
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
