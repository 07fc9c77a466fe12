/*
 * Wraps an inflated layout holding a radio button and an underline bar, bound to a fixed id.
 * setCheck keeps its own flag, the button and the bar in step. Any button change, from a tap or
 * from setCheck, is forwarded with the id to a single listener.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;

public class TableHostTagView {
	private int mId;
	private LinearLayout mView;
	private RadioButton mBtn;
	private View mBar;
	private Context mCtx;
	private OnCheckChangedListener mOnCheckChangedListener;
	private boolean isChecked = false;
	public TableHostTagView(Context ctx, int id, String tag) {
		mCtx = ctx;
		mId = id;
		mView = (LinearLayout)View.inflate(ctx, R.layout.item_table_host_tag, null);
		mBtn = (RadioButton) FuncUtil.findView(mView, R.id.rb);
		mBar = FuncUtil.findView(mView, R.id.bar);
		mBtn.setText(tag);
		mBtn.setOnCheckedChangeListener(new OnCheckChanged());
	}
	
	public void setTag(String tag){
		mBtn.setText(tag);
	}
	
	public String getTag(){
		return mBtn.getText().toString();
	}
	
	public int getId(){
		return mId;
	}
	
	/**
	 * The flag is set before the button because setChecked may fire the change listener, which can
	 * read getCheck through TableHostBar. INVISIBLE rather than GONE keeps the bar's space, so the
	 * tag does not shift.
	 */
	public void setCheck(boolean checked){
		isChecked = checked;
		mBtn.setChecked(isChecked);
		mBar.setVisibility(isChecked?View.VISIBLE:View.INVISIBLE);
	}
	/**
	 * Reports the last setCheck value, not the button's state; a tap alone does not change it.
	 */
	public boolean getCheck(){
		return isChecked;
	}
	
	public void setOnCheckChangedListener(OnCheckChangedListener listener){
		this.mOnCheckChangedListener = listener;
	}
	public View getView(){
		return mView;
	}
	
	class OnCheckChanged implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			if(mOnCheckChangedListener != null){
				mOnCheckChangedListener.OnCheckChanged(mId,checked);
			}
		}
		
	}
	
	public interface OnCheckChangedListener{
		public void OnCheckChanged(int id,boolean checked);
	}
}
