/*
 * Builds the team's "more" screen as several grouped LinearLayout sections of menu rows. Which
 * rows appear depends on the team type, the team id and the member's role and department level.
 * onCreate wires the views, restores cached ice-limit and member-count replies from DbHelper,
 * builds the sections, refreshes the red points, then starts one background load. That load
 * fetches member counts, ice limits, recommendation data, binding state and parking info, caches
 * part of it, and updates the UI through progress keys and a final rebuild of section 5. Results
 * from launched screens are collected in intentReturn, which finish() hands back as RESULT_OK.
 */
package com.elranex.minioa.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.rokhcore.util.RokhUtil;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.entity.B52.B52RecommendMember;
import com.elranex.minioa.entity.B52.B52RecommendMemberList;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.Schedule;
import com.elranex.minioa.entity.hrentity.HRRoom;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.b52.B52BookListActivity;
import com.elranex.minioa.ui.b52.B52MyRecommendActivity;
import com.elranex.minioa.ui.b52.B52ReadCTJActivity;
import com.elranex.minioa.ui.b52.B52TaskOrderActivity;
import com.elranex.minioa.ui.b52.B52TaskPoolActivity;
import com.elranex.minioa.ui.b52.B52UserAllTaskActivity;
import com.elranex.minioa.ui.hr.HRActivity;
import com.elranex.minioa.ui.mail.MailMainActivity;
import com.elranex.minioa.ui.parking.ParkingActivity;
import com.elranex.minioa.ui.rwx.CheckTodoShare2Activity;
import com.elranex.minioa.ui.rwx.CheckTodoShareActivity;
import com.elranex.minioa.ui.rwx.IcebergActivity;
import com.elranex.minioa.ui.rwx.LookBookMeetingRoomActivity;
import com.elranex.minioa.ui.rwx.MoveUpActivity;
import com.elranex.minioa.ui.rwx.OverTimeActivity;
import com.elranex.minioa.ui.rwx.ReadBookActivity;
import com.elranex.minioa.ui.rwx.RwxHighClassActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.ui.topic.TopicActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.LoadingDialog;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.StatusList.CheckTodoShareStatusLayout;
import com.elranex.minioa.widget.StatusList.MoveUpStatusLayout;
import com.elranex.minioa.widget.StatusList.RWXHighClassLayout;
import com.elranex.minioa.widget.StatusList.ReadBookStatusLayout;
import com.elranex.minioa.widget.SwitchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows come from createItemView and the other item helpers inherited from SetItemBaseActivity; the
 * code below expects each row to contain views with ids line and textPoint.
 */
public class MoreActivity extends SetItemBaseActivity {
    /**
     * Section containers. Each is cleared and refilled by the builders below, and a section is
     * hidden when it ends up with no rows. Section 6 holds the recommender row; section 7 holds
     * B52 personal rows among others.
     */
    private LinearLayout mListView1 = null;
    private LinearLayout mListView2 = null;
    private LinearLayout mListView3 = null;
    private LinearLayout mListView7 = null;
    private LinearLayout mListView4 = null;
    private LinearLayout mListView5 = null;
    private LinearLayout mListView6 = null;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Collects flags from child-screen results (quit, setVipTeam, updateteamname, updateteamlogo)
     * and is returned by finish().
     */
    private Intent intentReturn;

    /**
     * sdf formats today's date for the plan list page opened by AsyncTaskPlan.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
    private LinearLayout linearLayoutShezhi;
    private LinearLayout linearLayoutChenyuan;
    private LinearLayout linearLayoutShengpi;
    private LinearLayout linearLayoutOrder;
    private LinearLayout linearLayoutService;
    private LinearLayout linearLayoutTongji;
    private TextView view_head_title;
    private LinearLayout linearLayoutGrasp;
    private LinearLayout linearLayoutMe;

    private LinearLayout linearLayoutMyRecommend;
    private LinearLayout linearLayoutMyRecommended;

    private LinearLayout mLinearLayoutInvitationMember;
    private LinearLayout mLinearLayoutAddGroupPermission;

    private LoadingDialog mLoadingDialog;

    /**
     * Request codes local to this screen; the others come from Constants. Each one is matched in
     * onActivityResult.
     */
    private int REQUEST_CODE_SET_TEAM = 80;//设置team界面的请求索引

    private int REQUEST_CODE_TEAM_VERIFY = 81;
    private LinearLayout teamVerify;

    private static final int REQUEST_CODE_MAIL = 82;
    private static final int REQUEST_CODE_MEMBER = 83;

    /**
     * After handleUnread this also includes getUsersInfoUtil().mWaitAppraise; the mail screen may
     * send a replacement value back under REQUEST_CODE_MAIL.
     */
    private int mUnReadCount = 0; //未读邮件数

    private LinearLayout mParkingLayout;

    private LinearLayout mTEDLayout; //任我行动起来
    /**
     * Each mClear* flag records that the row's topic was listed as unread, so opening the row
     * clears the unread count once and drops its red point.
     */
    private boolean mClearTED = false;
    private LinearLayout mTodoOrderView;
    private LinearLayout mReadLayout;//读书
    private boolean mClearReadBook = false;
    private LinearLayout mHighClassLayout;//中高班
    private boolean mClearHighClass = false;

    private int mCheckTodoCount = 0;//打卡任务次数

    private boolean mClearTodoCheck = false;
    /**
     * Filled from the comma-separated occupy field of the parking reply; a lone 0 means none and
     * is cleared to an empty list. Passed to ParkingActivity on click.
     */
    private ArrayList<Integer> mParkingSpaceOccupy = new ArrayList<Integer>(); //占用的车位
    private int mParkingSpaceFreeCount = 0;
    private int mParkingSpaceCode = 0;

    private String mParkingSpaceOccupyNumber = "";
    private int mParkingShared = 0;
    private String mTodoWarning = "";//停车及打卡提醒

    /**
     * Read from fmi_todocount of the parking reply, which only the RWX team requests.
     */
    private int mTodoCheckCount = 0;//打卡次数

    /**
     * Counts of HR rooms with limittype 0 and 1, plus the rooms themselves, filled by handleRoom
     * and handed to HRActivity.
     */
    private int mRoomMemberCount = 0;
    private int mRoomWatchCount = 0;
    private ArrayList<HRRoom> mHRRoomData = new ArrayList<HRRoom>();
    /**
     * Set to 1 when handleRoom sees room id 28; handleRoom never sets it back to 0. Read when the
     * overtime-meal row is clicked.
     */
    private int mCanAddMeal = 0;

    /**
     * Prefixes for per-team cache keys in DbHelper; the team id is appended by
     * getSaveMemberCountKey and getSaveIceLimitKey.
     */
    private String mSaveMemberCountInfokey = "membercountapi_";
    private String mSaveIceLimitkey = "icelimit_";
    /**
     * Size of the cached or fetched ice-limit list; the ice model row is added only when it is
     * above zero.
     */
    private int mIceLimitCount = 0;

