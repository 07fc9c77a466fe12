/*
 * Shows on/off switches for the current member's notification settings and saves each change to
 * the server as soon as it is flipped. onCreate prepares the context, loading dialog and inflater,
 * then asks "teams/getteamsetting" for the member's mid. Only when that call succeeds is the reply
 * parsed into mMessageNotifyModel and initView run, so the rows are built from loaded values. Each
 * row is inflated from the same layout, starts on when its model field equals 1, and gets an
 * OnSwitchChangeLis that holds its key. Flipping a switch sends just that key with 1 or 0 to
 * "teams/teamsetting". The customer-service group row appears only when
 * FuncUtil.isKeFuTeamOfCurrentTeam() returns true.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.model.MessageNotifyModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.LoadingDialog;
import com.elranex.minioa.widget.SwitchView;

import java.util.HashMap;

/**
 * 消息通知设置
 */
public class MessageNotifyActivity extends BaseActivity2 {

    /**
     * These strings are sent as request parameter names when the matching switch changes.
     */
    private final String NOTIFY_AT = "notify_at";
    private final String NOTIFY_REPLY = "notify_reply";
    private final String NOTIFY_MAIL = "notify_mail";
    private final String NOTIFY_APPLY = "notify_apply";
    private final String NOTIFY_NEWBBS = "notify_newbbs";

    private Context mContext;
    private LoadingDialog mLoadingDialog;

    private LayoutInflater mInflater;

    /**
     * Stays null until the settings request succeeds; every init*View method reads it, so they may
     * run only after parsing.
     */
    private MessageNotifyModel mMessageNotifyModel;

    private LinearLayout mContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_notify);

        initData();

        // Runs after initData because the request callbacks use mContext and mLoadingDialog.
        getTeamSettingData();
    }

    private void initData() {
        setTitleText("消息通知");
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext);
        mInflater = LayoutInflater.from(mContext);
    }

    private void initView() {
        // Looked up only once data has arrived, since rows are added to it only at that point.
        mContentLayout = (LinearLayout) findView(R.id.layout);

        initAtView();

        initReplyView();

        initMailView();

        initApplyView();

        initNewBbsView();
    }

    private void initAtView() {
        // With a null root the item's own layout_* attributes are not applied; addView then gives
        // it default LinearLayout parameters.
        LinearLayout itemLayout = (LinearLayout) mInflater.inflate(R.layout.view_switch_layout, null, false);
        TextView tip = (TextView) itemLayout.findViewById(R.id.tip);
        tip.setText("@通知");
        SwitchView switchView = (SwitchView) itemLayout.findViewById(R.id.switchview);
        // Only the value 1 shows the switch as on; 0 or any other number shows it off.
        switchView.setOn(mMessageNotifyModel.getNotify_at() == 1);
        switchView.setOnCheckedChangeListener(new OnSwitchChangeLis(NOTIFY_AT));
        mContentLayout.addView(itemLayout);
    }

    private void initReplyView() {
        LinearLayout itemLayout = (LinearLayout) mInflater.inflate(R.layout.view_switch_layout, null, false);
        TextView tip = (TextView) itemLayout.findViewById(R.id.tip);
        tip.setText("回复通知");
        SwitchView switchView = (SwitchView) itemLayout.findViewById(R.id.switchview);
        switchView.setOn(mMessageNotifyModel.getNotify_reply() == 1);
        switchView.setOnCheckedChangeListener(new OnSwitchChangeLis(NOTIFY_REPLY));
        mContentLayout.addView(itemLayout);
    }

    private void initMailView() {
        LinearLayout itemLayout = (LinearLayout) mInflater.inflate(R.layout.view_switch_layout, null, false);
        TextView tip = (TextView) itemLayout.findViewById(R.id.tip);
        tip.setText("邮件通知");
        SwitchView switchView = (SwitchView) itemLayout.findViewById(R.id.switchview);
        switchView.setOn(mMessageNotifyModel.getNotify_mail() == 1);
        switchView.setOnCheckedChangeListener(new OnSwitchChangeLis(NOTIFY_MAIL));
        mContentLayout.addView(itemLayout);
    }

    private void initApplyView() {
        LinearLayout itemLayout = (LinearLayout) mInflater.inflate(R.layout.view_switch_layout, null, false);
        TextView tip = (TextView) itemLayout.findViewById(R.id.tip);
        tip.setText("审批通知");
        SwitchView switchView = (SwitchView) itemLayout.findViewById(R.id.switchview);
        switchView.setOn(mMessageNotifyModel.getNotify_apply() == 1);
        switchView.setOnCheckedChangeListener(new OnSwitchChangeLis(NOTIFY_APPLY));
        mContentLayout.addView(itemLayout);
    }

    private void initNewBbsView() {
        // For teams where isKeFuTeamOfCurrentTeam() is false, no row is added and notify_newbbs
        // can't be changed from this screen.
        if (!FuncUtil.isKeFuTeamOfCurrentTeam()) {
            return;
        }
        LinearLayout itemLayout = (LinearLayout) mInflater.inflate(R.layout.view_switch_layout, null, false);
        TextView tip = (TextView) itemLayout.findViewById(R.id.tip);
        tip.setText("客服群通知");
        SwitchView switchView = (SwitchView) itemLayout.findViewById(R.id.switchview);
        switchView.setOn(mMessageNotifyModel.getNotify_newbbs() == 1);
        switchView.setOnCheckedChangeListener(new OnSwitchChangeLis(NOTIFY_NEWBBS));
        mContentLayout.addView(itemLayout);
    }

    private void setTeamSettingData(final String key, final int value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mid", "" + getUsersInfoUtil().getMember().mid);
        // Only the changed key is sent; for example, turning mail off posts mid plus
        // notify_mail=0.
        params.put(key, "" + value);
        NetRequest.startRequest("teams/teamsetting", params, new ResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                // The switch keeps its new position whatever the result; only these toasts report
                // success or failure.
                ToastUtils.showMessage(mContext, "设置成功");
                mLoadingDialog.cancel();
            }

            @Override
            public void onLoading() {
                mLoadingDialog.show();
            }

            @Override
            public void onError(NetError error) {
                ToastUtils.showMessage(mContext, "设置失败");
                mLoadingDialog.cancel();
            }
        });
    }

    private void getTeamSettingData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mid", "" + getUsersInfoUtil().getMember().mid);
        NetRequest.startRequest("teams/getteamsetting", params, new ResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("HMY", "消息通知设置 result = " + result);
                // Parsed with fastjson; the model's getters then supply each switch's starting
                // state.
                mMessageNotifyModel = JSON.parseObject(result, MessageNotifyModel.class);
                mLoadingDialog.cancel();
                // Called on each successful load; only one load is started per onCreate, so the
                // rows are added once.
                initView();
            }

            @Override
            public void onLoading() {
                mLoadingDialog.show();
            }

            @Override
            public void onError(NetError error) {
                // On failure the dialog closes and no rows are built, leaving the layout empty
                // with no message.
                mLoadingDialog.cancel();
            }
        });
    }

    /**
     * One instance per switch, so each toggle reports the right setting key.
     */
    private class OnSwitchChangeLis implements SwitchView.OnSwitchChangeListener{

        String key = "";

        public OnSwitchChangeLis(String key) {
            this.key = key;
        }

        @Override
        public void onSwitchChanged(boolean status) {
            // Maps the switch state to the 1/0 values the server uses, matching the == 1 test used
            // when the rows are built.
            setTeamSettingData(key, status ? 1 : 0);
        }
    }

}
