/*
 * Decodes local image files into bitmaps capped at a given width and optionally rotated, turns
 * EXIF orientation into a rotation angle, and shrinks a bitmap until its JPEG data fits a size
 * limit. A thumbnail is made by first reading only the bounds, then decoding with a power-of-two
 * sample, then applying one exact scale-and-rotate matrix. The ratio helper reuses the EXIF angle,
 * so sideways-stored photos report a swapped ratio.
 */
package com.elranex.minioa.widget.choosephotos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 读取本地图片的缩略图，处理拍照方向
 */
public class ReadImageThumbnail {

	/**
	 * 按宽度读取缩略图（不旋转）
	 */
	public static Bitmap readImageThumbnail(String path, int width) {
		return readImageThumbnail(path, width, 0);
	}

	/**
	 * 读取缩略图：宽度缩到 width（保持比例，不放大），再旋转 rotate 度
	 * @return 读取失败为 null
	 */
	public static Bitmap readImageThumbnail(String path, int width, int rotate) {
		if (path == null || width <= 0)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in; an unreadable
		// file leaves them non-positive, which returns null.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		// 先按2的幂采样到不小于目标宽度，再精确缩放
		int sample = 1;
		// The sample doubles while the decoded width would still reach the target. For example,
		// 4000 px wide with a target of 300 gives sample 8 (500 px), and the matrix then scales
		// 500 down to 300.
		while (options.outWidth / (sample * 2) >= width)
			sample *= 2;
		// A fresh Options object is used so that inJustDecodeBounds is no longer set for the real
		// decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
		if (bitmap == null)
			return null;

		Matrix matrix = new Matrix();
		if (bitmap.getWidth() > width) {
			float scale = (float) width / bitmap.getWidth();
			matrix.postScale(scale, scale);
		}
		// Angles of 0, 360 or -360 add no rotation.
		if (rotate % 360 != 0)
			matrix.postRotate(rotate);
		// With neither scaling nor rotation, the decoded bitmap is returned unchanged.
		if (matrix.isIdentity())
			return bitmap;
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap may return the source itself, so the source is recycled only when a new
		// bitmap was created.
		if (result != bitmap)
			bitmap.recycle();
		return result;
	}

	/**
	 * EXIF方向转成需要旋转的角度
	 */
	public static int getDigree(int orientation) {
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}

	/**
	 * 读取图片文件的EXIF方向，返回需要旋转的角度
	 */
	public static int getDigree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing orientation tag defaults to normal, which maps to 0; flipped orientations
			// also map to 0.
			return getDigree(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 本地图片显示时的宽高比（宽/高），按拍照方向转正后计算；读不出为 0
	 */
	public static float getLocalImageWHRatio(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return 0;
		int digree = getDigree(path);
		// For 90 or 270 degrees the sides swap; for example, 4000x3000 stored with a 90-degree
		// angle gives 0.75.
		if (digree == 90 || digree == 270)
			return (float) options.outHeight / options.outWidth;
		return (float) options.outWidth / options.outHeight;
	}

	/**
	 * 压缩图片，使其JPEG数据不超过 maxKb KB（如微信分享缩略图限32KB）：
	 * 先降质量，到最低质量仍超出时缩小尺寸
	 */
	public static Bitmap inputPicCompress(Bitmap bitmap, int maxKb) {
		if (bitmap == null)
			return null;
		// The limit is in bytes; for example, maxKb 32 gives 32768.
		long maxBytes = maxKb * 1024L;
		Bitmap current = bitmap;
		while (true) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int quality = 90;
			current.compress(Bitmap.CompressFormat.JPEG, quality, out);
			// Quality drops 90, 80, down to 10. If the data is still too large, both sides are
			// halved and the quality loop restarts at 90.
			while (out.size() > maxBytes && quality > 10) {
				quality -= 10;
				out.reset();
				current.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
			if (out.size() <= maxBytes || current.getWidth() <= 1 || current.getHeight() <= 1) {
				byte[] data = out.toByteArray();
				// The result is always a new decode of the final JPEG bytes, even when it is still
				// over the limit because a side reached 1 px. The caller's bitmap is never
				// recycled; only the halved copies are.
				Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (current != bitmap)
					current.recycle();
				return result;
			}
			Bitmap smaller = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2), Math.max(1, current.getHeight() / 2), true);
			if (current != bitmap)
				current.recycle();
			current = smaller;
		}
	}
}
