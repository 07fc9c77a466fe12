/*
 * Lists leave types as radio-button rows, with any entry whose typeId is 0 drawn as a blank spacer
 * row instead. setChecked only stores a typeId; a row shows as checked when getView next runs and
 * its entry's typeId equals the stored one. The two row kinds are separate view types, so ListView
 * recycles each only into rows of its own kind.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.elranex.minioa.R;
import com.elranex.minioa.model.TimeWorkLeaveTypeInfo;
import com.elranex.minioa.util.FuncUtil;

public class TimeWorkLeaveTypeAdapter extends ArrayListAdapter<TimeWorkLeaveTypeInfo> {

	/**
	 * -1 means nothing is checked, as long as no entry uses typeId -1.
	 */
	private int mCheckedId = -1;
	private int TYPE_NOMAL = 0;
	private int TYPE_BLANK =1;

	public TimeWorkLeaveTypeAdapter(Context context) {
		super(context);
	}

	public void setChecked(int checkedId) {
		this.mCheckedId = checkedId;
	}


	@Override
	public int getItemViewType(int position) {
		// typeId 0 marks a spacer entry, which gets the blank layout instead of a radio button.
		if(mList.get(position).typeId == 0){
			return TYPE_BLANK;
		}
		return TYPE_NOMAL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		if(type == TYPE_BLANK){
			return getBlankView(position,convertView);
		}
		return getNomalView(position,convertView);
	}


	private View getNomalView(int position, View convertView) {
		ViewHolder holder = null;
		if (null != convertView && null != convertView.getTag()) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_leave_type, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		// Both branches set the state, because a recycled button still holds the checked state of
		// whatever row it showed last.
		if (mCheckedId == mList.get(position).typeId) {
			holder.button.setChecked(true);
		} else {
			holder.button.setChecked(false);
		}

		holder.button.setText(mList.get(position).typeName);

		return convertView;
	}


	private View getBlankView(int position, View convertView) {
		// Reusing convertView untouched is enough here, since ListView hands back only views of
		// the same type.
		if(null == convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_leavetype_blank,null);
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns (0 and 1).
		return 2;
	}



	private class ViewHolder {
		RadioButton button;

		public ViewHolder(View view) {
			button = (RadioButton) FuncUtil.findView(view, R.id.btn_leave);
		}
	}

}
