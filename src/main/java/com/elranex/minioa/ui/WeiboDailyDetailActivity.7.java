package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52GroupItem;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.mvc.model.WeiboDailyDetailModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.b52.B52TaskPoolActivity;
import com.elranex.minioa.ui.rwx.SignListActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.StatusList.MoveUpStatusLayout;
import com.elranex.minioa.widget.StatusList.RWXHighClassLayout;
import com.elranex.minioa.widget.WeiboDailyDetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeiboDailyDetailActivity extends BaseActivity{
	
	protected int mTid;	
	protected List<WeiboDailyDetailView> mWeiboDailyDetailViewList;
	
	private TextView mDetailFavoriteBtn;
	private TextView mDetailAttentionBtn;
	private TextView mSignBtn;
	private LinearLayout mDetailFavoriteLayout;
	private LinearLayout mDetailAttentionLayout;
	protected LinearLayout mDetailMoreLayout;
	private LinearLayout mSignLayout;

	protected int mFromPos;
	protected boolean mRefresh;
	
	private boolean permitDel;
	private boolean permitSetTopic;
	private int permitTop;
	private int permitBest;
	private int permitImportant;
	private int attentionState;
	private int favoriteState;
	private int permitShare;
	private int permitSetWatch;
	private int permitSetLinkBBs;
	private int permitSetMergeBBs;	
	private boolean permitCopyBBS;
	private boolean lockbbs;
	private int permitNoteLifeSwitch;	
	private int permitLinkTaskPool;
	protected ArrayList<Integer> returnChangeSIDs;
 	private HashMap<Integer, Integer> returnBestIDS;
 	
	 protected WeiboDailyDetailModel mModel;
	 protected List<Statuses> mDataList;	 
	 private List<JSON> mLinkList;
	 private List<JSON> mMergeList;
	 private ArrayList<Integer> mSignStateList;
	 private int topicid;
	 private MyHandle myHandle;
	 private int SIGN_START;
	 private int SIGN_STOP;
	 private int SIGN_ED;

	 
	 protected int getMainViewRes() {
	  	return R.layout.activity_weibo_daily_detail;
	  }	     

	  private void loadAccountData() {
	   
	 }
	  
	  
	  
	 class OnClickDetailSetLinkTaskPool implements View.OnClickListener
	{   
	    public void onClick(View v)
	    {
	    	Intent intent = new Intent(getContext(),B52TaskPoolActivity.class);
   		    intent.putExtra("action", B52TaskPoolActivity.ActionType_CHOOSE);
   		    
   		    if(permitLinkTaskPool > 0)
   		    {
   		    	B52GroupItem item = new B52GroupItem();
   		    	item.id = permitLinkTaskPool;
   		    	intent.putExtra("check", item);
   		    	
   		    }
   		    
   		 startActivityForResult(intent, Constants.REQUESTCODE_FOR_B52GROUPTASKPOOL);
	    }
	}
	
	 /**
	  * Only the request is started here; the method always returns null. position and sid are
	  * captured now, so a later change of mFromPos cannot redirect the result to another status.
	  */
	 private JSON editDetailBest(final int state)
	{
	    final int position = mFromPos;
		final int sid = mDataList.get(position).getSid();
		mModel.setWeiboBestState(state, sid,new OnOAHttpTaskListener() { 		
			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,param.error);	
			}
			
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				
				mDataList.get(position).setIsbest(state);	
				
				String strReport = "";				
				switch(state)
				{
				case 0:strReport = "取消成功";break;
				case 1:strReport = "设置精华成功";break;
				case 2:strReport = "设置淡化成功";break;
				}
				// Records every best-state change by sid so the changes can be reported back to
				// the caller.
				returnBestIDS.put(sid, state);
				// The detail view and the more menu refresh only if the shown status is still the
				// one that was changed.
				if(sid == mDataList.get(mFromPos).getSid())
				{
					permitBest = state;
					mWeiboDailyDetailViewList.get(getIndex(position)).updateData(mDataList.get(position));
					setMoreLayoutVisible();
				}
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,strReport);					
			}
		});
		return null;
	}
	
	
	/**
	 * favoriteState and attentionState at -1 mean that feature is disabled, so their server lists
	 * are then ignored. Attention is only checked for category 2. It looks for the status owner's
	 * uid in attentionlist.list.
	 */
	private void handleBBSInfoData(JSON bbsInfo) 
	{
		int infoSid = mDataList.get(mFromPos).sid;
		
		List<JSON> relations = bbsInfo.getList("relations");		
		fitReleteAndMergeData(relations);		
		
		List<JSON> favorites = bbsInfo.getList("favorite");		
		JSON attention = bbsInfo.getJSON("attentionlist");
		
		String product = bbsInfo.getString("product", "");
		String productver = bbsInfo.getString("productver", "");
		
		int favoritecount = bbsInfo.getInt("favoritecount");
		int readtimes = bbsInfo.getInt("readtimes");
		
		JSON workrelation = bbsInfo.getJSON("workrelation");	
	
		String province = bbsInfo.getString("country");
		String city = bbsInfo.getString("region");
		String ip = bbsInfo.getString("city");	
		
		WeiboDailyDetailView weiboDailyDetailView = mWeiboDailyDetailViewList.get(getIndex(mFromPos));
		// When both merge and link relations exist, links are folded into the merge list and the
		// link section gets an empty list, so each relation appears once. This appends to
		// mMergeList, which may be the same list object as the server's "relations".
		if(mMergeList.size()>0 && mLinkList.size()>0)
		{
			mMergeList.addAll(mLinkList);
			weiboDailyDetailView.setMergeData(infoSid, mMergeList);
			
			List<JSON> linkList = new ArrayList<>();
			weiboDailyDetailView.setLinkData(infoSid, linkList);
		}
		else
		{
			weiboDailyDetailView.setMergeData(infoSid, mMergeList);
			weiboDailyDetailView.setLinkData(infoSid, mLinkList);
		}
		
		
		int category = mDataList.get(mFromPos).category;
		weiboDailyDetailView.setFavoriteCount(favoritecount);
		weiboDailyDetailView.setIP(province, city, ip);
		// Category 11 always shows a read count of 0, whatever the server sends.
		if (category == 11) {
			weiboDailyDetailView.setReadCount(0);
		}
		else {
			weiboDailyDetailView.setReadCount(readtimes);
		}
		weiboDailyDetailView.setProduct(product, productver);
		
		if(favoriteState != -1)
			handleGetFavoriteState(favorites.size());
		
		if (attentionState != -1
				&& category == 2) {
			int uid = mDataList.get(mFromPos).getMember().getUid();
			boolean isAttention = false;
			List<JSON> attentionlist = attention.getList("list");
			for (JSON json : attentionlist) {
				if (json.getInt("userid") == uid) {
					isAttention = true;
					break;
				}
			}
			
			handleGewwtAttentionState(isAttention);
		}
		
		handleLinkWorkTask(workrelation);
		setMoreLayoutVisible();
	}
	
	/**
	 * Missing workrelation means no linked task (id 0) with the automatic category, which clears
	 * the right-hand info text.
	 */
	private void handleLinkWorkTask(JSON workrelation)
	{
		int workId = 0;
	    
	    int category = Category.TASKPOOL_TYPE_AUTO;
		if(workrelation != null)
	        workId = workrelation.getInt("workid", 0);

		if(workrelation != null)
       	 category = workrelation.getInt("category", Category.TASKPOOL_TYPE_AUTO);
   	
		setWordTaskID(workId, category);
	}
	
	/**
	 * permitLinkTaskPool ends as -1 when linking is not permitted or the linked task is automatic.
	 * Otherwise it holds the linked work id, or 0 when nothing is linked.
	 * OnClickDetailSetLinkTaskPool sends that id as the preselected pool only when it is above 0.
	 */
	private void setWordTaskID(int workId, int category)
	{
		permitLinkTaskPool = getLinkTaskPoolEnable();
		if(permitLinkTaskPool > -1)
			permitLinkTaskPool = workId;
		
		WeiboDailyDetailView weiboDailyDetailView = mWeiboDailyDetailViewList.get(getIndex(mFromPos));

		if(permitLinkTaskPool > -1 && workId > 0)
		{
			if(category == Category.TASKPOOL_TYPE_AUTO)
			{
				   weiboDailyDetailView.setInfofRightText("自动作业");
				   weiboDailyDetailView.setInfoRightClick(null);
				   
				   // An automatic task cannot be relinked, so linking is switched off and it no
				   // longer counts towards showing the more menu.
				   permitLinkTaskPool = -1;
			}
			else
			{
				weiboDailyDetailView.setInfofRightText("手动作业");
				weiboDailyDetailView.setInfoRightClick(new OnClickDetailSetLinkTaskPool());
			}
		}
		else
		{
			weiboDailyDetailView.setInfofRightText("");
			weiboDailyDetailView.setInfoRightClick(null);
		}
	}
	
	/**
	 * Splits the server's relations by the current status's mergeStatus: 1 means they are merges,
	 * 0 means links, and any other value leaves both lists empty. Both lists are recreated on
	 * every call, so data from an earlier load never carries over.
	 */
	private void fitReleteAndMergeData(List<JSON> relations) 
	{
		mLinkList = new ArrayList<>();
		mMergeList = new ArrayList<>();
		
		if (mDataList.get(mFromPos).mergeStatus == 1)
			mMergeList = relations;
		else if(mDataList.get(mFromPos).mergeStatus == 0)
			mLinkList = relations;
	}


	/**
	 * Any non-empty favorite list counts as favorited. The layout tag records the current state as
	 * a Boolean for the click handler.
	 */
	private void handleGetFavoriteState(int size) {
		favoriteState = (size == 0) ? 0 : 1;
		
		mDetailFavoriteLayout.setTag(size != 0);
		mDetailFavoriteBtn.setText(size == 0 ? "收 藏"
				: "取消收藏");
		Drawable topDrawable = getResources().getDrawable(
				size == 0?R.drawable.favorite:R.drawable.favorite_ed);
		mDetailFavoriteBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				topDrawable, null, null);
	}

	/**
	 * Once the user is followed, the attention button is hidden, so unfollowing is left to the
	 * more menu, where attentionState == 1 keeps it shown.
	 */
	private void handleGewwtAttentionState(boolean isAttention) {
		attentionState = isAttention? 1 : 0;
		
		mDetailAttentionLayout
				.setVisibility(isAttention ? View.GONE : View.VISIBLE);
		mDetailAttentionLayout.setTag(isAttention);
		mDetailAttentionBtn.setText(isAttention ? "取消关注"
				: "关 注");
		Drawable topDrawable = getResources().getDrawable(
				isAttention?R.drawable.attention_ed:R.drawable.attention);
		mDetailAttentionBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
				null, topDrawable, null, null);
	}
    
	/**
	 * The menu shows when any permission or state allows an action. Category 12 always hides it,
	 * and outside the person module it needs the user's own team or the favorite screen. Category
	 * 10 always shows it, overriding both rules. The order of these assignments sets that
	 * precedence.
	 */
	protected void setMoreLayoutVisible() {
		boolean isvisible = permitSetWatch == 1 || permitShare ==1
				|| getFavoriteVisibleInMoreMenu() || attentionState == 1
				|| permitDel || permitTop > -1 || permitBest > -1  || permitSetTopic
				|| permitSetMergeBBs==1 || permitSetLinkBBs==1 || lockbbs
				|| permitNoteLifeSwitch ==1 || permitCopyBBS || permitLinkTaskPool > -1
				|| permitImportant > -1 || getMoreLayoutFinishBtnEnable();
		if (!isPersonModule() && FuncUtil.isVaildTeam()) {
			int vipTeam = getUsersInfoUtil().getTeam().cfg_vipteam;
		}
		if (!isPersonModule() && FuncUtil.isVaildTeam()) {
			int role = getUsersInfoUtil().getMember().role;
		}
		int userId = getUsersInfoUtil().getUserInfo().uid;
		int ownerId = mDataList.get(mFromPos).getMember().uid;

		isvisible = mDataList.get(mFromPos).category != 12 && isvisible;
		boolean isFromFavoriteFragment = isFromFavoriteFragment();
		isvisible = (isAllowAction() || isFromFavoriteFragment) && isvisible;
		isvisible = mDataList.get(mFromPos).category == 10 || isvisible;
		
		mDetailMoreLayout.setVisibility(isvisible ? View.VISIBLE : View.GONE);
		setFooterViewVisible();
	}

	private boolean getFavoriteVisibleInMoreMenu() {
		return favoriteState != -1;
	}
	
	/**
	 * Only function 529 fetches data; any other code posts a message whose obj is null. The result
	 * goes through myHandle because the fetch runs off the UI thread.
	 */
	private void requestNet(final int funcName){
		new Thread(()->{
			System.out.println("funcName="+funcName);
			JSON bbsinfo = null;
			if(funcName == 529){
				bbsinfo = getDailyList();
			}
			Message message = myHandle.obtainMessage(funcName);
	    	message.obj = bbsinfo;
	    	message.sendToTarget();
		}).start(); 
	}
	
	private void copy2newbbs(int targetCategory,
			final int memberTid, String teamName, String memberName, final String type) {

		mModel.copy2newbbs(targetCategory, memberTid, teamName,
				memberName, new OnOAHttpTaskListener() { 
					@Override
					public void OnStart() {
						UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "正在" + type
								 + "...");	}
					
					@Override
					public void OnError(OAHttpTaskParam param) {
						UIHelper.ToastMessage(WeiboDailyDetailActivity.this, param.error);	
					}
					
					// The status sid is added at most once to returnChangeSIDs, and mRefresh marks
					// that the caller's list needs reloading.
					@Override
					public void onSuccess(OAHttpTaskParam param) {
						UIHelper.ToastMessage(WeiboDailyDetailActivity.this, type + "成功");				
						mWeiboDailyDetailViewList.get(getIndex(mFromPos)).doRefreshListView();
						mRefresh = true;
						int sid = mDataList.get(mFromPos).getSid();
						if(!returnChangeSIDs.contains(sid))
				    	   returnChangeSIDs.add(sid);
					}
				});
	}
	
	/**
	 * An empty data list counts as not the person module, which avoids indexing mFromPos into it.
	 */
	private boolean isPersonModule() {
		if (mDataList.size() == 0) {
			return false;
		}
		
		return FuncUtil.isPersonModule(mDataList.get(mFromPos).category);
	}
	
	/**
	 * Person-module statuses are always actionable. Team statuses need a valid team and mTid equal
	 * to the user's current team id, and an mTid of 0 or below is never allowed.
	 */
	private boolean isAllowAction() {
		if (isPersonModule()) return true;
		if (!FuncUtil.isVaildTeam())  return false;
		if (mTid > 0 && mTid == UIHelper.getUsersInfoUtil().getTeam().tid) 
			return true;
		else
			return false;
	}
	
	private int getTid() {
		Statuses st = mDataList.get(mFromPos);
		return isAllowAction() ? getUsersInfoUtil().getTeam().tid : st.member.tid;
	}
	
	private int getMid() {		
		return isAllowAction() ? getUsersInfoUtil().getMember().mid : 0;
	}
	
	/**
	 * Only the two notify and high-class topics support signing, and others make no request.
	 */
	private void getSignState() {
		int type = mDataList.get(mFromPos).topicid;
		if(type != MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC && type != 
				RWXHighClassLayout.HIGHCLASS_TOPIC)
		  return ;


		int sid = mDataList.get(mFromPos).sid;
		
		mModel.getSignState(sid, new OnOAHttpTaskListener() {
			@Override
			public void onSuccess(OAHttpTaskParam param) {
                   JSON data = param.data;
                   setSignView(data);
			}
		});
		
	}

	private void setSignIcon(int res)
	{
		Drawable drawable = getResources().getDrawable(res);		
		mSignBtn.setCompoundDrawablesWithIntrinsicBounds(null,
				drawable, null, null);
	}
	
	/**
	 * The sign state is the set of checktype values from the server. The owner always sees the
	 * button: "start" when the list is empty, otherwise "sign". Other users see "done" when
	 * SIGN_ED is present, and the button is hidden when signing is stopped or never started.
	 * SIGN_ED is checked before SIGN_STOP.
	 */
	private void setSignView(JSON data) {
		List<JSON> arr =  data.getList("list");
		mSignStateList.clear();
        for(JSON json:arr){
        	int checktype = json.getInt("checktype");
        	mSignStateList.add(checktype);
        }
        
        int res = R.drawable.signing_1;
		
        int userId = getUsersInfoUtil().getUserInfo().uid;
    	int ownerId = mDataList.get(mFromPos).getMember().uid;
    	if(userId == ownerId)
    	{
    		if(mSignStateList.size() == 0)
    		{  
    			res = R.drawable.startsign;
    			mSignBtn.setText("开始签到");
    			
    			mSignLayout.setVisibility(View.VISIBLE);
    		}
    		else
    		{    		
    			mSignBtn.setText("签  到");
        		mSignLayout.setVisibility(View.VISIBLE);
    		}
    	}
    	else
    	{
			if(mSignStateList.contains(SIGN_ED))
			{
				mSignBtn.setText("已签到");
				mSignLayout.setVisibility(View.VISIBLE);
				mSignLayout.setEnabled(false);
			}
			else if(mSignStateList.contains(SIGN_STOP))
			{				
				mSignLayout.setVisibility(View.GONE);
			}
			else if(mSignStateList.contains(SIGN_START))
			{
				mSignBtn.setText("签  到");
    			mSignLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mSignLayout.setVisibility(View.GONE);
			}
    		
    	}
   
		setSignIcon(res);
	}
	
	/**
	 * The same method starts, stops or records a sign. Only SIGN_START and SIGN_STOP are treated
	 * as status saves, and any other state counts as signing in. The server's reply redraws the
	 * sign view.
	 */
	private void setSignState(final int state) {
		int sid = mDataList.get(mFromPos).sid;
		
		mModel.setSignState(state, sid, new OnOAHttpTaskListener() {
			
			@Override
			public void OnStart() {
				String prompt = state == SIGN_START ? "正在保存状态..." : "正在签到...";
				if(state == SIGN_STOP)
					prompt = "正在保存状态...";
				
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,prompt);
			}
			
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				 String prompt = state == SIGN_START ? "保存成功" : "签到成功";
				 if(state == SIGN_STOP)
						prompt = "保存成功";
					 
				 UIHelper.ToastMessage(WeiboDailyDetailActivity.this,prompt);
				 JSON data = param.data;
			     setSignView(data);
			}
			
			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,param.error);
			}
		});
	}

	/**
	 * When signing is stopped, only "signed" (if the user signed) and statistics are offered.
	 * While it is active, non-owners who have not signed can sign, and the owner can stop signing.
	 * The statistics item is always added.
	 */
	private void showSignPop() {
       	int userId = getUsersInfoUtil().getUserInfo().uid;
    	int ownerId = mDataList.get(mFromPos).getMember().uid;
    
    	PopStyleDialog popStyleDialog = new PopStyleDialog(this);
		if (mSignStateList.contains(SIGN_STOP)) {
			//停止签到
			if(mSignStateList.contains(SIGN_ED))
			{
				popStyleDialog.addGridItem(R.drawable.menu_grid_img_selector_signed, "已签到", null);
			}
		} else {
			if(mSignStateList.contains(SIGN_START))
			{
				if(mSignStateList.contains(SIGN_ED))
				{
					popStyleDialog.addGridItem(R.drawable.menu_grid_img_selector_signed, "已签到", null);
				}
				else
				{
					if(userId != ownerId)
					{
					   popStyleDialog.addGridItem(R.drawable.menu_grid_img_selector_sign, "签到",new View.OnClickListener(){
						    @Override
						    public void onClick(View v)
						    {						    	
						    	setSignState(SIGN_ED);
						    }
					  });
					}
				}
				
				if(userId == ownerId)
	    		{
	    			popStyleDialog.addGridItem(R.drawable.menu_grid_img_selector_signstop, "停止签到",new View.OnClickListener(){
   			     	    @Override
					    public void onClick(View v) {
						 showConfirmEndSignPop();
					  }
				    });
	    		}
			}
			
		}	
		
		popStyleDialog.addGridItem(R.drawable.menu_grid_img_selector_signtj, "签到统计",new View.OnClickListener(){
	  	    @Override
		    public void onClick(View v) {
		    	int sid = mDataList.get(mFromPos).sid;
		    	Intent intent = new Intent(WeiboDailyDetailActivity.this, SignListActivity.class);
		    	intent.putExtra("sid", sid);
		    	startActivity(intent);		
		     }
	     });
			
		popStyleDialog.show();
	}
	private void showConfirmEndSignPop() {
		PopStyleDialog popStyleDialog = new PopStyleDialog(this);
		popStyleDialog.addItemView("停止签到", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSignState(SIGN_STOP);
			}
		});
		popStyleDialog.setTipTitle("确定停止签到？");
		popStyleDialog.show();
	}
	
	private void showConfirmSignPop() {
		PopStyleDialog popStyleDialog = new PopStyleDialog(this);
		popStyleDialog.addItemView("开始签到", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSignState(SIGN_START);
			}
		});
		popStyleDialog.setTipTitle("确定开始签到？");
		popStyleDialog.show();
	}
}
