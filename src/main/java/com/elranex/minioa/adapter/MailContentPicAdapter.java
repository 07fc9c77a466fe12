/*
 * Grid adapter that loads each picture's imgurl into a row's ImageView through the shared image
 * loader and display options.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.PictureInfo;

/**
 * 邮件正文图片的九宫格适配器，每格显示一张缩略图（imgurl）；
 * 点击由GridView的OnItemClickListener处理。
 */
public class MailContentPicAdapter extends ArrayListAdapter<PictureInfo> {

	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mOptions;

	public MailContentPicAdapter(Context context) {
		super(context);
		mOptions = UIHelper.getImageOption();
		mImageLoader = UIHelper.getImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView picIv;
		// A recycled view without the cached ImageView tag is inflated anew.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.item_comment_img, null);
			picIv = (ImageView) convertView.findViewById(R.id.comment_iv);
			// The ImageView is cached in the tag to skip findViewById when the row is reused.
			convertView.setTag(picIv);
		} else {
			picIv = (ImageView) convertView.getTag();
		}

		// getCount is zero while mList is null, so mList is set whenever this runs.
		PictureInfo pic = mList.get(position);
		mImageLoader.displayImage(pic.imgurl, picIv, mOptions);
		return convertView;
	}
}
