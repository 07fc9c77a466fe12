/*
 * Shows one day's team activity as a pull-to-refresh list with one row per member, holding that
 * member's reports, schedules, plans and sign-ins for reportDate. loadData starts
 * AsyncTaskRefresh, which reads SQLite through DbHelper, groups the records per member into the
 * adapter* staging lists, and publishes progress so the UI thread copies them into ListViewAdapter
 * through search(keywords). Unless the run is cache-only, it then fetches from MiniOAAPI,
 * downloads details only for IDs the database lacks, writes or deletes rows, and rebuilds the
 * list. The adapter's five lists are parallel: index i of each belongs to memberList.get(i), and
 * every add, change, delete and search path keeps them aligned. Clicks open other screens through
 * startActivityForResult, which goes to an optional interface or else to the host Activity.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.LoginUser;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.Schedule;
import com.elranex.minioa.entity.SignIn;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.interfaces.OnStartActivityForResultInterface;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.ui.PlanListActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.ui.SignInListActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.Pinyin;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.Pop.MemberMenuPop;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The constructor's Context is cast to Activity for the database, for runOnUiThread and for the
 * startActivityForResult fallback, so it must be an Activity.
 */
public class ReportListLinerlayout extends LinearLayout {

    protected Context context;
    protected LayoutInflater mInflater;
    protected ImageLoader imageLoader = ImageLoader.getInstance(); // Get
    // singleton,
    // 图片加载器
    protected DisplayImageOptions options;
    protected DisplayImageOptions optionsAvastar;
    private FrameLayout reportLayout = null;
    public ProgressBar placeImage = null;
    public TextView placeTextView = null;
    public CustomListView contentListView;
    public ListViewAdapter listViewAdapter;
    /**
     * Report text longer than this many characters is cut with StringUtils.Left before it is shown
     * in a row.
     */
    private int MaxContextLength = 1000;
    /**
     * Formats reportDate for the "date" extra sent to PlanListActivity; sdf_ below gives the
     * hyphenated form sent to SignInListActivity.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",
            Locale.ENGLISH);
    private SimpleDateFormat sdf_ = new SimpleDateFormat("yyyy-MM-dd",
            Locale.ENGLISH);
    /**
     * Static, so one lock is shared by every instance. Each refresh task holds the write lock for
     * its whole database and network pass, so two refreshes run those passes one after the other.
     */
    private static ReentrantReadWriteLock reportListLock = new ReentrantReadWriteLock();
    /**
     * Staging lists filled on the background thread by setListViewData. search copies them into
     * the adapter on the UI thread, so the adapter is never changed while a refresh is building
     * the next state.
     */
    private List<Member> adapterMemberList = new ArrayList<Member>();
    private List<List<Statuses>> adapterStatusList = new ArrayList<List<Statuses>>();
    private List<List<SignIn>> adapterSignInList = new ArrayList<List<SignIn>>();
    private List<List<Schedule>> adapterScheduList = new ArrayList<List<Schedule>>();
    private List<List<Schedule>> adapterPlanList = new ArrayList<List<Schedule>>();

    /**
     * The day being shown. The refresh task uses it for queries and network calls, and getView
     * uses it for the header and for schedule and plan day counts.
     */
    public Date reportDate = new Date();
    /**
     * Passed to DbHelper when reading members and reports; the value -2 switches member selection
     * to attentionUidList.
     */
    public int departId = -1; // -2 关注
    /**
     * Rebuilt by each refresh from the database. Its order becomes the row order, and the
     * logged-in member is put at index 0.
     */
    public List<Member> teamMemberList = new ArrayList<Member>(); // 团队所有成员
    /**
     * Read from the database only when empty and departId is -2, so later refreshes reuse the list
     * already loaded.
     */
    public List<Integer> attentionUidList = new ArrayList<Integer>();// 本人关注的成员
    /**
     * The most recent refresh task; clearData cancels this one.
     */
    private AsyncTaskRefresh asyncTaskRefresh = null;
    /**
     * Handed from editItemReport to AsyncTaskEdit, which removes each sid as it handles it, so the
     * caller's list is consumed.
     */
    private List<Integer> editSidList = null;
    /**
     * False from the start of loadData until a run finishes; while false, a pull-to-refresh only
     * ends the gesture and starts no new load.
     */
    private boolean isLoadEnd = false;
    public OnStartActivityForResultInterface mOnStartActivityForResultInterface;
    /**
     * Row index of the member whose report detail was last opened. deleteItemReport and
     * AsyncTaskEdit act on this row; clearData resets it to -1.
     */
    private int position = -1;
    /**
     * Last search filter. It is applied again each time a refresh publishes new staging data.
     */
    private String keywords = "";

    private CustomListView.ThrowOutScroll mOuterThrowOutScroll;
    private CustomListView.OnListViewSlidingDirectionListener mListViewSlidingDirectionListener;

    /**
     * Sets up the image loader, inflates the list layout and wires touch and refresh handling; the
     * listeners come after inflation because they need contentListView.
     */
    public ReportListLinerlayout(Context context) {
        super(context);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // Three download threads, with connect and read timeouts of 6000 ms each.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                context)
                .threadPoolSize(3)
                .imageDownloader(
                        new BaseImageDownloader(context, 1000 * 6, 1000 * 6))//设置连接，读文件超时
                .build();
        imageLoader.init(configuration);
        // Thumbnail options: cached in memory and on disk, one placeholder for empty, failed and
        // loading states, and RGB_565 bitmaps at two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.large_empty_photo)
                .showImageOnFail(R.drawable.large_empty_photo)
                .showImageOnLoading(R.drawable.large_empty_photo)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Avatar options, the same as the thumbnail options but with the default avatar as
        // placeholder.
        optionsAvastar = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.avatar_default)
                .showImageOnFail(R.drawable.avatar_default)
                .showImageOnLoading(R.drawable.avatar_default)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Inflated with no parent and added below with MATCH_PARENT on both axes, so the list
        // fills this layout.
        reportLayout = (FrameLayout) mInflater.inflate(
                R.layout.item_statuse_list, null, false);
        placeImage=(ProgressBar) reportLayout.findViewById(R.id.placeImage);
        placeTextView = (TextView) reportLayout.findViewById(R.id.placeTextView);
        contentListView = (CustomListView) reportLayout
                .findViewById(R.id.mListView);



        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        this.addView(reportLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setListViewOnTouch();
        setCustomListViewAdapter();
    }

    public void setOnStartActivityForResultInterface(OnStartActivityForResultInterface onStartActivityForResultInterface) {
        mOnStartActivityForResultInterface = onStartActivityForResultInterface;
    }

    /**
     * Goes to the registered interface when one is set, so the host that registered it receives
     * the result; otherwise the host Activity starts the screen and receives the result.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mOnStartActivityForResultInterface == null) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            mOnStartActivityForResultInterface.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Creates a fresh adapter with five empty parallel lists and enables pull-to-refresh. Any rows
     * held by a previous adapter are dropped.
     */
    public void setCustomListViewAdapter() {
        listViewAdapter = new ListViewAdapter();
        listViewAdapter.signInList = new ArrayList<List<SignIn>>();
        listViewAdapter.scheduleList = new ArrayList<List<Schedule>>();
        listViewAdapter.planList = new ArrayList<List<Schedule>>();
        listViewAdapter.statuseslist = new ArrayList<List<Statuses>>();
        listViewAdapter.memberList = new ArrayList<Member>();
        contentListView.setCanRefresh(true);
        contentListView.setOnRefreshListener(new OnRefreshListenerImp());
        contentListView.setAdapter(listViewAdapter);

    }

    /**
     * Kept in a field and also passed on to the list view, which reports its scrolling through it.
     */
    public void setScrollChangeListener(CustomListView.ThrowOutScroll mIfCustomListViewScroll) {
        mOuterThrowOutScroll = mIfCustomListViewScroll;
        contentListView.setThrowOutScroll(mIfCustomListViewScroll);
    }

