/*
 * A fragment with two switchable panes: a diary list, held in a WeixiaoJishiLinerlayout inside the
 * wxjishilayout frame, and a grid of years backed by LifeModel. The root view is inflated once in
 * onCreate and returned unchanged by onCreateView, so every view exists before the host calls
 * setVisible or onThisActivityResult. The host must supply OnPersonMainFragmentCallFun before any
 * title, arrow or topic-change code runs, because those paths call it without a null check. Each
 * pane loads once when first shown, through the first-load flags. After that it reloads on reload
 * taps, activity results or topic changes, while the topic list is fetched in the background and
 * swapped in when the fetch completes.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.TopicCountInfo;
import com.elranex.minioa.interfaces.OnPersonMainFragmentCallFun;
import com.elranex.minioa.interfaces.WGPopAdapterItem;
import com.elranex.minioa.mvc.model.LifeModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.JishiDistributionActivity;
import com.elranex.minioa.ui.JishiSearchActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.ManagerJishiCategoryActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.ui.life.LifeListActivity;
import com.elranex.minioa.ui.life.LifeScheduleActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.Pop.JishiTopicMenuPop;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;
import com.elranex.minioa.widget.StatusList.WeixiaoJishiLinerlayout;
import com.elranex.minioa.widget.wgpopmenu.WGPopAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.List;

public class JishiFragment extends Fragment {
	private Context mContext;
	private View mReloadView;
	private View mAddBtn;
	private WeixiaoJishiLinerlayout mJishiLayout;
	private OnPersonMainFragmentCallFun mOnPersonMainFragmentCallFun;
	private List<TopicCountInfo> mTopicCountInfoList;
	private PopAdapter mPopAdapter;
	private FrameLayout mMainView;
	private FrameLayout mJiShiLayout;
	private FrameLayout mLifeLayout;
	private View mPross;
	private GridView mGridView;
	/**
	 * Request codes for the year screens, matched in onThisActivityResult. Those screens are
	 * started through getActivity().startActivityForResult, so their results reach the host
	 * activity rather than this fragment.
	 */
	private int CODE_CREATE = 12973;
	private int CODE_LIST = 12974;
	private TopicCountInfo mCurrentTopicCountInfo;
	private Adapter mAdapter;
	/**
	 * Fired by the diary list when its topics change. It refreshes the host's topic state and then
	 * this fragment's own topic list.
	 */
	private WeixiaoJishiLinerlayout.OnTopicChangedListener mOnTopicChangedListener = new WeixiaoJishiLinerlayout.OnTopicChangedListener() {

		@Override
		public void OnTopicChanged() {
			mOnPersonMainFragmentCallFun.loadTopic();
			loadTopicData();
		}
	};
	/**
	 * Width in pixels of one fifth of the grid, computed lazily in getView. While it is 0,
	 * bindContent computes zero margins.
	 */
	private int itemWidth = 0;
	private LifeModel mModel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Inflating here rather than in onCreateView means iniView can wire every child view up
		// front, and onCreateView hands back this same instance.
		mMainView = (FrameLayout)View.inflate(mContext, R.layout.fragment_jishi, null);
		iniView();
	}

	/**
	 * Type 0 shows the diary pane and any other value shows the year pane. loadFiratData then
	 * loads the newly visible pane only if it has never been loaded.
	 */
	public void setVisible(int type){
		if(type == 0){
			mLifeLayout.setVisibility(View.GONE);
			mJiShiLayout.setVisibility(View.VISIBLE);
		}else{
			mJiShiLayout.setVisibility(View.GONE);
			mLifeLayout.setVisibility(View.VISIBLE);
		}
		loadFiratData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mMainView;
	}

	private void iniView(){
		mJiShiLayout = (FrameLayout) FuncUtil.findView(mMainView, R.id.wxjishilayout);
		mReloadView = FuncUtil.findView(mMainView, R.id.reloadview);
		// The reload view decides which pane to reload from visibility, then hides itself. It is
		// shown again only by a life-data error or by onNoNet.
		mReloadView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if(mJiShiLayout.getVisibility()==View.VISIBLE){
					loadData();
				}else{
					loadLifeData();
				}

				v.setVisibility(View.GONE);
			}
		});
		mAddBtn = FuncUtil.findView(mJiShiLayout, R.id.add_new_style);
		mAddBtn.setOnClickListener(new OnClickListenerAdd());
		mJishiLayout = new WeixiaoJishiLinerlayout(mContext);
		mJishiLayout.setOnTopicChangedListener(mOnTopicChangedListener);
		mJishiLayout.setOnRefreshCompleteListener(new onRefreshCompleteListener());
		mJishiLayout.setEmptyContentTipText("没有日记，点击右下角按钮添加");
		mJishiLayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
		// Index 0 puts the list beneath the frame's existing children, so the add button stays
		// drawn on top of it.
		mJiShiLayout.addView(mJishiLayout, 0,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		iniLifeView();
	}
	/**
	 * Shows the progress view while the model fetches. On error it reveals the reload view; on
	 * success it only notifies the adapter, which reads everything straight from mModel.
	 */
	private void loadLifeData(){
		mModel.loadData(new OnOAHttpTaskListener() {
			@Override public void OnStart() {
				mPross.setVisibility(View.VISIBLE);
			}

			@Override public void OnError(OAHttpTaskParam param) {
				mPross.setVisibility(View.GONE);
				mReloadView.setVisibility(View.VISIBLE);
			}

			@Override public void onSuccess(OAHttpTaskParam param) {
				mPross.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				Log.i("itemWidth", "itemWidth: 通知");
			}
		});

	}
	private void iniLifeView(){
		mModel = new LifeModel(mContext);
		mLifeLayout = (FrameLayout) FuncUtil.findView(mMainView, R.id.lifelayout);
		mGridView = (GridView)FuncUtil.findView(mLifeLayout,R.id.gridview);
		mPross = FuncUtil.findView(mLifeLayout, R.id.view_head_progressbar);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A year with no child entries opens the scheduler to create one, passing the year
				// under "date". Otherwise the year's list opens under "year". Both results return
				// through CODE_CREATE or CODE_LIST.
				if(mModel.getChildCount(position) == 0){
					int year = mModel.getYear(position);
					Intent intent = new Intent(mContext, LifeScheduleActivity.class);
					intent.putExtra("date",year);
					getActivity().startActivityForResult(intent, CODE_CREATE);
				}else{
					int year = mModel.getYear(position);
					Intent intent = new Intent(mContext, LifeListActivity.class);
					intent.putExtra("year",year);
					getActivity().startActivityForResult(intent, CODE_LIST);
				}

			}
		});
		mAdapter = new Adapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setSelection(45);
	}
	
	private UsersInfoUtil getUsersInfoUtil() {
		return MiniOAApplication.getInstance().getUsersInfoUtil();
	}
	private CustomListView.OnListViewSlidingDirectionListener mOnListViewSlidingDirectionListener = new CustomListView.OnListViewSlidingDirectionListener() {

		@Override
		public void onListViewSlidingUp() {
			hideAddBtn();
		}

		@Override
		public void onListViewSlidingDown() {
			showAddBtn(200);
		}
	};
	/**
	 * Animates from the current translation and alpha, so a new scroll event that interrupts a
	 * running animation continues from where it is instead of jumping. The button ends 20dp lower
	 * at alpha 0.1, and since alpha does not disable clicks it can still be tapped.
	 */
	private void hideAddBtn(){
		float alpha = mAddBtn.getAlpha();
		PropertyValuesHolder a = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), DensityUtil.dip2px(mContext, 20));
		PropertyValuesHolder b = PropertyValuesHolder.ofFloat("alpha",alpha,0.1f);
		ObjectAnimator.ofPropertyValuesHolder(mAddBtn,a,b).setDuration(200).start();
	}
	/**
	 * Reverses hideAddBtn, returning the button to translation 0 and full alpha over the given
	 * duration.
	 */
	private void showAddBtn(int duration){
		float alpha = mAddBtn.getAlpha();
		PropertyValuesHolder a = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), 0);
		PropertyValuesHolder b = PropertyValuesHolder.ofFloat("alpha",alpha,1);
		ObjectAnimator.ofPropertyValuesHolder(mAddBtn,a,b).setDuration(duration).start();
	}
	private void loadData(){
		mJishiLayout.loadData();
	}
	/**
	 * Non-OK results are ignored. Paths that reload the diary list clear isLoadFromCache first.
	 * CODE_LIST reloads only when the result carries "change" set to true, and it reads that flag
	 * from data directly, so that result needs a non-null Intent. Any unmatched code goes to the
	 * list layout's own handler and then refreshes the topics.
	 */
	public void onThisActivityResult(int requestCode, int resultCode, Intent data){
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == Constants.REQUEST_CODE_LIFE){
			mJishiLayout.isLoadFromCache = false;
			mJishiLayout.loadData();
		}else if(CODE_CREATE == requestCode){
			loadLifeData();
		}else if(CODE_LIST == requestCode && data.getBooleanExtra("change",false)){
			loadLifeData();
		}else if (requestCode == Constants.REQUEST_CODE_SEARCHJISHI) {
			mJishiLayout.isLoadFromCache = false;
			mJishiLayout.loadData();
			mOnPersonMainFragmentCallFun.loadTopic();
			loadTopicData();
		}else if (requestCode == MainActivity.HEAD_BACK_REFRESH) {
			mJishiLayout.isLoadFromCache = false;
			mJishiLayout.loadData();
		}else{
			mJishiLayout.onActivityResult(requestCode, resultCode, data);
			mOnPersonMainFragmentCallFun.loadTopic();
			loadTopicData();
		}
	}
	/**
	 * When true, onResume does the first load itself; when false, the host triggers it by calling
	 * onMyResume.
	 */
	private boolean isAutoLoadData = false;
	public void setIsAutoLoadData(boolean isAutoLoadData)
	{
		this.isAutoLoadData = isAutoLoadData;
	}
	/**
	 * Per-pane first-load flags, cleared by loadFiratData as soon as a load has been started.
	 */
	private boolean isFirstLoadData  = true;
	private boolean isFirstLoadLifeData = true;
	/**
	 * Compared with the host's current pager index so that the title and arrow change only while
	 * this page is showing.
	 */
	private int mThisPageIndex = PersonMainFragment.INDEX_JISHI;
	@Override
	public void onResume() {
		super.onResume();
		if(isAutoLoadData)
		{
			resetView();
			loadFiratData();
		}
		loadTopicData();
	}
	/**
	 * Always refreshes the title. It starts the first load only when auto-load is off, because
	 * with auto-load on onResume already handles it, leaving the first branch empty.
	 */
	public void onMyResume() {
		resetView();
		if(isAutoLoadData && isFirstLoadData){
		}else{
			if(!isAutoLoadData)
			{
				// 数据由外部控制加载  单页面第一次加载
				loadFiratData();
			}
		}
	}
	private void resetView(){
		resetArrowView();
		TopicCountInfo info = getCurrentInfo();
		// The title is " 日记 " when the current entry has neither a topic nor a category. For
		// example, the default from getCurrentInfo, (0,0), gives " 日记 "; otherwise the topic name
		// is shown, padded with spaces.
		setTitleText((info.topicid <= 0 && info.catgroy<=0)?" 日记 ":(" " + info.name+" "));
	}

	/**
	 * Both branches set the same down-arrow icon, whether or not topics have been loaded.
	 */
	private void resetArrowView(){
		if(mTopicCountInfoList == null || mTopicCountInfoList.size() == 0)
		{
			setArrow(R.drawable.ico_arrow_down_white);
		}else
		{
			setArrow(R.drawable.ico_arrow_down_white);
		}
	}
	/**
	 * Each visible pane is loaded at most once here. Its flag is cleared when the load starts, not
	 * when it succeeds, so a failed first load is retried only through the reload view or a later
	 * result.
	 */
	private void loadFiratData(){
		if(mJiShiLayout.getVisibility() == View.VISIBLE){
			if(isFirstLoadData){
				loadData();
				isFirstLoadData = false;
			}
		}
		
		if(mLifeLayout.getVisibility() == View.VISIBLE){
			if(isFirstLoadLifeData){
				loadLifeData();
				isFirstLoadLifeData = false;
			}
		}
	}
	private View.OnClickListener OnManagerListener   = new View.OnClickListener() {
		@Override public void onClick(View v) {
			showManagerPop(v);
		}
	};

	/**
	 * Menu positions 0, 1 and 2 follow the order of titles. Search opens with zero filters and
	 * addsearch false, and its REQUEST_CODE_SEARCHJISHI result triggers a full list and topic
	 * refresh.
	 */
	private void showManagerPop(View v){
		final List<String> titles = new ArrayList<String>();
		titles.add("分类");
		titles.add("分布");
		titles.add("搜索");

		final WGPopMenu menu = new WGPopMenu(mContext, 1, 1, false);
		menu.setResource(titles);
		menu.setOnItemClickListener(new WGPopAdapter.RecyclerViewOnItemClickListener() {
			@Override public void onItemClick(View view, int position) {
				menu.dismiss();
				if(position == 0){
					Intent intent = new Intent(getActivity(), ManagerJishiCategoryActivity.class);
					getActivity().startActivity(intent);
				}else if(position == 1){
					Intent intent = new Intent(getActivity(), JishiDistributionActivity.class);
					getActivity().startActivity(intent);
				}else if(position == 2){
					Intent intent = new Intent(getActivity(), JishiSearchActivity.class);
					intent.putExtra("catgroy", 0);
					intent.putExtra("topicid", 0);
					intent.putExtra("addsearch", false);
					intent.putExtra("title", "");
					getActivity().startActivityForResult(intent,
							Constants.REQUEST_CODE_SEARCHJISHI);
				}
			}
		});
		menu.show(v);
	}

	public View.OnClickListener getOnJiShiManagerClickListener() {
		return OnManagerListener;
	}

	public void setOnPersonMainFragmentCallFun(
			OnPersonMainFragmentCallFun onJiShiCallFun) {
		this.mOnPersonMainFragmentCallFun = onJiShiCallFun;
	}
	private View.OnClickListener mTitleClickListener = new View.OnClickListener() {
			@Override public void onClick(View v) {
				showJishiPop(v);
			}
		};

	public View.OnClickListener getTitleClickListener() {
		return mTitleClickListener;
	}
	/**
	 * Builds the topic menu from the most recently fetched list, which stays null until the first
	 * loadTopicData finishes. The arrow flips up while the menu is open and back down when it is
	 * dismissed.
	 */
	private void showJishiPop(View v){
		int offset = DensityUtil.dip2px(getActivity(),8);
		JishiTopicMenuPop menu = new JishiTopicMenuPop(getActivity());
		menu.setTopicData(mTopicCountInfoList);
		menu.setCheckTopic(getCurrentInfo());
		menu.setDismissListener(new PopupWindow.OnDismissListener() {
			@Override public void onDismiss() {
				setArrow(R.drawable.ico_arrow_down_white);
			}
		});
		menu.setOnTopicIdChangedListener(new JishiTopicMenuPop.OnTopicIdChangedListener() {
			// Applies the chosen category and topic as the list filter, clears the current content
			// and updates the title. The add button stays visible only for category 0, because
			// OnClickListenerAdd posts under getCurrentInfo.
			@Override public void OnChange(TopicCountInfo info) {
				int catgroy = info.catgroy;
				int topicId = info.topicid;
				mJishiLayout.setFilterCategory(catgroy, topicId);
				mJishiLayout.clearContent();
				setTitleText(
						(catgroy == 0 && topicId == 0) ? " 日记 " : (" " + info.name + " "));
				mCurrentTopicCountInfo = info;
				mAddBtn.setVisibility(info.catgroy == 0 ? View.VISIBLE : View.GONE);
			}
		});

		menu.addMenu("分类", R.drawable.jsmenu_catgroy,  new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ManagerJishiCategoryActivity.class);
				getActivity().startActivity(intent);
			}
		});
		menu.addMenu("分布", R.drawable.jsmenu_fb,  new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(getActivity(),JishiDistributionActivity.class);
				getActivity().startActivity(intent);
			}
		});
		menu.addMenu("搜索", R.drawable.jsmenu_search,  new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(getActivity(), JishiSearchActivity.class);
				intent.putExtra("catgroy", 0);
				intent.putExtra("topicid", 0);
				intent.putExtra("addsearch", true);
				intent.putExtra("title", "");
				getActivity().startActivityForResult(intent,
						Constants.REQUEST_CODE_SEARCHJISHI);
			}
		});
		menu.show(v,0,offset);

		setArrow(R.drawable.ico_arrow_up_white);
	}
	/**
	 * A non-zero icon is applied only while this page is the pager's current page. An icon of 0
	 * always passes through to the host.
	 */
	private void setArrow(int res){
		if(res != 0 && mOnPersonMainFragmentCallFun.getCurrentViewPagerIndex() != mThisPageIndex){
			return;
		}
		mOnPersonMainFragmentCallFun.setTitleIcon(res);
	}
	private void setTitleText(String text){
		if(mOnPersonMainFragmentCallFun.getCurrentViewPagerIndex()!= mThisPageIndex){
			return;
		}
		mOnPersonMainFragmentCallFun.setTitleText(text);
	}
	/**
	 * Runs the request on the pool, filling a list that belongs to this task. Entries whose total
	 * is 0 or less are dropped, and if any remain a synthetic all-diaries entry (0,0,0) is put at
	 * index 0. For example, totals 3, 0 and 5 give [all, first, third]. A null response or missing
	 * list leaves an empty list, which still replaces the previous one in onPostExecute.
	 */
	private void loadTopicData(){
		new OAHttpTaskPool() {
			List<TopicCountInfo> topicCountInfoList = new ArrayList<>();
			@Override public OAHttpTaskParam run() {
				RequestParams rp = new RequestParams();

				JSON json = MiniOAAPI.startRequest("person/getnotecount", rp);
				if (json == null) {
					return OAHttpTaskParam.get();
				}
				List<JSON> list = json.getList("list");
				if (list == null) {
					return OAHttpTaskParam.get();
				}

				for (JSON item : list) {
					int category = item.getInt("category");
					int topicid = item.getInt("topicid");
					int total = item.getInt("total");
					String topicname = item.getString("topicname");
					if(total<=0){
						continue;
					}
					topicCountInfoList.add(new TopicCountInfo(category, topicid, total, topicname));
				}

				if (topicCountInfoList.size() > 0) {
					topicCountInfoList.add(0, new TopicCountInfo(0, 0, 0, "全部日记"));
				}

				return OAHttpTaskParam.get();
			}

			@Override protected void onPostExecute(Object o) {
				mTopicCountInfoList = topicCountInfoList;
				resetArrowView();
			}
		}.execPool();

	}
	/**
	 * With no chosen topic, each call returns a fresh default object. Callers must therefore
	 * compare catgroy and topicid, as PopAdapter does, and not object identity.
	 */
	private TopicCountInfo getCurrentInfo() {
		if (mCurrentTopicCountInfo != null) {
			return mCurrentTopicCountInfo;
		} else {
			return new TopicCountInfo(0, 0, 0, "全部日记");
		}
	}
	/**
	 * Rows are checked when both catgroy and topicid match the current entry. A checked row gets
	 * the check image and green text; other rows use the text colour selector, or a fixed grey if
	 * loading that selector throws.
	 */
	class PopAdapter extends WGPopAdapter {
		public PopAdapter(Context context, List<WGPopAdapterItem> dataList, int itemRes) {
			super(context, dataList, itemRes);
			// The itemRes argument reaches super but is then replaced with this layout, so callers
			// cannot choose the row layout.
			mItemRes = R.layout.item_jishi_popmenu;
		}
		@Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(mContext).inflate(mItemRes, parent,false);
			return new ViewHolder(v);
		}
		@Override public void onBindViewHolder(final WGPopAdapter.ViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			TopicCountInfo info = (TopicCountInfo) mDataList.get(position);
			ViewHolder viewHolder = (ViewHolder)holder;
			boolean isCheck = (info.catgroy == getCurrentInfo().catgroy && info.topicid == getCurrentInfo().topicid);
			viewHolder.check.setImageResource(isCheck?R.drawable.vote_check:R.drawable.trans);
			if(isCheck){
				holder.textTv.setTextColor(Color.parseColor("#55b342"));
			}else{
				try {
					ColorStateList csl = getResources().getColorStateList(R.drawable.text_color__selector);
					holder.textTv.setTextColor(csl);
				}catch (Exception e){
					holder.textTv.setTextColor(Color.parseColor("#333333"));
				}
			}
		}

		public class ViewHolder extends WGPopAdapter.ViewHolder {
			public ImageView check;
			public ViewHolder(View v) {
				super(v);
				check = (ImageView)v.findViewById(R.id.check);
			}
		}
	}
	/**
	 * Only the no-network event has a reaction: it reveals the reload view so that the user can
	 * retry.
	 */
	private class onRefreshCompleteListener implements StatusListLinerlayout.onRefreshCompleteListener {
		@Override public void onStartRefresh() {
		}
		@Override public void onRefreshComplete() {
		}
		@Override public void onNoNet() {
			mReloadView.setVisibility(View.VISIBLE);
		}
	}
	class OnClickListenerAdd implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			TopicCountInfo info = getCurrentInfo();
			Intent intent = new Intent(mContext, PostActivity.class);
			// Posts with a fixed parameter string plus the current topic's id and name.
			// HEAD_BACK_REFRESH then makes onThisActivityResult reload the list without cache.
			intent.putExtra("parm", "{goActivity:'PostActivity',category:'10'}");
			intent.putExtra("topicid", info.topicid);
			intent.putExtra("topicname", info.name);
			getActivity().startActivityForResult(intent, MainActivity.HEAD_BACK_REFRESH);
		}
	}
	/**
	 * Holds one grid cell's year label and seven content/background pairs. The pairs map to
	 * bindContent's subPosition 0 to 6 in order.
	 */
	private class Holder{
		private TextView year;
		private TextView todo1;
		private TextView todobg1;
		private TextView todo2;
		private TextView todobg2;
		private TextView todo3;
		private TextView todobg3;
		private TextView todo4;
		private TextView todobg4;
		private TextView todo5;
		private TextView todo6;
		private TextView todobg6;
		private TextView todo7;
		private LinearLayout layout;
		private TextView todobg5;
		private TextView todobg7;

		public Holder(View mainView){
			layout = (LinearLayout)mainView.findViewById(R.id.layout);
			year = (TextView)mainView.findViewById(R.id.year);
			todo1 = (TextView)mainView.findViewById(R.id.todo1);
			todo2 = (TextView)mainView.findViewById(R.id.todo2);
			todo3 = (TextView)mainView.findViewById(R.id.todo3);
			todo4 = (TextView)mainView.findViewById(R.id.todo4);
			todo5 = (TextView)mainView.findViewById(R.id.todo5);
			todo6 = (TextView)mainView.findViewById(R.id.todo6);
			todo7 = (TextView)mainView.findViewById(R.id.todo7);
			todobg1 = (TextView)mainView.findViewById(R.id.todobg1);
			todobg2 = (TextView)mainView.findViewById(R.id.todobg2);
			todobg3 = (TextView)mainView.findViewById(R.id.todobg3);
			todobg4 = (TextView)mainView.findViewById(R.id.todobg4);
			todobg5 = (TextView)mainView.findViewById(R.id.todobg5);
			todobg6 = (TextView)mainView.findViewById(R.id.todobg6);
			todobg7 = (TextView)mainView.findViewById(R.id.todobg7);
		}
	}
	private class Adapter extends BaseAdapter {

		@Override public int getCount() {
			return mModel.getCount();
		}

		/**
		 * Returns null because clicks and binding look data up in mModel by position.
		 */
		@Override public Object getItem(int position) {
			return null;
		}

		@Override public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the Holder stored in the view's tag. The model's current year is drawn at size 16
		 * in green, and every other year at size 12 in grey.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView == null){
				convertView = View.inflate(mContext, R.layout.item_life, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			// Computed once, after the grid has been laid out. For example, a width of 1080px with
			// 5dp equal to 15px gives (1080 - 15) / 5 = 213, using integer division.
			if(itemWidth == 0 && mGridView.getWidth() > 0){
				itemWidth = (mGridView.getWidth() - DensityUtil.dip2px(mContext, 5))/5;
			}
			int year = mModel.getYear(position);
			boolean isCurrent = year == mModel.getCurrentYear();
			holder.year.setText(String.valueOf(year));
			holder.year.setTextSize(isCurrent?16:12);
			holder.year.setTextColor(Color.parseColor(isCurrent?"#55b342":"#bdb9b9"));
			bindContent(position,0,holder.todo1,holder.todobg1);
			bindContent(position,1,holder.todo2,holder.todobg2);
			bindContent(position,2,holder.todo3,holder.todobg3);
			bindContent(position,3,holder.todo4,holder.todobg4);
			bindContent(position,4,holder.todo5,holder.todobg5);
			bindContent(position,5,holder.todo6,holder.todobg6);
			bindContent(position,6,holder.todo7,holder.todobg7);


			return convertView;
		}
		private void bindContent(int position,int subPosition  ,TextView todo,TextView todoBg){
			int[] res = mModel.getMargin(position,subPosition);
			todo.setText(mModel.getContent(position,subPosition));
			todo.setTextColor(Color.parseColor("#ffffff"));
			todo.setBackgroundColor(mModel.getBGColor(position, subPosition));
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)todoBg.getLayoutParams();
			layoutParams.setMargins(itemWidth *res[0] / 2,0,itemWidth *res[1] / 2,0);
			todo.setLayoutParams(layoutParams);
		}
	}
}
