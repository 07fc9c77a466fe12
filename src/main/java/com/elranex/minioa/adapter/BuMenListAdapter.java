/*
 * Lists departments in item_bumen rows, optionally appending each short name in smaller gray text.
 * It marks the row whose did matches the value given to setDid. While binding rows it records the
 * position of that match for getChoosedPosition.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.util.StringUtils;

public class BuMenListAdapter extends ArrayListAdapter<BuMenInfoDbModel>{ 
	/**
	 * The default "0" marks no row, because a did of "0" is excluded from matching in getView.
	 */
	private String mDid="0";
	/**
	 * Stays -1 until a matching row has been bound; it only changes inside getView, so it reflects
	 * rows already displayed.
	 */
	private int mChoosedPos=-1;
	private boolean showShortName=false;
	private boolean rightBorderVisible=false;
	
	public BuMenListAdapter(Context context){
		super(context);
	}
	public void setRightBorderVisible(boolean isShow){
		rightBorderVisible=isShow;
	}
	public void setDid(String did){
		mDid=did;
	}
	public int getChoosedPosition(){
		return mChoosedPos;
	}
	public void setShowShortName(boolean show){
		showShortName=show;
	}
	private class ViewHolder{
		private TextView nameTv;
		private ImageView checkIv;
		private ImageButton dragView;
		public ViewHolder(View view){
			nameTv=(TextView) view.findViewById(R.id.title);
			checkIv=(ImageView) view.findViewById(R.id.check);
			dragView = (ImageButton) view.findViewById(R.id.drag_handle); 
			View brorder=view.findViewById(R.id.borderr);
			// Border visibility is read only when a row is created, so setRightBorderVisible must
			// be called before rows are first inflated.
			brorder.setVisibility(rightBorderVisible?View.VISIBLE:View.GONE);
			view.setBackgroundResource(R.drawable.listview_item_selector);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bumen, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		String str = mList.get(position).name;
		String shortName=mList.get(position).shortDescription;
		String shortNameShow="";
		if(!StringUtils.IsNullOrEmpty(shortName) && showShortName ){
			shortNameShow="("+shortName+")";
		}
		// The spans cover only the appended part: name "Sales" with short name "S" gives
		// "Sales(S)", styled from index 5 to 8; with no short name the range is empty.
		SpannableString ss_=new SpannableString(str+shortNameShow);
        ss_.setSpan((new ForegroundColorSpan(Color.GRAY)),
        		str.length(), str.length()+shortNameShow.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
        // The size is 13 dip because the second argument is true.
        ss_.setSpan(new AbsoluteSizeSpan(13, true), 
        		str.length(), str.length()+shortNameShow.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
        
		holder.nameTv.setText(ss_);
		
			String did=mList.get(position).did;
			// did must be non-null here; the position is recorded only on a match, and rows that
			// do not match leave it unchanged.
			if(did.equals(mDid) && (! did.equals("0")) )
			{
				mChoosedPos=position;
				holder.checkIv.setImageResource(R.drawable.checked_3);
			}else{
				holder.checkIv.setImageResource(R.drawable.checked_2);
			}
		return convertView;
	}

}
