/*
 * Builds a multipart/form-data POST. addPart collects text, file and stream parts in call order.
 * At send time, setRequestParams wraps the list returned by getActiualParts into one
 * MultipartEntity and sets it as the request body.
 */
package com.elranex.minioa.dao.httprequests;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultiPartHttpPost extends HttpPost{

	private List<FormBodyPart> parts;
	
	public MultiPartHttpPost(String url) {
		super(url);
		this.parts = new ArrayList<FormBodyPart>();
	}
	
	/**
	 * Null values are skipped without error, Integer and Boolean are sent as their toString text,
	 * and any type not listed throws.
	 */
	public void addPart(String partName,Object oPart) throws Exception
	{
		if (oPart == null)
			return ;
		if (oPart instanceof String)
		{
			String sValue = (String)oPart;
			parts.add(new FormBodyPart(partName,new StringBody(sValue)));
		}else if (oPart instanceof Integer)
		{
			//转换成String
			String sValue = Integer.toString((Integer)oPart);
			parts.add(new FormBodyPart(partName,new StringBody(sValue)));
		}else if (oPart instanceof Boolean)
		{
			//转换成String
			String sValue = Boolean.toString((Boolean)oPart);
			parts.add(new FormBodyPart(partName,new StringBody(sValue)));
		}
		else if (oPart instanceof File)
		{
			File sValue = (File)oPart;
			parts.add(new FormBodyPart(partName,new FileBody(sValue)));
		}else if (oPart instanceof InputStream)
		{
			InputStream sValue = (InputStream)oPart;
			// InputStreamBody 要求必须要传入一个fileName，这里取Part名
			this.addPart(partName, partName, sValue);
		}
		else
			throw new Exception("\u03b4\ufffd\ufffd\ufffd\ufffd\ufffdMultiPart\ufffd\ufffd\ufffd\ufffd");
	}
	
	public void addPart(String partName,String fileName,InputStream in)
	{
		parts.add(new FormBodyPart(partName,new InputStreamBody(in,fileName)));
	}

	/**
	 * This replaces HttpPost's form-encoded body without calling super, so pairs added with
	 * AddParams are not sent.
	 */
	@Override
	protected void setRequestParams(HttpRequestBase request) {
		//设置multipart  
		List<FormBodyPart> actiualParts = getActiualParts(parts);
        org.apache.http.client.methods.HttpPost httpPost = (org.apache.http.client.methods.HttpPost)request;
		MultipartEntity reqEntity = new MultipartEntity();
		for (int i = 0; i < actiualParts.size(); i++) {  
		     reqEntity.addPart(actiualParts.get(i));  
	    }  
		httpPost.setEntity(reqEntity);		
	}
	
	/**
	 * Hook for subclasses to add parts. The order of the returned list is the order of the parts
	 * in the body.
	 */
	protected List<FormBodyPart> getActiualParts(List<FormBodyPart> parts){
		return parts;
	}
}
