/*
 * Builds the HR menu screen as up to three groups of rows in linearLayout1 to linearLayout3. Which
 * rows appear depends on the current team id, the enterprise and develop team flags, the member's
 * role, department role and childhr values, and the room counts passed in by intent. Each row
 * opens another screen through its own listener. An empty group is hidden, and the divider under a
 * group's last row is removed. Meanwhile a background task fetches the team member count and
 * appends it to the title.
 */
package com.elranex.minioa.ui.hr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.rokhcore.util.RokhUtil;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.MemberListActivity;
import com.elranex.minioa.ui.SetItemBaseActivity;
import com.elranex.minioa.ui.TrialEvaluationListActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.NetUtil;

public class HRActivity extends SetItemBaseActivity {

    protected LinearLayout linearLayout1;
    protected LinearLayout linearLayout2;
    protected LinearLayout linearLayout3;

    private TextView view_head_title;
    /**
     * Set in initData before iniView builds the rows; the leave listeners use it to build their
     * intents when clicked.
     */
    private Context mContext;
    private boolean isAddTryOverMemberMenu = false;

    private OnClickListener onPCFunClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            UIHelper.ToastMessage(HRActivity.this, "此功能只能在pc端使用");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr);

        initSystemBar(findViewById(R.id.view_header_mainlayout));

        initData();
        iniView();
    }

    private void initData() {
        mContext = HRActivity.this;
    }

    private void iniView() {
        view_head_title = (TextView) findViewById(R.id.view_head_title);
        view_head_title.setText(getUsersInfoUtil().getTeam().teamname);
        linearLayout1 = (LinearLayout)findView(R.id.linearLayout1);
        linearLayout2 = (LinearLayout)findView(R.id.linearLayout2);
        linearLayout3 = (LinearLayout)findView(R.id.linearLayout3);

        addContain1ChildView();

        addContain2ChildView();

        // The third group, a note about features kept for PC, appears only for the RWX team.
        if(getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID) {
            addContain3ChildView();
        }

        AsyncTaskExt asyncTaskExt = new AsyncTaskExt();
        // The thread pool executor lets this run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        asyncTaskExt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void addContain1ChildView() {
        // Clears the group first so calling this again rebuilds the rows instead of appending
        // duplicates.
        linearLayout1.removeAllViews();
        LinearLayout layout1 = createItemView("部门统计", R.drawable.user_qun, new OnClickListenerImp("部门顺序"));
        linearLayout1.addView(layout1);

        if(getLateItemVisible()) {
            LinearLayout layoutLateHire = createItemView("最近入职", R.drawable.late_in, new OnClickListenerImp("最近一年入职"));
            linearLayout1.addView(layoutLateHire);

            LinearLayout layoutLateFire = createItemView("最近离职", R.drawable.late_out, new OnClickListenerImp("最近一年离职"));
            linearLayout1.addView(layoutLateFire);
        }

        // The member change log needs an enterprise team and either role above 2 or departmentrole
        // 1.
        if(FuncUtil.isEnterpriseTeamOfCurrentTeam() && (getUsersInfoUtil().getMember().role > 2||getUsersInfoUtil().getMember().departmentrole==1)) {
            LinearLayout layout1_1 = createItemView("人员变动记录", R.drawable.memberchange, new OnMemberChangeClickListener());
            linearLayout1.addView(layout1_1);
        }

        if(FuncUtil.isEnterpriseTeamOfCurrentTeam()) {
            LinearLayout layout1_2 = createItemView("工龄统计", R.drawable.user_entry, new OnClickListenerImp("入职顺序"));
            linearLayout1.addView(layout1_2);
        }

        if (getUsersInfoUtil().getTeam().cfg_vipteam != 2)
        {
            LinearLayout layout2 = createItemView("生日统计", R.drawable.user_btd, new OnClickListenerImp("生日顺序"));
            linearLayout1.addView(layout2);
        }

        // The subsidiary row is offered only to RWX team members with childhr 1, and opens
        // HRSubActivity.
        if (getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID && getUsersInfoUtil().getMember().childhr == 1) {
            LinearLayout layout3 = createItemView("示例集团.子公司", R.drawable.highclass, view -> {
                Intent it3 = new Intent(getContext(), HRSubActivity.class);
                startActivity(it3);
            });
            linearLayout1.addView(layout3);
        }

        // A group with no rows is hidden; otherwise the divider of the last row is hidden, e.g.
        // with 3 rows the child at index 2 loses its R.id.line.
        int childCount1 = linearLayout1.getChildCount();
        if(childCount1 == 0) {
            linearLayout1.setVisibility(View.GONE);
        } else {
            linearLayout1.setVisibility(View.VISIBLE);
            linearLayout1.getChildAt(childCount1-1).findViewById(R.id.line).setVisibility(View.GONE);
        }
    }

    /**
     * True only for the RWX or test team, and only when the member's role is above 2 or
     * departmentrole is 1.
     */
    private boolean getLateItemVisible() {
        int tid = getUsersInfoUtil().getTeam().tid;
        return
                (tid == Constants.RWX_TEAM_ID || tid == Constants.TEST_TEAM_ID)
                && (getUsersInfoUtil().getMember().role > 2 || getUsersInfoUtil().getMember().departmentrole == 1);
    }

    private void addContain2ChildView() {
        linearLayout2.removeAllViews();

        addCreatLeaveView();
        addLeaveTJView();

        addVisitCoworkerReportView();
        int childCount2 = linearLayout2.getChildCount();
        if(childCount2 == 0) {
            linearLayout2.setVisibility(View.GONE);
        } else {
            linearLayout2.setVisibility(View.VISIBLE);
            linearLayout2.getChildAt(childCount2-1).findViewById(R.id.line).setVisibility(View.GONE);
        }
    }

    private void addContain3ChildView() {
        linearLayout3.removeAllViews();

        TextView textView = new TextView(this);
        textView.setText("招聘申请、考勤系统、员工档案、请发工资条功能请在PC端使用");
        textView.setTextColor(Color.parseColor("#aaaaaa"));
        textView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        // The padding is 10dp converted to pixels; the left edge gets 10 extra pixels and the top
        // gets none.
        int padding = DensityUtil.dip2px(this,10);
        textView.setPadding(padding + 10,0,padding,padding);
        linearLayout3.addView(textView);
    }

    private void addLeaveTJView() {
        if (getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID && ! FuncUtil.isDevelopTeamOfCurrentTeam()) {
            return;
        }

        // The statistics row needs rooms of either kind, e.g. room0 = 0 and room1 = 2 gives 2 and
        // shows the row.
        int roomCount = getIntent().getIntExtra("room0", 0) + getIntent().getIntExtra("room1", 0);
        if (roomCount <= 0) {
            return;
        }

        LinearLayout layout13 = createItemView("请假统计", R.drawable.icon_leave_count, new OnLeaveTJClickListener());
        linearLayout2.addView(layout13);
    }

    private void addCreatLeaveView() {
        if (getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID && ! FuncUtil.isDevelopTeamOfCurrentTeam()) {
            return;
        }

        int roomCount0 = getIntent().getIntExtra("room0", 0);
        int roomCount1 = getIntent().getIntExtra("room1", 0);

        // Unlike the statistics row, the leave row depends only on room0 being positive.
        if (roomCount0 <= 0) {
            return;
        }

        LinearLayout layout13 = createItemView("请    假", R.drawable.icon_leave, new OnClickLeaveListener());
        linearLayout2.addView(layout13);
    }

    private void addLeaveCXView() {
        if (getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID && ! FuncUtil.isDevelopTeamOfCurrentTeam()) {
            return;
        }

        LinearLayout layout12 = createItemView("请假查询", R.drawable.user_btd, new OnLeaveSearchClickListener());
        linearLayout2.addView(layout12);
    }

    private void addVisitCoworkerReportView() {
        if(getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID){
            if(!FuncUtil.isDevelopTeamOfCurrentTeam()){
                return;
            }
        }
    }

    private void showV5Page(String pageName, String pageParam) {
        RokhUtil.showRokhPage(this, getUsersInfoUtil().getLoginInfoString(), pageName, pageParam);
    }

    /**
     * Fetches the team member count off the main thread. It stores the JSON in a field and then
     * calls publishProgress, so onProgressUpdate can update the title on the UI thread. A null
     * response skips the update, and exceptions are only logged.
     */
    class AsyncTaskExt extends AsyncTask<Integer, Integer, String> {
        JSON json = null;

        @Override
        protected String doInBackground(Integer... params) {
            try {
                System.out.println("AsyncTaskExtActivity");

                json = MiniOAAPI.Team_MemberCount(getUsersInfoUtil().getMember().tid);

                if (json == null) {
                    return "";
                }
                publishProgress();
            } catch (Exception e) {
                Log.i("AsyncTaskAt",Log.getStackTraceString(e));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
			int membercount = json.getInt("membercount");
			// membercount2 defaults to -1 when absent; if present it is shown in place of
			// membercount, e.g. membercount 30 and membercount2 28 give a title of the team name
			// followed by 28.
			int onlinecount = json.getInt("membercount2", -1);

            view_head_title.setText(getUsersInfoUtil().getTeam().teamname + " - " +  (onlinecount != -1 ? onlinecount : membercount) + "人");
        }
    }

    /**
     * Opens MemberListActivity with the sort type given at construction. For RWX team members with
     * childhr 0 it also adds sub = 0.
     */
    class OnClickListenerImp implements OnClickListener {
        String type = "";

        public OnClickListenerImp(String type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            Intent it = new Intent(HRActivity.this,MemberListActivity.class);
            it.putExtra("type", type);

            if(getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID && getUsersInfoUtil().getMember().childhr==0) {
                it.putExtra("sub", 0);
            }
            startActivity(it);
        }
    }

    class OnMemberChangeClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            NetUtil net = new NetUtil();
            // Checks connectivity before opening the change log and shows a toast instead when
            // offline.
            if (!net.isConnect(HRActivity.this)) {
                Toast.makeText(HRActivity.this,R.string.network_not_connected,Toast.LENGTH_SHORT).show();
                return;
            }

            Intent it = new Intent(HRActivity.this, MemberChangeLogActivity.class);
            // Unlike OnClickListenerImp, this adds sub = 0 for every RWX team member, whatever
            // their childhr value.
            if(getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID)
                it.putExtra("sub", 0);
            startActivity(it);
        }
    }

    class OnLeaveTJClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, HRLeaveWeekCalendarActivity.class);
            // uid 0 is passed to the leave calendar screen.
            intent.putExtra("uid", 0);
            startActivity(intent);
        }
    }

    private class OnClickLeaveListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, HRLeaveListActivity.class);
            // Forwards the "rooms" extra this activity received, unchanged, to the leave list.
            intent.putExtra("rooms", getIntent().getSerializableExtra("rooms"));
            startActivity(intent);
        }
    }

    private class OnClickTrialevaluationListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(mContext, TrialEvaluationListActivity.class);
            startActivity(it);
        }
    }

    class OnLeaveSearchClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(HRActivity.this, HRLeaveReportActivity.class);
            startActivity(it);
        }
    }
}
