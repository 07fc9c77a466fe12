/*
 * Team page fragment whose views and child pages are built ahead of time by loadView and attached
 * only when onCreateView runs, so MainActivity can drive it while it is hidden or not yet added.
 * It reaches MainActivity only through OnCallMainActivityFunInterface, which may be null, so every
 * call is guarded. Team switches arrive through the Menu.OnEnterTeamListener it hands out. In that
 * order, start shows loading and empties the weibo page, OnUpdate reloads the pages, and
 * OnComplete reloads the menu, member data, notifications and the unread count. Results of screens
 * started on the host come in through onMyActivityResult. The new-message state is shared with
 * other screens through the "cleannewmessage" DbHelper value.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.business.Menu;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.interfaces.GoTeamInteface;
import com.elranex.minioa.interfaces.OnCallMainActivityFunInterface;
import com.elranex.minioa.mvc.model.WgTeamMainFragmentModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.ui.InfoActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MessageCenterActivity;
import com.elranex.minioa.ui.MoreActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.NotifyMessageHelper;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.util.VirtualTeam;

/**
 * 我的团队页：顶部是团队名、菜单键、话题键和新消息提示，下面是团队微博、日志、更多三页。
 * 主界面在加入Activity之前就调用loadView建好视图，所以菜单的进群回调、推送消息的处理
 * （NotifyMessageHelper，以setHelpView给的视图为弹框锚点）在页面未显示时也能用。
 */
public class WgTeamMainFragment extends Fragment {

	/**
	 * 设置页的请求码，与主界面打开设置时用的相同
	 */
	public static int CODE_ME_CANCEL = MainActivity.ME_CANCEL;

	/**
	 * 团队更多页（MoreActivity）的请求码
	 */
	private static final int CODE_MORE = 1300;

	/**
	 * Page positions. They are also the adapter positions in MyPagerAdapter, and getBtnIdByIndex
	 * and getIndexByBtnId map them to radio ids.
	 */
	private static final int INDEX_WEIBO = 0;
	private static final int INDEX_DAILY = 1;
	private static final int INDEX_MORE = 2;
	/**
	 * Also used as the offscreen limit in loadView.
	 */
	private static final int PAGE_COUNT = 3;

	private Activity mActivity;
	private View mMainView;
	private View mToolBar;
	private TextView mTeamNameTV;
	private View mLoadingView;
	private View mNewMessageTip;
	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private View mHelpView;

	private WGWeiboFragment mWeiboFragment;
	private DailyFragment mDailyFragment;
	private WGMoreFragment mMoreFragment;

	private OnCallMainActivityFunInterface mOnCallFunInterface;
	private WgTeamMainFragmentModel mModel;
	private NotifyMessageHelper mNotifyMessageHelper;
	/**
	 * Starts as an empty Intent, so the notify helper has one before MainActivity calls setIntent.
	 */
	private Intent mIntent = new Intent();
	private boolean mIsRWXMember = false;
	/**
	 * Set on the first resetMenu, so only that first call reads the cached list; OnComplete sets
	 * it too.
	 */
	private boolean mMenuLoaded = false;
	/**
	 * True from OnEnterTeamListener.start until OnComplete, OnFail or onRecommendTeam; OnUpdate
	 * leaves it set. While it is true, resetMenu skips the server reload.
	 */
	private boolean mEnteringTeam = false;

