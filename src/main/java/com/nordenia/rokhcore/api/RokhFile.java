/*
 * JavaScript bridge that uploads one picture from the picture directory and reports the outcome to
 * the page as injected JS events. uploadPicture() checks the name and URL on the calling bridge
 * thread, then runs doUpload() on a new thread. cancelUpload(), called from another bridge call,
 * sets the shared volatile flag and disconnects the live connection. The worker skips its result
 * event once that flag is set.
 */
package com.nordenia.rokhcore.api;

import static com.nordenia.rokhcore.util.RokhFinalUtil.ROKH_EVT_UPLOAD;
import static com.nordenia.rokhcore.util.RokhFinalUtil.ROKH_EVT_UPLOAD_CANCEL;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import com.nordenia.rokhcore.util.RokhStringUtil;
import com.nordenia.rokhcore.util.RokhUtil;
import com.nordenia.rokhcore.webviewclasses.RokhWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 页面通过"RokhFile"把拍照/导入的图片上传到V5站点.
 * 结果以rokh.file.upload事件返回(e.success, e.filename, e.message为服务器返回的内容),
 * 取消时触发rokh.file.upload.cancel.
 */
public class RokhFile extends RokhCommand
{
	/**
	 * Separates the parts of the multipart body. It must match the boundary named in the
	 * Content-Type header and must not occur inside the file bytes.
	 */
	private static final String BOUNDARY = "----RokhFileBoundary";

	private String picDir = null;

	private volatile boolean isCancelled = false;

	/**
	 * Set by doUpload() as soon as the connection opens, so cancelUpload() can disconnect it from
	 * another thread. It is cleared when the worker ends.
	 */
	private volatile HttpURLConnection connection = null;

	public RokhFile(Activity activity, RokhWebView webview)
	{
		super(activity, webview);
		this.picDir = RokhUtil.getPictureDir();
	}

	/**
	 * 上传图片目录中的一张图片
	 * @param source 图片地址或文件名, 只取最后一段文件名
	 * @param url 上传地址, 相对地址以当前应用的appUrl为根
	 */
	@JavascriptInterface
	public void uploadPicture(String source, String url)
	{
		if(this.isBusy)
		{
			this.fireBusyEvent(ROKH_EVT_UPLOAD);
			return;
		}

		// Only the last path segment is kept, so "dir/a.jpg" and "a.jpg" both name picDir/a.jpg. A
		// null source becomes an empty name, which the check below turns into a failed result
		// event.
		final String fileName = source == null ? "" : source.substring(source.lastIndexOf('/') + 1);
		final File file = new File(this.picDir, fileName);
		final String postUrl = this.makeUrl(url);
		if(RokhStringUtil.isNullOrEmpty(fileName) || !file.isFile() || postUrl == null)
		{
			this.postUploadResult(fileName, false, "");
			return;
		}

		this.isBusy = true;
		this.isCancelled = false;

		// The network work runs off the bridge thread. isBusy is cleared in finally, so a failed
		// or disconnected upload still lets the next one start.
		new Thread()
		{
			@Override
			public void run()
			{
				String response = null;
				try
				{
					response = RokhFile.this.doUpload(file, postUrl);
				}
				catch(Exception e)
				{
					response = null;
				}
				finally
				{
					RokhFile.this.connection = null;
					RokhFile.this.isBusy = false;
				}

				// cancelUpload() has already injected the cancel event, so no upload result
				// follows it.
				if(RokhFile.this.isCancelled)
				{
					return;
				}
				RokhFile.this.postUploadResult(fileName, response != null, response == null ? "" : response);
			}
		}.start();
	}

	/**
	 * 取消正在进行的上传
	 */
	@JavascriptInterface
	public void cancelUpload()
	{
		if(!this.isBusy)
		{
			return;
		}
		// The flag is set before the disconnect. The copy loop in doUpload() then stops at its
		// next buffer, and a blocked write or read throws, which the worker turns into a null
		// response.
		this.isCancelled = true;
		HttpURLConnection conn = this.connection;
		if(conn != null)
		{
			conn.disconnect();
		}
		this.injectJS(constructJSEvent(ROKH_EVT_UPLOAD_CANCEL, false));
	}

	private String makeUrl(String url)
	{
		if(RokhStringUtil.isNullOrEmpty(url))
		{
			return null;
		}
		if(url.startsWith("http://") || url.startsWith("https://"))
		{
			return url;
		}
		String base = RokhUtil.getAppUrl();
		if(RokhStringUtil.isNullOrEmpty(base))
		{
			return null;
		}
		if(base.endsWith("/") && url.startsWith("/"))
		{
			return base + url.substring(1);
		}
		if(!base.endsWith("/") && !url.startsWith("/"))
		{
			return base + "/" + url;
		}
		return base + url;
	}

	/**
	 * multipart/form-data方式提交文件, 带上webview中的cookie
	 * @return 服务器返回的内容, 失败返回null
	 */
	private String doUpload(File file, String postUrl) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(postUrl).openConnection();
		this.connection = conn;
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// Sends the web view's cookies for this URL, so the request carries the same cookies as
		// the page's own requests.
		String cookie = CookieManager.getInstance().getCookie(postUrl);
		if(!RokhStringUtil.isNullOrEmpty(cookie))
		{
			conn.setRequestProperty("Cookie", cookie);
		}

		OutputStream os = conn.getOutputStream();
		try
		{
			String head = "--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: " + this.getContentType(file.getName()) + "\r\n\r\n";
			os.write(head.getBytes("utf-8"));
			InputStream in = new FileInputStream(file);
			try
			{
				byte[] buffer = new byte[8 * 1024];
				int len;
				while((len = in.read(buffer)) != -1)
				{
					if(this.isCancelled)
					{
						return null;
					}
					os.write(buffer, 0, len);
				}
			}
			finally
			{
				in.close();
			}
			os.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
		}
		finally
		{
			os.close();
		}

		int code = conn.getResponseCode();
		// Any status outside 200 to 299 counts as a failure, and the body is then not read.
		if(code < 200 || code >= 300)
		{
			conn.disconnect();
			return null;
		}
		InputStream in = conn.getInputStream();
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4 * 1024];
			int len;
			while((len = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
			return out.toString("utf-8");
		}
		finally
		{
			in.close();
			conn.disconnect();
		}
	}

	private String getContentType(String fileName)
	{
		// Picks the type by extension only, after lowercasing: "A.PNG" gives image/png, and any
		// other name gives image/jpeg.
		return fileName.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
	}

	private void postUploadResult(String fileName, boolean success, String response)
	{
		// The response and the file name both go into single-quoted JS strings, so both pass
		// through escapeJS(). The name reaches the page as e.filename through an extra statement.
		this.injectJS(constructJSEvent(ROKH_EVT_UPLOAD, escapeJS(response), success,
				String.format("e.filename='%s';", escapeJS(fileName))));
	}

	/**
	 * 转义后可放入单引号包围的js字符串
	 */
	private static String escapeJS(String value)
	{
		if(value == null)
		{
			return "";
		}
		// Backslashes are doubled first, so the backslashes added later for quotes and line breaks
		// are not doubled again. "</" is split so the value does not end a surrounding script
		// element.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");
	}
}