    public void loadData() {
        loadData(false);
    }

    /**
     * The loading spinner and text appear only when no rows exist, so a refresh over a filled list
     * keeps the old rows visible. With fromCache true the task shows database data only and skips
     * the network.
     */
    public void loadData(boolean fromCache) {
        if (listViewAdapter.statuseslist.size() == 0) {
            placeImage.setVisibility(View.VISIBLE);
            placeTextView.setText("正在努力加载中...");
            placeTextView.setVisibility(View.VISIBLE);
        }
        isLoadEnd = false;
        System.out.println("date=" + DateUtil.formatDate(reportDate));
        // A new task is created on every call; only clearData cancels the task held in this field.
        asyncTaskRefresh = new AsyncTaskRefresh(fromCache);
        asyncTaskRefresh.execute();
    }

    /**
     * Cancelling with true lets the task stop at its next isCancelled check. The staging lists are
     * not cleared, so a later search call would refill the adapter from them.
     */
    public void clearData() {
        position = -1;
        if (listViewAdapter == null) {
            return;
        }
        if (asyncTaskRefresh != null) {
            asyncTaskRefresh.cancel(true);
        }
        listViewAdapter.memberList.clear();
        listViewAdapter.statuseslist.clear();
        listViewAdapter.signInList.clear();
        listViewAdapter.scheduleList.clear();
        listViewAdapter.planList.clear();
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the adapter's live list, not a copy.
     */
    public List<List<Statuses>> getStatusesList() {
        return listViewAdapter.statuseslist;
    }

    public List<Member> getMemberList() {
        return listViewAdapter.memberList;
    }

    /**
     * Passes the member's mid and tid and the stored username and password to PostActivity as one
     * single-quoted JSON-like string in the "parm" extra. The result comes back with
     * REQUESTCODE_FOR_RIBAO_POST.
     */
    public void writeReport() {
        Intent intent = new Intent(context, PostActivity.class);
        String pramString = "{goActivity:'DailyActivity',category:'2',mid:'"
                + getUsersInfoUtil().getMember().mid + "',"
                + "tid:'" + getUsersInfoUtil().getMember().tid + "',"
                + "username:'" + getUsersInfoUtil().getUserInfo().username + "',"
                + "password:'" + getUsersInfoUtil().getUserInfo().password + "'}";
        intent.putExtra("parm", pramString);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_RIBAO_POST);
    }

    /**
     * A negative memberPos returns before position changes. Otherwise the row is remembered in
     * position so a later edit or delete acts on it, and only the chosen report is sent, wrapped
     * in a one-element StatusesList opened at index 0.
     */
    public void showRibaoDetail(int memberPos, int reportPos) {
        if (memberPos < 0) {
            return;
        }
        position = memberPos;
        StatusesList statuslist = new StatusesList();
        statuslist.add(listViewAdapter.statuseslist.get(memberPos).get(reportPos));
        Bundle bundle = new Bundle();
        bundle.putParcelable("list", statuslist);
        bundle.putInt("pos", 0);
        Intent intent = new Intent(context,
                WeiboDailyDetailActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_RIBAO_DETAIL);
    }

