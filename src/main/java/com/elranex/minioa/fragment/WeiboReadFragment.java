/*
 * Holds two child pages in one container, a reading-class page and the team microblog page, and
 * shows one at a time. It switches between them on EventBus messages delivered on the main thread,
 * and on each team switch it brings the microblog page to the front. The public methods forward
 * the parent screen's calls, in most cases only to the microblog page, and do nothing until isInit
 * is set. Child fragments are tagged with their class name, so an existing instance is found and
 * reused instead of a duplicate being added.
 */
package com.elranex.minioa.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.entity.B52CanReplyTeam;
import com.elranex.minioa.interfaces.GoTeamInteface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeiboReadFragment extends BaseFragment {

    private GoTeamInteface mGoTeamInteface;
    /**
     * The child that is currently shown; addOrShowFragment hides it when another child takes over.
     */
    private Fragment mCurrentFragment = null;


    private WGWeiboFragment mWeiboFragment;
    private B52ReadClassFragment mB52ReadClassFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the page switches events only between
        // those two calls.
        EventBus.getDefault().register(this);   //注册
        // The tag matches the one addOrShowFragment uses on add, so an instance already in the
        // child manager is reused.
        mWeiboFragment = (WGWeiboFragment) getChildFragmentManager().findFragmentByTag(WGWeiboFragment.class.getName());
        if (mWeiboFragment == null) {
            mWeiboFragment = new WGWeiboFragment();
        }
        // Passes on any GoTeamInteface stored before onCreate, because setGoTeamInteface forwards
        // only after init.
        mWeiboFragment.setGoTeamInteface(mGoTeamInteface);
        mB52ReadClassFragment = (B52ReadClassFragment) getChildFragmentManager().findFragmentByTag(B52ReadClassFragment.class.getName());
        if (mB52ReadClassFragment == null) {
            mB52ReadClassFragment = new B52ReadClassFragment();
        }
        // The read page is added first and made current; the weibo page is added second, hides it
        // and becomes the current one.
        addOrShowFragment(mB52ReadClassFragment, true);
        addOrShowFragment(mWeiboFragment, true);
    }

    /**
     * Action strings are compared exactly as written, and any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainBusMessageEvent(BusMessage busMessage) {
        if (busMessage.action.equals("ACTIOIN_WEIBOPAGE_WEIBO")) {
            addOrShowFragment(mWeiboFragment, true);
        } else if (busMessage.action.equals("ACTIOIN_WEIBOPAGE_READ")) {
            addOrShowFragment(mB52ReadClassFragment, true);
        }
    }


    /**
     * 动态添加fragment
     *
     * @param isShow   是否显示并设为当前fragment
     */
    private void addOrShowFragment(Fragment fragment, boolean isShow) {
        // Showing the page that is already current does nothing, which avoids an empty
        // transaction.
        if (mCurrentFragment == fragment) {
            return;
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            fragmentTransaction.hide(mCurrentFragment);
        }
        // A fragment that has not been added yet is added to the container, and after being added
        // it is shown by default. An already added fragment is shown explicitly.
        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.weiboreadcontainer, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
        } else if (isShow) {
            fragmentTransaction.show(fragment).commitAllowingStateLoss();
        }
        // The current page changes only when isShow is true.
        if (isShow) {
            mCurrentFragment = fragment;
        }
    }


    public void loadData() {
        if (!isInit) return;
        mWeiboFragment.loadData();
    }


    public void setGoTeamInteface(GoTeamInteface mGoTeamInteface) {
        this.mGoTeamInteface = mGoTeamInteface;
        // The value is always stored, so the onCreate path can pass it on. It is forwarded
        // directly only once init has run.
        if (!isInit) return;
        mWeiboFragment.setGoTeamInteface(mGoTeamInteface);

    }

    /**
     * 设置是否加载缓存数据
     */
    public void setIsLoadFromCache(boolean value) {
        if (!isInit) return;
        mWeiboFragment.setIsLoadFromCache(value);
    }


    public void updateCultureWall() {
        if (!isInit) return;
        mWeiboFragment.updateCultureWall();
    }


    /**
     * Both pages carry this header, so both are refreshed.
     */
    public void updateB52ReadTJHeaderView() {
        if (!isInit) return;
        mB52ReadClassFragment.updateB52ReadTJHeaderView();
        mWeiboFragment.updateB52ReadTJHeaderView();
    }


    public void setMyWorkRedPointVisible(int msgid, B52CanReplyTeam team) {
        if (!isInit) return;
        mB52ReadClassFragment.setMyWorkRedPointVisible(msgid);
        mWeiboFragment.setMyWorkRedPointVisible(msgid, team);
    }


    public void setAddBtnVisible() {
        if (!isInit) return;
        mWeiboFragment.setAddBtnVisible();
    }


    public void switchTeam() {
        if (!isInit) return;
        // A team switch always returns the user to the microblog page before both pages update.
        addOrShowFragment(mWeiboFragment, true);
        mB52ReadClassFragment.switchTeam();

        mWeiboFragment.switchTeam();
    }


    public void setJoinBtnVisible(int visible) {
        if (!isInit) return;
        mWeiboFragment.setJoinBtnVisible(visible);
    }


    /**
     * There is no isInit check, so the call reaches the child even before this page is set up, and
     * the child defers it with its own flag.
     */
    public void setNoTeamState() {
        mWeiboFragment.setNoTeamState();
    }


    public void clearCultureWall() {
        if (!isInit) return;
        mWeiboFragment.clearCultureWall();
    }


    public void clearContent() {
        if (!isInit) return;
        mWeiboFragment.clearContent();
    }


    public void showRefreshing() {
        if (!isInit) return;
        mWeiboFragment.showRefreshing();
    }


    public void onRefreshComplete() {
        if (!isInit) return;
        mWeiboFragment.onRefreshComplete();
    }


    public void setJoinMemberGuideBtnVisible() {
        if (!isInit) return;
        mWeiboFragment.setJoinMemberGuideBtnVisible();
    }


    /**
     * 加载作业不同状态数据
     */
    public void loadB52WorkTJData() {
        if (!isInit) return;
        mWeiboFragment.loadB52WorkTJData();
    }


    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops page-switch events from reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    protected int getViewRes() {
        return R.layout.view_weiboreadfragment;
    }
}
