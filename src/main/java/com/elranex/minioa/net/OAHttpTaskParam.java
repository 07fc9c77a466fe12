/*
 * Carries a task's outcome to OnOAHttpTaskListener: code decides which callback fires, alongside
 * error text, parsed JSON data and free obj and tag slots. The static get overloads build an
 * instance from a response and set STATE_ERROR when the response is null or reports an error.
 */
package com.elranex.minioa.net;

import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.util.StringUtils;

public class OAHttpTaskParam{

	/**
	 * This field is not read by isSuc or by the result dispatch in the task classes, which look at
	 * code only.
	 */
	public int state; 
	public String error = "";
	/**
	 * The default is success, so an instance from get(), or from a response without an error,
	 * needs no further setting.
	 */
	public int code = OnOAHttpTaskListener.STATE_SUCCEED;
	/*
	 * 这个字段类似AsyncTask中的ProgressViewUpdate方法中的参数,
	 * 这个参数是可以被修改的
	 */
	public Object obj;
	public JSON data;
	public Object tag;
	public void setState(int code){
		state=code;
	}
	public void setError(String err){
		error = err;
	}
	
	public void setCode(int code){
		this.code = code;
	}
	public void setdata(JSON data){
		this.data=data;
	}
	
	public void setObj(Object obj){
		this.obj = obj;
	}
	/**
	 * 快速创建错误对象
	 */
	public static OAHttpTaskParam CreateErrorParam(String error){
		OAHttpTaskParam param = new OAHttpTaskParam();
		param.setCode(OnOAHttpTaskListener.STATE_ERROR);
		param.error = error;
		return param;
	}
	/**
	 * 快速获取对象
	 */
	public static OAHttpTaskParam get(){
		return new OAHttpTaskParam();
	}
	
	public static OAHttpTaskParam get(NetDataBaseEntity entity){
		OAHttpTaskParam param = new OAHttpTaskParam();
		if(entity == null){
			param.code=OnOAHttpTaskListener.STATE_ERROR;
			param.error="网络错误";
		}else if(!entity.isSuc()){
			param.code=OnOAHttpTaskListener.STATE_ERROR;
			param.error=entity.error;
		}
		return param;
	}
	
	public static OAHttpTaskParam get(JSON data){
		OAHttpTaskParam param = new OAHttpTaskParam();
		param.data=data;
		// data is kept even when an error is set. A non-empty "error" key sets STATE_ERROR and
		// copies its text, while an empty or missing key leaves the code at success.
		if(data == null){
			param.code=OnOAHttpTaskListener.STATE_ERROR;
			param.error="网络错误";
		}else {
			String error=data.getString("error");
			if(!StringUtils.IsNullOrEmpty(error)){
				param.code=OnOAHttpTaskListener.STATE_ERROR;
				param.error=error;
			}
		}
		return param;
	}
	/**
	 * 判断回调对象是否成功,code=STATE_SUCCEED
	 * 表示成功
	 */
	
	public boolean isSuc(){
		// STATE_START also counts as not successful here.
		return this.code == OnOAHttpTaskListener.STATE_SUCCEED;
	}
}
