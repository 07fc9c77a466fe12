/*
 * Holds static helpers that run when the user enters or works in a team. Each helper reads the
 * current user, member and team from the UsersInfoUtil that UIHelper returns, so that state must
 * be loaded first. Network work runs in the run method of an OAHttpTask or OAHttpTaskPool, and the
 * result comes back through a listener, onPostExecute or onProgressUpdate, which decides what
 * dialog, popup or activity to open. Several reminders are throttled by values kept through
 * DbHelper, keyed by team or member id. Each value holds either the last bulletin id shown or the
 * last day shown, so a reminder appears once per bulletin or once per day.
 */
package com.elranex.minioa.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.entity.BulletinBoard;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.HistoryActivity;
import com.elranex.minioa.ui.b52.B52ReadBookActivity;
import com.elranex.minioa.widget.Pop.B52ReadWaringPop;
import com.elranex.minioa.widget.Pop.B52WorkWaringPop;
import com.elranex.minioa.widget.Pop.MessageDialogPop;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.Pop.PerfectAddressPop;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class TeamActionHelper {
    /**
     * 进入团队后更新成员信息，成功后显示公告板
     */
    public static void updateMemberInfo(Context ctx) {
        if(!FuncUtil.isVaildTeam())
            return;

        // The ids are copied into finals before the task is built, so the request uses the team
        // and member that were current at call time, even if the shared state changes before run
        // executes.
        final int tid = getUsersInfoUtil().getTeam().tid;
        final int mid = getUsersInfoUtil().getMember().mid;
        OAHttpTask oaHttpTask = new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                // The context is cast to Activity for LoginUtil, so callers must pass an Activity
                // context or the task fails with ClassCastException.
                LoginUtil lu = new LoginUtil((Activity) ctx);
                boolean result = lu.enterTeam(tid, mid);
                OAHttpTaskParam taskParam = new OAHttpTaskParam();
                // The boolean result of enterTeam reaches the listener through the tag field, and
                // onSuccess casts it back to Boolean.
                taskParam.tag = result;
                return taskParam;
            }
        };
        oaHttpTask.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
            @Override
            public void onSuccess(OAHttpTaskParam taskParam) {
                Boolean result = (Boolean) taskParam.tag;
                // The bulletin is checked only after entering the team succeeded; a false result
                // shows nothing.
                if(result) {
                    showBulletinBoard(ctx);
                }
            }
        });
        oaHttpTask.execPool();
    }

    /**
     * 显示团队公告板，同一公告只提示一次
     */
    public static void showBulletinBoard(Context context) {
        if(ListUtils.getSize(getUsersInfoUtil().getTeam().bulletinBoard) == 0 )
            return;

        // Only the first bulletin in the team's list is ever considered.
        BulletinBoard bulletinBoard = getUsersInfoUtil().getTeam().bulletinBoard.get(0);

        int boardId = bulletinBoard.id;
        String title = bulletinBoard.title;
        String content = bulletinBoard.content;

        // An id of 0 counts as no bulletin, so nothing is stored or shown.
        if(boardId == 0) return;

        // The last shown id is kept per team, for example under key board42 for tid 42, and reads
        // as "0" when nothing is stored.
        String key = "board"+ getUsersInfoUtil().getTeam().tid;
        String dbBoardId = DbHelper.getValue(context, key, "0");

        // Example: stored "17" with boardId 17 returns silently, while boardId 18 stores "18"
        // before showing, so each new bulletin shows once however the dialog is closed. The stored
        // text must parse as an integer.
        if(Integer.valueOf(dbBoardId) == boardId) return;
        DbHelper.setValue(context, key, String.valueOf(boardId));

        showMessage(context, title, content);
    }


    /**
     * Shows a single-button notice that touching outside does not close; a null or empty title
     * falls back to the fixed default title.
     */
    public static void showMessage(Context context, String title, String content) {
        MessageDialogPop messageDialogPop = new MessageDialogPop(context);
        messageDialogPop.setTouchClosePop(false);
        messageDialogPop.setSingleBtnModel();
        messageDialogPop.setTitleText(StringUtils.IsNullOrEmpty(title)? "公告" : title);
        messageDialogPop.setTipText(content);
        messageDialogPop.setConfirmText("知道了");
        messageDialogPop.show();
    }


    /**
     * All reads go through this accessor, so they always use whatever UIHelper returns at that
     * moment rather than a copy held here.
     */
    private static UsersInfoUtil getUsersInfoUtil() {
        return UIHelper.getUsersInfoUtil();
    }

    /**
     * Fetches reading and homework warnings for the current team and acts on at most one kind, in
     * priority order: the homework popup, then for roles above 2 the fallen-behind readers popup
     * when redcard is 1, and otherwise an event posted on the default EventBus.
     */
    public static void setB52ReadWaring(Context context, View anchorView) {
        if (!FuncUtil.isSchoolTeamOfCurrentTeam())
            return;

        OAHttpTaskPool oaHttpTaskPool = new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                // Roles below 3 send their own uid and higher roles send -1. For example, role 2
                // with uid 500 sends userid 500, and role 3 sends -1.
                int userId = getUsersInfoUtil().getMember().role < 3 ? getUsersInfoUtil().getUserInfo().uid : -1;
                RequestParams param = new RequestParams();
                param.add("teamid", getUsersInfoUtil().getTeam().tid);
                param.add("userid", userId);
                JSON json = MiniOAAPI.startRequest("b52/b52waring", param);
                return OAHttpTaskParam.get(json);
            }
        };
        oaHttpTaskPool.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
            @Override
            public void onSuccess(OAHttpTaskParam taskParam) {
                // A reply that isSuc rejects ends the call with nothing shown.
                if(!taskParam.isSuc())
                    return;

                JSON data = taskParam.data;

                List<JSON> readWarings = data.getList("list");
                List<JSON> workWarings = data.getList("worklist");
                int redCard = data.getInt("redcard");

                // Homework warnings take precedence: a non-empty worklist ends the handling here,
                // even when that popup is suppressed for today, so read warnings and the red card
                // are not looked at.
                if (ListUtils.getSize(workWarings) > 0) {
                    showWorkReadWaringPop(context, workWarings);
                    return;
                }

                if(ListUtils.getSize(readWarings) == 0)
                    return;

                // The popup needs both redcard 1 and a role above 2; every other case with read
                // warnings falls through to the event post.
                if(redCard == 1 &&
                        getUsersInfoUtil().getMember().role > 2) {
                    showDismissWaringPop(context, readWarings);
                    return;
                }

                EventBus.getDefault().post(new BusMessage("ACTIOIN_READ_WARING"));

                FuncUtil.isB52_1_Grade(getUsersInfoUtil().getTeam().tid);
            }
        });

        oaHttpTaskPool.execPool();
    }

    /**
     * Builds a daily tip for the current user by finding their uid in the list. The remaining
     * count is threshold minus bookscount, for example 10 - 7 = 3 books.
     */
    private static void showB52Grade1TipPop(Context context, List<JSON> list) {
        // The key is per member, so each member of a team on this device is tracked separately.
        String key = "b52grade1readwaring_" + getUsersInfoUtil().getMember().mid;;
        String today = DateUtil.toShortDateString(new Date());
        String dbDate = DbHelper.getValue(context, key, "");
        if(dbDate.equals(today))
            return;

        String tipString = "";
        for (JSON item : list) {
            if(item.getInt("userid") == getUsersInfoUtil().getUserInfo().uid) {
                int bookscount = item.getInt("bookscount");
                tipString = "你离升级到二阶段只差  " + (item.getInt("threshold") - bookscount) + " 本书，加油！";
                break;
            }
        }

        // When no entry matches the uid the tip stays empty, nothing is stored, and a later call
        // the same day can still show it.
        if(StringUtils.IsNullOrEmpty(tipString))
            return;

        // The day is stored just before showing, so closing the dialog does not bring it back
        // until the next day.
        DbHelper.setValue(context, key, today);

        MessageDialogPop messageDialogPop = new MessageDialogPop(context);
        messageDialogPop.setTouchClosePop(false);
        messageDialogPop.setSingleBtnModel();
        messageDialogPop.setTitleText("温馨提示");
        messageDialogPop.setTipText(tipString);
        messageDialogPop.setConfirmText("知道了");
        messageDialogPop.setIcon(R.drawable.waring_b);
        messageDialogPop.show();
    }

    /**
     * Shows the list of members who fell behind in reading, at most once per team per day. The day
     * is stored before the popup opens.
     */
    private static void showDismissWaringPop(Context context, List<JSON> list) {
        String key = "b52dismisswaring_" + getUsersInfoUtil().getTeam().tid;
        String today = DateUtil.toShortDateString(new Date());
        String dbDate = DbHelper.getValue(context, key, "");
        if(dbDate.equals(today))
            return;

        DbHelper.setValue(context, key, today);

        B52ReadWaringPop b52ReadWaringPop = new B52ReadWaringPop(context);
        b52ReadWaringPop.setTouchClosePop(false);
        b52ReadWaringPop.setTitleText(null);
        b52ReadWaringPop.setConfirmText("知道了");
        if (FuncUtil.isB52_Read100_Grade_OfCurrentTeam()) {
            b52ReadWaringPop.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // With the cancel button hidden, confirm is the only button.
        b52ReadWaringPop.setCancelBtnVisible(View.GONE);
        b52ReadWaringPop.setTipText("读书掉队成员：");

        b52ReadWaringPop.setIcon(R.drawable.waring_r);

        b52ReadWaringPop.setDataList(list);

        b52ReadWaringPop.show();
    }

    /**
     * Same once-per-team-per-day pattern as the reading popup, but it lists members whose homework
     * is not up to standard and uses the yellow icon.
     */
    private static void showWorkReadWaringPop(Context context, List<JSON> list) {
        String key = "b52workreadwaring_" + getUsersInfoUtil().getTeam().tid;
        String today = DateUtil.toShortDateString(new Date());
        String dbDate = DbHelper.getValue(context, key, "");
        if(dbDate.equals(today))
            return;

        DbHelper.setValue(context, key, today);

        B52WorkWaringPop b52WorkWaringPop = new B52WorkWaringPop(context);
        b52WorkWaringPop.setTouchClosePop(false);
        b52WorkWaringPop.setTitleText(null);
        b52WorkWaringPop.setConfirmText("知道了");
        if (FuncUtil.isB52_Read100_Grade_OfCurrentTeam()) {
            b52WorkWaringPop.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        b52WorkWaringPop.setCancelBtnVisible(View.GONE);
        b52WorkWaringPop.setTipText("作业不达标成员：");

        b52WorkWaringPop.setIcon(R.drawable.waring_y);

        b52WorkWaringPop.setDataList(list);

        b52WorkWaringPop.show();
    }

    /**
     * Once per team per day, roles above 2 get the member list with a button that opens
     * B52ReadBookActivity. Other roles get a short centered message whose details button opens the
     * same activity.
     */
    private static void showReadWaringPop(Context context, List<JSON> list) {
        String key = "b52readwaring_" + getUsersInfoUtil().getTeam().tid;
        String today = DateUtil.toShortDateString(new Date());
        String dbDate = DbHelper.getValue(context, key, "");
        if(dbDate.equals(today))
            return;

        DbHelper.setValue(context, key, today);

        if(getUsersInfoUtil().getMember().role > 2 ) {
            B52ReadWaringPop b52ReadWaringPop = new B52ReadWaringPop(context);
            b52ReadWaringPop.setTouchClosePop(false);
            b52ReadWaringPop.setTitleText(null);
            b52ReadWaringPop.setConfirmText("知道了");
            b52ReadWaringPop.setCancelText("读书统计");
            b52ReadWaringPop.setOnCanceListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, B52ReadBookActivity.class);
                    context.startActivity(intent);
                }
            });

            b52ReadWaringPop.setIcon(R.drawable.waring_y);

            b52ReadWaringPop.setDataList(list);

            b52ReadWaringPop.show();

        } else {
            MessageDialogPop messageDialogPop = new MessageDialogPop(context);
            messageDialogPop.setTouchClosePop(false);

            messageDialogPop.setTitleText(null);
            messageDialogPop.setTipText("阅读进度不达标");
            messageDialogPop.setConfirmText("知道了");
            messageDialogPop.setCancelText("详情");
            messageDialogPop.setTipGravity(Gravity.CENTER_HORIZONTAL);
            messageDialogPop.setOnCanceListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, B52ReadBookActivity.class);
                    context.startActivity(intent);
                }
            });
            messageDialogPop.setIcon(R.drawable.waring_y);
            messageDialogPop.show();
        }
    }

    /**
     * 进入团队时加载所有人员，本地已有则不再加载
     */
    public static void loadMember(Context context) {
        // Nothing is loaded when FuncUtil.getMemberVisible is false.
        if(!FuncUtil.getMemberVisible())
            return;

        final int memberId = getUsersInfoUtil().getMember().mid;
        final int teamId = getUsersInfoUtil().getTeam().tid;
        // A local count above zero for this member and team, queried with the same third argument
        // 1 that getMembers receives, means the members are already stored and no request is made.
        int count = MemberDbHelper.getMemberCount(context, memberId, teamId, 1);
        if(count > 0) {
            return;
        }

        OAHttpTask oaHttpTask = new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                // getMembers is called only for its effect; the task returns null and no listener
                // is set.
                MiniOAAPI.getMembers(context, teamId, memberId, 1);
                return null;
            }
        };
        oaHttpTask.execPool();
    }

    private static void delMember(List<JSON> list) {
        // Returns on a null or empty list; otherwise one pooled task deletes each listed mid in
        // turn, passing 3 with every call.
        if(list == null || list.size() == 0)
            return;
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                for(JSON item : list) {
                    MiniOAAPI.DeleteTeamMember(item.getInt("mid"), 3);
                }
                return null;
        }}.execPool();
    }

    public static void taskHistory(Context ctx){
        // The reminder runs only when all four conditions hold, including a valid team whose tid
        // is not Constants.RWX_TEAM_ID.
        boolean visible = FuncUtil.isWgAPP() &&
                FuncUtil.isVaildTeam() &&
                getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID &&
                FuncUtil.getRibaoVisible();
        if (!visible)
            return;

        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                //取一次服务器，有未完成的记录才提醒用户，一天只提醒一次
                //已经在当天提醒过则不提醒了。
                SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd",Locale.ENGLISH);
                // An empty stored value means the reminder was never shown. Days are compared as
                // yyyyMMdd numbers, which keep calendar order, so a stored day equal to or later
                // than today skips the server call.
                String lastShowDate = DbHelper.getValue(ctx, "lastShowHistory");
                if(!lastShowDate.equals("") &&
                        Integer.parseInt(fmt.format(new Date())) <= Integer.parseInt(lastShowDate))
                return null;

                List<?>  list = MiniOAAPI.getRibaoHistory();
                // The day is saved only when records exist, so an empty result lets a later call
                // the same day ask the server again.
                if (list.size() > 0) {
                    DbHelper.setValue(ctx, "lastShowHistory", fmt.format(new Date()));
                    // publishProgress hands over to onProgressUpdate below, which opens the
                    // history screen.
                    publishProgress();
                }
                return OAHttpTaskParam.get();
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                // ctx must be an Activity because of the cast used for the slide-up transition.
                Intent intent = new Intent(ctx, HistoryActivity.class);
                ctx.startActivity(intent);
                ((Activity)ctx).overridePendingTransition(R.anim.push_up_in, 0);
            }
        }.execPool();
    }


    /**
     * 修改真实姓名提示操作。
     */
    public static void modifyTrueNameTip(Context context) {
        if(!FuncUtil.isSchoolTeamOfCurrentTeam())
            return;

        //大于5天不用管
        if(DateUtil.getGapCount(UIHelper.getUsersInfoUtil().getTeam().adddate, new Date()) > 5)
            return;

        //如果真实名字和用户名不相同就不提示了。
        if(!getUsersInfoUtil().getMember().truename.equals(getUsersInfoUtil().getUserInfo().username))
            return;

        //设置当前成员的提示key
        String key = "modifynametip_" + getUsersInfoUtil().getMember().mid;
        //当用户已经设置过名字或者今天已经提示过了，就不提示
        String modifystatus = DbHelper.getValue(context, key, "0");
        if (modifystatus.equals("1") || modifystatus.equals(DateUtil.toShortDateString(new Date())))
            return;

        //下次提示是明天
        DbHelper.setValue(context, key, DateUtil.toShortDateString(new Date()));
        // The input dialog is prefilled with the member's current team name. Empty input shows a
        // toast and leaves the dialog open.
        MultifunDialog multifunDialog = MultifunDialog.getInstance(context);
        multifunDialog.setComfirmBtnText("修改");
        multifunDialog.setCancelBtnText("取消");
        multifunDialog.setOnComfirmInputListener((dialog, inputText, tag) -> {
            if (StringUtils.IsNullOrEmpty(inputText)) {
                UIHelper.ToastMessage(context, "名字不能为空");
                return;
            }
            // The dialog is closed before the request starts, so success or failure is reported
            // only by toast.
            dialog.dismiss();

            new OAHttpTaskPool() {
                @Override
                public OAHttpTaskParam run() {
                    // tid and mid are read when run executes, not when the dialog opened.
                    return OAHttpTaskParam.get(MiniOAAPI.Team_UpdateMemberTrueName(getUsersInfoUtil().getTeam().tid, getUsersInfoUtil().getMember().mid, inputText));
                }

                @Override
                protected void onPostExecute(Object result) {
                    OAHttpTaskParam taskParam = (OAHttpTaskParam) result;

                    // On failure the key keeps today's date, so the tip can return on a later day.
                    if (!taskParam.isSuc()) {
                        UIHelper.ToastMessage(context, taskParam.error);
                        return;
                    }

                    UIHelper.ToastMessage(context, "设置成功");
                    // Storing "1" stops this tip for good for this member. The new name is also
                    // written into the cached login user and member, so the name check above sees
                    // it without a reload.
                    DbHelper.setValue(context, key, "1");
                    getUsersInfoUtil().getLoginUser().TrueName = inputText;
                    getUsersInfoUtil().getMember().truename = inputText;
                }
            }.execPool();
        });
        multifunDialog.showTextDialog("设置我在本群的名字", getUsersInfoUtil().getMember().truename);
        multifunDialog.setSingleLineModel();
    }

    public static void showPerfectAddressPop(Context context) {
        new PerfectAddressPop(context).show();
    }

}