    /**
     * Both stay null until loadInfo delivers them, and the click handlers of their rows do nothing
     * while null.
     */
    private List<B52RecommendMember> myRecommend;
    private B52RecommendMember myRecommended;

    private LinearLayout bindWXLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        initSystemBar(findViewById(R.id.view_header_mainlayout));
        this.addGestureExit();

        // initData must run first, because later steps use mContext and mLoadingDialog.
        initData();
        initView();
        // Cached replies are read before iniChildView, so the ice model row and the HR counts
        // reflect the last successful load before the network answers.
        readLocalIceLimit();
        readLocalMemberCountInfo();
        iniChildView();
        // handleUnread runs after the builders because it updates the row fields they assign; rows
        // that were not built stay null and are skipped.
        handleUnread();
        // loadInfo refreshes the caches and rebuilds section 5 once it completes.
        loadInfo();
    }

    private void initData() {
        mContext = this;
        intentReturn = new Intent();
        mLoadingDialog = new LoadingDialog(mContext);
    }

    private void initView() {
        mInflater = LayoutInflater.from(this);
        view_head_title = (TextView) findViewById(R.id.view_head_title);
        // Title is the team name plus a fixed suffix; onActivityResult rewrites it the same way
        // when the team name changes.
        view_head_title.setText(getUsersInfoUtil().getTeam().teamname + "-更多");
        mListView1 = findViewById(R.id.list1);
        mListView2 = findViewById(R.id.list2);
        mListView3 = findViewById(R.id.list3);
        mListView7 = findViewById(R.id.list7);
        mListView4 = findViewById(R.id.list4);
        mListView5 = findViewById(R.id.list5);
        mListView6 = findViewById(R.id.list6);
    }

    /**
     * Rebuilds section 1 from scratch, so it can run again when the ice limit arrives. Rows are
     * added in the order ice model, HR, custom; the last row's divider is hidden, and the section
     * is hidden when no row qualifies.
     */
    private void addListView1Child() {
        mListView1.removeAllViews();
        addIceLayout();
        addHRLayout();
        addGraspLayout();
        if (mListView1.getChildCount() > 0) {
            mListView1.getChildAt(mListView1.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
            mListView1.setVisibility(View.VISIBLE);
        } else {
            mListView1.setVisibility(View.GONE);
        }
    }

    //b52
    private void iniB52ChildView() {
        // Layout for school teams. Sections 2 and 7 get member, book list, card and
        // recommended-students rows, and section 3 gets the admin rows. The group tip is added
        // after the visibility pass, so it is inserted only when section 3 already has rows, and
        // the hidden divider stays on the last real row.
        mListView2.removeAllViews();
        mListView7.removeAllViews();
        mListView3.removeAllViews();
        addMemberLayout();    //添加群成员布局
        addRecommendBookLayout();  //推荐书单
        addMeInfoLayout();
        addMyRecommendLayout();
        addTeamSetLayout();
        addWorkOrderLayout();
        addReadTJLayout();
        addWorkPoolLayout();
        setLinerLayoutVisible(mListView2);
        setLinerLayoutVisible(mListView7);

        setLinerLayoutVisible(mListView3);
        addGroupTip(mListView3);
    }

    private void addBindWX() {

        // Adds the binding row to section 7. A RESULT_OK under REQUESTCODE_FOR_BINDWXXCX marks it
        // bound, and loadInfo also marks it bound when the server reports a wx binding.
        bindWXLayout = createItemView("绑定[幸好有你B52]", R.drawable.icon_me, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), BindWXXCXActivity.class);
                startActivityForResult(intent, Constants.REQUESTCODE_FOR_BINDWXXCX);
            }
        });
        mListView7.addView(bindWXLayout);
    }

    private void addGroupTip(LinearLayout list) {
        // Prepends a grey caption row at index 0 of a non-empty section, padded 13dp left and 3dp
        // bottom through DensityUtil; an empty section gets nothing.
        if (list.getChildCount() == 0) return;

        TextView tip = new TextView(this);
        tip.setTextColor(Color.parseColor("#808080"));
        tip.setBackgroundColor(Color.parseColor("#f0f0f0"));
        tip.setPadding(DensityUtil.dip2px(this, 13), 0, 0, DensityUtil.dip2px(this, 3));
        tip.setText("以下信息仅群管理员可见");
        list.addView(tip, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }


    private void iniChildView() {
        // Builds every section. School teams take the B52 layout and return early; other teams
        // rebuild sections 1 to 7 in a fixed order. onActivityResult calls this again when the VIP
        // flag changes, which is why the sections are cleared before rows are re-added.
        if (FuncUtil.isSchoolTeamOfCurrentTeam()) {
            iniB52ChildView();
            return;
        }
        mListView2.removeAllViews();
        mListView3.removeAllViews();
        mListView7.removeAllViews();
        mListView4.removeAllViews();
        mListView5.removeAllViews();
        this.addListView1Child();
        this.addMemberLayout();

        this.addTeamSetLayout();
        addWorkOrderLayout();
        addReadTJLayout();
        addWorkPoolLayout();
        this.addRecommendBookLayout();
        this.addMemberInfoLayout();    //添加个人中心布局
        this.addMemberSetLayouy();
        this.addList5View();
        this.addList6View();

        // Same last-divider and visibility rule as setLinerLayoutVisible, applied in turn to
        // sections 2, 3, 7 and 4.
        if (mListView2.getChildCount() > 0) {
            mListView2.getChildAt(mListView2.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
            mListView2.setVisibility(View.VISIBLE);
        } else {
            mListView2.setVisibility(View.GONE);
        }

        if (mListView3.getChildCount() > 0) {
            mListView3.getChildAt(mListView3.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
            mListView3.setVisibility(View.VISIBLE);
        } else {
            mListView3.setVisibility(View.GONE);
        }
        if (mListView7.getChildCount() > 0) {
            mListView7.getChildAt(mListView7.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
            mListView7.setVisibility(View.VISIBLE);
        } else {
            mListView7.setVisibility(View.GONE);
        }
        if (mListView4.getChildCount() > 0) {
            mListView4.getChildAt(mListView4.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
            mListView4.setVisibility(View.VISIBLE);
        } else {
            mListView4.setVisibility(View.GONE);
        }
    }


    private void addList6View() {
        // Rebuilds section 6. Of the three builders, only addMyRecommendedLayout writes to section
        // 6; the card and recommended-students rows go to section 7.
        mListView6.removeAllViews();
        addMeInfoLayout();
        addMyRecommendedLayout();
        addMyRecommendLayout();
        setLinerLayoutVisible(mListView6);

    }

    private void setLinerLayoutVisible(LinearLayout linerLayout) {

        // Hides the divider (id line) of the last row so the section has no trailing separator,
        // and collapses the section when it is empty. It must run after all rows are added, or a
        // middle row would lose its divider.
        if (linerLayout.getChildCount() > 0) {
            linerLayout.getChildAt(linerLayout.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
            linerLayout.setVisibility(View.VISIBLE);
        } else {
            linerLayout.setVisibility(View.GONE);
        }
    }

    //b52我的信息
    private void addMeInfoLayout() {
        // School teams only. Opens the member card with the current member id and from=main,
        // expecting REQUESTCODE_FOR_ME_TEAM back.
        if (!FuncUtil.isSchoolTeamOfCurrentTeam()) return;

        LinearLayout meInfoLayout = createItemView("我的名片", R.drawable.user_info, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MeTeamActivity.class);
                intent.putExtra("mid", getUsersInfoUtil().getMember().mid);
                intent.putExtra("from", "main");
                startActivityForResult(intent, Constants.REQUESTCODE_FOR_ME_TEAM);
            }
        });
        mListView7.addView(meInfoLayout);
    }

    private void addMyRecommendedLayout() {

        // The row starts hidden. The getMyRecommended progress step shows it only when the server
        // returns at least one recommender.
        if (!FuncUtil.isRWXSchoolTeamOfCurrentTeam()) {
            return;
        }
        linearLayoutMyRecommended = createItemView("我的推荐人", R.drawable.myrecommended, view -> {

            // Null means the load has not answered yet. An id of 0 is treated as having no
            // recommender.
            if (myRecommended == null) {
                return;
            }
            if (myRecommended.id == 0) {
                UIHelper.ToastMessage(getContext(), "您还没有推荐人");
                return;
            }

            PopStyleDialog popStyleDialog = new PopStyleDialog(getContext());
            // The popup offers two pages about the recommender: all their tasks, keyed by userid
            // and truename, and their reading comments.
            popStyleDialog.addItemView(myRecommended.truename + "的作业", v1 -> {
                Intent intent = new Intent(getContext(), B52UserAllTaskActivity.class);
                intent.putExtra("uid", myRecommended.userid);
                intent.putExtra("name", myRecommended.truename);
                startActivity(intent);
            });
            popStyleDialog.addItemView(myRecommended.truename + "的读书", v1 -> {
                FmiToDoListItem todo = new FmiToDoListItem();
                todo.checkcount = -1;
                todo.userid = myRecommended.userid;
                Intent intent = new Intent(getContext(), TodoCommentActivity.class);
                intent.putExtra("todo", todo);
                intent.putExtra("title", myRecommended.truename + "的读书");
                startActivity(intent);
            });
            popStyleDialog.show();


        });
        linearLayoutMyRecommended.setVisibility(View.GONE);

        mListView6.addView(linearLayoutMyRecommended);
    }

    private void addMyRecommendLayout() {

        if (!FuncUtil.isRWXSchoolTeamOfCurrentTeam()) {
            return;
        }
        linearLayoutMyRecommend = createItemView("我推荐的学员", R.drawable.myrecommend, view -> {
            // Ignored until getMyRecommend has stored a list. The list is passed as a Serializable
            // ArrayList, and a RESULT_OK under REQUESTCODE_FOR_MYRECOMMEND reloads everything.
            if (myRecommend == null) {
                return;
            }
            Intent intent = new Intent(getContext(), B52MyRecommendActivity.class);
            intent.putExtra("list", (ArrayList) myRecommend);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_MYRECOMMEND);
        });
        mListView7.addView(linearLayoutMyRecommend);
    }

    private void addMoveUpLayout() {
        // RWX team only. The red point mirrors mClearTED, which handleUnread sets when either
        // move-up topic is unread; a click with the flag set clears both topics once.
        if (getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID) return;
        mTEDLayout = createItemView("任我行.动起来", R.drawable.ted, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MoveUpActivity.class);
                startActivity(intent);
                if (mClearTED) {
                    UIHelper.cleanTopicUnreadCount(MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC);
                    UIHelper.cleanTopicUnreadCount(MoveUpStatusLayout.MOVEUP_SHARE_TOPIC);
                    mClearTED = false;
                    setItemRedPoint(mTEDLayout, mClearTED);
                }
            }
        });
        mListView5.addView(mTEDLayout);
        setItemRedPoint(mTEDLayout, mClearTED);
    }


    private void addReadBookLayout() {
        // Same unread-clearing pattern as the move-up row, for the single read-book topic.
        if (getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID) return;

        mReadLayout = createItemView("任我行.漂流", R.drawable.rwx_read, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ReadBookActivity.class);
                startActivity(intent);
                if (mClearReadBook) {
                    UIHelper.cleanTopicUnreadCount(ReadBookStatusLayout.READ_BOOK_TOPIC);
                    mClearReadBook = false;
                    setItemRedPoint(mReadLayout, mClearReadBook);
                }
            }
        });
        mListView5.addView(mReadLayout);
    }


    private void addHighClassLayout() {
        // Needs the RWX team and upperAttention == 1; onPostExecute repeats the same check to set
        // the row's visibility.
        if (getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID) return;
        if (getUsersInfoUtil().getMember().upperAttention != 1) return;

        mHighClassLayout = createItemView("任我行.中高班", R.drawable.highclass, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTodoCheckCount < 30) {
                    UIHelper.ToastMessage(getContext(), "上月打卡次数超30才能进入！");
                }
                Intent intent = new Intent(getContext(), RwxHighClassActivity.class);
                startActivity(intent);
                if (mClearHighClass) {
                    UIHelper.cleanTopicUnreadCount(RWXHighClassLayout.HIGHCLASS_TOPIC);
                    mClearHighClass = false;
                    setItemRedPoint(mHighClassLayout, mClearHighClass);
                }
            }
        });
        mListView5.addView(mHighClassLayout);
        setItemRedPoint(mHighClassLayout, mClearHighClass);
    }

    private void addTodoOrderView() {
        // Hidden for the RWX team and for school teams. The title later gains a count suffix
        // through setCheckTodoCount.
        boolean hidden = getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID || FuncUtil.isSchoolTeamOfCurrentTeam();
        if (hidden) return;

        mTodoOrderView = createItemView("种庄稼", R.drawable.sharetodo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CheckTodoShareActivity.class);
                intent.putExtra("newmsg", mClearTodoCheck);
                if (getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID) {
                    intent = new Intent(getContext(), CheckTodoShare2Activity.class);
                }
                startActivity(intent);
                if (mClearTodoCheck) {
                    UIHelper.cleanTopicUnreadCount(CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC);
                    mClearTodoCheck = false;
                    setItemRedPoint(mTodoOrderView, mClearTodoCheck);
                }
            }
        });
        mListView5.addView(mTodoOrderView);
        setItemRedPoint(mTodoOrderView, mClearTodoCheck);
    }

    private void setCheckTodoCount(int remainCount) {
        // No-op when the row was not built. The count is appended only when positive: 3 gives
        // 种庄稼(3), while 0 or a negative value keeps the plain title.
        if (mTodoOrderView == null) return;
        String title = "种庄稼";
        if (remainCount > 0) {
            title = title + "(" + remainCount + ")";
        }
        setItemTitleText(mTodoOrderView, title);
    }


    private void addList5View() {
        // Rebuilds section 5. Called from iniChildView and again from onPostExecute after each
        // successful load; titles are set after that rebuild, and click handlers read the parking
        // and meal fields at click time.
        this.mListView5.removeAllViews();

        this.addTodoOrderView();
        this.addParkingLayout();

        this.addMeetingRoomLayout();
        this.addOverTimeLayout();

        this.addMoveUpLayout();
        addHighClassLayout();

        if (mListView5.getChildCount() > 0) {
            mListView5.getChildAt(mListView5.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
            mListView5.setVisibility(View.VISIBLE);
        } else {
            mListView5.setVisibility(View.GONE);
        }

    }

    private void addMeetingRoomLayout() {
        if (getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID) return;
        // RWX team members at department level 2 or 3 get neither the meeting-room row nor the
        // overtime row.
        if (getUsersInfoUtil().getMember().departmentlevel == 2 || getUsersInfoUtil().getMember().departmentlevel == 3) {
            return;
        }
        LinearLayout meetingRoomLayout = createItemView("预定会议室", R.drawable.bookroom, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LookBookMeetingRoomActivity.class);
                startActivity(intent);
            }
        });
        mListView5.addView(meetingRoomLayout);

    }

    private void addOverTimeLayout() {
        if (getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID) return;
        if (getUsersInfoUtil().getMember().departmentlevel == 2 || getUsersInfoUtil().getMember().departmentlevel == 3) {
            return;
        }
        LinearLayout overTimeLayout = createItemView("加班订餐", R.drawable.bookmeal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), OverTimeActivity.class);
                // canadd is true only when a room list has contained room id 28.
                intent.putExtra("canadd", mCanAddMeal == 1);
                startActivity(intent);
            }
        });
        mListView5.addView(overTimeLayout);
    }

    private void addParkingLayout() {
        // RWX team only. The occupied-space list and the warning text are read at click time, and
        // a RESULT_OK under REQUEST_CODE_PARKING triggers a full reload.
        boolean canshow = getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID;
        if (!canshow) return;
        mParkingLayout = createItemView("找车位", R.drawable.parkingfind, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ParkingActivity.class);
                intent.putExtra("occupy", mParkingSpaceOccupy);
                intent.putExtra("todowarning", mTodoWarning);
                startActivityForResult(intent, Constants.REQUEST_CODE_PARKING);
            }
        });
        mListView5.addView(mParkingLayout);
    }

    private void showWaringParking() {
        GraspAlertDialog alertDialog = new GraspAlertDialog(this);
        alertDialog.showTipDialog("提示", mTodoWarning);
    }

    private void addGraspLayout() {
        if (getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID) return;
        linearLayoutGrasp = createItemView("自用定制", R.drawable.custom, new OnClickListenerGrasp());
        mListView1.addView(linearLayoutGrasp);
    }

    private void addHRLayout() {
        // Enterprise teams only, and only department level 0 or 1; for example, level 2 returns
        // without adding the row.
        if (!FuncUtil.isEnterpriseTeamOfCurrentTeam()) return;

        int level = getUsersInfoUtil().getMember().departmentlevel;
        if (level != 0 && level != 1) {
            return;
        }
        LinearLayout linearLayoutJiTian = createItemView("掌上人事", R.drawable.hr, new OnClickListenerHR());
        mListView1.addView(linearLayoutJiTian);
    }

    private void addIceLayout() {
        // The count comes from the cache at start-up and from loadIceLimit later; a count of 0
        // adds nothing.
        boolean canshow = mIceLimitCount > 0;
        if (!canshow) return;
        LinearLayout iceLayout = createItemView("冰山模型", R.drawable.iceicon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), IcebergActivity.class);
                startActivity(intent);
            }
        });
        mListView1.addView(iceLayout);
    }


    private void addMailLayout() {
        // Needs an enterprise team with cfg_module_verify == 1. When the row is not shown, the
        // field is nulled so handleUnread and setUnreadVerify skip the mail red point.
        int verify = getUsersInfoUtil().getTeam().cfg_module_verify;
        boolean enterprise = FuncUtil.isEnterpriseTeamOfCurrentTeam();
        boolean canshow = enterprise && verify == 1;
        if (!canshow) {
            linearLayoutShengpi = null;
            return;
        }
        linearLayoutShengpi = createItemView("微邮件", R.drawable.mail, new OnClickListenerShengpi());
        mListView1.addView(linearLayoutShengpi);

    }

    private void addMemberLayout() {
        // Gated by FuncUtil.getMemberVisible(); handleUnread gives the row a red point when
        // joinapply_count is positive.
        if (!getMemberVisible()) return;

        linearLayoutChenyuan = createItemView("群成员", R.drawable.chengyuan, new OnClickListenerMember());
        mListView2.addView(linearLayoutChenyuan);
    }

    private void addTeamSetLayout() {
        // Only role values above 2 reach createItemView, so the row is always titled 群设置; lower
        // roles get no row.
        String title = getUsersInfoUtil().getMember().role > 2 ? "群设置" : "群信息";
        if (getUsersInfoUtil().getMember().role <= 2) {
            return;
        }
        linearLayoutShezhi = createItemView(title, R.drawable.shezhi, new OnClickListenerSetting());
        mListView3.addView(linearLayoutShezhi);

    }

    private void addWorkOrderLayout() {
        // School team and administrator only.
        if (!FuncUtil.isSchoolTeamOfCurrentTeam()) return;

        if (!FuncUtil.isAdministratorOfCurrentUser()) {
            return;
        }
        LinearLayout linearLayoutAbout = createItemView("作业得分", R.drawable.workorder, view -> {

            Intent intent = new Intent(getContext(), B52TaskOrderActivity.class);
            startActivity(intent);
        });
        mListView3.addView(linearLayoutAbout);

    }

    private void addReadTJLayout() {
        // This row and the task-pool row need the narrower isRWXSchoolTeamOfCurrentTeam check plus
        // administrator rights.
        if (!FuncUtil.isRWXSchoolTeamOfCurrentTeam()) return;

        if (!FuncUtil.isAdministratorOfCurrentUser()) {
            return;
        }
        LinearLayout linearLayoutAbout = createItemView("B52班级统计", R.drawable.rwxorder, view -> {

            Intent intent = new Intent(getContext(), B52ReadCTJActivity.class);
            startActivity(intent);
        });
        mListView3.addView(linearLayoutAbout);

    }

    private void addWorkPoolLayout() {
        if (!FuncUtil.isRWXSchoolTeamOfCurrentTeam()) return;
        if (!FuncUtil.isAdministratorOfCurrentUser()) {
            return;
        }
        LinearLayout linearLayoutAbout = createItemView("B52作业库", R.drawable.workpool, view -> {

            Intent intent = new Intent(getContext(), B52TaskPoolActivity.class);
            // Opens the task pool in edit mode.
            intent.putExtra("action", B52TaskPoolActivity.ActionType_EDIT);
            startActivity(intent);
        });
        mListView3.addView(linearLayoutAbout);

    }

    private void addRecommendBookLayout() {
        if (!FuncUtil.isRWXSchoolTeamOfCurrentTeam()) {
            return;
        }

        LinearLayout book = createItemView("B52推荐书单", R.drawable.recommendbook, view -> {

            Intent intent = new Intent(getContext(), B52BookListActivity.class);
            startActivity(intent);
        });
        mListView2.addView(book);

    }

    private void addMemberInfoLayout() {

        // Non-school teams only. A RESULT_OK under REQUESTCODE_FOR_ABOUT_MYSELF either finishes
        // this screen on quit or refreshes the red points.
        if (FuncUtil.isSchoolTeamOfCurrentTeam()) return;

        linearLayoutMe = createItemView("我的", R.drawable.icon_me, view -> {
            Intent intent = new Intent(getContext(), AboutMyselfActivity.class);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_ABOUT_MYSELF);
        });
        mListView3.addView(linearLayoutMe);

    }

    private void addJoinTeamVerifyLayout() {
        // Needs role above 2 and cfg_joincheck == 1; otherwise teamVerify is nulled.
        if (getUsersInfoUtil().getMember().role <= 2 || getUsersInfoUtil().getTeam().cfg_joincheck != 1) {
            teamVerify = null;
            return;
        }
        teamVerify = createItemView("加群审核", R.drawable.shengpi, new OnClickListenerTeamVerify());
        mListView2.addView(teamVerify);
    }

    private void addMemberSetLayouy() {

        int teamId = getUsersInfoUtil().getTeam().tid;
        int mid = getUsersInfoUtil().getMember().mid;

        // Counts members through MemberDbHelper for this member and team. The extra rows appear
        // only when the count is 0 or 1; a count of 5, for example, returns without adding
        // anything.
        int membercount = MemberDbHelper.getMemberCount(MoreActivity.this, mid, teamId, 1);

        if (membercount > 1) {
            return;
        }

        // Invite row: role 3 or higher, or any member when cfg_overtteamnumber is 1.
        if (getUsersInfoUtil().getMember().role >= 3 || getUsersInfoUtil().getTeam().cfg_overtteamnumber == 1) {
            mLinearLayoutInvitationMember = createItemView("邀请成员加入", R.drawable.yaoqing, new OnClickListenerInviteMember());
            mListView3.addView(mLinearLayoutInvitationMember);
        }

        // The join-verification switch is for role 4 only; its initial state mirrors
        // cfg_joincheck.
        if (getUsersInfoUtil().getMember().role == 4) {
            mLinearLayoutAddGroupPermission = createSwitchItemView(R.drawable.yanzheng, "成员加入需要验证",
                    getUsersInfoUtil().getTeam().cfg_joincheck == 1, new OnCheckedChangeListenerAddGroupPermission());
            mListView3.addView(mLinearLayoutAddGroupPermission);
        }

    }

    private void setJoinCheck(final int state) {
        // Saves the join-check setting. The API call runs on a new thread, and its JSON is posted
        // to a Handler created on the calling thread, so this must be called from a thread with a
        // Looper, such as the switch callback. A null reply or a non-empty error shows a failure
        // toast and saves nothing; success updates the in-memory team and DbHelper.
        mLoadingDialog.show();
        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSON json = (JSON) msg.obj;
                mLoadingDialog.cancel();
                if (json == null || !StringUtils.IsNullOrEmpty(json.getString("error"))) {
                    UIHelper.ToastMessage(mContext, "操作失败");
                    return;
                }
                getUsersInfoUtil().getTeam().cfg_joincheck = state;
                DbHelper.updateJoinCheck(getContext(), state);
                UIHelper.ToastMessage(mContext, "操作成功");
            }
        };

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSON json = MiniOAAPI.setJoinCheck(getUsersInfoUtil().getTeam().tid, state);
                Message msg = myHandler.obtainMessage();
                msg.obj = json;
                msg.sendToTarget();
            }
        });
        thread.start();
    }

    private boolean getMemberVisible() {
        // Delegates to FuncUtil.
        return FuncUtil.getMemberVisible();
    }

    private void handleUnread() {
        // Asks the inherited getUnread for counters and refreshes each row's red point from the
        // reply; rows that were not built are null and skipped.
        getUnread(new OnOAHttpTaskListener() {
            @Override
            public void onSuccess(OAHttpTaskParam result) {
                JSON json = result.data;
                //未读邮件
                mUnReadCount = FuncUtil.getUnreadCountMail(json);
                // The mail count plus pending appraisals gives the total that drives the mail
                // row's point and the background of the personal row's point.
                mUnReadCount += getUsersInfoUtil().mWaitAppraise;

                int show = mUnReadCount > 0 ? View.VISIBLE : View.GONE;

                if (linearLayoutShengpi != null) {
                    ((ImageView) linearLayoutShengpi.findViewById(R.id.textPoint)).setImageResource(R.drawable.mail_bg);
                    linearLayoutShengpi.findViewById(R.id.textPoint).setVisibility(show);
                }
                if (linearLayoutChenyuan != null) {
                    show = json.getInt("joinapply_count") > 0 ? View.VISIBLE : View.GONE;
                    linearLayoutChenyuan.findViewById(R.id.textPoint).setVisibility(show);
                }
                int unReadCount = FuncUtil.getUnreadCountMine(json);
                boolean isShowMeRedPoint = false;
                if (linearLayoutMe != null) {
                    // The personal row also shows a point while isFinishedLearnTask is false. Its
                    // background is the plain red point when the combined count is 0 or less, and
                    // the mail image otherwise.
                    isShowMeRedPoint = unReadCount > 0 || !isFinishedLearnTask;
                    setItemRedPoint(linearLayoutMe, isShowMeRedPoint);
                    setItemRedPointBg(linearLayoutMe, mUnReadCount <= 0 ? R.drawable.redpoint : R.drawable.mail_bg);
                }

                // unread_topic is a comma list of topic ids; "5,9", for example, becomes [5, 9].
                // Each row's flag records whether its topic is in that list.
                String strTopic = json.getString("unread_topic");
                List<Integer> listTopic = StringUtils.parseStringBySignToIntList(strTopic, ",");
                if (mReadLayout != null) {
                    mClearReadBook = listTopic.contains(ReadBookStatusLayout.READ_BOOK_TOPIC);
                    setItemRedPoint(mReadLayout, listTopic.contains(ReadBookStatusLayout.READ_BOOK_TOPIC));
                }
                if (mTodoOrderView != null) {
                    mClearTodoCheck = listTopic.contains(CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC);
                    setItemRedPoint(mTodoOrderView, mClearTodoCheck);
                }
                if (mTEDLayout != null) {
                    mClearTED = listTopic.contains(MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC) || listTopic.contains(MoveUpStatusLayout.MOVEUP_SHARE_TOPIC);
                    setItemRedPoint(mTEDLayout, mClearTED);

                }
                if (mHighClassLayout != null) {
                    mClearHighClass = listTopic.contains(RWXHighClassLayout.HIGHCLASS_TOPIC);
                    setItemRedPoint(mHighClassLayout, listTopic.contains(RWXHighClassLayout.HIGHCLASS_TOPIC));
                }
            }

        });
    }

    private void showV5Page(String pageAddress, String pageName) {
        // Opens a page through RokhUtil, passing the current login info string with the page
        // address and name.
        String loginInfo = getUsersInfoUtil().getLoginInfoString();
        RokhUtil.showRokhPage(getContext(), loginInfo, pageAddress, pageName);
    }

    public void setUnreadVerify(boolean show) {
        // No-op when the mail row was not built.
        if (linearLayoutShengpi == null)
            return;
        if (show) {
            linearLayoutShengpi.findViewById(R.id.textPoint).setVisibility(View.VISIBLE);
        } else {
            linearLayoutShengpi.findViewById(R.id.textPoint).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and the branches that read extras assume data is
        // present.
        if (resultCode != Activity.RESULT_OK)
            return;
        // Parking changes reload all info, so the free count and occupancy are fresh.
        if (Constants.REQUEST_CODE_PARKING == requestCode) {
            loadInfo();
        } else if (Constants.REQUEST_CODE_SHAREORDERPARKING == requestCode) {
            loadInfo();
        } else if (requestCode == REQUEST_CODE_MAIL) {
            // The mail screen returns its remaining unread count, which replaces the combined
            // count.
            mUnReadCount = data.getIntExtra("UnReadCount", 0);
            boolean show = mUnReadCount > 0;
            setUnreadVerify(show);
        } else if (requestCode == REQUEST_CODE_SET_TEAM) {
            // Flags from the team settings screen are copied into intentReturn so the caller of
            // this screen sees them after finish().
            boolean updateteamname = data.getBooleanExtra("updateteamname", false);
            boolean updateteamlogo = data.getBooleanExtra("updateteamlogo", false);
            boolean quit = data.getBooleanExtra("quit", false);
            intentReturn.putExtra("quit", quit);
            // finish() does not end this method, so the lines after it still run; the VIP rebuild
            // is skipped when quitting.
            if (quit) {
                finish();
            }
            boolean setvipteamflag = data.getBooleanExtra("setVipTeam", false);
            intentReturn.putExtra("setVipTeam", setvipteamflag);
            if (setvipteamflag && !quit) {
                iniChildView();
            }

            intentReturn.putExtra("updateteamname", updateteamname);
            intentReturn.putExtra("updateteamlogo", updateteamlogo);
            if (updateteamname) {
                view_head_title.setText(getUsersInfoUtil().getTeam().teamname + "-更多");
            }

        } else if (requestCode == REQUEST_CODE_TEAM_VERIFY || requestCode == Constants.REQUESTCODE_FOR_WEBVIEW_ACTIVITY || requestCode == REQUEST_CODE_MEMBER) {
            // The join-verify, webview and member screens can change unread counts; the member
            // screen can also change member counts, so it also reloads info.
            handleUnread();
            if (requestCode == REQUEST_CODE_MEMBER) {
                loadInfo();
            }
        } else if (requestCode == Constants.REQUESTCODE_FOR_GROUP_INFO) {
            // Same handling as REQUEST_CODE_SET_TEAM, for the team info screen opened by the
            // settings row.
            boolean updateteamname = data.getBooleanExtra("updateteamname", false);
            boolean updateteamlogo = data.getBooleanExtra("updateteamlogo", false);
            boolean quit = data.getBooleanExtra("quit", false);
            boolean setvipteamflag = data.getBooleanExtra("setVipTeam", false);
            intentReturn.putExtra("quit", quit);
            if (quit) {
                finish();
            }
            if (setvipteamflag && !quit) {
                iniChildView();
            }
            if (updateteamname) {
                view_head_title.setText(getUsersInfoUtil().getTeam().teamname + "-更多");
            }
            intentReturn.putExtra("setVipTeam", setvipteamflag);
            intentReturn.putExtra("updateteamname", updateteamname);
            intentReturn.putExtra("updateteamlogo", updateteamlogo);
        } else if (requestCode == Constants.REQUESTCODE_FOR_ABOUT_MYSELF) {
            boolean quit = data.getBooleanExtra("quit", false);
            intentReturn.putExtra("quit", quit);
            if (quit) {
                finish();
            } else {
                handleUnread();
            }
        } else if (requestCode == Constants.REQUESTCODE_FOR_B52RECOMMEND_EDIT) {
            // The edit screen returns the new recommendation under recommended and the user's
            // profile under user. The id comes from the first, name and userid from the second,
            // and the row text is updated in place.
            B52RecommendMember member = (B52RecommendMember) data.getSerializableExtra("recommended");
            B52RecommendMember myself = (B52RecommendMember) data.getSerializableExtra("user");
            myRecommended.id = member.id;
            myRecommended.truename = myself.truename;
            myRecommended.userid = myself.userid;
            setItemValueText(linearLayoutMyRecommended, myRecommended.truename);
        } else if (requestCode == Constants.REQUESTCODE_FOR_MYRECOMMEND) {
            loadInfo();
        } else if (requestCode == Constants.REQUESTCODE_FOR_BINDWXXCX) {
            // Success is shown locally, without asking the server again.
            UIHelper.ToastMessage(getContext(), "绑定成功");
            setItemValueText(bindWXLayout, "已绑定");
        }


    }

    @Override
    public void finish() {
        // Every exit, back presses included, returns RESULT_OK with the collected extras plus
        // updateCultureWall=1.
        intentReturn.putExtra("updateCultureWall", 1);
        setResult(Activity.RESULT_OK, intentReturn);
        super.finish();
    }

    private class OnClickListenerGrasp implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(mContext, GraspMenuActivity.class));
        }
    }

    /**
     * Mail row click needs a network connection. It passes the current combined unread count and
     * expects the new count back under REQUEST_CODE_MAIL.
     */
    class OnClickListenerShengpi implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            boolean canConnected = netUtil.isConnect(getContext());
            if (!canConnected) {
                Toast.makeText(getContext(), R.string.network_not_connected, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getApplicationContext(), MailMainActivity.class);
            intent.putExtra("UnReadCount", mUnReadCount);
            startActivityForResult(intent, REQUEST_CODE_MAIL);
        }

    }

    /**
     * Background call that resets the member's verify unread counter to 0; nothing is returned for
     * the UI.
     */
    class AsyncTaskReaded extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            MiniOAAPI.Remind_ResetUnreadCount(getUsersInfoUtil().getMember().mid, "verify", 0);
            return null;
        }

    }

    /**
     * Loads today's schedule for the current member and user, then opens the plan list.
     * publishProgress is reached even when parsing throws, so the page opens with the rows parsed
     * so far; a null reply returns early and opens nothing.
     */
    class AsyncTaskPlan extends AsyncTask<Integer, Integer, String> {
        ArrayList<Schedule> list = new ArrayList<Schedule>();

        @Override
        protected String doInBackground(Integer... params) {
            JSON json = MiniOAAPI.Schedule_OneDay_Somebody(getUsersInfoUtil().getMember().tid, new java.util.Date(), getUsersInfoUtil().getUserInfo().uid, 0);
            if (json == null)
                return null;
            try {
                List<JSON> listrows = json.getList("list");
                for (int i = 0; i < listrows.size(); i++) {
                    // Rows whose _id is 0 are skipped.
                    if (listrows.get(i).getInt("_id") == 0)
                        continue;
                    Schedule item = new Schedule(listrows.get(i));
                    list.add(item);
                }
            } catch (Exception e) {
                Log.i("", Log.getStackTraceString(e));
            }
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread, which is why the activity is started here and not in
            // doInBackground.
            Intent intent = new Intent(getContext(), PlanListActivity.class);
            intent.putExtra("type", "schedule");
            intent.putExtra("ismyself", true);
            intent.putExtra("uid", getUsersInfoUtil().getUserInfo().uid);
            intent.putParcelableArrayListExtra("data", list);
            intent.putExtra("date", sdf.format(new Date()));
            startActivity(intent);
        }

    }

    class OnClickListenerTopic implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The topic page opens only when a network connection exists.
            boolean canConnected = netUtil.isConnect(getContext());
            if (!canConnected) {
                Toast.makeText(getContext(), R.string.network_not_connected, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getContext(), TopicActivity.class);
            startActivity(intent);
        }

    }

    class OnClickListenerCultureWall implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The culture wall gets the team name.
            Intent intent = new Intent(getContext(), CultureWallActivity.class);
            intent.putExtra("TeamName", getUsersInfoUtil().getTeam().teamname);
            startActivity(intent);

        }

    }

    class OnClickListenerMember implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The member list needs a network connection. Its RESULT_OK under REQUEST_CODE_MEMBER
            // refreshes red points and reloads info.
            boolean canConnected = netUtil.isConnect(getContext());
            if (!canConnected) {
                Toast.makeText(getContext(), R.string.network_not_connected, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getContext(), MemberActivity.class);
            Activity activity = (Activity) getContext();
            activity.startActivityForResult(intent, REQUEST_CODE_MEMBER);
        }

    }

    class OnClickListenerLucky implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), GoodLuckyActivity.class);
            startActivity(intent);

        }

    }

    class OnClickListenerSetting implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent ti = new Intent(getContext(), TeamInfoActivity.class);

            // Team info gets the login user's MemberID and from=main; its results come back under
            // REQUESTCODE_FOR_GROUP_INFO.
            ti.putExtra("mid", getUsersInfoUtil().getLoginUser().MemberID);
            ti.putExtra("from", "main");

            startActivityForResult(ti, Constants.REQUESTCODE_FOR_GROUP_INFO);

        }

    }

    class OnClickListenerTeamVerify implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A RESULT_OK from the verify screen refreshes the red points.
            Intent intent = new Intent(getContext(), TeamVerifyActivity.class);
            startActivityForResult(intent, REQUEST_CODE_TEAM_VERIFY);
        }
    }

    class OnClickListenerInviteMember implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, TMTokenActivity.class);
            startActivity(intent);
        }
    }

    class OnCheckedChangeListenerAddGroupPermission implements SwitchView.OnSwitchChangeListener {

        @Override
        public void onSwitchChanged(boolean isChecked) {
            // Maps the switch state to 1 for on and 0 for off.
            setJoinCheck(isChecked ? 1 : 0);
        }
    }

    class OnClickListenerHR implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MoreActivity.this.getContext(), HRActivity.class);
            // Passes the room counts, the room list and the ice limit count as they are at click
            // time.
            intent.putExtra("room0", mRoomMemberCount);
            intent.putExtra("room1", mRoomWatchCount);
            intent.putExtra("rooms", mHRRoomData);
            intent.putExtra("icelimit", mIceLimitCount);
            startActivity(intent);
        }

    }

    private String getSaveIceLimitKey() {
        // Per-team key: team id 12, for example, gives icelimit_12, so each team reads only its
        // own cache.
        return mSaveIceLimitkey + getUsersInfoUtil().getTeam().tid;
    }

    private String getSaveMemberCountKey() {
        return mSaveMemberCountInfokey + getUsersInfoUtil().getTeam().tid;
    }


    private void readLocalMemberCountInfo() {
        // Restores the last member-count reply into the HR room fields; a missing or empty value
        // keeps the defaults.
        String result = DbHelper.getValue(getContext(), getSaveMemberCountKey());
        if (StringUtils.IsNullOrEmpty(result)) {
            return;
        }
        handleRoom(Serializer.DeserializeObject(result));
    }

    private void readLocalIceLimit() {
        // Restores the last ice-limit reply; a missing or empty value leaves the count at 0.
        String result = DbHelper.getValue(getContext(), getSaveIceLimitKey());
        if (StringUtils.IsNullOrEmpty(result)) {
            return;
        }
        handleIceLimit(Serializer.DeserializeObject(result));
    }

    private void handleIceLimit(JSON json) {
        // A null reply or a missing list keeps the previous count. Otherwise the count becomes the
        // list size, so 3 entries give 3.
        if (json == null)
            return;
        List<JSON> list = json.getList("list");
        if (list == null)
            return;
        mIceLimitCount = list.size();

    }

    private void handleRoom(JSON getRoomJson) {
        // Splits roomlist: room 28 is not listed and only sets mCanAddMeal; limittype 0 and 1 feed
        // the two counters; other types are listed but not counted. Rooms 28, 5 (type 0) and 9
        // (type 1), for example, give two listed rooms, counts 1 and 1, and mCanAddMeal 1. Fields
        // change only after the loop, so a null reply or list keeps the old data.
        if (getRoomJson == null)
            return;
        List<JSON> ts = getRoomJson.getList("roomlist");
        if (ts == null)
            return;
        ArrayList<HRRoom> roomList = new ArrayList<HRRoom>();
        int roomMemberCount = 0;
        int roomWatchCount = 0;

        for (JSON js : ts) {
            // Each entry is re-parsed with fastjson into HRRoom.
            HRRoom item = com.alibaba.fastjson.JSON.parseObject(js.getJsonObject().toString(), HRRoom.class);
            if (item.roomid == 28) {
                mCanAddMeal = 1;
                continue;
            }
            roomList.add(item);
            if (item.limittype == 0)
                roomMemberCount++;
            else if (item.limittype == 1) {
                roomWatchCount++;
            }
        }

        mHRRoomData.clear();
        mHRRoomData.addAll(roomList);
        mRoomMemberCount = roomMemberCount;
        mRoomWatchCount = roomWatchCount;

    }


    private void loadInfo() {


        // One background load. run() makes the requests in sequence. Values for rows already on
        // screen go through publishProgress as a key followed by a payload, while parking values
        // are written straight to fields and used in onPostExecute.
        new OAHttpTask() {
            // Progress keys; onProgressUpdate compares values[0] against them with equals.
            String update_key_ice = "ice";

            String getMyRecommended = "getMyRecommended";
            String getMyRecommend = "getMyRecommend";
            String getbindingwxbyoauthid = "getbindingwxbyoauthid";

            private void getMyRecommended() {

                // School teams only. A null reply publishes nothing, so the recommender row stays
                // hidden.
                if (!FuncUtil.isSchoolTeamOfCurrentTeam()) {
                    return;
                }
                final RequestParams params = new RequestParams();
                params.add("uid", getUsersInfoUtil().getUserInfo().uid);
                B52RecommendMemberList list = MiniOAAPI.startRequest("b52/userrecommend", params, B52RecommendMemberList.class);

                if (list == null) {
                    return;
                }

                publishProgress(getMyRecommended, list);
            }


            private void getMyRecommend() {

                // School teams only. A null reply publishes nothing, so the recommended-students
                // row keeps its plain title.
                if (!FuncUtil.isSchoolTeamOfCurrentTeam()) {
                    return;
                }
                final RequestParams params = new RequestParams();
                params.add("uid", getUsersInfoUtil().getUserInfo().uid);
                B52RecommendMemberList list = MiniOAAPI.startRequest("b52/getrecommendlistbyuser", params, B52RecommendMemberList.class);

                if (list == null) {
                    return;
                }

                publishProgress(getMyRecommend, list);
            }

            private void loadMemberCount() {
                JSON json = MiniOAAPI.Team_MemberCount(getUsersInfoUtil().getMember().tid);
                handleRoom(json);
                if (json != null) {
                    mCheckTodoCount = json.getInt("clockedcount", 0);
                }
                if (json != null) {
                    String jsonStr = json.getJsonObject().toString();
                    DbHelper.setValue(getContext(), getSaveMemberCountKey(), jsonStr);
                }
            }

            private void loadIceLimit() {
                // RWX team only. Requests the current user's limit list; a non-null reply is
                // cached and triggers a rebuild of section 1, so the ice model row can appear.
                if (getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID) return;

                RequestParams params = new RequestParams();
                params.add("topicid", 318);
                params.add("limittype", 0);
                params.add("userid", getUsersInfoUtil().getUserInfo().uid);
                JSON json_server = MiniOAAPI.startRequest("grasp/gettopiclimit", params);
                handleIceLimit(json_server);
                if (json_server != null) {
                    String value = json_server.getJsonObject().toString();
                    DbHelper.setValue(getContext(), getSaveIceLimitKey(), value);
                    publishProgress(update_key_ice);
                }
            }


            private void getBindingWXxByoauthid() {
                // School teams only; a non-null reply goes to onProgressUpdate to mark the binding
                // row.
                if (!FuncUtil.isSchoolTeamOfCurrentTeam()) {
                    return;
                }
                RequestParams params = new RequestParams();
                JSON json = MiniOAAPI.startRequest("users/getbindingwxbyoauthid", params);
                if (json != null) {
                    publishProgress(getbindingwxbyoauthid, json);
                }


            }


            @Override
            public OAHttpTaskParam run() {
                // Member count and ice limit run first, then the recommendation and binding
                // lookups. Teams other than RWX stop there with a success result.
                loadMemberCount();
                loadIceLimit();

                getMyRecommend();
                getMyRecommended();
                getBindingWXxByoauthid();

                if (getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID) {
                    return new OAHttpTaskParam();

                }
                // Parking info: a null reply or a non-empty error returns an error result, which
                // makes onPostExecute skip the rebuild.
                JSON json = MiniOAAPI.startRequest("grasp/parkingcountinfo", new RequestParams());
                if (json == null) {
                    return OAHttpTaskParam.CreateErrorParam("获取空闲车位失败");
                }

                String error = json.getString("error");
                if (!StringUtils.IsNullOrEmpty(error)) {
                    return OAHttpTaskParam.CreateErrorParam(error);
                }
                mParkingSpaceFreeCount = json.getInt("freecount");
                mParkingSpaceCode = json.getInt("parkingcode");
                // occupy defaults to "0". "3,7", for example, gives [3, 7], while "0" gives [0],
                // which the next check clears to mean no occupied spaces.
                String occupy = json.getString("occupy", "0");
                mParkingSpaceOccupy = StringUtils.parseStringBySignToIntList(occupy, ",");

                if (mParkingSpaceOccupy.size() == 1 && mParkingSpaceOccupy.get(0) == 0) {
                    mParkingSpaceOccupy.clear();
                }

                mParkingSpaceOccupyNumber = json.getString("occupynumber");
                mParkingShared = json.getInt("parkingshared", 0);
                mTodoWarning = json.getString("todo_warning", "");
                mTodoCheckCount = json.getInt("fmi_todocount");
                return new OAHttpTaskParam();
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                Object key = values[0];
                // The ice limit arrived, so section 1 is rebuilt and addIceLayout sees the new
                // count.
                if (key.equals(update_key_ice)) {
                    addListView1Child();
                } else if (key.equals(getMyRecommended)) {
                    // Ignored when the row was not built for this team.
                    if (linearLayoutMyRecommended == null) {
                        return;
                    }
                    B52RecommendMemberList list = (B52RecommendMemberList) values[1];
                    // The first recommender is shown and kept for the click popup; an empty list
                    // stores a new member and hides the row.
                    if (list.list.size() > 0) {
                        myRecommended = list.list.get(0);
                        setItemValueText(linearLayoutMyRecommended, list.list.get(0).truename);
                        linearLayoutMyRecommended.setVisibility(View.VISIBLE);
                    } else {
                        myRecommended = new B52RecommendMember();
                        linearLayoutMyRecommended.setVisibility(View.GONE);
                    }

                } else if (key.equals(getMyRecommend)) {
                    if (linearLayoutMyRecommend == null) {
                        return;
                    }
                    B52RecommendMemberList list = (B52RecommendMemberList) values[1];
                    // The full list is kept for the click handler. The count text is set only when
                    // the list is non-empty; 3 gives 3位, for example.
                    myRecommend = list.list;
                    if (myRecommend.size() > 0) {
                        setItemValueText(linearLayoutMyRecommend, String.valueOf(list.list.size()) + "位");
                    }
                } else if (key.equals(getbindingwxbyoauthid)) {
                    if (bindWXLayout == null) {
                        return;
                    }
                    JSON json = (JSON) values[1];
                    String status = json.getString("status");
                    String bindingtype = json.getString("bindingtype");
                    String userid = json.getString("userid");

                    // Only a bindingtype of wx, after trimming, marks the row as bound; anything
                    // else leaves it unchanged.
                    if (StringUtils.IsNullOrEmpty(bindingtype) || !bindingtype.trim().equals("wx")) {

                    } else {
                        setItemValueText(bindWXLayout, "已绑定");
                    }


                }
            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onPostExecute(Object o) {
                OAHttpTaskParam result = (OAHttpTaskParam) o;
                if (result.code == OnOAHttpTaskListener.STATE_ERROR)
                    return;

                addList5View();
                if (mParkingLayout != null) {
                    String title = "找车位(" + mParkingSpaceFreeCount + ")";
                    setItemTitleText(mParkingLayout, title);
                }
                if (mTodoOrderView != null) {
                    setCheckTodoCount(mCheckTodoCount);
                }

                if (mHighClassLayout != null) {
                    // Repeats the creation check for the high-class row.
                    boolean show = getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID && getUsersInfoUtil().getMember().upperAttention == 1;
                    mHighClassLayout.setVisibility(show ? View.VISIBLE : View.GONE);

                }
            }

        }.execPool();
    }


}
