/*
 * Shows a switch for the team's cfg_overtteamnumber setting (0 off, 1 on) and sends any change to
 * the server. iniView sets the switch from the cached team value. A toggle that matches the cache
 * is ignored; otherwise setOvertNumber shows a progress popup and makes the request on a new
 * thread. The response is posted to a Handler, which closes the popup, updates the cached team and
 * the team table on success, and resets the switch on failure.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.SwitchView;

public class TeamAdvancedSetActivity extends BaseActivity2 {
    private LinearLayout openTeamnumberLayout;
    private SwitchView openNumberSwitch;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teamadvancedset);
        initSystemBar(findViewById(R.id.view_header_mainlayout));
        iniView();
    }

    private void iniView() {
        setTitleText("群高级设置");

        openTeamnumberLayout = (LinearLayout) findViewById(R.id.openteamnumberlayout);
        openNumberSwitch = (SwitchView) findViewById(R.id.switchcheck_1);
        openNumberSwitch.setOn(getUsersInfoUtil().getTeam().cfg_overtteamnumber != 0);   //0关闭 1开启
        openNumberSwitch.setOnCheckedChangeListener(openOnCheckedChangeListener);
    }

    /**
     * Converts the switch state to 1 or 0. It skips the request when the value already equals the
     * cache, which also covers the switch being reset after a failed request.
     */
    private SwitchView.OnSwitchChangeListener openOnCheckedChangeListener = checked -> {
        int number = checked ? 1 : 0;
        if (getUsersInfoUtil().getTeam().cfg_overtteamnumber == number)
            return;

        setOvertNumber(number); //切换显示还是关闭
    };

    //显示还是关闭
    private void setOvertNumber(final int overtNumber) {
        popupWindow = UIHelper.ShowProssBarPop(this,
                openTeamnumberLayout, "正在处理...");
        // The Handler is created on the calling thread, so the popup and switch are updated there
        // rather than on the request thread.
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                JSON json = (JSON) msg.obj;
                // On failure the cached value is left alone, and the switch is set back to
                // match it.
                if (json == null || !StringUtils.IsNullOrEmpty(json.getString("error"))) {
                    openNumberSwitch.setOn(getUsersInfoUtil().getTeam().cfg_overtteamnumber != 0);
                    UIHelper.ToastMessage(TeamAdvancedSetActivity.this, "操作失败");
                    return;
                }

                getUsersInfoUtil().getTeam().cfg_overtteamnumber = overtNumber;
                DbHelper.updateTeamOvertNumber(TeamAdvancedSetActivity.this, overtNumber);  //更新team表
                UIHelper.ToastMessage(TeamAdvancedSetActivity.this, "操作成功");

            }
        };
        // The request runs off the calling thread. Its JSON result, possibly null, is delivered to
        // myHandler through msg.obj.
        new Thread() {
            public void run() {
                JSON json = MiniOAAPI.setOvertTeamnumber(
                        getUsersInfoUtil().getTeam().tid, overtNumber);
                Message msg = myHandler.obtainMessage();
                msg.obj = json;
                msg.sendToTarget();
            }
        }.start();
    }
}
