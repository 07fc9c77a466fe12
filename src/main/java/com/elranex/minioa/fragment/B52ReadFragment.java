/*
 * Shows a reading-status list together with a header of shortcut buttons and a chart of daily
 * reading counts. iniView builds the status layout, puts it at the top of the container and adds
 * the header through iniSearchView. The first onResume starts the initial load. Each list refresh
 * calls loadReadingDistribution, which fetches counts on a pool task and then fills the total/rank
 * text and the chart in onPostExecute. An EventBus message and OK activity results reload the
 * list, and the back key clears an active search.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.B52.ReadTJData;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.ui.b52.B52BookListActivity;
import com.elranex.minioa.ui.b52.B52BookListExActivity;
import com.elranex.minioa.ui.b52.B52CoachActivity;
import com.elranex.minioa.ui.b52.B52ReadBookActivity;
import com.elranex.minioa.ui.b52.B52ReadTJAllActivity;
import com.elranex.minioa.ui.b52.B52SearchBookActivity;
import com.elranex.minioa.ui.b52.B52WorkControlActivity;
import com.elranex.minioa.ui.b52.RWXReadActivity;
import com.elranex.minioa.ui.b52.TodoCommentPostActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.H_ChartView;
import com.elranex.minioa.widget.StatusList.B52ReadStatusLayout;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class B52ReadFragment extends BaseFragment {


    protected LinearLayout mContainer;
    /**
     * Tid of the last distribution request, compared with the next tid to skip repeat fetches.
     */
    private int mFilterTid = -1;
    /**
     * True while a distribution request is running or after one succeeded. loadData and a failed
     * request clear it so that the next refresh fetches again.
     */
    private boolean mLoadReadDistribution = false;

    protected View mHeaderView;
    private RadioGroup mReadFileterRG;
    private TextView bookpool;
    private TextView search;
    protected TextView bookpool1;
    protected TextView search1;
    private TextView readme;
    private TextView alltj;
    protected B52ReadStatusLayout mStatusLayout;
    private View menu1, menu2, menu3, menu4;
    protected View mAddBtn;
    protected TextView allcount;
    protected TextView coach;
    protected TextView readtj;
    /**
     * Filter mode: 0 loads all with tid 0 and makes goReadTJ open all statistics; 1 uses the team
     * tid and makes goReadTJ open team statistics.
     */
    protected int mDefatltFilterTidType = 0;


    /**
     * Lets onDestroy unregister only when iniEventBus actually registered; a subclass overriding
     * iniEventBus without calling it leaves this false.
     */
    protected boolean mIsIniEventBusMessage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iniEventBus();
    }

    protected void iniEventBus() {
        mIsIniEventBusMessage = true;
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread, so loadData can touch views; msg.action must not be null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainBusMessageEvent(BusMessage msg) {
        if (msg.action.equals("ACTIOIN_READBOOK_RECOMMEND_CHANGED")) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        if (mIsIniEventBusMessage) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Makes autoLoadData run only on the first onResume; later resumes keep the current list.
     */
    protected boolean mAutoDat = false;

    @Override
    public void onResume() {
        super.onResume();
        if (mAutoDat) {
            return;
        }
        mAutoDat = true;
        autoLoadData();
    }

    protected void autoLoadData() {
        // With the default mode 0 the tid is always 0; the value 2 is passed to the status layout
        // as its filter-out type.
        loadData(mDefatltFilterTidType != 0 && FuncUtil.isVaildTeam() ? getUsersInfoUtil().getTeam().tid : 0, 2);
    }

    @Override
    protected void iniView() {
        super.iniView();
        mContainer = FuncUtil.findView(mMainView, R.id.vlayout);
        mAddBtn = FuncUtil.findView(mMainView, R.id.add_new_style);
        mAddBtn.setOnClickListener(v -> showWriteCommentPop());

        mStatusLayout = new B52ReadStatusLayout(getContext());

        ArrayList<Integer> arr = new ArrayList<Integer>();
        // Bundle.getIntegerArrayList returns null when the key is absent, so the layout can
        // receive null when arguments exist but lack "grayrecommend"; with no arguments it gets an
        // empty list.
        Bundle bundle = getArguments();
        if (bundle != null) {
            arr = bundle.getIntegerArrayList("grayrecommend");
        }
        mStatusLayout.setHandleBookRecomment(arr);

        mStatusLayout.setShowBook(showBookEnable());

        mStatusLayout.setOnStartActivityForResultInterface((intent, requestCode) -> {
            startActivityForResult(intent, requestCode);
        });
        // Index 0 places the status list above any other children of vlayout.
        mContainer.addView(mStatusLayout, 0);
        mStatusLayout.setOnRefreshCompleteListener(new OnRefreshCompleteListener());
        mStatusLayout.setOnListViewSlidingDirectionListener(new MyOnListViewSlidingDirectionListener(mAddBtn));
        // Tapping the book the list is currently filtered by opens its cover image full screen
        // (nothing happens if it has none); tapping any other book opens the search screen for
        // that book.
        mStatusLayout.setOnBookClickListener((itemBook) -> {
            if (mStatusLayout.getSearchBookID() == itemBook.getID()) {
                if (StringUtils.IsNullOrEmpty(itemBook.getImages())) {
                    return;
                }
                // The relative image name is joined to the image host path, and the same URL is
                // passed as both the selected picture and the picture to show.
                String imgurl = FuncUtil.getImageYunPath() + itemBook.getImages();
                Intent intent = new Intent(getContext(), ImageActivity.class);
                intent.putExtra("select", imgurl);
                intent.putExtra("pic", imgurl);
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), B52SearchBookActivity.class);
                intent.putExtra("book", itemBook);
                intent.putExtra("title", itemBook.getTitle());
                startActivity(intent);
            }
        });
        // iniSearchView needs mStatusLayout.contentListView, so it must follow the layout's
        // creation; updateView reads readtj, which iniSearchView assigns.
        iniSearchView();
        updateView();
    }

    /**
     * Both overloads do nothing before init. They reset mLoadReadDistribution so the refresh they
     * start fetches the distribution again, even for the same tid.
     */
    public void loadData(int tid) {
        if (!isInit) {
            return;
        }
        mLoadReadDistribution = false;
        mStatusLayout.loadData(tid);
    }

    public void loadData(int tid, int filterouttype) {
        if (!isInit) {
            return;
        }
        mLoadReadDistribution = false;
        mStatusLayout.loadData(tid, filterouttype);
    }

    public int getFilterTid() {
        return mStatusLayout.getFilterTid();
    }

    protected void iniSearchView() {
        mHeaderView = View.inflate(getContext(), R.layout.view_b52readshare, null);
        // Added as a list header, so the shortcuts and chart scroll with the list.
        mStatusLayout.contentListView.addHeaderView(mHeaderView);

        mReadFileterRG = FuncUtil.findView(mHeaderView, R.id.readfilter);
        mReadFileterRG.setOnCheckedChangeListener((group, checkedId) -> {
            // "All" reloads with tid 0; "class" uses the team tid and falls back to 0 when there
            // is no valid team.
            if (checkedId == R.id.readall) {
                mStatusLayout.loadData(0);

            } else if (checkedId == R.id.readclass) {
                if (!FuncUtil.isVaildTeam()) {
                    mStatusLayout.loadData(0);

                    return;
                }
                mStatusLayout.loadData(getUsersInfoUtil().getTeam().tid);

            }
        });
        menu1 = FuncUtil.findView(mHeaderView, R.id.menu1);
        menu2 = FuncUtil.findView(mHeaderView, R.id.menu2);
        menu3 = FuncUtil.findView(mHeaderView, R.id.menu3);
        menu4 = FuncUtil.findView(mHeaderView, R.id.menu4);
        bookpool = (TextView) FuncUtil.findView(mHeaderView, R.id.bookpool);
        bookpool.setOnClickListener((v) -> {
            showMenuPop(v);
        });
        search = (TextView) FuncUtil.findView(mHeaderView, R.id.saerchbook);
        search.setOnClickListener((v) -> {
            search();
        });
        bookpool1 = (TextView) FuncUtil.findView(mHeaderView, R.id.bookpool1);
        bookpool1.setOnClickListener((v) -> {
            showMenuPop(v);
        });
        search1 = (TextView) FuncUtil.findView(mHeaderView, R.id.saerchbook1);
        search1.setOnClickListener((v) -> {
            search();
        });
        readme = (TextView) FuncUtil.findView(mHeaderView, R.id.readme);
        readme.setOnClickListener((v) -> showMyRead());
        readtj = (TextView) FuncUtil.findView(mHeaderView, R.id.readtj);
        readtj.setOnClickListener((v) -> {
            Intent todoselectactivity = new Intent(getContext(),
                    B52WorkControlActivity.class);
            // Opens the RWX reading screen when the current team is RWX, else the work control
            // screen.
            Intent intent = FuncUtil.isRWXOfCurrentTeam() ? new Intent(getContext(), RWXReadActivity.class) : todoselectactivity;
            startActivity(intent);
        });
        alltj = (TextView) FuncUtil.findView(mHeaderView, R.id.alltj);
        alltj.setOnClickListener((v) -> showAllReadTJ());
        coach = (TextView) FuncUtil.findView(mHeaderView, R.id.coach);
        coach.setOnClickListener((v) -> {
            startActivity(new Intent(getContext(), B52CoachActivity.class));
        });
        allcount = (TextView) FuncUtil.findView(mHeaderView, R.id.allcount);
        allcount.setOnClickListener((v) -> {
            goReadTJ();
        });
        // The chart area also opens statistics; bindDetail sets this listener again after
        // rebuilding it.
        LinearLayout searchlayout = FuncUtil.findView(mHeaderView, R.id.layout_search);
        searchlayout.setOnClickListener((v) -> {
            goReadTJ();
        });
    }

    /**
     * Modes other than 0 or 1 make this do nothing.
     */
    private void goReadTJ() {
        if (1 == mDefatltFilterTidType) {
            showReadTJ();
        } else if (0 == mDefatltFilterTidType) {
            showAllReadTJ();
        }
    }

    private void showMyRead() {
        FmiToDoListItem todo = new FmiToDoListItem();
        todo.todoid = 0;
        todo.checkcount = -1;

        todo.userid = getUsersInfoUtil().getUserInfo().uid;
        todo.finishdays = new ArrayList<>();
        Intent todoselectactivity = new Intent(getContext(),
                TodoCommentActivity.class);
        todoselectactivity.putExtra("todo", todo);
        todoselectactivity.putExtra("title", "我的读书");
        startActivity(todoselectactivity);

    }

    private void showReadTJ() {
        startActivity(new Intent(getContext(),
                B52ReadBookActivity.class));
    }

    private void showAllReadTJ() {
        startActivity(new Intent(getContext(),
                B52ReadTJAllActivity.class));
    }

    private void showMenuPop(View view) {
        // Both book-pool buttons open the book list in read-comment action mode.
        Intent intent = new Intent(getContext(), B52BookListExActivity.class);
        intent.putExtra("action", B52BookListActivity.ActionType_READ_COMMENT);
        startActivity(intent);
    }

    /**
     * The readtj label is set before the B52 check, so it updates in any app; the add button's
     * visibility changes only in the B52 app.
     */
    public void updateView() {
        if (!isInit) {
            return;
        }
        if (readtj != null) {
            readtj.setText(FuncUtil.isRWXOfCurrentTeam() ? getContext().getResources().getString(R.string.rwxreadname) : "班级");
        }

        if (!FuncUtil.isB52APP()) {
            return;
        }


        mAddBtn.setVisibility(FuncUtil.isVaildTeam() ? View.VISIBLE : View.GONE);

    }

    /**
     * Skips the fetch when the same tid is already loaded or loading; e.g. a second refresh with
     * tid 5 after a successful tid-5 load is skipped, while a loadData call in between forces a
     * refetch.
     */
    protected void loadReadingDistribution(int tid) {
        if (tid == mFilterTid && mLoadReadDistribution) {
            return;
        }
        mFilterTid = tid;

        // Set before the task starts, so refreshes that arrive while it runs do not launch
        // duplicate requests.
        mLoadReadDistribution = true;


        new OAHttpTaskPool() {

            // Filled by run on the worker thread and read by onPostExecute on the UI thread.
            List<JSON> rs;
            int myReadOredr;
            int allReadCount;
            List<ReadTJData> list = new ArrayList<>();

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("tid", mFilterTid);
                JSON json = MiniOAAPI.startRequest("b52/readingdistribution", params);
                // A null response counts as a network error; a response reporting failure passes
                // on the server's error text.
                if (json == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                OAHttpTaskParam result = OAHttpTaskParam.get(json);
                if (!result.isSuc()) {
                    return OAHttpTaskParam.CreateErrorParam(result.error);
                }
                myReadOredr = json.getInt("rankingsn");
                allReadCount = json.getInt("readtotal");
                rs = json.getList("list");
                if (rs == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                // Keeps at most getMaxTJ entries (12 by default), counted from the start of the
                // server list.
                if (rs.size() > getMaxTJ()) {
                    rs = rs.subList(0, getMaxTJ());
                }

                Calendar calendar = Calendar.getInstance();
                int curMonth = calendar.get(Calendar.MONTH) + 1;
                List<Integer> timelist = new ArrayList();
                // Walks backwards, so list ends up in reverse server order; e.g. entries a, b, c
                // become c, b, a.
                for (int i = rs.size() - 1; i >= 0; i--) {
                    JSON json2 = rs.get(i);
                    int num = json2.getInt("cc");
                    String adddate = json2.getString("adddate");
                    calendar.setTime(DateUtil.formatShortDate(adddate));
                    int day = calendar.get(Calendar.DAY_OF_WEEK);
                    int intValue = 0;
                    int intValue2 = 0;
                    // adddate needs at least three dash-separated numeric parts, with the month
                    // second and the day third, or the split and parse throw.
                    String[] split = adddate.split("-");
                    intValue = Integer.valueOf(split[1]);
                    intValue2 = Integer.valueOf(split[2]);

                    ReadTJData readTJData = new ReadTJData();
                    readTJData.cc = num;
                    // weekends (Sunday, Saturday) get a highlight color
                    if (day == 1 || day == 7) {
                        readTJData.c = Color.parseColor("#aa55b342");
                    }
                    if (!timelist.contains(intValue)) {
                        timelist.add(intValue);
                        if (intValue == curMonth) {
                            readTJData.month = "本月";
                        } else {
                            readTJData.month = intValue + "月";
                        }
                    }
                    readTJData.month = "";
                    list.add(readTJData);
                }
                // An empty param marks success; onPostExecute only checks whether the code is
                // STATE_ERROR.
                return new OAHttpTaskParam();
            }

            @Override
            protected void onPostExecute(Object o) {
                OAHttpTaskParam taskParam = (OAHttpTaskParam) o;
                // Clearing the flag on error lets the next refresh retry the same tid.
                if (taskParam.code == OnOAHttpTaskListener.STATE_ERROR) {
                    mLoadReadDistribution = false;
                    return;
                }
                mLoadReadDistribution = true;

                // E.g. readtotal 30 and rankingsn 4 give the total line with 30, then a second
                // line with 4; rankingsn 0 leaves only the first line.
                String txt0 = "累计" + allReadCount + "本";
                if (myReadOredr != 0) {
                    txt0 += "\n我排名" + myReadOredr;
                }
                allcount.setText(txt0);
                bindDetail(list);

            }
        }.execPool();

    }

    /**
     * Reloads with the status layout's own current filter instead of an explicit tid.
     */
    public void loadData() {
        if (!isInit) {
            return;
        }

        mStatusLayout.loadData();

    }

    public void search(int BookID, String key) {
        mStatusLayout.search(BookID, key);
    }

    private void bindDetail(List<ReadTJData> list) {
        LinearLayout layout = FuncUtil.findView(mHeaderView, R.id.layout_search);
        // Old chart views are removed first so each bind replaces the chart instead of stacking a
        // new one.
        layout.removeAllViews();
        layout.setOnClickListener(v -> {
            goReadTJ();
        });

        H_ChartView chart = new H_ChartView(getContext(), layout, list);
        chart.setColor(Color.GRAY, Color.parseColor("#C4C4C4"), Color.GRAY, Color.GRAY);
        chart.setMaxHeight(25);
        chart.updateView();
    }

    private void search() {

        startActivity(new Intent(getContext(),
                B52SearchBookActivity.class));
    }

    private void showWriteCommentPop() {
        Intent intent = new Intent(getContext(), TodoCommentPostActivity.class);
        PostTransmitModel model = new PostTransmitModel();
        model.titleTypeName = "记录读完的书";
        model.contentHintText = "书怎样……我怎样";
        intent.putExtra("PostTransmitModel", model);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_TODOCOMMENT);
    }

    /**
     * Ties list refreshes to the header: starting a refresh shows the placeholder image and loads
     * the distribution for the layout's current filter tid, and completion hides it.
     */
    public class OnRefreshCompleteListener implements StatusListLinerlayout.onRefreshCompleteListener {

        @Override
        public void onStartRefresh() {
            showProgressBar(true);
            loadReadingDistribution(mStatusLayout.getFilterTid());

        }

        @Override
        public void onRefreshComplete() {
            showProgressBar(false);
        }

        @Override
        public void onNoNet() {
        }
    }

    private void showProgressBar(boolean t) {

        mStatusLayout.placeImage.setVisibility(t ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are handled; a cancelled result is not even passed on to the status
        // layout.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A new comment or shared comment reloads the list; any other request code goes to the
        // status layout.
        if (requestCode == Constants.REQUESTCODE_FOR_TODOCOMMENT) {
            mStatusLayout.loadData();
        } else if (requestCode == Constants.REQUESTCODE_FOR_TODOSHARECOMMENT) {
            mStatusLayout.loadData();
        } else {
            mStatusLayout.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Returns true only when the back key was consumed by clearing a search.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onBackEvent(keyCode, event);
        }
        return false;
    }

    protected boolean onBackEvent(int keyCode, KeyEvent event) {
        // An active search (book id above 0 or a non-empty key) is cleared by searching with an
        // empty key, and the event is consumed; otherwise false lets the caller handle back.
        if (mStatusLayout.getSearchBookID() > 0 || !StringUtils.IsNullOrEmpty(mStatusLayout.getSearchKey())) {
            mStatusLayout.search("");
            return true;
        }
        return false;
    }

    /**
     * Caps the number of chart entries kept from the distribution response; subclasses can
     * override it.
     */
    protected int getMaxTJ() {
        return 12;
    }

    @Override
    protected int getViewRes() {
        return R.layout.fragment_b52read;
    }

    /**
     * Passed to setShowBook when the status layout is built in iniView.
     */
    protected boolean showBookEnable()
    {
        return true;
    }
}
