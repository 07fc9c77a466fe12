package com.elranex.minioa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.MemberAppraiseInfo;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.LinkView;
import com.elranex.minioa.widget.NoScrollGridView;

import java.util.List;

public class MemberAppraiseAdapter extends ArrayListAdapter<MemberAppraiseInfo> {
	/**
	 * The avatar display options are created once for each adapter instance and shared by all
	 * rows.
	 */
	protected DisplayImageOptions optionsAvastar = UIHelper.getUserLogoOption();
	protected ImageLoader imageLoader;

	public MemberAppraiseAdapter(Context context) {
		super(context);
		this.imageLoader = UIHelper.getImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MemberAppraiseInfo info;
		ViewHolder holder = null;

    	if (convertView == null || convertView.getTag() == null) {
    		// Uses the inherited inflater, with no parent view.
    		convertView = inflater.inflate(R.layout.item_appraise, null);
    		holder = new ViewHolder(convertView);
    		convertView.setTag(holder);
    	} else
    		holder = (ViewHolder) convertView.getTag();
    	
		info = mList.get(position);
		
		// info.member is read for the avatar, the name and the click target, so it must not be
		// null.
		imageLoader.displayImage(info.member.avatar, holder.headIv, optionsAvastar);

        UIHelper.addTextSpan(holder.appraiseTv,mContext,info.content);
		
		holder.nameTv.setText(info.member.truename);
		
		String dateStr = DateUtil.formatDate(DateUtil.formatUtcDate(info.adddate));
		dateStr = DateUtil.formatDate2Chinese(dateStr);

		holder.dataTv.setText(dateStr);
		
		// A new listener is attached on every bind. This replaces the one on a recycled row, so a
		// tap opens the member shown now, held in the final info.
		holder.headIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FuncUtil.gotoZone(mContext, info.member.mid);
			}
		});

		// Null or empty image text hides the grid; otherwise it is shown and its adapter is
		// rebuilt.
		if(StringUtils.IsNullOrEmpty(info.images))
			holder.imagesGv.setVisibility(View.GONE);
		else{
			holder.imagesGv.setVisibility(View.VISIBLE);
			showImages(holder.imagesGv,info.images);
		}
		return convertView;
	}

	private class ViewHolder {
		CircleImageView headIv;
		LinkView appraiseTv;
		TextView nameTv;
		TextView dataTv;
		NoScrollGridView imagesGv;

		public ViewHolder(View view) {
			headIv = (CircleImageView) FuncUtil.findView(view, R.id.civ_head);
			appraiseTv = (LinkView) FuncUtil.findView(view, R.id.tv_appraise);
			nameTv = (TextView) FuncUtil.findView(view, R.id.tv_username);
			dataTv = (TextView) FuncUtil.findView(view, R.id.tv_date);
			imagesGv = (NoScrollGridView) FuncUtil.findView(view,R.id.gv_image);
		}
	}

	/**
	 * Builds the thumbnail adapter for one row from a comma-separated image string.
	 */
	private void showImages(NoScrollGridView commentImagesGv, String images) {
		List<String> imagesList = StringUtils.parseStringBySignToList(images, ",");

		for (int i = 0; i < ListUtils.getSize(imagesList); i++) {
			String item = imagesList.get(i);
			if (!item.contains("http://") && !item.contains("https://"))
				imagesList.set(i, FuncUtil.getImageYunPath() + item);
		}

		// A new adapter is made on each bind, so a recycled grid never shows the previous row's
		// images.
		CommentThumbImgAdapter commentThumbImgAdapter = new CommentThumbImgAdapter(
				mContext);
		commentThumbImgAdapter.setList(imagesList);
		commentImagesGv.setAdapter(commentThumbImgAdapter);
	}
}
