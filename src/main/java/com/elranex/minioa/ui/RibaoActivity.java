/*
 * Shows a team's work reports in one of two layouts: a single scrolling list ("NewStyle"), or a
 * ViewPager of days ("Classic") that reuses three list pages, choosing the slot for page position
 * p as p % 3. onCreate builds the views, works out whether departments or followed members exist,
 * starts the department and attention downloads, selects NewStyle and loads data. Network,
 * database and location work runs on worker threads or location callbacks, and the results are
 * posted to Handlers that update the views on the UI thread. The lists are filtered by a
 * department id: -1 means everyone, -2 means followed members, positive values are real
 * departments, and -10 marks a blank filler cell in the department grid.
 */
package com.elranex.minioa.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Department;
import com.elranex.minioa.entity.LoginUser;
import com.elranex.minioa.entity.Schedule;
import com.elranex.minioa.entity.SignIn;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.Team;
import com.elranex.minioa.interfaces.IBDCallBack;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.Pop.AddRiBaoPop;
import com.elranex.minioa.widget.StatusList.ReportListLinerlayout;
import com.elranex.minioa.widget.StatusList.RibaoLinerlayout;
import com.elranex.minioa.widget.calendarnew.CalendarLayoutNew;
import com.elranex.minioa.widget.calendarnew.CalendarLinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Activity that owns both report layouts, the department picker popup, the add menu, and the
 * location-based sign-in flow.
 */
public class RibaoActivity extends BaseActivity {

    /**
     * Style keys. They are stored in ribaoType, compared throughout, and saved per team by
     * switchStyle.
     */
    public static final String RIBAO_STYLE_CLASSIC = "Classic";
    public static final String RIBAO_STYLE_NEWSTYLE = "NewStyle";

    /**
     * Message "what" codes shared by requestNet and RibaoHandler; each code selects both the
     * background call and the UI handler that runs after it.
     */
    private static final int Sign_In = 0;
    private static final int Get_Department = 1;
    public static final int Get_Attention = 2;
    /**
     * Static lock, so it is shared by every instance of this activity; getNearReportDateFromDB
     * holds its write lock while reading the near-report rows.
     */
    private static ReentrantReadWriteLock ribaoLock = new ReentrantReadWriteLock();

    private LayoutInflater myFlater = null;
    private TextView ribaoDateText = null;
    private TextView ribaoDepartText = null;
    private ImageView attentionImage = null;
    public TextView attentionText;
    public TextView newText;
    private ViewPager classicViewPager = null;
    private ViewPagerAdapter classicViewPagerAdapter = null;
    private CalendarLinearLayout calendarLinearLayout;
    /**
     * Three recycled Classic pages; ViewPagerAdapter and getIndex map a page position to slot
     * position % 3, so each slot serves every third day.
     */
    private List<ReportListLinerlayout> viewPageList = null;
    private Date currentDate = null;
    /**
     * Position in dateList of the Classic page being shown; it is also the value passed to
     * getIndex when callbacks pick the visible slot.
     */
    private int currentPosition = 0;
    /**
     * Formatting and then parsing with this pattern drops the time of day, which is how today's
     * date is truncated to midnight in loadDataClassic and gotoToday.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",
            Locale.CHINESE);
    private GridView menuGridView;
    private LinearLayout menuLayout;
    /**
     * Parallel to menuTexts: getGridViewAdapter pairs them by index, and OnGridItemClickListener
     * expects the order report, plan, sign-in for positions 0, 1, 2.
     */
    private int[] logoImages = new int[]{R.drawable.writereport,
            R.drawable.plan,R.drawable.signin};
    private String[] menuTexts = new String[]{"写日志","计 划", "签 到"};
    private PopupWindow departPopWind;
    private GridView departGridView;
    private LinearLayout departMenuLayout;
    private DepartListViewAdapter departListViewAdapter;
    /**
     * Grid items for the department picker: "全部" (-1) first, "我的关注" (-2) second when present, then
     * departments, plus a -10 blank entry whenever the count would otherwise be odd.
     */
    private List<Department> departDataSource;
    /**
     * Index into departDataSource of the selected entry; DepartListViewAdapter colours that cell,
     * and the click handlers compare against it.
     */
    public int departIndex;// 当前部门索引
    private TextView view_head_title;
    private ImageView view_head_more;
    private View addIcon2;
    private LinearLayout headerLayout;
    private RibaoHandler handler;
    // 经纬度；
    private Double lat = 0.0, lng = 0.0;
    private BDLocation locationValue;
    // 是否处于签到状态；
    private Boolean isSignIning = false;
    /**
     * While true, writeSign does nothing; refreshSign sets it back to false when the sign-in list
     * screen returns.
     */
    public Boolean isGoSignActivity =  false;// true表示为跳转到签到界面
    private String ribaoType = "";
    /**
     * Short date strings, one per Classic page, kept in sorted order by getNearReport; the pager's
     * page count equals this list's size.
     */
    private List<String> dateList = new ArrayList<String>();
    /**
     * True when more than one followed-member entry is stored; it decides whether "我的关注" becomes
     * the default filter.
     */
    public boolean hasAttention = false;
    /**
     * Shared by all four report lists (attached in iniOther): scrolling up slides the add button
     * away, and scrolling down brings it back over 200 ms.
     */
    private CustomListView.OnListViewSlidingDirectionListener mOnListViewSlidingDirectionListener =
            new CustomListView.OnListViewSlidingDirectionListener() {
                @Override
                public void onListViewSlidingUp() {
                    hideAddBtn();
                }

                @Override
                public void onListViewSlidingDown() {
                    showAddBtn(200);
                }
            };

