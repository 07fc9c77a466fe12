/*
 * Shows the certificate number, company name and bound phone numbers returned by
 * "grasp/getgraspcert", and lets the user remove the binding. onCreate builds the views and then
 * calls loadData. The background run() of loadData fills mCert, mCompanyName and a task-local
 * list, and onPostExecute moves the list into mData, which MyAdapter reads. When the cached user
 * info has gjpreguser 0, the delete view is shown. Its confirm dialog calls delGjpBind, which
 * posts "grasp/delbindgjp" and closes the screen one second after a successful unbind.
 */
package com.elranex.minioa.ui.rwx;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.GJPPhoneItem;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.Pop.MessageDialogPop;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GJPUserInfoActivity extends BaseActivity2 {

    private TextView mCertTV;
    private TextView mCompanyNameTV;
    private ListView mListView;

    private MyAdapter mMyAdapter;
    private String mCert;
    private String mCompanyName;
    private List<GJPPhoneItem> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gjpuser_info);

        // Must run before loadData, because onPostExecute writes to mCertTV, mCompanyNameTV and
        // mMyAdapter, which are created here.
        iniView();

        loadData();
    }

    private void iniView() {
        setTitleText("证书信息");
        mCertTV = findView(R.id.cert);
        mCompanyNameTV = findView(R.id.name);
        mListView = findView(R.id.listview);
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // mData is null until the first load finishes, so the list starts with zero rows;
            // getItem assumes a position below this count.
            return (mData == null)? 0 : mData.size();
        }

        @Override
        public GJPPhoneItem getItem(int position) {

            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Holder's constructor stores itself as the row's tag, so a recycled row gets its
            // holder back in the else branch instead of looking up its views again.
            if(convertView == null){
                convertView = View.inflate(GJPUserInfoActivity.this, R.layout.item_phone, null);
                holder = new Holder(convertView);
            }else{
                holder = (Holder) convertView.getTag();
            }
            GJPPhoneItem item = getItem(position);
            holder.number.setText(item.phone);
            // Row numbers are 1-based, so the second item with "13800000000" is labelled "绑定手机2:
            // ".
            holder.name.setText(getPhoneType(position) + (position + 1) + ": ");

            return convertView;
        }

        /**
         * Labels a number as a bound phone (绑定电话) when it is shorter than 11 characters or starts
         * with "0", and otherwise as a bound mobile (绑定手机). For example, "01012345678" has 11
         * characters but starts with "0", so it gets 绑定电话.
         */
        private String getPhoneType(int position) {
            GJPPhoneItem item = getItem(position);
            String phone = item.phone;
            int len = phone.length();
            if(len < 11){
                return "绑定电话";
            }else if(phone.startsWith("0")){
                return "绑定电话";
            }else{
                return "绑定手机";
            }
        }
    }

    class Holder{
        TextView name;
        TextView number;

        public Holder(View view) {
            name = FuncUtil.findView(view, R.id.name);
            number = FuncUtil.findView(view, R.id.number);
            view.setTag(this);
        }
    }


    private void delGjpBind(){
        new OAHttpTask(){
            List<GJPPhoneItem> list;
            @Override
            public OAHttpTaskParam run() {

                RequestParams param = new RequestParams();
                JSON json = MiniOAAPI.startRequest("grasp/delbindgjp", param);
                return OAHttpTaskParam.get(json);
            }

            @Override
            protected void onPostExecute(Object obj) {
                OAHttpTaskParam param = (OAHttpTaskParam) obj;
                hideLoading();
                if(param.isSuc()){
                    // Updates the cached user info so that it matches the server-side unbinding.
                    getUsersInfoUtil().getUserInfo().gjpusertype = 0;
                    ToastUtils.showMessage(GJPUserInfoActivity.this, "解绑成功");
                    // finish() is scheduled on a Timer thread 1000 ms later, so the success toast
                    // shows before the screen closes.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);

                }else{
                    ToastUtils.showMessage(GJPUserInfoActivity.this, "解绑失败");
                }
            }

            @Override
            protected void onPreExecute() {
                showLoading();
            }
        }.execPool();
    }

    /**
     * The request runs only from the confirm button; cancelling or dismissing the dialog sends
     * nothing.
     */
    private void confirmDelBindGjp(){
        final MessageDialogPop pop = new MessageDialogPop(getContext());
        pop.setTouchClosePop(true);
        pop.setTitleText("提示");
        pop.setTipText("确定解除与该证书的绑定?");
        pop.setCancelText("取消");
        pop.setConfirmText("确定解除");
        pop.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               delGjpBind();
            }
        });
        pop.show();
    }

    /**
     * 加载证书信息
     */
    private void loadData() {
        new OAHttpTask(){
            List<GJPPhoneItem> list;
            @Override
            public OAHttpTaskParam run() {

                RequestParams param = new RequestParams();
                JSON json = MiniOAAPI.startRequest("grasp/getgraspcert", param);
                OAHttpTaskParam resultParam = OAHttpTaskParam.get(json);

                // The fields are filled only on success; on failure the list stays null and mCert
                // and mCompanyName keep their earlier values.
                if(resultParam.isSuc()){
                    String phoneList = json.getString("phonelist");
                    list = JSONArray.parseArray(phoneList, GJPPhoneItem.class);
                    mCert = json.getString("gjpnumber");
                    mCompanyName = json.getString("companyname");
                }
                return resultParam;
            }

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected void onPostExecute(Object obj) {
                // Runs whatever the result, so after a failed request the adapter gets a null list
                // and shows no rows.
                mCertTV.setText("用户证书：" + mCert);
                mCompanyNameTV.setText("公司名称：" + mCompanyName);
                mData = list;
                mMyAdapter.notifyDataSetChanged();
                View delgjp = findView(R.id.delgjp);
                // The delete view's visibility is changed only here, so when gjpreguser is not 0
                // it keeps its layout default.
                if(getUsersInfoUtil().getUserInfo().gjpreguser == 0) {
                    delgjp.setOnClickListener(v -> confirmDelBindGjp());
                    delgjp.setVisibility(View.VISIBLE);
                }
                hideLoading();
            }

        }.execPool();
    }

}
