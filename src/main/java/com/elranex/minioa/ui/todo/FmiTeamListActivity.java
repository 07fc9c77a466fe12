/*
 * Shows the user's own action teams or, in join mode, every team, loaded from the fmitodo
 * endpoints, and lets the user create, edit, delete, leave or join one. ACTION_TYPE is the shared
 * mode flag: reSetViewByType sets it, and loadTeam, join, onThisItemClick, onActivityResult and
 * the adapter all branch on it. Server calls run in OATask or OAHttpTask subclasses. Each run
 * performs the request and builds an OAHttpTaskParam, and each onPostExecute updates mData and the
 * adapter from it. Create, edit and join-by-number go through EditFmiTeamActivity and come back
 * through onActivityResult, and finish always returns RESULT_OK carrying mNeedRefresh and the
 * mode.
 */
package com.elranex.minioa.ui.todo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiTeamMember;
import com.elranex.minioa.entity.FmiTeamMemberList;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OATask;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FmiTeamListActivity extends BaseActivity2 {
	
	/**
	 * Rows shown by MyAdapter. loadTeam replaces the whole list, and onActivityResult, delTeam and
	 * exitTeam edit it in place, so stored positions always index whichever list is current.
	 */
	private List<FmiTeamMember> mData= new ArrayList<FmiTeamMember>(); 
	private ListView listview;
	private MyAdapter mMyAdapter;
	private View addBtn;
	private ProgressBar loading;
	private TextView tip;
	/**
	 * Returned to the caller as the Refresh extra in finish. It is set after a successful create,
	 * edit, join, delete or exit, and cleared when reloadConfirm switches mode or closes the
	 * screen.
	 */
	private boolean mNeedRefresh = false; //是否需要刷新
	/**
	 * Position of the last tapped row. onActivityResult uses it to replace an edited team, which
	 * works because onItemClick sets it before the menu can start updateTeam.
	 */
	private int mCurrentPos;

	private View mCreateTeamView;
	private View mJoinTeamView;
	
	/**
	 * Set only when the user confirms the reloadConfirm dialog, so its dismiss listener can tell a
	 * confirm from a cancel.
	 */
	private boolean mGoOnJoinTeam = false;
	/**
	 * Request code for joining by team number, used by onActivityResult to tell those results
	 * apart from create and edit results.
	 */
	private final int JOIN_TEAM = 12;
	
	//0表示我的行动队，1表示加入行动队
	private int ACTION_TYPE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fmi_team_list);
		assignViews();
		
		// When onlycreate is true the screen opens directly in join mode (1); when it is absent or
		// false the screen uses mode 0.
		boolean onlycreate = getIntent().getBooleanExtra("onlycreate", false);
		reSetViewByType(onlycreate?1:0);
	}
	
	/**
	 * The parameter shadows the field, so the field is written through this.ACTION_TYPE. It must
	 * be set before loadTeam, which picks its endpoint and tip text from the field.
	 */
	private void reSetViewByType(final int ACTION_TYPE){
		
		if (ACTION_TYPE == 1) { //加入行动队或者创建行动队
			// 0 is View.VISIBLE, so the create button shows here if the role check in
			// setCreateTeamBtn passes.
			setCreateTeamBtn(0);
			listview.setVisibility(View.VISIBLE);
			mJoinTeamView.setVisibility(View.GONE);
			
			this.ACTION_TYPE = 1;
		}
		else{
			listview.setVisibility(View.VISIBLE);
			this.ACTION_TYPE = 0;
		}
		
		loadTeam();
		
		setTitleText(this.ACTION_TYPE == 0 ? "我的行动队" : "加入行动队");
	}
	
	private void setCreateTeamBtn(int visibility){
		// Only roles above 2 may create; any other requested visibility, or a lower role,
		// collapses the view to GONE. For example, role 3 asking for VISIBLE gets VISIBLE, while
		// role 2 gets GONE.
		boolean canCreate = getUsersInfoUtil().getMember().role > 2;
		visibility = visibility == View.VISIBLE && canCreate ? View.VISIBLE : View.GONE;
		mCreateTeamView.setVisibility(visibility);
	}
	
	private void assignViews(){
		addBtn = getTitleBar().getRightBtn();
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mData.size() >= 1) { //已经存在一个行动队则不再添加
					return;
				}
				addTeam();
			}
		});
		
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mCurrentPos = position;
				onThisItemClick(position);
			}
		});
		
		// 行动队头部按钮
		mCreateTeamView = this.findView(R.id.create);
		mJoinTeamView = this.findView(R.id.join);
		
		// This button and the create entry in addTeam start the same editor with the same request
		// code, so both results land in the first branch of onActivityResult.
		mCreateTeamView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FmiTeamListActivity.this, EditFmiTeamActivity.class);
				startActivityForResult(intent, Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
			}
		});
		mJoinTeamView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				join();
			}
		});
		
		loading = (ProgressBar) findViewById(R.id.loading);
		tip = (TextView) findViewById(R.id.tip);
		
		mMyAdapter = new MyAdapter();
		listview.setAdapter(mMyAdapter);
	}
	
	/**
	 * Reached only from the title plus button while mData is empty. Either choice leads on to join
	 * or to the editor.
	 */
	private void addTeam(){
		PopStyleDialog popMenu= new PopStyleDialog(this);  
		popMenu.addItemView("加入行动队", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				join();
			}
		});
		popMenu.addItemView("创建行动队", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FmiTeamListActivity.this, EditFmiTeamActivity.class);
				startActivityForResult(intent, Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
			}
		});
		popMenu.show();
	}
	
	/**
	 * In mode 0 the user types a numeric team id that is handed to the editor screen. In mode 1
	 * the list already shows every team, so joining just hides the header buttons and reloads.
	 */
	private void join(){
		if (ACTION_TYPE == 0) {
			StringUtils.inputText(this, "加入行动队", "输入行动队号", "", InputType.TYPE_CLASS_NUMBER, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog alertDialog = (AlertDialog) dialog;
					// The input dialog built by StringUtils.inputText is expected to hold its
					// field under R.id.edit. The text is trimmed and passed on as is, even when
					// empty.
					EditText editText = (EditText) alertDialog.findViewById(R.id.edit);
					String fmitid = editText.getText().toString().trim();
					joinTeam(fmitid);
				}
			});
		}
		else{
			setCreateTeamBtn(View.GONE);
			mJoinTeamView.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			loadTeam();
		}
	}
	
	/**
	 * Unlike the int overload, this does not call the server. EditFmiTeamActivity receives the id
	 * with type 1, and its result comes back under JOIN_TEAM.
	 */
	private void joinTeam(String fmitid){
		
		Intent intent = new Intent(FmiTeamListActivity.this, EditFmiTeamActivity.class);
		intent.putExtra("fmitid", fmitid);
		intent.putExtra("type", 1);
		startActivityForResult(intent, JOIN_TEAM);
	}
	
	/**
	 * Builds the row menu from the mode and the member's role. In mode 0, role 4 gets delete and
	 * edit, role 1 gets exit, and any other role gets a menu showing only the team name. In mode
	 * 1, every row offers join.
	 */
	private void onThisItemClick(final int position){
		final FmiTeamMember member = mData.get(position);
		
		PopStyleDialog popMenu= new PopStyleDialog(this);
		
		if (ACTION_TYPE == 0) {
			if (member.role == 4) {
				popMenu.addItemView("删除行动队", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						delTeam(position);
					}
				});
				popMenu.addItemView("修改行动队", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						updateTeam(position);
					}
				});
			}
			if (member.role == 1) {
				//退出行动队
				popMenu.addItemView("退出行动队", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						exitTeam(position);
					}
				});
			}
		}
		else{
			
			popMenu.addItemView("加入行动队", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					joinTeam(position);
				}
			});
		}
		
		popMenu.setTitle(member.fmiteamname);
		popMenu.show();
	}
	
	/**
	 * Joins the tapped team directly through fmitodo/joinfmiteam, then closes the screen with
	 * mNeedRefresh set.
	 */
	private void joinTeam(final int position) {
		final FmiTeamMember data = mData.get(position);
		
		OAHttpTask task = new OAHttpTask() {
			
			@Override
			protected void onPreExecute() {
				loading.setVisibility(View.VISIBLE);
			}
			

			@Override
			protected void onPostExecute(Object result) {
				loading.setVisibility(View.GONE);
				if (result instanceof OAHttpTaskParam) {
					OAHttpTaskParam param = (OAHttpTaskParam)result;
					
					if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
						UIHelper.ToastMessage(FmiTeamListActivity.this, param.error);
						return;
					}
					UIHelper.ToastMessage(FmiTeamListActivity.this, "加入成功");
					
					mNeedRefresh = true;
					finish();
				}
			}
			
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("fmitid", data.todoteamid);
				String postData = MiniOAAPI.startRequestString("fmitodo/joinfmiteam", params);
				
				OAHttpTaskParam param = new OAHttpTaskParam();
				// Default message, kept when the body is empty or parses to null. A server error
				// text replaces it.
				String error = "加入失败";
				if (!StringUtils.IsNullOrEmpty(postData)) {
					FmiTeamMember resObject = JSON.parseObject(postData, FmiTeamMember.class);
					if (resObject != null) {
						// On success the param is returned with its code as constructed.
						// onPostExecute reports an error only when code is STATE_ERROR, so
						// anything else counts as joined.
						if (StringUtils.IsNullOrEmpty(resObject.error)) {
							param.obj = resObject;
							return param;
						}
						else{
							error = resObject.error;
						}
					}
				}
				
				param.code = OnOAHttpTaskListener.STATE_ERROR;
				param.error = error;
				return param;
			}
		};
		task.exec();
	}
	
	private void loadTeam(){
		// The empty-state text differs by mode: no team joined in mode 0, or none created by the
		// admin in mode 1.
		tip.setText(ACTION_TYPE == 0 ? "没有加入行动队" : "管理员还没有创建行动队");
		OATask task = new OATask() {
			

			@Override
			protected void onPreExecute() {
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public OAHttpTaskParam run() {
				OAHttpTaskParam param = new OAHttpTaskParam();
				
				RequestParams params = new RequestParams();
				String url = null;
				// Mode 0 fetches the user's own teams; mode 1 fetches all teams.
				if (ACTION_TYPE == 0) {
					url = "fmitodo/getfmiteam";
				}
				else{
					url = "fmitodo/getallfmiteam";
				}
				String postData = MiniOAAPI.startRequestString(url, params);
				
				if (!StringUtils.IsNullOrEmpty(postData)) {
					FmiTeamMemberList resObject = JSON.parseObject(postData, FmiTeamMemberList.class);
					// Used when the body parses to null; a server error string overrides it.
					String error = getResources().getString(R.string.network_not_connected);
					if (resObject != null) {
						if (StringUtils.IsNullOrEmpty(resObject.error)) {
							
							// This tests the fresh param's default code, so success needs that
							// default to equal STATE_SUCCEED as well as a non-null list. A null
							// list yields the fetch-failed error.
							if (param.code == OnOAHttpTaskListener.STATE_SUCCEED && resObject.list != null) {
								// The list is handed to onPostExecute, which replaces mData on the
								// UI thread where getView and getCount read it.
								param.obj = resObject;
								return param;
							}
							else{
								param.code = OnOAHttpTaskListener.STATE_ERROR;
								param.error = "获取数据失败";
								return param;
							}
							
						}
						else{
							error = resObject.error;
						}
					}
					param.error = error;
				}
				else{
					param.error = "获取数据失败";
				}
				
				param.code = OnOAHttpTaskListener.STATE_ERROR;
				return param;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				loading.setVisibility(View.GONE);
				if (result instanceof OAHttpTaskParam) {
					OAHttpTaskParam param = (OAHttpTaskParam) result;
					
					if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
						// The parsed list object itself becomes mData, so later add and remove
						// calls act on it.
						mData = ((FmiTeamMemberList) param.obj).list;
						boolean canCreate = mData.size() == 0 && ACTION_TYPE == 0;
						addBtn.setVisibility(canCreate ? View.VISIBLE : View.GONE);
					}
					else{
						UIHelper.ToastMessage(FmiTeamListActivity.this, param.error);
					}
					
					// Called on failure too, which keeps the plus button and the list in step with
					// whatever mData holds.
					mMyAdapter.notifyDataSetChanged();
				}
			}
		};
		task.exec();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed editor changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == Constants.REQUESTCODE_FOR_MESSAGE_DIALOG) {
			mNeedRefresh = true;
			// type 2 is the edit case started by updateTeam. Any other value, including the
			// missing-extra default 0, is treated as a new team and placed at the top.
			if (ACTION_TYPE == 0) {
				FmiTeamMember team = (FmiTeamMember) data.getSerializableExtra("team");
				int type = data.getIntExtra("type", 0);
				if (type == 2) { //修改
					mData.remove(mCurrentPos);
					mData.add(mCurrentPos, team);
				}
				else{
					mData.add(0,team);
				}
				mMyAdapter.notifyDataSetChanged();
			}
			else{
				// In join mode, a created team ends the screen, returning Refresh true and type 1.
				finish();
			}
		}
		else if (requestCode == JOIN_TEAM) {
			// The mode is not checked here because join-by-number is only offered in mode 0. The
			// joined team is shown first.
			FmiTeamMember team = (FmiTeamMember) data.getSerializableExtra("team");
			mData.add(0,team);
			mMyAdapter.notifyDataSetChanged();
			mNeedRefresh = true;
		}
		
	}
	
	/**
	 * Opens the editor in edit mode (type 2) with the tapped team. The result replaces the row at
	 * mCurrentPos.
	 */
	private void updateTeam(int position){
		FmiTeamMember team = mData.get(position);
		Intent intent = new Intent(FmiTeamListActivity.this, EditFmiTeamActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("team", team);
		startActivityForResult(intent, Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
	}
	
	/**
	 * Deletes the team at pos through fmitodo/delfmiteam. pos is read from mData in run and again
	 * in onPostExecute, so both rely on the list keeping that row at pos in between.
	 */
	private void delTeam(final int pos){
		OATask task = new OATask() {
			
			@Override
			protected void onPreExecute() {
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public OAHttpTaskParam run() {
				FmiTeamMember team = mData.get(pos);
				OAHttpTaskParam param = new OAHttpTaskParam();
				
				RequestParams params = new RequestParams();
				params.add("fmitid", team.todoteamid);
				
				String postData = MiniOAAPI.startRequestString("fmitodo/delfmiteam", params);
				
				// An empty body fails at once with the delete-failed message. Otherwise the parsed
				// body decides, and the network message is used when parsing gives null.
				if (StringUtils.IsNullOrEmpty(postData)) {
					param.code = OnOAHttpTaskListener.STATE_ERROR;
					param.error = "删除失败";
					return param;
				}
				
				NetDataBaseEntity resObject = JSON.parseObject(postData, NetDataBaseEntity.class);
				String error = getResources().getString(R.string.network_not_connected);
				if (resObject != null) {
					if (StringUtils.IsNullOrEmpty(resObject.error)) {
						return param;
					}
					else{
						error = resObject.error;
					}
				}
				
				param.code = OnOAHttpTaskListener.STATE_ERROR;
				param.error = error;
				return param;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				loading.setVisibility(View.GONE);
				if (result instanceof OAHttpTaskParam) {
					OAHttpTaskParam param = (OAHttpTaskParam) result;
					if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
						mData.remove(pos);
						mNeedRefresh = true;
					}
					else{
						UIHelper.ToastMessage(FmiTeamListActivity.this, param.error);
					}
					
					mMyAdapter.notifyDataSetChanged();
					if (mMyAdapter.getCount() == 0) { //清空之后重新获取
						String confirm = "删除成功";
						// Once the last team is gone, the user is asked whether to join or create
						// another instead of being left with an empty list.
						reloadConfirm(confirm);
					}
				}
			}
		};
		task.exec();
	}
	
	/**
	 * Same flow as delTeam, against fmitodo/quitfmiteam with type 2, for members with role 1. The
	 * row is dropped only on success.
	 */
	private void exitTeam(final int pos){
		OATask task = new OATask() {
			
			@Override
			protected void onPreExecute() {
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public OAHttpTaskParam run() {
				FmiTeamMember team = mData.get(pos);
				OAHttpTaskParam param = new OAHttpTaskParam();
				
				RequestParams params = new RequestParams();
				params.add("fmitid", team.todoteamid);
				params.add("type", 2); //退出
				String postData = MiniOAAPI.startRequestString("fmitodo/quitfmiteam", params);
				
				if (StringUtils.IsNullOrEmpty(postData)) {
					param.code = OnOAHttpTaskListener.STATE_ERROR;
					param.error = "退出失败";
					return param;
				}
				
				NetDataBaseEntity resObject = JSON.parseObject(postData, NetDataBaseEntity.class);
				String error = getResources().getString(R.string.network_not_connected);
				if (resObject != null) {
					if (StringUtils.IsNullOrEmpty(resObject.error)) {
						return param;
					}
					else{
						error = resObject.error;
					}
				}
				
				param.code = OnOAHttpTaskListener.STATE_ERROR;
				param.error = error;
				return param;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				loading.setVisibility(View.GONE);
				if (result instanceof OAHttpTaskParam) {
					OAHttpTaskParam param = (OAHttpTaskParam) result;
					if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
						mData.remove(pos);
						mNeedRefresh = true;
					}
					else{
						UIHelper.ToastMessage(FmiTeamListActivity.this, param.error);
					}
					mMyAdapter.notifyDataSetChanged();
					if (mMyAdapter.getCount() == 0) { //清空之后重新获取
						String confirm = "退出成功";
						reloadConfirm(confirm);
					}
				}
			}
		};
		task.exec();
	}
	
	/**
	 * Confirming switches this screen to join mode through reSetViewByType(1). Dismissing without
	 * confirming sets mode 1 and closes the screen, returning Refresh false and type 1.
	 */
	private void reloadConfirm(String tip){
		mGoOnJoinTeam = false;
		
		PopStyleDialog popMenu= new PopStyleDialog(this);
		popMenu.addItemView("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mGoOnJoinTeam = true;
				mNeedRefresh = false;
				reSetViewByType(1);
			}
		});
		
		// Creating is mentioned only to roles above 2, matching setCreateTeamBtn.
		String title = getUsersInfoUtil().getMember().role > 2 ? "立即创建或加入新的行动队？" : "立即加入新的行动队？";
		popMenu.setTitle(tip, title);
		popMenu.show();
		
		// Registered after show. mGoOnJoinTeam is reset at the top of this method, so a dismiss
		// that follows a confirm does not also close the screen.
		popMenu.setDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (!mGoOnJoinTeam) {
					ACTION_TYPE = 1;
					mNeedRefresh = false;
					FmiTeamListActivity.this.finish();
				}
			}
		});
	}
	
	/**
	 * Reads mData directly for the count and the rows, so each change to mData is followed by
	 * notifyDataSetChanged, whose override also refreshes the title plus button.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Rows are recycled through the Holder tag, so each call rewrites every field,
			// including the visibility of the end date.
			if (convertView == null) {
				convertView = View.inflate(FmiTeamListActivity.this, R.layout.item_fmiteam, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			}
			else{
				holder = (Holder) convertView.getTag();
			}
			
			FmiTeamMember data = mData.get(position);
			holder.name.setText(data.fmiteamname);
			holder.creator.setText("创建者："+data.creatortruename);
			String startDate = data.startdate;
			holder.start.setText("开始日期："+startDate);
			
			// duration counts days including the start day. A value of 1 shows the same day, and N
			// > 1 adds N - 1 days, so a team starting on day 10 with duration 3 ends on day 12.
			if (data.duration > 0) {
				String endDateStr = "当天";
				if (data.duration > 1) {
					Date startDateTmp = DateUtil.formatShortDate(startDate);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(startDateTmp);
					calendar.add(Calendar.DAY_OF_MONTH, data.duration - 1);
					endDateStr = DateUtil.toShortDateString(calendar.getTime());
				}
				holder.end.setText("结束日期: "+endDateStr);
				holder.end.setVisibility(View.VISIBLE);
			}
			else{
				holder.end.setVisibility(View.GONE);//无限期
			}
			
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() { //重写刷新事件 达到控件更新效果
			super.notifyDataSetChanged();
			
			//列表为空时才显示标题上的加号按钮
			boolean canCreate = mData.size() == 0 && ACTION_TYPE == 0;
			addBtn.setVisibility(canCreate ? View.VISIBLE : View.GONE);
		}
		
		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
			// The empty tip is shown or hidden only on this invalidation path;
			// notifyDataSetChanged leaves it as is.
			tip.setVisibility(this.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
	}
	
	/**
	 * Caches the four row text views, looked up once per inflated row.
	 */
	class Holder{
		public TextView name;
		public TextView creator;
		public TextView start;
		public TextView end;
		
		public Holder(View view) {
			name = (TextView) FuncUtil.findView(view, R.id.name);
			creator = (TextView) FuncUtil.findView(view, R.id.creator);
			start = (TextView) FuncUtil.findView(view, R.id.start);
			end = (TextView) FuncUtil.findView(view, R.id.end);
			
		}
	}
	
	
	/**
	 * Every exit through finish reports RESULT_OK. Callers tell outcomes apart by Refresh and by
	 * type, which is the mode at closing.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("Refresh", mNeedRefresh);
		data.putExtra("type", ACTION_TYPE);
		setResult(RESULT_OK, data);
		
		super.finish();
	}
	
}
