/*
 * Shows each receiver's avatar as a round image, reusing row views through a ViewHolder kept in
 * the view's tag.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;

public class MailRoundHeadAdapter extends ArrayListAdapter<MailReceiverInfo> {

	public MailRoundHeadAdapter(Context context) {
		super(context);
	}

	private class ViewHolder {
		CircleImageView headIv;
		public ViewHolder(View v){
			headIv = (CircleImageView)FuncUtil.findView(v, R.id.civ_head);
		}
	}
	
	protected DisplayImageOptions mOptions = UIHelper.getUserLogoOption();
	/**
	 * Field initializers run after super(context) returns, so this uses the mContext set by
	 * ArrayListAdapter's constructor.
	 */
	protected ImageLoader mImageLoader = UIHelper.getImageLoader(mContext);
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a tag is inflated again instead of being cast, so the holder
		// lookup cannot fail on a foreign view.
		if( convertView==null || convertView.getTag()==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_round_head, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		MailReceiverInfo receiver = mList.get(position);
		mImageLoader.displayImage(receiver.receiverPivUrl, holder.headIv,  mOptions);
		return convertView;
	
	}

}
