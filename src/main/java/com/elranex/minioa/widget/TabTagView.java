/*
 * Builds a horizontally scrolling strip of text tabs in which one tab is highlighted at a time.
 * addItem inflates one row per item and stores a Holder in the row's tag. setChecked (by id) and
 * setCheckedByIndex (by position) restore the previously highlighted row to the unchecked style,
 * style the new row as checked, and scroll when the row lies partly off screen. Clicking a row
 * selects it by id and then tells the listener. mCurrentHolder is the shared state that tracks
 * which row is currently highlighted.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;

public class TabTagView {
	protected View mMainView;
	protected Context mCtx;
	protected LinearLayout mHscrollLayout;
	protected HorizontalScrollView mHscrollview;
	/**
	 * Stays null until the first selection, so the first selection has no earlier row to restyle.
	 */
	protected Holder mCurrentHolder =null;
	protected OnCheckChangeListener mOnCheckChangeListener;
	/**
	 * The zero defaults are replaced in iniView, which the constructor runs. Changing these later
	 * affects only rows created or restyled afterwards, not rows already styled.
	 */
	private int uncheckRes=0,checkRes=0;
	public TabTagView(Context ctx){
		mCtx = ctx;
		iniView();
	}
	
	public void setItemUncheckRes(int res){
		this.uncheckRes =res;
	}
	
	public void setItemCheckedRes(int res){
		this.checkRes = res;
	}
	
	public void setItemRes(int uncheckRes,int checkRes){
		this.uncheckRes = uncheckRes;
		this.checkRes   = checkRes;		
	}

		
	public void setOnCheckChangeListener(OnCheckChangeListener checkChangeListener){
		mOnCheckChangeListener = checkChangeListener;
	}
	
	protected void iniView(){
		uncheckRes =  R.drawable.item_tabtag_bg_uncheck;
		checkRes   =  R.drawable.item_tabtag_bg_checked;

		
		mMainView = View.inflate(mCtx, R.layout.view_tabtagview, null);	
		mHscrollLayout =  (LinearLayout) FuncUtil.findView(mMainView, R.id.hscrolllayout);
		mHscrollview =  (HorizontalScrollView) FuncUtil.findView(mMainView, R.id.hscrolview);		
	}
	
	public View getView(){
		return mMainView;
	}
	
	/**
	 * A subclass can return another row layout, but it must contain a TextView with id title,
	 * because createItem looks it up and casts it.
	 */
	protected int getItemResourceId(){
		return R.layout.item_tabtag;
	};
	
	public void addItem(TabTagItem item){
		mHscrollLayout.addView(createItem(item));
	}
	
	/**
	 * Each child must carry the Holder tag set by createItem. Only the first row whose item id
	 * matches is selected; if no id matches, nothing changes.
	 */
	public void setChecked(int id){
		for(int n=0;n<mHscrollLayout.getChildCount();n++){
			View view = mHscrollLayout.getChildAt(n);		
			Holder holder = (Holder) view.getTag();
			if(holder.tabTagItem.getId() == id){
				if(mCurrentHolder !=null){
					mCurrentHolder.title.setTextColor(Color.parseColor("#666666"));
					mCurrentHolder.title.setBackgroundResource(uncheckRes);				
				}
				holder.title.setTextColor(Color.parseColor("#FFFFFF"));
				holder.title.setBackgroundResource(checkRes);
				
				// scroll to the item when it lies partly off screen
				int[] location = new int[2];
				view.getLocationOnScreen(location);					
				int x= location[0],y= location[1];		
				// The row is partly off screen if its left edge is negative or its right edge
				// passes the screen width. For example, with a width of 1080, x = 1000 and a row
				// width of 200, the right edge is 1200, so the strip scrolls.
				if(x<0||x+view.getWidth() >FuncUtil.getScreentWidth(mCtx)){
					mHscrollview.smoothScrollTo(x,y);
				}				
				mCurrentHolder = holder;
				break;
			}
		}
	}
	
	/**
	 * If the index is outside 0 to childCount minus one, no row matches and nothing changes.
	 */
	public void setCheckedByIndex(int index){
		for(int n=0;n<mHscrollLayout.getChildCount();n++){
			View view = mHscrollLayout.getChildAt(n);		
			Holder holder = (Holder) view.getTag();
			if(n == index){
				if(mCurrentHolder !=null){
					mCurrentHolder.title.setTextColor(Color.parseColor("#666666"));
					mCurrentHolder.title.setBackgroundResource(uncheckRes);				
				}
				holder.title.setTextColor(Color.parseColor("#FFFFFF"));
				holder.title.setBackgroundResource(checkRes);
				
				// scroll to the item when it lies partly off screen
				int[] location = new int[2];
				view.getLocationOnScreen(location);					
				int x= location[0],y= location[1];		
				if(x<0||x+view.getWidth() >FuncUtil.getScreentWidth(mCtx)){
					mHscrollview.smoothScrollTo(x,y);
				}				
				mCurrentHolder = holder;
				break;
			}
		}
	}
	protected View createItem(TabTagItem tabTagItem){
		Holder holder = new Holder();
		holder.tabTagItem = tabTagItem;
		View view  = View.inflate(mCtx, getItemResourceId(), null);			
		TextView title =  (TextView) FuncUtil.findView(view, R.id.title);
		holder.title = title;
		title.setText(tabTagItem.getName());
		title.setTextColor(Color.parseColor("#666666"));
		title.setBackgroundResource(uncheckRes);	

		view.setTag(holder);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Holder holder = (Holder) v.getTag();				
				
				// Only clicks notify the listener, with true as the second argument. Calling
				// setChecked directly changes the highlight without notifying it.
				setChecked(holder.tabTagItem.getId());
				if(mOnCheckChangeListener!=null){
					mOnCheckChangeListener.check(holder.tabTagItem,true);
				}
				
			}
		});		
		return view;
	}
	
	
	public interface TabTagItem{
		String getName();
		int getId();
	}
	
	protected class Holder{
		public TabTagItem tabTagItem;
		public TextView   title;
		public View line;
	}
	
	public interface OnCheckChangeListener{
		void check(TabTagItem tabTagItem,boolean bInitiative);		
	}


}
