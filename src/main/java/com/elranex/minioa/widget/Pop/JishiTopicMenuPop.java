/*
 * Builds a drop-down popup with a grid of selectable topics stacked above a grid of shortcut
 * buttons, both placed inside the inherited container. setTopicData stores the topic list and
 * sizes the topic grid through addListView. Tapping a topic records it in checkTopic, redraws the
 * highlight through the adapter, hides the popup, and notifies the listener only when the choice
 * differs from the current one. addMenu appends shortcut cells whose width depends on the column
 * count at that moment. show places the window under the anchor and dims the background, and
 * hide(int) fades the view out once before dismissing, guarded by the shared state flag.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.TopicCountInfo;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.List;

public class JishiTopicMenuPop extends PopStyleDialog {
	/**
	 * Column count for the shortcut grid only, since the topic GridView always uses three columns;
	 * it also sets each shortcut cell's width when addMenu runs.
	 */
	private int COLUMN_COUNT = 3;
	private LinearLayout mListViewContainer;
	private GridView mListView;
	protected boolean setTopicEnable = true;
	
	private GridLayout myGridLayout;
	public JishiTopicMenuPop(Context context) {
		super(context);
		mContainer.setBackgroundResource(R.drawable.jishipop_container_bg);
		mListAdapter = new ListAdapter();
		mListViewContainer = new LinearLayout(mContext);
		mListViewContainer.setOrientation(LinearLayout.VERTICAL);
		mListView = new GridView(mContext);
		mListView.setNumColumns(3);
		mListViewContainer.setBackgroundResource(R.drawable.dialog_item_bg_white_top);
		mListView.setBackgroundResource(R.drawable.dialog_item_bg_white_top);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				TopicCountInfo info = mListAdapter.getItem(position);
				// The listener fires only on a real change, so tapping the topic that is already
				// selected just closes the popup.
				boolean changed = !info.equals(getCurrentInfo());
				// Stored before notifyDataSetChanged so that getView redraws the highlight for the
				// new choice.
				checkTopic = info;
				mListAdapter.notifyDataSetChanged();
				hide();
				if (mOnTopicIdChangedListener != null && changed)
					mOnTopicIdChangedListener.OnChange(info);
			}
		});
		mListView.setAdapter(mListAdapter);

		myGridLayout = new GridLayout(mContext);
		myGridLayout.setColumnCount(COLUMN_COUNT);
		myGridLayout.setBackgroundResource(R.drawable.jishipop_menu_bg);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mContainer.addView(mListViewContainer,lp);//添加话题
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(0, DensityUtil.dip2px(mContext, 5), 0,DensityUtil.dip2px(mContext, 5));
		mContainer.addView(myGridLayout,lp2);//添加快捷功能按钮
	}

	public void setSetTopicEnable(boolean enable){
		setTopicEnable = enable;
	}

	public void setMaxMenuColNum(int num){
		COLUMN_COUNT = num;
		// Cells that were already added keep the width computed when they were added.
		if(myGridLayout != null)
			myGridLayout.setColumnCount(COLUMN_COUNT);
	}
	
	protected int getLayoutRes() {
		return R.layout.view_jishitopicmenu;
	}

	protected void create(){
		mPopupWindow = new PopupWindow(mContent,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Restores the full opacity that show lowered to 0.7.
				backgroundAlpha(1f);
				if(mOnDismissListener != null)
					mOnDismissListener.onDismiss();
			}
		});
		mPopupWindow.setFocusable(true);
		// The content must be focusable in touch mode for the back-key listener below to receive
		// key events.
		mContent.setFocusable(true);
		mContent.setFocusableInTouchMode(true);
		// Touches that reach the content view itself, rather than being consumed by a topic or
		// shortcut child, close the popup and are consumed.
		mContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mPopupWindow!=null&&mPopupWindow.isShowing())
					hide();
				return true;
			}
		});

		mContent.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)// 返回键收起弹窗
				{
					if(mPopupWindow!=null&&mPopupWindow.isShowing())
						hide();
					return true;
				}
				return false;

			}
		});
	}

	/*新增自定义快捷菜单
	 *@param text 文本
	 *@param resId 图标
	 *@param listener 点击回调
	 */
	public void addMenu(String text,int resId,final View.OnClickListener listener){
		// Width is the screen width minus 20dp, divided by the column count; for example, a 1080px
		// screen where 20dp is 60px, with 3 columns, gives (1080-60)/3 = 340px.
		int columnWidth = (FuncUtil.getScreentWidth(mContext)-DensityUtil.dip2px(mContext,20))/COLUMN_COUNT;
		View child = View.inflate(mContext, R.layout.item_jishipop_menu, null);
		TextView name = (TextView) FuncUtil.findView(child, R.id.name);
		ImageView icon = (ImageView) FuncUtil.findView(child, R.id.icon);
		name.setText(text);
		icon.setImageResource(resId);
		child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is hidden before the caller's listener runs.
				hide();
				if(listener != null)
					listener.onClick(v);
			}
		});
		
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(columnWidth, DensityUtil.dip2px(mContext,40));
		// The wrapper lets the fixed width and 40dp height apply, while the wrapper itself fills
		// its grid cell.
		LinearLayout layout = new LinearLayout(mContext);
		layout.addView(child,lp1);
				
		GridLayout.LayoutParams lp_row1 = new GridLayout.LayoutParams();
		// An UNDEFINED start places each new cell in the next free slot, so cells fill rows left
		// to right and wrap after COLUMN_COUNT.
		GridLayout.Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);  
		GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
		lp_row1.columnSpec = columnSpec;
		lp_row1.rowSpec = rowSpec;
		lp_row1.setGravity(Gravity.FILL_HORIZONTAL|Gravity.FILL_VERTICAL);
		myGridLayout.addView(layout,lp_row1);
	}
	
	private OnTopicIdChangedListener mOnTopicIdChangedListener;
	public void setOnTopicIdChangedListener(OnTopicIdChangedListener listener){
		mOnTopicIdChangedListener = listener;
	}
	
	public interface OnTopicIdChangedListener{
		public void OnChange(TopicCountInfo info);
	}
	private TopicCountInfo getCurrentInfo() {
		// When nothing has been selected, a new zero-valued placeholder is returned on each call
		// and stands in as the current topic.
		return checkTopic == null ? new TopicCountInfo(0, 0, 0, "全部日记") : checkTopic;
	}
	
	private TopicCountInfo checkTopic;
	public void setCheckTopic(TopicCountInfo info) {
		this.checkTopic = info;
	}
	
	protected ListAdapter mListAdapter;
	protected List<TopicCountInfo> mList = new ArrayList<TopicCountInfo>();
	private int MAX = 7;
	class ListAdapter extends BaseAdapter {

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Guards against setTopicData having been passed null.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public TopicCountInfo getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h = null;
			View v = convertView;
			if (v == null) {
				h = new Holder();
				v = View.inflate(mContext, R.layout.item_select_radio_jishitopic, null);
				h.name = (TextView) v.findViewById(R.id.content);
				h.check = (ImageView) v.findViewById(R.id.img);
				h.name.setTextSize(14);
				// The holder is cached under tag_1 so that recycled rows skip the view lookups;
				// tag_2 holds the row's item.
				v.setTag(R.id.tag_1, h);
			} else {
				h = (Holder) v.getTag(R.id.tag_1);
			}

			TopicCountInfo info = getItem(position);
			h.name.setText(info.getTitleString());
			// Selection here matches on catgroy and topicid, unlike the click handler, which uses
			// equals.
			boolean selected = info.catgroy == getCurrentInfo().catgroy && info.topicid == getCurrentInfo().topicid;
			h.name.setBackgroundResource(selected ? R.drawable.boder_jishi_check : R.drawable.boder_jishi_uncheck);
			h.name.setTextColor(Color.parseColor(selected?"#F74949":"#353535"));
			h.check.setVisibility(selected ? View.VISIBLE : View.GONE);
			v.setTag(R.id.tag_2, info);
			return v;
		}
	}
	
	private class Holder {
		TextView name;
		ImageView check;
	}
	
	protected void addListView() {
		// Cleared first because the grid can only have one parent, and repeated setTopicData calls
		// re-add it.
		if(mListViewContainer.getChildCount()>0)
			mListViewContainer.removeAllViews();
		int count = mListAdapter.getCount();
		// An empty list leaves the topic section with no grid at all.
		if(count==0)
			return;
		// 每行3个,最多显示MAX行
		int itemNum = (int) Math.ceil(count/3f);
		int maxHeight = DensityUtil.dip2px(mContext, 50 * (itemNum > MAX ? MAX : itemNum));
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
		lp1.setMargins(0, DensityUtil.dip2px(mContext, 5), 0,DensityUtil.dip2px(mContext, 5));
		mListViewContainer.addView(mListView,lp1);
	}

	public void show(View anchor,int xOffset,int yOffset){
		this.backgroundAlpha(0.7f);
		// Resets the flag so that a leftover hiding state cannot block the next hide.
		state = 0;
		if (mPopupWindow == null) {
			iniPop();
		}
		mPopupWindow.setAnimationStyle(R.style.popupwindow_ani_style_1);
		
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// The window sits at the left screen edge, with its top just below the anchor's bottom in
		// screen coordinates plus yOffset.
		mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0,location[1]+anchor.getHeight()+yOffset);
		int duration = 300;
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenAction.setDuration(duration);
	}

	@Override
	protected void preView() {
		
	}
	
	public void setTopicData(List<TopicCountInfo> topicCountInfos) {
		// The list is kept by reference, so later changes to it show up on the next adapter
		// refresh.
		this.mList = topicCountInfos;
		addListView();
	}
	
	//0:弹出  1:收起
	@Override
	public void hide(int duration){
		// A value of 1 means a fade is running, so repeated calls are ignored until the animation
		// ends.
		if(state == 1)
			return;
		state = 1;
		AlphaAnimation mHiddenAction = new AlphaAnimation(1.0f, 0.0f);
		mHiddenAction.setDuration(duration);
		mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Reset before dismiss so the popup can be hidden again after it is next shown.
				state = 0;
				mPopupWindow.dismiss();
			}
		});
		mAniView.startAnimation(mHiddenAction);
	}
}
