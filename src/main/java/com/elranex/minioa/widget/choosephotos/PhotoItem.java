/*
 * A grid cell view that inflates the item_rokh_photo layout and drives its parts: the photo, an
 * order label shown while checked, a type caption with an icon, and an optional tip. Callers bind
 * it with setBitmap, setChecked or setCheckAndAni, setTip and setTag. setTypeInfoVisible then
 * picks the caption and icon from the tag. mChecked is only a flag that isChecked reads back.
 */
package com.elranex.minioa.widget.choosephotos;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.StringUtils;

public class PhotoItem extends RelativeLayout {

	private boolean mChecked;
	private int mImageId = -1;
	private ImageView mImgView = null;
	private TextView mSecletView = null;
	private int mImageHeight = 40;
	private boolean mScaledImage = false;
	private TextView mTypeTV = null;
	private ImageView mTypeIV = null;
    private String mType = "image";
    private TextView mTipTV;
    private Context mContext;

	public PhotoItem(Context context) {
		this(context, null);
	}

	public PhotoItem(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public PhotoItem(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        mContext = context;
        // Inflates into this layout, so the findViewById calls below resolve against the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.item_rokh_photo, this);
        mImgView = (ImageView) findViewById(R.id.photo_wall_view);
        mSecletView = (TextView) findViewById(R.id.photo_wall_view_select);
		mTypeTV = (TextView) findViewById(R.id.photo_wall_view_info);
		mTypeIV = (ImageView) findViewById(R.id.photo_wall_view_type);
        mTipTV = (TextView) findViewById(R.id.photo_wall_view_tip);
	}

	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * The label text is set even when the label is hidden, so any order string can be passed when
	 * unchecking.
	 */
	public void setChecked(boolean b,String order) {
		mChecked = b;
		mSecletView.setVisibility(b ? View.VISIBLE : View.GONE);
        mSecletView.setText(order);
	}
    /**
     * Marks the item checked and pops the label in, scaling it from 60% to full size about its own
     * centre with a bounce over 600 ms; the listener receives the animation's events.
     */
    public void setCheckAndAni(String order,Animation.AnimationListener animationLis){
        mChecked = true;
        mSecletView.setText(order);
        // 动画
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		BounceInterpolator bounceInterpolator = new BounceInterpolator();
		scaleAnimation.setInterpolator(bounceInterpolator);
		scaleAnimation.setDuration(600); // 动画持续时间
		scaleAnimation.setAnimationListener(animationLis);
		mSecletView.startAnimation(scaleAnimation);
		mSecletView.setVisibility(View.VISIBLE);
    }
    /**
     * The tip view is hidden when the text is null or empty and shown otherwise.
     */
    public void setTip(String tip){
        mTipTV.setText(tip);
        mTipTV.setVisibility(StringUtils.IsNullOrEmpty(tip)?View.GONE:View.VISIBLE);
    }
	/**
	 * Stops a running animation on the order label.
	 */
	public void clearAni(){
		mSecletView.clearAnimation();
	}

	public void setTypeInfoVisible(int visible) {
		mTypeTV.setVisibility(visible);
		mTypeIV.setVisibility(visible);
		// The caption gets top padding of 60 dp plus 5 px. Only the camera and weiguan tags set
		// the text and icon; any other tag keeps what the views already show.
		if(visible == View.VISIBLE){
			mTypeTV.setPadding(0, dip2px(60)+5, 0, 0);
			if (mType.equals("camera")){
				mTypeTV.setText("拍摄照片");
				mTypeIV.setBackgroundResource(R.drawable.camera);
			}
			else if (mType.equals("weiguan")){
				mTypeTV.setText("微管图库");
				mTypeIV.setBackgroundResource(R.drawable.weiguan);
			}
		}
	}

	public void setImgResId(int id) {
		mImageId = id;
	}

	public int getImgResId() {
		return mImageId;
	}

	public void setPosition(int position) {
		
	}

	public void setHeight(int h) {
		mImageHeight = h;
	}

	/**
	 * A String argument binds to this overload rather than View.setTag(Object), so the view's own
	 * tag is left unchanged.
	 */
	public void setTag( String tag) {
		mType = tag;
	}

	public void setBitmap(Bitmap bm) {
		// Null or recycled bitmaps are skipped, which leaves the previous image in place.
		if (bm != null && !bm.isRecycled()) {
			try {
				if(!mScaledImage){
					mScaledImage = true;
				} 
				mImgView.setImageBitmap(bm);
			} catch (Exception e) {
			}
			
		}
	}

    private int dip2px(float dpValue) {
        // Rounds to the nearest pixel, e.g. at density 2.0, 60 dp gives (int)(120 + 0.5) = 120.
        return (int) (dpValue * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

}
