/*
 * Runs the main screen: a ViewPager of tab fragments kept in step with a bottom RadioGroup, a left
 * SlidingMenu holding a Menu view that loads the user's teams, and a title bar whose name and
 * buttons follow the selected tab and the current team. onCreate builds these in a fixed order.
 * After that, the Menu's team-list and enter-team callbacks drive the view: an empty team list
 * leads to a virtual-team state and a join guide, and otherwise a team is entered automatically
 * and the fragments are refreshed. EventBus messages, a login-error broadcast, push intents passed
 * to NotifyMessageHelper, and activity results all end in the same goInTeam, Menu.reset or
 * re-login paths. One-time guide popups are gated both by flags stored through DbHelper and by
 * per-instance booleans.
 */
package com.elranex.minioa.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.R;
import com.elranex.minioa.Service.DownLoadAPKService;
import com.elranex.minioa.business.Menu;
import com.elranex.minioa.business.Topic;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52CanReplyTeam;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.rwx.B52TaskData;
import com.elranex.minioa.fragment.B52GroupFragment;
import com.elranex.minioa.fragment.B52ReadFragment;
import com.elranex.minioa.fragment.B52WXFragment;
import com.elranex.minioa.fragment.WGMoreFragment;
import com.elranex.minioa.fragment.WGWeiboFragment;
import com.elranex.minioa.fragment.fmitodo.MyReadFragment;
import com.elranex.minioa.interfaces.GoTeamInteface;
import com.elranex.minioa.jpush.JpushSet;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.b52.B52CoachActivity;
import com.elranex.minioa.ui.b52.B52GroupMsgActivity;
import com.elranex.minioa.ui.rwx.LearnTopicActivity;
import com.elranex.minioa.ui.rwx.MyLearnTaskActivity;
import com.elranex.minioa.updateapp.UpdateAppReceive;
import com.elranex.minioa.updateapp.Upgrade;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.LoginUtil;
import com.elranex.minioa.util.NotifyMessageHelper;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.TeamActionHelper;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.util.VirtualTeam;
import com.elranex.minioa.widget.Pop.guide.B52ReadPagerGuidePop;
import com.elranex.minioa.widget.Pop.guide.B52WXPagerGuidePop;
import com.elranex.minioa.widget.Pop.guide.WorkPagerGuidePop;
import com.elranex.minioa.wxapi.PlatformLoginActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainB52Activity extends FragmentActivity{
    /**
     * Time in milliseconds of the last back press that showed the exit toast; onKeyUp compares the
     * next press against it.
     */
    protected long firstTime=0;
    protected UpdateAppReceive uapReceiver=null;
    protected Upgrade upgrade = null;
    protected NotifyMessageHelper mNotifyMessageHelper;
    //是否检查回到主界面选择班级（选择班级进入班级时需要传false，以免跳回自己的班级）
    private boolean mIsCheckDismiss = true;

    /**
     * Page table shared by the adapter, the radio listener and the title logic. Each entry ties a
     * pager position, a stable item id, a radio button id and a fragment. It stays null until
     * setViewPageData runs, and the lookup helpers return -1 while it is null.
     */
    protected List<PageViewData> mPageViewData;
    //left menu and more
    public Menu mMenu;
    public Topic mTopic;
    protected SlidingMenu mSlidingMenu;
    protected TextView groupNameTV;
    protected View mJoinLayout;
    private View mLoadingView;
    protected ViewPager mViePage;
    protected RadioGroup mRadioGroup;
    protected View mLoginOutBtn;

    protected View mNewTaskBtn;
    protected View mJoinTeamBtn;
    protected Button mFilterReadBtn;
    protected Button mB52CoachBtn;
    protected Button mB52WorkTJBtn;

    protected View mLeftMenuBtn;
    protected ImageButton mNewGroupMsgBtn;

    protected MyPagerAdapter mMyPagerAdapter;

    /**
     * DbHelper key under which setCheckBtn stores the last selected pager position as a string.
     */
    protected String SaveB52IniIndexKey ="SaveB52IniIndexKey";

    protected WGWeiboFragment mWeiboFragment;
    protected B52ReadFragment mB52ReadFragment;
    protected B52GroupFragment mB52GroupFragment;
    protected MyReadFragment mMyReadFragment;

    protected B52WXFragment mB52WXFragment;

    /**more**/
    protected WGMoreFragment mMoreFragment;

    protected MessageReceiver mMessageReceiver;
    private static final int Write_Code = 1;


    /**
     * Per-instance guards so a guide is attempted at most once while this activity lives, on top
     * of the persisted DbHelper flags.
     */
    private boolean showJoinTeamGuide =false;
    protected boolean showReadGuide =false;
    protected boolean showWorkPageGuide =false;
    protected boolean showB52WXPageGuide =false;
    /**
     * True until the first onMyResume that finds a valid team. That resume does the full member
     * update and team refresh, and later resumes only post the login time.
     */
    protected  boolean autoLoadData=true;
    /**
     * Set by the unread-count task when the server reports unfinished work for the current team;
     * read by setNewTaskBtnVisible.
     */
    protected boolean hasNewTask = false;
    protected boolean hasNewGroupMsg = false;

    /**
     * Page count seen by the adapter; 0 while mPageViewData is null.
     */
    protected int getFragmentCount(){
        return mPageViewData==null?0:mPageViewData.size();
    }

    protected int getMainViewRes(){
        return R.layout.activity_b52_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getMainViewRes());

        initSystemBar();
        initData();
        iniView();
        iniMore();
        loadData();
        iniJpushIntent();
   }

    /**
     * Passes the launch intent to the helper only when the helper's parse of it returns a
     * non-empty string; onMyResume later handles the stored intent.
     */
    private void iniJpushIntent()
    {
        Intent intent = getIntent();
        if(!StringUtils.IsNullOrEmpty(mNotifyMessageHelper.iniJpushIntent(intent)))
        {
            mNotifyMessageHelper.setIntent(intent);
        }
    }

    /**
     * First team-list load. The Menu reports back through getOnRefreshTeamListListener.
     */
    private void loadData() {
        mMenu.reset(false, true);
    }

    protected void iniMore() {
        registerMessageReceiver();
        checkWritePer();
    }

    /**
     * The upgrade check runs at once if external-storage write is already granted. Otherwise
     * permission is requested with Write_Code, and onRequestPermissionsResult starts the upgrade
     * after a grant.
     */
    private void checkWritePer()
    {
        String [] perminsionArray={Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(FuncUtil.checkPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            upgradeApp();
        }
        else
        {
            FuncUtil.getPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE,perminsionArray,Write_Code);
        }

    }
    private void upgradeApp()
    {
        upgrade = new Upgrade(getContext());
        upgrade.doUpgrade(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(MainB52Activity.this, "权限已开启", Toast.LENGTH_SHORT).show();
            switch (requestCode)
            {
                case Write_Code:
                    upgradeApp();
                    break;
            }
        }else {
            Toast.makeText(MainB52Activity.this, "权限被禁用,相关功能无法使用", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * One tab entry. pos is the ViewPager position, pageID is returned as the adapter's stable
     * item id, and radioBtnID links the entry to its bottom RadioButton.
     */
    protected class PageViewData {
        int pos;
        int pageID;
        int radioBtnID;
        Fragment fragment;

        public PageViewData(int pos, int pageID, int radioBtnID, Fragment fragment) {
            this.pos = pos;
            this.pageID = pageID;
            this.radioBtnID = radioBtnID;
            this.fragment = fragment;
        }

        public int getPos() {
            return pos;
        }

        public int getPageID() {
            return pageID;
        }

        public int getRadioBtnID() {
            return radioBtnID;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final String FRAGMENTS_TAG="android:support:fragments";
        outState.putParcelable(FRAGMENTS_TAG, null);
    }

    /**
     * Linear search for the list index whose entry has the given pager position; -1 if none or the
     * table is null. With the default table, position 2 maps to index 2.
     */
    protected int indexOfPageViewDataByPos(int pos) {
        if (mPageViewData == null) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < mPageViewData.size(); i++) {
            if (mPageViewData.get(i).getPos() == pos) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same search keyed on the RadioButton id, so a checked radio id maps back to its table entry.
     */
    protected int indexOfPageViewDataByID(int id) {
        if (mPageViewData == null) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < mPageViewData.size(); i++) {
            if (mPageViewData.get(i).getRadioBtnID() == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The "grayrecommend" list [0, 1] is attached only when FuncUtil.isB52SuperAdmin() is true.
     * For other users the fragment has no arguments at all.
     */
    protected B52ReadFragment newB52ReadFragment()
    {
        B52ReadFragment fragment = new B52ReadFragment();
        Bundle args = new Bundle();
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(0);
        list.add(1);
        args.putIntegerArrayList("grayrecommend", list);
        if(FuncUtil.isB52SuperAdmin())
        {
            fragment.setArguments(args);
        }
        return fragment;
    }
    protected MyReadFragment newMyReadFragment()
    {
        MyReadFragment fragment = new MyReadFragment();
        FmiToDoListItem todo = new FmiToDoListItem();
        todo.todoid =0;
        todo.checkcount = -1;
        todo.userid = UIHelper.getUsersInfoUtil().getUserInfo().uid;
        todo.finishdays = new ArrayList<>();
        Intent intent = new Intent();
        intent.putExtra("todo",todo);
        Bundle args = new Bundle();
        args.putParcelable("intent",intent);
        fragment.setArguments(args);
        return fragment;
    }
    protected void iniFragment() {
        mWeiboFragment = new WGWeiboFragment();

        mB52ReadFragment = newB52ReadFragment();

        mB52GroupFragment = new B52GroupFragment();

        mMyReadFragment =newMyReadFragment();

        mB52WXFragment = new B52WXFragment();
        // Shared by the WX, weibo and more fragments. A tid of 0 is ignored. Any other tid shows
        // the "jumping" popup and enters the team through the Menu, always with false as the last
        // argument, unlike goInTeam below, which passes whether the menu is showing.
        GoTeamInteface goTeamInteface =new GoTeamInteface() {
            @Override
            public void goTeam(int tid, int mid) {
                if(tid == 0)
                {
                    return;
                }
                mNotifyMessageHelper.showPopByTitle("正在跳转...");
                mMenu.goInTeam(tid, mid,false);
            }
        };
        mB52WXFragment.setGoTeamInteface(goTeamInteface);

        mMoreFragment = new WGMoreFragment();

        mWeiboFragment.setGoTeamInteface(goTeamInteface);
        mMoreFragment.setGoTeamInteface(goTeamInteface);

        setViewPageData();
    }

    /**
     * Defines four tabs at positions 0 to 3: read, weibo, wx and more. Subclasses can override
     * this to change the tab set. iniFragment must run first so the fragment fields are not null.
     */
    protected void setViewPageData()
    {
        List<PageViewData> list = new ArrayList<PageViewData>();
        list.add(new PageViewData(0, 10000, R.id.main_tab_read, mB52ReadFragment));
        list.add(new PageViewData(1, 10001, R.id.main_tab_weibo, mWeiboFragment));
        list.add(new PageViewData(2, 10003, R.id.main_tab_wx, mB52WXFragment));
        list.add(new PageViewData(3, 10004, R.id.main_tab_more, mMoreFragment));

        mPageViewData = list;
    }

    /**
     * Positions with no table entry get an empty Fragment rather than null, so the adapter always
     * has something to show.
     */
    protected Fragment getFragmentItem(int position) {
        int index = indexOfPageViewDataByPos(position);
        if (index == -1) {
            return new Fragment();
        } else {
            return mPageViewData.get(index).getFragment();
        }
    }

    protected class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Any NullPointerException thrown while the base class commits its fragment transaction is
         * caught and printed instead of being rethrown.
         */
        @Override public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentItem(position);
        }

        @Override
        public long getItemId(int position) {
            int index = indexOfPageViewDataByPos(position);
            if (index > -1) {
                return mPageViewData.get(index).getPageID();
            } else {
                return super.getItemId(position);
            }
        }

        @Override
        public int getCount() {
            return getFragmentCount();
        }

        @Override
        public int getItemPosition(Object object) {
            return getViewPageAdapterItemPosition(object);
        }
    }

    /**
     * A return of -1 equals PagerAdapter.POSITION_UNCHANGED, so existing fragments keep their
     * places when the adapter is notified. Subclasses may override this.
     */
    protected int getViewPageAdapterItemPosition(Object object)
    {
        return -1;
    }

    /**
     * iniFragment runs before the adapter is created, so getCount already sees the page table.
     * iniNotifyMessageHelper runs after iniMenu, and iniJpushIntent in onCreate depends on it.
     */
    protected void iniView() {

        //titlebar
        groupNameTV = findView(R.id.groupName);
        mJoinLayout = findView(R.id.joinlayout);
        mLoadingView= findView(R.id.head_progressbar);
        mNewTaskBtn = findView(R.id.b52);
        mNewTaskBtn.setOnClickListener(new OnClickListener() { // 检查并领取作业
                                           @Override
                                           public void onClick(View v) {
                                               Intent intent = new Intent(getContext(), MyLearnTaskActivity.class);
                                               startActivity(intent);
                                           }
                                       }
        );

        mJoinTeamBtn = findView(R.id.jointeam);
        mJoinTeamBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), JoinTeamActivity.class);
                startActivityForResult(intent, Constants.REQUESTCODE_FOR_GROUP_JOIN);
            }
        });

        mFilterReadBtn = findView(R.id.filterread);
        mFilterReadBtn.setOnClickListener(new FilterReadOnClickListener());
        mB52WorkTJBtn = findView(R.id.b52worktj);
        mB52WorkTJBtn.setOnClickListener(new B52WorkTJOnClickListener());
        mB52CoachBtn = findView(R.id.b52coach);//成长数据
        mB52CoachBtn.setOnClickListener(new B52DataOnClickListener());

        mLoginOutBtn =findView(R.id.loginout);
        mLoginOutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginOut();
            }
        });

        mNewGroupMsgBtn = findView(R.id.mail);
        mNewGroupMsgBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), B52GroupMsgActivity.class);
                startActivity(intent);
            }
        });
        mLeftMenuBtn = findView(R.id.menuLeft);
        mLeftMenuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuToggle();
            }
        });

        mRadioGroup = findView(R.id.main_radio_button_group);
        mRadioGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener());

        mViePage = findView(R.id.viewpager);
        mViePage.setOffscreenPageLimit(getFragmentCount()); //防止被销毁
        mViePage.addOnPageChangeListener(new MyOnPageChangeListener());



        iniFragment();
        // Uses the support FragmentManager, matching the android.support fragments in the table.
        mMyPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViePage.setAdapter(mMyPagerAdapter);

        //left menu
        iniMenu();
        iniNotifyMessageHelper();

        if(mPageViewData.size() == 0)
        {
            return;
        }
        //默认首页
        int index = indexOfPageViewDataByID(R.id.main_tab_weibo);
        if(indexOfPageViewDataByPos(index)==-1)
        {
            index= mPageViewData.get(0).getPos();
        }
        mViePage.setCurrentItem(index);
        setCheckBtn(index);
    }

    /**
     * Only OnComplete has behavior; showTeamSelect is left empty.
     */
    protected Menu.OnRefreshTeamListListener getOnRefreshTeamListListener()
    {
        return   new Menu.OnRefreshTeamListListener() {
            @Override
            public void showTeamSelect(boolean gotoInfo) {

            }

            @Override
            public void OnComplete(List<JSON> teams,boolean gotoInfo) {
                onRefreshTeamListListener(teams,gotoInfo);
            }
        };
    }
    /**
     * JPush alias and team tags are set first, even when teams is null. A null list only closes
     * the popup. An empty list switches to the no-team state. Otherwise a team may be entered
     * automatically, and the personal-team list and WX view are refreshed from the same list.
     */
    protected void onRefreshTeamListListener(List<JSON> teams,boolean gotoInfo)
    {
        JpushSet jpushSet = new JpushSet(getContext());
        jpushSet.setAlias();
        jpushSet.setTeamGroupTags(teams);

        if (teams == null) {
            mNotifyMessageHelper.closePop();
            //网络未连接
        } else {
            //如果没有班级，跳入加入班级菜单
            if (teams.size() == 0) {
                mNotifyMessageHelper.closePop();
                showNoneTeamView();
            } else {
                autoGoTeam(teams, gotoInfo);
                showTeamView();
            }
            List<JSON> myonlyteams = getMyOnlyTeams(teams);
            setMyOnlyTeamsData(myonlyteams);

            boolean isb52 = isB52Member(teams);
            updateWXView(isb52);
        }
    }
    /**
     * When gotoInfo is true, only the popup is closed. Otherwise, after 1500 ms and only if no
     * valid team has been entered by then, the first team whose tid is not Constants.ZSKH_TEAM_ID
     * and whose applyid is 0 or less is entered. Example: for teams with applyid 5 and then 0, the
     * second team is entered.
     */
    private void autoGoTeam(final List<JSON> teams,boolean gotoInfo) {
        if(gotoInfo)
        {
            mNotifyMessageHelper.closePop();
            return;
        }

        // The delay is posted on groupNameTV so it runs on the UI thread. The list is captured as
        // final and read when the Runnable fires.
        groupNameTV.postDelayed(new Runnable() {
            public void run() {

                if (FuncUtil.isVaildTeam()) {//已经跳入了班级，不需要自动跳转
                    return;
                }
                for (JSON team : teams) {
                    int tid = team.getInt("tid");
                    if (tid == Constants.ZSKH_TEAM_ID){//默认班级跳过
                        continue;
                    }
                    if (team.getInt("applyid") <= 0) {
                        int mid = team.getInt("mid");
                        mNotifyMessageHelper.showPopByTitle("正在跳转...");
                        goInTeam(tid, mid);
                        break;
                    }
                }
            }
        }, 1500);
    }

    protected void updateWXView(boolean isb52)
    {
        mB52WXFragment.updateView(isb52);
    }

    protected void  setMyOnlyTeamsData(List<JSON>myonlyteams)
    {
        mB52WXFragment.setTeamList(myonlyteams);
    }

    /**
     * Keeps teams with exactly one member and applyid of 0 or less. Example: membercount 1 and
     * applyid 0 is kept; membercount 3, or applyid 7, is dropped. A null list gives an empty list.
     */
    private List<JSON> getMyOnlyTeams(List<JSON> teams)
    {
        List<JSON> myonlyteams = new ArrayList<JSON>();
        if(teams == null)
        {
            return myonlyteams;
        }
        for(int i=0;i<teams.size();i++)
        {
            if(teams.get(i).getInt("membercount")== 1 && teams.get(i).getInt("applyid") <=0)
            {
                myonlyteams.add(teams.get(i));
            }
        }
        return myonlyteams;
    }

    /**
     * True as soon as any team with applyid of 0 or less has a cfg_vipteam value that
     * FuncUtil.isSchoolTeamByCfg accepts; false for null or when none matches.
     */
    private boolean isB52Member(List<JSON> teams)
    {
        if(teams == null)
        {
            return false;
        }
        for(int i = 0; i < teams.size(); i++)
        {
            int tid = teams.get(i).getInt("tid");
            if (teams.get(i).getInt("applyid") <= 0)
            {
                if(FuncUtil.isSchoolTeamByCfg(teams.get(i).getInt("cfg_vipteam")))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * createMenu must run first because the left menu is set on mSlidingMenu, and the menu is
     * attached to the activity only after its content exists.
     */
    protected void iniMenu() {
        createMenu();
        iniLeftMenu();
        iniRightMenu();
        attachMenuToActivity();
    }

    /**
     * attach menu to activity
     */
    protected void attachMenuToActivity() {

        mSlidingMenu.setMode(SlidingMenu.LEFT);
        // SLIDING_CONTENT slides only the content view, leaving the window decor in place.
        // TOUCHMODE_MARGIN lets a drag open the menu only from the screen edge.
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT, true);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }

    /**
     * create menu
     */
    protected void createMenu() {
        // configure the SlidingMenu
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final int shadowWidth = DensityUtil.dip2px(getContext(), 10); //px

        mSlidingMenu = new SlidingMenu(getContext());
        mSlidingMenu.setShadowWidth(shadowWidth);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow_shape);
        // Example: a 1080 px screen with a 30 px shadow gives 30 + 1080 / 3 * 1 = 390 px. This
        // same value is used as the behind offset and as the secondary menu width.
        final int menuWidth = shadowWidth +  width / 3 * 1;
        mSlidingMenu.setBehindOffset(menuWidth);
        mSlidingMenu.setSecondaryBehindWidth(menuWidth);
        mSlidingMenu.setFadeDegree(0.35f);
    }

    private FrameLayout menuFrameLayout;
    /**
     * init left menu
     */
    protected void iniLeftMenu() {

        View contentView = View.inflate(MainB52Activity.this, R.layout.item_menu, null);
        menuFrameLayout = (FrameLayout) contentView.findViewById(R.id.menu_frame);
        mMenu = new Menu(getContext());

        mMenu.setOnMenuToggle(new Menu.OnMenuToggle() {
            @Override
            public void toggle() {
                menuToggle();
            }
        });
        mMenu.setOnEnterTeamListener(new MyOnEnterTeamListener());

        mMenu.setOnRefreshTeamListListener(getOnRefreshTeamListListener());
        mMenu.setOnNameClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MessageCenterActivity.class);
                intent.putExtra("tid", 0);
                startActivityForResult(intent, Constants.REQUESTCODE_FOR_MESSAGE_CENTER);
            }
        });

        menuFrameLayout.addView(mMenu);

        // Pads the Menu's top layout by the same title-bar padding used for the main title layout.
        FuncUtil.setTitlebarPadding(MainB52Activity.this, mMenu.linearLayout);
        mSlidingMenu.setMenu(contentView);
    }
    protected void iniRightMenu() {

    }

    /**
     * Called when entering a team starts. It clears the weibo wall and content and shows its
     * refresh state before new data arrives.
     */
    protected void onChangeTeam() {
        mWeiboFragment.clearCultureWall();
        mWeiboFragment.clearContent();
        mWeiboFragment.showRefreshing();



        showTeamView();
    }

    /**
     * Re-enables the menu button and sliding, which the no-team path can leave as they are.
     */
    protected void showTeamView() {
        mLeftMenuBtn.setVisibility(View.VISIBLE);
        mSlidingMenu.setSlidingEnabled(true);
        mB52ReadFragment.updateView();
        mB52WXFragment.updateView();
    }

    /**
     * Switches to a virtual team and clears stored member info before the views are updated.
     * setTeamName then shows the app name, and the fragments switch to their no-team state. It
     * ends with the one-time join guide.
     */
    protected void showNoneTeamView()
    {
        //进入空班级界面
        VirtualTeam.loginVirtualTeam();
        DbHelper.clearMemberInfo(getContext());

        setTeamName();
        mNewGroupMsgBtn.setVisibility(View.GONE);
        mNewTaskBtn.setVisibility(View.GONE);
        mFilterReadBtn.setVisibility(View.GONE);
        mB52WorkTJBtn.setVisibility(View.GONE);

        mWeiboFragment.setNoTeamState();
        mMoreFragment.setNoTeamState();
        mB52ReadFragment.updateView();
        mB52WXFragment.updateView(false);

        showJoinTeamGuide();
    }

    public void onRefreshComplete() {
        mWeiboFragment.onRefreshComplete();
    }

    private void iniNotifyMessageHelper()
    {
        // The helper can turn off the dismiss check, which changes the next onMyResume, and it can
        // switch teams through goInTeam.
        mNotifyMessageHelper =new NotifyMessageHelper(this,groupNameTV,new NotifyMessageHelper.NotifyMessageHelperInterface() {

            @Override
            public void setIsCheckDismiss(boolean checkDismiss) {
                mIsCheckDismiss =checkDismiss;
            }

            @Override
            public void switchTeam(int tid, int mid) {
                goInTeam(tid, mid);
            }

            @Override
            public void onNeedShowWgTeamView() {

            }
        });
    }

    /**
     * Passes the menu's current visibility so the Menu can react to whether it is open.
     */
    private void goInTeam(int tid, int mid) {
        mMenu.goInTeam(tid, mid, mSlidingMenu.isMenuShowing());
    }

    public void menuToggle() {
        mSlidingMenu.toggle();
    }

    private class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            onMyCheckedChanged(group, checkedId);
        }
    }

    /**
     * Maps the checked radio id to its page and switches without animation. Title and guide
     * updates then run for whatever page is current, even when the id has no entry.
     */
    protected void onMyCheckedChanged(RadioGroup group, int checkedId) {
        int index = indexOfPageViewDataByID(checkedId);
        if (index > -1) {
            final int item = mPageViewData.get(index).getPos();
            mViePage.setCurrentItem(item, false);
        }
        onMyPageSelected(mViePage.getCurrentItem());
    }


    protected class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // 当页面被选中时 radiobutton对应选中
            setCheckBtn(pos);
        }
    }

    /**
     * Takes a pager position, checks the matching RadioButton, runs the per-page updates, and
     * saves the position under SaveB52IniIndexKey. Checking the button can also trigger
     * onMyCheckedChanged, so the per-page updates may run more than once.
     */
    public void setCheckBtn(int index) {
        index = indexOfPageViewDataByPos(index);
        if (index > -1) {
            int checkID = mPageViewData.get(index).getRadioBtnID();
            RadioButton btn = findView(mRadioGroup, checkID);
            btn.setChecked(true);
            final int pos =  mPageViewData.get(index).getPos();
            onMyPageSelected(pos);
            DbHelper.setValue(getContext(), SaveB52IniIndexKey, String.valueOf(pos));
        }
    }

    /**
     * Each tab change refreshes the title, hides the filter and stats buttons, and may show one
     * guide popup.
     */
    protected  void onMyPageSelected(int position)
    {
        setTeamName();
        setFilterReadBtnVisible();
        setB52WorkTJBtnVisible();
        setB52CoachBtnVisible();
        showGuideTip();
    }

    /**
     * Skipped when the stored flag is "1", when it has already run in this instance, or outside
     * the B52 app. The flag is stored before the guide opens, so it is never offered again even if
     * the user leaves the guide at once.
     */
    private void showJoinTeamGuide()
    {
        String joinTeamGuideKey = "showJoinTeamGuide";
        if (DbHelper.getValue(getContext(), joinTeamGuideKey, "0").equals("1"))
        {
            return;
        }
        if ( !showJoinTeamGuide)
        {
            if(FuncUtil.isB52APP()) {
                //先保存，下次不再弹出
                DbHelper.setValue(getContext(), joinTeamGuideKey, "1");

                showJoinTeamGuide =true;
                Intent intent  =new Intent(getContext(), JoinTeamGuideActivity.class);
                intent.putExtra("cancel", true);
                startActivityForResult(intent,Constants.REQUESTCODE_FOR_GROUP_JOIN);
                // Runs after startActivityForResult, replacing the slide animation set there with
                // a fade.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * Chooses the guide from the current page's radio id. Tabs with no guide, such as more, do
     * nothing.
     */
    protected void showGuideTip()
    {
        int index = indexOfPageViewDataByPos(mViePage.getCurrentItem());
        int radid =mPageViewData.get(index).getRadioBtnID();

        if(radid == R.id.main_tab_read)
        {
            showReadGuide();
        }
        else if(radid == R.id.main_tab_weibo)
        {
            showWorkPageGuide();
        }
        else if(radid == R.id.main_tab_wx)
        {
            showB52WXPageGuide();
        }
    }
    /**
     * All four checks must pass: not yet stored, not yet shown here, a school team, and a gap of
     * at most 10 by DateUtil.getGapCount between the team's adddate and now. Example: a gap of 11
     * returns without storing the flag, so the guide is never shown later either.
     */
    protected void showReadGuide()
    {
        if(DbHelper.getValue(getContext(), "readbooktip", "0").equals("1"))
        {
            return;
        }
        if(showReadGuide)
        {
            return;
        }
        if(!FuncUtil.isSchoolTeamOfCurrentTeam())
        {
            return;
        }
        if(DateUtil.getGapCount(UIHelper.getUsersInfoUtil().getTeam().adddate,new Date())>10)
        {
            return;
        }
        DbHelper.setValue(getContext(), "readbooktip", "1");
        showReadGuide = true;
        B52ReadPagerGuidePop guidePop =new B52ReadPagerGuidePop(getContext());
        guidePop.show();
    }

    /**
     * Same gates as the read guide, but every skip path, and the popup's dismissal, calls
     * TeamActionHelper.modifyTrueNameTip. That tip therefore follows this tab whether or not the
     * guide appears.
     */
    private void showWorkPageGuide()
    {
        if(DbHelper.getValue(getContext(), "addworkTip", "0").equals("1"))
        {
            TeamActionHelper.modifyTrueNameTip(getContext());
            return;
        }
        if(showWorkPageGuide)
        {
            return;
        }
        if(!FuncUtil.isSchoolTeamOfCurrentTeam())
        {
            TeamActionHelper.modifyTrueNameTip(getContext());
            return;
        }

        if(DateUtil.getGapCount(UIHelper.getUsersInfoUtil().getTeam().adddate,new Date())>10)
        {
            TeamActionHelper.modifyTrueNameTip(getContext());
            return;
        }
        DbHelper.setValue(getContext(), "addworkTip", "1");
        showWorkPageGuide = true;
        WorkPagerGuidePop guidePop =new WorkPagerGuidePop(getContext());
        guidePop.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TeamActionHelper.modifyTrueNameTip(getContext());
            }
        });
        guidePop.show();
    }

    /**
     * Same one-time gates as the read guide, using its own stored key.
     */
    private void showB52WXPageGuide()
    {
        if(DbHelper.getValue(getContext(), "addb52wxTip", "0").equals("1"))
        {
            return;
        }
        if(showB52WXPageGuide)
        {
            return;
        }
        if(!FuncUtil.isSchoolTeamOfCurrentTeam())
        {
           return;
        }
        if(DateUtil.getGapCount(UIHelper.getUsersInfoUtil().getTeam().adddate,new Date())>10)
        {
            return;
        }
        DbHelper.setValue(getContext(), "addb52wxTip", "1");
        showB52WXPageGuide =true;
        B52WXPagerGuidePop guidePop =new B52WXPagerGuidePop(getContext());
        guidePop.show();
    }

    /**
     * True when the launching intent carries relogin=true; initData then refreshes the user info.
     */
    protected boolean getRelogin()
    {
        return getIntent().getBooleanExtra("relogin", false);
    }

    /**
     * Registration must come before the post below so this activity's own subscriber can receive
     * it.
     */
    protected  void initData()
    {
        EventBus.getDefault().register(this);
        setJpushTag();

        if(getRelogin())
        {
            LoginUtil.updateUserInfo(MainB52Activity.this);
        }
        setIntent(getIntent());
        EventBus.getDefault().post(new BusMessage("ACTIOIN_LOGIN_SUC"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainBusMessageEvent(final BusMessage e){
        onMyMainBusMessageEvent(e);
    }
    /**
     * Dispatches on the action string; unknown actions are ignored. ACTIOIN_GOTEAM expects a
     * Member in data and acts only when tid is above 0. ACTIOIN_DownLoadFile expects an Intent
     * carrying url, name and path extras.
     */
    protected void onMyMainBusMessageEvent(BusMessage e)
    {
        if(e.action.equals("attention_exit_team"))
        {
            mNotifyMessageHelper.showPopByTitle("正在刷新数据，请稍等...");
            mMenu.reset(true, false);
        }
        else if (e.action.equals("ACTIOIN_CHANGE_TEAM_NAME")) {
            setTeamName();
            mMenu.reset(false, false);
        } else if (e.action.equals("ACTIOIN_CHANGE_TEAM_PICWALL")) {
            mWeiboFragment.updateCultureWall();
        }
        else if(e.action.equals("ACTIOIN_CHANGE_AVA"))
        {
            mMenu.updateAvastar();
        }
        else if(e.action.equals("ACTIOIN_CHANGE_NAME"))
        {
            mMenu.setTrueName();
        }
        else if(e.action.equals("ACTIOIN_GOTEAM"))
        {
            Member member = (Member)e.data;
            if(member!=null) {
                int tid = member.tid;
                if (tid > 0) {
                    mNotifyMessageHelper.showPopByTitle("正在跳转...");
                    goInTeam(member.tid, member.mid);
                }
            }
        }
        else if(e.action.equals("ACTIOIN_DownLoadFile"))
        {
            Intent intent =(Intent)e.data;
            String url= intent.getStringExtra("url");
            String name= intent.getStringExtra("name");
            String path= intent.getStringExtra("path");
            DownLoadAPKService downLoadAPKService = new DownLoadAPKService(getContext());
            downLoadAPKService.downLoad_n(url, path, name);
        }
    }

    /**
     * Sets the JPush alias only once the device has a non-empty registration id.
     */
    private void setJpushTag()
    {
        String id = JPushInterface.getRegistrationID(getContext());
        Log.d("JPush", "RegistrationID: " + id);
        if(StringUtils.IsNullOrEmpty(id))
        {
            return;
        }
        JpushSet jpushSet = new JpushSet(getContext());
        jpushSet.setAlias();//设置别名
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }


    protected void initSystemBar()
    {
        FuncUtil.iniSystemBar(this,getStatusBarBg());
        FuncUtil.setTitlebarPadding(this,findViewById(R.id.titlelayout));
        UIHelper.setStatusBar(getWindow());
    }

    private  int getStatusBarBg()
    {
        return R.color.status_color;
    }

    /**
     * Every launch from this activity, including those from inner listeners, gets the slide
     * transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        startAnim();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        startAnim();
    }

    protected void startAnim()
    {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mNotifyMessageHelper.setIntent(intent);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
        JPushInterface.onResume(this);
        onMyResume();
    }

    /**
     * Three cases. If the dismiss check was turned off, Menu.reset(false) runs 1000 ms later and
     * the check is turned back on. On the first load, the team list is reset at once. Otherwise
     * reset uses the current flag, which is true here. The rest is skipped when no valid team is
     * set, so autoLoadData stays true until a resume finds one.
     */
    protected void onMyResume()
    {
        mNotifyMessageHelper.handleNotifyMessage();

        if(!mIsCheckDismiss)
        {
            groupNameTV.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mMenu.reset(false);
                }
            }, 1000);
            mIsCheckDismiss =true;
        }
        else if(autoLoadData) {
           mMenu.reset(true, false);
        }
        else
        {
            mMenu.reset(mIsCheckDismiss);
        }
        getUsersInfoUtil().reLogin(getContext());
        if (!FuncUtil.isVaildTeam()) {
            return;
        }
        // Runs only on resumes after the first full load.
        if(!autoLoadData) {
            postLatestLoginTime();
        }
        if(autoLoadData)
        {
            // First resume with a valid team: member info is updated, the views and data are
            // refreshed, and enter-team completion runs without the bulletin board.
            TeamActionHelper.updateMemberInfo(getContext());

            OnEnterTeamUpdate();
            OnEnterTeamComplete(false);
            autoLoadData=false;
        }
    }

    private void OnEnterTeamUpdate() {
        refreshAfterSwitchTeam();
    }

    /**
     * Does nothing without a valid team. Otherwise it resets the views without updating the more
     * tab, reloads the data, and refreshes the JPush alias.
     */
    private void refreshAfterSwitchTeam() {
        if (!FuncUtil.isVaildTeam()) {
            return;
        }

        resetView(false);
        refreshData();
        setJpushTag();
    }

    protected void resetFilterReadBtn()
    {
        setFilterReadBtnVisible();
        mFilterReadBtn.setText("全部");
    }

     protected void setFilterReadBtnVisible() {
        mFilterReadBtn.setVisibility(View.GONE);
    }

    private void setB52CoachBtnVisible()
    {
    }

    protected void setB52WorkTJBtnVisible()
   {
       mB52WorkTJBtn.setVisibility(View.GONE);
   }

    /**
     * The order is title, filter button reset to "all", stats button hidden, weibo switched to the
     * team, optionally the more tab updated, and finally a jump to the weibo tab. The weibo
     * entry's list index is used as the pager position, which is 1 with the default table.
     */
    protected void resetView(boolean gotoMore) {
        setTeamName();
        resetFilterReadBtn();
        setB52WorkTJBtnVisible();

        mWeiboFragment.switchTeam();

        if (gotoMore) {
             mMoreFragment.updateView();
        }

        int index = indexOfPageViewDataByID(R.id.main_tab_weibo);
        if(index!=-1) {
            mViePage.setCurrentItem(index, false);
            setCheckBtn(index);
        }
    }

    /**
     * Both WX tab ids show the fixed "mine" title. Other tabs show the current team name when a
     * valid team is set, and the app name otherwise or when the current page has no table entry.
     */
    protected void setTeamName() {

        int index = indexOfPageViewDataByPos(mViePage.getCurrentItem());
        if (index != -1) {
            int radid = mPageViewData.get(index).getRadioBtnID();

            if(radid == R.id.main_tab_wx  || radid == R.id.main_tab_wx_b52)
            {
                groupNameTV.setText("我的");
            }
            else
            {
                groupNameTV.setText(FuncUtil.isVaildTeam() ? getUsersInfoUtil().getTeam().teamname : FuncUtil.getAPPName());
            }
        } else {
            groupNameTV.setText(FuncUtil.getAPPName());
        }
    }

    /**
     * Weibo loads from cache first. The read fragment loads page 0 only for school teams. The
     * unread check then runs.
     */
    protected void refreshData() {

        mWeiboFragment.setIsLoadFromCache(true);
        mWeiboFragment.loadData();
        if(FuncUtil.isSchoolTeamOfCurrentTeam())
        {
            mB52ReadFragment.loadData(0);
        }

        getUnreadCount(true);
    }

    //刷新标题栏的红点
    public void getUnreadCount(boolean checkDismiss)
    {
        // Does nothing without a valid team. The request is made only for school teams; otherwise
        // task stays null and no progress is published.
        if (!FuncUtil.isVaildTeam()) {
            return;
        }
        OAHttpTaskPool getUnReadCount = new OAHttpTaskPool() {
            B52TaskData  task = null;
            JSON data = null;

            @Override
            public OAHttpTaskParam run() {
                getUnFinishTask();

                return OAHttpTaskParam.get();
            }

            private void getUnFinishTask() {
                RequestParams params = new RequestParams();
                params.add("teamid", getUsersInfoUtil().getTeam().tid);

                if(FuncUtil.isSchoolTeamOfCurrentTeam()) {
                    task = MiniOAAPI.startRequest("teams/getunfinishedstudywork", params, B52TaskData.class);
                    publishOAProgress(null);
                }
            }
            // hasNewTask becomes true only when the returned list is non-empty and the reply
            // team's tid equals the current team's tid. Example: current tid 12 with reply tid 12
            // is true and passes that team on; reply tid 9 is false and passes null.
            @Override
            protected void onProgressViewUpdate(Object progress) {
                B52CanReplyTeam t = null;
                if (task != null && task.list != null && task.list.size() > 0)
                {
                    if(task.mB52CanReplyTeam != null && task.mB52CanReplyTeam.tid == getUsersInfoUtil().getTeam().tid) {
                         hasNewTask = true;
                         t =task.mB52CanReplyTeam;
                    }
                    else
                    {
                        hasNewTask = false;
                    }
                }
                else {
                    hasNewTask = false;
                }
                setNewTaskBtnVisible(t);
            }

            @Override
            protected void onPostExecute(Object result) {
                switch (((OAHttpTaskParam) result).code) {
                    case OnOAHttpTaskListener.STATE_ERROR:
                        break;
                    case OnOAHttpTaskListener.STATE_SUCCEED:
                        break;
                }
            }
        };
        getUnReadCount.execPool();
    }

    /**
     * The title button is always hidden. The computed visibility goes to the weibo fragment's red
     * point instead, and is INVISIBLE unless there is a new task in a school team.
     */
    protected void setNewTaskBtnVisible(B52CanReplyTeam t)
    {
        int visible = hasNewTask && FuncUtil.isSchoolTeamOfCurrentTeam() ? View.VISIBLE : View.INVISIBLE;
        mNewTaskBtn.setVisibility(View.GONE);
        mWeiboFragment.setMyWorkRedPointVisible(visible, t);
    }

    /**
     * Unlike the task flag, a false value here fully removes the message button with GONE.
     */
    protected void setNewGroupMsgBtnVisible()
    {
        int visible = hasNewGroupMsg && FuncUtil.isSchoolTeamOfCurrentTeam() ? View.VISIBLE : View.GONE;
        mNewGroupMsgBtn.setVisibility(visible);
    }

    /**
     * Closes the jump popup, scans stored notifications, loads members and resets the view to the
     * weibo tab with the more tab updated. The bulletin board is shown only when checkupdate is
     * true, which is the case after a manual team switch but not on the first resume.
     */
    protected  void OnEnterTeamComplete(boolean checkupdate){
        mNotifyMessageHelper.closePop();
        mNotifyMessageHelper.scanNotifyMessage();
        TeamActionHelper.loadMember(getContext());
        resetView(true);
        TeamActionHelper.setB52ReadWaring(getContext(), groupNameTV);
        if(checkupdate) {
            TeamActionHelper.showBulletinBoard(getContext());
        }
        int writeaddress = getUsersInfoUtil().getMember().writeaddress;
        showGuideTip();
    }

    /**
     * Reports the current member's mid as the latest login; skipped without a valid team.
     */
    private void postLatestLoginTime() {
        if(!FuncUtil.isVaildTeam()){
            return;
        }
        LoginUtil.Team_Book_Latest_LoginTime(getUsersInfoUtil().getMember().mid);
    }
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        UIHelper.clearNotifyAll(this);
        if (uapReceiver != null)
            unregisterReceiver(uapReceiver);
        if(mMessageReceiver!=null)
            unregisterReceiver(mMessageReceiver);

        ImageLoader.getInstance().clearMemoryCache();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loginOut()
    {
        // The lambda runs reStartApp, which opens the login screen and finishes this activity.
        FuncUtil.loginOutApp(getContext(), () -> reStartApp());
    }

    private void reStartApp()
    {
        Intent intent = new Intent(getContext(), PlatformLoginActivity.class);
        startActivity(intent);
        // 结束当前的activity
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == Constants.REQUESTCODE_FOR_GROUP_JOIN  ||
                requestCode == Constants.REQUESTCODE_FOR_CHOOSE_EXPERIENCE_TEAM_ACTIVY ||
                (requestCode == MainActivity.ME_CANCEL && data.getBooleanExtra("goteam", false))) {
            int mid = data.getIntExtra("mid", 0);
            int tid = data.getIntExtra("tid", 0);
            if (tid > 0) {
                mNotifyMessageHelper.showPopByTitle("正在跳转...");
                if(requestCode ==Constants.REQUESTCODE_FOR_CHOOSE_EXPERIENCE_TEAM_ACTIVY)
                {
                    mIsCheckDismiss =false;
                }
                goInTeam(tid, mid);
            }
        }
        else if(requestCode == MainActivity.ME_CANCEL && data.getBooleanExtra("cancel", false))
        {
            reStartApp();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (upgrade != null && upgrade.isUpdate) {
                upgrade.isUpdate = false;
                return true;
            }

            if(mSlidingMenu.isMenuShowing())
            {
                menuToggle();
                return true;
            }

            long secondTime=System.currentTimeMillis();
            if(secondTime-firstTime>1000)
            {
                UIHelper.ToastMessage(getContext(), "再按一次退出");
                firstTime=secondTime;
            }
            else
            {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
                overridePendingTransition(0, R.anim.fade_out);
            }
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private boolean registerMsgReceiver=false;
    /**
     * The flag prevents a second registration. Priority 1000 is set on the filter, and subclasses
     * add actions through addMessageReceiverAction.
     */
    protected void registerMessageReceiver() {
        if(registerMsgReceiver){
            return;
        }
        registerMsgReceiver=true;
        mMessageReceiver=new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);

        addMessageReceiverAction(filter);
        registerReceiver(mMessageReceiver, filter);
    }

    protected void addMessageReceiverAction(IntentFilter filter)
    {
        filter.addAction("com.elranex.minioa.RECEIVED_ERROR_LOGININFO");
    }

    protected class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadMessageReceiver(context,intent);
        }
    }

    /**
     * The login-error broadcast forces a re-login with the default expiry message.
     */
    protected void onBroadMessageReceiver(Context context, Intent intent) {
        if ("com.elranex.minioa.RECEIVED_ERROR_LOGININFO".equals(intent.getAction())) {
            reLogin();
        }
    }

    protected void reLogin()
    {
        reLogin("登录信息过期，请重新登录");
    }

    /**
     * Clears the cached data and stops push before opening the login screen with the tip.
     * CLEAR_TOP together with finish removes this screen.
     */
    protected void reLogin(String tip)
    {
        DbHelper.clearCache(getContext());
        JPushInterface.stopPush(MiniOAApplication.getAppContext());
        Intent intent = new Intent(this, PlatformLoginActivity.class);
        intent.putExtra("tip", tip);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public UsersInfoUtil getUsersInfoUtil()
    {
        return UIHelper.getUsersInfoUtil();
    }

    protected Context getContext()
    {
        return this;
    }

    /**
     * An unchecked cast: a view of the wrong type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public <T extends View> T findView(View parent, int id) {
        // A null parent gives null instead of throwing.
        return parent == null ? null : (T) parent.findViewById(id);
    }

    /**
     * Shows the loading bar from start until complete, update, fail or recommend. Complete runs
     * full enter-team handling with the bulletin board; update only refreshes data. Fail and
     * recommend also end the weibo refresh state.
     */
    private class MyOnEnterTeamListener implements Menu.OnEnterTeamListener {

        @Override
        public void start(int tid) {
            onChangeTeam();
            mLoadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void OnComplete() {
            OnEnterTeamComplete(true);
            mLoadingView.setVisibility(View.GONE);
        }

        @Override
        public void OnUpdate() {
            refreshAfterSwitchTeam();
            mLoadingView.setVisibility(View.GONE);
        }

        @Override
        public void OnFail() {
            mLoadingView.setVisibility(View.GONE);
            UIHelper.ToastMessage(getContext(), R.string.network_not_connected, 0);
            onRefreshComplete();
        }

        @Override
        public void onRecommendTeam() {
            mLoadingView.setVisibility(View.GONE);

            Intent intent = new Intent(getContext(), InfoActivity.class);
            intent.putExtra("isRecommend", true);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_GROUP_2_INFO);
            onRefreshComplete();
        }
    }

    private class FilterReadOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }

    private class B52WorkTJOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent =  new Intent(getContext(), LearnTopicActivity.class);
            startActivity(intent);
        }
    }
    private class B52DataOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent =  new Intent(getContext(), B52CoachActivity.class);
            startActivity(intent);
        }
    }
}
