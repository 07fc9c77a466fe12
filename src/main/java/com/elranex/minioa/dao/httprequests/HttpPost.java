/*
 * Sends a request as a form POST. createRequest supplies the Apache POST object, and
 * setRequestParams encodes the collected pairs as a UTF-8 url-encoded body after passing them
 * through getActiualParams, which subclasses override to add pairs.
 */
package com.elranex.minioa.dao.httprequests;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpPost extends HttpRequest {

	public HttpPost(String url) {
		super(url);
	}

	@Override
	protected HttpRequestBase createRequest(String url) {
		return new org.apache.http.client.methods.HttpPost(url);
	}

	@Override
	protected void setRequestParams(HttpRequestBase request) {
		super.setRequestParams(request);
		try {
			((org.apache.http.client.methods.HttpPost) request)
					.setEntity(new UrlEncodedFormEntity(
							getActiualParams(getParams()), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// On this failure the request goes out with no body.
			e.printStackTrace();
		}
	}

	protected List<NameValuePair> getActiualParams(List<NameValuePair> params) {
		return params;
	}
}
