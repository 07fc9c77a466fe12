/*
 * Base screen for picking items from a list: subclasses supply the row count, the rows and the
 * items, and the shared inner adapter forwards its calls to them. onCreate sets the layout from
 * getViewResrouceId and then runs iniView, which binds the views and attaches the adapter, so
 * subclass code can use these fields only after super.onCreate returns. Each picked item shows as
 * a child view in a horizontal strip, tagged with its key. Adding or removing an item, or
 * refreshing the adapter, re-checks the strip so it slides in when it gains its first child and
 * slides out when it loses its last.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;

public abstract class SelectBaseActivity  extends BaseActivity2{

	/**
	 * mTip holds the empty-list message; mSaveBtn is the title bar's right text view, made visible
	 * in iniView.
	 */
	protected TextView mTip,mSaveBtn;
	protected ListView mListView;
	protected ProgressBar mProgressBar;
	
	/**
	 * hscrolllayout holds one child per chosen item, keyed through tag_4; hscrollviewlayout is the
	 * container whose visibility follows whether hscrolllayout has any children.
	 */
	protected LinearLayout hscrolllayout;	
	protected HorizontalScrollView hscrollview ;
	protected LinearLayout hscrollviewlayout;
	
	protected Adapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before iniView looks up its views; an override of
		// getViewResrouceId must supply a layout with the same ids.
		setContentView(getViewResrouceId());
		iniView();
	}
	protected void iniView(){
		mSaveBtn = getTitleBar().getRightTextView();
		mSaveBtn.setVisibility(View.VISIBLE);
		
		mListView = (ListView) findView(R.id.listview);		
		mProgressBar = (ProgressBar) findView(R.id.progressbar);
		mTip = (TextView)findView(R.id.notice);
		
		hscrolllayout = (LinearLayout) findView(R.id.hscrolllayout);		
		hscrollview = (HorizontalScrollView) findView(R.id.hscrolview);
		hscrollviewlayout = (LinearLayout) findView(R.id.hscrollviewlayout);	
		
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
	}
	protected void setOnSaveBtnListener(View.OnClickListener listener){
		mSaveBtn.setOnClickListener(listener);
	}
	
	protected int getViewResrouceId() {
		return R.layout.activity_selectbase;
	}
	
	protected void setEmptyTip(String text){
		mTip.setText(text);
	}
	
	/**
	 * 所有关于选项Data的操作，都以key进行隔离
	 */
	protected Object getItem(int position){ return null;}
	
	/**
	 * Removes only the first strip child whose tag_4 key equals key, then updates the strip's
	 * visibility; a key with no matching child leaves the strip as it was.
	 */
	protected void removeChoosedItemByKey(Object key){
		for(int i=0;i<hscrolllayout.getChildCount();i++){
			View child = hscrolllayout.getChildAt(i);
			Object obj = child.getTag(R.id.tag_4);
			if(obj.equals(key)){
				hscrolllayout.removeViewAt(i);
				break;
			}
		}
		
		setHscrollViewVisible();
		
	}
	
	protected void addChoosedItem(View view,Object key){
		// The key is stored on the view so removeChoosedItemByKey can find it later; because
		// removal stops at the first match, each key should be added once.
		view.setTag(R.id.tag_4, key);
		hscrolllayout.addView(view);
		setHscrollViewVisible();
		
		// The 200 ms delay lets the new child be laid out before its screen position is read, and
		// the strip then scrolls toward the last child's on-screen x and y.
		hscrolllayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				View child = hscrolllayout.getChildAt(hscrolllayout.getChildCount()-1);
				// The strip may have been emptied before the delayed task runs.
				if(child == null)return;
				int[] position = new int[2];   
				child.getLocationOnScreen(position); 
				int width = position[0];   
				int height = position[1];    
				hscrollview.smoothScrollTo(width, height);
			}
		}, 200);
		
	}
	
	protected class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return SelectBaseActivity.this.getCount();
		}

		@Override
		public Object getItem(int position) {
			return SelectBaseActivity.this.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return SelectBaseActivity.this.getView(position, convertView, parent);
		}
		
		public void notifyDataSetChanged(){
			super.notifyDataSetChanged();
			// The tip shows only when the list is empty and a tip text has been set: count 0 with
			// "没有可选择的群" gives VISIBLE, count 3 gives GONE, and empty text gives GONE.
			mTip.setVisibility( this.getCount() > 0 || mTip.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);  
	        setHscrollViewVisible();
		}

	}
	
	/**
	 * These are package-private, so subclasses that implement them must sit in this package.
	 */
	abstract int getCount();
	abstract View getView(int position, View convertView, ViewGroup parent);

	protected void setHscrollViewVisible() {
		final int visibility = hscrolllayout.getChildCount() == 0 ? View.GONE : View.VISIBLE;
		// Returning when nothing changes means the slide runs only on transitions, such as going
		// from 0 children to 1.
		if(visibility == hscrollviewlayout.getVisibility())return;
		
		TranslateAnimation animation = null;
        if(visibility == View.VISIBLE) {
             // Showing slides the container up from one own height below (Y 1.0 to 0.0); hiding
             // slides it down from 0.0 to 1.0, and both run for 300 ms.
             animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,0.0f,
                     Animation.RELATIVE_TO_SELF,1.0f, Animation.RELATIVE_TO_SELF,0.0f);
        } else {
             animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,0.0f,
                     Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,1.0f);
        }
        animation.setDuration(300);
        hscrollviewlayout.startAnimation(animation);
        hscrollviewlayout.setVisibility(visibility);
		
	}
	
}
