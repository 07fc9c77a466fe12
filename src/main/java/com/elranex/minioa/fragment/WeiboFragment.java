/*
 * Hosts the microblog content view for a team page and the controls around it: a floating add
 * button and a join-team prompt shown when the user has no valid team. iniView builds the content
 * view, sets its listeners, then calls switchTeam and loadData. Most public methods do nothing
 * until isInit is set, since the views exist only after setup. Activity results are routed three
 * ways: a team join goes to the registered GoTeamInteface, a back-to-team notice restarts the main
 * activity, and anything else goes to the content view.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.business.Weibo;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.B52CanReplyTeam;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.interfaces.GoTeamInteface;
import com.elranex.minioa.model.NotifyMessage;
import com.elranex.minioa.ui.JoinTeamGuideActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MainB52Activity;
import com.elranex.minioa.util.FuncUtil;

import java.util.Calendar;

/**
 * 班级微博、课程微博
 */
public class WeiboFragment extends BaseFragment {

    /**
     * mJoinLayout holds the join prompt, and its visibility is what setJoinBtnVisible changes.
     */
    protected View mAddBtn, mJoinBtn, mJoinLayout;

    protected Weibo mWeibo;
    private GoTeamInteface mGoTeamInteface;

    /**
     * Records a setNoTeamState call made before the views existed. switchTeam applies it later and
     * then clears it.
     */
    private boolean isSetNoneTeamState = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * super.iniView runs first because the findView calls below rely on the main view it provides.
     */
    @Override
    protected void iniView() {
        super.iniView();


        mAddBtn = findView(R.id.add_new_style);//写班级微博
        mAddBtn.setOnClickListener(view -> writeWeibo());

        mJoinLayout = findView(R.id.joinlayout);
        mJoinBtn = findView(R.id.jointeam);//没有入班时
        mJoinBtn.setOnClickListener(view -> joinTeam());


        mWeibo = new Weibo(getContext());
        // The listener comes from an overridable method, so a subclass can move its own buttons
        // when the content scrolls.
        mWeibo.setOnMenuBarVisibaleListener(getOnSlidingDirectionListener());
        mWeibo.setVisibility(View.VISIBLE);
        // Results from screens started by the content view come back to this fragment's
        // onActivityResult, which forwards them to mWeibo.
        mWeibo.setOnStartActivityForResultInterface((intent, requestCode) -> startActivityForResult(intent, requestCode));


        FrameLayout mainView = (FrameLayout) mMainView;//内容
        // Inserted at index 0 so that, in the FrameLayout, the content is drawn beneath the
        // buttons and the join layout declared in the layout file.
        mainView.addView(mWeibo.getLayout(), 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Applies the current team state once the views exist, then starts the first load.
        switchTeam();
        loadData();
    }


    /**
     * Only the regular add button moves, and only while it is visible.
     */
    protected Weibo.OnMenuBarVisibaleListener getOnSlidingDirectionListener() {
        return new Weibo.OnMenuBarVisibaleListener() {
            @Override
            public void onShowMenuBar() {
                if (mAddBtn.getVisibility() == View.VISIBLE) {
                    showAddBtn(200, mAddBtn);
                }

            }

            @Override
            public void onHiddenMenuBar() {

                if (mAddBtn.getVisibility() == View.VISIBLE) {
                    hideAddBtn(mAddBtn);
                }
            }
        };

    }

    /**
     * 加入班课
     */
    private void joinTeam() {
        // The join screen's result returns under REQUESTCODE_FOR_GROUP_JOIN and is handled in
        // onActivityResult.
        Intent intent = new Intent(getContext(), JoinTeamGuideActivity.class);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_GROUP_JOIN);
    }


    /**
     * The default path opens the editor directly. Subclasses override this to add checks, and call
     * this version once the checks pass.
     */
    protected void writeWeibo() {
        mWeibo.writeWeibo(false);
    }


    public void loadData() {
        if (!isInit) return;
        mWeibo.loadData();
    }


