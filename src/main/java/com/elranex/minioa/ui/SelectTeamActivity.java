/*
 * Lets the user pick teams from a list loaded through SelectTeamModel and returns the picked team
 * ids to the caller. The starting intent's "list" integer extra goes into the model's team
 * request, the response is stored in the model, and the inherited adapter then draws rows through
 * getView. mCheckList holds the picked tids and is the state the other parts share: a row click
 * toggles a tid together with its chip in the base strip, a chip click removes both, and rows of
 * picked teams get a highlight border. Save returns mCheckList under "list" with RESULT_OK, and
 * refuses when nothing is picked.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.mvc.model.SelectTeamModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;

import java.util.ArrayList;

/**
 * 选择混显群
 *
 */
public class SelectTeamActivity extends SelectBaseActivity{
	
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private DisplayImageOptions logoOptions;
	   
	private SelectTeamModel mModel;
	/**
	 * Picked tids in click order; onItemClick toggles on indexOf, so a tid appears at most once.
	 */
	private ArrayList<Integer> mCheckList = new ArrayList<Integer>();
	ArrayList<Integer> mFiltterTeam = new ArrayList<Integer>();;
	
	private View.OnClickListener mySaveListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			// An empty selection only shows a toast and leaves the screen open.
			if(mCheckList.size() == 0){
				UIHelper.ToastMessage(SelectTeamActivity.this, "亲，一个都没选呢！");
				return;
			}
			
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra("list", mCheckList);
			setResult(RESULT_OK, intent);
			finish();
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// ini runs after super.onCreate, so the list view, progress bar and adapter fields are
		// already bound.
		ini();
	}
	
	private void ini(){
		mModel = new SelectTeamModel(this);
		imageLoader = UIHelper.getImageLoader(this);
		logoOptions = UIHelper.getTeamLogoOption();
		
		// Replaces the field's initial empty list; getIntegerArrayListExtra gives null when the
		// extra is absent, and the value goes unchanged into the model's request.
		mFiltterTeam = this.getIntent().getIntegerArrayListExtra("list");		
		mListView.setOnItemClickListener(new OnItemClickListener());
		setTitleText("选择混显群");
		setEmptyTip("没有可选择的群");
		setOnSaveBtnListener(mySaveListener);
		loadData();
	}
	
	private void loadData(){
		mModel.getTeamList(mFiltterTeam, new OnOAHttpTaskListener(){

			@Override
			public void OnStart() {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				// The cast depends on the model's request placing an ArrayList<JSON> in param.obj.
				mModel.setData((ArrayList<JSON>)param.obj);
				OnFinish();
			}
			
			@Override
			public void OnError(OAHttpTaskParam param) {
				OnFinish();
			}
			
			// Success and error both end here, so after an error the list keeps whatever data the
			// model already had and the empty tip may show.
			private void OnFinish(){
				mProgressBar.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			}
			
		});
	}

	@Override
	int getCount() {
		// The adapter is attached during super.onCreate, before ini creates mModel, so a count
		// requested that early is 0.
		return mModel==null?0:mModel.getCount();
	}

	class Holder {
		com.elranex.minioa.widget.CircleImageView.CircleImageView logo;
		TextView name;
	}
	
	@Override
	View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LinearLayout layout = (LinearLayout) View.inflate(this,
					R.layout.item_forward, null);
			holder.logo = (CircleImageView) layout.findViewById(R.id.logo);
			holder.name = (TextView) layout.findViewById(R.id.name);
			convertView = layout;
			// The holder is kept under tag_1, separate from the tag_4 keys that the chip strip
			// uses.
			convertView.setTag(R.id.tag_1, holder);
		} else {
			holder = (Holder) convertView.getTag(R.id.tag_1);
		}
		JSON json = mModel.getData(position);
		String logoUrl = json.getString("logo");
		imageLoader.displayImage(logoUrl, holder.logo, logoOptions);
		
		// The border is recomputed on every bind from mCheckList, so recycled row views never keep
		// another team's highlight; picked teams get the highlight color and others grey.
		String color = mCheckList.contains(json.getInt("tid"))?"#9e55b342":"#eeeeee";
		holder.logo.setBorderColor(Color.parseColor(color));		
		
		String name = json.getString("teamname");
		holder.name.setText(name);		
		return convertView;
	}
	
	private View.OnClickListener myOnTeamClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The tid comes from the tag_4 key that the base addChoosedItem put on this chip; the
			// chip's view and the tid are dropped together, and the refresh then updates the rows
			// and the strip's visibility.
			int tid = (Integer) v.getTag(R.id.tag_4);
			mCheckList.remove(mCheckList.indexOf(tid));			
			hscrolllayout.removeView(v);		
			mAdapter.notifyDataSetChanged();
		}
		
	};
		
	/**
	 * Builds a chip with the team's logo and name; the base overload then tags it with tid, adds
	 * it to the strip and scrolls toward it.
	 */
	private void addChoosedItem(JSON json){
		int tid = json.getInt("tid");
		String logo = json.getString("logo");
		String name = json.getString("teamname");
		
		LinearLayout teamView = (LinearLayout)View.inflate(this, R.layout.item_hscrollview_team, null);
		teamView.setOnClickListener( myOnTeamClickListener);	
		CircleImageView logoView = (CircleImageView)teamView.findViewById(R.id.logo);		
		imageLoader.displayImage(logo, logoView, logoOptions);
	
		TextView nameView = (TextView)teamView.findViewById(R.id.name);
		nameView.setText(name);
		
		addChoosedItem(teamView, tid);
	}
	
	private class OnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			
			JSON json = mModel.getData(position);
			int tid = json.getInt("tid");
			int index = mCheckList.indexOf(tid);
			// -1 means not yet picked, so the click adds the team; any other index unpicks it and
			// removes its chip by key.
			if(index == -1){
				mCheckList.add(tid);
				addChoosedItem(json);
			}
			else{
				mCheckList.remove(index);
				removeChoosedItemByKey(tid);
			}		
			setHscrollViewVisible();
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	
	
}