    /**
     * 添加日志
     *
     * @param statuses
     */
    public void addReport(Statuses statuses) {
        List<Member> memberList = listViewAdapter.memberList;
        int memberCount = memberList.size();
        for (int j = 0; j < memberCount; j++) {
            if (statuses.member.uid == memberList.get(j).uid) {
                listViewAdapter.statuseslist.get(j).add(statuses);
                listViewAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 编辑日志
     *
     * @param sids
     */
    public void editItemReport(List<Integer> sids) {
        editSidList = sids;
        AsyncTaskEdit asyncTaskEdit = new AsyncTaskEdit();
        asyncTaskEdit.execute();
    }

    /**
     * 删除日志
     *
     * @param sids
     */
    public void deleteItemReport(List<Integer> sids) {
        List<Statuses> itemStatuses = listViewAdapter.statuseslist.get(position);
        int count = itemStatuses.size();
        for (int i = 0; i < count; i++) {
            Statuses status = itemStatuses.get(i);
            for (int j = 0; j < sids.size(); j++) {
                if (status.sid == sids.get(j)) {
                    itemStatuses.remove(i);
                    i--;
                    count--;
                    listViewAdapter.notifyDataSetChanged();
                    sids.remove(j);
                    break;
                }
            }
            if (sids.size() <= 0) {
                break;
            }

        }
    }

    /**
     * 添加一条签到记录
     *
     * @param signInList
     */
    public void addSignIn(List<SignIn> signInList) {
        List<Member> memberList = listViewAdapter.memberList;
        int memberCount = memberList.size();
        int uid = signInList.get(0).userid;
        for (int j = 0; j < memberCount; j++) {
            if (uid == memberList.get(j).uid) {
                listViewAdapter.signInList.set(j, signInList);
                listViewAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 更新一条签到记录
     *
     * @param signInList
     * @param uid
     */
    public void changeSignIn(List<SignIn> signInList, int uid) {
        List<Member> memberList = listViewAdapter.memberList;
        int memberCount = memberList.size();
        for (int j = 0; j < memberCount; j++) {
            if (uid == memberList.get(j).uid) {
                listViewAdapter.signInList.set(j, signInList);
                listViewAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 添加一个计划
     *
     * @param schedule
     */
    public void addPlan(Schedule schedule) {
        List<Member> memberList = listViewAdapter.memberList;
        int memberCount = memberList.size();
        int uid = schedule.userid;
        for (int j = 0; j < memberCount; j++) {
            if (uid == memberList.get(j).uid) {
                listViewAdapter.planList.get(j).add(schedule);
                listViewAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * @param schedules
     * @param uid
     */
    public void changePlan(List<Schedule> schedules, int uid) {
        List<Member> memberList = listViewAdapter.memberList;
        int memberCount = memberList.size();

        for (int j = 0; j < memberCount; j++) {
            if (uid == memberList.get(j).uid) {
                listViewAdapter.planList.set(j, schedules);
                listViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 更新一天的日程
     *
     * @param schedules
     * @param uid
     */
    public void deleteSchedule(List<Schedule> schedules, int uid) {
        List<Member> memberList = listViewAdapter.memberList;
        int memberCount = memberList.size();
        for (int j = 0; j < memberCount; j++) {
            if (uid == memberList.get(j).uid) {
                listViewAdapter.scheduleList.set(j, schedules);
                listViewAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * 添加一条日程
     *
     * @param schedule
     */
    public void addSchedule(Schedule schedule, int uid) {
        List<Member> memberList = listViewAdapter.memberList;
        int memberCount = memberList.size();
        for (int j = 0; j < memberCount; j++) {
            if (uid == memberList.get(j).uid) {
                listViewAdapter.scheduleList.get(j).add(schedule);
                listViewAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Refills all five adapter lists from the staging lists on each call, so every filter starts
     * from the full set; null or empty keywords show everyone. Does not notify the adapter itself.
     */
    public void search(String keywords) {
        this.keywords = keywords;
        listViewAdapter.memberList.clear();
        listViewAdapter.statuseslist.clear();
        listViewAdapter.signInList.clear();
        listViewAdapter.scheduleList.clear();
        listViewAdapter.planList.clear();
        listViewAdapter.memberList.addAll(adapterMemberList);
        listViewAdapter.statuseslist.addAll(adapterStatusList);
        listViewAdapter.scheduleList.addAll(adapterScheduList);
        listViewAdapter.planList.addAll(adapterPlanList);
        listViewAdapter.signInList.addAll(adapterSignInList);
        // A member stays when truename contains keywords or either Pinyin check accepts it.
        // Removing index i from all five lists keeps them aligned, and i-- checks the element that
        // moved into slot i. With members A, B and C where only B matches: A goes, B is then kept
        // at 0, and C goes.
        if (keywords != null && !keywords.equals("")) {
            for (int i = 0; i < listViewAdapter.memberList.size(); i++) {
                if (listViewAdapter.memberList.get(i).truename.indexOf(keywords) == -1
                        && !Pinyin.hasShenmu(
                        listViewAdapter.memberList.get(i).truename,
                        keywords)
                        && !Pinyin.hasPingying(
                        listViewAdapter.memberList.get(i).truenamePingying,
                        keywords)) {

                    listViewAdapter.memberList.remove(i);
                    listViewAdapter.planList.remove(i);
                    listViewAdapter.scheduleList.remove(i);
                    listViewAdapter.signInList.remove(i);
                    listViewAdapter.statuseslist.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * getCount uses statuseslist, so the other four lists must be at least as long, with index i
     * of each meaning the same member.
     */
    public class ListViewAdapter extends BaseAdapter {

        public List<Member> memberList;

        public List<List<Statuses>> statuseslist;

        public List<List<Schedule>> scheduleList;

        public List<List<Schedule>> planList;

        public List<List<SignIn>> signInList;

        /**
         * Saves each avatar bitmap that loads through this listener with
         * FileUtil.saveAvastarToSDCard.
         */
        private ImageLoadingListener loadAvatarListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                FileUtil.saveAvastarToSDCard(context, imageUri, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };

        /**
         * An avatar equal to the default path is not fetched, so the layout keeps its own image.
         * The member's mid goes in the view tag, and a click opens the member menu.
         */
        protected void loadAvatarImage(int position, LinearLayout layout) {
            ImageView imageView = layout.findViewById(R.id.ribao_avatarImageView);
            if (!memberList.get(position).avatar
                    .equals("/images/phone/team/avatar_default.png")) {
                imageLoader.displayImage(memberList.get(position).avatar,
                        imageView, optionsAvastar, loadAvatarListener);
            }
            imageView.setTag(memberList.get(position).mid);
            imageView.setOnClickListener(new avatarOnClickListener(memberList
                    .get(position)));
        }

        /**
         * Width and height are in dp and converted to pixels, while padding is passed to
         * setPadding unconverted. The tag holds the full list of original URIs and the content
         * description holds the chosen one, both read back by ThumbnailOnClickListenerImp.
         */
        private FrameLayout createImageFrameLayout(int width, int height,
                                                   int padding, String thumbnailUri,
                                                   List<String> originalUriList, String srcUri,
                                                   ImageLoadingListener listener) {
            ImageView imageView = new ImageView(context);
            width = DensityUtil.dip2px(context, width);
            height = DensityUtil.dip2px(context, height);
            LayoutParams params = new LinearLayout.LayoutParams(width, height);
            imageView.setLayoutParams(params);
            imageLoader.displayImage(thumbnailUri, imageView,
                    options, listener);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag(originalUriList);
            imageView.setContentDescription(srcUri);
            imageView.setOnClickListener(new ThumbnailOnClickListenerImp());

            FrameLayout frameLayout = new FrameLayout(context);
            // GridLayout parameters, because the frame is added to the row's GridLayout.
            GridLayout.LayoutParams paramLayout = new GridLayout.LayoutParams();
            frameLayout.setLayoutParams(paramLayout);
            frameLayout.setPadding(padding, padding, padding, padding);

            frameLayout.addView(imageView);
            return frameLayout;
        }

        /**
         * Resizes the single picture of a report once it has loaded. The width is the bitmap width
         * capped at 400, the height follows the aspect ratio, and the height is then capped at 200
         * without changing the width. A bitmap 800 by 600 gives rate 1.33, width 400, height 300
         * capped to 200; a bitmap 300 by 150 keeps 300 by 150; a null bitmap keeps 180 by 180. All
         * values are treated as dp.
         */
        private ImageLoadingListener OneImageLoadingListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                float width = 180;
                float height = 180;
                if (loadedImage != null) {
                    float rate = (float) loadedImage.getWidth()
                            / loadedImage.getHeight();
                    if (loadedImage.getWidth() > 400) {
                        width = 400;
                    } else {
                        width = loadedImage.getWidth();
                    }
                    height = width / rate;

                }
                if (height > 200) {
                    height = 200;
                }
                FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(
                        DensityUtil.dip2px(context, width),
                        DensityUtil.dip2px(context, height));
                view.setLayoutParams(pl);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };

        /**
         * Builds one report block. The text and the block carry {memberPos, reportPos} so a click
         * can find the report. original_pics is indexed in step with thumbnail_pics and needs at
         * least as many entries.
         */
        private LinearLayout createRibaoItem(Statuses statuses, int memberPos,
                                             int reportPos) {
            LinearLayout layout = (LinearLayout) mInflater.inflate(
                    R.layout.item_ribao_content, null, false);
            TextView contentTextView = layout
                    .findViewById(R.id.ribao_TextView);
            String content = StringUtils.Left(statuses.content, MaxContextLength);
            contentTextView.setText(content);
            UIHelper.addTextSpan(contentTextView, context, content);
            contentTextView.setTag(new int[]{memberPos, reportPos});
            contentTextView.setOnClickListener(new ContentOnClickListenerImp());
            GridLayout gLayout = layout.findViewById(R.id.ribao_gridLayout);
            // One picture is shown at 180 dp with no padding and resized later by
            // OneImageLoadingListener; two or more are shown at 90 dp each with 2 px padding and
            // no resize listener.
            if (statuses.thumbnail_pics.size() == 1) {
                String thumbnailUri = statuses.thumbnail_pics.get(0).trim();
                FrameLayout fl = createImageFrameLayout(180, 180, 0, thumbnailUri,
                        statuses.original_pics, statuses.original_pics.get(0),
                        OneImageLoadingListener);
                gLayout.addView(fl);
                gLayout.setVisibility(View.VISIBLE);
            }
            if (statuses.thumbnail_pics.size() > 1) {
                // 多图
                for (int j = 0; j < statuses.thumbnail_pics.size(); j++) {
                    gLayout.addView(createImageFrameLayout(90, 90, 2,
                            statuses.thumbnail_pics.get(j).trim(),
                            statuses.original_pics, statuses.original_pics.get(j),
                            null));
                }
                gLayout.setVisibility(View.VISIBLE);
            }
            TextView repltTextView = layout.findViewById(R.id.ribao_reply);
            LinearLayout replLayout = layout.findViewById(R.id.ribao_replyLayout);
            // The reply area is hidden when there are no replies and otherwise shows the reply
            // count.
            if (statuses.replycount == 0) {
                replLayout.setVisibility(View.GONE);
            } else {
                repltTextView.setText(Integer.toString(statuses.replycount));
            }

            return layout;
        }

        @Override
        public int getCount() {
            return statuseslist.size();
        }

        @Override
        public Object getItem(int position) {
            return statuseslist.get(position);
        }

        /**
         * The row index serves as the id, so ids change whenever rows are filtered or reloaded.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Ignores convertView and inflates a new row on every call, so each bind rebuilds avatar,
         * reports and notice texts from the lists. The body is inside a try that swallows every
         * exception, so a failure stops filling and the partly filled row is still returned.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            LinearLayout layout = (LinearLayout) mInflater.inflate(
                    R.layout.item_ribao, null, false);
            try {
                layout.setTag(position);
                layout.setOnClickListener(new OnClickListenerImp());
                TextView textView = layout.findViewById(R.id.ribaodate);
                LinearLayout dateTitleLayout = layout
                        .findViewById(R.id.ribaodateTitle);
                // Only the first row shows the date header. The text is black when the formatted
                // date contains a hyphen and orange otherwise.
                if (position == 0) {
                    String dateStr = DateUtil.formatDate2Chinese(reportDate,
                            false) + " " + DateUtil.getWeekDay(reportDate);
                    dateTitleLayout.setVisibility(View.VISIBLE);
                    textView.setText(dateStr);
                    if (dateStr.toString().indexOf("-") > -1) {
                        textView.setTextColor(Color.parseColor("#000000"));
                    } else {
                        textView.setTextColor(Color.parseColor("#FF7426"));
                    }
                } else {
                    dateTitleLayout.setVisibility(View.GONE);
                }
                // 加载头像
                loadAvatarImage(position, layout);
                // 加载名字
                TextView nameText = layout.findViewById(R.id.ribao_creatorname);
                nameText.setText(memberList.get(position).truename);
                LinearLayout contentLayout = layout
                        .findViewById(R.id.ribao_contentlayout);

                List<Statuses> list = statuseslist.get(position);

                // Report blocks are added in list order with a 1-pixel divider before every block
                // except the first.
                for (int j = 0; j < list.size(); j++) {
                    LinearLayout cLayout = createRibaoItem(list.get(j), position, j);
                    cLayout.setTag(new int[]{position, j});
                    cLayout.setOnClickListener(new ContentOnClickListenerImp());
                    if (j != 0) {
                        View cutLineView = new View(context);
                        cutLineView.setBackgroundResource(R.color.pop_menu_cutline);
                        cutLineView.setLayoutParams(new LayoutParams(
                                LayoutParams.MATCH_PARENT, 1));
                        contentLayout.addView(cutLineView);
                    }
                    contentLayout.addView(cLayout);

                }
                String text = "";
                // One counter numbers schedules and then plans, so plans continue after schedules:
                // two schedules and one plan read 1., 2. and 3.
                int i = 1;
                TextView tv = layout.findViewById(R.id.ribao_ScheduleText);
                tv.setTag(position);
                tv.setOnClickListener(new ScheduleOnClickListenerImp());
                List<Schedule> schedules = scheduleList.get(position);
                for (int j = 0; j < schedules.size(); j++) {
                    String itemTextString = "";
                    Schedule schedule = schedules.get(j);
                    // 日程
                    int duration = DateUtil.differenceDates(schedule.sdate,
                            reportDate) + 1;

                    if (schedule.duration > 0) {
                        itemTextString = " (" + String.valueOf(duration) + "/"
                                + schedule.duration + ")";
                    }
                    // Each schedule line is preceded by a newline, including the first, while plan
                    // and sign-in lines are separated only between items.
                    text = text + "\n";
                    text = text + String.valueOf(i) + "." + schedule.content
                            + itemTextString;
                    i++;
                }
                tv.setText(text);
                String text2 = "";
                TextView tv2 = layout.findViewById(R.id.ribao_PlanText);
                tv2.setTag(position);
                tv2.setOnClickListener(new PlanOnClickListenerImp());
                List<Schedule> plans = planList.get(position);
                for (int j = 0; j < plans.size(); j++) {
                    if (j != 0) {
                        text2 = text2 + "\n";
                    }
                    Schedule plan = plans.get(j);
                    // Plans always show the day index with the 天 suffix, whatever their duration.
                    int duration = DateUtil
                            .differenceDates(plan.sdate, reportDate) + 1;
                    text2 = text2 + String.valueOf(i) + "." + plan.content
                            + " (" + String.valueOf(duration) + "天)";
                    i++;

                }
                tv2.setText(text2);
                String text3 = "";
                TextView tv3 = layout.findViewById(R.id.ribao_SignInText);
                tv3.setTag(position);
                tv3.setOnClickListener(new SignInOnClickListenerImp());
                List<SignIn> signIns = signInList.get(position);
                for (int j = 0; j < signIns.size(); j++) {
                    if (j != 0) {
                        text3 = text3 + "\n";
                    }
                    // Keeps only the first two colon-separated parts of check_time, so 09:15:30
                    // shows as 09:15, followed directly by the address. check_time needs at least
                    // one colon.
                    String[] times = signIns.get(j).check_time.split(":");
                    text3 = text3 + times[0] + ":" + times[1]
                            + signIns.get(j).address;

                }
                tv3.setText(text3);
                LinearLayout noticeLayout = layout.findViewById(R.id.ribao_InformLayout);
                // Each notice text, and the notice area holding them, becomes visible only when
                // its list has at least one entry.
                if (schedules.size() > 0) {
                    tv.setVisibility(View.VISIBLE);
                    noticeLayout.setVisibility(View.VISIBLE);
                }
                if (plans.size() > 0) {
                    tv2.setVisibility(View.VISIBLE);
                    noticeLayout.setVisibility(View.VISIBLE);
                }
                if (signIns.size() > 0) {
                    tv3.setVisibility(View.VISIBLE);
                    noticeLayout.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
            }
            return layout;
        }

    }

    /**
     * One load pass for reportDate: database first, then the network unless fromCache. It
     * publishes 0 when staging data is ready, 2 when database rows are shown, and 1 when the pass
     * has finished.
     */
    protected class AsyncTaskRefresh extends AsyncTask<Integer, Integer, String> {
        SQLiteDatabase db;
        List<JSON> memberJsonList;
        List<JSON> statusesJsonList;
        List<JSON> scheduleJsonList;
        List<JSON> planJsonList;
        List<JSON> signInJsonList;
        List<JSON> memberDetailJsonList;
        List<JSON> statusesDetailJsonList;
        List<JSON> scheduleDetailJsonList;
        List<JSON> planDetailJsonList;
        List<JSON> signInDetailJsonList;
        /**
         * These ID strings are comma-separated lists produced by DbHelper; schedule and plan IDs
         * are later split on commas.
         */
        String memberIDs;
        String stausesIDs;
        String scheduleIDs;
        String planIDs;
        String siginIDs;
        boolean fromCache = false;

        LoginUser loginUser;

        boolean isRefreshMember = false;

        /**
         * The uid list that DbHelper.getHaveDataTeamMember returns for reportDate; members not in
         * it get no row.
         */
        private List<Integer> haveDataMember;

        AsyncTaskRefresh(boolean cache) {
            fromCache = cache;
        }

        /**
         * iniData runs before the lock is taken. The database is opened under the lock, and
         * doGetReportList and its helpers close it on each exit path.
         */
        @Override
        protected String doInBackground(Integer... params) {
            iniData();
            reportListLock.writeLock().lock();
            try {
                db = DbHelper.getDB((Activity) context);
                doGetReportList();
            } finally {
                reportListLock.writeLock().unlock();
            }
            return null;
        }

        /**
         * Turns the short date into Chinese units: MM-dd becomes MM月dd日, and yyyy-MM-dd becomes
         * yyyy年MM月dd日. Any other length is returned unchanged.
         */
        private String getDateStr() {
            String str = DateUtil.formatDate2Chinese(reportDate, false);
            if (str.length() == 5) {// 同年 显示 月 日
                str = str.replace("-", "月") + "日";
            } else if (str.length() == 10) {
                str = str.replaceFirst("-", "年").replace("-", "月") + "日";
            }
            return str;
        }

        /**
         * Runs on the UI thread. Flag 0 applies the staging lists through search and redraws. Flag
         * 1 ends loading: it hides the spinner, shows the empty-day message when no rows exist,
         * and completes the pull-to-refresh. Flag 2 hides only the placeholder text.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            int flag = values[0];
            if (flag == 0) {
                search(keywords);
                listViewAdapter.notifyDataSetChanged();
            }
            if (flag == 1) {
                placeImage.setVisibility(View.GONE);
                if (listViewAdapter.statuseslist.size() == 0) {
                    String msg = getDateStr() + "还没人写日志";
                    placeTextView.setText(msg);
                    placeTextView.setVisibility(View.VISIBLE);
                } else {
                    placeTextView.setVisibility(View.GONE);
                }
                contentListView.onRefreshComplete();
            }
            if (flag == 2) {
                placeTextView.setVisibility(View.GONE);
            }
        }

        /**
         * Gives every run fresh lists, so nothing from an earlier run of this task carries over.
         */
        private void iniData() {
            isRefreshMember = false;
            loginUser = getUsersInfoUtil().getLoginUser();
            memberJsonList = new ArrayList<JSON>();
            statusesJsonList = new ArrayList<JSON>();
            scheduleJsonList = new ArrayList<JSON>();
            planJsonList = new ArrayList<JSON>();
            signInJsonList = new ArrayList<JSON>();
            memberDetailJsonList = new ArrayList<JSON>();
            statusesDetailJsonList = new ArrayList<JSON>();
            scheduleDetailJsonList = new ArrayList<JSON>();
            planDetailJsonList = new ArrayList<JSON>();
            signInDetailJsonList = new ArrayList<JSON>();
        }

        /**
         * When loadFromDB reports a cancel, it has already closed the database. A cache-only run
         * marks the load finished and publishes 1. A cancelled run closes the database without
         * publishing, so isLoadEnd stays false until loadData is called again.
         */
        private String doGetReportList() {
            // 从数据库加载数据
            if (loadFromDB() == STATE_EXIT) {
                return null;
            }
            if (fromCache || isCancelled()) {
                if (fromCache) {
                    isLoadEnd = true;
                    publishProgress(1);
                }
                DbHelper.closeDB(db);
                return null;
            }

            // 获得网络数据
            loadDataFromNet();
            DbHelper.closeDB(db);
            publishProgress(1);
            isLoadEnd = true;
            return null;
        }

        /**
         * STATE_1 means continue, STATE_0 means nothing new or no response, and STATE_EXIT means
         * the task was cancelled and the database is already closed.
         */
        private final int STATE_1 = 1;
        private final int STATE_0 = 0;
        private final int STATE_EXIT = -1;

        /**
         * When rows are already shown and the run is not cache-only, the database read is skipped
         * and the existing rows stay until the network pass. The attention list is read from the
         * database only the first time it is needed.
         */
        private int loadFromDB() {
            if (listViewAdapter.statuseslist.size() > 0 && !fromCache) {
                return STATE_1;
            }
            teamMemberList.clear();
            if (attentionUidList.size() == 0 && departId == -2) {
                attentionUidList.addAll(DbHelper.getAttention(db,
                        loginUser.TeamID, loginUser.UserID));
            }
            setMemberList(db);
            if (isCancelled()) {
                DbHelper.closeDB(db);
                return STATE_EXIT;
            }
            // 从数据库获得数据
            getDataFromDB();
            boolean hasData = statusesJsonList.size() != 0
                    || scheduleJsonList.size() != 0 || planJsonList.size() != 0
                    || signInJsonList.size() != 0;
            // && binds tighter than ||: rows are built when members exist for a team other than
            // RWX_TEAM_ID, or, for that team, only when at least one record was read.
            boolean haveMemberJsonList = teamMemberList.size() != 0
                    && loginUser.TeamID != Constants.RWX_TEAM_ID || loginUser.TeamID == Constants.RWX_TEAM_ID
                    && hasData;
            if (haveMemberJsonList) {
                setListViewData(statusesJsonList, signInJsonList,
                        scheduleJsonList, planJsonList);
                publishProgress(2);
            }
            return STATE_1;
        }

        /**
         * Stops only on a missing response or on STATE_EXIT. When there is nothing new,
         * getUpdateDetailData returns STATE_0 and the pass still continues, so stale rows are
         * still deleted and the member list is still rebuilt.
         */
        private void loadDataFromNet() {
            // 获得网络数据
            if (getNetData() != STATE_1) {
                return;
            }
            // 网络数据 与 数据库数据对比，获得新数据的 ID
            getUpdateDataIDs();
            // 更新日志、签到、计划、日程 详细数据
            if (getUpdateDetailData() == STATE_EXIT) {
                return;
            }
            // 更新数据库的对应数据
            if (updateDBData() == STATE_EXIT) {
                return;
            }
            // 刷新界面
            refresh();
        }

        /**
         * On a null response, STATE_0 is returned and the database view already published stays.
         * On success, the network lists replace the database lists read earlier.
         */
        private int getNetData() {
            JSON json = MiniOAAPI.Get_GetAllReportExt(loginUser.TeamID,
                    loginUser.MemberID, reportDate, 0, true, true);
            if (json == null) {
                return STATE_0;
            }
            memberJsonList = json.getList("member");
            statusesJsonList = json.getList("statuses");
            scheduleJsonList = json.getList("schedule");
            planJsonList = json.getList("plan");
            signInJsonList = json.getList("check");
            return STATE_1;
        }

        /**
         * Schedules and plans come from the same query and differ only in its last argument, 0 for
         * schedules and 1 for plans; the same split is used when inserting and deleting. Reports
         * are also filtered by departId.
         */
        private void getDataFromDB() {
            statusesJsonList = DbHelper.getReportJsonList(db,
                    loginUser.TeamID, reportDate, departId);
            // 日程
            scheduleJsonList = DbHelper.getScheduleJsonList(db,
                    loginUser.TeamID, reportDate, 0);
            // 计划
            planJsonList = DbHelper.getScheduleJsonList(db, loginUser.TeamID,
                    reportDate, 1);
            // 签到
            signInJsonList = DbHelper.getSignInJsonLsit(db, loginUser.TeamID,
                    reportDate);
        }

        /**
         * Each DbHelper.isHave call compares a network list with the database and returns an ID
         * string. These strings are later joined and tested for emptiness to decide whether
         * anything must be fetched.
         */
        private void getUpdateDataIDs() {
            siginIDs = "";
            planIDs = "";
            scheduleIDs = "";
            stausesIDs = "";
            memberIDs = "";
            memberIDs = DbHelper.isHaveMember(db, memberJsonList,
                    loginUser.UserID);
            isRefreshMember = !StringUtils.IsNullOrEmpty(memberIDs);
            stausesIDs = DbHelper.isHaveReport(db, statusesJsonList);
            scheduleIDs = DbHelper.isHaveSchedule(db, scheduleJsonList,
                    loginUser.TeamID, reportDate, 0);
            planIDs = DbHelper.isHaveSchedule(db, planJsonList, loginUser.TeamID,
                    reportDate, 1);
            siginIDs = DbHelper.isHaveSignIn(db, signInJsonList);
        }

        /**
         * When all five ID strings are empty there is nothing to fetch. Otherwise a second request
         * asks only for the listed IDs and fills the detail lists.
         */
        private int getUpdateDetailData() {
            memberDetailJsonList.clear();
            statusesDetailJsonList.clear();
            scheduleDetailJsonList.clear();
            planDetailJsonList.clear();
            signInDetailJsonList.clear();
            if (StringUtils
                    .IsNullOrEmpty(memberIDs + stausesIDs + siginIDs
                            + scheduleIDs + planIDs)) {
                // 没有新日报或 计划、 签到数据
                return STATE_0;
            }
            if (isCancelled()) {
                DbHelper.closeDB(db);
                return STATE_EXIT;
            }
            JSON json = MiniOAAPI.Get_AllReportExtByIDS(loginUser.TeamID, stausesIDs,
                    memberIDs, scheduleIDs, planIDs, siginIDs);
            if (json == null) {
                return STATE_0;
            }
            memberDetailJsonList = json.getList("member");
            statusesDetailJsonList = json.getList("statuses");
            scheduleDetailJsonList = json.getList("schedule");
            planDetailJsonList = json.getList("plan");
            signInDetailJsonList = json.getList("check");
            return STATE_1;
        }

        /**
         * Inserts come first so the deletions below act on the updated tables, and deleteSchedule
         * and deletePlans may consume the detail lists only after they have been inserted.
         */
        private int updateDBData() {
            insertDataToDB();
            deleteDataNotIn();
            if (deleteSchedule() == STATE_EXIT) {
                return STATE_EXIT;
            }
            return deletePlans();
        }

        /**
         * All inserts run in one transaction. It is marked successful only after every insert
         * returns, so if any insert throws, endTransaction rolls the whole batch back.
         */
        private void insertDataToDB() {
            int size = memberDetailJsonList.size() + statusesDetailJsonList.size()
                    + scheduleDetailJsonList.size() + planDetailJsonList.size()
                    + signInDetailJsonList.size();
            if (size == 0) {
                return;
            }
            db.beginTransaction();
            try {
                if (memberDetailJsonList.size() > 0) {
                    DbHelper.insertTeamMember(db, loginUser.TeamID, loginUser.UserID,
                            memberDetailJsonList);
                }
                if (statusesDetailJsonList.size() > 0) {
                    DbHelper.insertReport(db, loginUser.TeamID,
                            statusesDetailJsonList);
                }
                if (scheduleDetailJsonList.size() > 0) {
                    DbHelper.insertSchedule(db, loginUser.TeamID, scheduleDetailJsonList,
                            0);
                }
                if (planDetailJsonList.size() > 0) {
                    DbHelper.insertSchedule(db, loginUser.TeamID, planDetailJsonList, 1);
                }
                if (signInDetailJsonList.size() > 0) {
                    DbHelper.insertSignIn(db, loginUser.TeamID, reportDate,
                            signInDetailJsonList);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }

        /**
         * Deletes members, reports and sign-ins for this team and date that are absent from the
         * fresh network lists. Schedules and plans are removed by the two methods below.
         */
        private void deleteDataNotIn() {
            DbHelper.deleteTeamMemberNotIn(db, memberJsonList, loginUser.TeamID,
                    loginUser.UserID);
            DbHelper.deleteReportNotIn(db, statusesJsonList, loginUser.TeamID,
                    reportDate);
            DbHelper.deleteSignInNotIn(db, signInJsonList, loginUser.TeamID, reportDate);
        }

        /**
         * For each ID in scheduleIDs, the matching detail entry by "_id" is removed from the list
         * so a repeated ID needs a separate match. IDs with no detail are deleted from the
         * database as schedules, type 0. With IDs 3 and 8 and details holding only 3, noIDs
         * becomes "8".
         */
        private int deleteSchedule() {
            if (StringUtils.IsNullOrEmpty(scheduleIDs) || scheduleDetailJsonList == null) {
                return STATE_0;
            }
            String[] ssIDs = scheduleIDs.split(",");
            String noIDs = "";
            for (int i = 0; i < ssIDs.length; i++) {
                if (isCancelled()) {
                    DbHelper.closeDB(db);
                    return STATE_EXIT;
                }
                boolean isFind = false;
                for (int j = 0; j < scheduleDetailJsonList.size(); j++) {
                    if (isCancelled()) {
                        DbHelper.closeDB(db);
                        return STATE_EXIT;
                    }
                    JSON json = scheduleDetailJsonList.get(j);
                    if (ssIDs[i].equals(json.getString("_id"))) {
                        scheduleDetailJsonList.remove(j);
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    noIDs = noIDs + (noIDs.equals("") ? ssIDs[i] : "," + ssIDs[i]);

                }
            }
            if (!noIDs.equals("")) {
                DbHelper.deleteSchedules(db, loginUser.TeamID, noIDs, 0);
            }
            return STATE_1;

        }

        /**
         * The member list is rebuilt from the database on every successful network pass, since
         * inserts or deletions may have changed it. Records are read again only when some ID
         * string is non-empty.
         */
        private void refresh() {
            teamMemberList.clear();
            setMemberList(db);
            if (isCancelled()) {
                return;
            }
            if (StringUtils.IsNullOrEmpty(memberIDs + stausesIDs + siginIDs + scheduleIDs
                    + planIDs)) {
                // 无新数据
                return;
            }
            getDataFromDB();
            setListViewData(statusesJsonList, signInJsonList, scheduleJsonList,
                    planJsonList);

        }

        /**
         * Same matching as deleteSchedule, applied to plan IDs with type 1.
         */
        private int deletePlans() {
            if (StringUtils.IsNullOrEmpty(planIDs) || planDetailJsonList == null) {
                return STATE_0;
            }
            String[] planIDList = planIDs.split(",");
            String noIDs = "";
            for (int i = 0; i < planIDList.length; i++) {
                if (isCancelled()) {
                    DbHelper.closeDB(db);
                    return STATE_EXIT;
                }
                boolean isFind = false;
                for (int j = 0; j < planDetailJsonList.size(); j++) {
                    if (isCancelled()) {
                        DbHelper.closeDB(db);
                        return STATE_EXIT;
                    }
                    JSON json = planDetailJsonList.get(j);
                    if (planIDList[i].equals(json.getString("_id"))) {
                        planDetailJsonList.remove(j);
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    noIDs = noIDs + (noIDs.equals("") ? planIDList[i] : ","
                            + planIDList[i]);
                }
            }
            if (!noIDs.equals("")) {
                DbHelper.deleteSchedules(db, loginUser.TeamID, noIDs, 1);
            }
            return STATE_1;
        }

        /**
         * Reads the login user again instead of using the task field, and uses the db parameter.
         * Only members present in haveDataMember are added, in attention order for departId -2 and
         * in database order otherwise.
         */
        private void setMemberList(SQLiteDatabase db) {
            LoginUser loginUser = getUsersInfoUtil().getLoginUser();
            haveDataMember = DbHelper.getHaveDataTeamMember(db,
                    loginUser.TeamID, loginUser.UserID, reportDate);
            List<JSON> jsons = DbHelper.getTeamMember(db, loginUser.TeamID,
                    loginUser.UserID, departId);
            if (jsons.size() > 0) {
                if (departId == -2) {
                    // 关注
                    setAttentionMember(jsons);
                } else {
                    setMember(jsons);
                }
            }
        }

        /**
         * Rows follow attentionUidList order. A uid missing from haveDataMember is skipped, and
         * only the first member JSON with that uid is used. A cancel closes the database and
         * leaves the list partly built.
         */
        private void setAttentionMember(List<JSON> jsons) {
            int count = jsons.size();
            for (int i = 0; i < attentionUidList.size(); i++) {
                if (isCancelled()) {
                    DbHelper.closeDB(db);
                    return;
                }
                int attentionUid = attentionUidList.get(i);
                if (haveDataMember == null
                        || !haveDataMember.contains(attentionUid)) {
                    continue;
                }
                for (int j = 0; j < count; j++) {
                    if (isCancelled()) {
                        DbHelper.closeDB(db);
                        return;
                    }
                    JSON memberInfo = jsons.get(j);
                    if (memberInfo.getInt("uid") == attentionUid) {
                        Member member = new Member(memberInfo);
                        teamMemberList.add(member);
                        break;
                    }
                }
            }
        }

        /**
         * Members with ishide 1 or without data for the day are skipped. The logged-in member,
         * matched by mid, is inserted at index 0 and the others are appended in database order.
         */
        private void setMember(List<JSON> jsons) {
            int memberCount = jsons.size();
            for (int i = 0; i < memberCount; i++) {
                if (isCancelled()) {
                    DbHelper.closeDB(db);
                    return;
                }
                Member member = new Member(jsons.get(i));
                if (member.ishide == 1) {
                    continue;
                }
                int uid = member.uid;
                if (haveDataMember == null) {
                    continue;
                }
                if (!haveDataMember.contains(uid)) {
                    continue;
                }
                if (member.mid == loginUser.MemberID) {
                    // 自己 在第一个
                    teamMemberList.add(0, member);
                    continue;
                }
                teamMemberList.add(member);
            }
        }

        /**
         * The staging lists are cleared first, so a cancelled run leaves them partly filled and
         * publishes nothing. Each record list is converted once and then scanned once per member.
         */
        private void setListViewData(List<JSON> statusesJsonList, List<JSON> signInJsonList,
                                     List<JSON> scheduleJsonList, List<JSON> planJsonList) {

            adapterMemberList.clear();
            adapterStatusList.clear();
            adapterSignInList.clear();
            adapterScheduList.clear();
            adapterPlanList.clear();
            List<Statuses> statuseslst = getStatusesList(statusesJsonList);
            if (isCancelled()) {
                return;
            }
            List<SignIn> signInList = getSignInList(signInJsonList);
            if (isCancelled()) {
                return;
            }
            List<Schedule> scheduleList = getScheduleList(scheduleJsonList);
            if (isCancelled()) {
                return;
            }
            List<Schedule> planList = getPlanList(planJsonList);
            if (isCancelled()) {
                return;
            }
            int memberCount = teamMemberList.size();

            for (int j = 0; j < memberCount; j++) {
                if (isCancelled()) {
                    return;
                }
                Member member = teamMemberList.get(j);
                if (member.ishide == 1) {
                    continue;
                }
                setMemberData(statuseslst, signInList, scheduleList,
                        planList, member);
                if (isCancelled()) {
                    return;
                }
            }
            publishProgress(0);
        }

        /**
         * Gives every report category 2.
         */
        private List<Statuses> getStatusesList(List<JSON> statusesJsonList) {
            List<Statuses> statusesList = new ArrayList<Statuses>();
            // 所有日志
            for (int i = 0; i < statusesJsonList.size(); i++) {
                if (isCancelled()) {
                    return statusesList;
                }
                JSON js = statusesJsonList.get(i);
                Statuses statuses = new Statuses(js);
                statuses.category = 2;
                statusesList.add(statuses);
            }
            return statusesList;
        }

        private List<SignIn> getSignInList(List<JSON> signInJsonList) {
            List<SignIn> signInList = new ArrayList<SignIn>();
            // 所有签到
            for (int i = 0; i < signInJsonList.size(); i++) {
                if (isCancelled()) {
                    return signInList;
                }
                JSON js = signInJsonList.get(i);
                SignIn signIn = new SignIn(js);
                signInList.add(signIn);
            }
            return signInList;
        }

        private List<Schedule> getScheduleList(List<JSON> scheduleJsonList) {
            List<Schedule> scheduleList = new ArrayList<Schedule>();
            // 所有日程表
            for (int i = 0; i < scheduleJsonList.size(); i++) {
                if (isCancelled()) {
                    return scheduleList;
                }
                JSON js = scheduleJsonList.get(i);
                scheduleList.add(new Schedule(js));
            }
            return scheduleList;
        }

        private List<Schedule> getPlanList(List<JSON> planJsonList) {
            List<Schedule> planList = new ArrayList<Schedule>();
            // 所有计划
            for (int i = 0; i < planJsonList.size(); i++) {
                if (isCancelled()) {
                    return planList;
                }
                JSON js = planJsonList.get(i);
                planList.add(new Schedule(js));
            }
            return planList;
        }

        /**
         * Besides selecting the member's reports by uid, it copies mid, tid, truename, username
         * and avatar from the team member onto each report's member object, changing the shared
         * Statuses objects in place.
         */
        private List<Statuses> getMemberStatuses(List<Statuses> statusesList,
                                                 Member member) {
            int count = statusesList.size();
            List<Statuses> list = new ArrayList<Statuses>();
            // 组员的日志
            for (int k = 0; k < count; k++) {
                if (isCancelled()) {
                    return list;
                }
                Statuses status = statusesList.get(k);
                if (status.member.uid == member.uid) {
                    status.member.mid = member.mid;
                    status.member.tid = member.tid;
                    status.member.truename = member.truename;
                    status.member.username = member.username;
                    status.member.avatar = member.avatar;
                    list.add(status);
                }
            }
            return list;
        }

        private List<SignIn> getMemberSignIn(List<SignIn> signInList, Member member) {
            List<SignIn> list = new ArrayList<SignIn>();
            // 组员的签到
            for (int k = 0; k < signInList.size(); k++) {
                if (isCancelled()) {
                    return list;
                }
                SignIn item = signInList.get(k);
                if (item.userid == member.uid) {
                    list.add(item);
                }
            }
            return list;
        }

        private List<Schedule> getMemberSchedule(List<Schedule> scheduleList,
                                                 Member member) {
            List<Schedule> list = new ArrayList<Schedule>();
            // 组员的日程
            for (int k = 0; k < scheduleList.size(); k++) {
                if (isCancelled()) {
                    return list;
                }
                Schedule item = scheduleList.get(k);
                if (item.userid == member.uid) {
                    list.add(item);
                }
            }
            return list;
        }

        private List<Schedule> getMemberPlan(List<Schedule> planList, Member member) {
            List<Schedule> list = new ArrayList<Schedule>();
            // 组员的计划
            for (int k = 0; k < planList.size(); k++) {
                if (isCancelled()) {
                    return list;
                }
                Schedule item = planList.get(k);
                if (item.userid == member.uid) {
                    list.add(item);
                }
            }
            return list;
        }

        /**
         * For teams other than RWX_TEAM_ID every member gets a row, even an empty one; for that
         * team only members with at least one record do. The five adds happen together so the
         * staging lists stay aligned.
         */
        private void setMemberData(List<Statuses> statusesList,
                                   List<SignIn> signInList, List<Schedule> scheduleList,
                                   List<Schedule> planList, Member member) {
            List<Statuses> list = getMemberStatuses(statusesList, member);
            if (isCancelled()) {
                return;
            }
            List<SignIn> signIns = getMemberSignIn(signInList, member);
            if (isCancelled()) {
                return;
            }
            List<Schedule> schedules = getMemberSchedule(scheduleList, member);
            if (isCancelled()) {
                return;
            }
            List<Schedule> plans = getMemberPlan(planList, member);
            if (isCancelled()) {
                return;
            }
            boolean isAdd = getUsersInfoUtil().getLoginUser().TeamID != Constants.RWX_TEAM_ID
                    || list.size() > 0 || signIns.size() > 0
                    || schedules.size() > 0 || plans.size() > 0;
            if (isAdd) {
                adapterMemberList.add(member);
                adapterStatusList.add(list);
                adapterSignInList.add(signIns);
                adapterScheduList.add(schedules);
                adapterPlanList.add(plans);
            }

        }

    }

    protected class OnRefreshListenerImp implements CustomListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            // A new load starts only after the previous run has finished; otherwise the gesture is
            // just completed.
            if (isLoadEnd) {
                loadData();
            } else {
                contentListView.onRefreshComplete();
            }
        }
    }

    class OnClickListenerImp implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The row index comes from the tag set in getView. An empty row belonging to the
            // logged-in user opens the report editor, an empty row of anyone else does nothing,
            // and any other row opens its first report.
            int memberPos = (Integer) view.getTag();
            List<List<Statuses>> allList = getStatusesList();
            List<Member> simpleMemberList = getMemberList();
            if (allList.get(memberPos).size() == 0
                    && simpleMemberList.get(memberPos).uid == getUsersInfoUtil()
                    .getMember().uid) {
                writeReport();
                return;
            }
            if (allList.get(memberPos).size() == 0) {
                return;
            }
            StatusesList statuslist = new StatusesList();
            statuslist.add(allList.get(memberPos).get(0));
            Bundle bundle = new Bundle();
            bundle.putParcelable("list", statuslist);
            bundle.putInt("pos", 0);
            Intent intent = new Intent(context,
                    WeiboDailyDetailActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_RIBAO_DETAIL);
        }
    }

    /**
     * Reloads edited reports of the row at position from the network; a negative position does
     * nothing.
     */
    protected class AsyncTaskEdit extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            if (position < 0) {
                return null;
            }
            List<Statuses> itemStatuses = listViewAdapter.statuseslist.get(position);

            for (int i = 0; i >= 0 && i < itemStatuses.size(); i++) {
                // 循环要编辑的 SID
                Statuses status = itemStatuses.get(i);
                // Each report is compared with every pending sid. The first match is fetched
                // again, and a null response ends the task, leaving the remaining sids in
                // editSidList.
                for (int j = 0; j < editSidList.size(); j++) {
                    if (status.sid != editSidList.get(j)) {
                        continue;
                    }
                    JSON json = MiniOAAPI.GetStatus(status.sid);
                    if (json == null) {
                        return null;
                    }
                    final Statuses statuses = new Statuses(json);
                    // Only a report whose eventdate still equals reportDate keeps its row and
                    // takes over the old member object.
                    final boolean sameDay = statuses.eventdate.equals(reportDate);
                    if (sameDay) {
                        statuses.member = status.member;
                    }
                    // The report is replaced, or taken out when its date moved, on the UI thread,
                    // which reads the list, wherever it is by then.
                    ((Activity) context).runOnUiThread(() -> {
                        // Looks up the new object with indexOf, so whether it matches depends on
                        // how Statuses defines equality; when nothing matches, the list is left as
                        // it is.
                        int at = itemStatuses.indexOf(statuses);
                        if (at == -1) {
                            return;
                        }
                        if (sameDay) {
                            itemStatuses.set(at, statuses);
                        } else {
                            itemStatuses.remove(at);
                        }
                    });
                    // Called with no values; onProgressUpdate ignores values and redraws the list
                    // on the UI thread.
                    publishProgress();
                    editSidList.remove(j);
                    break;
                }

                if (editSidList.size() <= 0) {
                    break;
                }

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            listViewAdapter.notifyDataSetChanged();
        }
    }

    class ContentOnClickListenerImp implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag is the {memberPos, reportPos} pair set in createRibaoItem and getView.
            int[] pos = (int[]) view.getTag();

            showRibaoDetail(pos[0], pos[1]);
        }
    }

    class ThumbnailOnClickListenerImp implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Joins all original URIs with commas and no trailing comma, so three URIs u1, u2 and
            // u3 give u1,u2,u3. The tapped image's URI is sent as "select". This screen is started
            // without waiting for a result.
            List<String> originalUriList = (List<String>) view.getTag();
            String srcUri = (String) view.getContentDescription();
            String originalUriListString = "";
            for (int j = 0; j < originalUriList.size(); j++) {
                if (j != originalUriList.size() - 1) {
                    originalUriListString = originalUriListString
                            + originalUriList.get(j) + ",";
                } else {
                    originalUriListString = originalUriListString
                            + originalUriList.get(j);
                }

            }
            Intent intent = new Intent(context, ImageActivity.class);
            intent.putExtra("select", srcUri);
            intent.putExtra("pic", originalUriListString);
            context.startActivity(intent);
        }
    }

    class avatarOnClickListener implements View.OnClickListener {

        Member member;

        public avatarOnClickListener(Member m) {
            member = m;
        }

        @Override
        public void onClick(View v) {
            // Shows the member menu for the member captured when the avatar was bound.
            MemberMenuPop.showPop(context, member);
        }

    }

    class ScheduleOnClickListenerImp implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The cast to ArrayList holds for lists built by the refresh task; a list stored
            // through changePlan or deleteSchedule must also be an ArrayList. isMySelf compares
            // the logged-in member's uid with the row's uid.
            int pos = (Integer) v.getTag();
            ArrayList<Schedule> scheduleslist = (ArrayList<Schedule>) listViewAdapter.scheduleList
                    .get(pos);
            boolean isMySelf = getUsersInfoUtil().getMember().uid == listViewAdapter.memberList
                    .get(pos).uid;

            Intent intent = new Intent(context, PlanListActivity.class);
            intent.putParcelableArrayListExtra("data", scheduleslist);
            intent.putExtra("date", sdf.format(reportDate));
            intent.putExtra("uid", listViewAdapter.memberList.get(pos).uid);
            intent.putExtra("ismyself", isMySelf);
            intent.putExtra("type", "schedule");
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_SCHEDULELIST);
        }
    }


    class PlanOnClickListenerImp implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same as the schedule click but for the row's plans, with type "plan" and its own
            // request code.
            int pos = (Integer) v.getTag();
            ArrayList<Schedule> plans = (ArrayList<Schedule>) listViewAdapter.planList
                    .get(pos);
            boolean isMySelf = getUsersInfoUtil().getMember().uid == listViewAdapter.memberList
                    .get(pos).uid;

            Intent intent = new Intent(context, PlanListActivity.class);
            intent.putParcelableArrayListExtra("data", plans);
            intent.putExtra("date", sdf.format(reportDate));
            intent.putExtra("uid", listViewAdapter.memberList.get(pos).uid);
            intent.putExtra("ismyself", isMySelf);
            intent.putExtra("type", "plan");
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_PLANLIST);
        }
    }

    class SignInOnClickListenerImp implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Sends the hyphenated date along with the member's truename, uid and tid to the
            // sign-in list screen.
            int pos = (Integer) v.getTag();
            ArrayList<SignIn> signins = (ArrayList<SignIn>) listViewAdapter.signInList
                    .get(pos);
            boolean isMySelf = getUsersInfoUtil().getMember().uid == listViewAdapter.memberList
                    .get(pos).uid;

            Intent intent = new Intent(context, SignInListActivity.class);
            intent.putParcelableArrayListExtra("data", signins);
            intent.putExtra("date", sdf_.format(reportDate));
            intent.putExtra("truename", listViewAdapter.memberList.get(pos).truename);
            intent.putExtra("ismyself", isMySelf);
            intent.putExtra("uid", listViewAdapter.memberList.get(pos).uid);
            intent.putExtra("tid", listViewAdapter.memberList.get(pos).tid);
            startActivityForResult(intent,
                    Constants.REQUESTCODE_FOR_SIGNINLIST);
        }
    }

    /**
     * Asks UIHelper on every call instead of caching the result.
     */
    public UsersInfoUtil getUsersInfoUtil() {
        return UIHelper.getUsersInfoUtil();

    }

    public void setOnListViewSlidingDirectionListener(CustomListView.OnListViewSlidingDirectionListener onListViewSlidingDirectionListener) {
        mListViewSlidingDirectionListener = onListViewSlidingDirectionListener;
    }

    private float mPreY = 0;
    private float mChangeY = 0;
    /**
     * Minimum movement in touch pixels between two move events before a slide direction is
     * reported.
     */
    private float mChangeYHeight = 10;

    /**
     * Compares each move event with the previous event, not with the touch-down point. Previous y
     * 300 and current y 285 give -15, below -10, so sliding up is reported when the first visible
     * item is past 0. A rise of more than 10 reports sliding down. Returning false leaves
     * scrolling to the list.
     */
    private void setListViewOnTouch() {

        contentListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPreY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mChangeY = y - mPreY;
                        if (mChangeY < -1 * mChangeYHeight && contentListView.getFirstVisiblePosition() > 0) {
                            if (mListViewSlidingDirectionListener != null) {
                                mListViewSlidingDirectionListener.onListViewSlidingUp();
                            }
                        } else if (mChangeY > mChangeYHeight) {
                            if (mListViewSlidingDirectionListener != null) {
                                mListViewSlidingDirectionListener.onListViewSlidingDown();
                            }
                        }
                        mPreY = y;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    public class OnItemLongClickListenerImp implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Returning true marks the long press as handled, so it triggers nothing else.
            return true;
        }
    }
}
