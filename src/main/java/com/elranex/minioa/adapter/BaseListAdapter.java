/*
 * Template list adapter: getView inflates the subclass layout only when no row view is recycled,
 * then passes every row to onBindView.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表适配器基类：子类给出条目布局（getLayoutResource）并在onBindView中绑定数据，
 * 条目视图的创建与复用由基类完成；数据源同ArrayListAdapter。
 */
public abstract class BaseListAdapter<T> extends ArrayListAdapter<T> {

	public BaseListAdapter(Context context) {
		super(context);
	}

	/**
	 * 条目布局的资源id
	 */
	public abstract int getLayoutResource();

	/**
	 * 把第position条数据绑定到条目视图上
	 */
	public abstract void onBindView(int position, View view, T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With attachToRoot false the parent supplies the layout params, while the list itself
			// adds the row.
			convertView = inflater.inflate(getLayoutResource(), parent, false);
		}
		onBindView(position, convertView, getItem(position));
		return convertView;
	}

	protected View findView(View view, int id) {
		return view.findViewById(id);
	}
}
