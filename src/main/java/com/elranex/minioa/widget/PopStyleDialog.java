/*
 * Builds a bottom-anchored popup menu over the host Activity's content view. It is either a
 * vertical list of tappable text rows or, once any grid item is added, a GridLayout of icon cells.
 * Items are inflated into mContainer as they are added. The PopupWindow itself is created lazily
 * on the first show(): preView() styles the first and last rows, then create() wires dismissal on
 * touch and Back. While it shows, the Activity window is dimmed through backgroundAlpha, and the
 * popup's dismiss callback restores full opacity before the caller's dismiss listener runs.
 */
package com.elranex.minioa.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;

public class PopStyleDialog {

	protected Context mContext;
	protected View mParent;
	protected View mContent;
	protected TextView mCancleBtn;
	protected PopupWindow mPopupWindow;
	protected LinearLayout mContainer;
	protected View mAniView;
	protected OnDismissListener mOnDismissListener;
	protected TextView mTitleTV;

	protected int STYLE_LINE = 0;
	protected int STYLE_GRID = 1;

	/**
	 * Starts as list style and switches to STYLE_GRID the first time iniGridLayout() runs;
	 * preView() skips row styling in grid style.
	 */
	protected int style = STYLE_LINE;// 行样式，网格

	/**
	 * One flag per row in mContainer, in the same order as the children: true for rows added with
	 * red or a custom text color, false otherwise. The title row is inserted at index 0 so the
	 * flags stay aligned with the children.
	 */
	protected ArrayList<Boolean> list = new ArrayList<Boolean>();
	
	/**
	 * The column count stays at 5; COLUMN_WIDTH starts at 60 and is recomputed in pixels from the
	 * screen width when the grid is first built.
	 */
	private int COLUMN_COUNT = 5;
	private int COLUMN_WIDTH = 60;
	private GridLayout mGridLayout;
	private OnClickListener mOnCancelClickListener;

	protected int state = 0;

	/**
	 * The context must be an Activity, because it is cast here to find the content view the popup
	 * is shown over, and cast again for window dimming and screen metrics.
	 */
	public PopStyleDialog(Context context) {
		mContext = context;
		mParent = ((Activity) mContext).findViewById(android.R.id.content);
		ini();
	}

	private void ini() {
		// The layout comes from getLayoutRes(), so subclasses can supply their own; the cancel
		// view is optional and is only wired when the layout contains it.
		mContent = View.inflate(mContext, getLayoutRes(), null);
		mAniView = (LinearLayout) mContent.findViewById(R.id.outcontainer);

		mContainer = (LinearLayout) mContent.findViewById(R.id.container);
		mCancleBtn = (TextView) mContent.findViewById(R.id.cancle);
		if (mCancleBtn != null) {
			mCancleBtn.setOnClickListener(myCancelOnClickListener);
		}
	}

	public void setOnCancelClickListener(OnClickListener listener) {
		mOnCancelClickListener = listener;
	}

	public void setCancelText(String text) {
		// Requires the layout to contain the cancel view; mCancleBtn is null otherwise.
		mCancleBtn.setText(text);
	}

	protected void iniPop() {
		// Called from show() only while mPopupWindow is null, so row backgrounds are assigned from
		// the rows present at the first show.
		preView();
		create();
	}

	public void addItemView(View view) {
		// The view is added as it is. In list style, preView later casts each row to LinearLayout
		// and restyles its first and second children, so a view added here needs that shape.
		mContainer.addView(view);
		list.add(false);
	}

	// 添加item,自定高度
	public void addItemView(String title, OnClickListener lsn, int higth) {
		mContainer.addView(createItem(new SpannableString(title), higth, lsn));
		list.add(false);
	}

