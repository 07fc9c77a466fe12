/*
 * Shows one status as a list header, with its title, body and vote views stacked in that order,
 * above the list of its replies. The replies are fetched with the current member's mid and the
 * status's sid. setStatus must run after the header views exist and before loadData, because the
 * fetch reads mStatus.sid. setVoteData fills the vote view separately. Load-more is forced off,
 * and once each refresh completes the reply-count label is set from the total recorded on page 1.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.model.VoteDataModel;
import com.elranex.minioa.mvc.view.weiboview.WeiboBodyView;
import com.elranex.minioa.mvc.view.weiboview.WeiboTitleView;
import com.elranex.minioa.mvc.view.weiboview.WeiboVoteView;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;
import java.util.List;

public class SpecialDetailLinerlayout extends TopicListLinerlayout
{
	private WeiboTitleView mWeiboTitleView;
	private WeiboBodyView mWeiboBodyView;
	private WeiboVoteView mWeiboVoteView;
	private LinearLayout mHeaderView;
	private TextView mReplyCount;
	private Statuses mStatus;
	private int mPid = 0;
	public SpecialDetailLinerlayout(Context context, int category,
			String keywords, int topicid, String sdate, int onlyimportant,
			int topStatus, Category.TopStatus _toptatus) {
		super(context, category, keywords, topicid, sdate, onlyimportant,
				topStatus, _toptatus);
		setEmptyContentTipText("");
	}
	/**
	 * Shows the placeholder image, hides the text tip, scrolls to the top and then starts a
	 * background refresh.
	 */
	public void loadData() {
		placeImage.setVisibility(VISIBLE);
		placeTextView.setVisibility(GONE);
		contentListView.setSelection(0);
		AsyncTaskRefresh task = new AsyncTaskRefresh();
		task.execute();
	}
	@Override
	protected void iniThisView() {
		// Turns off the base list's optional features and cache loading, so replies are only read
		// fresh from the server.
		this.handleWeak = false;
		this.isSHowLinkBBS = false;
		this.isShowStarView = false;
		this.isShowSummary = true;
		this.openScrollSpeedUp = false;
		this.isLoadFromCache = false;
		this.handleSpecail = false;	
		contentListView.setCanLoadMore(false);
		setOnRefreshCompleteListener(new onRefreshCompleteListener() {

			@Override
			public void onStartRefresh() {
				
			}

			@Override
			public void onRefreshComplete() {
				
				// mTotalCount is filled by setStatusCount, so the label shows the server's
				// recordcount rather than the number of rows received.
				mReplyCount.setText("回帖" + mTotalCount + "条");
			}

			@Override
			public void onNoNet() {
				
			}

		});
	}
	/**
	 * Ignores the argument, so load-more stays off even when the base class or a caller asks for
	 * it.
	 */
	@Override
	public void setCanLoadMore(boolean isCanLoadMore){
		contentListView.setCanLoadMore(false);
	}
	@Override
	public void setCanRefresh(boolean isCanRefresh){
		contentListView.setCanRefresh(isCanRefresh);
	}

	@Override
	protected void addHeaderView() {
		// The three views are inserted at indexes 0, 1 and 2, ahead of whatever the inflated
		// layout already holds, including the reply-count view.
		mHeaderView = (LinearLayout) View.inflate(getContext(),
				R.layout.view_specialdetail_header, null);
		mReplyCount = (TextView) FuncUtil.findView(mHeaderView, R.id.replycount);
		mWeiboTitleView = new WeiboTitleView(getContext());
		mWeiboBodyView = new WeiboBodyView(getContext());
		
		mWeiboTitleView.getView().setPadding(0, DensityUtil.dip2px(getContext(), 10), 0, DensityUtil.dip2px(getContext(), 10));
		mHeaderView.addView(mWeiboTitleView.getView(), 0, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		
		mWeiboBodyView.getView().setPadding(DensityUtil.dip2px(getContext(), 10), DensityUtil.dip2px(getContext(), 10), DensityUtil.dip2px(getContext(), 10), 0);
		mHeaderView.addView(mWeiboBodyView.getView(), 1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		mWeiboVoteView = new WeiboVoteView(getContext());
		mHeaderView.addView(mWeiboVoteView.getView(), 2, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		contentListView.addHeaderView(mHeaderView);
	}
	
	@Override
	protected JSON invokeMethod() {
		return MiniOAAPI.GetStatusComments(getMid(), getPid(), 0);
	}
	
	@Override
	protected List<JSON> getStatusesJson(JSON json)
	{
		// Records the total before returning the rows held under "comments".
		this.setStatusCount(json);
		return json.getList("comments");
	}
	@Override
	protected void setStatusCount(JSON json)
	{
		// Only the first page's response sets the total, so a later page cannot overwrite it.
		if (page != 1)
			return;
		mTotalCount = json.getInt("recordcount", 0);
	}
	private int getPid()
	{
		return mStatus.sid;
		
	}
	
	private int getMid()
	{
		return getUsersInfoUtil().getMember().mid;
	}
	
	public void setStatus(Statuses status)
	{
		mStatus  =status;
		// The body view takes a list, so the single status is wrapped in a one-element list.
		mWeiboTitleView.setDataSrouce(status);
		mWeiboVoteView.setMember(mStatus.getMember());
		mWeiboVoteView.setTid(mStatus.getMember().getTid());
		ArrayList<Statuses> statuese = new ArrayList<Statuses>();
		statuese.add(mStatus);
		mWeiboBodyView.setDataSrouce(statuese);
	}
	
	public void setVoteData(VoteDataModel voteDataModel,ArrayList<Integer> voteArray)
	{
		mWeiboVoteView.setDataSrouce(voteDataModel);
		mWeiboVoteView.setVoteState(voteArray);
	}
	
	protected void onEditStatusFinish()
	{
		// Counts the rows now in the adapter instead of using the server total, and hides the
		// label when there are no replies.
		int count = listViewAdapter.getCount();
		mReplyCount.setText("回帖" + count + "条");
		mReplyCount.setVisibility(count == 0 ? GONE :VISIBLE);
	}
}
