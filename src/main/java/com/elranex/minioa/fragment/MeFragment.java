/*
 * Builds the "me" page as three vertical lists of tappable entries, adding each entry only when
 * the current team and member role allow it, plus a join-team panel for users without a team.
 * iniView finds the views and runs updateView. updateView clears and rebuilds all three lists in a
 * fixed order, puts an admin-only notice at the top of the third list, and then starts loadInfo to
 * fetch the user's recommendation list in the background. setNoTeamState and updateView both check
 * isInit; a no-team request made before init is remembered in a flag and applied at the end of
 * iniView. Join results come back through onActivityResult and are passed to the GoTeamInteface
 * host.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.B52.B52RecommendMember;
import com.elranex.minioa.entity.B52.B52RecommendMemberList;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.interfaces.GoTeamInteface;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.JoinTeamActivity;
import com.elranex.minioa.ui.MeTeamActivity;
import com.elranex.minioa.ui.MemberActivity;
import com.elranex.minioa.ui.TeamInfoActivity;
import com.elranex.minioa.ui.b52.B52BookListActivity;
import com.elranex.minioa.ui.b52.B52MyRecommendActivity;
import com.elranex.minioa.ui.b52.B52ReadBookActivity;
import com.elranex.minioa.ui.b52.B52ReadCTJActivity;
import com.elranex.minioa.ui.b52.B52TaskOrderActivity;
import com.elranex.minioa.ui.b52.B52TaskPoolActivity;
import com.elranex.minioa.ui.rwx.LearnTopicActivity;
import com.elranex.minioa.ui.rwx.MyLearnTaskActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseFragment {

    /**
     * Request code for the member screen; that screen is started through the activity, so its
     * result reaches the activity's onActivityResult and not this fragment's.
     */
    private static final int REQUEST_CODE_MEMBER = 0x53;
    /**
     * Set when setNoTeamState is called before the views exist; iniView applies the state and
     * clears the flag after updateView.
     */
    private boolean isSetNoneTeamState = false;

    private View mJoinLayout;
    private View mJoinBtn;

    private LinearLayout mListView1;
    private LinearLayout mListView2;
    private LinearLayout mListView3;

    /**
     * Null until loadInfo stores a response; the recommendation entry ignores taps while it is
     * null.
     */
    private List<B52RecommendMember> myRecommend;

    private LinearLayout linearLayoutChenyuan;
    /**
     * Kept so the background result can write the count into this entry; it stays null if the
     * entry was never added.
     */
    private LinearLayout linearLayoutMyRecommend;

    private GoTeamInteface mGoTeamInteface;

    @Override
    protected void iniView() {
        super.iniView();
        mJoinLayout = findView(R.id.joinlayout);
        mJoinBtn = findView(R.id.jointeam);
        mJoinBtn.setOnClickListener((v) -> joinTeam());

        mListView1 = (LinearLayout) findView(R.id.list1);
        mListView2 = (LinearLayout) findView(R.id.list2);
        mListView3 = (LinearLayout) findView(R.id.list3);

        updateView();

        // Must come after updateView, which hides mJoinLayout; in the reverse order the panel
        // would be hidden again right after being shown.
        if (isSetNoneTeamState) {
            setNoTeamState();
            isSetNoneTeamState = false;
        }
    }

    private void joinTeam() {
        Intent intent = new Intent(getContext(), JoinTeamActivity.class);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_GROUP_JOIN);
    }

    public void setNoTeamState() {
        // Before init the views are not found yet, so the request is deferred through
        // isSetNoneTeamState.
        if (!isInit) {
            isSetNoneTeamState = true;
            return;
        }

        mJoinLayout.setVisibility(View.VISIBLE);
    }

    public void updateView() {
        if (!isInit) {
            return;
        }

        // Each rebuild starts with the join panel hidden; setNoTeamState is the only path here
        // that shows it.
        if (mJoinLayout != null) {
            mJoinLayout.setVisibility(View.GONE);
        }

        // Clearing first keeps repeated calls from adding the same entries twice.
        mListView1.removeAllViews();
        mListView2.removeAllViews();
        mListView3.removeAllViews();

        // Without a valid team the lists stay empty, no admin notice is added and loadInfo does
        // not start.
        if (!FuncUtil.isVaildTeam()) {
            return;
        }

        //add list1
        addMemberLayout();
        addReadBookTJLayout();
        addRecommendBookLayout();

        //add list2
        addMeInfoLayout();
        addMyReadLayout();
        adMyLearnLayout();
        addMyRecommendLayout();
        //add list3
        addTeamSetLayout();
        addWorkOrderLayout();
        addReadTJLayout();
        addWorkPoolLayout();

        setLinerLayoutVisible(mListView1);
        setLinerLayoutVisible(mListView2);
        setLinerLayoutVisible(mListView3);
        // Runs after list3 is filled, because addGroupTip checks the child count and inserts the
        // notice at index 0, above the entries.
        addGroupTip(mListView3);
        loadInfo();
    }

    /**
     * 作业统计
     */
    private void addLearnTJLayout() {
        LinearLayout itemView = createItemView("作业统计", R.drawable.tjwork, (View v) ->
        {
            Intent intent = new Intent(getContext(), LearnTopicActivity.class);
            startActivity(intent);
        });

        mListView1.addView(itemView);
    }

    /**
     * 读书统计
     */
    private void addReadBookTJLayout() {
        LinearLayout itemView = createItemView("读书统计", R.drawable.tjread, (View v) ->
        {
            Intent intent = new Intent(getContext(), B52ReadBookActivity.class);
            startActivity(intent);
        });
        mListView1.addView(itemView);
    }

    /**
     * 我的作业
     */
    private void adMyLearnLayout() {
        boolean bHideMyLearn = false;
        // Example: role 3 in a team whose tid is not B52_TEAM_ID hides the entry; the same role in
        // the B52 team, or role 2 in any team, shows it.
        int tid = getUsersInfoUtil().getTeam().tid;
        int role = getUsersInfoUtil().getMember().role;
        if (tid != Constants.B52_TEAM_ID && role >= 3) {
            bHideMyLearn = true;
        }

        if (bHideMyLearn) {
            return;
        }

        LinearLayout itemView = createItemView("我的作业", R.drawable.myworks, (View v) ->
        {
            Intent intent = new Intent(getContext(), MyLearnTaskActivity.class);
            startActivity(intent);
        });

        mListView2.addView(itemView);
    }

    /**
     * 我的读书
     */
    private void addMyReadLayout() {
        LinearLayout itemView = createItemView("我的读书", R.drawable.myreadbook, (View v) ->
        {
            FmiToDoListItem todo1 = new FmiToDoListItem();
            todo1.todoid = 0;
            todo1.checkcount = -1;
            todo1.userid = getUsersInfoUtil().getUserInfo().uid;
            todo1.finishdays = new ArrayList<>();

            Intent intent = new Intent(getContext(), TodoCommentActivity.class);
            intent.putExtra("todo", todo1);
            intent.putExtra("title", "我的读书");
            startActivity(intent);
        });
        mListView2.addView(itemView);
    }

    /**
     * 班成员
     */
    private void addMemberLayout() {
        boolean bhidden = !getMemberVisible();
        if (bhidden) {
            return;
        }
        linearLayoutChenyuan = createItemView("班成员", R.drawable.chengyuan, (View v) ->
        {
            Intent intent = new Intent(getContext(), MemberActivity.class);
            getActivity().startActivityForResult(intent, REQUEST_CODE_MEMBER);
        });
        mListView1.addView(linearLayoutChenyuan);
    }

    /**
     * 是否显示 班成员
     */
    private boolean getMemberVisible() {
        return FuncUtil.getMemberVisible();
    }

    /**
     * B52推荐书单
     */
    private void addRecommendBookLayout() {
        if (!FuncUtil.isRWXSchoolTeamOfCurrentTeam()) {
            return;
        }

        LinearLayout itemView = createItemView("B52推荐书单", R.drawable.recommendbook, (View v) ->
        {
            Intent intent = new Intent(getContext(), B52BookListActivity.class);
            startActivity(intent);
        });
        mListView1.addView(itemView);
    }

    /**
     * 我的名片
     */
    private void addMeInfoLayout() {
        if (!FuncUtil.isSchoolTeamOfCurrentTeam()) {
            return;
        }

        LinearLayout itemView = createItemView("我的名片", R.drawable.user_info, (View v) ->
        {
            Intent intent = new Intent(getContext(), MeTeamActivity.class);
            intent.putExtra("mid", getUsersInfoUtil().getMember().mid);
            intent.putExtra("from", "main");
            // Started from the fragment, so the result comes to this fragment's onActivityResult,
            // which only acts on the join request code.
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_ME_TEAM);
        });
        mListView2.addView(itemView);
    }

    /**
     * 我的推荐
     */
    private void addMyRecommendLayout() {
        if (!FuncUtil.isRWXSchoolTeamOfCurrentTeam()) {
            return;
        }

        linearLayoutMyRecommend = createItemView("我推荐的学员", R.drawable.myrecommend, (View v) ->
        {
            // Taps do nothing until loadInfo has stored a list; a null response never stores one.
            if (myRecommend == null) {
                return;
            }
            Intent intent = new Intent(getContext(), B52MyRecommendActivity.class);
            // The cast requires the stored list to be an ArrayList, which is then sent as a
            // serializable extra.
            intent.putExtra("list", (ArrayList) myRecommend);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_MYRECOMMEND);
        });
        mListView2.addView(linearLayoutMyRecommend);
    }

    /**
     * 群信息/群设置
     */
    private void addTeamSetLayout() {
        String strteamset = "群信息";
        // Only roles above 2 get an entry, and for them the label is always the settings one;
        // roles 2 and below return at the next check.
        if (getUsersInfoUtil().getMember().role > 2) {
            strteamset = "群设置";
        }

        if (getUsersInfoUtil().getMember().role <= 2) {
            return;
        }

        LinearLayout itemView = createItemView(strteamset, R.drawable.shezhi, (View v) ->
        {
            Intent intent = new Intent(getContext(), TeamInfoActivity.class);
            intent.putExtra("mid", getUsersInfoUtil().getLoginUser().MemberID);
            intent.putExtra("from", "main");
            // Started through the activity, so the result skips this fragment's onActivityResult.
            getActivity().startActivityForResult(intent, Constants.REQUESTCODE_FOR_GROUP_INFO);
        });

        mListView3.addView(itemView);
    }

    /**
     * 作业得分
     */
    private void addWorkOrderLayout() {
        // Only administrators see this entry; B52 team membership is not checked here.
        if (!FuncUtil.isAdministratorOfCurrentUser()) {
            return;
        }

        LinearLayout itemView = createItemView("作业得分", R.drawable.workorder, (View v) ->
        {
            Intent intent = new Intent(getContext(), B52TaskOrderActivity.class);
            startActivity(intent);
        });
        mListView3.addView(itemView);
    }

    /**
     * B52班级统计
     */
    private void addReadTJLayout() {
        // Both checks must pass: the team is an RWX school team and the user is an administrator.
        if (!FuncUtil.isRWXSchoolTeamOfCurrentTeam()) {
            return;
        }

        if (!FuncUtil.isAdministratorOfCurrentUser()) {
            return;
        }

        LinearLayout itemView = createItemView("B52班级统计", R.drawable.rwxorder, (View v) ->
        {
            Intent intent = new Intent(getContext(), B52ReadCTJActivity.class);
            startActivity(intent);
        });
        mListView3.addView(itemView);
    }

    /**
     * B52 作业库
     */
    private void addWorkPoolLayout() {
        if (!FuncUtil.isRWXSchoolTeamOfCurrentTeam()) {
            return;
        }

        if (!FuncUtil.isAdministratorOfCurrentUser()) {
            return;
        }

        LinearLayout itemView = createItemView("B52作业库", R.drawable.workpool, (View v) ->
        {
            Intent intent = new Intent(getContext(), B52TaskPoolActivity.class);
            intent.putExtra("action", B52TaskPoolActivity.ActionType_EDIT);
            startActivity(intent);
        });
        mListView3.addView(itemView);
    }

    /**
     * 插入 仅群管理员可见 提示
     */
    private void addGroupTip(LinearLayout layout) {
        // An empty list gets no notice, so a user with no admin entries sees no heading without
        // entries under it.
        if (layout.getChildCount() == 0) {
            return;
        }

        TextView groupTipView = new TextView(getContext());
        groupTipView.setTextColor(Color.parseColor("#808080"));
        groupTipView.setBackgroundColor(Color.parseColor("#F7F8FA"));
        // Left padding of 13 dp and bottom padding of 3 dp, converted to pixels for the screen
        // density.
        groupTipView.setPadding(DensityUtil.dip2px(getContext(), 13), 0, 0, DensityUtil.dip2px(getContext(), 3));
        groupTipView.setText("以下信息仅群管理员可见");

        final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(groupTipView, 0, p);
    }

    private void loadInfo() {
        // The pool's run does the network work through getMyRecommend, which passes the response
        // on with publishProgress under a string key; onProgressUpdate dispatches on that key.
        OAHttpTaskPool pool = new OAHttpTaskPool() {

            String update_key_ice = "ice";
            String getMyRecommended = "getMyRecommended";
            String getMyRecommend = "getMyRecommend";
            String getbindingwxbyoauthid = "getbindingwxbyoauthid";

            //获取我推荐的学员
            private void getMyRecommend() {
                // Outside school teams no request is made; the entry being updated exists only for
                // RWX school teams, and onProgressUpdate returns early when that entry is absent.
                if (!FuncUtil.isSchoolTeamOfCurrentTeam()) {
                    return;
                }

                RequestParams params = new RequestParams();
                params.add("uid", getUsersInfoUtil().getUserInfo().uid);
                B52RecommendMemberList myRecommendResp = MiniOAAPI.startRequest("b52/getrecommendlistbyuser", params, B52RecommendMemberList.class);
                // A null response publishes nothing, so myRecommend keeps its previous value.
                if (myRecommendResp == null) {
                    return;
                }
                // values[0] is the key compared in onProgressUpdate and values[1] is the response.
                this.publishProgress(new Object[]{this.getMyRecommend, myRecommendResp});
            }

            @Override
            public OAHttpTaskParam run() {
                getMyRecommend();

                if (getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID) {
                    return new OAHttpTaskParam();
                }

                return new OAHttpTaskParam();
            }

            @Override
            protected void onProgressUpdate(Object[] values) {

                if (values[0].equals(getMyRecommend)) {
                    if (linearLayoutMyRecommend == null) {
                        return;
                    }

                    B52RecommendMemberList myRecommendResp = (B52RecommendMemberList) values[1];
                    // Example: a response with 3 entries stores the list and shows "3位" on the
                    // entry; an empty list is stored, but no count is shown.
                    myRecommend = myRecommendResp.list;
                    if (myRecommend.size() > 0) {
                        setItemValueText(linearLayoutMyRecommend, String.valueOf(myRecommendResp.list.size()) + "位");
                    }

                    return;
                }
            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam o = (OAHttpTaskParam) result;

                if (o.code == OnOAHttpTaskListener.STATE_ERROR) {

                }
            }
        };

        pool.execPool();
    }

    public void setGoTeamInteface(GoTeamInteface inteface) {
        mGoTeamInteface = inteface;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled join leaves the page unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUESTCODE_FOR_GROUP_JOIN) {
            // Missing extras default to 0 for both mid and tid.
            int mid = data.getIntExtra("mid", 0);
            int tid = data.getIntExtra("tid", 0);
            if (this.mGoTeamInteface != null) {
                // Switching teams is left to the host; with no host registered the result is
                // dropped.
                mGoTeamInteface.goTeam(tid, mid);
            }
        }
    }

    @Override
    protected int getViewRes() {
        return R.layout.fragment_me;
    }

}