    public void setGoTeamInteface(GoTeamInteface mGoTeamInteface) {
        this.mGoTeamInteface = mGoTeamInteface;
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled screen is never forwarded to mWeibo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.REQUESTCODE_FOR_GROUP_JOIN) {
                // Missing extras default to 0, and the pair is dropped when no GoTeamInteface has
                // been set.
                int mid = data.getIntExtra("mid", 0);
                int tid = data.getIntExtra("tid", 0);
                if (mGoTeamInteface != null)
                    mGoTeamInteface.goTeam(tid, mid);
            } else if (data.getBooleanExtra("gobackteam", false)) {          //通过后台公告点击--进班
                goBackTeam(data);
            } else {
                // Remaining OK results, including those started through the content view's result
                // hook, are handled by the content view.
                mWeibo.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 通过后台公告点击--进班
     */
    protected void goBackTeam(Intent data) {
        // Builds a notification message that opens a team and hands it to the main activity as if
        // it had come from a push.
        long atime = Calendar.getInstance().getTimeInMillis();
        NotifyMessage notifyMessage = new NotifyMessage();
        // When the extras are absent, the team and member ids fall back to the current team and
        // member.
        notifyMessage.tid = data.getIntExtra("backtid", getUsersInfoUtil().getTeam().tid);
        notifyMessage.mid = data.getIntExtra("backmid", getUsersInfoUtil().getMember().mid);
        notifyMessage.type = Category.MessageType.OpenTeam.GetValue();
        notifyMessage.teamname = data.getStringExtra("backteamname");
        notifyMessage.summary = "";
        notifyMessage.messageid = 1113;
        notifyMessage.time = atime;
        // Serialized with fastjson, so the receiving activity reads the message as a JSON string
        // under the pushnotifymessage key.
        String text = JSON.toJSONString(notifyMessage);
        Intent intent = new Intent(getContext(), getMainClass());
        intent.putExtra("pushnotifymessage", text);
        // FLAG_ACTIVITY_NEW_TASK starts the main activity in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * MainB52Activity is used when the B52 app check passes, and MainActivity otherwise.
     */
    private Class<?> getMainClass() {
        Class mainClass = null;
        if (FuncUtil.isB52APP()) {
            mainClass = MainB52Activity.class;
        } else {
            mainClass = MainActivity.class;
        }
        return mainClass;
    }



    /**
     * Auto scroll on the content layout runs only while the fragment is resumed; onPause stops it.
     */
    @Override
    public void onResume() {
        super.onResume();
        mWeibo.mWeiboLayout.startAutoScroll();
    }


    @Override
    public void onPause() {
        super.onPause();
        mWeibo.mWeiboLayout.stopAutoScroll();
    }


    /**
     * The content view is released before the base class tears down the fragment.
     */
    @Override
    public void onDestroy() {
        mWeibo.onDestroy();
        super.onDestroy();
    }


    /**
     * 设置是否加载缓存数据
     */
    public void setIsLoadFromCache(boolean value) {
        if (!isInit) return;
        mWeibo.setIsLoadFromCache(value);
    }


    /**
     * 更新校园文化墙
     */
    public void updateCultureWall() {
        if (!isInit) return;
        mWeibo.mWeiboLayout.updateViewPager();
    }


    /**
     * 更新顶部我的阅读班级、推荐班
     */
    public void updateB52ReadTJHeaderView() {
        if (!isInit) return;
        mWeibo.mWeiboLayout.updateB52ReadTJHeaderView();
    }

    /**
     * 设置我的作业红点
     */
    public void setMyWorkRedPointVisible(int msgid, B52CanReplyTeam team) {
        if (!isInit) return;
        mWeibo.mWeiboLayout.setMyWorkRedPointVisible(msgid, team);
    }


    /**
     * Shown only for a valid team and only to an administrator of it; subclasses may replace this
     * rule.
     */
    public void setAddBtnVisible() {
        if (!isInit) return;
        boolean visible = FuncUtil.isVaildTeam();
        if (visible) {
            if (!FuncUtil.isAdministratorOfCurrentUser())
                visible = false;
        }
        mAddBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }




    /**
     * With no valid team, the views are changed only when setNoTeamState ran before init. For
     * example, a call before setup sets the flag, and the switchTeam made from iniView then shows
     * the join layout and clears the flag.
     */
    public void switchTeam() {
        if (!isInit) return;
        if (!FuncUtil.isVaildTeam()) {
            if (isSetNoneTeamState) {
                setJoinBtnVisible(View.VISIBLE);
                isSetNoneTeamState = false;
            }
            return;
        }
        // With a valid team, the header areas are refreshed, the add button is re-evaluated, and
        // the join prompt is hidden.
        updateCultureWall();
        updateB52ReadTJHeaderView();
        setAddBtnVisible();
        setJoinBtnVisible(View.GONE);
    }


    public void setJoinBtnVisible(int visible) {
        if (!isInit) return;
        mJoinLayout.setVisibility(visible);
    }


    /**
     * Before init the request is only recorded, because mJoinLayout does not exist yet.
     */
    public void setNoTeamState() {
        if (!isInit) {
            isSetNoneTeamState = true;
        } else {
            setJoinBtnVisible(View.VISIBLE);
        }

    }


    public void clearCultureWall() {
        if (!isInit) return;
        mWeibo.mWeiboLayout.cultureWallView.setVisibility(View.GONE);
    }


    public void clearContent() {
        if (!isInit) return;
        mWeibo.clearContent();
    }


    public void showRefreshing() {
        if (!isInit) return;
        mWeibo.showRefreshing();
    }


    public void onRefreshComplete() {
        if (!isInit) return;
        mWeibo.onRefreshComplete();
    }


    public void loadB52WorkTJData() {
        mWeibo.loadB52WorkTJData();
    }


    @Override
    protected int getViewRes() {
        return R.layout.view_weibofragment;
    }
}
