/*
 * Crop screen for a local picture. loadImage decodes a downsampled copy, applies the EXIF
 * rotation, hands it to CropImageView and only then reveals the confirm button. Confirming calls
 * save, which takes the framed region from the view, optionally scales it, writes it to a new JPEG
 * and returns its path. mSaving stops a second save from starting while one is running.
 */
package com.elranex.minioa.cropimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.GroupUtil;
import com.elranex.minioa.util.StringUtils;

/**
 * 裁剪图片。
 * Extras: "image-path" (a local file), "aspectX"/"aspectY" (the frame ratio, 0 for free) and
 * "scale" (shrink the result so its longer side is at most MAX_OUTPUT_SIZE). The cropped picture
 * is written to a new JPEG and its path returned as "image-path" with RESULT_OK; backing out
 * returns RESULT_CANCELED.
 */
public class CropImageActivity extends BaseActivity2 {

	/** Longest side of the decoded picture shown for cropping. */
	private static final int MAX_DECODE_SIZE = 1280;
	/** Longest side of the result when "scale" is set. */
	private static final int MAX_OUTPUT_SIZE = 640;

	private CropImageView mCropImageView;
	private String mImagePath;
	private boolean mScale;
	/**
	 * True from a successful crop until its save task reports back, so repeated taps start only
	 * one save.
	 */
	private boolean mSaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mImagePath = getIntent().getStringExtra("image-path");
		mScale = getIntent().getBooleanExtra("scale", false);

		mCropImageView = new CropImageView(this);
		mCropImageView.setAspect(getIntent().getIntExtra("aspectX", 0), getIntent().getIntExtra("aspectY", 0));
		setContentView(mCropImageView);

		setTitleText("裁剪图片");
		setRightText("确定");
		// Hidden until the bitmap has loaded, so save cannot run on an empty view.
		setRightTextViewVisiable(View.GONE);
		setOnClickRightTextListener(() -> save());

		// A missing path ends the activity without setting a result, which the caller receives as
		// RESULT_CANCELED.
		if (StringUtils.IsNullOrEmpty(mImagePath)) {
			UIHelper.ToastMessage(this, "图片不存在");
			finish();
			return;
		}
		loadImage();
	}

	private void loadImage() {
		new OAHttpTask() {
			// Filled by run and read by onPostExecute on success.
			Bitmap bitmap;

			@Override
			public OAHttpTaskParam run() {
				bitmap = decode(mImagePath);
				if (bitmap == null) {
					return OAHttpTaskParam.CreateErrorParam("无法读取图片");
				}
				// Camera pictures carry their orientation in EXIF only.
				bitmap = GroupUtil.rotateBitmap(bitmap, GroupUtil.getRotate(mImagePath));
				return OAHttpTaskParam.get();
			}

			@Override
			protected void onPreExecute() {
				showLoading();
			}

			@Override
			protected void onPostExecute(Object obj) {
				hideLoading();
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				// A picture that cannot be read closes the activity after the message.
				if (!param.isSuc()) {
					UIHelper.ToastMessage(CropImageActivity.this, param.error);
					finish();
					return;
				}
				mCropImageView.setImageBitmap(bitmap);
				setRightTextViewVisiable(View.VISIBLE);
			}
		}.exec();
	}

	/**
	 * Decodes the file sampled down by powers of two until its longer side is at most
	 * MAX_DECODE_SIZE.
	 */
	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions; a size of zero or less means the file could
		// not be decoded as an image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// The sample size doubles until the longer side fits: 4000x3000 gives 4000, then 2000,
		// then 1000, which fits 1280, so the sample is 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			// Running out of memory is treated like an unreadable file.
			return null;
		}
	}

	private void save() {
		if (mSaving) {
			return;
		}
		final Bitmap cropped = mCropImageView.getCroppedBitmap();
		// null when no bitmap is loaded or the frame maps to an empty area.
		if (cropped == null) {
			UIHelper.ToastMessage(this, "裁剪失败");
			return;
		}
		// Set only after the crop succeeds, so a failed crop leaves saving possible.
		mSaving = true;
		new OAHttpTask() {
			String path;

			@Override
			public OAHttpTaskParam run() {
				Bitmap result = cropped;
				int longer = Math.max(result.getWidth(), result.getHeight());
				// Scaling keeps the ratio, so a 1000x600 crop becomes 640x384 with factor 0.64;
				// crops that already fit are left as they are.
				if (mScale && longer > MAX_OUTPUT_SIZE) {
					float f = (float) MAX_OUTPUT_SIZE / longer;
					result = Bitmap.createScaledBitmap(result, Math.round(result.getWidth() * f),
							Math.round(result.getHeight() * f), true);
				}
				// A new name each time, so callers can tell the result from the source path.
				path = FileUtil.saveBitmapTofile(result, "crop_" + System.currentTimeMillis() + ".jpg");
				if (StringUtils.IsNullOrEmpty(path)) {
					return OAHttpTaskParam.CreateErrorParam("保存图片失败");
				}
				return OAHttpTaskParam.get();
			}

			@Override
			protected void onPreExecute() {
				showLoading();
			}

			@Override
			protected void onPostExecute(Object obj) {
				hideLoading();
				// Reset before the result is checked, so a failed save can be retried.
				mSaving = false;
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				if (!param.isSuc()) {
					UIHelper.ToastMessage(CropImageActivity.this, param.error);
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("image-path", path);
				// The new path is returned under the same key as the input.
				setResult(RESULT_OK, intent);
				finish();
			}
		}.exec();
	}
}
