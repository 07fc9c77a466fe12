/*
 * Vertical LinearLayout base for screens built around a CustomListView. It forwards the list's
 * throw-out scroll events to two optional listeners and sends startActivityForResult either to a
 * supplied handler or to the hosting Activity. Subclasses supply the list view through mListView
 * and getListView.
 */
package com.elranex.minioa.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.elranex.minioa.interfaces.OnRefreshCompleteListener;
import com.elranex.minioa.interfaces.OnStartActivityForResultInterface;
import com.elranex.minioa.widget.CustomListView.CustomListView;

public class CustomListViewBaseLayout extends LinearLayout{

	/**
	 * A nested callback type that is separate from the imported OnRefreshCompleteListener, which
	 * is the type the onRefreshCompleteListener field actually uses.
	 */
	public interface onRefreshCompleteListener {
		public void onStartRefresh();

		public void onRefreshComplete();

		public void onNoNet();
	}

	public interface onthrowOutFirstVisibleItem {
		public void throwOutFirstVisibleItem(CustomListView view,int firstVisibleItem);
	}

	protected onthrowOutFirstVisibleItem myOnthrowOutFirstVisibleItem;
	private CustomListView.ThrowOutScroll mThrowOutScroll;
	
	protected CustomListView mListView;
	public CustomListViewBaseLayout(Context context) {
		super(context);
		// Runs iniView from the constructor, so an override runs before the subclass's own fields
		// are initialised.
		iniView();
	}
	protected void iniView(){
		this.setOrientation(LinearLayout.VERTICAL);
		// The forwarding callback is installed only if mListView is already non-null when this
		// runs, so an override has to create the list before calling super.iniView().
		if(mListView!=null){
			mListView.setThrowOutScroll(new CustomListView.ThrowOutScroll() {
				
				@Override
				public void throwOutFirstVisibleItem(int firstVisibleItem) {
					// Each event goes to the ThrowOutScroll listener and to the first-visible-item
					// listener, and either one may be null. Scroll-state changes go only to the
					// first.
					if(mThrowOutScroll!=null)
						mThrowOutScroll.throwOutFirstVisibleItem(firstVisibleItem);
					if(myOnthrowOutFirstVisibleItem!=null){
						myOnthrowOutFirstVisibleItem.throwOutFirstVisibleItem(mListView, firstVisibleItem);
					}
				}

				@Override
				public void onScrollStateChanged(int scrollState) {
					if(mThrowOutScroll!=null)
						mThrowOutScroll.onScrollStateChanged(scrollState);
				}
			});
		}
	}
	protected OnRefreshCompleteListener onRefreshCompleteListener;
	public void setThrowOutScroll(CustomListView.ThrowOutScroll ts){
		mThrowOutScroll=ts;
	}
	public void setOnthrowOutFirstVisibleItem(
			onthrowOutFirstVisibleItem myOnthrowOutFirstVisibleItem2) {
		this.myOnthrowOutFirstVisibleItem = myOnthrowOutFirstVisibleItem2;
	}
	public void setOnRefreshCompleteListener(
			OnRefreshCompleteListener onRefreshCompleteListener2) {
		this.onRefreshCompleteListener = onRefreshCompleteListener2;
	}
	private OnStartActivityForResultInterface mOnStartActivityForResultInterface;
	
	public void setOnStartActivityForResultInterface(OnStartActivityForResultInterface i){
		mOnStartActivityForResultInterface=i;
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// With no handler set, the Context must be an Activity, or the cast throws
		// ClassCastException.
		if(mOnStartActivityForResultInterface==null){
			((Activity)this.getContext()).startActivityForResult(intent, requestCode);
		}
		else{
			mOnStartActivityForResultInterface.startActivityForResult(intent, requestCode);
		}
	}
	protected CustomListView getListView(){
		// Returns null here, so callers get null unless a subclass overrides it.
		return null;
	}
}
