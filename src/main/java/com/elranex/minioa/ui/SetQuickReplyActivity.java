/*
 * Shows a team's quick replies in a searchable list, either to pick several and hand them back to
 * the caller (action 1) or to manage them (action 0: add, edit, delete). getData fetches the
 * team's replies once, caches the JSON and filters it by title against the search key, and
 * handleData copies the result into mListData, which drives the adapter. Taps record mCurrentPos,
 * which the pop-up dialog, the delete confirmation and the edit result all read later, so it must
 * still point at the same row when they act. Server writes run on background threads and report
 * through Handlers created on the UI thread, which update mListData and clear the cache. Finishing
 * the activity posts the current row order.
 */
package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.QuickReplay;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.SearchPopWindow;
import com.elranex.minioa.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

public class SetQuickReplyActivity extends ListBaseActivity {
	private SearchView mSearchView;
	private int actionType = 1;//0管理，1选择
	private PopStyleDialog mPopStyleDialog;
	/**
	 * Rows currently shown, already filtered by mSearchKey; positions from the list view index
	 * straight into it.
	 */
	private List<QuickReplay> mListData = new ArrayList<QuickReplay>();
	/**
	 * Cached server response; null means the next getData call fetches again.
	 */
	private JSON jsonData;
	private ImageView mAddBtn;
	/**
	 * Ids of the chosen replies, in the order they were tapped, which is also the order they are
	 * returned in.
	 */
	private List<Integer> checkList =new ArrayList<Integer>();
	/**
	 * An empty key means no filter.
	 */
	private String mSearchKey = "";
	private View.OnClickListener onSearchClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			refresh();
		}
	};

	/**
	 * A long press opens the read-only view dialog only in choose mode, where a plain tap toggles
	 * selection instead.
	 */
	private AdapterView.OnItemLongClickListener OnItemLongClickListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long id) {
			mCurrentPos = position;
			if(actionType == 1){
				showDialog();
			}
			return false;
		}
	};

	private AdapterView.OnItemClickListener OnQuickClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			mCurrentPos = pos;
			if(actionType==1){
				QuickReplay replay = mListData.get(pos);
				// replay.id is boxed for indexOf, but i is a primitive int, so remove(i) takes the
				// remove-by-index overload and drops that entry rather than looking up a value.
				int i = checkList.indexOf(replay.id);
				if(i==-1){
					checkList.add(replay.id);
				}else{
					checkList.remove(i);
				}
				mAdapter.notifyDataSetChanged();
			}else{
				showDialog();
			}
		}
	};

	/**
	 * Row last tapped; shared by the dialog actions, confirmDel and onActivityResult.
	 */
	private int mCurrentPos = 0;
	private View.OnClickListener OnEditClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(SetQuickReplyActivity.this,EditQuickReplyActivity.class);
			intent.putExtra("action", 1);
			// The same editor serves viewing and editing; in choose mode it opens read-only.
			intent.putExtra("readonly", actionType==1);
			intent.putExtra("title",mListData.get(mCurrentPos).title );
			intent.putExtra("content",mListData.get(mCurrentPos).content );
			startActivityForResult(intent, Constants.REQUESTCODE_FOR_EDIT_QUICK_REPLY);
		}
	};

	private View.OnClickListener OnDelClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			confirmDel();
		}
	};

	private View.OnClickListener myOnAddClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(SetQuickReplyActivity.this,EditQuickReplyActivity.class);
			// Action 0 opens the editor empty; onActivityResult then gets no "isedit" flag and
			// passes id 0, which means create.
			intent.putExtra("action", 0);
			startActivityForResult(intent, Constants.REQUESTCODE_FOR_EDIT_QUICK_REPLY);
		}
	};

	private BaseActivity2.OnClickRightTextListener myChooseClickListener = new BaseActivity2.OnClickRightTextListener(){
		@Override
		public void onClickRightText() {
			// With nothing ticked the activity stays open and returns nothing.
			if(checkList.size()==0){
				UIHelper.ToastMessage(SetQuickReplyActivity.this, "亲，什么都没有呢");
				return;
			}
			ArrayList<QuickReplay> list = new ArrayList<QuickReplay>();
			// Each checked id is looked up in the current rows; ids filtered out by the search are
			// skipped. Checking ids 5 then 2 yields [r5, r2], but if a search hides r5 only [r2]
			// is returned.
			for(int id : checkList){
				for (QuickReplay r:mListData) {
					if(r.id==id){
						list.add(r);
						break;
					}
				}
			}
			Intent result = new Intent();
			result.putExtra("value", list);
			setResult(RESULT_OK,result);
			finish();
		}
	};

	@Override
	protected void iniView() {
		super.iniView();
		mAddBtn = getTitleBar().getRightBtn();
		mAddBtn.setImageResource(R.drawable.add);
		mAddBtn.setOnClickListener(myOnAddClickListener);
		// Read before the title and the "选择" text are set up below, since both depend on the mode.
		actionType = getIntent().getIntExtra("action",1);
		mListView.setOnItemClickListener(OnQuickClickListener);
		mListView.setOnItemLongClickListener(OnItemLongClickListener);
		LinearLayout mainLayout = (LinearLayout)findView(R.id.mainlayout);
		mSearchView = new SearchView(SetQuickReplyActivity.this);
		// Index 0 puts the search bar above the list in the main layout.
		mainLayout.addView(mSearchView.getView(), 0);
		iniSearchView();
		
		setTitleText(actionType == 0 ? "管理快捷回复" : "选择快捷回复");

		setRightText("选择");
		setRightTextViewVisiable(actionType==0?View.GONE:View.VISIBLE);
		setOnClickRightTextListener(myChooseClickListener);
	}

	private void iniSearchView() {		
		mSearchView.setHint("请输入查询关键字");
		mSearchView.setOnSearch(new SearchPopWindow.OnSearch(){
			@Override
			public void search(String text) {
				mSearchKey = text;
				refresh();		
			}
		});
	}

	@Override
	protected void refresh() {
		// The empty-list text tells "nothing added yet" apart from "nothing matches the search".
		setEmptyText(mSearchKey.isEmpty() ? "还没有添加快捷回复" : "没有符合条件的快捷回复");
		super.refresh();
	}
	@Override
	protected void handleData(Message msg) {
		mListData.clear();
		mListData.addAll((List<QuickReplay>)msg.obj);
		int role = this.getUsersInfoUtil().getMember().role,cfg_vipteam = this.getUsersInfoUtil().getTeam().cfg_vipteam;
		// Example: role 3 with cfg_vipteam 4 in manage mode shows the add button; role 2, or
		// choose mode at any role, hides it.
		mAddBtn.setVisibility(actionType==0&&role>=3&&cfg_vipteam==4?View.VISIBLE:View.GONE);//管理并且是管理员才显示
	}

	@Override
	protected Object getData() {
		ArrayList<QuickReplay> list = new ArrayList<QuickReplay>();
		// The server is queried again only after an entry is added, edited or deleted; other
		// refreshes, such as a new search, filter this cached response instead of fetching again.
		if(jsonData == null)
			jsonData= MiniOAAPI.GetQuickReply(getUsersInfoUtil().getTeam().tid);
		// The fetch failed, so an empty list is returned and the cache stays null for the next
		// try.
		if(jsonData==null)
			return list;
		List<JSON > array = jsonData.getList("list");
		List<QuickReplay > result = new ArrayList<QuickReplay>();
		if(array == null)
			return result;
		for(JSON item : array){
			// Each item is turned back into JSON text and parsed by fastjson into a QuickReplay.
			QuickReplay replay = com.alibaba.fastjson.JSON.parseObject(item.getJsonObject().toString(),QuickReplay.class);//用fastjson生成对象QuickReplay
			boolean matches = true;
			// Only the title is searched, by case-sensitive substring: key "meet" matches "Team
			// meeting" but not "Meeting".
			if(matches && !mSearchKey.isEmpty()) {
				matches = replay.title.contains(mSearchKey);
			}
			if(matches){
				result.add(replay);
			}
		}
		return result;
	}

	@Override
	protected boolean isEmpty() {
		return mListData.size()==0;
	}

	@Override
	protected int getDataCount() {
		return mListData.size();
	}

	@Override
	protected View getItemView(int position, View convertView) {
		Holder holder = null;      
		if (convertView == null) {	
			convertView = View.inflate(this,R.layout.item_quick_replay, null);
			holder = new Holder();
			holder.check = (ImageView)convertView.findViewById(R.id.check);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			// The holder is stored under the R.id.tag_1 key, so findViewById runs only when a row
			// view is first inflated.
			convertView.setTag(R.id.tag_1,holder);		
		} else {
			holder= (Holder) convertView.getTag(R.id.tag_1);
		}
		
		QuickReplay replay = mListData.get(position);

		// The check icon shows only in choose mode; checked_3 marks a tapped id and checked_2 an
		// untapped one.
		holder.check.setVisibility(actionType==1?View.VISIBLE:View.GONE);
		if(actionType==0){
			holder.check.setImageResource(R.drawable.drag);
		}else{
			holder.check.setImageResource(checkList.indexOf(replay.id)>=0?R.drawable.checked_3:R.drawable.checked_2);
		}
		holder.title.setText(replay.title);
        return convertView;
	}

	/**
	 * Caches a row's child views between getItemView calls.
	 */
	private class Holder{
		ImageView check;
		TextView title;
	}

	private void showDialog(){
		// A fresh dialog is built each time so its items match actionType; the title is shortened
		// with StringUtils.Left(title, 8).
		createDialog();
		mPopStyleDialog.setTitle(StringUtils.Left(mListData.get(mCurrentPos).title, 8));
		mPopStyleDialog.show();
	}


	private void createDialog(){
		mPopStyleDialog = new PopStyleDialog(this);
		// In choose mode there is only "查看"; manage mode adds a highlighted "删除".
		mPopStyleDialog.addItemView(actionType==1?"查看":"编辑", OnEditClickListener);
		if(actionType==0)
			mPopStyleDialog.addHighlightItemView("删除", OnDelClickListener);
	}

	private void confirmDel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定");
		builder.setMessage("确认删除该快捷回复？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// mCurrentPos is read when "是" is pressed, not when the dialog opened.
				delQuickRelpay(mListData.get(mCurrentPos).id);
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void delQuickRelpay(final int id){
		popupWindow = UIHelper.ShowProssBarPop(SetQuickReplyActivity.this, mAddBtn, "正在删除...");
		// Built on the UI thread, so handleMessage runs there and may touch the list and adapter,
		// while the network call runs on the thread below.
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				closePop();
				JSON json = (JSON) msg.obj;
				String error = "删除失败";
				// A null response gives the fixed message; a response with an empty or null
				// "error" counts as success.
				if(json != null){
					error = json.getString("error");
					if(StringUtils.IsNullOrEmpty(error)){	
						mListData.remove(mCurrentPos);
						// Clearing the cache makes the next refresh fetch from the server instead
						// of refiltering stale data.
						jsonData = null;
						mAdapter.notifyDataSetChanged();
						UIHelper.ToastMessage(SetQuickReplyActivity.this, "删除成功");
						return;
					}
				}
				UIHelper.ToastMessage(SetQuickReplyActivity.this, error);
			}
		};
		Runnable r = new Runnable() {
			@Override
			public void run() {
				int tid = getUsersInfoUtil().getTeam().tid;
				JSON json = MiniOAAPI.DelQuickReply(id,tid);
				Message msg = myHandler.obtainMessage();
				msg.obj = json;
				msg.sendToTarget();
			}
		};				
		new Thread(r).start();
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode != RESULT_OK){
    		return;
    	}
    	if(requestCode==Constants.REQUESTCODE_FOR_EDIT_QUICK_REPLY){
    		String title = data.getStringExtra("title");
    		String content = data.getStringExtra("content");			
    		// With "isedit" the id of the row at mCurrentPos is sent, otherwise 0, which
    		// setQuickReply treats as create.
    		setQuickReply(data.getBooleanExtra("isedit", false)?mListData.get(mCurrentPos).id:0,title,content);
    	}
    }
    
	private void setQuickReply(final int id,final String title,final String content){
		popupWindow = UIHelper.ShowProssBarPop(SetQuickReplyActivity.this, mAddBtn, "正在处理...");
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				closePop();
				JSON json = (JSON) msg.obj;
				String error = "操作失败";
				if(json != null){
					error = json.getString("error");
					if(StringUtils.IsNullOrEmpty(error)){
						// For a new entry the server returns its id, and the row goes to the end
						// with sortorder equal to the old count: with 3 rows it gets sortorder 3.
						if(id==0){
							QuickReplay replay = new QuickReplay();
							replay.id = json.getInt("id");
							replay.title = title;
							replay.content = content;
							replay.tid = getUsersInfoUtil().getTeam().tid;
							replay.sortorder = mListData.size();
							mListData.add(replay);
						}else{
							mListData.get(mCurrentPos).title = title;
							mListData.get(mCurrentPos).content = content;	
						}
						// Like a delete, a save drops the cache so the next refresh fetches again.
						jsonData = null;
						mAdapter.notifyDataSetChanged();
						UIHelper.ToastMessage(SetQuickReplyActivity.this, "操作成功");							
						return;
					}
				}					
				UIHelper.ToastMessage(SetQuickReplyActivity.this, error);
			}
		};
		Runnable r = new Runnable() {
			@Override
			public void run() {
				int tid = getUsersInfoUtil().getTeam().tid;
				JSON json = MiniOAAPI.SetQuickReply(id,tid,title,content);
				Message msg = myHandler.obtainMessage();
				msg.obj = json;
				msg.sendToTarget();
			}
		};				
		new Thread(r).start();		
	}

	private void saveOrder() {		
		// Skipped while searching, since the filtered rows are only a subset of the team's
		// replies.
		if(mListData.size()==0 || !mSearchKey.isEmpty())
			return;
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				closePop();
				JSON json = (JSON) msg.obj;
				String error = "排序保存失败";
				if(json != null){
					error = json.getString("error");
					if(StringUtils.IsNullOrEmpty(error)){
						return;
					}
				}
				UIHelper.ToastMessage(SetQuickReplyActivity.this, error);
			}
		};
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String ids="";
				String orders="";
				// Ids and their positions are joined into two parallel comma lists: rows with ids
				// 7, 3, 9 give ids "7,3,9" and orders "0,1,2".
				for(int i = 0;i<mListData.size();i++){
					ids = ids + mListData.get(i).id;
					orders = orders + i;
					if(i!=mListData.size()-1){
						ids = ids + ",";
						orders = orders + ",";
					}
				}
				JSON json = MiniOAAPI.setTeamReplyOrder(SetQuickReplyActivity.this.getUsersInfoUtil().getTeam().tid, ids, orders);
				Message msg = myHandler.obtainMessage();
				msg.obj = json;
				msg.sendToTarget();
			}
		};				
		new Thread(r).start();
	}
	
	@Override
	public void finish() {
		// 保存顺序
		saveOrder();
		// saveOrder only starts a thread, so finishing does not wait for the order to be saved;
		// this also runs after a selection is returned.
		super.finish();
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.activity_setquickreply;
	}	
}
