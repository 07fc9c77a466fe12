/*
 * Shows a confirm/cancel popup with an optional title, icon and scrollable tip text, on top of
 * BasePop's popup window. iniView binds the inflated layout's views and their click handling, and
 * the public setters then change those views. The setters therefore work only after iniView has
 * run. create() attaches a dismiss listener that forwards to whatever listener was last set
 * through setOnDismissListener.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

public class MessageDialogPop extends BasePop
{
	private Button mConfirmBtn;
	private TextView mTipTV;
	/**
	 * When false, tapping confirm runs the listener but leaves the popup open, for example so the
	 * caller can validate input first.
	 */
	private boolean mConfirmClosePop = true;
	private OnClickListener mOnConfirmListener;

	private TextView mTitleTV;

	public MessageDialogPop(Context context)
	{
		super(context);
		this.mTouchClosePop = false;
		this.mBackClosePop = true;

		mConfirmClosePop = true;
	}

	public void setConfirmClosePop(boolean closePop)
	{
		mConfirmClosePop = closePop;
	}

	public void setOnCanceListener(OnClickListener listener)
	{
		mOnCanceListener = listener;
	}

	public void setOnConfirmListener(OnClickListener listener)
	{
		mOnConfirmListener = listener;
	}

	public void setTipText(CharSequence text)
	{
		mTipTV.setText(text);
	}

	public void setTipGravity(int gravity)
	{
		mTipTV.setGravity(gravity);
	}

	public void setCancelText(String text)
	{
		mCancelBtn.setText(text);
	}

	public void setCancelBtnVisible(int visibile)
	{
		mCancelBtn.setVisibility(visibile);
	}

	public void setConfirmText(String text)
	{
		mConfirmBtn.setText(text);
	}

	public void setConfirmBtnVisible(int visibile)
	{
		mConfirmBtn.setVisibility(visibile);
	}

	public void setTitleText(String text)
	{
		mTitleTV.setText(text);
		mTitleTV.setVisibility(StringUtils.IsNullOrEmpty(text)?View.GONE:View.VISIBLE);
	}

	protected ImageView mIcon;
	protected Button mCancelBtn;

	protected OnClickListener mOnCanceListener;

	@Override
	protected View getContentView()
	{
		return View.inflate(mContext, R.layout.view_writeappraisetip_pop, null);
	}

	@Override
	protected void create()
	{
		super.create();
		// The listener field is read at dismiss time, so setOnDismissListener works whether it is
		// called before or after create.
		mPopupWindow.setOnDismissListener(() -> {
			if (onDismissListener != null) {
				onDismissListener.onDismiss();
			}
		});

	}

	private PopupWindow.OnDismissListener onDismissListener;

	@Override
	protected void iniView()
	{
		mCancelBtn = (Button) FuncUtil.findView(mContent, R.id.cancel_button);
		mConfirmBtn = (Button) FuncUtil.findView(mContent, R.id.confirm_button);
		mTipTV = (TextView) FuncUtil.findView(mContent, R.id.textview);
		mIcon = (ImageView) FuncUtil.findView(mContent, R.id.icon);

		mTitleTV = (TextView) FuncUtil.findView(mContent, R.id.title);

		mCancelBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				hide();
				if (mOnCanceListener != null)
				{
					mOnCanceListener.onClick(v);
				}
			}
		});
		// The tip text is capped at the screen height minus 300dp and scrolls past that. For
		// example, on a 1920px screen where 300dp converts to 900px, text taller than 1020px
		// scrolls.
		int maxHeight = FuncUtil.getScreentHeight(mContext) - DensityUtil.dip2px(mContext, 300);
		mTipTV.setMaxHeight(maxHeight);
		mTipTV.setMovementMethod(ScrollingMovementMethod.getInstance());

		mConfirmBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Cancel always hides before calling its listener, while confirm hides only when
				// mConfirmClosePop is set; either listener may be null.
				if (mConfirmClosePop)
					hide();
				if (mOnConfirmListener != null)
				{
					mOnConfirmListener.onClick(v);
				}
			}
		});

	}

	public void setIcon(int resid)
	{
			mIcon.setImageResource(resid);
			mIcon.setVisibility(View.VISIBLE);
	}
	
	
	
	/**
	 * Drops the confirm button's weight, fixes its width at 200dp and centres it, then removes
	 * cancel with GONE so that it takes no space.
	 */
	public void setSingleBtnModel()
	{
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mConfirmBtn.getLayoutParams();
		
		param.weight=0;
		param.width = DensityUtil.dip2px(mContext, 200);
		param.gravity=Gravity.CENTER_HORIZONTAL;
		mConfirmBtn.setLayoutParams(param);
	
		
		mCancelBtn.setVisibility(View.GONE);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}
}
