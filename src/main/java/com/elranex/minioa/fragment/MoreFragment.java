/*
 * Builds a menu screen as a list of rows, each row pairing an icon and title with its own click
 * listener. The root view is inflated once in onCreate and handed back unchanged from
 * onCreateView. Rows with an empty name act as spacer rows and use a separate view type. A click
 * on a row runs that row's listener. The listener either starts an activity directly or passes an
 * action code to handleAction, which picks the activity to open. Settings and upgrade rows are
 * added only when FuncUtil.isXAJHAPP() is true.
 */
package com.elranex.minioa.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.lifetank.FmiUserInfo;
import com.elranex.minioa.interfaces.OnPersonMainFragmentCallFun;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.FavoriteActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.SmsActivity;
import com.elranex.minioa.ui.XLoginUserInfoActivity;
import com.elranex.minioa.ui.financial.AccountActivity;
import com.elranex.minioa.ui.life.LifeActivity;
import com.elranex.minioa.ui.lifetank.LifeTankbbsActivity;
import com.elranex.minioa.ui.monthnote.MonthNoteActivity;
import com.elranex.minioa.ui.person.ActionRuleActivity;
import com.elranex.minioa.ui.person.PersonHarvestActivity;
import com.elranex.minioa.ui.person.PersonWheelActivity;
import com.elranex.minioa.ui.person.QiPanCGActivity;
import com.elranex.minioa.ui.rwx.ReadListActivity;
import com.elranex.minioa.ui.todo.NewCheckTodoActivity;
import com.elranex.minioa.ui.todo.TodoWeekActivity;
import com.elranex.minioa.updateapp.Upgrade;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.FmiChildInfoPop;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends Fragment{
    protected boolean isInit = false;//是否初始化
    protected FrameLayout mMainView;
    /**
     * Holds every row in display order. The adapter reads this list directly and indexes it by
     * list position.
     */
    protected List<ItemData> mDataList;
    private ListView mListView;
    private MyAdapter mMyAdapter;
    private Context mContext;
    private OnPersonMainFragmentCallFun mOnPersonMainFragmentCallFun;
    private int mThisPageIndex = PersonMainFragment.INDEX_MORE;
    public void setOnPersonMainFragmentCallFun(OnPersonMainFragmentCallFun fun){
    	mOnPersonMainFragmentCallFun = fun;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the view and the data are built here rather than in onCreateView. As a result the
		// same mMainView is returned each time the view is requested.
		mContext = getActivity();
        mMainView = (FrameLayout) View.inflate(mContext, getMainViewRes(), null);
		// iniData must run before iniView: iniView attaches the adapter, and the adapter sizes
		// itself from mDataList.
		iniData();
        iniView();
	}
	
	protected void iniView() {
		isInit = true;
		mListView = (ListView) FuncUtil.findView(mMainView, R.id.listview);
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ItemData itemData = mMyAdapter.getItem(position);
				// Spacer rows carry a null listener, so clicking one does nothing.
				if(itemData.l != null){
					itemData.l.onClick(view);
				}
			}
		});
	}
	
	protected void iniData() {
		mDataList = new ArrayList<MoreFragment.ItemData>();
		// The no-argument ItemData has an empty name. getItemViewType turns that into a spacer
		// row, so this and the later bare ItemData() calls separate groups of entries.
		mDataList.add(new ItemData());
		mDataList.add(new ItemData(R.drawable.lifewheelicon, "六大领域", new LifeWheelListener()));
		mDataList.add(new ItemData(R.drawable.life_icon, "每年有纪念", new PersonLifeListener()));
		mDataList.add(new ItemData(R.drawable.sc_icon, "月期盼.月成果", new OnActionListener(ACTION_QIPANCG)));
		mDataList.add(new ItemData(R.drawable.todoweek_icon, "每周有习惯", new OnActionListener(ACTION_E_XG)));
		// Uses the four-argument constructor with lineVisible false, so this row, the last in its
		// group, draws no divider line.
		mDataList.add(new ItemData(R.drawable.todo_icon, "每天有四定", false, new TodoWeekListener()));
		mDataList.add(new ItemData());
		mDataList.add(new ItemData(R.drawable.fa_1, "收藏", new OnActionListener(ACTION_SC)));

		mDataList.add(new ItemData(R.drawable.sms_icon, "短信", false, new Sms2JishiListener()));

		if(FuncUtil.isXAJHAPP()){
			mDataList.add(new ItemData());
			ItemData settingItemData = new ItemData(R.drawable.shezhi, "设置",
					new SettingListener());
			mDataList.add(settingItemData);

			// The right-hand text is the version label from getVerName. Because rightStr is
			// non-empty, getView shows the value view for this row only.
			ItemData upgradeItemData = new ItemData(R.drawable.upgrade, "检查更新", false, getVerName(), new VersionListener(), false);
			mDataList.add(upgradeItemData);
		}
	}
	
	/**
	 * Maps the action codes stored by OnActionListener to activities. An unmatched code starts
	 * nothing. The weekly-habit entry uses startActivityForResult on the activity, so its result
	 * goes to the activity's onActivityResult, not to this fragment's.
	 */
	protected void handleAction(int action) {
		Intent intent = null;
		if (action==ACTION_QIPAN) {
			intent = new Intent(getActivity(), MonthNoteActivity.class);
			getActivity().startActivity(intent);
		}else if (action == ACTION_CG) {
			intent = new Intent(getActivity(), PersonHarvestActivity.class);
			getActivity().startActivity(intent);
		}else if (action==ACTION_E_XG) {
			intent = new Intent(mContext, NewCheckTodoActivity.class);
			intent.putExtra("edit", true);
			getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_NewCheckTodo);
		}else if (action==ACTION_SC) {
			intent = new Intent(mContext, FavoriteActivity.class);
			// tid 0 is passed as an extra to the favorites screen.
			intent.putExtra("tid", 0);
			getActivity().startActivity(intent);
		}else if (action==ACTION_ACTIONRULE) {
			intent = new Intent(getActivity(), ActionRuleActivity.class);
			getActivity().startActivity(intent);
		}else if (action==ACTION_READLIST) {
			intent = new Intent(getActivity(), ReadListActivity.class);
			getActivity().startActivity(intent);
		}else if (action==ACTION_QIPANCG) {
			intent = new Intent(getActivity(), QiPanCGActivity.class);
			getActivity().startActivity(intent);
		}
		
	}

	public void setLifeTankPoint(){
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return mMainView;
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}

	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list reports zero rows, so the adapter is harmless if it is attached before
			// the data exists.
			return mDataList == null ? 0 : mDataList.size();
		}

		@Override
		public ItemData getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Any row with a null or empty name is view type 1, the spacer. Every other row is
			// type 0.
			if(StringUtils.IsNullOrEmpty(getItem(position).name)){
				return 1;
			}else{
				return 0;
			}
		}
		@Override
		public int getViewTypeCount() {
			// Two view types make ListView recycle spacer and normal rows separately. That is why
			// the Holder cast on convertView below only ever sees a normal row.
			return 2;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if(type == 1){
				if(convertView == null){
					// A spacer has nothing to bind, so a recycled spacer view is returned as it
					// is.
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty, null, false);
				}
				return convertView;
			}
			Holder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.simple_list_item_2, null, false);
				holder = new Holder(convertView);
			}else{
				// The Holder was stored with setTag in its constructor, so a recycled row already
				// carries its looked-up child views.
				holder = (Holder) convertView.getTag();
			}
			ItemData itemData = getItem(position);
			holder.icon.setImageResource(itemData.icon);
			holder.title.setText(itemData.name);
			holder.rightValue.setText(itemData.rightStr);
			// Every visible property is reset on each bind, because a recycled view may still show
			// the previous row's dot, line or value.
			if(itemData.point){
				holder.point.setVisibility(View.VISIBLE);
			}else{
				holder.point.setVisibility(View.GONE);
			}
			holder.line.setVisibility(itemData.lineVisible ? View.VISIBLE : View.GONE);
			// Example: the upgrade row has rightStr set to the version label, so its value is
			// shown. Rows built with an empty rightStr hide the value view.
			holder.rightValue.setVisibility(StringUtils.IsNullOrEmpty(itemData.rightStr) ? View.GONE : View.VISIBLE);
			return convertView;
		}
		
	}
	class Holder{
		public ImageView icon;  
		public TextView title;  
		public TextView rightValue;
		public View point;
		public View line;
		public Holder(View parent){
			// Background, text colour and the tag are applied once, when the row view is first
			// inflated. Recycled views keep them.
			parent.setBackgroundResource(R.drawable.btn_linearlayoutbg);
			icon = (ImageView) parent.findViewById(R.id.item_icon);
			title = (TextView) parent.findViewById(R.id.item_title);
			rightValue = (TextView) parent.findViewById(R.id.item_value);
			point = parent.findViewById(R.id.textPoint);
			line = parent.findViewById(R.id.line);
			title.setTextColor(Color.parseColor("#333333"));
			parent.setTag(this);
		}
	}
	
	/**
	 * One menu row. The empty-name form is a spacer, and each convenience constructor passes
	 * defaults to the six-argument one.
	 */
	class ItemData extends NetDataBaseEntity{
		public int icon;  
		public String name;  
		public String rightStr;
		public View.OnClickListener l;
		public boolean point = false;
		public boolean lineVisible;
		public String logo;

		public ItemData(){
			this(0, "", true,  "", null,false);
		}
		
		public ItemData(int picId,String title,boolean lineVisible_,View.OnClickListener clickListener_){
			this(picId, title, lineVisible_, "", clickListener_,false);
		}
		public ItemData(String logo,String title,boolean lineVisible_,View.OnClickListener clickListener_){
			// A row built from a logo string has icon 0; the logo is kept only in the logo field.
			this(0, title, lineVisible_, "", clickListener_,false);
			this.logo = logo;
		}

		/**
		 * The main constructor; every other constructor ends up here. point controls the dot view,
		 * and lineVisible controls the divider.
		 */
		public ItemData(int picId,String title,boolean lineVisible_,String rightStr_, View.OnClickListener clickListener_,boolean point_){
			icon = picId;
			name = title;  
			lineVisible = lineVisible_;
			rightStr = rightStr_;
			l = clickListener_;
			point = point_;
		}
		public ItemData(int picId,String title,View.OnClickListener clickListener_){
			this(picId, title, true, clickListener_);
		}
		public ItemData(int picId,String title,View.OnClickListener clickListener_,boolean point){
			this(picId, title, true, "", clickListener_,point);
		}
		public ItemData(int picId,String title,String rightStr_, View.OnClickListener clickListener_){
			this(picId, title, true, rightStr_, clickListener_,false);
		}
		
		@Override
		public boolean equals(Object o) {
			// Two rows are equal when their names are equal, whatever their icons or listeners.
			// Null is never equal.
			if(o == null){
				return false;
			}
			ItemData itemData = (ItemData)o;
			return itemData.name.equals(name);
		}
	}
	
	protected class LifeWheelListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), PersonWheelActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	protected class PersonLifeListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), LifeActivity.class);
			getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_LIFE);
		}
	}
	
	/**
	 * Action codes are plain instance fields compared with ==. Each OnActionListener stores one of
	 * them and hands it to handleAction on click.
	 */
	private int ACTION_QIPAN = 1;
	private int ACTION_CG = 2;
	protected int ACTION_E_XG = 3;//周习惯
	protected int ACTION_SC = 4;
	private int ACTION_ACTIONRULE = 5;
	private int ACTION_READLIST = 6;
	protected int ACTION_QIPANCG = 7;//月计划成果
	
	protected class OnActionListener implements View.OnClickListener{
		int action;
		public OnActionListener(int action_) {
			action = action_;
		}
		@Override
		public void onClick(View v) {
			handleAction(action);
		}
	}
	
	protected class TodoWeekListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), TodoWeekActivity.class);
			getActivity().startActivity(intent);
		}
		
	}

	private int mLifeTankIndex = 2;
	protected class Sms2JishiListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SmsActivity.class);
			// Both this listener and the settings listener start their screen through the activity
			// with request codes from MainActivity, so the activity receives those results.
			getActivity().startActivityForResult(intent, MainActivity.HEAD_BACK_REFRESH);
		}
	}

	private class SettingListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),
					XLoginUserInfoActivity.class);
			getActivity().startActivityForResult(intent,
					MainActivity.ME_CANCEL);
		}
	}
	
	private class VersionListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			UIHelper.ToastMessage(getActivity(), "正在检查新版本...");
			// The toast is shown before the upgrade check starts. doUpgrade is called with true.
			new Upgrade(getActivity()).doUpgrade(true);
		}
	}

	private String getVerName() {
        String verName = "";
		try {
			PackageInfo pi = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
			verName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup throws, the stack trace is printed and the label is the prefix
		// followed by an empty version.
		return "当前版本：" + verName;
	}
	
	/**
	 * True only when the stored user info and its mFmiMember are both non-null.
	 */
	private boolean isUpdateFmiUserInfo(){
    	return UIHelper.getUsersInfoUtil().getFmiUserInfo() != null &&
    			UIHelper.getUsersInfoUtil().getFmiUserInfo().mFmiMember != null;
    }
	
	private void goLifeTank(){
		// When member info exists, the popup is shown first and the forum screen opens only after
		// it is dismissed. Otherwise the forum screen opens at once.
		if (isUpdateFmiUserInfo()) {
			FmiChildInfoPop pop = new FmiChildInfoPop(getActivity());
			pop.setDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					Intent intent = new Intent(getActivity(), LifeTankbbsActivity.class);
					getActivity().startActivity(intent);
				}
			});
			pop.show();
		}else{
			Intent intent = new Intent(getActivity(), LifeTankbbsActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	private class PersonLifeTankListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			goLifeTank();
		}
	}
	
	private class AccountListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), AccountActivity.class);
			getActivity().startActivityForResult(intent,
					Constants.REQUEST_CODE_ACCOUNT);
		}
	}
	
	private void loadUserInfo(){
		new OAHttpTask() {
        	// Kept as a field of the task so that onPostExecute can store the same object that run
        	// fetched in the background.
        	FmiUserInfo userInfo;
            @Override
            public OAHttpTaskParam run() {
            	RequestParams params = new RequestParams();
            	userInfo = MiniOAAPI.startRequest("fmichariot/getfmiinfo", params, FmiUserInfo.class);
                return OAHttpTaskParam.get(userInfo);
            }
            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam o = (OAHttpTaskParam)result;
                // The fetched info is stored, and the point visibility is refreshed, only when the
                // request succeeds. A failed request leaves the earlier user info unchanged.
                if(o.isSuc()){
                	UIHelper.getUsersInfoUtil().setFmiUserInfo(userInfo);
                	FuncUtil.getLifeTankPointVisible();
                }
            }
        }.execPool();
	}
	protected int getMainViewRes(){
		return R.layout.fragment_more;
	}
	
}
