/*
 * Gives RecyclerView rows click and long-click callbacks: the constructor attaches internal
 * listeners to the item view, and these forward the view and the holder's position to whichever
 * callbacks are set.
 */
package com.elranex.minioa.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;

	public BaseViewHolder(View itemView) {
		super(itemView);
		// Attached once per holder; the callbacks are read at click time, so callbacks set later
		// still take effect.
		itemView.setOnClickListener(new OnClickLis());
		itemView.setOnLongClickListener(new OnLongClickLis());
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener (OnItemLongClickListener onItemLongClickListener) {
		this.mOnItemLongClickListener = onItemLongClickListener;
	}

	private class OnClickLis implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, getPosition());
			}
		}
	}

	private class OnLongClickLis implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			if (mOnItemLongClickListener != null) {
				mOnItemLongClickListener.onItemLongClick(v, getPosition());
				// The long press is consumed only when a callback handles it; otherwise false lets
				// the view treat the touch as usual.
				return true;
			}
			return false;
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(View view, int position);
	}
}
