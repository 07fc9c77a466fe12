/*
 * Base class for HTTP calls: callers collect pairs with AddParams, then call Request directly or
 * RequestAsnc on a background thread. Request picks a client by URL prefix and gets the method
 * object from createRequest. It lets appendHeader and setRequestParams fill that object, executes
 * it and reads the body as one string, unzipping gzip. A non-empty body is also parsed as JSON, so
 * an errorcode of 121 broadcasts a login-error intent before the text is returned.
 */
package com.elranex.minioa.dao.httprequests;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpRequest {
	
	private String url;
	private List<NameValuePair> params;
	
	/**
	 * Used in milliseconds for connect and read timeouts, and in the HTTPS client also for the
	 * pool wait.
	 */
	private int timeOut = 60 * 1000; //请求超时时间，默认1分钟
	
	public HttpRequest(String url){
		this.params = new ArrayList<NameValuePair>();
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}

	public List<NameValuePair> getParams()
	{
		return params;
	}
	
	public void AddParams(String ParamsName,int ParamsValue)
	{
		AddParams(ParamsName,Integer.toString(ParamsValue));
	}
	
	/**
	 * A null value is sent as an empty string. Repeated names are kept as separate pairs in call
	 * order.
	 */
	public void AddParams(String ParamsName,String ParamsValue)
	{
		if (ParamsValue==null)
			params.add(new BasicNameValuePair(ParamsName,""));
		else 
			params.add(new BasicNameValuePair(ParamsName,ParamsValue));
	}
	
	/**
	 * The result string reaches the handler's thread in msg.obj. It is "" when the network call
	 * failed.
	 */
	public void RequestAsnc(final Handler handler)
	{
		new Thread()
		{
			@Override
			public void run() {
				String result = Request();
				Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
			}
		}.start();		
	}
	
	/**
	 * Registers both http and https with a thread-safe manager. If any setup step throws, a
	 * default client without these timeouts is returned.
	 */
	private   DefaultHttpClient getHttpsClient() { 
	    try {  
	               SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();  
	  
	               HttpParams params = new BasicHttpParams();  
	               HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
	               HttpProtocolParams.setContentCharset(params, "ISO-8859-1");  
	  
	               HttpProtocolParams.setUseExpectContinue(params, true);
	               ConnManagerParams.setTimeout(params, timeOut);
	               HttpConnectionParams.setConnectionTimeout(params, timeOut);
	               HttpConnectionParams.setSoTimeout(params, timeOut);
	  
	               SchemeRegistry schReg = new SchemeRegistry();  	               
	               schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
	               schReg.register(new Scheme("https", sf, 443));  
	  
	               ClientConnectionManager conManager = new ThreadSafeClientConnManager(params, schReg);  
	  
	              return new DefaultHttpClient(conManager, params);
	          } catch (Exception e){
	               e.printStackTrace();  
	              return new DefaultHttpClient();     
	          }  
	   }

    private DefaultHttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeOut);
        HttpConnectionParams.setSoTimeout(params, timeOut);
        return new DefaultHttpClient(params);
    }

	public String  Request() 
	{
        DefaultHttpClient client;
        // The prefix check is case-sensitive.
        if (url.startsWith("https"))
        {
            client = getHttpsClient();
        }else
        {
            client = getHttpClient();
        }

		// Only subclasses whose createRequest returns an entity-enclosing request such as POST can
		// use Request, because the base createRequest returns null.
		HttpEntityEnclosingRequestBase httpRequest = (HttpEntityEnclosingRequestBase) createRequest(getConstructUrl());

		if (!httpRequest.containsHeader("Accept-Encoding"))
			httpRequest.addHeader("Accept-Encoding", "gzip,deflate,sdch");
		appendHeader(httpRequest);
		setRequestParams(httpRequest);
		try {

			HttpResponse response = client.execute(httpRequest);

			InputStream finalIs = response.getEntity().getContent();
			// 检查是否是压缩内容。
			Header header = response.getFirstHeader("Content-Encoding");
			// 如果是压缩内容，需要进行解压
			if (header != null
					&& header.getValue().equalsIgnoreCase("gzip")) {
				// Only a gzip Content-Encoding is unwrapped, and any other value is read as is.
				finalIs = new GZIPInputStream(finalIs);
			}

			// Uses the platform default charset. readLine drops line breaks, so all lines are
			// joined with no separator.
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					finalIs));
			String line;
			StringBuffer res = new StringBuffer();
			while ((line = rd.readLine()) != null) {
				res.append(line);
			}
            String result = res.toString();
            if (!StringUtils.IsNullOrEmpty(result))
            {
                //尝试转换成json
                JSON json = Serializer.DeserializeObject(result);
                if (json!=null)
                {
                    // A missing errorcode counts as 0. On 121 the intent is sent and the text is
                    // still returned.
                    int errorcode = json.getInt("errorcode",0);
                    if (errorcode==121)
                    {
                        //用户信息错误，需要通知
                        Intent intent = new Intent(Constants.RECEIVED_ERROR_LOGININFO);
                        MiniOAApplication.getInstance().send(intent);
                    }
                }
            }
			return result;
		} catch (ClientProtocolException e) {
            return "";
		} catch (IOException e) {
            return "";
		} catch (java.lang.OutOfMemoryError e) {
            return "";
		}

	}
	
	/**
	 * These are hooks for subclasses: the URL given to createRequest, the method object, the body
	 * and extra headers.
	 */
	protected String getConstructUrl()
	{
		return url;
	}

	protected HttpRequestBase createRequest(String url){
		return null;
	}

	protected void setRequestParams(HttpRequestBase request) {
	}

	protected void appendHeader(HttpRequestBase request) {
	}
}
