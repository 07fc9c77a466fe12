/*
 * Fills a GridLayout with image tiles for a list of URLs. No images hides the grid, one image
 * gives a single 180 dp tile, and two or more give a three-column grid of square thumbnails sized
 * from the given area width. setData replaces both URL lists and rebuilds the grid immediately.
 * Thumbnails load from the first list through the shared image loader. A tap opens ImageActivity
 * with the entry at the same index in the second list plus that whole list joined by commas. The
 * lists are paired by index, so every tap needs the second list to be at least as long as the
 * first.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailImageViewHelper {
	private List<String> bmiddle_pics = new ArrayList<String>();
	private List<String> original_pics = new ArrayList<String>();
	private Context mContext;
	/**
	 * Overwritten by the constructor. It is used directly as a pixel width when sizing multi-image
	 * tiles.
	 */
	private int imgAreaWidth = 90;
	private GridLayout imgsGridLayout;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	
	public DetailImageViewHelper(Context context,
			GridLayout gridLayout, int imageAreaWidth){
		mContext = context;
		imgAreaWidth = imageAreaWidth;
		imgsGridLayout = gridLayout;
		mOptions = UIHelper.getImageOption();
		mImageLoader = UIHelper.getImageLoader(context);
	}

	/**
	 * Null lists become empty, which hides the grid. Non-null lists are stored by reference, not
	 * copied.
	 */
	public void setData(List<String> _bmiddle_pics,
			List<String> _original_pics) {
		if (_bmiddle_pics == null)
			_bmiddle_pics = new ArrayList<String>();
		if (_original_pics == null)
			_original_pics = new ArrayList<String>();

		bmiddle_pics = _bmiddle_pics;
		original_pics = _original_pics;

		notifyDataSetChanged();
	}

	/**
	 * Rebuilds from scratch each time; removeAllViews runs in both branches so old tiles never
	 * accumulate.
	 */
	private void notifyDataSetChanged() {
		int size = bmiddle_pics.size();
		if (size == 0) {
			imgsGridLayout.removeAllViews();
			imgsGridLayout.setVisibility(View.GONE);
		} else {
			imgsGridLayout.removeAllViews();
			imgsGridLayout.setVisibility(View.VISIBLE);
			if (size == 1) {
				imgsGridLayout.setColumnCount(1);
				ImageView image = new ImageView(mContext);
				// 180 dp is converted to pixels so the single-image tile has the same physical
				// size on every screen density.
				image.setLayoutParams(new LinearLayout.LayoutParams(
						DensityUtil.dip2px(mContext, 180),
						DensityUtil.dip2px(mContext, 180)));
				mImageLoader.displayImage(bmiddle_pics.get(0), image, mOptions);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setOnClickListener(new OnClickShowImageListenerImp(0));
				FrameLayout flLayout = new FrameLayout(mContext);
				GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
				flLayout.setLayoutParams(lp);
				flLayout.setPadding(2, 2, 2, 2);
				flLayout.addView(image);
				imgsGridLayout.addView(flLayout);
			} else if (size > 1) {
				imgsGridLayout.setColumnCount(3);
				// Subtracts 12 for the 2 px padding on both sides of three cells (3 × 4), then
				// uses integer division. For example, an area of 300 gives (300 - 12) / 3 = 96 px
				// per tile.
				int width = (imgAreaWidth- 12)/3;
				for (int i = 0; i < size; i++) {
					ImageView image = new ImageView(mContext);
					image.setLayoutParams(new LinearLayout.LayoutParams(width, width));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Each listener keeps its own index, so a tap opens the matching entry of
					// original_pics.
					image.setOnClickListener(new OnClickShowImageListenerImp(i));
					FrameLayout flLayout = new FrameLayout(mContext);
					GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
					flLayout.setLayoutParams(lp);
					flLayout.setPadding(2, 2, 2, 2);
					flLayout.addView(image);
					imgsGridLayout.addView(flLayout);
					mImageLoader.displayImage(bmiddle_pics.get(i), image, mOptions);
				}
			}
		}
	}

	
	class OnClickShowImageListenerImp implements View.OnClickListener{

		private int index;
		
		public OnClickShowImageListenerImp(int index){
			this.index = index;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, ImageActivity.class);
			// "select" carries the tapped full-size URL and "pic" carries the whole list.
			// get(index) throws if original_pics is shorter than the thumbnail list.
			intent.putExtra("select", original_pics.get(index));
			intent.putExtra("pic", StringUtils.join(",", original_pics));
			mContext.startActivity(intent);		
		}		
	}
}
