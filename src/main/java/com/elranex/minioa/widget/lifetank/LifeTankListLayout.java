/*
 * Shows a paged, pull-to-refresh list of LifeTankbbs posts fetched from "fmichariot/getbbs",
 * filtered by uid, pid, tags and category. loadData, pull-to-refresh and load-more all end in
 * execTask, which runs a LoadDataTask. That task reads mPage and the filter fields, then either
 * replaces mDataSrouce (page 1) or appends to it, and MyAdapter binds each post into a recycled
 * item view. Clicking an item records mCurrentPos and opens a detail screen for a result.
 * onActivityResult then edits, removes or refetches the entry at that same position, so
 * mCurrentPos must still point at the clicked row when the result arrives.
 */
package com.elranex.minioa.widget.lifetank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.lifetank.LifeTankbbs;
import com.elranex.minioa.entity.lifetank.LifeTankbbsList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.lifetank.LifeTankPersonHomeActivity;
import com.elranex.minioa.ui.lifetank.LifeTankbbsDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.LinkView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses change behaviour by overriding the factory and hook methods (getTask, getAdapter,
 * iniListView, onMyItemLongClick) and MyAdapter's bind methods or getItemSrouceId.
 */
public class LifeTankListLayout extends LifeTankBaseLayout {
	/**
	 * One-based page index sent as "pageindex". A value of 1 means the response replaces the list,
	 * and anything higher means it is appended. The load-more listener increments it before a
	 * request, and onFail takes the increment back for pages above 1.
	 */
	protected int mPage = 1;
	/**
	 * These filter values are read each time a request is built, so set them before calling
	 * loadData.
	 */
	protected int mCategory=0;
	protected int mUid=0;
	protected int mPID=0;
	protected String mTags="";
	/**
	 * Stays null until the first page-1 success. The adapter reports zero items while it is null.
	 * A page-1 success swaps in the task's own list object, and later pages add to that object.
	 */
	protected List<LifeTankbbs> mDataSrouce;
	/**
	 * Replaced only by page-1 responses, so loading more pages keeps the unread list from the
	 * first page.
	 */
	protected List<LifeTankbbs> mUnreadDataSrouce;
	protected MyAdapter mMyAdapter;
	protected CustomListView mListView;
	protected ProgressBar mLoadingView;
	protected TextView mEmptyView;
	protected FrameLayout mMainListFrameLayout;
	protected Drawable defaultDrawable;
	protected Drawable clickImgDrawable;
	/**
	 * Data index of the last clicked or long-clicked row, with list headers already subtracted.
	 * The activity-result handlers and editBBS use it to find the entry to replace or remove.
	 */
	protected int mCurrentPos=0;
	/**
	 * When false, the empty text stays hidden even after a load leaves zero items.
	 */
	protected boolean showEmptyView=true;
	
	
	public LifeTankListLayout(Context context) {
		super(context);
		// iniView runs inside the constructor, so any subclass override of getAdapter or
		// iniListView runs before the subclass's own field initializers.
		iniView();
	}
	
	protected onthrowOutFirstVisibleItem myOnthrowOutFirstVisibleItem;
	
	/**
	 * Like ThrowOutScroll's callback, but it also passes the list view that scrolled.
	 */
	public interface onthrowOutFirstVisibleItem{
		void throwOutFirstVisibleItem(CustomListView listview,
				int firstVisibleIntem);
	}
	
	public void setOnthrowOutFirstVisibleItem(onthrowOutFirstVisibleItem mthrowOutFirstVisibleItem){
		myOnthrowOutFirstVisibleItem=mthrowOutFirstVisibleItem;
	}
	
	/**
	 * Both callbacks fire only for page-1 loads: onStartRefresh from the task's pre-execute step,
	 * and onRefreshComplete after the list has been updated, receiving the task's error text.
	 */
	public interface OnRefreshCompleteListener {
		
		void onStartRefresh();

		void onRefreshComplete(String error);
	}
	private OnRefreshCompleteListener onRefreshCompleteListener;
	
	public void setOnRefreshCompleteListener(
			OnRefreshCompleteListener onRefreshCompleteListener) {
		this.onRefreshCompleteListener = onRefreshCompleteListener;
	}
	

