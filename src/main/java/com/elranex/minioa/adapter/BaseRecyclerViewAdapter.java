/*
 * RecyclerView adapter base that routes row clicks from BaseViewHolder through one shared
 * forwarding listener to whatever OnItemClickListener is set at the moment of the click.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elranex.minioa.widget.wgpopmenu.WGPopAdapter;

/**
 * RecyclerView适配器基类：把条目点击交给setOnItemClickListener设置的监听器。
 * 子类重写onBindViewHolder时要先调用super.onBindViewHolder。
 */
public abstract class BaseRecyclerViewAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {

	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * May stay null; the forwarding listener then drops clicks.
	 */
	private OnItemClickListener mOnItemClickListener;

	/**
	 * 点击时才读取当前的监听器，所以绑定之后再设置监听器同样有效
	 */
	private final BaseViewHolder.OnItemClickListener mItemClick = new BaseViewHolder.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(view, position);
			}
		}
	};

	public BaseRecyclerViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		// Set again on every bind so recycled holders keep forwarding; the same forwarding object
		// is passed each time.
		holder.setOnItemClickListener(mItemClick);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	protected View findView(View view, int id) {
		return view.findViewById(id);
	}

	/**
	 * 同时是WGPopAdapter的点击监听，PowerPopMenu.setOnItemClickListener传入lambda时就不会有歧义
	 */
	public interface OnItemClickListener extends BaseViewHolder.OnItemClickListener,
			WGPopAdapter.RecyclerViewOnItemClickListener {
	}
}