    boolean isOpenSeach = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ribao);
        handler = new RibaoHandler();
        myFlater = LayoutInflater.from(getContext());
        headerLayout = (LinearLayout) findViewById(R.id.view_header_mainlayout);
        initSystemBar(headerLayout);

        ribaoSearchLayout = (LinearLayout)findViewById(R.id.ribaoSearchLayout);

        iniView();

        isDepartmentOnlyOne();
        buildDepartment();
        getTeamRibaoStyle();

        setDefaultStyle();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A sign-in still waiting for a fix goes with the listener, and the shared client it
        // started is stopped.
        if (isSignIning && locClient != null) {
            locClient.stop();
        }
        // Unregisters from the application's location callbacks, so fixes that arrive later no
        // longer reach this destroyed activity.
        MiniOAApplication.getInstance().removeBDListener(bdListener);
        super.onDestroy();
    }

    /**
     * Builds all views. iniRiBaoLayout must run before iniOther, which attaches scroll listeners
     * to the layouts it creates, and initLocation needs no views.
     */
    private void iniView()
    {
        iniHeader();
        iniSwitchStyleBtn();
        iniTopOperatBtn();
        iniRiBaoLayout();
        iniCalendarView();
        iniSlideTipPop();
        initLocation();
        iniMenuView();
        iniDepartView();
        iniOther();
    }

    public LinearLayout ribaoSearchLayout;//搜索
    private ImageView redLeftMenu;

    private void iniHeader() {
        view_head_title = (TextView) findViewById(R.id.view_head_title);
        // Title is the team name plus a suffix; tapping it jumps to today in Classic, or reloads
        // the list in place in NewStyle.
        view_head_title.setText(getUsersInfoUtil().getTeam().teamname + "-日志");
        view_head_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gotoTodayOrTop();
            }
        });
    }

    public FrameLayout ribaoFrameLayout;
    private Button classicBtn;
    private Button newBtn;

    /**
     * Each button carries its own style key. Tapping the button for the style already shown opens
     * the department choice instead of switching (see OnSwitchStyleListener).
     */
    private void iniSwitchStyleBtn() {
        classicBtn = (Button) findViewById(R.id.classicBtn);
        newBtn = (Button) findViewById(R.id.newBtn);
        classicBtn.setOnClickListener(new OnSwitchStyleListener(RIBAO_STYLE_CLASSIC));
        newBtn.setOnClickListener(new OnSwitchStyleListener(RIBAO_STYLE_NEWSTYLE));
    }

    /**
     * ribaoType is assigned first because setWhtichShow and later clicks read it. showAddBtn(0)
     * snaps the add button back at once, in case a scroll had hidden it in the other layout.
     */
    private void setRibaoStyle(String type) {
        ribaoType = type;
        showAddBtn(0);
        boolean isClassic = type.equals(RIBAO_STYLE_CLASSIC);

        classicBtn.setTextColor(isClassic ? Color.parseColor("#FFFFFF") : Color.parseColor("#000000"));
        newBtn.setTextColor(isClassic ? Color.parseColor("#000000") : Color.parseColor("#FFFFFF"));

        classicBtn.setBackgroundResource(isClassic ? R.drawable.btn1 : R.drawable.btn2);
        newBtn.setBackgroundResource(isClassic ? R.drawable.btn4 : R.drawable.btn3);

        setWhtichShow(ribaoType);
    }

    /**
     * Handles a repeat tap on the NewStyle button. When any department or followed member is
     * known, it opens the picker anchored to classicBtn; otherwise it toggles between all (-1) and
     * followed (-2), where any id other than -1 becomes -1.
     */
    private void switchDepartInNewStyle() {
        //点击切换到部门选择界面；
        if (hasMoreDepart) {
            showdepartPopWind(classicBtn);
            return;
        }

        if (!hasAttention)
            return;

        int departId = ribaoLinerlayout.departId == -1 ? -2: -1;

        setAtentionImageState(departId);
        refreshNewStyleByDepartId(departId);
    }

    /**
     * Classic counterpart of switchDepartInNewStyle; without the popup, it moves to the followed
     * filter (index 1, id -2) on all three pages.
     */
    private void switchDepartInClassic() {
        //点击切换到部门选择界面；
        if (hasMoreDepart) {
            showdepartPopWind(classicBtn);
            return;
        }

        if (!hasAttention)
            return;

        departIndex = 1;
        setAtentionImageState(-2);
        refreshClassicByDepartId(-2);
    }

    /**
     * Debounce counter in milliseconds. goTime sets it to 1000, AsyncTaskTime lowers it by 100
     * every 100 ms, and OnSwitchStyleListener ignores taps while it is above zero, so about one
     * tap per second is accepted.
     */
    int waitTime = 0;

    public void goTime() {
        waitTime = 1000;
        AsyncTaskTime at = new AsyncTaskTime();
        Integer[] params = new Integer[]{};
        // The thread pool executor keeps the countdown from queuing behind other AsyncTasks on the
        // default serial executor.
        at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Applies the new style, loads its data, and saves the choice for the member's team.
     */
    private void switchStyle(String style) {
        setRibaoStyle(style);
        loadStyleData(style);
        DbHelper.insertOrUpdateTeamRibaoStyle(getContext(), style,
                getUsersInfoUtil().getMember().tid);
    }

    /**
     * NewStyle restores the default filter (followed members when available) and reloads from
     * scratch. Classic resets every page to the all-members filter and rebuilds the date pages
     * from today.
     */
    private void loadStyleData(String style) {
        if (style.equals("NewStyle")) {
            setDefaultStyle();
            loadDataNew(true);
        } else {
            setAtentionImageState(-1);
            setDefaultStyle("Classic");
            loadDataClassic();
        }
    }

    /**
     * The attention image's tag must stay a Boolean: AttentionOnClickListener,
     * handlerAfterGetAttention and DepartOnItemClickListener all cast it.
     */
    private void iniTopOperatBtn() {
        ribaoDateText = (TextView) findViewById(R.id.ribaoDateText);
        ribaoDateText.setOnClickListener(new OnDateTitleClick());

        ribaoDepartText = (TextView) findViewById(R.id.ribaoDepartText);
        ribaoDepartText.setOnClickListener(new OnDepartButtonClick());

        attentionImage = (ImageView) findViewById(R.id.ribaoAttentionImage);
        attentionImage.setTag(false);
        attentionImage.setOnClickListener(new AttentionOnClickListener());
    }

    public RibaoLinerlayout ribaoLinerlayout;

    /**
     * The NewStyle list lives inside ribaoFrameLayout; the three Classic page layouts are created
     * once here and only reused afterwards.
     */
    private void iniRiBaoLayout() {
        ribaoLinerlayout = new RibaoLinerlayout(getContext(), 2);

        ribaoFrameLayout = (FrameLayout) findViewById(R.id.ribaoFrameLayout);
        ribaoFrameLayout.addView(ribaoLinerlayout);

        classicViewPager = (ViewPager) findViewById(R.id.ribaoViewPager);
        classicViewPager.addOnPageChangeListener(new MyOnPageChangeListener());

        viewPageList = new ArrayList<ReportListLinerlayout>();
        statusListLinerlayoutOne = new ReportListLinerlayout(getContext());
        viewPageList.add(statusListLinerlayoutOne);
        statusListLinerlayoutTwo = new ReportListLinerlayout(getContext());
        viewPageList.add(statusListLinerlayoutTwo);
        statusListLinerlayoutThree = new ReportListLinerlayout(getContext());
        viewPageList.add(statusListLinerlayoutThree);
    }

    public Dialog gardDialog;
    private Dialog mDialog;

    /**
     * Dialog that later hosts the calendar built by AsyncTaskCal; it closes on back or on an
     * outside touch.
     */
    private void iniCalendarView() {
        mDialog = new Dialog(getContext(), R.style.dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnDismissListener(new OnDismissListenerImp());
    }

    /**
     * Full-screen guide overlay that closes on any tap; loadDataClassic shows it only until its
     * stored flag is set.
     */
    private void iniSlideTipPop(){
        gardDialog = new Dialog(getContext(), R.style.TANCStyle);
        gardDialog.setCancelable(true);
        gardDialog.setCanceledOnTouchOutside(true);
        gardDialog.setOnDismissListener(new OnDismissListenerImp());
        LayoutInflater inflate = LayoutInflater.from(getContext());
        RelativeLayout layout = (RelativeLayout) inflate.inflate(
                R.layout.item_gard, null, false);
        layout.setOnClickListener(new OnGuideLayoutClickLisener());
        gardDialog.setContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gardDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    /**
     * Full-screen popup holding the add menu grid. A touch outside the items reaches menuLayout
     * and dismisses it, and dismissal rotates the add icon back through OnMenuDismissListener.
     */
    private void iniMenuView() {
        menuLayout = (LinearLayout) myFlater.inflate(R.layout.ribao_menu_content, null, false);
        menuLayout.setOnTouchListener(new OnMenuLayoutTouchListener());
        menuGridView = (GridView) menuLayout.findViewById(R.id.ribao_menu_gridview);
        menuGridView.setAdapter(getGridViewAdapter());
        menuGridView.setSelector(R.drawable.listview_item_selector);
        menuGridView.setOnItemClickListener(new OnGridItemClickListener());

        menuPopWind = new PopupWindow(menuLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        menuPopWind.setAnimationStyle(R.style.popupwindow_fade);
        menuPopWind.setOnDismissListener(new OnMenuDismissListener());
        menuPopWind.setFocusable(true);
    }

    /**
     * Full-screen department picker. The grid reads departDataSource through
     * DepartListViewAdapter, so callers must notify that adapter after changing the list.
     */
    private void iniDepartView() {
        departDataSource = new ArrayList<Department>();

        departMenuLayout = (LinearLayout) myFlater.inflate(R.layout.ribao_departmenu_content, null, false);
        departMenuLayout.setOnTouchListener(new OnDepartMenuLayoutTouchListener());

        departListViewAdapter = new DepartListViewAdapter();
        departGridView = (GridView) departMenuLayout.findViewById(R.id.ribao_departmenu_content_gridview);
        departGridView.setAdapter(departListViewAdapter);
        departGridView.setOnItemClickListener(new DepartOnItemClickListener());

        departPopWind = new PopupWindow(departMenuLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        departPopWind.setAnimationStyle(R.style.popupwindow_fade);
        departPopWind.setFocusable(true);
    }

    private View mAddView;
    /**
     * The floating add button writes a report directly in NewStyle and offers report, sign-in or
     * plan through AddRiBaoPop in Classic.
     */
    private void iniOther() {
        mAddView = findView(R.id.add_new_style);
        addIcon2 = findViewById(R.id.add_icon_2);
        mAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ribaoType.equals(RIBAO_STYLE_NEWSTYLE)) {
                    writeReport();
                } else {
                    showAddPop();
                }
            }
        });

        mAddView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consumes the touch, which blocks the click, whenever the button is displaced
                // vertically, that is, while it is hidden or still sliding back.
                return view.getTranslationY() != 0;
            }
        });


        ribaoLinerlayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
        statusListLinerlayoutOne.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
        statusListLinerlayoutTwo.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
        statusListLinerlayoutThree.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
    }

    /**
     * Animates from the current offset and alpha rather than fixed start values, so a hide that
     * interrupts a show continues smoothly: it moves to 40 dp down and 0.1 alpha over 200 ms.
     */
    private void hideAddBtn() {
        float alpha = mAddView.getAlpha();
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("translationY", mAddView.getTranslationY(), DensityUtil.dip2px(getContext(), 40));
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("alpha", alpha, 0.1f);
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(mAddView, pvh1, pvh2);
        oa.setDuration(200).start();
    }

    /**
     * Returns the button to offset 0 and full alpha; a duration of 0 makes the change immediate.
     */
    private void showAddBtn(int duration) {
        float alpha = mAddView.getAlpha();
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("translationY", mAddView.getTranslationY(), 0);
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("alpha", alpha, 1f);
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(mAddView, pvh1, pvh2);
        oa.setDuration(duration).start();
    }

    private void showAddPop() {
        AddRiBaoPop addRiBaoPop = new AddRiBaoPop(getContext());
        addRiBaoPop.setOnAddListener(new AddRiBaoPop.OnAddListener() {
            @Override
            public void addRiZhi() {
                writeReport();
            }

            @Override
            public void addSignin() {
                writeSign();
            }

            @Override
            public void addPlan() {
                writePlan();
            }
        });
        addRiBaoPop.show();
    }

    /**
     * Always starts in NewStyle; the per-team style saved by switchStyle is not read here.
     */
    public void getTeamRibaoStyle() {
        String type = "NewStyle";
        System.out.println("type:" + type);
        setRibaoStyle(type);
    }

    /**
     * Exactly one of the two containers is visible: the frame for NewStyle, the pager otherwise.
     * resultModifyRibao relies on the frame's visibility to know which style is active.
     */
    private void setWhtichShow(String style) {
        boolean isNewStyle = style.equals("NewStyle");

        ribaoFrameLayout.setVisibility(isNewStyle ? View.VISIBLE : View.GONE);
        classicViewPager.setVisibility(isNewStyle ? View.GONE : View.VISIBLE);
    }

    /**
     * With removeContent false, the list reloads without being cleared first, which is how
     * gotoTodayOrTop refreshes in place.
     */
    public void loadDataNew(boolean removeContent) {
        if (removeContent)
            ribaoLinerlayout.clearContent();

        ribaoLinerlayout.loadData();
    }

    /**
     * Rebuilds Classic from a single page for today. It clears dateList, resets the slot layouts,
     * loads page 0, installs a new adapter, and then asks getNearReport in the background for
     * nearby dates to merge in.
     */
    public void loadDataClassic() {
        dateList.clear();
        if(classicViewPagerAdapter!=null) {
            classicViewPagerAdapter.notifyDataSetChanged();
        }
        ribaoDateText.setVisibility(View.GONE);
        // Unless the key already holds a non-empty value, the guide is shown and "1" is stored, so
        // it appears only once.
        String ribaoGard = DbHelper.getValue(getContext(), "Ribao Gard");
        if (ribaoGard.equals("")) {
            DbHelper.setValue(getContext(), "Ribao Gard", "1");
            gardDialog.show();
        }

        if (classicViewPager.getAdapter() != null)
            classicViewPager.getAdapter().notifyDataSetChanged();

        currentDate = new Date();
        try {
            currentDate = sdf.parse(sdf.format(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String dateStr = DateUtil.toShortDateString(currentDate);
        dateList.add(dateStr);
        currentPosition = 0;
        // loadDate true tells onPageSelected that this is a user-driven change, which allows
        // near-date prefetching.
        loadDate = true;
        iniRibaoLayout();

        loadRiBaoData(currentPosition, false, true);

        classicViewPagerAdapter = new ViewPagerAdapter();
        classicViewPager.setAdapter(classicViewPagerAdapter);
        classicViewPager.setCurrentItem(currentPosition);
        getNearReport(dateStr);
    }

    /**
     * Gives every slot an old sentinel date (Calendar months are zero-based, so this is February
     * 1, 2000), so keyDateDifferent reports a mismatch and the next selection reloads the page.
     */
    private void iniRibaoLayout() {
        for (ReportListLinerlayout layout : viewPageList) {
            layout.teamMemberList.clear();
            layout.attentionUidList.clear();
            Calendar calendar = Calendar.getInstance();
            calendar.set(2000, 1, 1);
            layout.reportDate = calendar.getTime();

            layout.clearData();
        }
    }

    //判断部门数为多少：

    private boolean hasMoreDepart = false;

    /**
     * Counts filter choices: one if more than one followed entry is stored (a count of 1 counts as
     * none), plus one per stored department with a positive id. Example: 3 followed entries and
     * departments with ids 5 and 7 give a count of 3. Zero hides the department label; any other
     * value sets hasMoreDepart.
     */
    public void isDepartmentOnlyOne() {
        int count = 0;
        hasAttention = false;
        hasMoreDepart = false;
        int attentionCount = DbHelper.getAttentionCount(getContext(), getUsersInfoUtil().getLoginUser().TeamID,
                getUsersInfoUtil().getLoginUser().UserID);
        if (attentionCount > 1) {
            count++;
            hasAttention = true;
        }
        List<Department> list = DbHelper.getDeparment(getContext(), getUsersInfoUtil().getLoginUser().UserID,
                getUsersInfoUtil().getLoginUser().TeamID);
        for (int i = 0; i < list.size(); i++) {
            System.out.println(list.get(i).name);
            if (list.get(i).id > 0)
                count++;
        }
        System.out.println("count=" + count);
        if (count == 0) {
            // 如果既没有部门也没有关注,就隐藏这个按钮;
            ribaoDepartText.setVisibility(View.GONE);
        } else {
            hasMoreDepart = true;
        }
    }

    // 是否正在建立部门和关注数；
    boolean isBuilding = false;

    /**
     * Resets the picker to "全部", plus "我的关注" when more than one followed entry is stored, then
     * fetches departments and followed members on two threads. The guard drops repeat calls until
     * the first of those threads finishes and clears isBuilding.
     */
    public void buildDepartment() {
        if (isBuilding)//防抖动
            return;

        isBuilding = true;
        departDataSource.clear();
        departListViewAdapter.notifyDataSetChanged();
        departIndex = 0;

        departDataSource.add(new Department(-1, "全部"));
        int attentionCount = DbHelper.getAttentionCount(getContext(), getUsersInfoUtil().getLoginUser().TeamID,
                getUsersInfoUtil().getLoginUser().UserID);

        if (attentionCount > 1)
            departDataSource.add(new Department(-2, "我的关注"));

        requestNet(Get_Department);// 异步的；
        requestNet(Get_Attention);

        for (int j = 0; j < viewPageList.size(); j++) {
            viewPageList.get(j).teamMemberList.clear();
        }
    }

    /**
     * Names of five or more characters are cut to three plus "...", for example "ABCDEF" becomes
     * "ABC..."; a four-character name is kept whole. NewStyle puts the name on newBtn beside "今天";
     * Classic puts it on classicBtn beside "最新".
     */
    private void setDepartName(String name) {
        if (name.length() >= 5) {
            CharSequence result = name.subSequence(0, 3) + "...";
            name = result.toString();
        }

        if (ribaoType.equals(RIBAO_STYLE_NEWSTYLE)) {
            newBtn.setText(name);
            classicBtn.setText("今天");
        } else {
            newBtn.setText("最新");
            classicBtn.setText(name);
        }
    }

    /** 设置默认显示样式 */
    public void setDefaultStyle() {
        // Switching to NewStyle first means setDepartName below writes to the NewStyle button.
        setRibaoStyle(RIBAO_STYLE_NEWSTYLE);

        departIndex = 0;
        String departName = "全部";
        int departId = -1;

        if (hasAttention) {
            departIndex = 1;
            departId = -2;
            departName = "我的关注";
        }

        setDepartName(departName);
        ribaoLinerlayout.departId = departId;
        setAtentionImageState(departId);
    }

    /**
     * For Classic it resets all three pages to the all-members filter; any other style falls back
     * to the NewStyle default.
     */
    public void setDefaultStyle(String style)
    {
        if (style.equals(RIBAO_STYLE_CLASSIC)) {
            for (ReportListLinerlayout layout : viewPageList) {
                layout.departId = -1;
            }
            departIndex = 0;
            setDepartName("全部");
        } else {
            setDefaultStyle();
        }
    }

    /**
     * Rebuilds the department list and then loads whichever style ribaoType names.
     */
    public void loadData() {
        System.out.println(ribaoType + " loadData");
        buildDepartment();
        if (ribaoType.equals(RIBAO_STYLE_NEWSTYLE))
            loadDataNew(true);
        else
            loadDataClassic();
    }

    public void gotoTodayOrTop() {
        if (ribaoType.equals(RIBAO_STYLE_NEWSTYLE))
            loadDataNew(false);
        else
            gotoToday();
    }

    /**
     * Ends the pull-to-refresh indicator only on the layout first created as page one, which may
     * sit in any slot after GetNearReportDateHandler swaps slots.
     */
    public void onRefreshComplete() {
        statusListLinerlayoutOne.contentListView.onRefreshComplete();
    }

    // 定位相关；
    private LocationClient locClient = null;
    private IBDCallBack bdListener = null;

    /**
     * Uses the application's shared location client; when it is absent, no listener is registered.
     * High accuracy, bd09ll coordinates and a 1000 ms scan span give a new fix every second until
     * stopped, and the address is requested because BDListenerImp needs it before signing in.
     */
    private void initLocation() {
        MiniOAApplication application = MiniOAApplication.getInstance();
        locClient = application.getLocClient();
        if (locClient == null)
            return;

        bdListener = new BDListenerImp();
        application.addBDListener(bdListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        locClient.setLocOption(option);
    }

    // 写日志界面完成后的回调；
    public void addItemReport(Statuses model) {
        ReportListLinerlayout reportListLinerlayout = viewPageList
                .get(getIndex(currentPosition));
        if (DateUtil.toShortDateString(reportListLinerlayout.reportDate).equals(
                DateUtil.toShortDateString(model.eventdate)))
            reportListLinerlayout.loadData();
    }

    // 从日志详细界面中到编辑返回后的回调；
    public void editItemReport(List<Integer> ids) {
        viewPageList.get(getIndex(currentPosition)).editItemReport(ids);
    }

    // 从日志详细界面中到删除返回后的回调；
    public void deleteItemReport(List<Integer> ids) {
        viewPageList.get(getIndex(currentPosition)).deleteItemReport(ids);
    }

    /**
     * Reloads the visible Classic page if it shows today, and always passes the sign-ins to the
     * NewStyle list for the logged-in user.
     */
    public void addSignIn(List<SignIn> model) {
        ReportListLinerlayout reportListLinerlayout = viewPageList
                .get(getIndex(currentPosition));

        if (DateUtil.toShortDateString(reportListLinerlayout.reportDate)
                .equals(DateUtil.toShortDateString(new Date())))
            reportListLinerlayout.loadData();

        ribaoLinerlayout.changeSignIn(model, getUsersInfoUtil().getLoginUser().UserID);
    }

    public void changeSignIn(List<SignIn> model, int userId) {
        viewPageList.get(getIndex(currentPosition)).changeSignIn(model, userId);
    }

    /**
     * Reloads the visible Classic page when DateUtil.differenceDates between the plan's start date
     * and the page date is zero or more.
     */
    public void addItemPlan(Schedule model) {
        ReportListLinerlayout reportListLinerlayout = viewPageList
                .get(getIndex(currentPosition));
        int days = DateUtil.differenceDates(model.sdate,
                reportListLinerlayout.reportDate, false);
        if (days >= 0)
            reportListLinerlayout.loadData();
    }

    public void changeItemPlan(List<Schedule> schedules, int userId) {
        viewPageList.get(getIndex(currentPosition)).changePlan(schedules, userId);
    }

    /**
     * Adds the schedule when the page date falls inside its bar. days is the start-date difference
     * plus 1, and a duration of 0 counts as one day. Example: duration 3 with a difference of 0, 1
     * or 2 gives days 1 to 3, which are added; a difference of 3 gives 4 and is skipped.
     */
    public void addItemSchedule(Schedule model, int userId) {
        ReportListLinerlayout reportListLinerlayout = viewPageList
                .get(getIndex(currentPosition));
        int days = DateUtil.differenceDates(model.sdate,
                reportListLinerlayout.reportDate, false) + 1;
        int barDays = model.duration == 0 ? 1 : model.duration;
        if (days >= 1 && days <= barDays) {
            reportListLinerlayout.addSchedule(model, userId);
        }

    }

    public void changeItemSchedule(List<Schedule> schedules, int userId) {
        viewPageList.get(getIndex(currentPosition)).deleteSchedule(schedules,
                userId);
    }

    //自定义的弹出框；
    private PopupWindow menuPopWind = null;
    ImageView addImageView;

    /**
     * In Classic, toggles the add menu popup below the given frame and animates the icon and grid;
     * elsewhere it opens the report editor. The icon is saved because OnMenuDismissListener
     * rotates it back when the popup closes.
     */
    public void onAddRibao(final FrameLayout ribaoViewFrameLayout,
                           final ImageView ribaoAddImageView) {
        addImageView = ribaoAddImageView;
        if (classicViewPager.getVisibility() == View.VISIBLE) {
            if (menuPopWind.isShowing()) {
                menuPopWind.dismiss();// 关闭；

                Animation animation1 = AnimationUtils.loadAnimation(
                        getContext(), R.anim.outdowntoup);
                menuGridView.startAnimation(animation1);
            } else {
                Animation animation = AnimationUtils.loadAnimation(
                        getContext(), R.anim.addbutton_rotate1);
                animation.setFillAfter(true);
                ribaoAddImageView.startAnimation(animation);
                menuPopWind.showAsDropDown(ribaoViewFrameLayout);// 显示；
                Animation anim2 = AnimationUtils.loadAnimation(getContext(),
                        R.anim.inuptodown);
                menuGridView.startAnimation(anim2);
            }
        } else {
            writeReport();
        }
    }

    //切换部门布局；
    private void showdepartPopWind(View itemView) {
        int attentionCount = DbHelper.getAttentionCount(getContext(), getUsersInfoUtil().getLoginUser().TeamID,
                getUsersInfoUtil().getLoginUser().UserID);
        // 如果没有关注的人，移除关注；
        if (attentionCount <= 1) {
            for (int i = 0; i < departDataSource.size(); i++) {
                if (departDataSource.get(i).id == -2) {
                    departDataSource.remove(i);
                    departDataSource.add(new Department(-10, ""));
                    break;
                }
            }
        } else {
            // 如果有则添加；
            boolean hasAdd = false;
            for (int i = 0; i < departDataSource.size(); i++) {
                if (departDataSource.get(i).id == -2) {
                    hasAdd = true;
                    break;
                }
            }
            if (!hasAdd) {
                for (int i = 0; i < departDataSource.size(); i++) {
                    if (departDataSource.get(i).id == -10) {
                        departDataSource.remove(i);
                    }
                }
                departDataSource.add(1, new Department(-2, "我的关注"));
                // 奇数则添加一个空白项；
                if (departDataSource.size() % 2 == 1) {
                    departDataSource.add(new Department(-10, ""));
                }
            }
        }
        // The same call both opens and closes the popup, so a second tap on the label hides it.
        if (departPopWind.isShowing()) {
            departPopWind.dismiss();
        } else {
            departPopWind.showAtLocation(itemView, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

    private ReportListLinerlayout statusListLinerlayoutOne;

    private ReportListLinerlayout statusListLinerlayoutTwo;

    private ReportListLinerlayout statusListLinerlayoutThree;

    /**
     * True when the slot for this position has no date yet or holds a different day, meaning its
     * content does not match the page being shown.
     */
    private boolean keyDateDifferent(int index, String dateStr) {
        Date date = viewPageList.get(getIndex(index)).reportDate;
        if (date == null)
            return true;

        String dataStr2 = DateUtil.toShortDateString(date);
        return !dataStr2.equals(dateStr);
    }

    /**
     * Maps a page position to its layout slot, for example position 7 to slot 1. Java's % keeps
     * the sign, so a negative position gives a negative result; callers check for that.
     */
    private int getIndex(int index) {
        return index % viewPageList.size();
    }

    /**
     * Positions outside dateList are ignored, so asking for a neighbour past either end does
     * nothing.
     */
    private void loadRiBaoData(int index, boolean force, boolean removeFirst) {
        if (index < 0 || index >= dateList.size())
            return;

        String dateStr = dateList.get(index);
        loadRiBaoData(dateStr, index, force, removeFirst);
    }

    /**
     * Loads the given day into the slot for index. force is passed on to the layout's loadData,
     * and removeFirst clears the old rows first so another day's entries are not shown meanwhile.
     */
    private void loadRiBaoData(String dateStr, int index, boolean force,
                               boolean removeFirst) {
        Date date = DateUtil.formatShortDate(dateStr);

        if (index < 0)
            return;

        ReportListLinerlayout reportListLinerlayout = viewPageList
                .get(getIndex(index));

        if (removeFirst)
            reportListLinerlayout.clearData();

        reportListLinerlayout.reportDate = date;
        reportListLinerlayout.loadData(force);
    }

    /**
     * Waits 400 ms on the UI thread before starting the lookup, which lets a page swipe settle
     * first.
     */
    private void getNearReportDelay(final String dateStr) {
        ribaoSearchLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getNearReport(dateStr);
            }
        }, 400);
    }

    /**
     * On a worker thread, merges the known dateList with the nearby report dates, sorts the result
     * with String.compareTo, and posts it to a Handler created on the calling thread. what is 1
     * only when at least one new date was added, so the handler can skip lists that did not
     * change.
     */
    private void getNearReport(final String dateStr) {
        final String date = dateStr;
        final Handler myHandler = new GetNearReportDateHandler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> dateResultList = new ArrayList<String>();
                Date builtDate = DateUtil.parse(date + " 00:00:00");
                List<String> dateList = getNearReportDate(builtDate);
                List<String> allDateList = new ArrayList<String>();
                allDateList.addAll(RibaoActivity.this.dateList);
                boolean hasAdd = false;
                for (String dateStr : dateList) {
                    int index = allDateList.indexOf(dateStr);
                    if (index == -1) {
                        hasAdd = true;
                        allDateList.add(dateStr);
                    }
                }
                Collections.sort(allDateList, new Comparator<String>() {
                    public int compare(String o1, String o2) {
                        return o1.compareTo(o2);
                    }
                });

                Message message = myHandler.obtainMessage();
                message.what = hasAdd ? 1 : 0;
                message.obj = allDateList;
                message.sendToTarget();
            }
        });
        thread.start();
    }

    /**
     * Tries the network up to three times, 100 ms apart. Only a null result, which means the call
     * failed, falls back to the local database; an empty list from a server error is returned as
     * it is.
     */
    private List<String> getNearReportDate(Date builtDate) {
        List<String> dateList = new ArrayList<String>();
        List<String> dateListNet = new ArrayList<String>();

        int trys = 3;
        for (int i = 0; i < trys; i++) {
            dateListNet = getNearReportDateFromNet(builtDate);
            if (dateListNet != null)
                break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (dateListNet == null) {
            // 网络获取失败时从本地数据库读取
            dateList = getNearReportDateFromDB(builtDate);
        } else {
            dateList = dateListNet;
        }
        return dateList;
    }

    /**
     * Returns null when the API call gives nothing, an empty list when the response has a
     * non-empty "error", and otherwise each non-empty "eventdate" value.
     */
    private List<String> getNearReportDateFromNet(Date builtDate) {
        List<String> dateList = new ArrayList<String>();
        com.elranex.minioa.dao.common.JSON JSON = MiniOAAPI
                .Get_NearReportDate(getUsersInfoUtil().getTeam().tid, builtDate);
        if (JSON == null)
            //后面调用getNearReportDateFromDB；
            return null;
        else {
            if (!StringUtils.IsNullOrEmpty(JSON.getString("error"))) {
                return dateList;
            }
            List<com.elranex.minioa.dao.common.JSON> lst = JSON.getList("date");
            for (com.elranex.minioa.dao.common.JSON j : lst) {
                String dateStr = j.getString("eventdate");
                if (!StringUtils.IsNullOrEmpty(dateStr)) {
                    dateList.add(dateStr);
                }
            }
            return dateList;
        }
    }

    /**
     * Offline fallback: reads stored reports from 30 days before to 30 days after builtDate under
     * the shared lock, and converts each UTC event date to the same short date format as dateList.
     */
    private List<String> getNearReportDateFromDB(Date builtDate) {
        List<String> dateList = new ArrayList<String>();
        Date minDate = new Date();
        Date maxDate = new Date();
        minDate = DateUtil.nextDay(builtDate, -30);
        maxDate = DateUtil.nextDay(builtDate, 30);

        ribaoLock.writeLock().lock();
        try {
            List<com.elranex.minioa.dao.common.JSON> lst = DbHelper.getNearReportJsonList(DbHelper.getDB(getContext()),
                    getUsersInfoUtil().getTeam().tid, minDate, maxDate);
            for (com.elranex.minioa.dao.common.JSON j : lst) {
                String eventDateString = j.getString("eventdate");
                Date eventDate = DateUtil.formatUtcDate(eventDateString);
                String dateStr = DateUtil.toShortDateString(eventDate);

                if (!StringUtils.IsNullOrEmpty(dateStr)) {
                    dateList.add(dateStr);
                }
            }
            return dateList;
        } finally {
            ribaoLock.writeLock().unlock();
        }
    }

    /**
     * Classic only. It finds today's page in dateList and does nothing when today is missing or
     * already showing. loadDate false makes onPageSelected reload that page and skip prefetching,
     * and the jump is immediate rather than smooth; the forced reload then refreshes it.
     */
    public void gotoToday() {
        if (!ribaoType.equals(RIBAO_STYLE_CLASSIC))
            return;

        Date date = new Date();
        try {
            date = sdf.parse(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String dateStr = DateUtil.toShortDateString(date);
        int index = dateList.indexOf(dateStr);

        if (index != -1) {
            if (currentPosition == index)
                return;
            loadDate = false;
            classicViewPager.setCurrentItem(index, false);
            loadRiBaoData(index, true, true);
        }
    }

    /**
     * SimpleAdapter binds each map's "image" and "text" values to the icon and label views of one
     * menu cell.
     */
    private ListAdapter getGridViewAdapter() {
        // 新建List
        List<HashMap<String, Object>> data_list = new ArrayList<HashMap<String, Object>>();

        // 获取数据
        for (int i = 0; i < logoImages.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", logoImages[i]);
            map.put("text", menuTexts[i]);
            data_list.add(map);
        }

        // 新建适配器
        String[] from = {"image", "text"};
        int[] to = {R.id.ribao_menu_imageView, R.id.ribao_menu_textView};
        return new SimpleAdapter(getContext(), data_list, R.layout.item_ribao_menu, from, to);
    }

    /**
     * Opens the post editor for a daily report. The single-quoted object string carries the member
     * ids and the user's name and password, and the result comes back through onActivityResult
     * under REQUESTCODE_FOR_RIBAO_POST.
     */
    public void writeReport() {
        Intent intent = new Intent(getContext(), PostActivity.class);
        String param = "{goActivity:'DailyActivity',category:'2',mid:'"
                + getUsersInfoUtil().getMember().mid + "',tid:'"
                + getUsersInfoUtil().getMember().tid + "',username:'"
                + getUsersInfoUtil().getUserInfo().username + "',password:'"
                + getUsersInfoUtil().getUserInfo().password + "'}";
        intent.putExtra("parm", param);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_RIBAO_POST);
    }

    /**
     * NewStyle opens the caller's own plan list for today's date; Classic opens the post editor
     * for a to-do item, whose result returns under REQUESTCODE_FOR_PLAN_POST.
     */
    public void writePlan() {
        if (ribaoType.equals(RIBAO_STYLE_NEWSTYLE)) {
            Intent pintent = new Intent(getContext(),PlanListActivity.class);
            pintent.putExtra("type","plan");
            pintent.putExtra("ismyself",true);
            pintent.putExtra("uid",getUsersInfoUtil().getUserInfo().uid);
            pintent.putExtra("date",sdf.format(new Date()));
            startActivity(pintent);
        } else {
            Intent intent = new Intent(getContext(), PostActivity.class);
            String param = "{goActivity:'TodoActivity',category:'5',mid:'"
                    + getUsersInfoUtil().getMember().mid + "',tid:'"
                    + getUsersInfoUtil().getMember().tid + "',username:'"
                    + getUsersInfoUtil().getUserInfo().username + "',password:'"
                    + getUsersInfoUtil().getUserInfo().password + "'}";
            intent.putExtra("parm", param);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_PLAN_POST);
        }
    }

    /**
     * Sign-in starts only in Classic and when the sign-in screen is not open; the actual request
     * is sent from BDListenerImp once a fix with an address arrives.
     */
    public void writeSign() {
        if (!ribaoType.equals(RIBAO_STYLE_NEWSTYLE) && !isGoSignActivity) {
            isSignIning = true;
            UIHelper.ToastMessage(getContext(), "正在签到...");
            locClient.start();
        }
    }


    //签到、获取部门和关注数；

    public void requestNet(final int methord) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LoginUser loginUser = getUsersInfoUtil().getLoginUser();
                com.elranex.minioa.dao.common.JSON JSON = null;
                switch (methord) {
                    case Sign_In:
                        JSON = MiniOAAPI.CheckIn_CheckIn(getUsersInfoUtil().getMember().tid, lat,
                                lng, "D6:19:F9:00", locationValue);
                        if (JSON != null) {
                            // The check-in result is replaced by today's check-in details; if the
                            // check-in itself returns null, null is posted and the handler reports
                            // failure.
                            JSON = MiniOAAPI.CheckIn_GetCheckDetail(getUsersInfoUtil().getMember().tid, new Date(),
                                    new Date());
                        }
                        // 存到数据库和View刷新；
                        Message message = handler.obtainMessage();
                        message.what = Sign_In;
                        message.obj = JSON;
                        message.sendToTarget();
                        break;
                    case Get_Department:
                        // 获取部门列表；
                        JSON = MiniOAAPI.Team_List_Department(
                                loginUser.MemberID, loginUser.TeamID, false,false);
                        // Stored departments are replaced only on a successful response, but the
                        // message is posted either way and the handler rereads the database, so
                        // older rows remain in use after a failure.
                        if (JSON != null) {
                            // 先清空再添加；
                            DbHelper.deleteDepartment(getContext(),
                                    loginUser.UserID, loginUser.TeamID);
                            List<com.elranex.minioa.dao.common.JSON> lst = JSON.getList("list");
                            DbHelper.insertDepartment(getContext(),
                                    loginUser.UserID, loginUser.TeamID, lst);
                        }
                        // 存到数据库和View刷新；
                        message = handler.obtainMessage();
                        message.what = Get_Department;
                        message.obj = JSON;
                        message.sendToTarget();
                        break;
                    case Get_Attention:
                        JSON = MiniOAAPI.AttentionTeamMemberList(loginUser.TeamID);
                        // Followed members are replaced only on success; the count sent to the UI
                        // is read back from the database, so after a failure it reflects the
                        // previous rows.
                        if (JSON != null) {
                            List<com.elranex.minioa.dao.common.JSON> list = JSON.getList("list");
                            int count = list.size();
                            DbHelper.deleteAllAttention(getContext(),
                                    loginUser.UserID, loginUser.TeamID);
                            for (int i = 0; i < count; i++) {
                                DbHelper.insertAttention(getContext(),
                                        loginUser.TeamID, loginUser.UserID,
                                        list.get(i).getInt("userid"));
                            }
                        }
                        // 存到数据库和View刷新；
                        int attentionCount = DbHelper.getAttentionCount(getContext(),
                                loginUser.TeamID, loginUser.UserID);
                        message = handler.obtainMessage();
                        message.what = Get_Attention;
                        message.obj = attentionCount;
                        message.sendToTarget();
                        break;
                    default:
                        break;
                }
                isBuilding = false;
            }
        });
        thread.start();
    }

    //处理获取部门；
    private void handlerAfterGetDepartment() {
        LoginUser loginUser = getUsersInfoUtil().getLoginUser();
        List<Department> listDepartments = DbHelper.getDeparment(getContext(),
                loginUser.UserID, loginUser.TeamID);
        // 添加到departDataSource里面；
        if (listDepartments.size() >= 1) {
            for (Department department : listDepartments) {
                boolean hasFinded = false;
                for (Department model : departDataSource) {
                    if (model.id == department.id) {
                        model.name = department.name;
                        hasFinded = true;
                        break;
                    }
                }
                if (!hasFinded)
                    departDataSource.add(department);
            }
            // 奇数则添加一个空白项；
            if (departDataSource.size() % 2 == 1) {
                departDataSource.add(new Department(-10, ""));
            }
            departListViewAdapter.notifyDataSetChanged();
        }

        // 找出当前选择的部门，如果已经删除，就设置为全部；
        int id;
        if(ribaoType.equals(RIBAO_STYLE_CLASSIC))
            id = viewPageList.get(0).departId;
        else
            id = ribaoLinerlayout.departId;
        boolean findOut = false;
        for (int i = 0; i < departDataSource.size(); i++) {
            if (departDataSource.get(i).id == id) {
                departIndex = i;
                setDepartName(departDataSource.get(i).name);
                findOut = true;
                break;
            }
        }
        if (!findOut && id >= 0) {
            departIndex = 0;
            if(ribaoType.equals(RIBAO_STYLE_CLASSIC))
                refreshClassicByDepartId(-1);
            else
                refreshNewStyleByDepartId(-1);
            setAtentionImageState(-1);
        }
    }

    //处理获取关注数；
    private void handlerAfterGetAttention(int count) {
        boolean flag = false;

        if (count <= 1) {
            flag = (Boolean) attentionImage.getTag();
            hasAttention = false;
        } else {
            hasAttention = true;
        }

        if (flag) {
            // 全部刷新；
            departIndex = 0;
            setAtentionImageState(-1);
        } else {
            int departId;
            if(ribaoType.equals(RIBAO_STYLE_CLASSIC))
                departId = viewPageList.get(0).departId;
            else
                departId = ribaoLinerlayout.departId;

            setAtentionImageState(departId);
            if (departId == -2)
                departIndex = 1;
        }

        if(flag&&ribaoType.equals(RIBAO_STYLE_CLASSIC))
            refreshClassicByDepartId(-1);
        if(flag&&ribaoType.equals(RIBAO_STYLE_NEWSTYLE))
            refreshNewStyleByDepartId(-1);
    }

    //处理签到；
    private void handlerAfterSignIn(com.elranex.minioa.dao.common.JSON JSON) {
        if (JSON == null) {
            UIHelper.ToastMessage(getContext(), "签到失败");
            return;
        }
        List<com.elranex.minioa.dao.common.JSON> lst = JSON.getList("list");
        if (lst.size() <= 0) {
            UIHelper.ToastMessage(getContext(), "签到失败");
            return;
        } else {
            UIHelper.ToastMessage(getContext(), "签到成功");
        }
        int myUserId = getUsersInfoUtil().getMember().uid;

        List<SignIn> list = new ArrayList<SignIn>();
        for (int i = 0; i < lst.size(); i++) {
            SignIn model = new SignIn(lst.get(i));
            model.userid = myUserId;
            list.add(model);
        }
        addSignIn(list);
    }


    // 切换到某一部门；
    private void refreshClassicByDepartId(int departId) {
        for (ReportListLinerlayout r : viewPageList) {
            r.teamMemberList.clear();
            r.attentionUidList.clear();
            r.clearData();
            r.departId = departId;
            r.loadData();
        }
    }

    private void refreshNewStyleByDepartId(int departId) {
        ribaoLinerlayout.departId = departId;
        ribaoLinerlayout.loadData();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)//此处的 RESULT_OK 是系统自定义得一个常量
        {
            return;
        }
        if (requestCode == Constants.REQUESTCODE_FOR_RIBAO_POST) {
            resultNewRibao(requestCode, resultCode, data);
        }
        if (requestCode == Constants.REQUESTCODE_FOR_RIBAO_DETAIL) {
            resultModifyRibao(requestCode, resultCode, data);
        }
        if (requestCode == Constants.REQUESTCODE_FOR_PLAN_POST) {
            resultNewPlan(requestCode, resultCode, data);
        }
        if (requestCode == Constants.REQUESTCODE_FOR_PLANLIST) {
            resultPlanList(requestCode, resultCode, data);
        }
        if (requestCode == Constants.REQUESTCODE_FOR_SCHEDULELIST) {
            resultSchduleList(requestCode, resultCode, data);
        }
        if (requestCode == Constants.REQUESTCODE_FOR_SCHEDULELIST_POST) {
            resultNewSchedule(requestCode, resultCode, data);
        }
        if (requestCode == Constants.REQUESTCODE_FOR_SIGNINLIST) {
            refreshSign(requestCode, resultCode, data);
        }
    }


    /**
     * Parses the saved report from the "return" extra. The Classic page reloads only when it shows
     * the report's date, while the NewStyle list always reloads.
     */
    private void resultNewRibao(int requestCode, int resultCode, Intent data) {
        com.elranex.minioa.dao.common.JSON j = Serializer
                .DeserializeObject(data.getStringExtra("return"));
        Statuses model = new Statuses(j);
        addItemReport(model);
        ribaoLinerlayout.loadData();
    }

    /**
     * The frame being hidden means Classic is active, so the edited or deleted ids go to the
     * visible Classic page; otherwise they go to the NewStyle list.
     */
    private void resultModifyRibao(int requestCode, int resultCode, Intent data) {
        List<Integer> editIds = data.getIntegerArrayListExtra("edit");
        List<Integer> delIds = data.getIntegerArrayListExtra("del");
        if (editIds.size() > 0) {
            if (ribaoFrameLayout.getVisibility() == View.GONE)
                editItemReport(editIds);
            else
                ribaoLinerlayout.editItemReport(editIds);
        }
        if (delIds.size() > 0) {
            if (ribaoFrameLayout.getVisibility() == View.GONE)
                deleteItemReport(delIds);
            else
                ribaoLinerlayout.deleteItemReport(delIds);
        }
    }

    private void resultNewPlan(int requestCode, int resultCode, Intent data) {
        com.elranex.minioa.dao.common.JSON j = Serializer
                .DeserializeObject(data.getStringExtra("return"));
        Schedule model = new Schedule(j);
        addItemPlan(model);
        ribaoLinerlayout.addPlan(model);
    }

    /**
     * A uid of 0 means the extra was missing, and the result is ignored.
     */
    private void resultPlanList(int requestCode, int resultCode, Intent data) {
        List<Schedule> list = data.getParcelableArrayListExtra("planlist");
        int uid = data.getIntExtra("uid", 0);
        if (uid == 0)
            return;
        changeItemPlan(list, uid);
        ribaoLinerlayout.changePlan(list);
    }

    private void resultSchduleList(int requestCode, int resultCode, Intent data) {
        List<Schedule> list = data.getParcelableArrayListExtra("planlist");
        int uid = data.getIntExtra("uid", 0);
        if (uid == 0)
            return;
        changeItemSchedule(list, uid);
        ribaoLinerlayout.changeSchedule(list);
    }

    /**
     * Only the first schedule in the returned list is applied, and only when a uid is present.
     */
    private void resultNewSchedule(int requestCode, int resultCode, Intent data) {
        List<Schedule> list = data.getParcelableArrayListExtra("schedulelist");
        int uid = data.getIntExtra("uid", 0);
        if (uid == 0)
            return;
        addItemSchedule(list.get(0), uid);
        ribaoLinerlayout.addSchedule(list.get(0));
    }

    /**
     * The flag is cleared before the result check, so the sign-in screen can be opened again even
     * when it returns without a result.
     */
    private void refreshSign(int requestCode, int resultCode, Intent data) {

        isGoSignActivity = false;

        if (resultCode != RESULT_OK)
            return;
        List<SignIn> list = data.getParcelableArrayListExtra("signinlist");
        int uid = data.getIntExtra("uid", 0);

        changeSignIn(list, uid);
        ribaoLinerlayout.changeSignIn(list, uid);
    }



    private void setAtentionImageState(int departId) {
    }


    //当前时间结合线程判断这个点击是否可执行
    class AsyncTaskTime extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            //doInBackground中直接等待，waitTime由更改者设置
            while (waitTime > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.out.println("waitTime:" + waitTime);
                waitTime = waitTime - 100;
            }
            return null;
        }
    }

    /**
     * Created in onCreate on the UI thread, so the handlers it calls may touch views. msg.obj is a
     * JSON for Sign_In and an Integer for Get_Attention, and is not read for Get_Department.
     */
    private class RibaoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Sign_In:
                    com.elranex.minioa.dao.common.JSON JSON = (com.elranex.minioa.dao.common.JSON) msg.obj;
                    handlerAfterSignIn(JSON);
                    break;
                case Get_Department:
                    handlerAfterGetDepartment();
                    break;
                case Get_Attention:
                    handlerAfterGetAttention((Integer) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }



    /**
     * The tag decides the direction: true switches to all members (id -1, index 0, label "全部"),
     * false switches to followed members (id -2, index 1), in whichever style is active.
     */
    class AttentionOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int departId;
            Boolean isAttentioned = (Boolean) attentionImage.getTag();
            if (isAttentioned) {// true则点击后是取消关注(全部)；
                departId = -1;
            } else {
                departId = -2;
            }

            if (isAttentioned) {
                departIndex = 0;
                setDepartName("全部");
            } else {
                departIndex = 1;
            }

            if (ribaoType.equals(RIBAO_STYLE_NEWSTYLE))
                refreshNewStyleByDepartId(departId);
            else
                refreshClassicByDepartId(departId);

            setAtentionImageState(departId);
        }
    }


    //表格适配器；
    private class DepartListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return departDataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return departDataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            LinearLayout layout = null;
            layout = (LinearLayout) myFlater.inflate(R.layout.item_ribao_depart, null, false);
            TextView v = (TextView) layout.findViewById(R.id.ribao_departmenu_item_textview);
            v.setText(departDataSource.get(position).name);
            if (departIndex == position)
                v.setTextColor(0xFFF9AC3E);
            return layout;
        }
    }


    //控件事件类声明：
    class OnGridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            if (menuPopWind.isShowing()) {
                menuPopWind.dismiss();// 关闭；
            }
            switch (position) {
                case 0:
                    writeReport();// 写日志
                    break;
                case 1:
                    writePlan();// 写计划;
                    break;
                case 2:
                    writeSign();// 签到;
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Keeps the three recycled Classic pages filled as the user swipes.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * d is the swipe direction: -1, 0 or +1. On user swipes, more dates are fetched when
         * moving back to position 4 or forward to five pages before the end; for example, with 20
         * dates, landing on 15 triggers it. The neighbour slot in the swipe direction is
         * preloaded. The current slot reloads after a programmatic jump (loadDate false) or when
         * its date does not match, and is cleared only in that second case.
         */
        @Override
        public void onPageSelected(int which) {
            String dateStr = dateList.get(which);
            currentDate = DateUtil.formatShortDate(dateStr);

            int newPosition = which;

            int d = 0;
            if (newPosition < currentPosition)
                d = -1;
            else if (newPosition > currentPosition)
                d = 1;

            if (loadDate) {
                boolean prependDate = (d == -1 && newPosition == 4);
                boolean appendDate = (d == 1
                        && dateList.size() - newPosition == 5);

                if (prependDate || appendDate) {
                    getNearReportDelay(dateStr);
                }
            }

            if (d != 0){
                boolean prepend = (d == -1 && newPosition == 6);
                boolean append = (d == 1 && (dateList.size() - newPosition == 6));

                if (prepend || append) {
                    loadRiBaoData(dateStr, newPosition + d, false, true);
                } else {
                    loadRiBaoData(newPosition + d, false, true);
                }
            }

            currentPosition = newPosition;
            boolean alwaysRefreshFirst = keyDateDifferent(currentPosition, dateStr);
            if(!loadDate||alwaysRefreshFirst){
                loadRiBaoData(currentPosition, false, alwaysRefreshFirst);
            }
            // Reset after every selection, so only the selection directly after a programmatic
            // jump is treated as one.
            loadDate = true;
            for (int i = 0; i < viewPageList.size(); i++)
                viewPageList.get(i).contentListView.onRefreshComplete();
        }
    }

    class OnDepartButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showdepartPopWind(view);
        }

    }

    /**
     * Handles a tap on a style button. It refreshes the department flags first, ignores taps
     * during the one-second debounce, and either opens the department choice (same style) or
     * switches style.
     */
    class OnSwitchStyleListener implements View.OnClickListener {

        String style = "";

        OnSwitchStyleListener(String paramStyle)
        {
            style = paramStyle;
        }

        private void switchDepart(){
            if(style.equals(RIBAO_STYLE_CLASSIC)) {
                switchDepartInClassic();
            }
            if(style.equals(RIBAO_STYLE_NEWSTYLE)) {
                switchDepartInNewStyle();
            }
        }

        @Override
        public void onClick(View v) {
            isDepartmentOnlyOne();
            if (waitTime > 0) {
                return;
            }

            goTime();

            if (style.equals(ribaoType)) {
                switchDepart();
                return;
            }

            switchStyle(style);
        }
    }


    /**
     * Touches that reach the full-screen layout behind the grid close the menu and are consumed.
     */
    private class OnMenuLayoutTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (menuPopWind != null && menuPopWind.isShowing()) {
                menuPopWind.dismiss();
                return true;
            }
            return false;
        }
    }


    /**
     * Same behaviour for the department popup: a touch outside the grid cells closes it.
     */
    private class OnDepartMenuLayoutTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (departPopWind != null && departPopWind.isShowing()) {
                departPopWind.dismiss();
                return true;
            }
            return false;
        }
    }

    private class OnGuideLayoutClickLisener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            gardDialog.dismiss();
        }
    }

    /**
     * Rotates the add icon back; it relies on onAddRibao having stored addImageView before the
     * menu was shown.
     */
    private class OnMenuDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.addbutton_rotate2);
            animation.setFillAfter(true);
            addImageView.startAnimation(animation);
        }
    }


    class OnDateTitleClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            gotoToday();
        }
    }



    class OnDismissListenerImp implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }


    /**
     * Handles a date picked in the calendar. Dates in the future or before the team was created
     * are ignored. The position is the number of days since the team was created, and the slots
     * for the day, the day before and the day after are reloaded. Example: 10 days after creation
     * gives position 10 and slots 1, 0 and 2. The dialog closes in every case, including a parse
     * failure.
     */
    class CalendarlayoutClickImp implements CalendarLayoutNew.CalendarlayoutClickListener {

        @Override
        public void onClickEvent(String clickDateStr) {

            try {
                Team team = getUsersInfoUtil().getTeam();
                Date date = sdf.parse(clickDateStr);

                if (new Date().before(date) || date.before(team.adddate)) {
                    return;
                }

                int days = DateUtil.differenceDates(team.adddate, date);
                currentPosition = days;// 哪屏
                currentDate = date;
                int index = currentPosition % viewPageList.size();
                ReportListLinerlayout reportListLinerlayout = viewPageList
                        .get(index);
                reportListLinerlayout.clearData();
                reportListLinerlayout.reportDate = currentDate;
                reportListLinerlayout.loadData();

                index = (currentPosition - 1) % viewPageList.size();
                reportListLinerlayout = viewPageList.get(index);

                reportListLinerlayout.clearData();
                reportListLinerlayout.reportDate = DateUtil.nextDay(currentDate, -1);
                reportListLinerlayout.loadData();

                index = (currentPosition + 1) % viewPageList.size();
                reportListLinerlayout = viewPageList.get(index);
                reportListLinerlayout.clearData();
                reportListLinerlayout.reportDate = DateUtil.nextDay(currentDate, 1);
                reportListLinerlayout.loadData();

                classicViewPagerAdapter = new ViewPagerAdapter();
                classicViewPager.setAdapter(classicViewPagerAdapter);
                classicViewPager.setCurrentItem(currentPosition);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mDialog.dismiss();
        }
    }


    /**
     * 异步更新日历
     */
    class AsyncTaskCal extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            publishProgress();
            return null;
        }

        @Override
        //在调用publishProgress时触发，此方法在ui线程执行
        protected void onProgressUpdate(Integer... values) {
            calendarLinearLayout = new CalendarLinearLayout(
                    getContext(), new CalendarlayoutClickImp(), new Date());
            mDialog.setContentView(calendarLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * One page per dateList entry, each backed by slot position % 3.
     */
    class ViewPagerAdapter extends PagerAdapter {

        public int getCount() {
            return dateList.size();
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * A view can have only one parent, so a slot already attached is removed from the
         * container before being added for its new position.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            int index = position % viewPageList.size();
            ReportListLinerlayout listLayout = viewPageList.get(index);

            if (listLayout.getParent() != null) {
                container.removeView(listLayout);
            }
            container.addView(listLayout);
            return listLayout;
        }

        /**
         * Pages are not detached here; instantiateItem moves each slot when it is reused.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Closes the popup first, then ignores blank filler cells and taps on the already selected
     * entry (unless the image tag is true). It applies the filter to the active style and saves
     * the chosen department id for the team.
     */
    private class DepartOnItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // 关闭窗口；
            departPopWind.dismiss();
            Boolean whichone = (Boolean) attentionImage.getTag();
            if (departDataSource.get(arg2).name.equals(""))
                return;

            if (departIndex == arg2 && !whichone) {
                return;
            }
            // 更新日志表；
            setDepartName(departDataSource.get(arg2).name);
            departIndex = arg2;
            int departId = departDataSource.get(arg2).id;

            if (ribaoType.equals(RIBAO_STYLE_NEWSTYLE))
                refreshNewStyleByDepartId(departId);
            else
                refreshClassicByDepartId(departId);

            DbHelper.insertOrUpdateDepart(getContext(),
                    departDataSource.get(arg2).id, getUsersInfoUtil().getMember().tid);

            setAtentionImageState(departId);
        }
    }


    /**
     * With the 1000 ms scan span, fixes keep arriving, but they are ignored unless a sign-in is
     * pending. The first usable fix stops the client and clears the flag, so a fix without an
     * address ends that attempt without a request.
     */
    private class BDListenerImp implements IBDCallBack {
        @Override
        public void onReceiveLocation(BDLocation location) {
            System.out.println("ribao BDListenerImp");
            if (location == null)
                return;

            if (isSignIning) {
                isSignIning = false;
                if (locClient != null)
                    locClient.stop();
            }
            else{
                return;
            }

            lat = location.getLatitude();
            lng = location.getLongitude();
            locationValue = location;

            if (location.getAddrStr() == null)
                return;

            if (location.getAddrStr().trim().equals(""))
                return;

            requestNet(Sign_In);
        }
    }

    /**
     * Ignores an empty list or one with no new dates. It finds the current date's position in the
     * merged list and swaps slots so the already loaded page sits at slot index % 3. Example:
     * today moving from position 0 to 10 swaps slots 0 and 1. It then replaces dateList and jumps
     * there with loadDate false. If the current date is missing, indexOf gives -1, getIndex gives
     * -1, and nothing changes.
     */
    private class GetNearReportDateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            List<String> dateList = (List<String>) msg.obj;
            if(dateList.size()==0)
                return;
            if (msg.what == 0)
                return;
            int index = dateList.indexOf(RibaoActivity.this.dateList
                    .get(currentPosition));

            int oldIndex = getIndex(currentPosition);
            int newId = getIndex(index);

            if (oldIndex >= 0 && newId >= 0) {
                RibaoActivity.this.dateList.clear();
                RibaoActivity.this.dateList.addAll(dateList);
                classicViewPagerAdapter.notifyDataSetChanged();
                if (oldIndex != newId && RibaoActivity.this.dateList.size() > 3) {
                    ReportListLinerlayout listLayout1 = viewPageList.get(oldIndex);
                    ReportListLinerlayout listLayout2 = viewPageList.get(newId);
                    viewPageList.set(oldIndex, listLayout2);
                    viewPageList.set(newId, listLayout1);
                }
                loadDate = false;
                classicViewPager.setCurrentItem(index, false);
            }
        }
    }

    /**
     * False while the pager is being moved by code (gotoToday, GetNearReportDateHandler);
     * onPageSelected then reloads the current page and skips near-date prefetching.
     */
    private boolean loadDate = true;


}
