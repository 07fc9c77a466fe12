/*
 * Shows the list of teams linked to the current team for mixed display, and lets the user add,
 * remove or re-time those links. iniData builds a SetTeamFusionModel that holds the row data. The
 * adapter and every handler read that data by list position. The title-bar button opens
 * SelectTeamActivity, and the teams it returns are sent to the server, after which the whole list
 * is reloaded. Tapping a row opens a menu to remove the link after a confirmation, or to set its
 * day count. Each change is applied to the local data only after the server reports success.
 */
package com.elranex.minioa.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.mvc.model.SetTeamFusionModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.Pop.NumberSetPop;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;

public class SetTeamFusionActivity extends BaseActivity2 {
	
	private View mBtn;
	private ListView mListView;
	private Adapter mAdapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions logoOptions;
	private SetTeamFusionModel mModel;
	private ProgressBar mProgressBar;
	private TextView mTip;
	private GraspAlertDialog mGraspAlertDialog;
	
	private View.OnClickListener myAddClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	// Passes the ids of teams already in the list, plus the current team's own id, under
        	// the key "list". The picker's choice comes back under the same key and is read in
        	// onActivityResult.
        	Intent itt = new Intent(SetTeamFusionActivity.this, SelectTeamActivity.class);
        	
        	ArrayList<Integer> list = mModel.getTeamIdList();
        	list.add(getUsersInfoUtil().getTeam().tid);
        	
