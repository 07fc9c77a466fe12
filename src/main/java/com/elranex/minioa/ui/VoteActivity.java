/*
 * Lets the user edit a vote's options, its closing time and an on/off switch, then returns them to
 * the caller as an activity result. iniData reads the incoming "list", "date" and "open" extras.
 * It fills mContainer with two fixed option rows, one add row, and then removable rows for any
 * further options. The add row stays last, so every loop over mContainer stops one short of its
 * child count. The closing time is kept as epoch milliseconds in mDateTV's tag: setDate writes it,
 * and both the picker and save read it.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.DateTimePicker;
import com.elranex.minioa.widget.SwitchView;
import com.elranex.minioa.widget.WGEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VoteActivity extends BaseActivity2 {
	private ScrollView mScrollView;
    private LinearLayout mContainer;
    private TextView mDateTV;
    private DateTimePicker mDateTimePicker;
    private SwitchView mSwitchView;
    private LinearLayout mDateLayout;
    private Long mDate;
    /**
     * Character cap applied to every option field, together with an emoji filter, in setMaxLength.
     */
    private int MAX_LENGTH = 20;
    private View.OnClickListener myStopDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			chooseDate();
		}
	};
	/**
	 * Switch changes are not acted on here; the state is read only when saving.
	 */
	private SwitchView.OnSwitchChangeListener myOnSwitchChangeListener = new SwitchView.OnSwitchChangeListener() {
		
		@Override
		public void onSwitchChanged(boolean open) {
				
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);
        iniView();
    }
    private void iniView() {

        setTitleText("发布投票");
        mScrollView = (ScrollView) findView(R.id.scrollView);
        mContainer = (LinearLayout) findView(R.id.container);
        mSaveBtn = getTitleBar().getRightTextView();
        mSaveBtn.setVisibility(View.VISIBLE);
        setRightText("保存");
        mSaveBtn.setOnClickListener(mySaveClickListener);
        mDateTV = (TextView)findView(R.id.date);
        mDateLayout = (LinearLayout)findView(R.id.datelayout);
        mDateLayout.setOnClickListener(myStopDateClickListener);
        mSwitchView = (SwitchView)findView(R.id.switchview);
        mSwitchView.setOnCheckedChangeListener(myOnSwitchChangeListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mScrollView.setPadding(0, 0, 0, 0);
        }
        iniData();
    }
    private void iniData()
    {
    	ArrayList<String> list = getIntent().getStringArrayListExtra("list");
   	    long defaultDate = getDefaultDate();
    	// A missing extra yields the default, and an explicit 0 is also treated as missing.
    	long date = getIntent().getLongExtra("date",defaultDate);
    	if(date == 0){
    		date = defaultDate;
    	}
    	setDate(new Date(date));
    	// The switch defaults to on when the caller sends no "open" extra; only the value 1 turns
    	// it on.
    	int isOpen = getIntent().getIntExtra("open",1);
    	mSwitchView.setOn(1==isOpen);
    	     	
    	// The first two options are fixed rows without a usable delete button. With fewer than two
    	// incoming items, both rows start empty and a single item is not shown.
    	if(list == null || list.size() < 2)
    	{
	    	addNomalItem();
	    	addNomalItem();
    	}
    	else {
    		addNomalItem(list.get(0));
    		addNomalItem(list.get(1));
		}
    	// The add row must exist before the extra options are added, because addDelItem inserts in
    	// front of the last child.
    	addAddItem();
    	
    	if(list != null && list.size() > 2){
	    	for(int i = 2; i < list.size(); i++)
	    	{
	    		String content = list.get(i);
	    		addDelItem(content,false);
	    	}
    	}
    	// Renumbers the hints once after the bulk insert.
    	updateAllHint();
    }
    
    private void setDate(Date date)
    {
	     // Drops everything from the last colon on, e.g. text ending in "23:00:00" shows as
	     // "23:00". The tag keeps the full millisecond value.
	     String dateStr = DateUtil.formatDate(date);
	     String out = dateStr.substring(0, dateStr.lastIndexOf(":"));
	     mDateTV.setText(out);
	     mDateTV.setTag(date.getTime());
    }
    
    /**
     * Default closing time is tomorrow at 23:00:00. It is built by formatting tomorrow's date with
     * DateUtil.toShortDateString, appending the time, and parsing the result back into
     * milliseconds.
     */
    private Long getDefaultDate()
    {
    	Calendar ca = Calendar.getInstance();
    	ca.setTime(new Date());
    	ca.add(Calendar.DAY_OF_MONTH, 1);
    	
    	Date tomorrow =  ca.getTime();
    	String dateStr = DateUtil.toShortDateString(tomorrow);
    	dateStr = dateStr + " 23:00:00";
    	return	DateUtil.parse(dateStr).getTime();
    }
    
    private void chooseDate() {
        // The picker is created once and seeded from the tag at that moment. Later opens reuse it
        // without re-seeding, and its listener writes back through setDate.
        if (mDateTimePicker == null) {
            mDateTimePicker = new DateTimePicker(this);
            long oldTicks = (Long)mDateTV.getTag();
            Date dt = new Date(oldTicks);
            mDateTimePicker.setTitle("选择投票截止时间");
            mDateTimePicker.setDateTime(dt);
            mDateTimePicker.setTimeVisible(true);
            mDateTimePicker.setOnConfirmDateTimeListener(new DateTimePicker.OnConfirmDateTimeListener() {
                @Override
                public void OnConfirmDateTime(int year, int month,
                                              int dayOfMonth, int hourOfDay, int minute) {
                                             	
                    Calendar cal = Calendar.getInstance();
                    // Calendar counts January as 0, and this set() leaves seconds and milliseconds
                    // at the current time's values.
                    cal.set(year, month, dayOfMonth, hourOfDay, minute);
                    setDate(cal.getTime());
    
                } 
            });
        }
        mDateTimePicker.show();
    }
    private void addNomalItem()
    {
    	addNomalItem("");
    }
    private void setMaxLength(WGEditText title)
	{
		   InputFilter[] filters={new InputFilter.LengthFilter(MAX_LENGTH), FuncUtil.getInputFilterProhibitEmoji()};
		   title.setFilters(filters);
	}
    /**
     * Fixed option row: the delete button is INVISIBLE, so it keeps its space, and the row is
     * appended at a height of 45dp.
     */
    private void addNomalItem(String text)
    {
    	final View view = View.inflate(this,R.layout.item_edit_vote,null);
    	ImageButton imageButton = (ImageButton)findView(view,R.id.btn);
    	imageButton.setVisibility(View.INVISIBLE);
    	 WGEditText title = (WGEditText)findView(view,R.id.title);
    	 setMaxLength(title);
    	 title.setText(text);
		int h = DensityUtil.dip2px(this,45);
				
		mContainer.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, h));
    }
    /**
     * Trailing row; each tap inserts a new, empty, focused option row in front of it.
     */
    private void addAddItem()
    {
    	View view = View.inflate(this,R.layout.item_vote_add,null);
    	view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				addDelItem();
				
			}
		});
		int h = DensityUtil.dip2px(this,45);		
		mContainer.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, h));
    }
    private void addDelItem()
    {
    	addDelItem("",true);
    }
    private void addDelItem(String text,boolean requestFocus)
    {
    	// new options go in front of the trailing add row
    	int index = mContainer.getChildCount() == 0 ? 0 : mContainer.getChildCount() - 1;
    	final View view = View.inflate(this,R.layout.item_edit_vote,null);
    	
    	ImageButton imageButton = (ImageButton)findView(view,R.id.btn);
    	WGEditText title = (WGEditText)findView(view,R.id.title);
    	final TextView delView = (TextView)findView(view,R.id.del);
    	setMaxLength(title);
    	title.setText(text);
    	if(requestFocus)
    	{
    		title.requestFocus();
    	}
    	// The hint number comes from the insert position. For example, with two fixed rows and the
    	// add row present, index is 2, so the hint number is 3.
    	title.setHint("选项"+(index+1));
    	// Both the image button and the del text remove this row and renumber the rest; the del
    	// path also resets mDelBtnState.
    	imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mContainer.removeView(view);
				updateAllHint();
			}
		});
    	delView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mDelBtnState = 0;
				mContainer.removeView(view);
				updateAllHint();
				
			}
		});
		
		int h = DensityUtil.dip2px(this,45);
		mContainer.addView(view,index,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, h));
    }
    /**
     * Renumbers every row except the last (the add row) as 1..n. For example, removing option 3 of
     * 4 turns the old fourth hint into 3.
     */
    private void updateAllHint()
    {
    	int count= mContainer.getChildCount();
    	for(int i = 0; i<count-1;i++)
    	{
    		View view = mContainer.getChildAt(i);
    		WGEditText title = (WGEditText)findView(view,R.id.title);
    		title.setHint("选项"+(i+1));  		
    		
    	}
    }
    
    private View.OnClickListener mySaveClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			ArrayList<String> list = new ArrayList();
			int count = mContainer.getChildCount();
			
			// Skips the last child, which is the add row. Empty fields are dropped, so the
			// returned list can be shorter than the rows shown.
			for(int i = 0 ; i < count - 1 ; i++)
			{
				View childView = mContainer.getChildAt(i);
				WGEditText editText = (WGEditText)findView(childView, R.id.title);
				String str = editText.getEditableText().toString();
				if(!StringUtils.IsNullOrEmpty(str))
				{
					list.add(str);
				}
				   
			}	
			
			// Blocks saving when exactly one non-empty option remains.
			if(list.size() == 1){
				UIHelper.ToastMessage(VoteActivity.this, "投票至少2个选项");
				return;
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("list", list);	
			intent.putExtra("open",mSwitchView.isOn()?1:0);
			// The date is whatever setDate last stored in the tag.
			intent.putExtra("date", (Long)mDateTV.getTag());
			setResult(RESULT_OK,intent);
			finish();
		}
	};
	/**
	 * 1 while a delete view is shown, 0 otherwise; read by dispatchTouchEvent.
	 */
	private int mDelBtnState = 0;
	private View mCurDelView = null;
	
	private View mSaveBtn;
 	/**
 	 * Over 500 ms, slides mCurDelView in from one own-width to the right when showing, or out to
 	 * the right when hiding, and records the state in mDelBtnState.
 	 */
 	private void setDelBtnVisible(final int visible)
	{
		TranslateAnimation animation = null;
		if(visible == View.VISIBLE)
		{
			mDelBtnState = 1;
			animation = new TranslateAnimation( 
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f); 
		}
		else
		{
			mDelBtnState = 0;
			animation = new TranslateAnimation( 
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, 
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f); 
		}
		      

		animation.setDuration(500); 
		mCurDelView.startAnimation(animation); 
		mCurDelView.setVisibility(visible);
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{	
		// While a delete view is shown, a touch-down outside its visible rectangle hides it. The
		// event is consumed, so that tap does not reach the view underneath.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{			
			if(mDelBtnState == 1)
			{
				int x = (int)event.getRawX();
				int y = (int)event.getRawY();	
				Rect rect = new Rect();
				mCurDelView.getGlobalVisibleRect(rect);
				if(!rect.contains(x, y))
				{
					setDelBtnVisible(View.GONE);
					return true;
				}
			}
		}
	    return super.dispatchTouchEvent(event);
	}


}
