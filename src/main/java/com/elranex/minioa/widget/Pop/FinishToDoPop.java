/*
 * Shows one day's to-do list and lets the signed-in user toggle the finished state of their own
 * items. The finished ids are sent to the server when the popup is dismissed. setDate must run
 * before loadData or a dismissal, because both requests send mDate. loadData fetches
 * fmitodo/gettodolist in the background, replaces mData and rebuilds checkedIds. Each tap flips
 * one item and rebuilds checkedIds. On dismiss, if anything was toggled, finishTodo posts the ids
 * and date to fmitodo/finishtodo and passes the parsed CalenderItemInfo to the listener. The title
 * and list views are looked up in iniView, so setTitle, setDate and setHintTip need that to have
 * run.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoListEntity;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.model.CalenderItemInfo;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FinishToDoPop extends BasePop {

	private Date mDate;
	private List<FmiToDoListItem> mData = new ArrayList<FmiToDoListItem>();
	private MyAdapter  mMyAdapter;
	private ImageButton addButton;
	private ProgressBar mProgressBar;
	private ListView mListView;
	private View closeBtn;
	private TextView title,mtip;
	private ArrayList<Integer> checkedIds= new ArrayList<Integer>();
	/**
	 * Set by the first toggle and not cleared anywhere here, so every later dismissal also sends
	 * the finish request.
	 */
	private boolean changeCheck = false;
	private OnFinishedToDoListener mOnFinishedToDoListener;
	/**
	 * Cap on finished items. It is checked only when an unfinished item is turned on, so
	 * unchecking is always allowed.
	 */
	private int MAX_FINISH = 4;

	public void setOnFinishedToDoListener(OnFinishedToDoListener onFinishedToDoListener) {
		mOnFinishedToDoListener = onFinishedToDoListener;
	}
	
	private void assignViews(){
		title = (TextView) mContent.findViewById(R.id.title);
		addButton = (ImageButton) mContent.findViewById(R.id.addButton);
		closeBtn = (ImageButton) mContent.findViewById(R.id.closeButton);
		mProgressBar = (ProgressBar) mContent.findViewById(R.id.mProgressBar);
		mtip = (TextView) mContent.findViewById(R.id.mtip);
		mListView = (ListView) mContent.findViewById(R.id.mListView);
	}
	
	public void setTitle(String atitle){
		title.setText(atitle);
	}

	public FinishToDoPop(Context context) {
		super(context);
	}

	@Override
	protected View getContentView() {
		return View.inflate(mContext, R.layout.view_finishtodopop, null);
	}

	@Override
	protected void iniView() {
		assignViews();
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		mMyAdapter=new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the owner may toggle an item
				if (mData.get(position).userid != UIHelper
						.getUsersInfoUtil().getUserInfo().uid) {
					return;
				}
				
				// Example: with 4 ids checked, tapping an unfinished item shows the limit toast
				// and returns; tapping a finished one unchecks it, leaving 3.
				if (mData.get(position).finishstate == 0 && checkedIds.size() >= MAX_FINISH) {
					UIHelper.ToastMessage(mContext, "每天最多完成" + MAX_FINISH + "项计划");
					return;
				}
				changeCheck = true;
				// Flips 1 to 0; any other value becomes 1.
				mData.get(position).finishstate = (mData.get(position).finishstate == 1)?0:1;
				mMyAdapter.notifyDataSetChanged();
				// Recount so the limit check and the dismiss request see the new state.
				getCheckedId();
			}
		});
	}
	
	private void getCheckedId(){
		checkedIds.clear();
		for (FmiToDoListItem fmiToDoListItem : mData) {
			if(fmiToDoListItem.finishstate == 1){
				checkedIds.add(fmiToDoListItem.todoid);
			}
		}
	}

	@Override
	protected void create() {
		super.create();
		// mPopupWindow only exists after super.create(), so the dismiss listener is attached here.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// No request is made if the user never toggled an item.
				if(!changeCheck)return;
				finishTodo();
			}
		});
	}

	public void setDate(Date date) {
		mDate=date;
		title.setText(DateUtil.formatDate("yyyy年MM月dd日", date));
	}

	public void loadData(){
		loadData(UIHelper.getUsersInfoUtil().getUserInfo().uid);
	}

	public void loadData(final int uid) {
		new OAHttpTask(){
			@Override
			protected void start() {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("date", DateUtil.toShortDateString(mDate));
				params.add("uid", uid);
				// onlyfinish is 0 for the user's own list and 1 when viewing another user's list.
				params.add("onlyfinish", (uid == UIHelper.getUsersInfoUtil()
						.getUserInfo().uid)?0:1);
				String res = MiniOAAPI.startRequestString("fmitodo/gettodolist",
						params);
				OAHttpTaskParam oaHttpTaskParam = new OAHttpTaskParam();
				// A null or empty response becomes a network error; a response that fails to parse
				// becomes a data error.
				if (StringUtils.IsNullOrEmpty(res)) {
					oaHttpTaskParam.code = OnOAHttpTaskListener.STATE_ERROR;
					oaHttpTaskParam.error = "网络错误";
					return oaHttpTaskParam;
				}
				FmiToDoListEntity item = null;
				try {
					item = JSON.parseObject(res, FmiToDoListEntity.class);
				} catch (Exception e) {
					oaHttpTaskParam.code = OnOAHttpTaskListener.STATE_ERROR;
					oaHttpTaskParam.error = "数据错误";
					return oaHttpTaskParam;
				}
				oaHttpTaskParam.obj = item;
				return oaHttpTaskParam;
			}
			protected void onPostExecute(Object result) {
				// Hides the progress bar in every case; on error the list keeps its previous
				// contents.
				mProgressBar.setVisibility(View.GONE);
				OAHttpTaskParam  oaHttpTaskParam=  (OAHttpTaskParam) result;
				if(oaHttpTaskParam.code == OnOAHttpTaskListener.STATE_ERROR){
					UIHelper.ToastMessage(mContext, oaHttpTaskParam.error);	
					return;
				}
				FmiToDoListEntity fmiToDoListEntity = (FmiToDoListEntity) oaHttpTaskParam.obj;
				// Replaces the list wholesale, then checkedIds is recomputed from the server's
				// finish states.
				mData.clear();
				mData.addAll(fmiToDoListEntity.list);
				mMyAdapter.notifyDataSetChanged();				
				getCheckedId();
			}
		}.exec();
	}
	
	private void finishTodo(){
		new OAHttpTask(){

			@Override
			protected void start() {
			}

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				// Ids are joined with commas, e.g. [3, 7] is sent as "3,7".
				params.add("id", StringUtils.joinInteger(",", checkedIds));
				params.add("date", DateUtil.toShortDateString(mDate));
				String res = MiniOAAPI.startRequestString("fmitodo/finishtodo",
						params);
				OAHttpTaskParam oaHttpTaskParam = new OAHttpTaskParam();
				if (StringUtils.IsNullOrEmpty(res)) {
					oaHttpTaskParam.code = OnOAHttpTaskListener.STATE_ERROR;
					oaHttpTaskParam.error = "网络错误";
					return oaHttpTaskParam;
				}
				CalenderItemInfo item = null;
				try {
					item = JSON.parseObject(res, CalenderItemInfo.class);
				} catch (Exception e) {
					oaHttpTaskParam.code = OnOAHttpTaskListener.STATE_ERROR;
					oaHttpTaskParam.error = "数据错误";
					return oaHttpTaskParam;
				}
				oaHttpTaskParam.obj = item;
				return oaHttpTaskParam;
			}
			
			protected void onPostExecute(Object result) {
				OAHttpTaskParam  oaHttpTaskParam=  (OAHttpTaskParam) result;
				// Only STATE_SUCCEED reaches the listener; any other code shows the error text.
				if(oaHttpTaskParam.code == OnOAHttpTaskListener.STATE_SUCCEED){
					if(mOnFinishedToDoListener!=null){
						CalenderItemInfo ciiInfo = (CalenderItemInfo) oaHttpTaskParam.obj;
						mOnFinishedToDoListener.onSucceed(ciiInfo);
					}
				}else{
					UIHelper.ToastMessage(mContext, oaHttpTaskParam.error);	
				}
			}
		}.exec();
	}

	private class MyAdapter extends BaseAdapter
	{

		@Override
		public FmiToDoListItem getItem(int position) 
		{
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() 
		{
			return mData==null ? 0 : mData.size();
		}
		
		@Override
		public void notifyDataSetChanged() 
		{
			super.notifyDataSetChanged();
			// Every data change goes through this override, so the empty tip shows exactly when
			// the list has no items.
			mtip.setVisibility((getCount()==0) ? View.VISIBLE : View.GONE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Holder holder;
			// New rows inflate the layout and build a Holder, which tags itself onto the row;
			// recycled rows read that tag back.
			if(convertView== null)
			{
				convertView = View.inflate(mContext, R.layout.item_fmifinishedtodo, null);  
				holder = new Holder(convertView);
			}
			else {
				holder = (Holder) convertView.getTag();
			}
			FmiToDoListItem item = mData.get(position);			
					
			String content = item.content;			
			holder.content.setText(content);
			// finishstate 1 shows the checked image; any other value shows the unchecked one.
			if(item.finishstate ==1){
				holder.imageview.setImageResource(R.drawable.checked_s);	
			}else{
				holder.imageview.setImageResource(R.drawable.checked_s_un);
			}
						
			return convertView;
		}
		

	}
	
	class Holder {
		public TextView content,finisheddate;
		public ImageView imageview;

		public Holder(View convertView) {
			content=(TextView) FuncUtil.findView(convertView,R.id.content);
			finisheddate=(TextView) FuncUtil.findView(convertView,R.id.finisheddate);
			imageview=(ImageView) FuncUtil.findView(convertView,R.id.finish);
			// Rows in this popup always show the finish image and always hide the finished date.
			imageview.setVisibility(View.VISIBLE);
			finisheddate.setVisibility(View.GONE);
			convertView.setTag(this);//convertView与holder关联
		}
	}
	
	public interface OnFinishedToDoListener
	{
		 void onSucceed(CalenderItemInfo ciiInfo);
	}

	public void setHintTip(String s) {
		mtip.setText(s);		
	}
}
