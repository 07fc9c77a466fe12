/*
 * Shows a list of image URL strings, each as an ImageView filled by the shared ImageLoader, using
 * the list and context held by ArrayListAdapter. Rows are recycled through a tag-stored holder. An
 * inner click listener opens ImageActivity, reading the full URL list from the clicked view's tag
 * and the chosen URL from its content description.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.util.StringUtils;

import java.util.List;

public class ThumbImgAdapter extends ArrayListAdapter<String> {

	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mOptions;

	public ThumbImgAdapter(Context context) {
		super(context);
		mOptions = UIHelper.getImageOption();
		mImageLoader = UIHelper.getImageLoader(context);
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		ViewHolder holder;
		// A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
		// inflated and tagged.
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.item_comment_img, null);
			holder = new ViewHolder();
			holder.commentImg = (ImageView) view.findViewById(R.id.comment_iv);
			view.setTag(holder);
			convertView = view;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String pic = mList.get(position);
		// Every call reloads the image, so a recycled row never keeps the previous URL's picture.
		mImageLoader.displayImage(pic, holder.commentImg, mOptions);

		return convertView;
	}

	class ViewHolder {
		ImageView commentImg;
	}

	class OnClickListenerImp implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The clicked view's tag must be a List of URL strings, or the cast fails; the
			// selected URL comes from its content description.
			List<String> large = (List<String>) v.getTag();
			String selectedUrl = (String) v.getContentDescription();

			Intent intent = new Intent(mContext, ImageActivity.class);
			intent.putExtra("select", selectedUrl);
			// All URLs go to ImageActivity as one comma-joined string under "pic", alongside the
			// selected one under "select".
			intent.putExtra("pic", StringUtils.join(",", large));
			mContext.startActivity(intent);
		}
	}
}
