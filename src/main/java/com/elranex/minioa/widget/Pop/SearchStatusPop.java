/*
 * A dialog that looks up a single status by the number typed into its content field and opens its
 * detail screen. onComfirm rejects empty or non-integer input with an in-dialog tip, hides the
 * keyboard, and starts an OAHttpTask. That task fetches the status through MiniOAAPI.GetStatus,
 * and its hooks lock the buttons and show a spinner while the request runs. A result is accepted
 * only if its category is 4 and it belongs to the current team. It is then wrapped as a one-item
 * StatusesList and passed to WeiboDailyDetailActivity for result MainActivity.ITEM_REFRESH before
 * the dialog hides.
 */
package com.elranex.minioa.widget.Pop;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

public class SearchStatusPop extends MultifunDialog {

    static public SearchStatusPop getInstance(Context context) {
        return new SearchStatusPop(context, R.style.dialog2);
    }
    public SearchStatusPop(Context context) {
        super(context);
    }

    public SearchStatusPop(Context context, int theme) {
        super(context, theme);
    }

    protected SearchStatusPop(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void iniView() {
        super.iniView();
        setCanceledOnTouchOutside(false);    //点击外部
    }

    @Override
    protected void onComfirm() {
        String lid = mContentTV.getText().toString();
        // Empty input and anything Integer.parseInt rejects both stop here with a tip. For
        // example, "12a" or a number beyond int range shows the error, "007" becomes 7, and "-5"
        // is sent as -5.
        if (StringUtils.IsNullOrEmpty(lid)) {
            showTip("工单号不能为空");
            return;
        }
        int sid ;
        try {
            sid = Integer.parseInt(lid);
        }catch (Exception e){
            showTip("工单号错误");
            return;
        }
        // The keyboard is hidden only after the input has passed validation.
        FuncUtil.hideSoftInput(mContentTV);
        searchData( sid );
    }

    private void searchData( final int sid){

        new OAHttpTask(){
            // Set only when run succeeds. onPostExecute reads it only when the code is not
            // STATE_ERROR.
            Statuses sta;
            @Override
            public OAHttpTaskParam run() {

                JSON json = MiniOAAPI.GetStatus(sid);
                // A null response is reported as a network error, and a non-empty "error" field is
                // passed through as the tip text.
                if (json==null){
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }else{
                    String ret=json.getString("error");
                    if (!StringUtils.IsNullOrEmpty(ret)){
                        return OAHttpTaskParam.CreateErrorParam(ret);
                    }else{
                        sta =new Statuses(json);
                    }
                }
                return new OAHttpTaskParam();
            }

            @Override
            protected void onPreExecute() {
                // Both buttons are disabled and the spinner shown while the lookup runs.
                // onPostExecute undoes this on every outcome.
                mCancel.setEnabled(false);
                mComfirm.setEnabled(false);
                mloading.setVisibility(View.VISIBLE);

            }

            @Override
            protected void onPostExecute(Object o) {
                mCancel.setEnabled(true);
                mComfirm.setEnabled(true);
                mloading.setVisibility(View.GONE);
                OAHttpTaskParam oaHttpTaskParam=(OAHttpTaskParam) o;
                if(oaHttpTaskParam.code == OnOAHttpTaskListener.STATE_ERROR){
                    showTip(oaHttpTaskParam.error);
                }else {
                    // A status from another team or of a category other than 4 is reported with
                    // the same tip as malformed input, so the user is not told that it exists.
                    if (sta.category!=4|| sta.member.getTid()!= UIHelper.getUsersInfoUtil().getTeam().tid){
                        showTip("工单号错误");
                        return;
                    }
                    StatusesList list=new StatusesList();
                    list.add(sta);

                    Bundle bundle=new Bundle();
                    // The detail screen gets the single status under "list", with "pos" 0 pointing
                    // at it.
                    bundle.putSerializable("list",list);
                    bundle.putInt("pos",0);
                    Intent intent =new Intent(getContext(), WeiboDailyDetailActivity.class);
                    intent.putExtras(bundle);
                    ((Activity)mContext).startActivityForResult(intent,MainActivity.ITEM_REFRESH);
                    hide();

                }
            }
        }.exec();
    }

    @Override
    protected int getViewResouceID() {
        return R.layout.view_searchstatus_dialog;
    }
}