        	itt.putIntegerArrayListExtra("list", list);
			startActivityForResult(itt, Constants.REQUESTCODE_FOR_SELECT_TEAM);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listbase);
		// iniView must run before iniData, because loadData's callbacks use mProgressBar and
		// mAdapter, and those are created in iniView.
		iniView();
		iniData();
	}
	
	private void iniView(){
		setTitleText("混显设置");
		mListView = (ListView)findView(R.id.listview);
		mProgressBar = (ProgressBar)findView(R.id.progressimg);
		mTip = (TextView)findView(R.id.tip);
		mTip.setText("没有混选群");
		
		// The title bar's right button starts the team picker through myAddClickListener.
		mBtn = this.getTitleBar().getRightBtn();
		mBtn.setVisibility(View.VISIBLE);
		mBtn.setOnClickListener(myAddClickListener);
		
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
		mListView.setSelector(R.drawable.listview_item_selector);
		mListView.setOnItemClickListener(myOnItemClickListener);
	}
	
	private void iniData(){
		imageLoader = UIHelper.getImageLoader(this);
		logoOptions = UIHelper.getTeamLogoOption();
		mModel = new SetTeamFusionModel(this);
		loadData();
	}

	private void loadData(){
		// Fetches the full list for the current team. On success the model's data is replaced and
		// the list is redrawn; on either outcome the progress bar is hidden.
		mModel.getTeamFusion(getUsersInfoUtil().getTeam().tid, new OnOAHttpTaskListener() {
			
			@Override
			public void OnStart() {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				super.onSuccess(param);
				mModel.setData((ArrayList)param.obj);
				mAdapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void OnError(OAHttpTaskParam param) {
				super.OnError(param);
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick is ignored, and only the team-picker request code is handled.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		if(requestCode == Constants.REQUESTCODE_FOR_SELECT_TEAM){
			addTeamFusion(data.getIntegerArrayListExtra("list"));
		}
	}
	
	private void addTeamFusion(final ArrayList<Integer> list){
		mModel.addTeamFusion(getUsersInfoUtil().getTeam().tid, list, new OnOAHttpTaskListener() {
			
			@Override
			public void OnStart() {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				super.onSuccess(param);
				UIHelper.ToastMessage(SetTeamFusionActivity.this, "添加成功");
				// Reloads from the server instead of inserting rows locally. The progress bar
				// shown in OnStart stays visible until loadData's own callbacks hide it.
				loadData();
			}
			
			@Override
			public void OnError(OAHttpTaskParam param) {
				mProgressBar.setVisibility(View.GONE);
				UIHelper.ToastMessage(SetTeamFusionActivity.this, param.error, Toast.LENGTH_LONG);
			}
		});
	}
	
	
	private void updateFunsionDays(final int pos, final int days){
		// The linked team's id is read from the row at pos before the request. The position itself
		// is captured so the same row can be updated on success.
		final int tid = mModel.getData(pos).getInt("tid");
		
		mModel.updateFusionDays(getUsersInfoUtil().getTeam().tid, tid, days, new OnOAHttpTaskListener() {
			@Override
			public void OnStart() {
				UIHelper.ToastMessage(SetTeamFusionActivity.this, "正在保存...");
			}
			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(SetTeamFusionActivity.this, param.error);
			}
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				UIHelper.ToastMessage(SetTeamFusionActivity.this, "保存成功");
				// Writes the new value into the local row only after the server confirms, so the
				// list shows it without a refetch.
				mModel.getData(pos).setValue("fusiondays", days);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void delTeamFusionComfirm(final int pos){
		String teamName = mModel.getData(pos).getString("teamname");
		// The dialog is kept in a field so that delTeamFusion's callbacks can reuse it to show the
		// error or success result.
		mGraspAlertDialog = new GraspAlertDialog(this);
		mGraspAlertDialog.showWaringDialog("确定取消", "取消群["+ teamName +"]在当前群的混显？", new SweetAlertDialog.OnSweetClickListener() {
			
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				delTeamFusion(pos);
			}
		});
	}
	
	private void delTeamFusion(final int pos){
		int tid = mModel.getData(pos).getInt("tid");
		mModel.delTeamFusion(getUsersInfoUtil().getTeam().tid, tid, new OnOAHttpTaskListener() {
			@Override
			public void OnError(OAHttpTaskParam param) {
				mGraspAlertDialog.showErrorDialog("取消失败", param.error);
			}
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				super.onSuccess(param);
				mGraspAlertDialog.showSuccessDialog("取消成功");
				// Removes the row locally by position instead of reloading the list.
				mModel.removeData(pos);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	
	/**
	 * A row tap builds a menu with two actions: remove the link (highlighted, asks for
	 * confirmation first) and set its day count. The menu's title is the row's team name.
	 */
	private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			
			PopStyleDialog dialog = new PopStyleDialog(SetTeamFusionActivity.this);
			dialog.addHighlightItemView("取消混显", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delTeamFusionComfirm(position);
				}
			});
			
			dialog.addItemView("混显天数", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NumberSetPop pop = new NumberSetPop(SetTeamFusionActivity.this);
					// The number picker allows 1 to 360 days and starts at the row's current
					// "fusiondays". Saving sends the chosen value through updateFunsionDays.
					pop.setMinValue(1);
					pop.setMaxValue(360);
					pop.setTitle("设置混显该群几天之内的微博");
					pop.setUnit("天");
					pop.setValue(mModel.getData(position).getInt("fusiondays"));
					
					pop.setOnSaveListener(new NumberSetPop.OnSaveListener() {
						@Override
						public void onSave(int value) {
							updateFunsionDays(position, value);
						}
					});
					pop.show();
				}
			});
			
			dialog.setTitle(mModel.getData(position).getString("teamname"));
			dialog.show();
			
		}
	};
	
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter is attached in iniView before iniData creates mModel, so the count is 0
			// until the model exists.
			return mModel == null ? 0 : mModel.getSize();
		}

		@Override
		public Object getItem(int position) {
			// getView reads rows straight from the model by position, so getItem returns null and
			// getItemId returns 0 for every row.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Recycles row views, storing the Holder under the tag key R.id.tag_1 so its child
			// views are looked up only once per inflated row.
			if(convertView == null){
				holder = new Holder();
				convertView = (LinearLayout) View.inflate(SetTeamFusionActivity.this, R.layout.item_forward, null);
				holder.logo = (CircleImageView)convertView.findViewById(R.id.logo);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.other = (TextView)convertView.findViewById(R.id.other);
				holder.name.setTextSize(18);
				holder.other.setVisibility(View.VISIBLE);
				
				convertView.setTag(R.id.tag_1, holder);
			}else{
				holder = (Holder)convertView.getTag(R.id.tag_1);
			}
			
			JSON json = mModel.getData(position);
			String logoPath = json.getString("logo");
			imageLoader.displayImage(logoPath, holder.logo, logoOptions);
			// An alpha of 00 in "#00eeeeee" makes the logo's border fully transparent.
			holder.logo.setBorderColor(Color.parseColor("#00eeeeee"));
			
			String name = json.getString("teamname");
			holder.name.setText(name);
			
			int fusiondays = json.getInt("fusiondays");
			// A positive day count is shown after the name, for example 7 gives " (7天)". A value
			// of zero or below clears the text, which matters on recycled rows that may hold a
			// previous row's text.
			if(fusiondays > 0){
				holder.other.setText(" (" + fusiondays + "天)");
			}else{
				holder.other.setText("");
			}
			
			return convertView;
		}
	}
	
	/**
	 * Holds the logo, name and day-count views of one inflated row, so getView can fill them
	 * without another findViewById.
	 */
	class Holder{
		CircleImageView logo;
		TextView name;
		TextView other;
	}
}
