/*
 * Edits the title and content of a quick reply passed in through intent extras and returns them on
 * save. An "action" extra of 1, also the default, marks an edit, and "readonly" disables both
 * fields and hides the save button. A touch listener records where the user touched in
 * scroll-content coordinates. A global layout listener detects the keyboard from the gap below the
 * visible frame. It then sizes a padding view to extend the scroll range and, 50 ms later, scrolls
 * the recorded point back into view. finish hides the keyboard before closing, whichever way the
 * screen is left.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.WGEditText;

public class EditQuickReplyActivity extends BaseActivity2 {
	private WGEditText mTitleEdit;
	private WGEditText mContentEdit;
	
	private boolean isEdit = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editquickreply);
		iniView();
		iniData();
		
		controlKeyboardLayout(findViewById(R.id.mainLinearLayout), findView(R.id.padding));
		
		
		
	}

	private void iniView() {
		mTitleEdit = (WGEditText) findViewById(R.id.title);
		mContentEdit = (WGEditText) findViewById(R.id.content);
		// action 为 1 表示编辑
		int action =	getIntent().getIntExtra("action", 1);
		isEdit = action == 1;
		setTitleText(isEdit? "编辑快捷回复" : "添加快捷回复");
		setRightText("保存");
		setRightTextViewVisiable(View.VISIBLE);
		
		setOnClickRightTextListener(myOnClickRightTextListener);
		
		mScrollView = (ScrollView) findView(R.id.scrollView);
		
		//添加获得焦点单击事件
		mTitleEdit.setOnTouchListener(thiOnTouchListener);
		mContentEdit.setOnTouchListener(thiOnTouchListener);
		
	}
	

	private ScrollView mScrollView;
	private float mCurrentFocus = 0;
	private View.OnTouchListener thiOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touch y inside the field plus the field's top gives the point's position within the
			// field's parent, which is later compared with the scroll position. For example, a
			// touch at 40 in a field whose top is 600 gives 640.
			mCurrentFocus = event.getY() + v.getTop();
			Log.i("EditQuickTouch", "Touch: " + event.getY() 
					+"  TouchPIn: " + event.getRawY()
					+ "  height: " + v.getHeight() + "top: " + v.getTop()
					);
			Log.i("srollHeight", "滚动Y: " + mScrollView.getScrollY() + "  mCurrentFocus" + mCurrentFocus);
			// Returning false lets the field still handle the touch, so focus and the cursor still
			// work.
			return false;
		}
	};
	
	
	/**
	 * 控制键盘的出现不会挡住编辑框
	 * @param root
	 * @param scrollToView 
	 */
	 private void controlKeyboardLayout(final View root, final View scrollToView) {  
	
	        // Runs on every layout pass for the life of the activity, including the ones caused by
	        // the keyboard opening or closing.
	        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
	  
	            @Override  
	            public void onGlobalLayout() { 
	            	
	            	//获取当前根视图在屏幕上显示的大小        
	                Rect r = new Rect();  
	                root.getWindowVisibleDisplayFrame(r);    
	                
	                // Example: a root height of 1920 and a frame bottom of 1100 give 820, above
	                // the 100 threshold, so the keyboard counts as shown. Small gaps such as
	                // system bars stay under 100 and take the hidden branch.
	                final int heightDiff = root.getRootView().getHeight() - r.bottom;
	                Log.i("srollHeight", "rootInvisibleHeight: " + heightDiff);
					int viewSpace = 100;
	                if(heightDiff > viewSpace){
	                    // 显示键盘时  

	                    int[] location = new int[2];  
	                	
					    	
	                	//计算底部的位置
	                	scrollToView.getLocationInWindow(location);  
	                	// This measures how far the padding view's top lies past the visible
	                	// frame. For example, a top at 1800 with the frame ending at 1100 gives
	                	// a height of 700; a top inside the frame gives 0.
	                	int srollHeight = Math.max(0, location[1] - r.bottom);  
	                	Log.i("srollHeight", "srollHeight: " + srollHeight);
	                	final int y = mScrollView.getScrollY();  
	                	Log.i("srollHeight", "y: " + y);
	                	LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) scrollToView.getLayoutParams();
	                	scrollToView.setVisibility(View.VISIBLE);
	                	// setLayoutParams requests a new layout, which fires this listener again;
	                	// only changing it when the height differs stops that from repeating.
	                	if(params.height != srollHeight){
	                	params.height = srollHeight;
	                	scrollToView.setLayoutParams(params);
	                	}
	                	// The delay lets the resized padding be laid out before the scroll
	                	// position is checked.
	                	mScrollView.postDelayed(new Runnable() {
	                		
							@Override
							public void run() {
								
			                	//判断当前选择的view位于底部的位置
								int y1 = mScrollView.getScrollY();  
								Log.i("srollHeight", "y1: "+y1 + " viewHeight: " + mScrollView.getHeight() 
										+ "  mCurrentFocus: " + mCurrentFocus);
								Log.i("srollHeight", "y to: "+(y+heightDiff));
								//需要滚动一次判断是否选择的view处于可视区域
								 if(mCurrentFocus < y1 || mCurrentFocus > (y1 + mScrollView.getHeight())){
									 int scroll_to = (int) mCurrentFocus - mScrollView.getHeight();
									 if(scroll_to > 0){
										 scroll_to += 30;
									 }else{
										 scroll_to = 0;
									 }
					                	mScrollView.smoothScrollTo(0, scroll_to);
				                	}
							}
						}, 50);
	                }else {  
	                	Log.i("srollHeight", "srollHeight: " + 0);
						// GONE removes the padding entirely when no keyboard is detected, so the
						// content returns to its normal length.
						scrollToView.setVisibility(View.GONE);
	                } //end if  
	            } // end onGlobalLayout  
	        }); // end addOnGlobalLayoutListener  
	    }	
	 
	 

	private void iniData() {
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		mTitleEdit.setText(title);
		mContentEdit.setText(content);
		
		boolean readonly = getIntent().getBooleanExtra("readonly", false);
		// Read-only mode also overrides the edit or add title set in iniView.
		if(readonly)
		{

			mTitleEdit.setEnabled(false);
			mContentEdit.setEnabled(false);
			setRightTextViewVisiable(View.GONE);
			setTitleText("查看快捷回复");
		}
	}
	private OnClickRightTextListener myOnClickRightTextListener = new OnClickRightTextListener() {
		@Override
		public void onClickRightText() {
			// Values are trimmed, so whitespace-only input is rejected by the empty check.
			String title = mTitleEdit.getEditableText().toString().trim();
			String content = mContentEdit.getEditableText().toString().trim();
			if(StringUtils.IsNullOrEmpty(title) || StringUtils.IsNullOrEmpty(content))
			{
				UIHelper.ToastMessage(EditQuickReplyActivity.this, "标题或内容不能为空");
				return;
			}
	
			Intent intent = new Intent();
			intent.putExtra("title",title);
			intent.putExtra("content", content);
			// Echoes the edit flag decided from the "action" extra so the caller knows whether to
			// replace or add.
			intent.putExtra("isedit", isEdit);
			setResult(RESULT_OK, intent);
			finish();

		}
	};
	private boolean ignore = false;

	/**
	 * 隐藏键盘
	 */
	private void hideSoftInput() {
		// 隐藏键盘
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The title field's window token identifies this activity's window; flag 0 requests no
		// special hide behaviour.
		imm.hideSoftInputFromWindow(mTitleEdit.getWindowToken(),
		        0);

		}
	@Override
	public void finish() {
		// Hiding here covers both the save path and any other call to finish.
		hideSoftInput();
		super.finish();
	}
}
