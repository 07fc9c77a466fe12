/*
 * Shows editable input rows, each with an amount (or a headcount in recruitment mode), a remark
 * and a delete button. getView numbers the hints by position, fills the fields from each
 * RecordAccountModel and, when tapped, reports the row's position to an OnClickDeleteBtnListener.
 * Callers read the typed values back from a row view through getTotalEditText and
 * getCommentEditText. The recruitment flag is read in getView, so a change only affects rows bound
 * after it.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.elranex.minioa.R;
import com.elranex.minioa.model.RecordAccountModel;
import com.elranex.minioa.util.StringUtils;

public class RecordAccountAdapter extends ArrayListAdapter<RecordAccountModel> {
	private OnClickDeleteBtnListener mOnClickDeleteBtnListener;
	private boolean isRecruitment = false;

	public RecordAccountAdapter(Context context) {
		super(context);
	}

	public void setIsRecruitmentTeam(boolean isRecruitment) {
		this.isRecruitment = isRecruitment;
	}

	/**
	 * Uses the same view id as the holder's totalEt, so it returns that row's amount field.
	 */
	public EditText getTotalEditText(View contentView) {
		return (EditText) contentView.findViewById(R.id.et_money);
	}

	public EditText getCommentEditText(View contentView) {
		return (EditText) contentView.findViewById(R.id.et_remark);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_account, null);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Hints are numbered from 1, so position 0 shows "金额1" (or "人数1" in recruitment mode).
		if (isRecruitment)
			holder.totalEt.setHint("人数" + (position + 1));
		else
			holder.totalEt.setHint("金额" + (position + 1));
		holder.commentEt.setHint("备注" + (position + 1));

		RecordAccountModel item = mList.get(position);

		// This is a string comparison, not a numeric one: "5" is greater than "0" and is shown,
		// while "0", "" and "-3" (since '-' sorts before '0') leave the field blank. item.total
		// must not be null.
		if (item.total.compareTo("0") > 0)
			holder.totalEt.setText("" + item.total);
		else
			holder.totalEt.setText("");
		if (!StringUtils.IsNullOrEmpty(item.comment)) {
			holder.commentEt.setText(item.comment);
		} else {
			holder.commentEt.setText("");
		}
		// Rows 0 and 1 hide the delete button when total is "0" or orders below "0", such as "".
		if (position <= 1 && item.total.compareTo("0") <= 0) {
			// INVISIBLE keeps the button's space so the row layout does not shift. Removing the
			// listener stops a recycled row from deleting a row's entry.
			holder.deleteBtn.setVisibility(View.INVISIBLE);
			holder.deleteBtn.setOnClickListener(null);
		} else {
			holder.deleteBtn.setVisibility(View.VISIBLE);
			// The click uses the final position from this bind, and the listener is checked at
			// click time, so it may be set after the rows are drawn.
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickDeleteBtnListener != null)
						mOnClickDeleteBtnListener.onClickDeleteBtn(position);
				}
			});
		}

		return convertView;
	}

	public void setOnClickDeleteBtnListener(OnClickDeleteBtnListener onClickDeleteBtnListener) {
		this.mOnClickDeleteBtnListener = onClickDeleteBtnListener;
	}

	/**
	 * Receives the adapter position of the row whose delete button was tapped.
	 */
	public interface OnClickDeleteBtnListener {
		public void onClickDeleteBtn(int postion);
	}

	/**
	 * Its ids match those used by getTotalEditText and getCommentEditText, so callers and the
	 * adapter read the same views.
	 */
	private class ViewHolder {
		ImageButton deleteBtn;
		EditText totalEt;
		EditText commentEt;

		public ViewHolder(View view) {
			deleteBtn = (ImageButton) view.findViewById(R.id.btn_delete);
			totalEt = (EditText) view.findViewById(R.id.et_money);
			commentEt = (EditText) view.findViewById(R.id.et_remark);
    	}
    }
}
