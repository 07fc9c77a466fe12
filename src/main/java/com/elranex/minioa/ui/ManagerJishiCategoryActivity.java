/*
 * Lists the current user's diary categories (Topic entries) fetched from the server, and lets the
 * user add, rename and delete them. Each change runs as an OAHttpTask whose run() works off the UI
 * thread and whose listener updates the views. Adding and renaming both post to person/addtopic
 * and then reload the whole list. Deleting removes the row locally once the server confirms.
 * mCurrentPos, set on every row tap, is the shared index that the edit and delete paths read
 * later, and dialog input is passed by calling onActivityResult directly. On finish the category
 * list is fetched again as raw text and cached under a per-user key.
 */
package com.elranex.minioa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Topic;
import com.elranex.minioa.entity.TopicList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.List;

public class ManagerJishiCategoryActivity extends BaseActivity2 {

	/**
	 * Backing data for ListAdapter: replaced as a whole on each load, and changed in place only by
	 * delete.
	 */
	private List<Topic> mList = new ArrayList<Topic>();
	private ListView mListView;
	private ListAdapter mListAdapter;
	private View mLoading;
	private TextView mBlankTipTV;
	/**
	 * getView compares this with each topic's id to pick the check image; it is only ever 0 here,
	 * and the image is hidden regardless.
	 */
	private int checkTopicId = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_jishi_category);
		
		// Views and the adapter must exist before loadData, because its listener touches mLoading
		// and mListAdapter.
		iniView();
		addGestureExit();
		loadData();
	}
	
	/**
	 * 初始化控件
	 */
	private void iniView()
	{
		setTitleText("日记分类");
		
		View rightView = getTitleBar().getRightBtn();
		rightView.setVisibility(View.VISIBLE);
		// The title bar's right button starts the add flow.
		rightView.setOnClickListener(myOnAddClickListener);
		
		mLoading = findView(R.id.progressimg);
		mListView = ( ListView)findView(R.id.mListView);
		mListView.setDividerHeight(0);
		mBlankTipTV = (TextView) findView(R.id.tip);
		mBlankTipTV.setText("没有分类\n点击右上角按钮添加");
		
		mListAdapter = new ListAdapter();
		mListView.setAdapter(mListAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Both tap and long press store the row index first, because editToic,
				// delTopicConfirm and delTopic read mCurrentPos later rather than receiving the
				// position.
				mCurrentPos = position;
				showEditPop();
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mCurrentPos = position;
				showEditPop();
				
				// Returning true consumes the long press, so the item-click listener does not also
				// fire for the same gesture.
				return true;
			}
		});
	}
	
	
	private void showEditPop()
	{
		PopStyleDialog dlg = new PopStyleDialog(this);
		dlg.addItemView("编辑", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editToic();
			}
		});
		dlg.addHighlightItemView("删除", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delTopicConfirm();
			}
		});
		
		dlg.show();
	}
	
	private void editToic()
	{
		// The confirm callback packs the typed name with isedit=true into an Intent and calls
		// onActivityResult itself, so edit and add share one validation and save path.
		MultifunDialog dlg = MultifunDialog.getInstance(this);
		dlg.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
			
			@Override
			public void OnComfirm(MultifunDialog dialog, String value, String tag) {
				dialog.dismiss();
				Intent result = new Intent(); 
				result.putExtra("value", value);
				result.putExtra("isedit", true);
				onActivityResult(Constants.REQUESTCODE_FOR_MESSAGE_DIALOG, Activity.RESULT_OK,result);
			}
		});
		
		dlg.showTextDialog("编辑分类", mListAdapter.getItem(mCurrentPos).name);
		// Names are capped at 6 characters, the same limit as the add dialog.
		dlg.setMaxLength(6);	
	}
	
	private void delTopicConfirm()
	{
		PopStyleDialog dlg = new PopStyleDialog(this);
		// Deletion needs this second confirmation; delTopic runs only from this item.
		dlg.addItemView("删除", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delTopic();
			}
		});
		dlg.setTipTitle("确认删除该分类？");
		dlg.show();
		
	}
	private void loadData()
	{
		// Filled on the task thread and swapped into mList only in onSuccess, so the adapter never
		// sees a half-filled list.
		final List<Topic> loaded = new ArrayList<Topic>();
		OAHttpTask task = new OAHttpTask() {
			
			@Override
			public OAHttpTaskParam run() {
				String url = "person/gettopic";
				RequestParams ps  = new RequestParams();
				// A null result means the request failed; a result whose list is null still counts
				// as success and yields an empty list.
				TopicList topiclist = MiniOAAPI.startRequest(url,ps, TopicList.class);
				
				if (topiclist != null ) {
					// Collected on the task thread; mList is replaced in the listener, just
					// before notifyDataSetChanged runs.
					if (topiclist.list != null) {
						loaded.addAll(topiclist.list);
					}
					return new OAHttpTaskParam();
				}
				return OAHttpTaskParam.CreateErrorParam("网络错误");
			}
		};
		
		task.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
			
			@Override
			public void OnStart() {
				mLoading.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void OnError(OAHttpTaskParam param) {
				mLoading.setVisibility(View.GONE);
				UIHelper.ToastMessage(ManagerJishiCategoryActivity.this, param.error);
				// Refreshing on error keeps the blank tip in step with the unchanged list, e.g.
				// still showing it when no categories were loaded.
				mListAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				mLoading.setVisibility(View.GONE);
				mList = loaded;
				mListAdapter.notifyDataSetChanged();
			}
		});
		
		task.exec();
	}
	

	
	
	
	/**
	 * Same flow as editToic but with isedit=false, so onActivityResult keeps id at 0.
	 */
	private View.OnClickListener myOnAddClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MultifunDialog dlg = MultifunDialog.getInstance(ManagerJishiCategoryActivity.this);
			dlg.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
				
				@Override
				public void OnComfirm(MultifunDialog dialog, String value, String tag) {
					dialog.dismiss();
					Intent result = new Intent(); 
					result.putExtra("value", value);
					result.putExtra("isedit", false);
					onActivityResult(Constants.REQUESTCODE_FOR_MESSAGE_DIALOG, Activity.RESULT_OK,result);
				}
			});
			
			dlg.showTextDialog("添加日记分类");
			dlg.setMaxLength(6);
		}
	};
	
	
	/**
	 * Index of the row last tapped or long-pressed; 0 until one is.
	 */
	private int mCurrentPos = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; editToic and the add listener always pass it.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == Constants.REQUESTCODE_FOR_MESSAGE_DIALOG) {
			// id stays 0 for an add and becomes the selected topic's id for an edit; both go to
			// the same endpoint.
			int id = 0;
			boolean isedit = data.getBooleanExtra("isedit",false);
			if (isedit) {
				id = mListAdapter.getItem(mCurrentPos).id;
			}
			
			String name = data.getStringExtra("value");
			// An empty or null name shows a toast and sends no request.
			if (StringUtils.IsNullOrEmpty(name)) {
				UIHelper.ToastMessage(ManagerJishiCategoryActivity.this, "分类名不能为空");
				return;
			}
			
			addTopic(id, name);
		}
	}
	
	
	private void addTopic(final int id,final String name)
	{
		OAHttpTask task = new OAHttpTask() {
			
			@Override
			public OAHttpTaskParam run() {
				String url = "person/addtopic";
				RequestParams params  = new RequestParams();
				params.add("id", id);
				params.add("name", name);
				
				NetDataBaseEntity base = MiniOAAPI.startRequest(url, params, NetDataBaseEntity.class);
				// A null response gives a generic save-failed message, while a rejected one
				// forwards the server's own error text.
				if (base == null) {
					return OAHttpTaskParam.CreateErrorParam("保存失败");
				}
				if (!base.isSuc()) {
					return OAHttpTaskParam.CreateErrorParam(base.error);
				}
				
				return new OAHttpTaskParam();
			}
		};
		
		task.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
			
			

			@Override
			public void OnStart() {
				mLoading.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void OnError(OAHttpTaskParam param) {
				mLoading.setVisibility(View.GONE);
				UIHelper.ToastMessage(ManagerJishiCategoryActivity.this, param.error);
			}
			
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				mLoading.setVisibility(View.GONE);
				// Reloads the full list instead of patching mList, because addtopic returns only a
				// status and no topic data.
				loadData();
			}
		});
		
		task.exec();
	}
	
	
	private void delTopic()
	{
		// The id is read on the UI thread before the task starts, so run() uses the value for the
		// row that was tapped.
		final int id = mListAdapter.getItem(mCurrentPos).id;
		OAHttpTask task = new OAHttpTask() {
			
			@Override
			public OAHttpTaskParam run() {
				String url = "person/deltopic";

				RequestParams params  = new RequestParams();
				params.add("id", id);
				
				NetDataBaseEntity base = MiniOAAPI.startRequest(url, params, NetDataBaseEntity.class);
				// Null and rejected responses both map to the same fixed message.
				if (base == null || !base.isSuc()) {
					return OAHttpTaskParam.CreateErrorParam("删除失败");
				}
				return new OAHttpTaskParam();
			}
		};
		
		task.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
			
			@Override
			public void OnStart() {
				mLoading.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void OnError(OAHttpTaskParam param) {
				mLoading.setVisibility(View.GONE);
				UIHelper.ToastMessage(ManagerJishiCategoryActivity.this, param.error);
			}
			
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				mLoading.setVisibility(View.GONE);
				// Removes by the stored index instead of reloading, which relies on mCurrentPos
				// still pointing at the deleted row.
				mList.remove(mCurrentPos);
				mListAdapter.notifyDataSetChanged();
			}
		});
		
		task.exec();
	}
	
	class ListAdapter extends BaseAdapter {
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Every refresh recomputes the blank tip, showing it exactly when the list is empty.
			mBlankTipTV.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public int getCount() {
			// Treats a null list as empty, so the blank tip shows instead of a crash.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Topic getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; rows carry no stable id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Holder pattern: a new row is inflated once and its holder stored under tag_1, while
			// tag_2 is set on every bind to the Topic shown.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(ManagerJishiCategoryActivity.this,R.layout.item_select_radio, null);
				holder.name = (TextView) convertView.findViewById(R.id.content);
				holder.check = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(R.id.tag_1, holder);
			}

			holder = (Holder) convertView.getTag(R.id.tag_1);

			Topic entity = getItem(position);

			holder.name.setText(entity.name);
			int resid = checkTopicId == entity.id ? R.drawable.checked_3 : R.drawable.checked_2;
			holder.check.setImageResource(resid);
			holder.check.setVisibility(View.GONE);
			convertView.setTag(R.id.tag_2, entity);
			
			return convertView;
		}
	}
	
	
	private class Holder{
		private TextView name;
		private ImageView check;
	}
	
	
	@Override
	public void finish() {
		super.finish();
		onSave();
	}

	private void onSave()
	{
		OAHttpTask task = new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				// The cache key joins the user's uid with a fixed suffix, e.g. uid 42 gives
				// "42_jishitopiclist".
				String key = UIHelper.getUsersInfoUtil().getUserInfo().uid+ "_" + "jishitopiclist";
				String url = "person/gettopic";
				RequestParams ps  = new RequestParams();
				// The raw response string is stored unparsed; an empty or null reply is not
				// written, so the previous cached value stays.
				String result = MiniOAAPI.startRequestString(url, ps);
				if (StringUtils.IsNullOrEmpty(result)) {
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}else
				{
					DbHelper.setValue(mContext, key, result);
				}
				return new OAHttpTaskParam();
			}
		};
		
		
		// No listener is attached, so neither success nor failure is shown to the user.
		task.exec();
	}
	
	
	
	
}
