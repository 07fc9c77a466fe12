/*
 * Wraps a WeiboLinerlayout status feed in an inflated LinearLayout that starts hidden, and
 * forwards loading, refresh, lifecycle and activity-result calls to it. writeWeibo opens
 * PostActivity for a new post, launching through an injected OnStartActivityForResultInterface
 * when one is set, or else through the context cast to Activity. Scroll-direction events from the
 * feed become hide or show requests for a menu-bar listener. The public popupWindow is not created
 * here, so a caller must assign it before onAddWeibo toggles it with a rotating button animation.
 */
package com.elranex.minioa.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.interfaces.OnStartActivityForResultInterface;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;
import com.elranex.minioa.widget.StatusList.WeiboLinerlayout;

import java.util.List;

public class Weibo  implements CustomListView.OnListViewSlidingDirectionListener{
	/**
	 * Assigned by the caller; onAddWeibo dereferences it.
	 */
	public PopupWindow popupWindow; 
	public LinearLayout mMainView;
	public WeiboLinerlayout mWeiboLayout;
	private LayoutInflater mInflater;
	public OnStartActivityForResultInterface mOnStartActivityForResultInterface;
	private Context mCtx;
	
	/**
	 * Set by onAddWeibo and used by OnMenuDismissListener for the reverse rotation, so onAddWeibo
	 * must run before that listener fires.
	 */
	ImageView addImageView;

	public void setCanLoadMore(boolean v)
	{
		mWeiboLayout.setCanLoadMore(v);
	}
	public void loadB52WorkTJData()
	{
		mWeiboLayout.loadB52WorkTJData();
	}
	
	public UsersInfoUtil getUsersInfoUtil()
	{
		return UIHelper.getUsersInfoUtil();
	}
	
	/**
	 * A pull-to-refresh reloads only the work-statistics data; the no-network and completion
	 * events do nothing.
	 */
	class OnWeiboRefreshCompleteListener implements StatusListLinerlayout.onRefreshCompleteListener
	{
		@Override
		public void onStartRefresh() {
			mWeiboLayout.loadB52WorkTJData();
		}

		@Override
		public void onNoNet() {
		}

		@Override
		public void onRefreshComplete() {
		}
		
		/**
		 * Shows a guide tip at most once. It skips when the team's cfg_weiboself is not 1, when
		 * the stored flag is already "1", or when the feed is empty; after scanning a non-empty
		 * feed, it stores "1" whether or not the tip was shown.
		 */
		private void doShowWeiboSelfHint()
		{
			if(getUsersInfoUtil().getTeam().cfg_weiboself != 1)
			{
				return;
			}
			
			//检测是否需要提示
			if(DbHelper.getValue(mCtx, "weiboself_write_hint").equals("1"))
			{
				return;
			}

			List<Statuses> list = mWeiboLayout.getStatusesList();
			if(list.size() == 0)
			{
				return;
			}
			
			//列表中已有自己发的内容时不再提示
			boolean needHint = false;
			// needHint becomes true once a status by the logged-in user is found, which suppresses
			// the tip.
			for(int i=0;i<list.size();i++)
			{
				if(list.get(i).member.uid == getUsersInfoUtil().getLoginUser().UserID)
				{
					needHint = true;
					break;
				}
			}
			
			if(!needHint)
			{
				String tip = "点击屏幕右下方的发帖按钮\n发布内容";
				// The customer-service team gets wording about asking a question instead of
				// posting.
				if(FuncUtil.isKeFuTeamOfCurrentTeam())
				{
					tip = "点击屏幕右下方的提问按钮\n发起提问";
				}
				UIHelper.showGuideTipDialog(mCtx, tip);
			}

			DbHelper.setValue(mCtx, "weiboself_write_hint", "1");
		}
	}
	
	public Weibo(Context ctx)
	{
		mCtx = ctx ;  
		// Inflated without attaching to a parent; getLayout hands it to the caller to place.
		mMainView = (LinearLayout)LayoutInflater.from(ctx).inflate(R.layout.activity_weibo, null,false);
		mInflater = LayoutInflater.from(ctx);
		
		mWeiboLayout =  new WeiboLinerlayout(ctx);
		mWeiboLayout.isWeibo = true;
		mWeiboLayout.setOnRefreshCompleteListener(new OnWeiboRefreshCompleteListener());
		
		// Index 0 puts the feed before any children already in the layout.
		mMainView.addView(mWeiboLayout,0);
		// Starts hidden until the caller uses setVisibility.
		mMainView.setVisibility(View.GONE);
		mWeiboLayout.setEmptyContentTipText("点右下角按钮，添加内容\n或左右滑动，先熟悉看看");
		mWeiboLayout.setOnListViewSlidingDirectionListener(this);
	}
	
	public void showRefreshing()
	{
		mWeiboLayout.contentListView.setHeadStateRefreshing();
		mWeiboLayout.placeImage.setVisibility(View.VISIBLE);
		mWeiboLayout.placeTextView.setVisibility(View.GONE);
	}
	