	/**
	 * Null until a first-page request succeeds; after that it holds whatever the server sent as
	 * unreadlist.
	 */
	public List<LifeTankbbs> getUnreadDataSrouce() {
		return mUnreadDataSrouce;
	}
	
	public void setCategory(int mCategory) {
		this.mCategory = mCategory;
	}
	
	public void setUid(int mUid) {
		this.mUid = mUid;
	}
	
	public void setPID(int pid) {
		this.mPID = pid;
	}
	
	public void setLifeTankTags(String mTags){
		this.mTags=mTags;
	}
	
	/**
	 * Empties the current list in place, keeping the same list object. It does nothing if no page
	 * has loaded yet, and it leaves the empty view untouched.
	 */
	public void clearContent(){
		if(mDataSrouce == null){
			return;
		}
		mDataSrouce.clear();
		mMyAdapter.notifyDataSetChanged();
	}

	/**
	 * Order matters: the views must be found before the adapter is attached, and the adapter must
	 * exist before the iniListView hook and the listeners, which all reference mListView and
	 * mMyAdapter.
	 */
	protected void iniView() {
		this.setOrientation(LinearLayout.VERTICAL);
		defaultDrawable = getResources().getDrawable(FuncUtil.getEmptyPic());
		clickImgDrawable = getResources().getDrawable(R.drawable.wimg);
		inflate(getContext(), R.layout.view_lifetanklistlayout, this);
		mMainListFrameLayout = (FrameLayout) findViewById(R.id.mMainListFrameLayout);
		mListView = (CustomListView) findViewById(R.id.mListView);
		mLoadingView = (ProgressBar) findViewById(R.id.mLoadingView);
		mEmptyView = (TextView) findViewById(R.id.mEmptyView);

		this.mMyAdapter = getAdapter();
		mListView.setAdapter(mMyAdapter);
		this.iniListView();

		mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page is bumped before the task runs so the request asks for the next page. A
				// failed load drops it back down.
				mPage++;
				loadMoreData();
			}
		});
		mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refeshData();
			}
		});		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parentView, View itemView,
					int pos, long id) {
				// List positions include header rows, so they are shifted to data indexes. For
				// example, with one header, position 3 becomes index 2, and a tap on the header
				// gives -1 and is ignored.
				int position =pos - mListView.getHeaderViewsCount();
				if(position < 0)
					return false;
				mCurrentPos = position;
				return onMyItemLongClick(position);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View v, int pos, long id) {
				int position =pos - mListView.getHeaderViewsCount();
				if(position < 0)
					return;
				mCurrentPos = position;
				onMyItemClick(position);
			}
		});
		
		// Scroll events are forwarded to both optional listeners, ThrowOutScroll first. Only
		// ThrowOutScroll receives scroll-state changes.
		mListView.setThrowOutScroll(new CustomListView.ThrowOutScroll() {			
			@Override
			public void throwOutFirstVisibleItem(int firstVisibleIntem) {
				if(mThrowOutScroll != null)
					mThrowOutScroll.throwOutFirstVisibleItem(firstVisibleIntem);
				
				if(myOnthrowOutFirstVisibleItem != null )
					myOnthrowOutFirstVisibleItem.throwOutFirstVisibleItem(mListView, firstVisibleIntem);
			}	
			
			@Override
			public void onScrollStateChanged(int scrollState) {
				if(mThrowOutScroll != null)
					mThrowOutScroll.onScrollStateChanged(scrollState);
			}
		});
		
	}
	
	private CustomListView.ThrowOutScroll mThrowOutScroll;
	public void setThrowOutScroll(CustomListView.ThrowOutScroll throwOutScroll) {
		mThrowOutScroll = throwOutScroll;
	}

	/**
	 * An item with pid 0 is passed to the detail screen whole as the "bbs" extra. For any other
	 * pid, only the parent's id is sent, and nothing opens when getParent returns null.
	 */
	protected void onMyItemClick(int position) {
		LifeTankbbs bbs = mMyAdapter.getItem(position);
		if (bbs.pid == 0) {
			Intent intent = new Intent(getContext(), LifeTankbbsDetailActivity.class);
			intent.putExtra("bbs", bbs);
			((Activity) getContext()).startActivityForResult(intent,Constants.REQUEST_CODE_LIFETANKDETAIL);
		} else {
			LifeTankbbs parentBbs = bbs.getParent();
			if (parentBbs != null) {
				Intent intent = new Intent(getContext(), LifeTankbbsDetailActivity.class);
				intent.putExtra("id", parentBbs.id);
				((Activity) getContext()).startActivityForResult(intent,Constants.REQUEST_CODE_LIFETANKDETAIL);
			}
		}
	}

	/**
	 * The default reports the long press as not handled. Subclasses override this to act on
	 * mCurrentPos.
	 */
	protected boolean onMyItemLongClick(int position) {
		return false;
	}
	
	protected void iniListView(){
		
	}
	
	/**
	 * Holds the y of the previous touch event, not the y where the finger went down, so each move
	 * is judged by its own step size.
	 */
	private float mPreY = 0;
	private float mChangeY = 0;
	private float mChangeYHeight=10;//触发上下滑动回调的最小距离
	/**
	 * Reports only moves larger than mChangeYHeight since the last event. For example, going from
	 * y 100 to 115 gives +15, which is a slide down; going from 100 to 105 fires nothing but still
	 * moves mPreY to 105. Returning false lets the list keep handling the touch and scroll
	 * normally.
	 */
	private void setListViewOnTouch() {
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float nowY = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mPreY = nowY;
					break;
				case MotionEvent.ACTION_MOVE:
					mChangeY = nowY - mPreY;
					// A negative step means the finger moved toward the top of the screen.
					if (mChangeY < mChangeYHeight * (-1)) {
						mListViewSlidingDirectionListener.onListViewSlidingUp();
						// 往上滑
					} else if (mChangeY > mChangeYHeight) {
						mListViewSlidingDirectionListener.onListViewSlidingDown();
						// 往下滑
					}
					mPreY = nowY;
					break;
				}
				return false;
			}
		});
	}

	private CustomListView.OnListViewSlidingDirectionListener mListViewSlidingDirectionListener;
	/**
	 * The touch listener is installed only here, so sliding callbacks start only after this setter
	 * is called.
	 */
	public void setOnListViewSlidingDirectionListener(
			CustomListView.OnListViewSlidingDirectionListener listener) {
		mListViewSlidingDirectionListener = listener;
		setListViewOnTouch();
	}

	public void addPullZoomHeaderAttachView(View view) {
		mListView.addPullZoomHeaderAttachView(view);
	}

	/**
	 * Full reload: it scrolls to the top, shows the centre spinner and restarts at page 1. The
	 * task's post-execute step hides the spinner again.
	 */
	public void loadData() {
		mListView.setSelection(0);
		mLoadingView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
		mPage = 1;
		
		this.execTask();
	}

	/**
	 * A subclass can return null from getTask to skip loading.
	 */
	protected void execTask(){
		LoadDataTask task = getTask();
		if(task == null) {
			return;
		}
		task.exec();
	}
	
	/**
	 * Unlike loadData, this keeps the scroll position and skips the spinner, because the
	 * pull-to-refresh header already shows progress.
	 */
	protected void refeshData() {
		mPage = 1;
		mEmptyView.setVisibility(View.GONE);
		this.execTask();
	}

	/**
	 * mPage was already advanced by the load-more listener before this call.
	 */
	protected void loadMoreData() {
		this.execTask();
	}

	protected LoadDataTask getTask(){
		return new LoadDataTask();
	}
	
	protected MyAdapter getAdapter() {
		return new MyAdapter();
	}
	
	/**
	 * Cancelled or failed results are ignored, and the rest are routed by request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode != Activity.RESULT_OK)
			return;
		
		if(requestCode == Constants.REQUEST_CODE_LIFETANK){
			resultForAdd();
		}
		else if(requestCode == Constants.REQUEST_CODE_LIFETANKDETAIL){
			resultForDetail(data);
		}
		else if(requestCode == Constants.REQUEST_CODE_LIFETANK_EDITBBS
				|| requestCode == Constants.REQUEST_CODE_LIFETANK_EDITBBSREPLY){
			resultForEdit(data);
		}
	}
	
	/**
	 * Replaces the clicked row with the edited post from the "lifetankbbs" extra and sets the
	 * isChange flag inherited from the base layout.
	 */
	protected void resultForEdit(Intent data){
		LifeTankbbs bbs = (LifeTankbbs)data.getSerializableExtra("lifetankbbs");
		mDataSrouce.set(mCurrentPos, bbs);
		mMyAdapter.notifyDataSetChanged();
		isChange = true;			
	}

	/**
	 * After a new post is added, the list reloads from page 1 so the new post appears.
	 */
	protected void resultForAdd(){
		loadData();
	}
	
	/**
	 * "del" is checked first and removes the row locally. Otherwise "edit" triggers a refetch of
	 * that single post from the server.
	 */
	protected void resultForDetail(Intent data){
		if(data.getBooleanExtra("del", false)){
			mDataSrouce.remove(mCurrentPos);
			mMyAdapter.notifyDataSetChanged();		
		}
		else if(data.getBooleanExtra("edit", false)){
			editBBS();
		}
	}
	
	/**
	 * Requests "fmichariot/get" with the id of the row at mCurrentPos and parses the "item" object
	 * into rs with fastjson. rs is filled only on success, and the row is replaced only on that
	 * same success path.
	 */
	private void editBBS(){
		new OAHttpTask(){
			LifeTankbbs rs;
			@Override
			public OAHttpTaskParam run() {				
				RequestParams rp = new RequestParams();
				rp.add("id", mMyAdapter.getItem(mCurrentPos).id);
				JSON json = MiniOAAPI.startRequest("fmichariot/get", rp);
				OAHttpTaskParam oaHttpTaskParam =  OAHttpTaskParam.get(json);
				if(oaHttpTaskParam.isSuc()){
					JSON itemJson = json.getJSON("item");
					rs = com.alibaba.fastjson.JSON.parseObject(itemJson.getJsonObject().toString(),LifeTankbbs.class);
				}
				return oaHttpTaskParam;
			}
			
			@Override
			protected void onPostExecute(Object result)
			{	
				OAHttpTaskParam param = (OAHttpTaskParam)result;
				if(param.isSuc()){
					isChange = true;
					mDataSrouce.set(mCurrentPos, rs);
					mMyAdapter.notifyDataSetChanged();	
				}
			}		
		}.execPool();
	}
	
	/**
	 * One instance per request. run builds the query from the shared fields and stores the fetched
	 * rows in dataList. The pre- and post-execute steps drive the header, footer, spinner and
	 * empty view. dataList starts empty, so a failed request leaves nothing to merge.
	 */
	protected class LoadDataTask extends OAHttpTaskPool {
		protected List<LifeTankbbs> dataList=new ArrayList<LifeTankbbs>();
		
		public LoadDataTask() {
		}

		@Override
		public OAHttpTaskParam run() {
			RequestParams rp = new RequestParams();
			rp.add("uid", mUid);
			rp.add("pid", mPID);
			rp.add("pageindex", mPage);
			rp.add("tags",mTags);
			rp.add("category",mCategory);
			// Three checks turn failures into error params: no response object, a response that is
			// not successful (which carries the server's error text), or a response with no list.
			// Only when all three pass is dataList assigned.
			LifeTankbbsList rs = MiniOAAPI.startRequest("fmichariot/getbbs", rp, LifeTankbbsList.class);
			if(rs == null)
				return OAHttpTaskParam.CreateErrorParam("网络错误");

			if(!rs.isSuc())
				return OAHttpTaskParam.CreateErrorParam(rs.error);
			if(rs.list == null)
				return OAHttpTaskParam.CreateErrorParam("网络错误");
			
			dataList = rs.list;				
			if(mPage==1){
				mUnreadDataSrouce = rs.unreadlist;
			}		
			return OAHttpTaskParam.get();
		}	
		
		@Override
		protected void onPreExecute() {
			mEmptyView.setVisibility(View.GONE);
			// Clamps any non-positive page back to 1 before the loading UI is chosen.
			if (mPage <= 0) {
				mPage = 1;
			}
			// Page-1 loads, whether from loadData, pull-to-refresh or an activity result, show the
			// header's refreshing state.
			if(mPage == 1) {
				mListView.setHeadStateRefreshing();
			}		

			if (mPage == 1 && onRefreshCompleteListener != null) {
				onRefreshCompleteListener.onStartRefresh();
			}
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
		}
		
		@Override
		protected void onPostExecute(Object result)
		{				
			// The spinner is always hidden. Only the indicator for the kind of load that ran
			// (header for page 1, footer for later pages) is completed.
			mLoadingView.setVisibility(View.GONE);
			if (mPage == 1) {
				mListView.onRefreshComplete();
			}
			if (mPage > 1) {
				mListView.onLoadMoreComplete();
			}
			
			OAHttpTaskParam param = (OAHttpTaskParam)result;
			if(!param.isSuc()){
				onFail(param);
			}
			else{
				onSuc();
			}
			
			// This runs after onSuc or onFail, so listeners see the list already updated.
			if (mPage == 1 && onRefreshCompleteListener != null) {
				onRefreshCompleteListener.onRefreshComplete(param.error);
			}	
			
			// Checked after the data update. For example, a failed page-1 refresh that still has
			// old rows keeps the empty text hidden.
			if (mMyAdapter.getCount() == 0 && showEmptyView) {
				mEmptyView.setVisibility(View.VISIBLE);
			} else {
				mEmptyView.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Takes back the load-more increment so the next load-more retries the same page. For
		 * example, if page 3 fails, mPage becomes 2, and the next load-more asks for 3 again. Page
		 * 1 stays at 1.
		 */
		protected void onFail(OAHttpTaskParam param){
			if (mPage > 1) {
				mPage--;				
			}
			UIHelper.ToastMessage(getContext(), param.error);
		}
		
		/**
		 * Page 1 adopts the task's list as mDataSrouce. Later pages append to it, so they rely on
		 * an earlier page-1 success.
		 */
		protected void onSuc(){
			if(mPage == 1)
				mDataSrouce = dataList;
			else
				mDataSrouce.addAll(dataList);
			
			mMyAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Cached row views, stored as the tag of each item view. A field stays null when the item
	 * layout lacks that view, which is why each bind method checks its view first.
	 */
	protected static class LifeTankItemViewCollection {		
		public LinearLayout mainlayout;
		public LinearLayout namelayout;
		
		public TextView name;
		public TextView date;
		public TextView replay;
		public CircleImageView avatar;
		public LinearLayout likelayout;
		
		public TextView title;
		public LinkView content;
		public LinearLayout infolayout;
		public LinkView bbscomment;
		public TextView agegroup;
		public View line;
		
		public TextView tags;
		
		public TextView infoStyle2;
	}
	
	protected class MyAdapter extends BaseAdapter {
		public int getCount() {
			// Treats a list that has not loaded yet as empty.
			return mDataSrouce == null ? 0 : mDataSrouce.size();
		}

		@Override
		public LifeTankbbs getItem(int position) {
			// No bounds check, so position must be a valid index into mDataSrouce.
			return mDataSrouce.get(position);
		}

		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {
			LifeTankItemViewCollection viewCollection = getItemViewHolder(position, convertView);			
			View view = loadItemView(position, convertView, viewCollection);			
			bindView(position,viewCollection);
			return view;
		}

		protected void bindView(int position, LifeTankItemViewCollection viewCollection){
			bindUserInfo(position,viewCollection);
			bindTitle(position,viewCollection);
			bindContent(position,viewCollection);
			bindTags(position,viewCollection);
			bindInfo(position,viewCollection);
			bindInfoStyle2(position,viewCollection);
		}
		
		/**
		 * Joins the tag names with " · " and appends the age-group label. For example, tags "a"
		 * and "b" with age label "x" give "a · b · x". An empty result hides the view.
		 */
		protected void bindTags(int position, LifeTankItemViewCollection viewCollection){
			// This returns early when the layout has no tags view.
			if(viewCollection.tags == null)
				return;
			LifeTankbbs bbs = getItem(position);
			String tag = "";
			if(bbs.tags != null){
				for(int i = 0; i < bbs.tags.size(); i++){
					if(!tag.isEmpty())
						tag += " · ";
					tag += bbs.tags.get(i).tag;
				}
			}
			String age = getAgeGroupText(position);
			if(!age.isEmpty()){
				if(!tag.isEmpty())
					tag+= " · ";
				tag += age;
			}
			
			viewCollection.tags.setText(tag);	
			viewCollection.tags.setVisibility(StringUtils.IsNullOrEmpty(tag)?View.GONE:View.VISIBLE);
		}
		
		protected void bindTitle(int position, LifeTankItemViewCollection viewCollection){
			if(viewCollection.title == null)
				return;
			
			String title = getTitleStr(position);
			viewCollection.title.setText(title);	
			viewCollection.title.setVisibility(StringUtils.IsNullOrEmpty(title)?View.GONE:View.VISIBLE);
		}
		
		/**
		 * Scans the AgeGroup map and parses each key as an int to compare it with the post's
		 * agegroup, so every key must be numeric. When nothing matches, it returns "", and no
		 * label is added.
		 */
		protected String getAgeGroupText(int position){
			int gid = getItem(position).agegroup;
			Map<String, String> month = Category.AgeGroup();
			for (String key : month.keySet()) {
				if(gid == Integer.parseInt(key)) {
					return month.get(key);
				}
			}
			return "";
		}
		
		protected String getTitleStr(int position){
			return getItem(position).title;	
		}
		
		/**
		 * The text is rendered through UIHelper.addTextSpanImg with clickImgDrawable. The view is
		 * hidden when the content is null or empty.
		 */
		protected void bindContent(int position, LifeTankItemViewCollection viewCollection){
			if(viewCollection.content == null)
				return;
			
			String content = getItem(position).content;
			UIHelper.addTextSpanImg(viewCollection.content, getContext(),content,clickImgDrawable);
			viewCollection.content.setVisibility(StringUtils.IsNullOrEmpty(content)?View.GONE:View.VISIBLE);
		}
		
		/**
		 * The guard checks infolayout, and replay is looked up inside it. For example, a
		 * replycount of 5 shows "5 回复  ", and 0 hides the text.
		 */
		protected void bindInfo(int position, LifeTankItemViewCollection viewCollection){
			if(viewCollection.infolayout == null)
				return;
			LifeTankbbs item = getItem(position);
			String replay = String.valueOf(item.replycount) + " 回复  ";
			viewCollection.replay.setText(replay);
			viewCollection.replay.setVisibility(item.replycount == 0?View.GONE:View.VISIBLE);
		}
		
		/**
		 * The counterpart of bindUserInfo: only category 3 posts show name and date on this single
		 * line, while their name row is hidden.
		 */
		protected void bindInfoStyle2(int position, LifeTankItemViewCollection viewCollection){
			if(viewCollection.infoStyle2 == null)
				return;
			LifeTankbbs item = getItem(position);
			String info = item.truename + "  " + DateUtil.formatDate2Chinese(item.adddate);
			viewCollection.infoStyle2.setText(info);
			viewCollection.infoStyle2.setVisibility(item.category == 3?View.VISIBLE:View.GONE);
		}
			
		/**
		 * Category 3 hides the name row. Other posts show the name, the date and the avatar,
		 * loaded through the inherited imageLoader. A fresh click listener is set on each bind, so
		 * a recycled avatar opens the post it currently shows.
		 */
		protected void bindUserInfo(int position, LifeTankItemViewCollection viewCollection){
			if(viewCollection.namelayout == null){
				return;
			}
			LifeTankbbs item = getItem(position);
			if(item.category == 3){
				viewCollection.namelayout.setVisibility(View.GONE);
				return;
			}
			viewCollection.namelayout.setVisibility(View.VISIBLE);
			String name = item.truename;
			String date = DateUtil.formatDate2Chinese(item.adddate);
			String avatar = item.avatar;
			viewCollection.name.setText(name);
			viewCollection.date.setText(date);		
			imageLoader.displayImage(avatar, viewCollection.avatar,optionsAvastar);				
			OnAvaClickListener onAvaClickListener=new OnAvaClickListener(position);
			viewCollection.avatar.setOnClickListener(onAvaClickListener);
		}
		
		/**
		 * Captures the row position at bind time and opens that post author's home screen, passing
		 * getUserInfo as the "user" extra.
		 */
		class OnAvaClickListener implements View.OnClickListener{
			int position;
			public OnAvaClickListener(int position){
				this.position=position;
			}
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), LifeTankPersonHomeActivity.class);
				intent.putExtra("user", getItem(position).getUserInfo());
				getContext().startActivity(intent);
			}
			
		}
		
		/**
		 * A null convertView gets a new, empty holder that iniItemView fills. Otherwise the holder
		 * comes from the recycled view's tag.
		 */
		protected LifeTankItemViewCollection getItemViewHolder(int position, View convertView){
			LifeTankItemViewCollection viewCollection = null;
			if (convertView == null) {
				viewCollection = new LifeTankItemViewCollection();
			} else {
				viewCollection = (LifeTankItemViewCollection) convertView.getTag();
			}
			return viewCollection;
		}
		
		/**
		 * Only a newly inflated view gets its holder attached as a tag, and a reused view keeps
		 * the one it already has.
		 */
		protected View loadItemView(int position, View convertView, LifeTankItemViewCollection viewCollection){
			if (convertView == null) {
				convertView = iniItemView(position, viewCollection, convertView);
				convertView.setTag(viewCollection);
			}			
			return convertView;
		}
		
		/**
		 * Inflates the layout from getItemSrouceId and caches the optional views. Nested views are
		 * searched only inside their parent layouts, and only when those parents exist. The title
		 * is faux-bolded, so the item layout must contain a title view.
		 */
		protected View iniItemView(int position, LifeTankItemViewCollection viewCollection, View convertView){
			if(convertView !=null)
				return convertView;			
			convertView = View.inflate(getContext(), getItemSrouceId(), null);
			
			viewCollection.mainlayout=(LinearLayout)FuncUtil.findView(convertView, R.id.mainlayout);	

			viewCollection.tags=(TextView)FuncUtil.findView(convertView, R.id.tags);	
			viewCollection.title=(TextView)FuncUtil.findView(convertView, R.id.title);	
			viewCollection.content=(LinkView)FuncUtil.findView(convertView, R.id.content);	
			viewCollection.bbscomment= (LinkView)FuncUtil.findView(convertView, R.id.bbscomment);
			
			viewCollection.namelayout=(LinearLayout)FuncUtil.findView(convertView, R.id.namelayout);		
			if(viewCollection.namelayout!=null){
				viewCollection.avatar=(CircleImageView)FuncUtil.findView(viewCollection.namelayout, R.id.avatarImageView);	
				viewCollection.name=(TextView)FuncUtil.findView(viewCollection.namelayout, R.id.name);	
				viewCollection.date=(TextView)FuncUtil.findView(viewCollection.namelayout, R.id.date);
			}

			viewCollection.infolayout=(LinearLayout)FuncUtil.findView(convertView, R.id.infolayout);		
			if(viewCollection.infolayout!=null){
				viewCollection.likelayout=(LinearLayout)FuncUtil.findView(viewCollection.infolayout, R.id.likelayout);	
				viewCollection.replay=(TextView)FuncUtil.findView(viewCollection.infolayout, R.id.replay);
			}
			viewCollection.line = FuncUtil.findView(convertView,R.id.line);
			viewCollection.infoStyle2 = (TextView)FuncUtil.findView(convertView, R.id.infostyle2);
			viewCollection.title.getPaint().setFakeBoldText(true);
			return convertView;
		}

		public long getItemId(int position) {
			// Row ids are just positions, so an id stops matching its post once rows are added or
			// removed.
			return position;
		}
		
		/**
		 * Override to use a different item layout. Any layout used here needs the ids that
		 * iniItemView looks up, at least the title.
		 */
		protected int getItemSrouceId(){
			return R.layout.item_lifetanklist;
		}
	}
}
