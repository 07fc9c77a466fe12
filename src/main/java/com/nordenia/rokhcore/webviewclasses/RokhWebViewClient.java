/*
 * A WebViewClient that forwards page start, finish and error callbacks to its context when it
 * implements IWebViewCallBack, answers HTTP auth from stored credentials, and serves requests from
 * disk. shouldInterceptRequest maps a URL through requestToDiskPath, which uses appHostRCPath for
 * local-base URLs or diskResourcePath for app-URL requests; both end in resolveUnder, which keeps
 * the path inside a base directory. Any null path, missing file or open failure falls back to the
 * default loading.
 */
package com.nordenia.rokhcore.webviewclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordenia.rokhcore.interfaces.IWebViewCallBack;
import com.nordenia.rokhcore.util.RokhUtil;
import com.elranex.minioa.util.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RokhWebViewClient extends WebViewClient
{
	private Context context = null;

	public RokhWebViewClient(Context context)
	{
		super();
		this.context = context;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		super.onReceivedError(view, errorCode, description, failingUrl);

		if(context instanceof IWebViewCallBack)
		{
			((IWebViewCallBack)context).onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);

		if(context instanceof IWebViewCallBack)
		{
			((IWebViewCallBack)context).onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);

		if(context instanceof IWebViewCallBack)
		{
			((IWebViewCallBack)context).onPageFinished(view, url);
		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
	{
		// The lookup uses the host and an empty realm, not the realm argument.
		String[] credentials = view.getHttpAuthUsernamePassword(host, "");

		// The stored entry must be a username and password pair; anything else cancels the
		// request.
		if(credentials != null && credentials.length == 2)
		{
			//authenticate using previously stored credentials
			handler.proceed(credentials[0], credentials[1]);
		}
		else
		{
			handler.cancel();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning true stops the WebView from loading mailto and tel links; nothing else handles
		// them here.
		if(url.startsWith("mailto:") || url.startsWith("tel:"))
		{
			return true;
		}

		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest (WebView view, String url)
	{
		if(!RokhUtil.isAppConfigValid()) return super.shouldInterceptRequest(view, url);

		String filePath = this.requestToDiskPath(url);

		if(filePath == null) return super.shouldInterceptRequest(view, url);

		File file = new File(filePath);
		String mimeType = RokhUtil.getMimeType(filePath);

		try
		{
			if(file.exists())
			{
				InputStream inputStream = new FileInputStream(file);
				// The stream goes to the WebView as the body; the charset is always "utf-8",
				// whatever the file type.
				return new WebResourceResponse(mimeType, "utf-8", inputStream);
			}
		}
		catch(IOException e)
		{
		}

		return super.shouldInterceptRequest(view, url);
	}

	/**
	 * converts the request to the corresponding disk file path.
	 *
	 * @param originalUrl The url requested by WebView, can be local or remote.
	 * @return the disk file path, null if the url is invalid
	 */
	private String requestToDiskPath(String originalUrl)
	{
		// Lowercasing is only for prefix tests; appHostRCPath receives the original case.
		String url = originalUrl.toLowerCase();
		String remoteUrl = RokhUtil.getAppUrl();

		if(url.startsWith(RokhUtil.getLocalUrlBase().toLowerCase()))
		{
			return this.appHostRCPath(originalUrl);
		}
		else if(url.startsWith(remoteUrl.toLowerCase()))
		{
			// The substring is cut from the lowercased url, so the remainder is lowercase.
			String remoteAdd = url.substring(remoteUrl.length());

			if(remoteAdd.startsWith("/"))
			{
				remoteAdd = remoteAdd.substring(1);
			}

			// Empty paths and those containing ".ajax/" or "&t=" are never served from disk.
			if(remoteAdd.isEmpty() || remoteAdd.contains(".ajax/") || remoteAdd.contains("&t="))
			{
				return null;
			}

			String pureAdd;

			if(remoteAdd.indexOf("r.axd?") != -1)
			{
				// Takes everything after "&r=", e.g. "r.axd?x=1&r=carpa.v5/a.js" gives
				// "carpa.v5/a.js".
				pureAdd = remoteAdd.substring(remoteAdd.indexOf("&r=") + 3);
			}
			else
			{
				// Other paths gain the app name as their first segment, e.g. "css/x.css" becomes
				// "<appname>/css/x.css".
				pureAdd = AppUtil.getAppName().toLowerCase() + "/" + remoteAdd;
			}

			return this.diskResourcePath(pureAdd);
		}

		return null;
	}

	/**
	 * extracts app name and returns full local path of the resource
	 * @param pureAdd The input is purely the same as remote path of the resource, not url!
	 * @return null if the input is empty or has no "/"
	 */
	private String diskResourcePath(String pureAdd)
	{
		if(pureAdd == null || pureAdd.isEmpty()) return null;

		int index = pureAdd.indexOf("/");

		if(index == -1) return null;

		// Drops the first segment but keeps the slash, e.g. "myapp/css/x.css" gives "/css/x.css".
		String relativePath = pureAdd.substring(index);

		if (pureAdd.startsWith("carpa.v5"))
		{
			return resolveUnder(RokhUtil.getCarpaResourceDir(), relativePath);
		}
		else
		{
			return resolveUnder(RokhUtil.getAppResourceDir(), relativePath);
		}
	}

	/**
	 * joins the base directory and the relative path, and returns the result only
	 * if it stays inside the base directory.
	 * @return the joined path, null if it points outside the base directory
	 */
	private static String resolveUnder(File baseDir, String relativePath)
	{
		String fullPath = baseDir + relativePath;

		try
		{
			String basePath = baseDir.getCanonicalPath();
			String targetPath = new File(fullPath).getCanonicalPath();
			// The trailing separator stops a sibling such as base "/data/res2" from matching base
			// "/data/res".
			String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

			if(targetPath.equals(basePath) || targetPath.startsWith(basePrefix))
			{
				// Returns the joined path, not its canonical form.
				return fullPath;
			}
		}
		catch(IOException e)
		{
		}

		return null;
	}

	private String appHostRCPath(String fullUrl)
	{
		// Strips the local base and any query, e.g. base + "a/b.js?v=2" gives "/a/b.js".
		int startIndex = RokhUtil.getLocalUrlBase().length();
		int endIndex = fullUrl.indexOf("?");

		String rcPath;

		if(endIndex != -1)
		{
			rcPath = fullUrl.substring(startIndex, endIndex);
		}
		else
		{
			rcPath = fullUrl.substring(startIndex);
		}

		if(!rcPath.startsWith("/"))
		{
			rcPath = "/" + rcPath;
		}

		return resolveUnder(RokhUtil.getRokhCacheDir(), rcPath);
	}
}
