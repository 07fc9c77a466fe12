/*
 * A title bar that inflates R.layout.view_title_bar into itself, looks up its child views once in
 * initView, and exposes them through getters so screens can set text, icons and visibility. Both
 * constructors run the same setup. Only the back button is wired here: a click on it is passed to
 * an OnTitleBarBackClickListener if one is set.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;

public class TitleBarView extends LinearLayout {
	private TextView mCenterTitle;
	private TextView mRightText;
	private TextView mRightText2;
	private TextView mCancelBtn;
	private ImageView mBackBtn;
	private ImageView mMenuBtnLeft;
	private LinearLayout mLayoutCenter;
	private ImageView mRightBtn;
	private ImageView mSearchBtn;
	private ImageView mTitleLeftBtn;
	private View mLoading;

	public TitleBarView(Context ctx) {
		super(ctx);
		initView();
	}

	public TitleBarView(Context ctx, AttributeSet attr) {
		super(ctx, attr);
		initView();
	}

	private void initView() {
		// Inflating with this as the root attaches the layout's views directly under the bar,
		// which is why the findViewById calls below can find them.
		inflate(getContext(), R.layout.view_title_bar, this);
		setBackgroundResource(R.drawable.title_bg);
		mCancelBtn=(TextView) FuncUtil.findView(this, R.id.cancel);
		mLayoutCenter=(LinearLayout) FuncUtil.findView(this, R.id.layout_center);
		mBackBtn = (ImageView) findViewById(R.id.view_title_bar_back);
		mMenuBtnLeft=(ImageView) findViewById(R.id.view_title_bar_menu_left);
		
		// The centre title's maximum width is the width from FuncUtil.getScreentWidth less 125 dp
		// converted to pixels, so the title cannot take up the whole bar.
		int maxWidth=FuncUtil.getScreentWidth(getContext())-DensityUtil.dip2px(getContext(), 125);
		mCenterTitle = (TextView) findViewById(R.id.view_title_bar_title);
		mCenterTitle.setMaxWidth(maxWidth);
		
		mRightText = (TextView) findViewById(R.id.view_title_bar_text_right);
		mRightText2 = (TextView) findViewById(R.id.view_title_bar_text_right2);
		mRightBtn = (ImageView) findViewById(R.id.view_title_bar_btn_right);
		mSearchBtn=(ImageView) findViewById(R.id.view_title_bar_search_btn_right);
		mTitleLeftBtn=(ImageView) findViewById(R.id.view_title_bar_title_left_iv);
		
		mLoading=findViewById(R.id.loading);

		// The listener field is read at click time, so setTitleBarBackClickListener can be called
		// at any point after construction; until then, back clicks are ignored.
		mBackBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mBackClickListener != null) {
					mBackClickListener.onLeftBackClick();
				}
			}
		});
	}

	public TextView getCancelBtn() {
		return mCancelBtn;
	}

	public LinearLayout getCenterLayout() {
		return mLayoutCenter;
	}

	public TextView getTitleView() {
		return mCenterTitle;
	}

	public TextView getRightTextView() {
		return mRightText;
	}

	public TextView getRightText2View() {
		return mRightText2;
	}

	public ImageView getBackBtn() {
		return mBackBtn;
	}

	public ImageView getMenuBtn() {
		return mMenuBtnLeft;
	}

	public ImageView getRightBtn() {
		return mRightBtn;
	}

	public ImageView getSearchBtn() {
		return mSearchBtn;
	}
	
	public ImageView getTitleLeftBtn() {
		return mTitleLeftBtn;
	}

	public View getLoading() {
		return mLoading;
	}

	public void setTitleBarBackClickListener(OnTitleBarBackClickListener listener) {
		mBackClickListener = listener;
	}

	private OnTitleBarBackClickListener mBackClickListener;

	public interface OnTitleBarBackClickListener {
		public void onLeftBackClick();
	}

}