	// 添加item,高度为1DIP
	public void addItemView(String title, OnClickListener lsn) {
		mContainer.addView(createItem(new SpannableString(title), lsn));
		list.add(false);
	}
	// 添加item,高度为1DIP,加一行不醒目的描述文字
	public void addItemView(String title,String tip, OnClickListener lsn) {
		int titlesize = 16;
		int tipsize = 13;
		boolean noTitle = StringUtils.IsNullOrEmpty(title);
		boolean noTip = StringUtils.IsNullOrEmpty(tip);
		if(noTitle)title = "";
		if(noTip)tip = "";
		String content;
		// Title and tip share one TextView: when both are present they are joined by a newline,
		// otherwise they are simply concatenated.
		if(noTitle | noTip){
			content = String.format("%s%s", title,tip);
		}
		else{
			content = String.format("%s\n%s", title,tip);
		}
		// The spans run from the end of the title to the end of the text, covering the newline and
		// the tip, which show in gray at 13dp. With no title the whole text is the tip at 16dp.
		// For example, title "Open" and tip "read only" give "Open\nread only", with characters 4
		// to 14 gray and smaller.
		int tsize = noTitle?titlesize:tipsize;
		SpannableString ss = new SpannableString(content);
		ss.setSpan(new AbsoluteSizeSpan(tsize,true), title.length(), content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#878988")), title.length(), content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  

		mContainer.addView(createItem(ss,lsn));
		list.add(false);
	}

	// 添加item
	public void addHighlightItemView(String title, OnClickListener lsn) {
		// The whole label is red, and the row is flagged true in list.
		SpannableString str = new SpannableString(title);
		str.setSpan(new ForegroundColorSpan(Color.RED), 0, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		LinearLayout lnv = (LinearLayout) createItem(str, lsn);

		mContainer.addView(lnv);
		list.add(true);
	}

	public void addItemView(String title, int color, OnClickListener lsn) {
		SpannableString str = new SpannableString(title);
		str.setSpan(new ForegroundColorSpan(color), 0, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		LinearLayout lnv = (LinearLayout) createItem(str, lsn);

		mContainer.addView(lnv);
		list.add(true);
	}

	public void setTitle(String title) {
		setTitle(new SpannableString(title));
	}
	public void setTipTitle(String tip) {
		// Passing an empty title makes the whole text the tip, shown at 15dp.
		setTitle("",tip);
	}
	public void setTitle(String title,String tip) {
		int titlesize = 15;
		int tipsize = 13;
		boolean noTitle = StringUtils.IsNullOrEmpty(title);
		boolean noTip = StringUtils.IsNullOrEmpty(tip);
		if(noTitle)title = "";
		if(noTip)tip = "";
		String content;
		if(noTitle | noTip){
			content = String.format("%s%s", title,tip);
		}
		else{
			content = String.format("%s\n%s", title,tip);
		}
		// Same joining as the two-line item but with no gray color: the tip part is 13dp when a
		// title exists, otherwise the whole text is 15dp.
		int tsize = noTitle?titlesize:tipsize;
		SpannableString ss = new SpannableString(content);
		ss.setSpan(new AbsoluteSizeSpan(tsize,true), title.length(), content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  

		setTitle(ss);
	}

	public void setTitle(SpannableString tilte) {
		// The title row is created once and inserted at position 0 of both mContainer and list, so
		// later calls only replace its text. Its presence also keeps preView from giving the first
		// row a top-rounded background.
		if (mTitleTV == null) {
			LinearLayout item = (LinearLayout) View.inflate(mContext,
					R.layout.view_dialog_item_title, null);
			mTitleTV = (TextView) item.findViewById(R.id.text);
			list.add(0, false);
			mContainer.addView(item, 0);
		}
		mTitleTV.setText(tilte);
	}

	private View createItem(SpannableString title, OnClickListener lsn) {
		// The default divider height is 1dp, converted to pixels.
		return createItem(title, DensityUtil.dip2px(mContext, 1), lsn);
	}

	private View createItem(SpannableString title, int higth,
			final OnClickListener lsn) {

		LinearLayout item = (LinearLayout) View.inflate(mContext,
				R.layout.view_dialog_item, null);

		View line = item.findViewById(R.id.line);
		LayoutParams lp = (LayoutParams) line.getLayoutParams();
		lp.height = higth;

		TextView tv = (TextView) item.findViewById(R.id.text);
		tv.setText(title);

		// The caller's listener runs first and the popup is dismissed afterwards; with a null
		// listener a tap does nothing and the popup stays open.
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (lsn != null) {
					lsn.onClick(view);
					hide(150);
				}

			}
		});
		return item;
	}

	public void addGridItem(int resid, String txt, final OnClickListener lsn) {
		addGridItem(1, 1, resid, txt, lsn);
	}

	public void addGridItem(int row, int column, int resid, String txt,
			final OnClickListener lsn) {
		// Builds an icon-over-text cell from menu_grid_item and passes it on, with the cell size
		// derived from COLUMN_WIDTH.
		LinearLayout grid_item_ly = (LinearLayout) View.inflate(mContext,
				R.layout.menu_grid_item, null);

		TextView name = (TextView) grid_item_ly.findViewById(R.id.name);
		name.setText(txt);
		ImageView icon = (ImageView) grid_item_ly.findViewById(R.id.icon);
		icon.setImageResource(resid);
		addGridItem(row, column, grid_item_ly, lsn);
	}

	public void addGridItem(int row, int column, View view,
			OnClickListener lsn) {
		iniGridLayout();
		// COLUMN_WIDTH is read after iniGridLayout(), so it already holds the screen-derived
		// width. The width scales with row because row is the horizontal span, while the height
		// stays one cell.
		int cellWidth = COLUMN_WIDTH * row;
		int cellHeight = COLUMN_WIDTH;
		addGridItem(row, column, view, cellWidth, cellHeight, lsn);
	}

	// row
	// 是横向扩展（同时也占用）几个单元格
	public void addGridItem(int row, int column, View view, int cellWidth,
			int cellHeight, final OnClickListener lsn) {
		iniGridLayout();
		int margin = 5;
		int padding = 10;
		// Padding is removed from both dimensions of the inner view, so a one-cell item 202 px
		// wide gets a 192 x 192 child.
		LayoutParams lp = new LayoutParams(cellWidth - padding, cellHeight
				- padding);


		LinearLayout lnLayout = new LinearLayout(mContext);
		lnLayout.addView(view, lp);
		lnLayout.setClickable(true);
		lnLayout.setBackgroundResource(R.drawable.menu_grid_item_bg);

		lnLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lsn != null) {
					lsn.onClick(v);
					hide(150);
				}
			}
		});

		GridLayout.LayoutParams pLayoutParams = new GridLayout.LayoutParams();
		pLayoutParams.setMargins(margin, margin, margin, margin);
		// Integer.MIN_VALUE is GridLayout.UNDEFINED, so cells are placed automatically in the
		// order they are added, wrapping after COLUMN_COUNT columns. The horizontal span is taken
		// from row and the vertical span from column.
		GridLayout.Spec _spec4 = GridLayout.spec(Integer.MIN_VALUE, row);
		GridLayout.Spec _spec5 = GridLayout.spec(Integer.MIN_VALUE, column);

		pLayoutParams.columnSpec = _spec4;
		pLayoutParams.rowSpec = _spec5;
		pLayoutParams.setGravity(Gravity.FILL);

		mGridLayout.addView(lnLayout, pLayoutParams);
	}

	private void iniGridLayout() {
		// The body runs once: the first grid item switches the dialog to grid style and clears any
		// list rows already in mContainer before adding the GridLayout.
		if (mGridLayout != null)
			return;

		style = STYLE_GRID;
		mContainer.removeAllViews();
		int margin = 5;
		mGridLayout = new GridLayout(mContext);
		mGridLayout.setColumnCount(COLUMN_COUNT);
		mGridLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		LayoutParams plLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		plLayoutParams.setMargins(margin, margin, margin, margin);
		mContainer.addView(mGridLayout, plLayoutParams);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// The five columns share the screen width minus 20dp and 10 px. For example, 1080 px at
		// density 3 gives (1080 - 60 - 10) / 5 = 202 px per column.
		COLUMN_WIDTH = (dm.widthPixels - DensityUtil.dip2px(mContext, 20) - 10)
				/ COLUMN_COUNT;
	}

	protected void preView() {
		if(style == STYLE_GRID)return;
		
		// Each row's first child gets the background. A lone row is rounded all round; otherwise
		// the last row is rounded at the bottom, and the first at the top unless a title row
		// occupies that slot.
		int count = mContainer.getChildCount();
		if (count == 1) {
			((LinearLayout) mContainer.getChildAt(0)).getChildAt(0)
					.setBackgroundResource(
							R.drawable.dialog_item_selector_bg_cccccc_corner);
		} else if (count > 1) {
			if (mTitleTV == null) {
				((LinearLayout) mContainer.getChildAt(0)).getChildAt(0)
						.setBackgroundResource(
								R.drawable.dialog_item_selector_bg_cccccc_top);
			}

			((LinearLayout) mContainer.getChildAt(count - 1)).getChildAt(0)
					.setBackgroundResource(
							R.drawable.dialog_item_selector_bg_cccccc_bottom);
		}

		if (count > 0)
			((LinearLayout) mContainer.getChildAt(count - 1)).getChildAt(1)
					.setVisibility(View.GONE);
	}

	public void setDismissListener(OnDismissListener lsn) {
		mOnDismissListener = lsn;
	}

	protected void create() {
		mPopupWindow = new PopupWindow(mContent, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// Every dismissal of the popup, from a row, cancel, touch or Back, passes through here, so
		// the window alpha is restored before the caller's listener runs.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
				if (mOnDismissListener != null)
					mOnDismissListener.onDismiss();
			}
		});
		// getWinwdowFocusable() lets subclasses turn focus off; without focus on mContent, the
		// Back key listener below receives no key events.
		mPopupWindow.setFocusable(getWinwdowFocusable());
		mContent.setFocusable(getWinwdowFocusable());
		mContent.setFocusableInTouchMode(getWinwdowFocusable());
		// Touches that reach mContent itself, outside any clickable row, dismiss the popup, and
		// the touch is always consumed.
		mContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					hide();
				}
				return true;
			}
		});

		mContent.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						hide();
					}
					// Back is consumed even when the popup is already hidden.
					return true;
				}
				return false;
			}
		});
	}

	public void show() {
		// Dims the window first, builds the popup on first use, then shows it at the bottom of the
		// Activity content and applies the dim again 300 ms later.
		backgroundAlpha(0.7f);
		state = 0;
		if (mPopupWindow == null) {
			iniPop();
		}
		mPopupWindow.setAnimationStyle(R.style.popupwindow_ani_style_2);
		mPopupWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
		mContent.postDelayed(new Runnable() {
			@Override
			public void run() {
				backgroundAlpha(0.7f);

			}
		}, 300L);
	}

	public void hide(int delay) {
		// Requires show() to have run once, because mPopupWindow is created there.
		mPopupWindow.dismiss();
	}

	public void hide() {
		hide(300);
	}

	/**
	 * 设置界面透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole Activity window, not of the popup: 0.7 dims the screen
		// behind it and 1.0 restores it.
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		((Activity) mContext).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	private OnClickListener myCancelOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismisses the popup before notifying the caller's cancel listener.
			hide();
			if (mOnCancelClickListener != null)
				mOnCancelClickListener.onClick(v);
		}
	};

	/**
	 * The layout must contain the outcontainer and container ids, and optionally cancle.
	 */
	protected int getLayoutRes() {
		return R.layout.view_dialog;

	}

	protected boolean getWinwdowFocusable() {
		return true;
	}
}
