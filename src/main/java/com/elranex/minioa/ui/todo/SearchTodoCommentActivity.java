package com.elranex.minioa.ui.todo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.entity.FmiToDoCommentList;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.SearchPopWindow;
import com.elranex.minioa.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

public class SearchTodoCommentActivity extends BaseActivity2 {

	private CustomListView mListView;
	private CommentAdapter mCommentAdapter;
	/**
	 * Backing list for CommentAdapter; a new search and any page-one result clear it, and later
	 * pages append to it.
	 */
	private List<FmiToDoComment> mComments = new ArrayList<>();
	private View commentTip;
	private View mLoadingView;
	/**
	 * Set by the first search; until then, cancel closes the screen.
	 */
	private boolean mIsSearched = false;
	
	private int mPage = 1;
	private String mKey = "";
	/**
	 * Search generation counter, bumped on each new search so that stale responses can be
	 * recognised.
	 */
	private int mSearchId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_comment);
		iniView();
	}
	private SearchView mSearchView;
	private void iniView(){
		setTitleText("搜索");
		mSearchView = new SearchView(this);
		mSearchView.setHint("输入习惯记录关键字");
		mSearchView.setOnSearch(new SearchPopWindow.OnSearch() {
			@Override
			public void search(String key) {
				mIsSearched = true;
				mSearchId++;
				mKey = key;
				mPage = 1;
				// Clearing right away empties the shown list while the new search loads.
				mComments.clear();
				mCommentAdapter.notifyDataSetChanged();
				loadComment(true);
			}
		});
		
		mSearchView.setCancelOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mIsSearched){
					finish();
				}
			}
		});
		((LinearLayout)findView(R.id.container)).addView(mSearchView.getView(), 0);
		mListView = (CustomListView) findView(R.id.listview);
		commentTip = findView(R.id.tip);
		mLoadingView =findView(R.id.loading);
		mCommentAdapter = new CommentAdapter();
		mListView.setAdapter(mCommentAdapter);
		// The search pop-up opens at once so the user can type a keyword.
		mSearchView.showSearchPop();
		mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more requests the next page without showing mLoadingView.
				mPage ++;
				loadComment(false);
			}
		});
	}
	public void loadComment(final boolean showLoading){
		// Captured now and compared in the callbacks to ignore the responses of an older search.
		final int searchId = mSearchId;
		// Filled by run and read only by onSuccess.
		final List<FmiToDoComment> result = new ArrayList<>();
		new OAHttpTask() {
			
			protected OAHttpTaskParam checkNetJSON(NetDataBaseEntity netData) {
				OAHttpTaskParam otParam = new OAHttpTaskParam();
				String message = getResources().getString(R.string.network_not_connected);
				// Fails when nothing was parsed, keeping the network-not-connected text, or when
				// the entity carries a non-empty error, which the assignment inside the condition
				// copies into message.
				if(netData == null || !StringUtils.IsNullOrEmpty(message= netData.error)){
					otParam.error = message;
					otParam.code = OnOAHttpTaskListener.STATE_ERROR;
				}
				otParam.obj = netData;
				return otParam;
			}
			protected OAHttpTaskParam getErrOAHttpTaskParam(String message) {
				OAHttpTaskParam param = new OAHttpTaskParam();
				param.code = OnOAHttpTaskListener.STATE_ERROR;
				param.error = message;
				return param;
			}
			@Override
			public OAHttpTaskParam run() {
				// An empty list means no page is shown yet, so the request starts again from page
				// one.
				if(mCommentAdapter.getCount()==0){
					mPage =1;
				}
				
				// An empty key is rejected before any request is made.
				if(StringUtils.IsNullOrEmpty(mKey)){
					return getErrOAHttpTaskParam("搜索内容不能为空");
				}
				
				RequestParams params = new RequestParams();
				params.add("todotid",0);
				params.add("pageindex",mPage);
				params.add("key", mKey);
				params.add("uid",getUsersInfoUtil().getUserInfo().uid);
				String jsonS = MiniOAAPI.startRequestString("fmitodo/getcomments", params);
				if(StringUtils.IsNullOrEmpty(jsonS)){
					return getErrOAHttpTaskParam("获取数据失败");
				}
				FmiToDoCommentList json = JSON.parseObject(jsonS,FmiToDoCommentList.class);
				OAHttpTaskParam otParam = checkNetJSON(json);
				// Success needs both a passing check and a non-null list, and the total count
				// travels on in obj for setSearchTotal; every other outcome gets the generic
				// failure text, which replaces any server error message.
				if(otParam.code==OnOAHttpTaskListener.STATE_SUCCEED&&json.list!=null){
					result.addAll(json.list);
					otParam.obj = json.count;
				}else{
					otParam.code = OnOAHttpTaskListener.STATE_ERROR;
					otParam.error = "获取数据失败";
				}
				return otParam;
				
			}
		}.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
			@Override
			public void OnStart() {
				mLoadingView.setVisibility(showLoading?View.VISIBLE:View.GONE);
				// A first page hides the empty tip until results arrive.
				if(mPage ==1){
					commentTip.setVisibility(View.GONE);
				}
			}
			@Override
			public void onSuccess(OAHttpTaskParam otParam) {
				if(searchId != mSearchId){
					return;
				}
				// Page one replaces whatever the list held, and later pages append.
				if(mPage==1){
					mComments.clear();
				}
				mComments.addAll(result);
				mCommentAdapter.notifyDataSetChanged();
				mLoadingView.setVisibility(View.GONE);
				mListView.onLoadMoreComplete();
				// The empty tip shows only when the list holds nothing after the load.
				commentTip.setVisibility(mCommentAdapter.getCount()==0?View.VISIBLE:View.GONE);
				if(mPage==1){
					// The total from obj is shown only for page one.
					int count = (int)otParam.obj;
					mSearchView.setSearchTotal(count);
				}
			}

			@Override
			public void OnError(OAHttpTaskParam otParam) {
				// Same stale-search check as in onSuccess, so an old failure neither toasts nor
				// touches the page.
				if(searchId != mSearchId){
					return;
				}
				mLoadingView.setVisibility(View.GONE);
				// A failed load-more asks for the same page next time.
				if(mPage>1)
					mPage--;
				UIHelper.ToastMessage(SearchTodoCommentActivity.this, otParam.error);
				mListView.onLoadMoreComplete();
				// Keeps the empty tip in step with the list after a failure.
				commentTip.setVisibility(mCommentAdapter.getCount()==0?View.VISIBLE:View.GONE);
			}
		}).exec();
	}
	
	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mComments == null ? 0 : mComments.size();
		}

		@Override
		public Object getItem(int position) {
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CommentHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(SearchTodoCommentActivity.this, R.layout.item_fmi_comment_1,
						null);
				holder = new CommentHolder(convertView);
				// The tag holds the holder so that convertView can be reused.
				convertView.setTag(holder);
			} else {
				holder = (CommentHolder) convertView.getTag();
			}

			FmiToDoComment comment = mComments.get(position);

			UIHelper.addTextSpan(holder.content,SearchTodoCommentActivity.this,comment.content);
			
			String todo = comment.todoContent;
			if(!StringUtils.IsNullOrEmpty(todo)){
				holder.todo.setText(todo);
                holder.todo.getPaint().setFakeBoldText(true);
				holder.todo.setVisibility(View.VISIBLE);
			}else{
				holder.todo.setVisibility(View.GONE);
			}
			String dateStr = DateUtil.formatDate2Chinese(comment.adddate);
			holder.date.setText(dateStr);
			// Formatted dates without a dash take the first colour and all others the second; both
			// branches set a colour, so recycled rows never keep a stale one.
			if(!dateStr.contains("-")){
				holder.date.setTextColor(android.graphics.Color.parseColor("#FF7426"));
			}else{
				holder.date.setTextColor(android.graphics.Color.parseColor("#999999"));
			}
			
			return convertView;
		}
	}
	class CommentHolder {
		private TextView content;
		private TextView todo;
		private TextView date;

		private void assignViews(View parent) {
			todo = (TextView) parent.findViewById(R.id.todo);
			date = (TextView) parent.findViewById(R.id.date);
			content = (TextView) parent.findViewById(R.id.content);
			// The date view is forced visible whatever the layout sets.
			date.setVisibility(View.VISIBLE);
		}

		public CommentHolder(View view) {
			assignViews(view);
		}
	}
}
