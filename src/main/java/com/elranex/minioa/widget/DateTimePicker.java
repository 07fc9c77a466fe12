/*
 * Shows a full-screen popup that holds a date picker and a 24-hour time picker. The views are
 * inflated once in the constructor, but the PopupWindow around them is only built on the first
 * show(). Callers set values, ranges, visibility and title through setters that forward to the
 * inner pickers, then call show(). The confirm button dismisses the popup and hands year, month,
 * day, hour and minute to the registered listener. A touch on the content view or the back key
 * only dismisses it.
 */
package com.elranex.minioa.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker {
	private PopupWindow mPopupWindow;
	private View mContent;
	private View mParent;
	private Context mContext;
	private MyTimePicker mTimePicker;
	private DatePicker mDatePicker;
	
	private Button mConfirmBtn;
	private TextView mTipTV;
	
	
	public DateTimePicker(Context context) {
		mContext = context;
		// The context is cast to Activity, so any other Context type throws here. Its content root
		// is the anchor that show() centres the popup on.
		mParent = ((Activity)mContext).findViewById(android.R.id.content);
		// Must run in the constructor because every setter dereferences the pickers that ini()
		// looks up.
		ini();
	}
	
	/**
	 * The month is zero-based, as DatePicker.init expects. The null listener means no change
	 * callbacks are fired while the user scrolls.
	 */
	public void setDateTime(int year, int month, int dayOfMonth, int hour, int minute){
		mDatePicker.init(year, month, dayOfMonth, null);	
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
	}
	
	/**
	 * Changes only the time; the date picker keeps whatever it already shows.
	 */
	public void setDateTime(int hour, int minute){
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
	}
	
	/**
	 * Takes milliseconds since the epoch, as DatePicker.setMinDate does.
	 */
	public void setMinDate(long l){
		mDatePicker.setMinDate(l);
	}
	
	public void setMaxDate(long l){
		mDatePicker.setMaxDate(l);
	}
	
	/**
	 * Passes the bounds 0 and length - 1 together with the array itself. A null array throws here.
	 */
	public void setTimePickerMinuteVaues(String[] values){
		mTimePicker.setTimePickerMinuteVaues(0, values.length - 1, values);
	}
	
	public void setMaxHour(int hour){
		mTimePicker.setMaxHour(hour);
	}
	
	public void setMinHour(int hour){
		mTimePicker.setMinHour(hour);
	}
	
	/**
	 * Calendar.MONTH is zero-based like DatePicker, so March arrives as 2. HOUR_OF_DAY gives 0 to
	 * 23, which matches the 24-hour view set in ini().
	 */
	public void setDateTime(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), null);	
		mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}
	
	public void setOnConfirmDateTimeListener(OnConfirmDateTimeListener l){
		myOnConfirmDateTimeListener = l;
	}
	
	/**
	 * May stay null; the confirm handler checks for that before calling it.
	 */
	private OnConfirmDateTimeListener myOnConfirmDateTimeListener;
	
	public void setTitle(String title) {
		mTipTV.setText(title);
	}

	private View.OnClickListener myCancelOnClickListener = new View.OnClickListener() {
	   	 @Override
	   	 public void onClick(View v) {
	   		mPopupWindow.dismiss();
	   	 }
	};

	private View.OnClickListener myConfirmOnClickListener = new View.OnClickListener() {
	   	 @Override
	   	 public void onClick(View v) {
	   		// The popup is dismissed first, but the picker views still hold their values, so the
	   		// reads below are unaffected.
	   		mPopupWindow.dismiss();
	   		int year = mDatePicker.getYear();
	   		// Zero-based month, passed to the listener unchanged.
	   		int month = mDatePicker.getMonth();
	   		int day = mDatePicker.getDayOfMonth();
	   		
	   		int hour = mTimePicker.getCurrentHour();
	   		int minute  = mTimePicker.getCurrentMinute();
	   		if(myOnConfirmDateTimeListener != null){
	   			myOnConfirmDateTimeListener.OnConfirmDateTime(year, month, day, hour, minute);
	   		}
	   	 }
	};	
	

	
	private void ini(){
		// The layout root is cast to LinearLayout, so the layout file must keep a LinearLayout at
		// its top.
		mContent = (LinearLayout) View.inflate(mContext, R.layout.datetimepickerlayout, null);
		mTipTV = (TextView)FuncUtil.findView(mContent, R.id.tip);
		mDatePicker = (DatePicker)FuncUtil.findView(mContent, R.id.datepicker);
		mTimePicker = (MyTimePicker)FuncUtil.findView(mContent, R.id.timepicker);
		// Blocking descendant focus stops the pickers' inner number fields from taking focus.
		mDatePicker.setDescendantFocusability (DatePicker.FOCUS_BLOCK_DESCENDANTS);
        mTimePicker.setDescendantFocusability (ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// One shared params object (weight 1, 5 px right margin) is applied to three children two
		// levels inside the DatePicker. This depends on the platform's internal view tree; a
		// different structure throws ClassCastException or NullPointerException.
		LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(  
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f); 
		vp.setMargins(0, 0, 5, 0);
		((ViewGroup)((ViewGroup)(mDatePicker.getChildAt(0))).getChildAt(0)).getChildAt(0).setLayoutParams(vp);
		((ViewGroup)((ViewGroup)(mDatePicker.getChildAt(0))).getChildAt(0)).getChildAt(1).setLayoutParams(vp);
		((ViewGroup)((ViewGroup)(mDatePicker.getChildAt(0))).getChildAt(0)).getChildAt(2).setLayoutParams(vp);
		
		new LinearLayout.LayoutParams(  
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f); 
		((ViewGroup)(mTimePicker.getChildAt(0))).getChildAt(0).setLayoutParams(vp);
		// The 24-hour view keeps the hour values consistent with HOUR_OF_DAY and with what the
		// listener receives.
		mTimePicker.setIs24HourView(true);	

		mConfirmBtn = (Button)mContent.findViewById(R.id.confirm_button);
		mConfirmBtn.setOnClickListener(myConfirmOnClickListener);		
	}
	
	public void setDateVisible(boolean visible){
		mDatePicker.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setTimeVisible(boolean visible){
		mTimePicker.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void create(){
        // The popup fills the screen and is focusable, so it receives the back-key events handled
        // below.
        mPopupWindow = new PopupWindow(mContent, android.view.ViewGroup.LayoutParams.MATCH_PARENT,  
        		android.view.ViewGroup.LayoutParams.MATCH_PARENT, true); 
        mPopupWindow.setFocusable(true);  
  
        mContent.setFocusable(true);  
        mContent.setFocusableInTouchMode(true);  
        // Returning true consumes every touch that reaches the content view itself, after
        // dismissing the popup.
        mContent.setOnTouchListener(new View.OnTouchListener() { 
        	@Override
			public boolean onTouch(View v, MotionEvent event) {  
                if (mPopupWindow != null && mPopupWindow.isShowing()) {  
                	mPopupWindow.dismiss();  
                }  
                return true;  
            }  
        });  
        mContent.setOnKeyListener(new View.OnKeyListener() {  
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {  
                // Only the back key is consumed; returning false for other keys lets them
                // propagate.
                if(keyCode == KeyEvent.KEYCODE_BACK){ 
                	if(mPopupWindow != null && mPopupWindow.isShowing()){  
                		mPopupWindow.dismiss();  
                	}
                	return true;  
                }
                return false;  
            }  
        }); 
        mPopupWindow.setAnimationStyle(R.style.popupwindow_fade);
	}
	
	public void show(){
	    // Later calls reuse the same window, so listeners and animation are configured only once.
	    if(mPopupWindow == null){
	        create();
	    }
		mPopupWindow.showAtLocation(mParent, Gravity.CENTER, 0, 0);	
	}
	
	public interface OnConfirmDateTimeListener{
		public void OnConfirmDateTime(int year, int month, int dayOfMonth, int hour, int minute);
	}
	
	
}