	public void onRefreshComplete()
	{
		mWeiboLayout.contentListView.onRefreshComplete();
	}
	
	
	/**
	 * Launches PostActivity with a parm string holding category 4 and the member's mid and tid;
	 * the result comes back with MainActivity.HEAD_BACK_REFRESH.
	 */
	public void writeWeibo(boolean asr)
	{
		int tid = getUsersInfoUtil().getMember().tid;
		int mid = getUsersInfoUtil().getMember().mid;
		boolean isSchoolTeam = FuncUtil.isSchoolTeamOfCurrentTeam();
		
		String category="4";
		String parm = "{goActivity:'PostActivity',category:'"+ category+"',mid:'" + mid+"',tid:'" + tid+"'}";
		Intent i = new Intent(mCtx, PostActivity.class);
		i.putExtra("parm", parm);
		
		// School teams open the editor with the learning-task topic preselected.
		if(isSchoolTeam)
		{
			i.putExtra("topicid", Constants.TOPIC_LEARNTASK);
			i.putExtra("topicname", "作业");
		}
		
		if(asr)
		{
			i.putExtra("isAsk", true);
		}
		
		// Video posting is allowed only when the member's postvideo is 1.
		boolean postvideo = false;
		if(getUsersInfoUtil().getMember().postvideo == 1)
		{
			postvideo = true;
		}
		
		i.putExtra("postvideo", postvideo);
		
		startActivityForResult(i, MainActivity.HEAD_BACK_REFRESH);
	}

	public void setVisibility(int visib)
	{
		mMainView.setVisibility(visib);
	}
	
	public Boolean isVisibility()
	{
		return mMainView.getVisibility() != View.GONE;
	}
	public LinearLayout getLayout()
	{
		return mMainView;
	}
	
	public void loadData()
	{
		// Skips loading when there is no team or tid is 0 or less.
		if(UIHelper.getUsersInfoUtil().getTeam() != null && UIHelper.getUsersInfoUtil().getTeam().tid > 0)
		{
			mWeiboLayout.loadData();
		}
	}
	
	public void clearContent()
	{
		// Clears both the status list and the work-statistics data.
		mWeiboLayout.clearContent();
		mWeiboLayout.clearB52WorkTJData();
	}
	
	public void replyAdd(int type)
	{
		mWeiboLayout.replyAdd(type);
	}
	public void setIsLoadFromCache(boolean v)
	{
		mWeiboLayout.isLoadFromCache = v;
	}
	
	/**
	 * The forward rotation plays on every call, including the one that closes the menu; the popup
	 * then toggles, opening below bottommenuLayout.
	 */
	public void onAddWeibo(FrameLayout bottommenuLayout,ImageView iv)
	{
		this.addImageView = iv;
		
		Animation rotateAnimation = AnimationUtils.loadAnimation(mCtx,
				R.anim.addbutton_rotate1);

		rotateAnimation.setFillAfter(true);
		iv.startAnimation(rotateAnimation);
		
		if (this.popupWindow.isShowing()) { 
			this.popupWindow.dismiss(); 
		} 
		else { 
			this.popupWindow.showAsDropDown(bottommenuLayout);
			
		}
	}
	
	
	
	private class OnMenuDismissListener implements PopupWindow.OnDismissListener
	{

		@Override
		public void onDismiss() {
			
			Animation rotateAnimation = AnimationUtils.loadAnimation(mCtx, R.anim.addbutton_rotate2);
			rotateAnimation.setFillAfter(true);
			addImageView.startAnimation(rotateAnimation);
			
		}
	}
	
	private OnMenuBarVisibaleListener mMenuBarVisibaleListener;
	public static interface OnMenuBarVisibaleListener 
	{
		public void onHiddenMenuBar();
		public void onShowMenuBar();
	}
	
	/**
	 * Scrolling up hides the menu bar and scrolling down shows it; both do nothing without a
	 * listener.
	 */
	@Override
	public void onListViewSlidingUp() {
		if(mMenuBarVisibaleListener != null)
		{
			mMenuBarVisibaleListener.onHiddenMenuBar();
		}
		
	}
	@Override
	public void onListViewSlidingDown() {
		if(mMenuBarVisibaleListener != null)
		{
			mMenuBarVisibaleListener.onShowMenuBar();
		}
		
	}
	public void setOnMenuBarVisibaleListener(OnMenuBarVisibaleListener lis)
	{
		mMenuBarVisibaleListener = lis;
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mWeiboLayout.onActivityResult(requestCode, resultCode, data);
	}
	
	public void scrollToTop()
	{
		mWeiboLayout.scrollToTop();
	}
	
	public void onDestroy()
	{
		mWeiboLayout.onDestroy();
	}
	public void onResume()
	{
		mWeiboLayout.onResume();
	}
	public void onPause()
	{
		mWeiboLayout.onPause();
	}
	
	/**
	 * The same interface goes to the feed, so launches from here and from the feed take the same
	 * route.
	 */
	public void setOnStartActivityForResultInterface(OnStartActivityForResultInterface onStartActivityForResultInterface)
	{
		mOnStartActivityForResultInterface = onStartActivityForResultInterface;
		mWeiboLayout.setOnStartActivityForResultInterface(onStartActivityForResultInterface);
	}
	
	/**
	 * Without an injected interface, mCtx must be an Activity for this cast.
	 */
	protected void startActivityForResult(Intent i, int type) {
		if(mOnStartActivityForResultInterface == null)
		{
			((Activity)mCtx).startActivityForResult(i, type);
		}
		else
		{
			mOnStartActivityForResultInterface.startActivityForResult(i, type);
		}
		
	}
}
