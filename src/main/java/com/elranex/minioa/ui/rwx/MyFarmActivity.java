/*
 * Builds a menu of rows grouped into linear sections, choosing the rows by member role, and
 * handles leaving the group. The invite row is added only when role is above 2 and the exit row
 * only when role is at most 3. The member list row and the orders row are always added. Leaving
 * takes two confirmation dialogs, then an AsyncTask calls DeleteTeamMember. On success the task
 * returns RESULT_OK with a "quit" flag and finishes the activity.
 */
package com.elranex.minioa.ui.rwx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.MemberListActivity;
import com.elranex.minioa.ui.SetItemBaseActivity;
import com.elranex.minioa.ui.TMTokenActivity;

public class MyFarmActivity extends SetItemBaseActivity {

    /**
     * Sections list1 to list5 from the layout; iniView clears each one before it adds rows.
     */
    private LinearLayout mListView1 = null;
    private LinearLayout mListView2 = null;
    private LinearLayout mListView3 = null;
    private LinearLayout mListView4 = null;
    private LinearLayout mListView5 = null;
    private TextView view_head_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_farm);
        initSystemBar(findViewById(R.id.view_header_mainlayout));
        iniView();
    }

    private void iniView() {
        view_head_title = (TextView) findViewById(R.id.view_head_title);
        view_head_title.setText("我的");

        mListView1 = (LinearLayout) findViewById(R.id.list1);
        mListView2 = (LinearLayout) findViewById(R.id.list2);
        mListView3 = (LinearLayout) findViewById(R.id.list3);
        mListView4 = (LinearLayout) findViewById(R.id.list4);
        mListView5 = (LinearLayout) findViewById(R.id.list5);

        // Clearing first means a second call to iniView rebuilds the rows instead of appending
        // duplicates.
        mListView1.removeAllViews();
        mListView2.removeAllViews();
        mListView3.removeAllViews();
        mListView4.removeAllViews();
        mListView5.removeAllViews();

        //邀请
        if (getUsersInfoUtil().getMember().role > 2) {
            // The role thresholds overlap: a role of exactly 3 gets both this invite row and the
            // exit row below, a role above 3 gets only invite, and a role of 2 or lower gets only
            // exit.
            View u = createItemView("邀请成员", R.drawable.user_new_add,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MyFarmActivity.this, TMTokenActivity.class);
                            startActivity(intent);
                        }
                    });
            mListView1.addView(u);
        }
        //群成员
        View u = createItemView("群成员", R.drawable.chengyuan,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyFarmActivity.this, MemberListActivity.class);
                        // The "type" extra passes a fixed label string to the member list screen.
                        intent.putExtra("type", "名字顺序");
                        startActivity(intent);
                    }
                });
        mListView1.addView(u);

        //退出开心农场
        if (getUsersInfoUtil().getMember().role <= 3) {
            View item = createItemView("退出开心农场", R.drawable.user_new_exit,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            delTeamTip();
                        }
                    });
            mListView1.addView(item);
        }

        //我的订单
        View item = createItemView("我的订单", R.drawable.account, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyFarmActivity.this, MyFarmOrderActivity.class);
                startActivity(intent);
            }
        });
        mListView2.addView(item);


        // Hides the divider (R.id.line) of a section's last row so the section does not end on a
        // separator, and hides any section that has no rows. Section 2 always holds the orders
        // row, so it is shown. This method adds nothing to sections 3 and 4, so both end up
        // hidden.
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

        if (mListView4.getChildCount() > 0) {
            mListView4.getChildAt(mListView4.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
            mListView4.setVisibility(View.VISIBLE);
        } else {
            mListView4.setVisibility(View.GONE);
        }
    }

    /**
     * This is the first of two confirmations; its positive button only opens the second dialog and
     * does not leave yet.
     */
    private void delTeamTip() {
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
        alertdialogbuilder.setTitle("提示");
        alertdialogbuilder.setMessage("确定退出当前群？");
        alertdialogbuilder.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        delTeamConfirm();
                    }
                }
        );
        alertdialogbuilder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertdialogbuilder.create();
        alert.show();
        // AlertDialog creates its buttons only when it is shown, so styling must come after
        // show(); the null check covers a dialog without a negative button.
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setBackgroundResource(R.drawable.alertdialog_negative_btn_bg);
            negativeButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private void delTeamConfirm() {
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
        alertdialogbuilder.setTitle("确定");
        // The second confirmation names the current team from the login user, so the member sees
        // which group they are leaving.
        alertdialogbuilder.setMessage("再次确认退出群【" + getUsersInfoUtil().getLoginUser().TeamName + "】？");
        alertdialogbuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        UIHelper.ToastMessage(MyFarmActivity.this, "正在退出...");
                        // THREAD_POOL_EXECUTOR runs the delete in parallel instead of queuing it
                        // behind other AsyncTasks on the default serial executor.
                        new AsyncTaskDelete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
        );
        alertdialogbuilder.setNegativeButton("否",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertdialogbuilder.create();
        alert.show();
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setBackgroundResource(R.drawable.alertdialog_negative_btn_bg);
            negativeButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Runs the leave request in the background and reports the outcome through publishProgress,
     * not through the return value, which is always null.
     */
    class AsyncTaskDelete extends AsyncTask<Integer, Integer, String> {

        private JSON json;

        public AsyncTaskDelete() {
        }

        @Override
        protected String doInBackground(Integer... arg0) {
            // Removes the current member by mid, with the second argument fixed at 2. A null JSON
            // counts as failure and any non-null result counts as success; the content is not
            // checked.
            json = MiniOAAPI.DeleteTeamMember(getUsersInfoUtil().getMember().mid, 2);
            if (json != null) {
                // publishProgress delivers 1 or 0 to onProgressUpdate on the main thread, where
                // the toast and finish() run.
                publishProgress(1);
            } else {
                publishProgress(0);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (progress[0] == 0) {
                UIHelper.ToastMessage(MyFarmActivity.this, "退出失败");
            } else {
                UIHelper.ToastMessage(MyFarmActivity.this, "退出成功");
                // RESULT_OK with "quit" set to true tells a caller that started this screen for a
                // result that the member has left.
                Intent intent = new Intent();
                intent.putExtra("quit", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
