package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.DensityUtil;

import java.util.ArrayList;

public class PopMenu {
	private Context mContext;
	private LinearLayout mBgLayout;
	private PopupWindow mPopupWindow;
	private ListView mListView;
	private ArrayList<String> mItemList;
	private int mPopMenuWidth = 100;//PopupWindow的宽度
	private View mPopView;

	public PopMenu(Context context) {
		initData(context);
		initView();
	}
	
	private void initData(Context context) {
		mContext = context;
		mItemList = new ArrayList<String>();	//存放要显示的文本数据
		// The field starts as 100 in dp and is converted to pixels here. This must run before
		// initView, which builds the window with this width.
		mPopMenuWidth = DensityUtil.dip2px(mContext, mPopMenuWidth);
	}
	
	private void initView() {
		mPopView = LayoutInflater.from(mContext).inflate(R.layout.view_popmenu, null);
		mBgLayout = (LinearLayout)mPopView.findViewById(R.id.popup_view_layout);
		mListView = (ListView)mPopView.findViewById(R.id.listView);
		mListView.setAdapter(new PopAdapter());
		mListView.setFocusableInTouchMode(true);
		mListView.setFocusable(true);
		
		//mPopView宽：PopupWindow的宽度  参数3代表自适应内容，即调用到适配器getView进行布局
		mPopupWindow = new PopupWindow(mPopView, mPopMenuWidth, ViewGroup.LayoutParams.WRAP_CONTENT);	
		// The background drawable is what lets a touch outside the window dismiss it.
		// setPopMenuWidthById and setPopMenuWidth only change the width of this window.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());	//加上此句,点击空白处PopupWindow消失否则不消失
	}
	
	/**
	 * Sets the window's width to the dimension's pixel size. The background
	 * drawable set in initView is kept.
	 */
	public void setPopMenuWidthById(int dimenId) {
		mPopupWindow.setWidth(mContext.getResources().getDimensionPixelSize(dimenId));
	}
	
	/**
	 * The width is taken in dp and converted to pixels. It is set on the existing window, and
	 * the focus and outside-touch settings are only applied later by showAsDropDown.
	 */
	public void setPopMenuWidth(int width) {
		mPopMenuWidth = DensityUtil.dip2px(mContext, width);
		mPopupWindow.setWidth(mPopMenuWidth);
	}
	
	/**
	 * 设置背景
	 * @param resourceId	资源Id
	 */
	public void setPopMenuBackgroundResource(int resourceId) {
		mBgLayout.setBackgroundResource(resourceId);
	}
	
	/**
	 * 设置背景
	 * @param drawable	drawable对象
	 */
	public void setPopMenuBackgroundDrawable(Drawable drawable) {
		mBgLayout.setBackgroundDrawable(drawable);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}
	
	/**
	 * The adapter reads mItemList when the list lays out, so items added here show the next time
	 * the menu is drawn.
	 */
	public void addItems(String[] items) {
		for(String s:items) {
			mItemList.add(s);
		}
	}
	
	public void addItem(String item) {
		mItemList.add(item);
	}
	
	public void showAsDropDown(View parent) {
		// Focusable and outside-touchable are set after showing, and update() applies them to the
		// window already on screen.
		mPopupWindow.showAsDropDown(parent, 0, mContext.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));	//保证尺寸是根据屏幕像素密度来的
		
		//使其聚集 
		mPopupWindow.setFocusable(true);
		//设置允许在外点击消失
		mPopupWindow.setOutsideTouchable(true);
		//刷新状态
		mPopupWindow.update();
	}
	
	public void dismiss() {
		mPopupWindow.dismiss();
	}
	
	private final class PopAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the row position, so it matches the position passed to the click
			// listener.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new row is inflated only when there is none to reuse, and the
			// ViewHolder is cached in its tag.
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pomenu, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.itemTv.setText(mItemList.get(position));
			
			return convertView;
		}
		
		private final class ViewHolder {
			TextView itemTv;
			
			public ViewHolder(View view) {
				itemTv = (TextView)view.findViewById(R.id.textView);
			}
		}
	}

}
