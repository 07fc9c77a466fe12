/*
 * Shows a placeholder drawable in a TextView, then loads the real image from a file, http or https
 * URL or a base-relative path, and swaps it in. getDrawable starts the load through Universal
 * Image Loader for as long as no image has been set. The completion callback rotates file images
 * by the angle returned for their path and sizes the bitmap to mWidth and a width-to-height ratio.
 * setBitmap then writes the result into the span by reflection and re-sets the TextView's text so
 * the view lays out again. Clicks go to an optional OnImageClickListener.
 */
package com.elranex.minioa.widget.StringSpan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.choosephotos.ReadImageThumbnail;

import java.lang.reflect.Field;

public class MyDynamicDrawableSpan extends ClickableImageSpan{
	
	private int mWidth = 0;
	private TextView mTV;
	/**
	 * This is a width-to-height ratio. A value of 0 or less means the ratio is taken from the
	 * loaded bitmap.
	 */
	private float mShowRatio = 0;
	private String mUrl;
	private Drawable mDefaultDrawable;
	private boolean picShowed;
	/**
	 * A value of -1 means the cursor is not restored after the image is swapped in.
	 */
	private int mSelection = -1;
	public static String FILE_TAG="file://";
	public static String NET_TAG="http://";
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mOptions;
	private OnImageClickListener mOnImageClickListener ;
	
	public MyDynamicDrawableSpan(Drawable drawable) {
		super(drawable);
	}
	
	public MyDynamicDrawableSpan(TextView tv, String url, int width, float showRatio, Drawable defaultDrawable)
	{
		super(defaultDrawable);
		mShowRatio = showRatio;
		mTV = tv;
		mUrl = url;
		mWidth = width;
		
		mImageLoader=UIHelper.getImageLoader();
		mOptions=UIHelper.getImageOption();
	}
	
	@Override
	public Drawable getDrawable() {
		// picShowed becomes true only in setBitmap, so each call made before a load completes
		// starts another load request.
		if(!picShowed){
			loadImage();
		}
		return super.getDrawable();
	}
	
	private void setBitmap(BitmapDrawable drawable) {
		try
		{
			// ImageSpan keeps its drawable in the private field mDrawable, so it is replaced by
			// reflection. If either field is missing, the exception is only printed and picShowed
			// stays false.
			Field field = ImageSpan.class.getDeclaredField("mDrawable");

			field.setAccessible(true);
			field.set(this, drawable);
			
			// Clearing DynamicDrawableSpan's cached drawable reference makes the next draw fetch
			// the new drawable instead of the placeholder.
			Field field_ref = DynamicDrawableSpan.class.getDeclaredField("mDrawableRef");
			field_ref.setAccessible(true);
			field_ref.set(this, null);
			picShowed = true;
			
			
			/*
			 * 刷新TextView， 实际上不用做这个重新赋值的动作的，但是edittext不重新赋值有可能会出现光标错误，
			 * 光标会出现到 [图片] 中间，所以还是去掉这个bug吧
			 */
			mTV.setText(mTV.getText());
			// Re-setting the text can move the cursor, so an EditText gets back the selection
			// given at construction when it is 0 or more.
			if(mTV instanceof EditText){
				if(mSelection>=0) ((EditText)mTV).setSelection(mSelection);
			}
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
	}
	
	private void loadImage() {
		String url=mUrl;
		// With an empty URL nothing loads, and the placeholder stays.
		if(StringUtils.IsNullOrEmpty(url)) return;
		
		
		// Paths without a file, http or https prefix are treated as relative and get the image base path
		// prepended.
		if(!(url.startsWith(FILE_TAG)||url.startsWith(NET_TAG)||url.startsWith("https://")))
			url=FuncUtil.getImageYunPath()+url;
		
		mImageLoader.loadImage(url, mOptions,new ImageLoadingListener() {
			
			

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (mUrl.startsWith(FILE_TAG))
				{
					int digree = ReadImageThumbnail.getDigree(mUrl.replace(FILE_TAG, ""));
					if(digree != 0)
					{
						Matrix m = new Matrix();
					    m.postScale(1f, 1f);
					    m.setRotate(digree);
					    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 2, m, true);
					}
					
				}
					
				if(mShowRatio <= 0)
				{
					// For example, an 800x400 bitmap gives a ratio of 2. With mWidth 300, the
					// bounds become 300x150. A ratio derived here is kept for later loads.
					mShowRatio = (float) bitmap.getWidth() / bitmap.getHeight();
				}
				BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
				bitmapDrawable.setBounds(0, 0, mWidth, (int)(mWidth/mShowRatio));
				
				setBitmap(bitmapDrawable);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

		});
	}
	
	private Bitmap createBitmap(Bitmap bitmap){
		if (bitmap==null) {
			return null;
		}
		float s = (float)(bitmap.getHeight())/(float)(bitmap.getHeight());
		int w = mWidth;
		int h = (int)(s*w);
		return Bitmap.createBitmap(bitmap, 0, 0, w,h);
	}
	
	private class URLDrawable extends BitmapDrawable
	{
		private Drawable drawable;
		public void setDrawable(Drawable drawable, int width, int height)
		{
			this.drawable = drawable;
			if(drawable == null)
				return;
			drawable.setBounds(0, 0, width, height);
			this.setBounds(0, 0, width, height);
		}
			
		@Override
		public void draw(Canvas canvas)
		{
			if(drawable != null)
				drawable.draw(canvas);
		}
	}
	/**
	 * Same as the five-argument constructor, but also records the cursor position to restore in an
	 * EditText once the image is shown.
	 */
	public MyDynamicDrawableSpan(TextView tv, String url, int width, float showRatio, Drawable defaultDrawable, int selectionStart) 
	{
		this(tv, url, width, showRatio, defaultDrawable);
		mSelection = selectionStart;
	}

	@Override
	public void onClick(View widget) {
		// Clicks are ignored when no listener has been set.
		if(mOnImageClickListener!=null)
			mOnImageClickListener.onClick(widget);
	}

	
	public interface OnImageClickListener{
		public void onClick(View widget);
	}
	
	public void setOnImageClickListener(OnImageClickListener listener){
		mOnImageClickListener=listener;
	}
}
