package com.elranex.minioa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类给出条目布局（getLayoutResource）并在onBindView中绑定数据，
 * 条目视图的创建与复用由基类完成。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mList;

	public BaseListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 条目布局的资源id
	 */
	public abstract int getLayoutResource();

	/**
	 * 把第position条数据绑定到条目视图上
	 */
	public abstract void onBindView(int position, View view, T item);

	/**
	 * 设置数据源并刷新列表；保存的是列表本身，不是副本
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
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(getLayoutResource(), parent, false);
		}
		onBindView(position, convertView, getItem(position));
		return convertView;
	}

	protected View findView(View view, int id) {
		return view.findViewById(id);
	}
}