	/**
	 * 建立视图和子页面，必须在加入Activity之前调用
	 */
	public void loadView(Activity activity) {
		// mActivity is used instead of getActivity() throughout, because this runs before the
		// fragment is attached.
		mActivity = activity;
		mModel = new WgTeamMainFragmentModel(activity);
		// Inflated with no parent; onCreateView later detaches it from any earlier parent before
		// returning it.
		mMainView = View.inflate(activity, R.layout.fragment_wgteammain, null);

		mToolBar = mMainView.findViewById(R.id.toolbar);
		mTeamNameTV = (TextView) mMainView.findViewById(R.id.groupName);
		mLoadingView = mMainView.findViewById(R.id.head_progressbar);
		mNewMessageTip = mMainView.findViewById(R.id.newmessagetip);
		mViewPager = (ViewPager) mMainView.findViewById(R.id.teamviewpager);
		mRadioGroup = (RadioGroup) mMainView.findViewById(R.id.main_radio_button_group);

		// The left menu button and the team name both toggle the sliding menu.
		View.OnClickListener toggleListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnCallFunInterface != null)
					mOnCallFunInterface.onNeedToggle();
			}
		};
		mMainView.findViewById(R.id.menuLeft).setOnClickListener(toggleListener);
		mTeamNameTV.setOnClickListener(toggleListener);
		mMainView.findViewById(R.id.menuRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnCallFunInterface != null)
					mOnCallFunInterface.onNeedShowSecondaryMenu();
			}
		});
		mNewMessageTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearUnreadCount();
				// The unread state is cleared before leaving for the member's zone page.
				FuncUtil.gotoZone(mActivity, getUsersInfoUtil().getMember().mid);
			}
		});
		// Hidden until a team switch or an unread check shows them.
		mLoadingView.setVisibility(View.GONE);
		mNewMessageTip.setVisibility(View.GONE);

		mWeiboFragment = new WGWeiboFragment();
		mDailyFragment = new DailyFragment();
		mMoreFragment = new WGMoreFragment();
		// One instance is shared by the weibo and more pages. A tid of 0 (for example from a
		// missing extra) is dropped here.
		GoTeamInteface goTeamInteface = new GoTeamInteface() {
			@Override
			public void goTeam(int tid, int mid) {
				if (tid > 0 && mOnCallFunInterface != null)
					mOnCallFunInterface.onNeedGoInTeam(tid, mid);
			}
		};
		mWeiboFragment.setGoTeamInteface(goTeamInteface);
		mMoreFragment.setGoTeamInteface(goTeamInteface);
		// Marks the pages team-less before they are attached; WGMoreFragment records the flag and
		// builds from it later.
		if (!FuncUtil.isVaildTeam()) {
			mWeiboFragment.setNoTeamState();
			mMoreFragment.setNoTeamState();
		}

		// With a limit of 3 and only 3 pages, every page stays beside the current one, so none is
		// torn down when swiping.
		mViewPager.setOffscreenPageLimit(PAGE_COUNT);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the radio buttons in step with swipes; setCheckBtn also sets slide
				// enablement and may rebuild the more page.
				setCheckBtn(position);
			}
		});
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int index = getIndexByBtnId(checkedId);
				// 有团队时点"更多"打开团队的更多页，本页留在原来的标签
				if (index == INDEX_MORE && mViewPager.getCurrentItem() != INDEX_MORE && FuncUtil.isVaildTeam()) {
					mActivity.startActivityForResult(new Intent(mActivity, MoreActivity.class), CODE_MORE);
					// The check goes back to the current page at once, so the More tab never stays
					// selected while MoreActivity is open.
					setCheckBtn(mViewPager.getCurrentItem());
					return;
				}
				// The re-check from setCheckBtn comes back here with the current index and stops.
				// An unknown id gives -1 and is ignored.
				if (index >= 0 && mViewPager.getCurrentItem() != index)
					mViewPager.setCurrentItem(index, false);
			}
		});

		// mHelpView is still null here when MainActivity calls setHelpView after loadView;
		// setHelpView passes the anchor on later.
		mNotifyMessageHelper = new NotifyMessageHelper(activity, mHelpView, new NotifyMessageHelper.NotifyMessageHelperInterface() {
			@Override
			public void switchTeam(int tid, int mid) {
				if (mOnCallFunInterface != null)
					mOnCallFunInterface.onNeedGoInTeam(tid, mid);
			}

			@Override
			public void setIsCheckDismiss(boolean bool) {
			}

			@Override
			public void onNeedShowWgTeamView() {
				if (mOnCallFunInterface != null)
					mOnCallFunInterface.onNeedShowWgTeamView();
			}
		});
		// Hands over the current Intent; later ones arrive through setIntent.
		mNotifyMessageHelper.setIntent(mIntent);

		// Sets the title now, so the header is right before the first display.
		setTeamName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same view is returned on every call, so it is first detached from any parent left by
		// an earlier attach.
		if (mMainView.getParent() != null) {
			((ViewGroup) mMainView.getParent()).removeView(mMainView);
		}
		// 子页面要用本fragment的FragmentManager，只能在加入Activity之后设置
		if (mViewPager.getAdapter() == null) {
			// Set only once, because the child FragmentManager exists only after attach; later
			// calls keep the adapter and the selected page.
			mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
			setCheckBtn(INDEX_WEIBO);
		}
		// Undoes hideToolBar, which may have run while the person page was shown.
		mToolBar.setVisibility(View.VISIBLE);
		return mMainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 没有有效团队时由主界面调用onMyResume
		if (FuncUtil.isVaildTeam())
			onMyResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Shown again after the person page: restore the toolbar and the title, which may have
		// changed meanwhile.
		if (!hidden) {
			mToolBar.setVisibility(View.VISIBLE);
			setTeamName();
		}
	}

	public void setOnCallFun(OnCallMainActivityFunInterface onCallFun) {
		mOnCallFunInterface = onCallFun;
	}

	/**
	 * 推送消息弹框的锚点
	 */
	public void setHelpView(View helpView) {
		mHelpView = helpView;
		// Before loadView the helper is null; loadView then builds it with the stored mHelpView.
		if (mNotifyMessageHelper != null)
			mNotifyMessageHelper.setHelpView(helpView);
	}

	/**
	 * 主界面收到的Intent，可能带推送消息(pushnotifymessage及back*)
	 */
	public void setIntent(Intent intent) {
		mIntent = intent;
		if (mNotifyMessageHelper != null)
			mNotifyMessageHelper.setIntent(intent);
	}

	public void setIsRWXMember(boolean isRWXMember) {
		mIsRWXMember = isRWXMember;
	}

	/**
	 * 显示个人页时收起团队页的底部工具栏，再次显示团队页时恢复
	 */
	public void hideToolBar() {
		if (mToolBar != null)
			mToolBar.setVisibility(View.GONE);
	}

	/**
	 * 处理待处理的推送消息并刷新未读提示，页面未加入时也可调用
	 */
	public void onMyResume() {
		// Notifications are handled only once the popup has an anchor view.
		if (mNotifyMessageHelper != null && mHelpView != null)
			mNotifyMessageHelper.handleNotifyMessage();
		loadUnreadCount();
		resetMenu();
	}

	/**
	 * 重新加载菜单的团队列表：第一次读登录时缓存的列表，之后从服务器读取并检查当前团队是否还在。
	 * 正在进入团队时不加载，等进入完成（OnComplete）再加载，免得拿进入前的列表判断新进的团队已不在。
	 */
	private void resetMenu() {
		if (mOnCallFunInterface == null)
			return;
		if (!mMenuLoaded) {
			mMenuLoaded = true;
			// Arguments (false, true) on the first load; later loads use (true, false) and go to
			// menu.reset unchanged.
			mOnCallFunInterface.onNeedResetMenu(false, true);
		} else if (!mEnteringTeam) {
			mOnCallFunInterface.onNeedResetMenu(true, false);
		}
	}

	/**
	 * 侧滑菜单打开时结束下拉刷新
	 */
	public void onRefreshComplete() {
		// Pages not yet attached are skipped.
		if (mWeiboFragment.isAdded())
			mWeiboFragment.onRefreshComplete();
		if (mDailyFragment.isAdded())
			mDailyFragment.onRefreshComplete();
	}

	/**
	 * 当前团队有新的回复/@等消息
	 */
	public void handleNewMessageBroadcast(Intent intent) {
		// Persisted so the tip survives a server count of 0: loadUnreadCount treats "1" as new
		// messages.
		DbHelper.setValue(mActivity, "cleannewmessage", "1");
		setNewMessageTipVisible(true);
		if (mOnCallFunInterface != null)
			mOnCallFunInterface.setMessageReadPointViewVisible(View.VISIBLE);
	}

	public void setNewMessageTipVisible(boolean visible) {
		if (mNewMessageTip != null)
			mNewMessageTip.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 清除本页记录的新消息状态
	 */
	public void clearUnreadCount() {
		// Resets the persisted flag, so the tip stays hidden until the server reports new counts.
		DbHelper.setValue(mActivity, "cleannewmessage", "0");
		setNewMessageTipVisible(false);
	}

	/**
	 * 当前团队已不存在（被解散或移出）且没有别的团队可进：进入空团队并显示个人页，
	 * isSelect为true时再打开菜单让用户选团队
	 */
	public void setTeamSelect(boolean isSelect) {
		// Order matters: refreshTeamView reads FuncUtil.isVaildTeam, so the team and member state
		// change first.
		VirtualTeam.loginVirtualTeam();
		DbHelper.clearMemberInfo(mActivity);
		refreshTeamView();
		if (mOnCallFunInterface != null) {
			mOnCallFunInterface.onNeedShowPersonView();
			if (isSelect)
				mOnCallFunInterface.onNeedToggle();
		}
	}

	public void onMyActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch reads extras, so cancelled results and missing data are dropped together.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;

		// The join, experience-team and settings-with-goteam results all carry tid and mid; a tid
		// of 0 means nothing happens.
		if (requestCode == Constants.REQUESTCODE_FOR_CHOOSE_EXPERIENCE_TEAM_ACTIVY
				|| requestCode == Constants.REQUESTCODE_FOR_GROUP_JOIN
				|| (requestCode == CODE_ME_CANCEL && data.getBooleanExtra("goteam", false))) {
			int tid = data.getIntExtra("tid", 0);
			int mid = data.getIntExtra("mid", 0);
			if (tid > 0 && mOnCallFunInterface != null)
				mOnCallFunInterface.onNeedGoInTeam(tid, mid);
		} else if (requestCode == CODE_ME_CANCEL) {
			// Settings came back without goteam: only an avatar change is acted on here.
			if (data.getBooleanExtra("avastarChanged", false) && mOnCallFunInterface != null)
				mOnCallFunInterface.onNeedUpdateAvastar();
		} else if (requestCode == Constants.REQUESTCODE_FOR_MESSAGE_CENTER) {
			// The message center may have read the replies, so the counts are fetched again.
			loadUnreadCount();
		} else if (requestCode == CODE_MORE || requestCode == Constants.REQUESTCODE_FOR_GROUP_INFO) {
			// 更多页和"更多"标签里的群信息页返回同样的标记
			if (data.getIntExtra("updateCultureWall", 0) == 1 && mWeiboFragment.isAdded())
				mWeiboFragment.updateCultureWall();
			if (data.getBooleanExtra("quit", false)) {
				// 已退群：重新加载团队列表，由菜单换到别的团队
				if (mOnCallFunInterface != null)
					mOnCallFunInterface.onNeedResetMenu(true, false);
				// Title and more page are left as they are; the menu reload that follows the quit
				// handles the team change.
				return;
			}
			// Rebuilds the more page rows from the updated team.
			if (data.getBooleanExtra("setVipTeam", false))
				mMoreFragment.updateView();
			if (data.getBooleanExtra("updateteamname", false) || data.getBooleanExtra("updateteamlogo", false)) {
				setTeamName();
				// The menu is reset with both flags false, neither entering nor jumping to a team.
				if (mOnCallFunInterface != null)
					mOnCallFunInterface.onNeedResetMenu(false, false);
			}
		} else if (requestCode == Constants.REQUESTCODE_FOR_GROUP_INFO) {
			// 群设置里改了群名
			if (data.getBooleanExtra("updateteamname", false))
				setTeamName();
		} else if (requestCode == MainActivity.ITEM_REFRESH || requestCode == MainActivity.HEAD_BACK_REFRESH) {
			// Reloads the weibo list after an item or header change, if that page has been
			// attached.
			if (mWeiboFragment.isAdded())
				mWeiboFragment.loadData();
		}
	}

	/**
	 * 菜单进群过程的回调
	 */
	public Menu.OnEnterTeamListener getOnEnterTeamListener() {
		return new Menu.OnEnterTeamListener() {
			@Override
			public void start(int tid) {
				mEnteringTeam = true;
				// The weibo page is emptied and shows refreshing before the new team loads, so the
				// old team's posts are not left on screen.
				mLoadingView.setVisibility(View.VISIBLE);
				setNewMessageTipVisible(false);
				if (mWeiboFragment.isAdded()) {
					mWeiboFragment.clearCultureWall();
					mWeiboFragment.clearContent();
					mWeiboFragment.showRefreshing();
				}
				// Brings the team page forward even when the switch started from the person page.
				if (mOnCallFunInterface != null)
					mOnCallFunInterface.onNeedShowWgTeamView();
			}

			@Override
			public void OnUpdate() {
				// Loading hides here, but mEnteringTeam stays true until OnComplete.
				mLoadingView.setVisibility(View.GONE);
				refreshAfterSwitchTeam();
			}

			@Override
			public void OnComplete() {
				mLoadingView.setVisibility(View.GONE);
				mEnteringTeam = false;
				// Entering ended without a valid team: menu, notifications and counts are left
				// untouched.
				if (!FuncUtil.isVaildTeam())
					return;
				// 新建、加入或切换团队后，菜单按新的团队列表重排
				mMenuLoaded = true;
				if (mOnCallFunInterface != null)
					mOnCallFunInterface.onNeedResetMenu(true, false);
				// Then member data, a fresh notification scan for the new team, and its unread
				// count.
				mModel.loadMember();
				// Closes any popup from the previous team before scanning for the new one.
				mNotifyMessageHelper.closePop();
				mNotifyMessageHelper.scanNotifyMessage();
				loadUnreadCount();
			}

			@Override
			public void OnFail() {
				mEnteringTeam = false;
				mLoadingView.setVisibility(View.GONE);
				// Every failure shows the network-not-connected message.
				UIHelper.ToastMessage(mActivity, R.string.network_not_connected, 0);
				onRefreshComplete();
			}

			@Override
			public void onRecommendTeam() {
				mEnteringTeam = false;
				mLoadingView.setVisibility(View.GONE);
				// No team to enter: the recommendation screen opens instead.
				Intent intent = new Intent(mActivity, InfoActivity.class);
				intent.putExtra("isRecommend", true);
				mActivity.startActivityForResult(intent, Constants.REQUESTCODE_FOR_GROUP_2_INFO);
				onRefreshComplete();
			}
		};
	}

	/**
	 * 点击菜单中的姓名：打开消息中心
	 */
	public View.OnClickListener getOnMessageListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, MessageCenterActivity.class);
				// Opened with tid 0 rather than the current team's id.
				intent.putExtra("tid", 0);
				mActivity.startActivityForResult(intent, Constants.REQUESTCODE_FOR_MESSAGE_CENTER);
			}
		};
	}

	private void refreshAfterSwitchTeam() {
		// A switch reported without a valid team reloads nothing.
		if (!FuncUtil.isVaildTeam())
			return;
		refreshTeamView();
		if (mWeiboFragment.isAdded()) {
			// The weibo page is told to load from its cache for the new team before loadData.
			mWeiboFragment.setIsLoadFromCache(true);
			mWeiboFragment.loadData();
		}
		if (mDailyFragment.isAdded())
			mDailyFragment.loadData();
		if (mOnCallFunInterface != null)
			mOnCallFunInterface.onNeedLoadTopic(false);
	}

	/**
	 * 团队变化后刷新标题和各页的团队状态
	 */
	private void refreshTeamView() {
		setTeamName();
		boolean valid = FuncUtil.isVaildTeam();
		// With a valid team the pages switch and rebuild; without one their no-team flags are
		// forced.
		if (valid) {
			mWeiboFragment.switchTeam();
			mMoreFragment.updateView();
		} else {
			mWeiboFragment.setNoTeamState();
			mMoreFragment.setNoTeamState();
		}
	}

	private void setTeamName() {
		if (mTeamNameTV == null)
			return;
		// Without a team the app name takes the title's place.
		mTeamNameTV.setText(FuncUtil.isVaildTeam() ? getUsersInfoUtil().getTeam().teamname : FuncUtil.getAPPName());
	}

	/**
	 * 当前团队的未读回复和@数，决定新消息提示和菜单里的红点
	 */
	private void loadUnreadCount() {
		// Without a team there is no tid or mid to ask about; the tip keeps its current state.
		if (!FuncUtil.isVaildTeam())
			return;
		// Captured before the request, so the reply can be matched against the team that was asked
		// about.
		final int mid = getUsersInfoUtil().getMember().mid;
		final int tid = getUsersInfoUtil().getTeam().tid;
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				return OAHttpTaskParam.get(MiniOAAPI.Remind_GetUnreadCount(mid, tid));
			}

			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				// Dropped when the request failed or the team changed while it ran; for example,
				// asked for tid 5 but now on tid 7 means it is ignored.
				if (!param.isSuc() || !FuncUtil.isVaildTeam() || getUsersInfoUtil().getTeam().tid != tid)
					return;
				JSON json = param.data;
				// Shown when either count is positive or the persisted flag is "1"; counts 0+0
				// with the flag at "1" still show it.
				boolean hasNewMessage = json.getInt("newatcount") + json.getInt("newreplycount") > 0
						|| DbHelper.getValue(mActivity, "cleannewmessage", "0").equals("1");
				setNewMessageTipVisible(hasNewMessage);
				if (mOnCallFunInterface != null)
					mOnCallFunInterface.setMessageReadPointViewVisible(hasNewMessage ? View.VISIBLE : View.GONE);
			}
		}.execPool();
	}

	private void setCheckBtn(int index) {
		int btnId = getBtnIdByIndex(index);
		RadioButton btn = (RadioButton) mMainView.findViewById(btnId);
		// Checking fires onCheckedChanged; the isChecked test avoids a needless event.
		if (btn != null && !btn.isChecked())
			btn.setChecked(true);
		// 只有微博页允许滑出侧滑菜单，其他页的左右滑动留给页面自己
		if (mOnCallFunInterface != null)
			mOnCallFunInterface.onNeedSetSlidMenuEnable(index == INDEX_WEIBO);
		// The more page is rebuilt each time it becomes current, so its rows follow the latest
		// team settings.
		if (index == INDEX_MORE)
			mMoreFragment.updateView();
	}

	private int getBtnIdByIndex(int index) {
		if (index == INDEX_DAILY)
			return R.id.main_tab_daily;
		if (index == INDEX_MORE)
			return R.id.main_tab_more;
		// Any other index, including the weibo one, maps to the weibo button.
		return R.id.main_tab_weibo;
	}

	private int getIndexByBtnId(int btnId) {
		if (btnId == R.id.main_tab_weibo)
			return INDEX_WEIBO;
		if (btnId == R.id.main_tab_daily)
			return INDEX_DAILY;
		if (btnId == R.id.main_tab_more)
			return INDEX_MORE;
		// Returns -1 for ids outside the three tabs; the listener ignores it.
		return -1;
	}

	private UsersInfoUtil getUsersInfoUtil() {
		return UIHelper.getUsersInfoUtil();
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in loadView, so the fragments set up there are the ones
			// the child manager adds.
			if (position == INDEX_DAILY)
				return mDailyFragment;
			if (position == INDEX_MORE)
				return mMoreFragment;
			return mWeiboFragment;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}
}
