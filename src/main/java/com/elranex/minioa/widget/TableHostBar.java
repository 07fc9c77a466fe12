/*
 * Lays out tag views in a row at equal width, keeps them in a map by id, and lets only one be
 * checked at a time. A tag's check event reaches the outside listener only when it checks a tag
 * other than the current one. setChecked then unchecks every other tag. getCurrentChecked scans
 * the map and returns -1 when none is checked.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.elranex.minioa.R;

import java.util.HashMap;
import java.util.Map;

public class TableHostBar {
	private LinearLayout mView;
	private Context mCtx;
	private HashMap<Integer,TableHostTagView> mTagList;
	private TableHostTagView.OnCheckChangedListener mOnCheckChangedListener;
	public TableHostBar(Context ctx){
		mCtx = ctx;
		mView = (LinearLayout)View.inflate(ctx, R.layout.view_tablehostbar, null);
		mTagList = new HashMap<Integer, TableHostTagView>();
	}
	
	
	public View getView(){
		return mView;
	}
	
	public void setOnCheckChangedListener(TableHostTagView.OnCheckChangedListener listener){
		mOnCheckChangedListener = listener;
	}
	
	
	/**
	 * A duplicate id throws before anything is inflated, so the bar is left unchanged.
	 */
	public void addTag(int id,String tag) throws Exception{
		if(mTagList.containsKey(id)){
			throw new Exception("id已经存在");
		}
		
		TableHostTagView host = new TableHostTagView(mCtx,id,tag);
		host.setOnCheckChangedListener(new TableHostTagView.OnCheckChangedListener() {
			
			@Override
			public void OnCheckChanged(int id, boolean checked) {
				// After a tap the button is already checked but its tag's flag is not yet set, so
				// getCurrentChecked still returns the old id and the listener fires. The unchecks
				// that setChecked causes arrive with checked false and are not relayed.
				if(mOnCheckChangedListener != null && getCurrentChecked() != id && checked){
					mOnCheckChangedListener.OnCheckChanged(id, checked);
				}
				if(checked){
					setChecked(id);
				}
			}
		});
		LinearLayout.LayoutParams aLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		aLayoutParams.weight = 1;
		mView.addView(host.getView(),aLayoutParams);
		mTagList.put(id, host);
	}
	
	public void setChecked(int id){
			for(Map.Entry<Integer, TableHostTagView> entry : mTagList.entrySet()){
				int key = entry.getKey();
				TableHostTagView value = entry.getValue();
				value.setCheck(id == key);
			}
	}
	
	public int getCurrentChecked(){
		for(Map.Entry<Integer, TableHostTagView> entry : mTagList.entrySet()){
			int key = entry.getKey();
			TableHostTagView value = entry.getValue();
			if(value.getCheck()){
				return key;
			}
		}
		return -1;
	}
}
