package com.elranex.minioa.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.elranex.minioa.MiniOAApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具：存储目录、上传到图片服务器、保存图片、删除、读取assets、解压
 */
public class FileUtil {

	/**
	 * 应用的存储根目录（外部存储上的应用目录，没有外部存储时用内部目录）
	 */
	public static String GetStorageDir() {
		Context ctx = MiniOAApplication.getAppContext();
		File dir = ctx.getExternalFilesDir(null);
		if (dir == null)
			dir = ctx.getFilesDir();
		return dir.getAbsolutePath();
	}

	/**
	 * 下载目录
	 */
	public static String GetDownDir() {
		Context ctx = MiniOAApplication.getAppContext();
		File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null)
			dir = new File(ctx.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
		return dir.getAbsolutePath();
	}

	/**
	 * saveBitmapTofile 保存图片的目录，以 / 结尾
	 */
	public static String getFilePathHead() {
		return GetStorageDir() + "/weiguan/camera/";
	}

	public static Uri getUri(String filePath) {
		if (filePath.startsWith("file://") || filePath.startsWith("content://"))
			return Uri.parse(filePath);
		return Uri.fromFile(new File(filePath));
	}

	/**
	 * 以 multipart/form-data 把本地文件上传到图片服务器（app.properties 的 host + imgUpFunction）
	 * @param path 本地文件路径，可带 file://
	 * @param url 上传地址
	 * @return 服务器保存的文件名；失败为 ""
	 */
	public static String uploadToServer(String path, String url) {
		if (path == null || url == null)
			return "";
		File file = new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
		if (!file.isFile())
			return "";
		String boundary = "----minioa" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			String head = "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.UTF_8));
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream resp = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(resp, body);
			resp.close();
			return body.toString("UTF-8").trim();
		} catch (IOException e) {
			LogUtils.e("FileUtil", "uploadToServer: " + e);
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 把加载好的头像保存到存储卡（weiguan/avatar/，文件名为地址的MD5），已保存过的不再写
	 */
	public static void saveAvastarToSDCard(Context context, String imageUri, Bitmap bitmap) {
		if (imageUri == null || bitmap == null)
			return;
		File dir = new File(GetStorageDir() + "/weiguan/avatar/");
		File file = new File(dir, StringUtils.stringToMD5(imageUri) + ".png");
		if (file.exists())
			return;
		if (!dir.exists())
			dir.mkdirs();
		writeBitmap(bitmap, Bitmap.CompressFormat.PNG, file);
	}

	/**
	 * 把图片以JPEG保存到 getFilePathHead() 下
	 * @return 保存后的完整路径；失败为 null
	 */
	public static String saveBitmapTofile(Bitmap bitmap, String fileName) {
		File dir = new File(getFilePathHead());
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, fileName);
		return writeBitmap(bitmap, Bitmap.CompressFormat.JPEG, file) ? file.getAbsolutePath() : null;
	}

	private static boolean writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 100, out);
			out.flush();
			return true;
		} catch (IOException e) {
			LogUtils.e("FileUtil", "save bitmap: " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void deleteFile(List<File> files) {
		if (files == null)
			return;
		for (File file : files)
			deleteFile(file);
	}

	public static void deleteFile(File file) {
		if (file != null && file.isFile())
			file.delete();
	}

	public static void deleteDirectory(String path) {
		if (path != null)
			deleteDirectory(new File(path));
	}

	/**
	 * 删除目录及其下所有文件
	 */
	public static void deleteDirectory(File dir) {
		if (dir == null || !dir.exists())
			return;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory())
					deleteDirectory(child);
				else
					child.delete();
			}
		}
		dir.delete();
	}

	/**
	 * 读取 assets 下的文本文件（UTF-8）；读不到为 ""
	 */
	public static String getFromAssets(String fileName) {
		try {
			InputStream in = MiniOAApplication.getAppContext().getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtils.e("FileUtil", "getFromAssets " + fileName + ": " + e);
			return "";
		}
	}

	/**
	 * 把zip流解压到 targetDir（不存在时创建），读完后关闭流
	 */
	public static void unpackArchive(InputStream in, String targetDir) throws IOException {
		File target = new File(targetDir);
		ZipInputStream zip = new ZipInputStream(in);
		try {
			String root = target.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File out = new File(target, entry.getName());
				if (!out.getCanonicalPath().startsWith(root))
					continue;
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					copy(zip, os);
				} finally {
					os.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}
}
