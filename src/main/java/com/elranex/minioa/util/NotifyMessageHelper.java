/*
 * Turns a push-notification payload carried by the launch intent into navigation. It pulls the
 * JSON from one of several places in the intent and parses it into a NotifyMessage. It then either
 * opens the matching screen or first asks the host, through NotifyMessageHelperInterface, to
 * switch to the message's team. handleNotifyMessage is the entry point: it parks the message in
 * the static mWaitHandleNotifyMessage and passes it, at once or after a postDelayed on mHelpView,
 * to the private scanNotifyMessage, which does the routing. Each handled message's time is stored
 * under Constants.CurrentNotyMessageTimeKey so the same notification is not acted on twice.
 */
package com.elranex.minioa.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.model.NotifyMessage;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.PlanListActivity;
import com.elranex.minioa.ui.TeamVerifyActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.ui.b52.B52GroupDetailActivity;
import com.elranex.minioa.ui.b52.FavoriteTodoDetailActivity;
import com.elranex.minioa.ui.mail.MailDetailActivity2;
import com.elranex.minioa.ui.todo.TodoShareCommentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessageHelper  {
    /**
     * Intent extra key for a payload that is already JSON; both handleNotifyMessage and
     * iniJpushIntent look here first.
     */
    private String NOTIFY_MESSGAE_KEY = "pushnotifymessage";
    private Context mContext;
    /**
     * Progress popup shown while a team switch is under way; closePop dismisses it and clears the
     * reference.
     */
    private PopupWindow myPopupWindow;
    private NotifyMessageHelperInterface mNotifyMessageHelperInterface;
    /**
     * Callbacks into the host screen: switchTeam asks it to change to team tid with member mid,
     * setIsCheckDismiss(false) is sent for AllowJoin messages, and onNeedShowWgTeamView is called
     * just before a team-scoped detail screen opens.
     */
    public interface NotifyMessageHelperInterface{
        void switchTeam(int tid, int mid);
        void setIsCheckDismiss(boolean bool);
        void onNeedShowWgTeamView();
    }

    /**
     * Anchors the progress popup and supplies the postDelayed queue for deferred routing, so it
     * must be set before handleNotifyMessage reaches a delayed branch.
     */
    private View mHelpView;
    /**
     * Starts as an empty Intent, so handleNotifyMessage finds no payload and returns until
     * setIntent supplies the launch intent; only setIntent(null) makes getIntent() return null.
     */
    private Intent mIntent = new Intent();

    public NotifyMessageHelper(Context context, View mHelpView, NotifyMessageHelperInterface mNotifyMessageHelperInterface){
        this.mHelpView = mHelpView;
        this.mContext = context;
        this.mNotifyMessageHelperInterface = mNotifyMessageHelperInterface;
    }

    public void setNotifyMessageHelperInterface(NotifyMessageHelperInterface mNotifyMessageHelperInterface){
        this.mNotifyMessageHelperInterface = mNotifyMessageHelperInterface;
    }

    public void setHelpView(View mHelpView){
        this.mHelpView = mHelpView;
    }

    private Intent getIntent(){
        return mIntent;
    }

    public void setIntent(Intent intent){
        this.mIntent = intent;
    }

    /**
     * If dismiss throws, the exception is printed and myPopupWindow keeps its reference.
     */
    public void closePop(){
        if(myPopupWindow != null) {
            try {
                myPopupWindow.dismiss();
                myPopupWindow = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showPop(String tname){
        // Dismisses any earlier popup first so only one progress popup is held at a time.
        closePop();
        myPopupWindow= UIHelper.ShowProssBarPop(mContext, mHelpView, "正在切换到[" + tname + "]...");
    }

    public void showPopByTitle(String title){
        closePop();
        myPopupWindow= UIHelper.ShowProssBarPop(mContext, mHelpView, title);
    }


    /**
     * Searches three places in order: the pushnotifymessage extra (returned as is, unparsed), the
     * intent's data URI, then the JMessageExtra string extra. A payload found in the URI or
     * JMessageExtra is parsed as a JSON object and must have a non-empty msg_id; its n_extras
     * field is returned, which is an empty string when that field is absent. Returns null when
     * nothing is found, msg_id is missing, or the text is not valid JSON.
     */
    public String iniJpushIntent(Intent intent){
        String extras = intent.getStringExtra(NOTIFY_MESSGAE_KEY);//推送消息附加消息 保存json格式消息
        if(!StringUtils.IsNullOrEmpty(extras)){
            Log.w("JPush", "推送通知消息附加消息 " + extras);
            return extras;
        }

        if(intent.getData() != null){
            extras = intent.getData().toString(); //华为 启动App的URI
            Log.w("JPush", "推送通知消息附加消息 华为: " + extras);
        }

        // JMessageExtra is consulted only when the data URI gave nothing.
        if(StringUtils.IsNullOrEmpty(extras) && intent.getExtras() != null){
            extras = intent.getExtras().getString("JMessageExtra");//fcm、oppo、vivo、华硕、小米平台
            Log.w("JPush", "推送通知消息附加消息 fcm、oppo、vivo、华硕、小米平台: " + extras);
        }

        Log.w("JPush", "厂商推送通知消息 " + extras);
        if(StringUtils.IsNullOrEmpty(extras)) return null;

        try {
            JSONObject json = new JSONObject(extras);
            String msgid = json.optString("msg_id");
            if(StringUtils.IsNullOrEmpty(msgid)) return null;

            String title = json.optString("n_title");
            String content = json.optString("n_content");
            String json展示通知 = json.optString("n_extras");
            Log.w("JPush", "推送通知消息附加消息 " + json展示通知);
            return json展示通知;

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Message awaiting routing. Being static, it is shared by every instance; scanNotifyMessage
     * clears it on entry, and a message left here after a team-switch request is routed by the
     * no-argument scanNotifyMessage.
     */
    private static NotifyMessage mWaitHandleNotifyMessage;

    public void handleNotifyMessage(){
        if (getIntent() == null) return;
        String isnotifymessage = getIntent().getStringExtra(NOTIFY_MESSGAE_KEY);//推送消息附加消息 保存json格式消息
        if(StringUtils.IsNullOrEmpty(isnotifymessage)){
            isnotifymessage = iniJpushIntent(getIntent());//从极光SDK里取出的消息体
            if(StringUtils.IsNullOrEmpty(isnotifymessage)){
                return;
            }
        }

        final NotifyMessage notifyMessage = JSON.parseObject(isnotifymessage,NotifyMessage.class);
        if (notifyMessage == null) return;
        // A message without a time falls back to messageid as its key, e.g. time 0 with messageid
        // 812 is tracked as 812. If both are 0 and nothing is stored yet, the default "0" matches
        // and the message is skipped.
        if (notifyMessage.time == 0) notifyMessage.time = notifyMessage.messageid;
        long mNotifyMessageTime = Long.parseLong(DbHelper.getValue(mContext, Constants.CurrentNotyMessageTimeKey, "0"));
        if(notifyMessage.time == mNotifyMessageTime) return;

        final String type = notifyMessage.type;
        if(!Category.MessageType.contain(type))
            return;

        mWaitHandleNotifyMessage = notifyMessage;
        // AllowJoin is routed after 50 ms whatever the current team, because scanNotifyMessage
        // requests the switch itself when needed.
        if (type.equals(Category.MessageType.AllowJoin.GetValue())) {
            mHelpView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Restores the captured message if the pending slot was cleared before this
                    // runnable ran, so the delayed scan still has something to route.
                    if (mWaitHandleNotifyMessage == null){
                        mWaitHandleNotifyMessage = notifyMessage;
                    }
                    scanNotifyMessage(mWaitHandleNotifyMessage);
                }
            },50);
            mNotifyMessageHelperInterface.setIsCheckDismiss(false);
            return;
        } else if(ignoreTeam(type)){
            scanNotifyMessage(mWaitHandleNotifyMessage);
            return;
        }


        // A team-bound message needs a non-zero messageid (NewApply is exempt), a non-zero tid and
        // a team name. Otherwise it stays pending, but nothing is scheduled.
        if (!(mWaitHandleNotifyMessage.type.equals(Category.MessageType.NewApply.GetValue()) || mWaitHandleNotifyMessage.messageid != 0)
                || mWaitHandleNotifyMessage.tid == 0
                || StringUtils.IsNullOrEmpty(mWaitHandleNotifyMessage.teamname)) return;

        // Already in the message's team, so route it after 50 ms.
        if(FuncUtil.isVaildTeam() && notifyMessage.tid == UIHelper.getUsersInfoUtil().getTeam().tid) {
            mHelpView.postDelayed(() -> {
                if (mWaitHandleNotifyMessage == null){
                    mWaitHandleNotifyMessage = notifyMessage;
                }
                scanNotifyMessage(mWaitHandleNotifyMessage);
            },50);
            return;
        }

        // In a different team: show the switching popup and ask the host to switch. The message
        // stays in mWaitHandleNotifyMessage until scanNotifyMessage() is called.
        mHelpView.postDelayed(() -> {
            if (mWaitHandleNotifyMessage == null){
                mWaitHandleNotifyMessage = notifyMessage;
            }

            showPop(notifyMessage.teamname);
            mNotifyMessageHelperInterface.switchTeam(notifyMessage.tid, notifyMessage.mid);
        },200);
    }

    /**
     * Routes whatever handleNotifyMessage left pending; does nothing when the slot is empty.
     */
    public void scanNotifyMessage(){
        scanNotifyMessage(mWaitHandleNotifyMessage);
    }

    /**
     * Types whose screens open regardless of the current team; handleIgnoreTeamMessage needs a
     * branch for each one, or the message is recorded but nothing opens.
     */
    private boolean ignoreTeam(String type) {
        if(type.equals(Category.MessageType.B52Reply.GetValue())) return true;
        if(type.equals(Category.MessageType.B52ReadReply.GetValue())) return true;
        if(type.equals(Category.MessageType.TodoReply.GetValue())) return true;
        if(type.equals(Category.MessageType.B52ShareReadBook.GetValue())) return true;
        if(type.equals(Category.MessageType.ShareSchedule.GetValue())) return true;
        return false;
    }

    private void handleIgnoreTeamMessage(NotifyMessage notifyMessage) {
        String type = notifyMessage.type;
        if(type.equals(Category.MessageType.B52Reply.GetValue())) {
            Intent i = new Intent(getActivity(), B52GroupDetailActivity.class);
            i.putExtra("sid", notifyMessage.messageid);
            i.putExtra("showuserpop", false);
            i.putExtra("tid", 0);
            i.putExtra("clearunread", true);
            getActivity().startActivity(i);
        } else if(type.equals(Category.MessageType.TodoReply.GetValue()) || type.equals(Category.MessageType.B52ReadReply.GetValue())) {
            Intent intent = new Intent(mContext, TodoShareCommentActivity.class);
            intent.putExtra("id", notifyMessage.messageid);
            intent.putExtra("category", type.equals(Category.MessageType.B52ReadReply.GetValue())  ? Category.TODOCOMMENT_TYPE_READ : Category.TODOCOMMENT_TYPE_TODO);
            getActivity().startActivity(intent);
        } else if(type.equals(Category.MessageType.B52ShareReadBook.GetValue())) {
            Intent intent = new Intent(mContext, FavoriteTodoDetailActivity.class);
            intent.putExtra("id", notifyMessage.messageid);
            getActivity().startActivity(intent);
        } else if(type.equals(Category.MessageType.ShareSchedule.GetValue())) {
            Intent intent = new Intent(mContext, PlanListActivity.class);
            // obj is parsed as a short date and reformatted into the year-month-day pattern the
            // plan list receives.
            intent.putExtra("date", DateUtil.formatDate("yyyy年MM月dd日", DateUtil.formatShortDate(notifyMessage.obj)));
            intent.putExtra("uid", UIHelper.getUsersInfoUtil().getUserInfo().uid);
            intent.putExtra("ismyself", true);
            intent.putExtra("isJishi", true);
            intent.putExtra("type", "schedule");
            getActivity().startActivity(intent);
        }
    }

    /**
     * Routes one message. Its time is written to the store in every branch except when the message
     * belongs to another team, so that message can be scanned again after a switch.
     */
    private void scanNotifyMessage(final NotifyMessage notifyMessage){
        if(notifyMessage == null){
            return;
        }

        mWaitHandleNotifyMessage = null;
        // Repeats the duplicate check because the message may have been handled by another path
        // while this call waited in a delayed runnable.
        long mNotifyMessageTime = Long.parseLong(DbHelper.getValue(mContext, Constants.CurrentNotyMessageTimeKey, "0"));
        if(notifyMessage.time == mNotifyMessageTime) return;

        final String type = notifyMessage.type;
        // Unknown types are recorded so the same notification is not rechecked.
        if(!Category.MessageType.contain(type)) {
            DbHelper.setValue(mContext, Constants.CurrentNotyMessageTimeKey, "" + notifyMessage.time);
            return;
        }

        if(ignoreTeam(type)) {
            DbHelper.setValue(mContext, Constants.CurrentNotyMessageTimeKey, "" + notifyMessage.time);
            handleIgnoreTeamMessage(notifyMessage);
            return;
        }


        // Team-opening messages only need a team switch, requested after 200 ms when tid differs
        // from the current team; no screen is opened.
        if(type.equals(Category.MessageType.OpenTeam.GetValue())|| type.equals(Category.MessageType.AllowJoin.GetValue())){
            DbHelper.setValue(mContext, Constants.CurrentNotyMessageTimeKey, "" + notifyMessage.time);
            final int tid = notifyMessage.tid;
            if(tid != UIHelper.getUsersInfoUtil().getTeam().tid) {
                final int mid = notifyMessage.mid;
                mHelpView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPop(notifyMessage.teamname);
                        mNotifyMessageHelperInterface.switchTeam(tid, mid);
                    }
                }, 200);
            }
            return;
        }

        // A message for another team returns without recording its time.
        if(notifyMessage.tid != UIHelper.getUsersInfoUtil().getTeam().tid)
            return;

        // Recorded before the messageid checks below, so a mail or generic message with messageid
        // <= 0 is marked handled and never retried.
        DbHelper.setValue(mContext, Constants.CurrentNotyMessageTimeKey, "" + notifyMessage.time);
        if(type.equals(Category.MessageType.NewMail.GetValue()) || type.equals(Category.MessageType.MailReply.GetValue())){
            if (notifyMessage.messageid <= 0) return;
            mNotifyMessageHelperInterface.onNeedShowWgTeamView();
            // 1 for a reply, 2 for a new mail.
            int mailType = type.equals(Category.MessageType.MailReply.GetValue()) ? 1 : 2;
            Intent intent = new Intent(mContext, MailDetailActivity2.class);
            intent.putExtra("itemId", notifyMessage.messageid);
            intent.putExtra("mailType", mailType);
            getActivity().startActivity(intent);
        }

        else if(type.equals(Category.MessageType.WeiBO.GetValue())){
            mNotifyMessageHelperInterface.onNeedShowWgTeamView();
            Bundle bundle = new Bundle();
            // Passes through the "list" extra from the launch intent. Without it (an intent with no
            // extras) the screen loads the status by the message's id.
            bundle.putSerializable("list", getIntent().getSerializableExtra("list"));
            bundle.putInt("pos", 0);
            Intent intent = new Intent(mContext, WeiboDailyDetailActivity.class);
            intent.putExtras(bundle);
            if (bundle.getSerializable("list") == null)
                intent.putExtra("sid", notifyMessage.messageid);
            // The back* extras default to the current team's tid and the current member's mid when
            // the launch intent lacks them.
            intent.putExtra("backtid",getIntent().getIntExtra("backtid", UIHelper.getUsersInfoUtil().getTeam().tid));
            intent.putExtra("backteamname",getIntent().getStringExtra("backteamname"));
            intent.putExtra("backmid",getIntent().getIntExtra("backmid", UIHelper.getUsersInfoUtil().getMember().mid));
            intent.putExtra("backlogo",getIntent().getStringExtra("backlogo"));
            getActivity().startActivityForResult(intent, MainActivity.ITEM_REFRESH);
        }

        else if(type.equals(Category.MessageType.NewApply.GetValue())){
            mNotifyMessageHelperInterface.onNeedShowWgTeamView();
            Intent intent = new Intent(mContext, TeamVerifyActivity.class);
            getActivity().startActivity(intent);
        }
        else {
            // Any other known type opens the status detail by messageid.
            if (notifyMessage.messageid <= 0) return;
            mNotifyMessageHelperInterface.onNeedShowWgTeamView();
            Intent intent = new Intent(mContext, WeiboDailyDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("list", null);
            bundle.putInt("pos", 0);
            intent.putExtras(bundle);
            intent.putExtra("sid", notifyMessage.messageid);
            getActivity().startActivityForResult(intent, MainActivity.ITEM_REFRESH);
        }
        // Reached only after a branch has started a screen; the early returns on messageid <= 0
        // skip this transition.
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.base_slide_remain);
    }

    /**
     * mContext must be an Activity, or this cast throws ClassCastException.
     */
    private Activity getActivity(){
        return (Activity)mContext;
    }
}
