/*
 * Shows a team's daily reports in one of two layouts: a single scrolling "new style" list, or a
 * "classic" ViewPager with one page per report date. The classic pager has only three
 * ReportListLinerlayout views and reuses them in turn, so the page for date position p is view p %
 * 3. iniView wires all the views, reads department and attention counts from DbHelper, picks the
 * new style and loads data. Worker threads fetch departments, attention members, sign-in results
 * and nearby report dates, then post the results to handlers on the UI thread. Those handlers
 * rebuild departDataSource, the attention state and dateList. Results from started activities come
 * back through onActivityResult and update both the current classic page and the new-style layout.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Department;
import com.elranex.minioa.entity.LoginUser;
import com.elranex.minioa.entity.Schedule;
import com.elranex.minioa.entity.SignIn;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.Team;
import com.elranex.minioa.interfaces.IBDCallBack;
import com.elranex.minioa.interfaces.OnStartActivityForResultInterface;
import com.elranex.minioa.ui.PlanListActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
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
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DailyFragment extends BaseFragment {
    /**
     * Style identifiers: ribaoType is compared against them, OnSwitchStyleListener carries one
     * each, and switchStyle saves the chosen one for the team.
     */
    public static final String RIBAO_STYLE_CLASSIC = "Classic";
    public static final String RIBAO_STYLE_NEWSTYLE = "NewStyle";
    /**
     * Message codes used as the requestNet argument and as Message.what; RibaoHandler dispatches
     * on them (Sign_In 0, Get_Department 1, Get_Attention 2).
     */
    public static final int Get_Attention = 2;
    private static final int Get_Department = 1;
    private static final int Sign_In = 0;
    /**
     * Static, so every instance shares it; it holds the write lock around the database read of
     * nearby report dates done on worker threads.
     */
    private static ReentrantReadWriteLock ribaoLock = new ReentrantReadWriteLock();
    public TextView attentionText;
    public Dialog gardDialog;
    public RibaoLinerlayout ribaoLinerlayout;
    public FrameLayout ribaoFrameLayout;
    public TextView newText;
    /**
     * writeSign returns early while this is true; refreshSign sets it back to false.
     */
    public Boolean isGoSignActivity = false;
    /**
     * True only when the stored attention count for this user and team is greater than 1; it
     * decides whether "my attention" (id -2) is offered and chosen by default.
     */
    public boolean hasAttention;
    /**
     * Index into departDataSource of the highlighted entry; DepartListViewAdapter colours that
     * row, and 0 means "all" while 1 means attention when that entry is present.
     */
    public int departIndex;
    /**
     * Set by isDepartmentOnlyOne when there is an attention list or a positive department id; the
     * switch handlers then open the department popup instead of toggling attention.
     */
    private boolean hasMoreDepart;
    boolean isOpenSeach;
    ImageView addImageView;
    /**
     * Blocks buildDepartment from running again until a requestNet thread finishes and clears it.
     */
    boolean isBuilding;
    /**
     * Click debounce countdown in milliseconds: goTime sets 1000 and AsyncTaskTime lowers it by
     * 100 every 100 ms, and style clicks are ignored while it is above zero.
     */
    int waitTime;
    /**
     * When true, onPageSelected may fetch nearby dates and reloads the page only if its date
     * changed. Code that moves the pager itself sets it false first, so that selection skips the
     * fetch and always reloads.
     */
    private boolean loadDate = true;
    private LayoutInflater myFlater = null;
    private TextView ribaoDateText = null;
    private TextView ribaoDepartText = null;
    private ImageView attentionImage = null;
    private ViewPager classicViewPager = null;
    private ViewPagerAdapter classicViewPagerAdapter = null;
    private Button classicBtn = null;
    private Button newBtn = null;
    /**
     * Exactly three reusable classic pages; getIndex maps a dateList position to one of them, and
     * GetNearReportDateHandler may swap two entries.
     */
    private List<ReportListLinerlayout> viewPageList = null;
    private Date currentDate = null;
    /**
     * Index in dateList of the classic page on screen; every add/edit/delete hook targets
     * viewPageList.get(getIndex(currentPosition)).
     */
    private int currentPosition = 0;
    private CalendarLinearLayout calendarLinearLayout;
    private Dialog mDialog;
    /**
     * Used to strip the time of day by a format-then-parse round trip, and to parse dates chosen
     * in the calendar.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
    private ReportListLinerlayout statusListLinerlayoutOne;
    private ReportListLinerlayout statusListLinerlayoutTwo;
    private ReportListLinerlayout statusListLinerlayoutThree;
    private LocationClient locClient = null;
    private IBDCallBack bdListener = null;
    private PopupWindow menuPopWind = null;
    private GridView menuGridView = null;
    private LinearLayout menuLayout = null;
    /**
     * logoImages and menuTexts are parallel arrays for the menu grid; their order must match the
     * cases 0, 1, 2 in OnGridItemClickListener.
     */
    private int[] logoImages = new int[]{R.drawable.writereport, R.drawable.plan, R.drawable.signin};
    private String[] menuTexts = new String[]{"写日志", "计 划", "签 到"};
    private PopupWindow departPopWind = null;
    private GridView departGridView = null;
    private LinearLayout departMenuLayout = null;
    private DepartListViewAdapter departListViewAdapter = null;
    /**
     * Department grid entries: id -1 is "all", -2 is "my attention", positive ids come from the
     * server, and -10 with an empty name is a filler that keeps the count even and is ignored on
     * click.
     */
    private List<Department> departDataSource = null;
    private RibaoHandler handler = null;
    /**
     * Filled by BDListenerImp from the location fix just before requestNet(Sign_In) sends them.
     */
    private Double lng = 0.0, lat = 0.0;
    /**
     * Set by writeSign and consumed once by BDListenerImp, so location fixes outside a sign-in
     * attempt are ignored.
     */
    private Boolean isSignIning = false;
    private BDLocation locationValue;
    /**
     * Empty until setRibaoStyle runs; loadData and the click handlers branch on it.
     */
    private String ribaoType = "";
    /**
     * Report date strings for the classic pager, one per page, kept sorted by string order;
     * ViewPagerAdapter.getCount returns its size.
     */
    private List<String> dateList = new ArrayList<>();
    /**
     * Hides the add button when a list scrolls up and brings it back over 200 ms when it scrolls
     * down; iniOther attaches it to all four list layouts.
     */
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
    private View mAddView;

    public DailyFragment() {

    }

    @Override
    protected int getViewRes() {
        return R.layout.fragment_daily;
    }

    /**
     * The order matters. handler must exist before any requestNet thread posts to it, and myFlater
     * before the menu and department popups are inflated. The list layouts must exist before
     * iniOther attaches listeners to them, and departDataSource before buildDepartment fills it.
     * loadData calls buildDepartment again, but that second call returns at once while isBuilding
     * is still true.
     */
    @Override
    protected void iniView() {
        super.iniView();
        this.handler = new RibaoHandler();
        myFlater = LayoutInflater.from(getContext());
        iniSwitchStyleBtn();
        iniTopOperatBtn();
        iniRiBaoLayout();
        iniCalendarView();
        iniSlideTipPop();
        iniMenuView();
        iniDepartView();
        iniOther();
        isDepartmentOnlyOne();
        buildDepartment();
        getTeamRibaoStyle();
        // getTeamRibaoStyle already chose the new style; this call also picks attention (-2) or
        // all (-1) from the hasAttention value just computed by isDepartmentOnlyOne.
        setDefaultStyle();
        loadData();
        checkPerLoc();//已有定位权限时初始化定位

    }

    /**
     * Each button carries its own style; clicking the button of the style already shown switches
     * department instead of style (see OnSwitchStyleListener).
     */
    private void iniSwitchStyleBtn() {
        classicBtn = (Button) findView(R.id.classicBtn);
        newBtn = (Button) findView(R.id.newBtn);
        classicBtn.setOnClickListener(new OnSwitchStyleListener(RIBAO_STYLE_CLASSIC));
        newBtn.setOnClickListener(new OnSwitchStyleListener(RIBAO_STYLE_NEWSTYLE));
    }

    /**
     * Records the style, snaps the add button back into view with a zero-length animation, and
     * gives the active button white text and the other black text before swapping the visible
     * container.
     */
    private void setRibaoStyle(String style) {
        ribaoType = style;
        showAddBtn(0);
        boolean isClassic = style.equals(RIBAO_STYLE_CLASSIC);
        classicBtn.setTextColor(isClassic ? Color.parseColor("#FFFFFF") : Color.parseColor("#000000"));
        newBtn.setTextColor(isClassic ? Color.parseColor("#000000") : Color.parseColor("#FFFFFF"));

        classicBtn.setBackgroundResource(isClassic ? R.drawable.btn1 : R.drawable.btn2);
        newBtn.setBackgroundResource(isClassic ? R.drawable.btn4 : R.drawable.btn3);

        setWhtichShow(style);
    }

    /**
     * With departments to choose from it opens the popup; otherwise it toggles between all and
     * attention, e.g. departId -1 becomes -2 and any other id becomes -1.
     */
    private void switchDepartInNewStyle() {
        if (hasMoreDepart) {
            showdepartPopWind(classicBtn);
            return;
        }
        if (!hasAttention) return;
        //切换关注状态
        int departId = ribaoLinerlayout.departId;
        int newDepartId = departId == -1 ? -2 : -1;
        setAtentionImageState(newDepartId);
        refreshNewStyleByDepartId(newDepartId);
    }

    /**
     * Unlike the new style this never toggles back: without extra departments it can only move all
     * pages to attention (-2) at index 1.
     */
    private void switchDepartInClassic() {
        if (hasMoreDepart) {
            showdepartPopWind(classicBtn);
            return;
        }
        if (!hasAttention) return;
        //切换 选中部门
        departIndex = 1;
        //切换关注状态 并刷新数据 （classic只有拥有关注才能通过关注切换）
        setAtentionImageState(-2);
        refreshClassicByDepartId(-2);
    }

    /**
     * Starts the one-second debounce window that OnSwitchStyleListener checks through waitTime.
     */
    public void goTime() {
        waitTime = 1000;
        AsyncTaskTime myAsyncTaskTime = new AsyncTaskTime();
        myAsyncTaskTime.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Applies the visuals, reloads data for the style, then saves the style for the member's team.
     */
    private void switchStyle(String style) {
        setRibaoStyle(style);
        loadStyleData(style);
        DbHelper.insertOrUpdateTeamRibaoStyle(getContext(), style, getUsersInfoUtil().getMember().tid);
    }

    /**
     * Switching to classic resets every page to "all" and rebuilds the date pager; switching to
     * new style restores the default department and does a fresh reload.
     */
    private void loadStyleData(String style) {
        if (style.equals(RIBAO_STYLE_NEWSTYLE)) {
            setDefaultStyle();
            loadDataNew(true);
        } else {
            //切换 关注状态
            setAtentionImageState(-1);
            //切换 选中部门
            setDefaultStyle(RIBAO_STYLE_CLASSIC);
            //刷新显示
            loadDataClassic();
        }
    }

    /**
     * attentionImage's tag holds a Boolean "attention selected" flag, starting false;
     * AttentionOnClickListener, DepartOnItemClickListener and handlerAfterGetAttention cast it
     * back.
     */
    private void iniTopOperatBtn() {
        ribaoDateText = (TextView) findView(R.id.ribaoDateText);
        ribaoDateText.setOnClickListener(new OnDateTitleClick());

        ribaoDepartText = (TextView) findView(R.id.ribaoDepartText);
        ribaoDepartText.setOnClickListener(new OnDepartButtonClick());//包含主部门集合
        attentionImage = (ImageView) findView(R.id.ribaoAttentionImage);
        attentionImage.setTag(false);
        attentionImage.setOnClickListener(new AttentionOnClickListener());

    }

    /**
     * Every list layout forwards startActivityForResult to this fragment, so the results arrive in
     * onActivityResult here. The three classic pages are added in a fixed order that getIndex
     * relies on.
     */
    private void iniRiBaoLayout() {
        ribaoLinerlayout = new RibaoLinerlayout(getContext(), 2);
        ribaoLinerlayout.setOnStartActivityForResultInterface(new OnStartActivityForResultInterface() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                DailyFragment.this.startActivityForResult(intent, requestCode);
            }
        });
        ribaoFrameLayout = (FrameLayout) findView(R.id.ribaoFrameLayout);
        ribaoFrameLayout.addView(ribaoLinerlayout);
        classicViewPager = (ViewPager) findView(R.id.ribaoViewPager);
        classicViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        viewPageList = new ArrayList<ReportListLinerlayout>();
        statusListLinerlayoutOne = new ReportListLinerlayout(getContext());
        statusListLinerlayoutOne.setOnStartActivityForResultInterface(new OnStartActivityForResultInterface() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                DailyFragment.this.startActivityForResult(intent, requestCode);
            }
        });
        viewPageList.add(statusListLinerlayoutOne);
        statusListLinerlayoutTwo = new ReportListLinerlayout(getContext());
        statusListLinerlayoutTwo.setOnStartActivityForResultInterface(new OnStartActivityForResultInterface() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                DailyFragment.this.startActivityForResult(intent, requestCode);
            }
        });
        viewPageList.add(statusListLinerlayoutTwo);
        statusListLinerlayoutThree = new ReportListLinerlayout(getContext());
        statusListLinerlayoutThree.setOnStartActivityForResultInterface(new OnStartActivityForResultInterface() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                DailyFragment.this.startActivityForResult(intent, requestCode);
            }
        });
        viewPageList.add(statusListLinerlayoutThree);

    }

    /**
     * Only configures the calendar dialog; its content is set later by
     * AsyncTaskCal.onProgressUpdate.
     */
    private void iniCalendarView() {
        mDialog = new Dialog(getContext(), R.style.dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnDismissListener(new OnDismissListenerImp());
    }

    /**
     * Full-screen guide dialog; tapping anywhere on its layout dismisses it through
     * OnGuideLayoutClickLisener.
     */
    private void iniSlideTipPop() {
        gardDialog = new Dialog(getContext(), R.style.TANCStyle);
        gardDialog.setCancelable(true);
        gardDialog.setCanceledOnTouchOutside(true);
        gardDialog.setOnDismissListener(new OnDismissListenerImp());
        LayoutInflater flater = LayoutInflater.from(getContext());
        RelativeLayout v = (RelativeLayout) flater.inflate(R.layout.item_gard, null, false);
        v.setOnClickListener(new OnGuideLayoutClickLisener());
        gardDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        gardDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    /**
     * The menu popup fills the screen, so a touch on the layout around the grid reaches
     * OnMenuLayoutTouchListener and dismisses it. Dismissal then runs OnMenuDismissListener to
     * rotate the add icon back.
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
     * Builds the department chooser as a full-screen popup over a grid backed by departDataSource;
     * buildDepartment and handlerAfterGetDepartment fill the list later.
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

    private void iniOther() {
        mAddView = findView(R.id.add_new_style);
        // In the new style the add button writes a report directly; in classic it offers report,
        // sign-in and plan through AddRiBaoPop.
        mAddView.setOnClickListener(v -> {
            if (ribaoType.equals(RIBAO_STYLE_NEWSTYLE)) {
                writeReport();
            } else {
                showAddPop();
            }
        });
        // Returning true consumes the touch while the button is slid away (translationY not 0), so
        // a hidden button cannot be clicked.
        mAddView.setOnTouchListener((v, event) -> v.getTranslationY() != 0);

        ribaoLinerlayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
        statusListLinerlayoutOne.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
        statusListLinerlayoutTwo.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
        statusListLinerlayoutThree.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
    }

    /**
     * Slides the button 40 dp down and fades it to 0.1 alpha over 200 ms. It starts from the
     * current translation and alpha, so an animation cut off halfway continues from where it
     * stopped.
     */
    private void hideAddBtn() {
        float endAlpha = mAddView.getAlpha();
        PropertyValuesHolder moveBottom = PropertyValuesHolder.ofFloat("translationY",
                mAddView.getTranslationY(), DensityUtil.dip2px(getContext(), 40));
        PropertyValuesHolder propertyHide = PropertyValuesHolder.ofFloat("alpha", endAlpha, .1f);
        ObjectAnimator.ofPropertyValuesHolder(mAddView, moveBottom, propertyHide).setDuration(200).start();
    }

    /**
     * Reverse of hideAddBtn, back to translation 0 and full alpha; setRibaoStyle passes 0 to jump
     * there with no visible animation.
     */
    private void showAddBtn(int duration) {
        float endAlpha = mAddView.getAlpha();
        PropertyValuesHolder moveBottom = PropertyValuesHolder.ofFloat("translationY",
                mAddView.getTranslationY(), 0);
        PropertyValuesHolder propertyHide = PropertyValuesHolder.ofFloat("alpha", endAlpha, 1f);
        ObjectAnimator.ofPropertyValuesHolder(mAddView, moveBottom, propertyHide).setDuration(duration).start();
    }

    private void showAddPop() {
        AddRiBaoPop pop = new AddRiBaoPop(getContext());
        pop.setOnAddListener(new AddRiBaoPop.OnAddListener() {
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
        pop.show();
    }

    /**
     * Always returns the new style here, whatever was saved by switchStyle.
     */
    public void getTeamRibaoStyle() {
        String type = RIBAO_STYLE_NEWSTYLE;
        System.out.println("type:" + type);
        setRibaoStyle(type);
    }

    private void setWhtichShow(String type) {
        if (type.equals(RIBAO_STYLE_NEWSTYLE)) {
            ribaoFrameLayout.setVisibility(View.VISIBLE);
            classicViewPager.setVisibility(View.GONE);
        } else {
            ribaoFrameLayout.setVisibility(View.GONE);
            classicViewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * fresh clears the list before loading; gotoTodayOrTop passes false to reload without
     * clearing.
     */
    public void loadDataNew(boolean fresh) {
        if (fresh)
            ribaoLinerlayout.clearContent();
        ribaoLinerlayout.loadData();
    }

    /**
     * Rebuilds the classic pager from scratch: dateList is cut to today only, the pages are reset,
     * and page 0 is loaded with a new adapter. getNearReport then merges nearby report dates on a
     * worker thread, and GetNearReportDateHandler moves the pager to today's index in the merged
     * list.
     */
    public void loadDataClassic() {
        dateList.clear();
        if (classicViewPagerAdapter != null)
            classicViewPagerAdapter.notifyDataSetChanged();
        ribaoDateText.setVisibility(View.GONE);
        // Marks the classic guide as seen the first time classic data loads.
        if (DbHelper.getValue(getContext(), "Ribao Gard").equals(""))
            DbHelper.setValue(getContext(), "Ribao Gard", "1");
        if (classicViewPager.getAdapter() != null)
            classicViewPager.getAdapter().notifyDataSetChanged();
        currentDate = new Date();
        // Format-then-parse drops the time of day, so the short date string names only the
        // calendar day.
        try {
            currentDate = sdf.parse(sdf.format(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String shortCurrentDate = DateUtil.toShortDateString(currentDate);
        dateList.add(shortCurrentDate);
        currentPosition = 0;
        loadDate = true;
        iniRibaoLayout();
        //加载第一条日志数据
        loadRiBaoData(currentPosition, false, true);
        classicViewPagerAdapter = new ViewPagerAdapter();
        classicViewPager.setAdapter(classicViewPagerAdapter);
        classicViewPager.setCurrentItem(currentPosition);
        //请求网络获取相邻日志日期
        getNearReport(shortCurrentDate);
    }

    /**
     * Empties each page's member lists and content and gives it a fixed placeholder date, so no
     * page keeps its old date.
     */
    private void iniRibaoLayout() {
        for (ReportListLinerlayout view : viewPageList) {
            view.teamMemberList.clear();
            view.attentionUidList.clear();
            Calendar calendar = Calendar.getInstance();
            calendar.set(2000, 1, 1);
            view.reportDate = calendar.getTime();
            view.clearData();
        }
    }

    /**
     * count is 1 if the attention count exceeds 1, plus one for each stored department with a
     * positive id. For example, 3 attention members and no departments gives count 1, so
     * hasMoreDepart and hasAttention both become true. Only count 0 hides the department label.
     */
    public void isDepartmentOnlyOne() {
        hasAttention = false;
        hasMoreDepart = false;
        int count = 0;
        int attentionCount = DbHelper.getAttentionCount(getContext(), getUsersInfoUtil().getTeam().tid, getUsersInfoUtil().getUserInfo().uid);
        if (attentionCount > 1) {
            hasAttention = true;
            count++;
        }
        List<Department> data = DbHelper.getDeparment(getContext(), getUsersInfoUtil().getUserInfo().uid,
                getUsersInfoUtil().getTeam().tid);
        for (int i = 0; i < data.size(); i++) {
            System.out.println(data.get(i).name);
            if (data.get(i).id > 0) {
                count++;
            }
        }
        System.out.println("count=" + count);
        if (count == 0) {
            ribaoDepartText.setVisibility(View.GONE);
        } else hasMoreDepart = true;
    }

    /**
     * Resets the chooser to "all" plus "my attention" when more than one attention member is
     * stored, then fetches departments and attention on two threads. Their results are merged by
     * handlerAfterGetDepartment and handlerAfterGetAttention.
     */
    public void buildDepartment() {
        if (isBuilding) return;
        isBuilding = true;
        departDataSource.clear();
        departListViewAdapter.notifyDataSetChanged();
        departIndex = 0;
        departDataSource.add(new Department(-1, "全部"));
        if (DbHelper.getAttentionCount(getContext(), getUsersInfoUtil().getTeam().tid, getUsersInfoUtil().getUserInfo().uid) > 1) {
            departDataSource.add(new Department(-2, "我的关注"));
        }
        requestNet(Get_Department);
        requestNet(Get_Attention);
        for (int i = 0; i < viewPageList.size(); i++) {
            viewPageList.get(i).teamMemberList.clear();
        }
    }

    /**
     * Names of five or more characters are cut to their first three plus "..." (a six-character
     * name shows three characters and the dots). The button of the active style shows the
     * department; the other button gets a fixed label.
     */
    private void setDepartName(String name) {
        if (name.length() >= 5) {
            name = name.subSequence(0, 3) + "...";
        }
        if (ribaoType.equals(RIBAO_STYLE_NEWSTYLE)) {
            newBtn.setText(name);
            classicBtn.setText("今天");
        } else {
            newBtn.setText("最新");
            classicBtn.setText(name);
        }
    }

    /**
     * Only sets the new-style department; index 1 assumes the attention entry sits second in
     * departDataSource, as buildDepartment places it.
     */
    public void setDefaultStyle() { // 新样式 切换到 默认 关注
        setRibaoStyle(RIBAO_STYLE_NEWSTYLE);
        String name = "全部";
        int departId = -1;
        //如有关注 默认为关注 否则默认全部
        departIndex = 0;
        if (hasAttention) {
            name = "我的关注";
            departId = -2;
            departIndex = 1;
        }
        setDepartName(name);
        ribaoLinerlayout.departId = departId;
        setAtentionImageState(departId);
    }

    /**
     * For classic, every page goes back to "all" without reloading; the caller loads afterwards.
     */
    public void setDefaultStyle(String style) {
        if (style.equals(RIBAO_STYLE_CLASSIC)) {  //经典样式 选中部门 为默认
            for (ReportListLinerlayout ly : viewPageList) {
                ly.departId = -1;
            }
            //切换按钮部门名
            departIndex = 0;
            setDepartName("全部");
        } else {
            setDefaultStyle();
        }
    }

    /**
     * Does nothing before BaseFragment's isInit is set or without a valid team; otherwise it
     * rebuilds the department data and reloads the current style.
     */
    public void loadData() {
        if (!isInit) return;
        if (!FuncUtil.isVaildTeam()) return;
        System.out.println(ribaoType + " loadData");
        buildDepartment();
        if (ribaoType.equals(RIBAO_STYLE_NEWSTYLE))
            loadDataNew(true);
        else loadDataClassic();
    }

    public void gotoTodayOrTop() {
        if (ribaoType.equals(RIBAO_STYLE_NEWSTYLE)) loadDataNew(false);
        else gotoToday();
    }

    /**
     * Ends the pull-to-refresh state of the first page instance only.
     */
    public void onRefreshComplete() {
        statusListLinerlayoutOne.contentListView.onRefreshComplete();
    }

    /**
     * Returns without a callback if the application has no location client. The options ask for
     * high accuracy, bd09ll coordinates, a fix every 1000 ms and an address; BDListenerImp skips
     * sign-in when the address is blank.
     */
    private void initLocation() {
        MiniOAApplication app = MiniOAApplication.getInstance();
        locClient = app.getLocClient();
        if (locClient == null) return;
        bdListener = new BDListenerImp();
        app.addBDListener(bdListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        locClient.setLocOption(option);
    }

    /**
     * Reloads the current classic page only if it shows the same short date as the new report's
     * event date.
     */
    public void addItemReport(Statuses status) {
        int index = this.getIndex(currentPosition);
        ReportListLinerlayout view = viewPageList.get(index);
        if (DateUtil.toShortDateString(view.reportDate).equals(DateUtil.toShortDateString(status.eventdate)))
            view.loadData();
    }

    public void editItemReport(List<Integer> list) {
        this.viewPageList.get(this.getIndex(this.currentPosition)).editItemReport(list);
    }

    public void deleteItemReport(List<Integer> list) {
        this.viewPageList.get(this.getIndex(this.currentPosition)).deleteItemReport(list);
    }

    /**
     * The classic page reloads only if it is showing today; the new-style layout always gets the
     * sign-ins for the logged-in user.
     */
    public void addSignIn(List<SignIn> signInList) {
        ReportListLinerlayout v = this.viewPageList.get(this.getIndex(this.currentPosition));
        if (DateUtil.toShortDateString(v.reportDate).equals(DateUtil.toShortDateString(new Date())))
            v.loadData();
        ribaoLinerlayout.changeSignIn(signInList, this.getUsersInfoUtil().getLoginUser().UserID);
    }

    public void changeSignIn(List<SignIn> signInList, int userid) {
        this.viewPageList.get(this.getIndex(this.currentPosition)).changeSignIn(signInList, userid);
    }

    /**
     * Reloads the current page when the day difference between the plan start and the page date is
     * zero or more.
     */
    public void addItemPlan(Schedule sc) {
        ReportListLinerlayout v = this.viewPageList.get(this.getIndex(this.currentPosition));
        int index = DateUtil.differenceDates(sc.sdate, v.reportDate, false);
        if (index >= 0) {
            v.loadData();
        }
    }

    public void changeItemPlan(List<Schedule> list, int userid) {
        ReportListLinerlayout v = this.viewPageList.get(this.getIndex(this.currentPosition));
        v.changePlan(list, userid);
    }

    /**
     * index is the day difference plus 1 and must lie in 1..duration, with duration 0 counted as
     * one day. For example, a difference of 0 with duration 0 gives 1 and the schedule is added; a
     * difference of 2 with duration 2 gives 3 and it is skipped.
     */
    public void addItemSchedule(Schedule sc, int userid) {
        ReportListLinerlayout v = this.viewPageList.get(this.getIndex(this.currentPosition));
        int index = DateUtil.differenceDates(sc.sdate, v.reportDate, false) + 1;
        int duration = sc.duration == 0 ? 1 : sc.duration;
        if (index >= 1 && index <= duration) {
            v.addSchedule(sc, userid);
        }
    }

    public void changeItemSchedule(List<Schedule> list, int userid) {
        ReportListLinerlayout v = this.viewPageList.get(this.getIndex(this.currentPosition));
        v.deleteSchedule(list, userid);
    }

    /**
     * In classic the popup menu toggles, with the add icon rotated and the grid animated; in the
     * new style it writes a report straight away.
     */
    public void onAddRibao(FrameLayout frameLayout, ImageView addImageView) {
        this.addImageView = addImageView;
        if (classicViewPager.getVisibility() == View.VISIBLE) {
            if (menuPopWind.isShowing()) {
                menuPopWind.dismiss();
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.outdowntoup);
                menuGridView.startAnimation(animation);
            } else {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.addbutton_rotate1);
                animation.setFillAfter(true);
                addImageView.startAnimation(animation);
                menuPopWind.showAsDropDown(frameLayout);
                Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.inuptodown);
                menuGridView.startAnimation(animation1);
            }
        } else {
            writeReport();
        }
    }

    /**
     * Before showing, the attention entry is matched to the stored count. With 1 or fewer, the -2
     * entry is replaced by a blank filler at the end. With more, the fillers are removed,
     * attention is inserted at index 1 and the list is padded back to an even size. The popup
     * toggles between shown and dismissed.
     */
    private void showdepartPopWind(View parent) {
        //根据关注 删除或添加关注
        int attentionCount = DbHelper.getAttentionCount(getContext(), getUsersInfoUtil().getTeam().tid, getUsersInfoUtil().getUserInfo().uid);
        if (attentionCount <= 1) {
            for (int i = 0; i < departDataSource.size(); i++) {
                if (departDataSource.get(i).id == -2) {
                    departDataSource.remove(i);
                    departDataSource.add(new Department(-10, ""));
                    break;
                }
            }
        } else {
            boolean hasAttention = false;
            for (int i = 0; i < departDataSource.size(); i++) {
                if (departDataSource.get(i).id == -2) {
                    hasAttention = true;
                    break;
                }
            }
            if (!hasAttention) {
                for (int i = 0; i < departDataSource.size(); i++) {
                    if (departDataSource.get(i).id == -10) {
                        departDataSource.remove(i);
                    }
                }
                departDataSource.add(1, new Department(-2, "我的关注"));
                if (departDataSource.size() % 2 == 1) {
                    departDataSource.add(new Department(-10, ""));
                }
            }
        }
        if (departPopWind.isShowing()) {
            departPopWind.dismiss();
        } else {
            departPopWind.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * True when the page has no date yet or holds a different short date, meaning its content must
     * be cleared and loaded again.
     */
    private boolean keyDateDifferent(int position, String date) {
        boolean result;
        Date reportDate = viewPageList.get(this.getIndex(position)).reportDate;
        if (reportDate == null) return true;
        result = !DateUtil.toShortDateString(reportDate).equals(date);
        return result;
    }

    /**
     * Maps a pager position to one of the three reused views, e.g. position 7 gives 1; a negative
     * position gives a negative result, which callers check.
     */
    private int getIndex(int position) {
        return position % viewPageList.size();
    }

    /**
     * Positions outside dateList, such as the neighbour before 0 or after the last date, are
     * ignored.
     */
    private void loadRiBaoData(int position, boolean isLoadNet, boolean isUpdate) {
        if (position < 0 || position >= dateList.size()) return;
        String dateStr = dateList.get(position);
        loadRiBaoData(dateStr, position, isLoadNet, isUpdate);
    }

    /**
     * Clears the page only when isUpdate is set, then stores the date and loads; isLoadNet is
     * passed through to the page's own loader.
     */
    private void loadRiBaoData(String dateStr, int position, boolean isLoadNet, boolean isUpdate) {

        //加载日志
        Date date = DateUtil.formatShortDate(dateStr);
        if (position < 0) return;
        ReportListLinerlayout view = viewPageList.get(this.getIndex(position));
        if (isUpdate) view.clearData();
        view.reportDate = date;
        view.loadData(isLoadNet);
    }

    /**
     * Runs the nearby-date fetch 400 ms later on mAddView's message queue instead of inside the
     * page-change callback.
     */
    private void getNearReportDelay(String shortDate) {
        mAddView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getNearReport(shortDate);
            }
        }, 400);
    }

    /**
     * The worker merges the fetched dates into a copy of dateList and sorts it by string order. It
     * sets what to 1 only if at least one new date appeared. The handler is created on the calling
     * thread, so the main-thread callers get the result back on the UI thread.
     */
    private void getNearReport(String shortDate) {
        final Handler myHandler = new GetNearReportDateHandler();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                List<String> newCurrentList = new ArrayList<>();
                Date now = DateUtil.parse(shortDate + " 00:00:00");
                List<String> myNewCurrent = getNearReportDate(now);
                int isChange = 0;
                List<String> myDateList = new ArrayList<>();
                myDateList.addAll(dateList);
                for (String date : myNewCurrent) {
                    if (myDateList.indexOf(date) == -1) {
                        isChange = 1;
                        myDateList.add(date);
                    }
                }
                Collections.sort(myDateList, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
                Message myMsg = myHandler.obtainMessage();
                myMsg.what = isChange;
                myMsg.obj = myDateList;
                myMsg.sendToTarget();
            }
        };
        new Thread(task).start();
    }

    /**
     * Tries the network up to three times, 100 ms apart; null means the request failed. Only after
     * three failures does it fall back to the local database. An empty list from a server error is
     * not null, so it does not trigger the fallback.
     */
    private List<String> getNearReportDate(Date shortCurrentDate) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            list = getNearReportDateFromNet(shortCurrentDate);
            if (list != null) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (list == null) {
            list = getNearReportDateFromDB(shortCurrentDate);
        }
        return list;
    }

    // 通过网络获取 相邻 发日志日期
    private List<String> getNearReportDateFromNet(Date shortCurrentDate) {
        List<String> list = new ArrayList<>();
        int teamId = getUsersInfoUtil().getTeam().tid;
        JSON json = MiniOAAPI.Get_NearReportDate(teamId, shortCurrentDate);
        if (json == null) {
            return null;
        } else {
            String error = json.getString("error");
            if (StringUtils.IsNullOrEmpty(error)) {
                List<JSON> dates = json.getList("date");
                for (JSON j : dates) {
                    String shortDate = j.getString("eventdate");
                    if (StringUtils.IsNullOrEmpty(shortDate)) continue;
                    list.add(shortDate);
                }
            }
        }
        return list;
    }

    // 通过数据库获取 相邻 发日志日期
    private List<String> getNearReportDateFromDB(Date shortCurrentDate) {
        List<String> list = new ArrayList<>();
        Date startDate = DateUtil.nextDay(shortCurrentDate, -30);
        Date endDate = DateUtil.nextDay(shortCurrentDate, 30);
        ribaoLock.writeLock().lock();
        try {
            List<JSON> list1 = DbHelper.getNearReportJsonList(DbHelper.getDB(getContext()), getUsersInfoUtil().getTeam().tid, startDate, endDate);
            for (JSON json : list1) {
                Date date = DateUtil.formatUtcDate(json.getString("eventdate"));
                String shortDate = DateUtil.toShortDateString(date);
                if (StringUtils.IsNullOrEmpty(shortDate))
                    continue;
                list.add(shortDate);
            }
        } finally {
            ribaoLock.writeLock().unlock();
        }
        return list;
    }

    /**
     * Classic only: if today is in dateList and not on screen, the pager jumps there without
     * animation. With loadDate false, the page-change callback skips the nearby-date fetch and
     * reloads that page.
     */
    public void gotoToday() {
        if (!ribaoType.equals(RIBAO_STYLE_CLASSIC)) return;
        Date currentDate = new Date();
        try {
            currentDate = sdf.parse(sdf.format(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String shortCurrentDate = DateUtil.toShortDateString(currentDate);
        int index = dateList.indexOf(shortCurrentDate);
        if (index == -1) return;
        if (currentPosition != index) {
            loadDate = false;
            classicViewPager.setCurrentItem(index, false);
            loadRiBaoData(index, true, true);
        }
    }

    /**
     * One map per menu entry, bound to the image and text views of item_ribao_menu.
     */
    private ListAdapter getGridViewAdapter() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < logoImages.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", logoImages[i]);
            map.put("text", menuTexts[i]);
            list.add(map);
        }
        return new SimpleAdapter(getContext(), list, R.layout.item_ribao_menu, new String[]{"image", "text"},
                new int[]{R.id.ribao_menu_imageView, R.id.ribao_menu_textView});
    }

    /**
     * Sends a parameter string with the target name, category "2" and the member's and user's
     * fields; the reply with REQUESTCODE_FOR_RIBAO_POST is handled by resultNewRibao.
     */
    public void writeReport() {
        Intent intent = new Intent(getContext(), PostActivity.class);
        //goactivity_category_mid_tid_username_password
        String parm = "{goActivity:'DailyActivity',category:'" + "2" + "',mid:'" + getUsersInfoUtil().getMember().mid + "',tid:'" + getUsersInfoUtil().getMember().tid + "',username:'" + getUsersInfoUtil().getUserInfo().username + "',password:'" + getUsersInfoUtil().getUserInfo().password + "'}";
        intent.putExtra("parm", parm);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_RIBAO_POST);
    }

    /**
     * The new style opens the plan list for the current user and today; classic posts with
     * category "5" and handles the reply in resultNewPlan.
     */
    public void writePlan() {
        if (ribaoType.equals(RIBAO_STYLE_NEWSTYLE)) {
            Intent intent = new Intent(getContext(), PlanListActivity.class);
            intent.putExtra("type", "plan");
            intent.putExtra("ismyself", true);
            intent.putExtra("uid", getUsersInfoUtil().getUserInfo().uid);
            intent.putExtra("date", sdf.format(new Date()));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), PostActivity.class);
            String parm = "{goActivity:'TodoActivity',category:'" + "5" + "',mid:'" + getUsersInfoUtil().getMember().mid + "',tid:'" + getUsersInfoUtil().getMember().tid + "',username:'" + getUsersInfoUtil().getUserInfo().username + "',password:'" + getUsersInfoUtil().getUserInfo().password + "'}";
            intent.putExtra("parm", parm);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_PLAN_POST);
        }
    }

    /**
     * Classic only and not while a sign-in screen is open. Without a location client it asks for
     * fine location with request code 10, and onRequestPermissionsResult then starts locating.
     * Either way the fix arrives in BDListenerImp, which sends the sign-in.
     */
    public void writeSign() {
        if (ribaoType.equals(RIBAO_STYLE_NEWSTYLE)) return;
        if (isGoSignActivity) return;
        isSignIning = true;
        if (locClient == null) {
            // 未初始化定位时先请求定位权限
            requestPermissions(new String[]{
                    "android.permission.ACCESS_FINE_LOCATION"
            }, 10);
        } else {
            UIHelper.ToastMessage(getContext(), "正在签到...");
            locClient.start();
        }
    }

    /**
     * Unregisters the location callback from the application so it no longer reaches this
     * fragment.
     */
    @Override
    public void onDestroy() {
        MiniOAApplication.getInstance().removeBDListener(bdListener);
        super.onDestroy();
    }

    /**
     * Sets up location at startup only when the permission is already granted; otherwise writeSign
     * asks for it later.
     */
    private void checkPerLoc() {
        String[] perms = {"android.permission.ACCESS_FINE_LOCATION"};
        if (FuncUtil.checkPermission(getActivity(), perms[0])) {
            initLocation();
        }
    }

    // 权限请求回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "权限已开启", Toast.LENGTH_SHORT).show();
            if (requestCode == 10) {
                initLocation();
                UIHelper.ToastMessage(getContext(), "正在签到...");
                locClient.start();
            }
        } else {
            Toast.makeText(getActivity(), "权限被禁用,相关功能无法使用", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each call runs on a new thread and posts its result to handler. For departments the stored
     * rows are replaced only when the request returned JSON, but the message is sent either way.
     * For attention the stored count is sent, so a failed request still reports the previous
     * count.
     */
    public void requestNet(final int methord) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginUser user = getUsersInfoUtil().getLoginUser();
                int teamid = user.TeamID;
                int userid = user.UserID;
                JSON json = null;
                switch (methord) {
                    case Get_Department:
                        json = MiniOAAPI.Team_List_Department(user.MemberID, user.TeamID, false, false);
                        if (json != null) {
                            DbHelper.deleteDepartment(getContext(), userid, teamid);
                            List<JSON> list = json.getList("list");
                            DbHelper.insertDepartment(getContext(), userid, teamid, list);
                        }
                        Message msg0 = handler.obtainMessage();
                        msg0.what = Get_Department;
                        msg0.obj = json;
                        msg0.sendToTarget();
                        break;
                    case Get_Attention:
                        json = MiniOAAPI.AttentionTeamMemberList(teamid);
                        if (json != null) {
                            List<JSON> jsonList = json.getList("list");
                            int length = jsonList.size();
                            DbHelper.deleteAllAttention(getContext(), userid, teamid);
                            for (int j = 0; j < length; j++) {
                                DbHelper.insertAttention(getContext(), teamid, userid, jsonList.get(j).getInt("userid"));
                            }
                        }
                        int count = DbHelper.getAttentionCount(getContext(), teamid, userid);
                        Message msg = handler.obtainMessage();
                        msg.what = Get_Attention;
                        msg.obj = count;
                        msg.sendToTarget();
                        break;
                    case Sign_In:
                        String locaname = "D6:19:F9:00";
                        // Check-in, then on success a fetch of today's check-in detail; msg1
                        // carries null when either request fails.
                        json = MiniOAAPI.CheckIn_CheckIn(getUsersInfoUtil().getMember().tid, lat, lng, locaname, locationValue);
                        if (json != null) {
                            json = MiniOAAPI.CheckIn_GetCheckDetail(getUsersInfoUtil().getMember().tid, new Date(), new Date());
                        }
                        Message msg1 = handler.obtainMessage();
                        msg1.what = Sign_In;
                        msg1.obj = json;
                        msg1.sendToTarget();
                        break;
                    default:
                        break;
                }
                // Cleared by whichever thread finishes first, including a sign-in thread, which
                // lets buildDepartment run again.
                isBuilding = false;
            }
        }).start();
    }

    /**
     * Merges the stored departments into departDataSource by id, renaming existing entries and
     * appending new ones, then pads to an even count. If the current department's id is found, its
     * index and label are refreshed. If a positive id has disappeared, for example department 7
     * was deleted, the view falls back to "all" (-1) and reloads.
     */
    private void handlerAfterGetDepartment() {
        //重新刷新 最新部门列表 数据
        LoginUser user = getUsersInfoUtil().getLoginUser();
        List<Department> newList = DbHelper.getDeparment(getContext(), user.UserID, user.TeamID);
        if (newList.size() >= 1) {
            for (Department d : newList) {
                boolean has = false;
                for (Department d1 : departDataSource) {
                    if (d1.id == d.id) {
                        d1.name = d.name;
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    departDataSource.add(d);
                }
            }
            if (departDataSource.size() % 2 == 1) {
                departDataSource.add(new Department(-10, ""));
            }
            departListViewAdapter.notifyDataSetChanged();
        }

        // 切换按钮名称
        //经典样式 使用第1个固定主操作界面 ，新样式 使用唯一 的操作界面
        // 1.判断当前 正在使用样式
        // 2.获取当前正在使用 样式的 的 部门id
        // 3.在最新列表 寻找该 部门id 是否有更新（如改部门名称，已经删除该部门）
        // 4.根据索引设置 当前按钮名称 及当前索引
        int currentDepartId;
        // Classic reads page 0 because refreshClassicByDepartId gives all three pages the same
        // department id.
        if (ribaoType.equals(RIBAO_STYLE_CLASSIC)) {
            currentDepartId = viewPageList.get(0).departId;
        } else {
            currentDepartId = ribaoLinerlayout.departId;
        }
        String name = "";
        int index = -1;
        boolean has = false;
        for (int i = 0; i < departDataSource.size(); i++) {
            if (departDataSource.get(i).id == currentDepartId) {
                has = true;
                index = i;
                name = departDataSource.get(i).name;
                break;
            }
        }
        if (has) {
            departIndex = index;
            setDepartName(name);
        }
        if (currentDepartId >= 0 && !has) { //有此部门 但已不存在 转为 全部 , 日志刷新
            departIndex = 0;
            if (ribaoType.equals(RIBAO_STYLE_CLASSIC)) {
                refreshClassicByDepartId(-1);
            } else {
                refreshNewStyleByDepartId(-1);
            }
            setAtentionImageState(-1);
        }
    }

    /**
     * With 1 or fewer attention members, attention is no longer offered. If the image tag says
     * attention is selected, the view falls back to "all" and reloads. Otherwise the current
     * department is kept, and index 1 is set when it is attention (-2).
     */
    private void handlerAfterGetAttention(int count) {
        //重新刷新 关注状态 和 列表最后一项 数据
        boolean cacelAttention = false, hasAttention = false;
        if (count <= 1) {
            boolean canshu = (Boolean) attentionImage.getTag();
            cacelAttention = canshu;
            this.hasAttention = false;
        } else {
            this.hasAttention = true;
            hasAttention = true;
        }
        if (cacelAttention) {  // 取消关注 -> 切换为 全部
            //切换按钮部门名
            departIndex = 0;
            setAtentionImageState(-1);
        } else {
            // 1.判断当前 正在使用样式
            // 2.获取当前正在使用 部门
            //  - 当前 关注可见
            //  - 若当前是 关注中 设置索引
            int currentDepartId;
            if (ribaoType.equals(RIBAO_STYLE_CLASSIC)) {
                currentDepartId = viewPageList.get(0).departId;
            } else {
                currentDepartId = ribaoLinerlayout.departId;
            }
            setAtentionImageState(currentDepartId);
            if (currentDepartId == -2) {
                departIndex = 1;
            }
        }
        //日志刷新
        if (cacelAttention && ribaoType.equals(RIBAO_STYLE_CLASSIC)) {
            refreshClassicByDepartId(-1);
        }
        if (cacelAttention && ribaoType.equals(RIBAO_STYLE_NEWSTYLE)) {
            refreshNewStyleByDepartId(-1);
        }
    }

    /**
     * A null result or an empty list counts as failure. Otherwise each entry becomes a SignIn
     * stamped with the member's uid and is passed to addSignIn.
     */
    private void handlerAfterSignIn(JSON resultJSON) {
        if (resultJSON == null) {
            UIHelper.ToastMessage(getContext(), "签到失败");
            return;
        }
        List<JSON> list = resultJSON.getList("list");
        if (list.size() <= 0) {
            UIHelper.ToastMessage(getContext(), "签到失败");
            return;
        }
        UIHelper.ToastMessage(getContext(), "签到成功");
        int userid = getUsersInfoUtil().getMember().uid;
        List<SignIn> signInList = new ArrayList<SignIn>();
        for (int i = 0; i < list.size(); i++) {
            SignIn signIn = new SignIn(list.get(i));
            signIn.userid = userid;
            signInList.add(signIn);
        }
        addSignIn(signInList);
    }

    /**
     * Every page gets the same department id, which lets handlerAfterGetDepartment and
     * handlerAfterGetAttention read the classic department from page 0.
     */
    private void refreshClassicByDepartId(int departId) {
        for (ReportListLinerlayout ly : viewPageList) {
            ly.teamMemberList.clear();
            ly.attentionUidList.clear();
            ly.clearData();
            ly.departId = departId;
            ly.loadData();
        }
    }

    private void refreshNewStyleByDepartId(int departId) {
        ribaoLinerlayout.departId = departId;
        ribaoLinerlayout.loadData();
    }

    /**
     * Non-OK results are dropped here; each request code goes to its own handler, and each handler
     * updates both the classic page and the new-style layout where both apply.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUESTCODE_FOR_RIBAO_POST) {      // 写日志或者请假
            resultNewRibao(requestCode, resultCode, data);
        }
        if (requestCode == Constants.REQUESTCODE_FOR_RIBAO_DETAIL) {    // 点击列表item 进入详情
            resultModifyRibao(requestCode, resultCode, data);
        }
        if (requestCode == Constants.REQUESTCODE_FOR_PLAN_POST) {       // 写计划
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
     * The "return" extra is deserialized into a report; the classic page reloads only for a
     * matching date, while the new-style layout always reloads.
     */
    private void resultNewRibao(int requestCode, int resultCode, Intent data) {
        String result = data.getStringExtra("return");
        JSON json = Serializer.DeserializeObject(result);
        Statuses status = new Statuses(json);
        addItemReport(status);
        ribaoLinerlayout.loadData();
    }

    /**
     * The "edit" and "del" extras list report ids. A hidden new-style frame means classic is
     * showing, so the current classic page is updated; otherwise the new-style layout is.
     */
    private void resultModifyRibao(int requestCode, int resultCode, Intent data) {
        List<Integer> edit = data.getIntegerArrayListExtra("edit");
        List<Integer> delete = data.getIntegerArrayListExtra("del");
        if (edit.size() > 0) {
            if (ribaoFrameLayout.getVisibility() == View.GONE) {
                editItemReport(edit);
            } else {
                ribaoLinerlayout.editItemReport(edit);
            }
        }
        if (delete.size() > 0) {
            if (ribaoFrameLayout.getVisibility() == View.GONE) {
                deleteItemReport(delete);
            } else {
                ribaoLinerlayout.deleteItemReport(delete);
            }
        }
    }

    /**
     * The plan from the "return" extra goes to the current classic page, which reloads when the
     * date check passes, and is always added to the new-style layout.
     */
    private void resultNewPlan(int requestCode, int resultCode, Intent data) {
        String result = data.getStringExtra("return");
        JSON json = Serializer.DeserializeObject(result);
        Schedule sc = new Schedule(json);
        addItemPlan(sc);
        ribaoLinerlayout.addPlan(sc);
    }

    /**
     * A missing uid (0) stops the update; otherwise the returned plan list replaces that user's
     * plans on both views.
     */
    private void resultPlanList(int requestCode, int resultCode, Intent data) {
        ArrayList<Schedule> list = data.getParcelableArrayListExtra("planlist");
        int uid = data.getIntExtra("uid", 0);
        if (uid == 0) return;
        changeItemPlan(list, uid);
        ribaoLinerlayout.changePlan(list);
    }

    /**
     * Reads the "planlist" extra and removes the listed schedules for the user on the classic page
     * before passing the list to the new-style layout.
     */
    private void resultSchduleList(int requestCode, int resultCode, Intent data) {
        ArrayList<Schedule> list = data.getParcelableArrayListExtra("planlist");
        int uid = data.getIntExtra("uid", 0);
        if (uid == 0) return;
        changeItemSchedule(list, uid);
        ribaoLinerlayout.changeSchedule(list);
    }

    /**
     * Only the first schedule in the returned list is added to the views.
     */
    private void resultNewSchedule(int requestCode, int resultCode, Intent data) {
        List<Schedule> list = data.getParcelableArrayListExtra("schedulelist");
        int uid = data.getIntExtra("uid", 0);
        if (uid == 0) return;
        addItemSchedule(list.get(0), uid);
        ribaoLinerlayout.addSchedule(list.get(0));
    }

    /**
     * Clears isGoSignActivity so writeSign works again, then applies the returned sign-ins for
     * that user to both views.
     */
    private void refreshSign(int requestCode, int resultCode, Intent data) {
        isGoSignActivity = false;
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        ArrayList<SignIn> list = data.getParcelableArrayListExtra("signinlist");
        int userid = data.getIntExtra("uid", 0);
        changeSignIn(list, userid);
        ribaoLinerlayout.changeSignIn(list, userid);
    }

    private void setAtentionImageState(int departId) {
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // 切换滑动
            String shortCurrentDate = dateList.get(position);
            currentDate = DateUtil.formatShortDate(shortCurrentDate);

            int direction = 0;
            if (position < currentPosition) {
                direction = -1;
            } else if (position > currentPosition) {
                direction = 1;
            } else direction = 0;

            //请求网络获取相邻日志日期
            if (loadDate) {
                // Nearby dates are fetched again when moving left onto position 4, or moving right
                // to where 5 dates remain; for example with 20 dates, arriving at position 15
                // going right.
                boolean leftGetNear = direction == -1 && (position == 4);
                boolean rightGetNear = direction == 1 && (dateList.size() - position == 5);
                if (leftGetNear || rightGetNear) {
                    getNearReportDelay(shortCurrentDate);
                }
            }
            //初始化相邻日志
            if (direction != 0) {
                //判断是否需求 初始化相邻view
                boolean leftInit = direction == -1 && (position == 6);
                boolean rightInit = direction == 1 && (dateList.size() - position == 6);
                if (leftInit || rightInit) {
                    loadRiBaoData(shortCurrentDate, position + direction, false, true);
                } else {// 加载相邻日志
                    loadRiBaoData(position + direction, false, true);
                }
            }
            //加载/刷新日志
            currentPosition = position;
            // The page reloads when the pager was moved by code (loadDate false) or when its
            // reused view holds another date; its content is cleared only in the second case.
            boolean update = keyDateDifferent(currentPosition, shortCurrentDate);
            if (!loadDate || update) {
                loadRiBaoData(currentPosition, false, update);
            }
            loadDate = true;
            for (int i = 0; i < viewPageList.size(); i++) {
                viewPageList.get(i).contentListView.onRefreshComplete();
            }
        }
    }

    /**
     * Reports one page per date but hands out only three views. instantiateItem detaches a reused
     * view from its old parent before adding it, and destroyItem leaves views attached until then.
     * For example, positions 2 and 5 both return view 2.
     */
    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return dateList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int index = getIndex(position);
            ReportListLinerlayout view = viewPageList.get(index);
            if (view.getParent() != null) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }
    }

    /**
     * Inflates a new row each time and colours the entry at departIndex orange.
     */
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
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout view = (LinearLayout) myFlater.inflate(R.layout.item_ribao_depart, null, false);
            TextView text = (TextView) view.findViewById(R.id.ribao_departmenu_item_textview);
            text.setText(departDataSource.get(position).name);
            if (departIndex == position)
                text.setTextColor(0xFFF9AC3E);
            return view;
        }
    }

    class OnSwitchStyleListener implements View.OnClickListener {
        String style = "";

        OnSwitchStyleListener(String style) {
            this.style = style;
        }

        private void switchDepart() {
            if (style.equals(RIBAO_STYLE_CLASSIC)) {
                switchDepartInClassic();
            }
            if (style.equals(RIBAO_STYLE_NEWSTYLE)) {
                switchDepartInNewStyle();
            }
        }

        @Override
        public void onClick(View v) {
            isDepartmentOnlyOne();
            if (waitTime > 0) return;
            goTime();
            if (style.equals(ribaoType)) {
                switchDepart();
            } else {
                switchStyle(style);
            }
        }
    }

    /**
     * Counts waitTime down in 100 ms sleeps; from 1000 that is ten passes, about one second.
     */
    class AsyncTaskTime extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            while (waitTime > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.out.println("waitTime:" + waitTime);
                waitTime -= 100;
            }
            return null;
        }
    }

    /**
     * Created in iniView on the UI thread, so the sign-in, department and attention results are
     * applied there.
     */
    private class RibaoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Sign_In:
                    JSON resultJSON = (JSON) msg.obj;
                    handlerAfterSignIn(resultJSON);
                    break;
                case Get_Department:
                    handlerAfterGetDepartment();
                    break;
                case Get_Attention:
                    int count = (Integer) msg.obj;
                    handlerAfterGetAttention(count);
                    break;
                default:
                    break;
            }
        }
    }

    class OnDateTitleClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            gotoToday();
        }
    }

    class OnDepartButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showdepartPopWind(v);
        }
    }

    /**
     * A true tag means attention is shown, so the click goes to "all" (-1, index 0); false goes to
     * attention (-2, index 1). The visible style is reloaded.
     */
    class AttentionOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Boolean b = (Boolean) attentionImage.getTag();
            int departId = b ? -1 : -2;
            //经典样式 若选中 全部/关注 修改 部门名称和索引
            if (b) { //取消关注 设置为全部
                departIndex = 0;
                setDepartName("全部");
            } else { //选择关注
                departIndex = 1;
            }
            if (ribaoType.equals(RIBAO_STYLE_NEWSTYLE)) {
                refreshNewStyleByDepartId(departId);
            } else {
                refreshClassicByDepartId(departId);
            }
            setAtentionImageState(departId);
        }
    }

    class OnDismissListenerImp implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {

        }
    }

    class CalendarlayoutClickImp implements CalendarLayoutNew.CalendarlayoutClickListener {
        @Override
        public void onClickEvent(final String date) {
            try {
                Team team = getUsersInfoUtil().getTeam();
                Date toDate = sdf.parse(date);
                if (new Date().before(toDate)) {
                    return;
                }
                if (toDate.before(team.adddate)) {
                    return;
                }
                currentPosition = DateUtil.differenceDates(team.adddate, toDate);
                currentDate = toDate;

                ReportListLinerlayout view = viewPageList.get(currentPosition % viewPageList.size());
                view.clearData();
                view.reportDate = currentDate;
                view.loadData();

                view = viewPageList.get((currentPosition - 1) % viewPageList.size());
                view.clearData();
                view.reportDate = DateUtil.nextDay(currentDate, -1);
                view.loadData();

                view = viewPageList.get((currentPosition + 1) % viewPageList.size());
                view.clearData();
                view.reportDate = DateUtil.nextDay(currentDate, 1);
                view.loadData();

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
     * doInBackground only calls publishProgress, so the calendar view is built in onProgressUpdate
     * on the UI thread.
     */
    class AsyncTaskCal extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onProgressUpdate(Integer... values) {
            calendarLinearLayout = new CalendarLinearLayout(getContext(), new CalendarlayoutClickImp(), new Date());
            mDialog.setContentView(calendarLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected String doInBackground(Integer... params) {
            publishProgress();
            return null;
        }
    }

    private class DepartOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            departPopWind.dismiss();
            //点击关注时 无效
            Boolean b = (Boolean) attentionImage.getTag();
            //选择的是 空白部门
            if (departDataSource.get(position).name.equals("")) return;
            //点击非关注时 选择当前部门 无效
            if (departIndex == position && !b)
                return;
            //设置新按钮名
            setDepartName(departDataSource.get(position).name);
            //设置 选中部门索引
            departIndex = position;
            int departId = departDataSource.get(position).id;
            if (ribaoType.equals(RIBAO_STYLE_NEWSTYLE)) {
                refreshNewStyleByDepartId(departId);
            } else {
                refreshClassicByDepartId(departId);
            }
            DbHelper.insertOrUpdateDepart(getContext(), departDataSource.get(position).id,
                    getUsersInfoUtil().getMember().tid);
            //更新关注图标
            setAtentionImageState(departId);
        }
    }

    /**
     * Because the popup fills the screen, any touch reaching its layout outside the grid dismisses
     * it and is consumed.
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

    private class BDListenerImp implements IBDCallBack {
        @Override
        public void onReceiveLocation(BDLocation location) {
            System.out.println("ribao BDListenerImp");
            if (location == null) return;
            if (isSignIning) {
                isSignIning = false;
                if (locClient != null) locClient.stop();
                lat = location.getLatitude();
                lng = location.getLongitude();
                locationValue = location;
                if (location.getAddrStr() == null) return;
                if (location.getAddrStr().trim().equals("")) return;
                requestNet(Sign_In);
            }
        }
    }

    /**
     * Ignores an empty list or one with no new dates. If the displayed date is missing, indexOf
     * gives -1 and getIndex(-1) is -1, so nothing changes. When its new position maps to another
     * view, the two views are swapped so the loaded one stays on screen: position 0 moving to 4
     * swaps views 0 and 1.
     */
    private class GetNearReportDateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            List<String> list = (List<String>) msg.obj;
            if (list.size() == 0) return;
            if (msg.what == 0) return;
            int saveDateIndex = list.indexOf(dateList.get(currentPosition));
            int giveupIndex = getIndex(currentPosition);
            int currentPosition = getIndex(saveDateIndex);
            if (giveupIndex < 0 || currentPosition < 0) return;
            dateList.clear();
            dateList.addAll(list);
            classicViewPagerAdapter.notifyDataSetChanged();
            if (giveupIndex != currentPosition && dateList.size() > 3) {
                ReportListLinerlayout giveupLay = viewPageList.get(giveupIndex);
                ReportListLinerlayout currentLay = viewPageList.get(currentPosition);
                viewPageList.set(giveupIndex, currentLay);
                viewPageList.set(currentPosition, giveupLay);
            }

            // Moving the pager itself, so the selection callback must reload without fetching
            // again.
            loadDate = false;
            classicViewPager.setCurrentItem(saveDateIndex, false);
        }
    }

    private class OnGuideLayoutClickLisener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            gardDialog.dismiss();
        }
    }

    /**
     * Any touch on the full-screen menu layout outside the grid dismisses the menu and consumes
     * the event.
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
     * Positions follow the order of logoImages and menuTexts: 0 report, 1 plan, 2 sign-in.
     */
    class OnGridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (menuPopWind.isShowing()) {
                menuPopWind.dismiss();
            }
            switch (position) {
                case 0:
                    writeReport();
                    break;
                case 1:
                    writePlan();
                    break;
                case 2:
                    writeSign();
                    break;
            }
        }
    }

    /**
     * Rotates addImageView back after the menu closes; the icon is the one passed to onAddRibao.
     */
    private class OnMenuDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.addbutton_rotate2);
            animation.setFillAfter(true);
            addImageView.startAnimation(animation);
        }
    }
}
