package com.elranex.minioa.ui;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52GroupItem;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.MemberAppraiseInfo;
import com.elranex.minioa.mvc.model.WeiboDailyDetailModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.OATask;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.NumberEditPop;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.WeiboDailyDetailView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeiboDailyDetailActivity extends  BaseActivity{
	protected List<WeiboDailyDetailView> mWeiboDailyDetailViewList;
	public static int FOR_SELECT=200;
	public static int FOR_FORWARD=210;
	private boolean isMovePre;
	protected int mFromPos;
	protected boolean mRefresh;
	protected ArrayList<Integer> returnChangeSIDs;
	private ArrayList<Integer> returnRelationsSIDs;
	private List<JSON> mLinkList;
	protected WeiboDailyDetailModel mModel;
	protected List<Statuses> mDataList;
	private ViewPager mViewPager;
	private LinearLayout mDetailComentLayout;
	private void confirmStopFarm(){
		PopStyleDialog dialog=new PopStyleDialog(this);
		dialog.addItemView("结束", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopFarm();
			}
		});
		dialog.setTipTitle("确定结束？");
		dialog.show();
	}
	private void stopFarm(){
		new OAHttpTask(){

			@Override
			public OAHttpTaskParam run() {
				RequestParams param=new RequestParams();
				param.add("id",mDataList.get(mFromPos).sid);
				NetDataBaseEntity entity=MiniOAAPI.startRequest("grasp/overfarm", param, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(entity);
			}
			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "正在结束...");
			};
			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam param=(OAHttpTaskParam) result;
				if(param.isSuc()){
				
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "已经结束");
					mRefresh=true;
					// mRefresh is set before finish() so the flag is already true when the
					// activity closes.
					finish();
				}else{
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, param.error);
				}
			};
		}.execPool();
	}
	private void shoBuyVegetablesPop(){
		NumberEditPop pop=new NumberEditPop(this);
		pop.setUnit("kg");
		pop.setTitle("输入购买数量");
		pop.setOnSaveListener(new NumberEditPop.OnSaveListener() {
			
			@Override
			public void onSave(String str) {
				// Input goes through three checks: empty input, text Float.valueOf cannot parse,
				// and a value equal to zero. For example "0.00" parses to 0 and is rejected.
				if(StringUtils.IsNullOrEmpty(str)){
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "输入不能为空");
					return;
				}
				float count;
				try{
					count=Float.valueOf(str);
				}catch(NumberFormatException e){
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "输入错误");
					return;
				}
				if(count==0){
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "数量不能为0");
					return;
				}
				confirmBuy(count);
			}
		});
		pop.show();
	}
	private void confirmBuy(final float count){
		PopStyleDialog dialog=new PopStyleDialog(this);
		dialog.addItemView("购买", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sid is read when "购买" is tapped, not when the pop was built, so it follows
				// mFromPos at that moment.
				int p=mDataList.get(mFromPos).sid;
				saveBuy(p,count);
			}
		});
		dialog.setTipTitle("确定购买 "+StringUtils.number2Str(count)+" kg，购买后不能修改删除？");
		dialog.show();
	}
	private void saveBuy(final int pid,final float count){
		new OAHttpTask(){

			@Override
			public OAHttpTaskParam run() {
				RequestParams param=new RequestParams();
				param.add("pid", pid);
				param.add("qty", count);
				return OAHttpTaskParam.get(MiniOAAPI.startRequest("grasp/postfarm", param));
			}
			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "正在保存...");
			};
			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam param=(OAHttpTaskParam) result;
				if(param.isSuc()){
				
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "保存成功");
					// getIndex maps a data position to its slot in the pooled view list. Only the
					// current page's list is refreshed.
					mWeiboDailyDetailViewList.get(getIndex(mFromPos)).doRefreshListView();
					mRefresh=true;
				}else{
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, param.error);
				}
			};
		}.execPool();
	}
	private void setCommentVisible(){
		mDetailComentLayout.setVisibility(getCommentEnable()?View.VISIBLE:View.GONE);
	}
	/**
	 * Person-module posts never allow comments. Otherwise, categories 10, 15, 16 and 19 and posts
	 * with isprivate 2 are excluded. A post with istop -1 can take comments only when the member's
	 * role is 3 or higher.
	 */
	protected boolean getCommentEnable(){
		boolean canComment = false;
		if(isPersonModule())
			return false;
		
		FuncUtil.isVaildTeam();
		Statuses item = mDataList.get(mFromPos);
		
		int role = this.getUsersInfoUtil().getMember().role;
		canComment = item.category != 10 && item.category != 15
				&& item.category != 19 && item.category != 16
				&& (item.isprivate != 2)
				&& (item.istop != -1 || role >= 3);
		return canComment;
	}
	private void putBBsRecord(){
		new OATask() {

			@Override
			public Object run() {
				LogUtils.i("HHJ", "putBBsRecord") ;
				// The scan record is written only for a valid team, and the work runs off the UI
				// thread inside OATask.
				if (FuncUtil.isVaildTeam()) {
					FuncUtil.putScanBBsRecord(
							getUsersInfoUtil().getMember().mid, mDataList.get(mFromPos));
				}
				return null;
			}
		}.exec();
	}
	private int getPermitShareBBS() {
		// Returns 1 only for category 4, outside read-book and special-topic screens. It also
		// needs the team not to be a cfg_vipteam 4 team where the member's role is below 3. Every
		// other case returns 0.
		int category = (mDataList.get(mFromPos)).getCategory();
		boolean SVipTeam = !isPersonModule() && FuncUtil.isVaildTeam()
				&& getUsersInfoUtil().getTeam().cfg_vipteam == 4
				&& getUsersInfoUtil().getMember().role < 3;
		if (category == 4 && SVipTeam ==false&&!isReadBook()&&!isSpecailTopic()) {
			return 1;
		}
		return 0;
	}
	protected void setData() {
		setLoadData();
		mViewPager.setCurrentItem(mFromPos, false);
	}	
	/**
	 * isMovePre is set before each getIsLoad* call, false for the next page and true for the
	 * previous one. Each call sees the direction being asked about. Keep these assignments paired
	 * with their calls if you reorder them.
	 */
	private void setLoadData(){
		isMovePre=false;
		//加载下一篇
		boolean isLoadNext=getIsLoadNextView(mFromPos);
		isMovePre=true;
		// The current page is always reloaded (c=true), whatever the neighbour checks return.
		boolean isLoadPre=getIsLoadPreView(mFromPos);
		preloadDetail(isLoadPre,true,isLoadNext,mFromPos);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch below reads extras from data, so only RESULT_OK results are handled.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == Constants.REQUESTCODE_FOR_FARMDETAIL_EDIT) {
			String json = data.getStringExtra("return");
			JSON j = Serializer.DeserializeObject(json);
			JSON item=j.getJSON("item");
			Statuses sts = new Statuses();
			sts.fromFarmData(item);
			// A farm edit returns a whole item, so the entry is replaced rather than patched.
			mDataList.set(mFromPos, sts);
			mWeiboDailyDetailViewList.get(getIndex(mFromPos)).updateData(mDataList.get(mFromPos));
			mRefresh = true;
			setUserState();
		} else if (requestCode == Constants.REQUESTCODE_FOR_WEIBODAILY_EDIT) {
			String json = data.getStringExtra("return");
			JSON j = Serializer.DeserializeObject(json);
			// Only content, title, topic, event date and the three picture lists are copied. Other
			// fields on the current entry keep their values.
			Statuses sts =new Statuses(j);
			mDataList.get(mFromPos).setContent(sts.content);
			mDataList.get(mFromPos).title=sts.title;
			mDataList.get(mFromPos).topicid=sts.topicid;
			mDataList.get(mFromPos).topicname=sts.topicname;
			mDataList.get(mFromPos).eventdate=sts.eventdate;
			// Each picture list is read with a limit of 9 entries.
			List<String> thumbnail_pic = FuncUtil.getPicList(j, 9, "thumbnail_pic");
			List<String> original_pic = FuncUtil.getPicList(j, 9, "original_pic");
			List<String> bmiddle_pic = FuncUtil.getPicList(j, 9, "bmiddle_pic");
			
			mDataList.get(mFromPos).setThumbnail_pics(thumbnail_pic);
			mDataList.get(mFromPos).setOriginal_pics(original_pic);
			mDataList.get(mFromPos).setBmiddle_pics(bmiddle_pic);
			WeiboDailyDetailView detailView=mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			detailView.updateData(mDataList.get(mFromPos));
			detailView.refreshCommentNames();
			mRefresh = true;
			int sid =mDataList.get(mFromPos).getSid();
			// returnChangeSIDs holds each changed sid once. The contains check keeps repeated
			// edits of the same post from adding duplicates.
			if (!returnChangeSIDs.contains(sid)) {
				returnChangeSIDs.add(sid);
			}
			setUserState();
		} else if(requestCode==Constants.REQUESTCODE_FOR_WEIBODAILY_MESSAGE){
			WeiboDailyDetailView detailView=mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			detailView.setPlayAniForMyself(true);
			detailView.doRefreshListView();
			mRefresh=true;
			int replycount=mDataList.get(mFromPos).getReplycount();
			// The reply count is raised by one on this side, without asking the server, so the
			// shown count matches the new message. For example 4 becomes 5.
			mDataList.get(mFromPos).setReplycount(replycount+1);
			int sid =mDataList.get(mFromPos).getSid();
			if (!returnChangeSIDs.contains(sid)) {
				returnChangeSIDs.add(sid);
			}
			
		}else if(requestCode==Constants.REQUESTCODE_FOR_REPLY_EDIT){
			WeiboDailyDetailView detailView=mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			detailView.setPlayAniForMyself(true);
			detailView.doRefreshListView();
			mRefresh=true;
		}else if(requestCode==FOR_SELECT){
			int typeID=data.getIntExtra("selectId",0);
			String selectName=data.getStringExtra("selectName");
			setBBSTopic(typeID, selectName);
		}else if(requestCode==FOR_FORWARD){
			String tids=data.getStringExtra("tids");
			String content=data.getStringExtra("content");
			int bbsId=mDataList.get(mFromPos).getSid();
			copy2newbbs(getUsersInfoUtil().getUserInfo().uid, bbsId, tids,content, "转发");
		}else if(requestCode==Constants.REQUESTCODE_FOR_SET_BBS_LINK){
			StatusesList list=(StatusesList) data.getExtras().getParcelable("link");
			List<Statuses> linkdata=list.getList();
			final WeiboDailyDetailView detailView=mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			detailView.addLinkData(mDataList.get(mFromPos).sid, linkdata);
			for(int i=0;i<linkdata.size();i++){
				Statuses item=linkdata.get(i);
				// Each linked Statuses is turned into fastjson text and parsed back into the
				// project's JSON type, so mLinkList holds the same kind of object as other JSON
				// data.
				String str=com.alibaba.fastjson.JSON.toJSONString(item);
				JSON j=Serializer.DeserializeObject(str);
				mLinkList.add(j);
			}
			// Linking and merging both record the current sid in returnRelationsSIDs, once per
			// sid.
			if (!returnRelationsSIDs.contains(mDataList.get(mFromPos).sid)) {
				returnRelationsSIDs.add(mDataList.get(mFromPos).sid);
			}
			
		}else if(requestCode==Constants.REQUESTCODE_FOR_SET_BBS_MERGE){
			StatusesList list=(StatusesList) data.getExtras().getParcelable("link");
			WeiboDailyDetailView detailView=mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			detailView.addMergeData(mDataList.get(mFromPos).sid, list.getList());
			if (!returnRelationsSIDs.contains(mDataList.get(mFromPos).sid)) {
				returnRelationsSIDs.add(mDataList.get(mFromPos).sid);
			}
			
		}else if(requestCode==Constants.REQUESTCODE_FOR_ACCOUNT){
		}else if(requestCode==Constants.REQUEST_CODE_MODIFY_MEMBER_APPRAISE){
			MemberAppraiseInfo apInfo=(MemberAppraiseInfo) data.getSerializableExtra("MemberAppraiseInfo");
			String img=apInfo.images;
			mDataList.get(mFromPos).setPicList(img);
			mDataList.get(mFromPos).content=apInfo.content;
			mDataList.get(mFromPos).s_uid=apInfo.s_uid;
			mDataList.get(mFromPos).s_truename=apInfo.s_truename;
			WeiboDailyDetailView view=mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			view.updateData(mDataList.get(mFromPos));
			int sid =mDataList.get(mFromPos).getSid();
			if (!returnChangeSIDs.contains(sid)) {
				returnChangeSIDs.add(sid);
			}
		}else if(requestCode==Constants.REQUEST_CODE_FOR_FMI_COMMENT){
			FmiToDoComment todoCmt=(FmiToDoComment) data.getSerializableExtra("comment");
			mDataList.get(mFromPos).content=todoCmt.content;
			WeiboDailyDetailView view=mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			view.updateData(mDataList.get(mFromPos));
			int sid =mDataList.get(mFromPos).getSid();
			if (!returnChangeSIDs.contains(sid)) {
				returnChangeSIDs.add(sid);
			}
		}else if(requestCode==Constants.REQUEST_CODE_LIFEALL){
			CalenderItemBaseInfo info=(CalenderItemBaseInfo) data.getSerializableExtra("value");
			// A cancelled or empty choice carries no value, so nothing is saved.
			if(info==null)
				return;
			Date date=(Date) data.getSerializableExtra("eventdate");
			setNoteToLife(info,date);
		}else if (requestCode==Constants.REQUEST_CODE_EDIT_ACCOUNT){
			this.loadAccountData();
		}else if (requestCode==Constants.REQUESTCODE_FOR_COMMENTACTIVITY){
			mWeiboDailyDetailViewList.get(getIndex(mFromPos)).doRefreshListView();
			mRefresh=true;
		}else if (requestCode==Constants.REQUESTCODE_FOR_B52GROUPTASKPOOL){
			B52GroupItem item=(B52GroupItem) data.getSerializableExtra("item");
			// Without a selected item there is nothing to link.
			if(item==null)
				return;
			linkTaskPool(item.id, item.category);
		}
	}
	private void linkTaskPool(final int taskID,final int category){
		// The sid is captured before the task starts, so the relation goes to the page that was
		// current when the item was picked, even if the pager moves while the request runs.
		final int sid=mDataList.get(mFromPos).sid;
		new OAHttpTaskPool(){

			@Override
			public OAHttpTaskParam run() {
				RequestParams param=new RequestParams();
				
				param.add("sid", sid);
				param.add("workid", taskID);
				NetDataBaseEntity entity=MiniOAAPI.startRequest("b52/setworkrelation", param, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(entity);
			}
			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(getContext(), "正在关联...");
			};
			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam param=(OAHttpTaskParam) result;
				if(param.isSuc()){
				
					UIHelper.ToastMessage(getContext(), "关联成功");
					// The local task link is updated only after the server confirms the relation.
					setWordTaskID(taskID, category);
				}else{
					UIHelper.ToastMessage(getContext(), param.error);
				}
			};
		}.execPool();
	}
	private void setNoteToLife(final CalenderItemBaseInfo info,final Date date){
		Statuses sts=mDataList.get(mFromPos);
		// Category 15 is sent with the chosen life item and date. The local entry is changed only
		// in onSuccess, so a failed request leaves the page as it was.
		mModel.switchNoteLife(sts.sid, 15, date, info.id, new OnOAHttpTaskListener() {
			

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "保存成功");
				// mFromPos is read when the callback runs.
				mDataList.get(mFromPos).category=15;
				mDataList.get(mFromPos).lifeid=info.id;
				mDataList.get(mFromPos).lifecontent=info.content;
				mDataList.get(mFromPos).eventdate=date;
				mWeiboDailyDetailViewList.get(getIndex(mFromPos)).updateData(mDataList.get(mFromPos));
				setUserState();
				
				int sid =mDataList.get(mFromPos).getSid();
				if (!returnChangeSIDs.contains(sid)) {
					returnChangeSIDs.add(sid);
				}
				
			}
			
			@Override
			public void OnStart() {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "正在保存...");
				
			}
			
			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, param.error);
			}
		});
	}
	private void setBBSTopic(int typeID,String selectName){
		(new AsyncTaskSelect(selectName,typeID)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
	}
	/**
	 * Loads up to three pages around from: the one before when p is set, from itself when c is
	 * set, and the one after when n is set. Out-of-range positions are left for loadDetail to
	 * ignore.
	 */
	private void preloadDetail(boolean p,boolean c,boolean n,int from){
		if(p){
			loadDetail(from-1);
		}
		if(c){
			loadDetail(from);
		}
		if(n){
			loadDetail(from+1);
		}
	}
	/**
	 * Binds the item at pos to its pooled view. Positions at or past the end return early. A
	 * negative position, such as from-1 when from is 0, makes List.get throw
	 * IndexOutOfBoundsException, which the catch swallows, so edge pages load nothing.
	 */
	private void loadDetail(int pos){
		if(pos>=mDataList.size())
			return;
		
		try{
		mWeiboDailyDetailViewList.get(getIndex(pos)).setData(mDataList.get(pos));
		}catch(IndexOutOfBoundsException e){
		}
	}
	/**
	 * True for category 4 in a cfg_vipteam 4 team when the member's role is below 3. This is the
	 * same team and role test that blocks sharing in getPermitShareBBS.
	 */
	private boolean isEdit2Reply(){
		return  (mDataList.get(mFromPos).category == 4 &&
				getUsersInfoUtil().getTeam().cfg_vipteam == 4 && getUsersInfoUtil().getMember().role < 3);
	}
}
