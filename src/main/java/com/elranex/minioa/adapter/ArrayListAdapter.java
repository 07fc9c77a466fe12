/*
 * Base adapter that reads rows from a caller-owned list; a null list reads as empty.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 以List为数据源的列表适配器基类，子类只需实现getView。
 * setList保存的是传入的列表本身而不是副本，之后对该列表的修改在下次刷新时生效。
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected List<T> mList;
	protected Context mContext;
	protected LayoutInflater inflater;

	public ArrayListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 设置数据源并刷新列表
	 */
	public void setList(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is not asked for a row before setList.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows are inserted or removed.
		return position;
	}
}
