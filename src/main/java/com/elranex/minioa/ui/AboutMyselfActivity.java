package com.elranex.minioa.ui;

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
import android.widget.Toast;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.appraise.ResumeArchivesListActivity;
import com.elranex.minioa.ui.hr.VisitCoWorkerActivity;
import com.elranex.minioa.ui.mail.MailMainActivity;
import com.elranex.minioa.ui.rwx.MyLearnTaskActivity;
import com.elranex.minioa.util.FuncUtil;

/**
 * Profile ("my") screen built from two item lists; which rows appear depends on team id, member
 * role and team settings, and unread counts turn rows' red dots on or off.
 */
public class AboutMyselfActivity extends PeopleInfoBaseActivity {

    private LinearLayout myArchLayout = null, myLearnTaskLayout = null;
    /**
     * Handed back on every finish(), so callers always get RESULT_OK; after a successful team exit
     * it carries quit=true.
     */
    private Intent intentReturn = new Intent();
    /**
     * Latest unread mail count from handleUnread(); passed to the mail screen as UnReadCount.
     */
    private int mUnReadMailCount = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_myself);

        initSystemBar(findViewById(R.id.view_header_mainlayout));

        iniView();
        iniChildView();
        // Runs after the rows exist, because the callback only marks rows whose fields are
        // non-null.
        handleUnread();
    }

    private void iniView() {
        TextView view_head_tab = (TextView) findViewById(R.id.view_head_title);
        view_head_tab.setText(getUsersInfoUtil().getTeam().teamname + "-我的");

        mListView1 = (LinearLayout) findViewById(R.id.list1);
        mListView2 = (LinearLayout) findViewById(R.id.list2);
    }

    private void iniChildView() {
        // Both lists are cleared first so a second call does not duplicate rows.
        mListView1.removeAllViews();
        mListView2.removeAllViews();
        // Call order sets row order in mListView1; every add method writes there, so mListView2
        // ends up empty and hidden.
        addMemberInfoLayout();
        addArchivesLayout();
        addZoneLayout();
        addMailLayout();
        addMyVisitCoWorkerView();
        addExitTeamView();
        // The last row's divider is hidden so the list doesn't end in a stray line; an empty list
        // is hidden entirely.
        if(mListView1.getChildCount() > 0)
        {
            mListView1.getChildAt(mListView1.getChildCount()-1).findViewById(R.id.line).setVisibility(View.GONE);
            mListView1.setVisibility(View.VISIBLE);
        }
        else
        {
            mListView1.setVisibility(View.GONE);
        }

        if(mListView2.getChildCount() > 0)
        {
            mListView2.getChildAt(mListView2.getChildCount()-1).findViewById(R.id.line).setVisibility(View.GONE);
            mListView2.setVisibility(View.VISIBLE);
        }
        else
        {
            mListView2.setVisibility(View.GONE);
        }
    }

    private void addMemberInfoLayout() {
        LinearLayout linearLayout = createItemView("我的名片", R.drawable.user_info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutMyselfActivity.this, MeTeamActivity.class);
                intent.putExtra("mid", getUsersInfoUtil().getMember().mid);
                intent.putExtra("from", "main");
                startActivityForResult(intent, Constants.REQUESTCODE_FOR_ME_TEAM);
            }
        });
        mListView1.addView(linearLayout);
    }

    private void addArchivesLayout() {
        // Archives only for team 378 and a member whose departmentlevel is 0; otherwise
        // myArchLayout stays null and handleUnread skips it.
        boolean canView = getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID && getUsersInfoUtil().getMember().departmentlevel == 0;
        if (!canView) {
            return;
        }

        myArchLayout = createItemView("我的档案", R.drawable.archives_0, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AboutMyselfActivity.this, ResumeArchivesListActivity.class);
                intent.putExtra("TargetMember", getUsersInfoUtil().getMember());
                AboutMyselfActivity.this.startActivity(intent);
            }
        });
        mListView1.addView(myArchLayout);
    }

    /**
     * Not called from iniChildView, so myLearnTaskLayout stays null and its red point is never
     * set.
     */
    private void addLearnTaskLayout() {
        if (!FuncUtil.isSchoolTeamOfCurrentTeam()) { //只有学校群才有作业
            return;
        }

        myLearnTaskLayout = createItemView("我的作业", R.drawable.zhiliao, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AboutMyselfActivity.this, MyLearnTaskActivity.class);
                startActivityForResult(intent, Constants.REQUESTCODE_FOR_MYLEARNTASK);
            }
        });
        mListView1.addView(myLearnTaskLayout);
    }

    LinearLayout linearLayoutZone;

    private void addZoneLayout() {
        linearLayoutZone = createItemView("我的空间", R.drawable.zone_2, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent2 = new Intent(AboutMyselfActivity.this, ZoneActivity.class);
                intent2.putExtra("mid", getUsersInfoUtil().getMember().mid);
                // -1 means no pending message type; the extra is only sent, and reply/at counts
                // only cleared, when one is set.
                if (newMessageType != -1) {
                    intent2.putExtra("newMessageType", newMessageType);
                }
                startActivity(intent2);
                if (newMessageType != -1) {
                    clearUnreadCount();
                }
                // Reset after opening so the red point and extra are not reused on the next tap.
                newMessageType = -1;

                setItemRedPoint(linearLayoutZone, false);

            }
        });
        mListView1.addView(linearLayoutZone);
    }

    private LinearLayout myVisitCoworkerLayout;

    private void addMyVisitCoWorkerView() {
        int tid = UIHelper.getUsersInfoUtil().getTeam().tid;
        // The row exists only for teams 378 and 1, and only when testingwaterstype is non-zero.
        boolean needcontrol = tid == Constants.RWX_TEAM_ID || tid == Constants.TEST_TEAM_ID;
        if (!needcontrol) {
            return;
        }
        if (UIHelper.getUsersInfoUtil().getTeamSetting().testingwaterstype == 0) {
            return;
        }


        myVisitCoworkerLayout = createItemView("我的投石问路", R.drawable.classifymember, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AboutMyselfActivity.this, VisitCoWorkerActivity.class);
                intent.putExtra("tid", getUsersInfoUtil().getTeam().tid);
                intent.putExtra("uid", getUsersInfoUtil().getUserInfo().uid);
                // targetuid 0 is passed alongside the member's own uid.
                intent.putExtra("targetuid", 0);
                AboutMyselfActivity.this.startActivity(intent);
            }
        });
        mListView1.addView(myVisitCoworkerLayout);
    }

    private void clearUnreadCount() {
        UIHelper.cleanUnreadCount("reply", 0);
        UIHelper.cleanUnreadCount("at", 0);
    }

    LinearLayout linearLayoutShengpi;

    /**
     * The listener is built before the visibility check but only attached when the row is shown.
     */
    private void addMailLayout() {
        View.OnClickListener myOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the mail screen is not opened and only a toast is shown.
                if (!netUtil.isConnect(AboutMyselfActivity.this)) {
                    Toast.makeText(AboutMyselfActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), MailMainActivity.class);
                intent.putExtra("UnReadCount", mUnReadMailCount);
                AboutMyselfActivity.this.startActivityForResult(intent, Constants.REQUESTCODE_FOR_MAIL);
            }
        };
        int cfg_module_verify = getUsersInfoUtil().getTeam().cfg_module_verify;
        // Mail shows only for enterprise teams with cfg_module_verify == 1; null otherwise so
        // handleUnread skips it.
        boolean showEmail = FuncUtil.isEnterpriseTeamOfCurrentTeam() && cfg_module_verify == 1;
        if (!showEmail) {
            linearLayoutShengpi = null;
            return;
        }
        linearLayoutShengpi = createItemView("我的微邮件", R.drawable.mail, myOnClickListener);
        mListView1.addView(linearLayoutShengpi);

    }

    private void addExitTeamView() {
        // Members with role 4 get no exit row.
        if (getUsersInfoUtil().getMember().role == 4) {
            return;
        }
        LinearLayout item_team_del = createItemView(EXITTEAM, R.drawable.user_new_exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delTeamTip();
            }
        });
        mListView1.addView(item_team_del);
    }

    /**
     * First of two confirmations before leaving the team; "下一步" leads to delTeamConfirm().
     */
    private void delTeamTip() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("提示");
        alertBuilder.setMessage("确定退出当前群？");
        alertBuilder.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delTeamConfirm();
            }
        });
        alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
        // Styling needs the button, which exists only after show(); the null check guards a
        // missing button.
        Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setBackgroundResource(R.drawable.alertdialog_negative_btn_bg);
            btn.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private void delTeamConfirm() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("确定");
        alertBuilder.setMessage("再次确认退出群【" + getUsersInfoUtil().getLoginUser().TeamName + "】？");
        alertBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UIHelper.ToastMessage(AboutMyselfActivity.this, "正在退出...");
                // Thread pool executor, so the request does not queue behind other AsyncTasks on
                // the serial executor.
                new AsyncTaskDelete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        alertBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
        Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setBackgroundResource(R.drawable.alertdialog_negative_btn_bg);
            btn.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Removes the current member from the team on a worker thread and reports through
     * onProgressUpdate, since doInBackground always returns null.
     */
    class AsyncTaskDelete extends AsyncTask<Integer, Integer, String> {
        private JSON json;

        public AsyncTaskDelete() {
        }

        protected String doInBackground(Integer... params) {
            // A null result is treated as failure; any non-null JSON counts as success without
            // further checks.
            json = MiniOAAPI.DeleteTeamMember(getUsersInfoUtil().getMember().mid, 2);
            if (json != null) {
                // publishProgress moves the outcome to the UI thread: 1 success, 0 failure.
                publishProgress(1);
            } else {
                publishProgress(0);
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            if (progress[0] == 0) {
                UIHelper.ToastMessage(AboutMyselfActivity.this, "退出失败");
            } else {


                UIHelper.ToastMessage(AboutMyselfActivity.this, "退出成功");
                // Set before finish() so the result intent carries quit=true.
                intentReturn.putExtra("quit", true);
                finish();
            }
        }
    }

    /**
     * Every exit path, including back, reports RESULT_OK with intentReturn.
     */
    public void finish() {
        setResult(RESULT_OK, intentReturn);
        super.finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results do not refresh unread counts.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Returning from the card screen needs no refresh; the second REQUESTCODE_FOR_MAIL branch
        // can never be reached.
        if (requestCode == Constants.REQUESTCODE_FOR_ME_TEAM) {
        } else if (requestCode == Constants.REQUESTCODE_FOR_MAIL) {
            //读邮件需刷新
            handleUnread();
        } else if (requestCode == Constants.REQUESTCODE_FOR_MAIL) {
            handleUnread();
        } else if (requestCode == Constants.REQUESTCODE_FOR_MYLEARNTASK) {
            handleUnread();
        }
    }

    //处理未读消息、未处理邮件数
    private int newMessageType = -1;

    /**
     * Fetches unread counts and sets each visible row's red point; rows that were not created are
     * null and skipped.
     */
    private void handleUnread() {
        getUnread(new OnOAHttpTaskListener() {
            @Override
            public void onSuccess(OAHttpTaskParam param) {
                JSON json = param.data;
                mUnReadMailCount = FuncUtil.getUnreadCountMail(json);
                if (linearLayoutShengpi != null) {
                    setItemRedPointBg(linearLayoutShengpi, R.drawable.mail_bg);
                    // Any unread mail shows only a dot, not a number.
                    setItemRedPoint(linearLayoutShengpi, mUnReadMailCount > 0);//微邮件的未读数目意义不大，直接显示为小红点
                }

                // The zone dot is always cleared here and newMessageType reset, so a zone tap then
                // sends no newMessageType.
                newMessageType = -1;
                if (linearLayoutZone != null) {
                    setItemRedPoint(linearLayoutZone, false);
                }

                // Read before the null check, so a missing key is read even when the row is
                // hidden.
                int iTestingWaters = json.getInt("testingwaters");
                //有新的投石问路记录，则需要提醒
                if (myVisitCoworkerLayout != null) {
                    setItemRedPoint(myVisitCoworkerLayout, iTestingWaters > 0);
                }

                if (myArchLayout != null) {
                    // Archive dot comes from the pending-appraise count held in users info, not
                    // from this response.
                    setItemRedPoint(myArchLayout, getUsersInfoUtil().mWaitAppraise > 0);
                }
                if (myLearnTaskLayout != null) {
                    setItemRedPoint(myLearnTaskLayout, !isFinishedLearnTask);
                }
            }
        });
    }
}
