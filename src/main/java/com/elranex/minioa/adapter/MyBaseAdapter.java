package com.elranex.minioa.adapter;

import android.widget.BaseAdapter;

/**
 * 列表适配器的公共基类，子类自行管理数据并实现getCount/getItem/getItemId/getView。
 */
public abstract class MyBaseAdapter extends BaseAdapter {
}
