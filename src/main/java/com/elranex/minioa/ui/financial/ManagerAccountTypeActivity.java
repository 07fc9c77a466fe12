/*
 * Lets the user view, add, rename, delete and drag-reorder their bookkeeping categories, keeping
 * the list in mData and the server in step. loadData fetches the list on a background task, caches
 * the raw response and swaps it into mData, which MyAdapter reads directly. Drops reorder mData in
 * place and then post the new id order; add and rename go through MessageEditDialogActivity and
 * come back in onActivityResult. Every change uses the same pattern: an OAHttpTask runs the
 * request in run() and updates the UI in onPostExecute.
 */
package com.elranex.minioa.ui.financial;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.account.AccountType;
import com.elranex.minioa.entity.account.AccountTypeData;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.MessageEditDialogActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class ManagerAccountTypeActivity extends BaseActivity2 {

    private DragSortListView mListView ;
    private View mProgressBar  ;
    private MyAdapter mMyAdapter ;
    private TextView mTip  ;
    /**
     * Starts as an empty list so the adapter reports zero rows before the first load finishes;
     * loadData later replaces this reference rather than filling it.
     */
    private List<AccountType> mData = new ArrayList<>()    ;

    /**
     * Moves the dragged row by removing it and reinserting at the drop index. For example, with
     * [A,B,C], from 0 to 2 gives [B,C] and then [B,C,A]. The order is sent to the server only when
     * the position really changed.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                AccountType item = mData.remove(from);
                mData.add(to, item);
                mMyAdapter.notifyDataSetChanged();
                // The response is not inspected here, so the local order stays as dropped whatever
                // the server answers.
                saveOrderType() ;
            }
        }
    };

    /**
     * Key under which the raw JSON of the last successful list load is stored through DbHelper.
     */
    private  String SAVE_TYPE_KEY = "accounttypelist" ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account_type);
        iniView() ;
        loadData() ;
    }

    private void iniView(){
        setTitleText("管理记账分类");
        mListView = findView(R.id.listview);
        mProgressBar = findView(R.id.pb_loading) ;
        mTip = findView(R.id.tip) ;
        mMyAdapter = new MyAdapter() ;
        // The float view manager and drop listener must be set before dragging can do anything:
        // the first builds the dragged image and the second applies the move.
        mListView.setDragEnabled(true);
        mListView.setFloatViewManager(new MyFloatViewManager());
        mListView.setDropListener(onDrop);
        mListView.setAdapter(mMyAdapter);
        mListView.setStartDragListener(new DragSortListView.StartDragListener() {
            @Override
            public void start(int pos) {
                dragTip() ;
            }
        });

        ImageView rightBtn = getTitleBar().getRightBtn();
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addType() ;
            }
        });
    }

    /**
     * Opens the edit dialog with no "message" or "extra", so onActivityResult sees no position and
     * saveAccountType creates a new entry.
     */
    private void addType(){
        Intent intent = new Intent(this, MessageEditDialogActivity.class);
        intent.putExtra("title", "添加记账分类");
        intent.putExtra("max", 6);
        intent.putExtra("canempty", false);
        intent.putExtra("tip", "新增一个记账分类（6字）");
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
    }

    /**
     * Shows the sorting hint at most three times in total: the stored counter goes 0, 1, 2 with a
     * toast each time, and once it reaches 3 no more toasts appear.
     */
    private void dragTip(){
        int tip = Integer.parseInt(DbHelper.getValue(this,"accounttypesorttip","0")) ;
        if(tip < 3) {
            UIHelper.ToastMessage(mContext, "按住图标后上下移动可排序", Toast.LENGTH_LONG);
            DbHelper.setValue(this,"accounttypesorttip",String.valueOf(++tip));
        }
    }

    private void showEditPopMenu(final int pos){
        // Rows whose sysid is 13 are refused here with a toast, so neither edit nor delete is
        // offered for them.
        if(mMyAdapter.getItem(pos).sysid == 13){
            UIHelper.ToastMessage(this,"系统分类不支持删改");
            return ;
        }

        PopStyleDialog menu = new PopStyleDialog(mContext) ;
        menu.addItemView("编辑",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editType(pos) ;
            }
        });
        menu.addHighlightItemView("删除", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delConfirm(pos);
            }
        });
        menu.show();
    }
    private void editType(final int pos){
        AccountType item = mMyAdapter.getItem(pos) ;
        Intent intent = new Intent(this, MessageEditDialogActivity.class);
        intent.putExtra("title", "编辑记账分类");
        intent.putExtra("max", 6);
        intent.putExtra("message", item.name);
        intent.putExtra("canempty", false);
        intent.putExtra("tip", "编辑记账分类（6字）");
        // The row position travels through the dialog as a string and returns in onActivityResult
        // as "extra", which is how the result finds the row to rename.
        intent.putExtra("extra", String.valueOf(pos));
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
    }
    private void delConfirm(final int pos){
        PopStyleDialog menu = new PopStyleDialog(this) ;
        menu.addHighlightItemView("删除分类", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delAccountType(pos);
            }
        });
        menu.setTipTitle("确定删除该记账分类？");
        menu.show();
    }

    /**
     * Joins the ids in current list order with commas, with no trailing comma. For example, ids 5,
     * 9, 2 give "5,9,2"; an empty list gives an empty string.
     */
    private String getIds(){
        String ids = "" ;
        for(int i=0;i< mData.size();i++){
            ids = ids + mData.get(i).id ;
            if(i!= mData.size()-1)
                ids += "," ;
        }
        return ids ;
    }

    private void loadData(){
        new OAHttpTask(){
            AccountTypeData mResponse ;
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                String data = MiniOAAPI.startRequestString("person/getpersonaccounttype",params);
                try {
                    // A parse failure leaves mResponse null, and the status is then derived from
                    // that null.
                    mResponse = JSON.parseObject(data, AccountTypeData.class);
                }    catch (Exception e){
                    mResponse = null ;
                }
                OAHttpTaskParam param = OAHttpTaskParam.get(mResponse);
                if(param.code == OnOAHttpTaskListener.STATE_SUCCEED){
                    // Runs on the background thread and only after a successful status, so the
                    // cache never holds a failed response.
                    DbHelper.setValue(ManagerAccountTypeActivity.this,SAVE_TYPE_KEY,data);
                }
                return param ;
            }

            @Override
            protected void onPreExecute() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {
                mProgressBar.setVisibility(View.GONE);
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    // Replaces the list reference; the adapter and the drop listener read mData
                    // each time, so they follow the new list.
                    mData = mResponse.list;
                } else
                    UIHelper.ToastMessage(ManagerAccountTypeActivity.this,param.error);

               mMyAdapter.notifyDataSetChanged();
                mTip.setVisibility(mMyAdapter.getCount() == 0?View.VISIBLE:View.GONE); ;
            }
        }.exec() ;
    }

    /**
     * pos is the row index captured when the menu opened. Both the id lookup in run() and the
     * removal afterwards use that index against the current mData.
     */
    private void delAccountType(final int pos){
        new OAHttpTask() {
            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(ManagerAccountTypeActivity.this,"正在删除...") ;
            }

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams() ;
                params.add("id",mMyAdapter.getItem(pos).id);
                NetDataBaseEntity response = MiniOAAPI.startRequest("person/removepersonaccounttype", params, NetDataBaseEntity.class);
                return OAHttpTaskParam.get(response);
            }
            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                // Only STATE_ERROR counts as failure; any other code removes the row locally.
                if(param.code == OnOAHttpTaskListener.STATE_ERROR){
                    UIHelper.ToastMessage(ManagerAccountTypeActivity.this,param.error) ;
                }else{
                    UIHelper.ToastMessage(ManagerAccountTypeActivity.this,"删除成功") ;
                    mData.remove(pos) ;
                    mMyAdapter.notifyDataSetChanged();
                }
            }
        }.exec() ;
    }

    private void saveOrderType(){
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams() ;
                params.add("ids",getIds());
                NetDataBaseEntity response = MiniOAAPI.startRequest("person/orderaccounttype", params, NetDataBaseEntity.class);
                return OAHttpTaskParam.get(response);
            }
        }.exec() ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Constants.REQUESTCODE_FOR_MESSAGE_DIALOG :
                int pos = -1 ;
                try{
                    // When "extra" is absent, as after adding, the parse throws and pos stays -1;
                    // this is harmless because saveAccountType only reads pos when edit is true.
                    pos = Integer.valueOf(data.getStringExtra("extra"));
                }catch (Exception e){}
                saveAccountType(data.getStringExtra("value"),data.getBooleanExtra("isedit",false),pos);
                break;
        }
    }

    private void saveAccountType(final  String type,final boolean edit ,final int pos){
        new OAHttpTask(){
            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(ManagerAccountTypeActivity.this,"正在保存...") ;
            }

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams() ;
                params.add("name",type);
                // Sending an id makes the request a rename; without one the same endpoint receives
                // only a name.
                if(edit)
                    params.add("id",mMyAdapter.getItem(pos).id);

                NetDataBaseEntity response = MiniOAAPI.startRequest("person/postpersonaccounttype", params, NetDataBaseEntity.class);
                return OAHttpTaskParam.get(response);

            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                if(param.code == OnOAHttpTaskListener.STATE_ERROR){
                    UIHelper.ToastMessage(ManagerAccountTypeActivity.this,param.error) ;
                }else{
                    UIHelper.ToastMessage(ManagerAccountTypeActivity.this,"保存成功") ;
                    // A rename patches just the name in place. A new entry instead triggers a full
                    // reload, so the list then shows it as the server returns it.
                    if(edit){
                        mData.get(pos).name = type ;
                        mMyAdapter.notifyDataSetChanged();
                    }else {
                        loadData();
                    }
                }
            }
        }.exec() ;
    }


    /**
     * Serves rows straight from mData, so every change to mData must be followed by
     * notifyDataSetChanged to keep the ListView consistent.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public AccountType getItem(int position) {
            return mData.get(position);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            mTip.setVisibility(getCount() == 0?View.VISIBLE:View.GONE);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; stable ids are not used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(ManagerAccountTypeActivity.this, R.layout.item_manager_accounttype, null);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Listeners are rebound on every call because a recycled view would otherwise still
            // carry the position of the row it last showed.
            holder.clickView.setOnClickListener(new OnItemClickListener(position));
            holder.clickView.setOnLongClickListener(new OnItemClickListener(position));
            AccountType item = getItem(position);

            holder.content.setText(item.name);

            // Rows with sysid 13, the ones blocked in showEditPopMenu, are drawn in grey to set
            // them apart from the editable dark rows.
            int color = Color.parseColor(item.sysid == 13?"#aaaaaa":"#333333");
            holder.content.setTextColor(color);

            return convertView;
        }

    }

    public class MyFloatViewManager implements DragSortListView.FloatViewManager {

        @Override
        public View onCreateFloatView(int poisition) {
            // Builds a fresh row by passing a null convertView, so the dragged image gets its own
            // Holder and does not disturb a visible row. It is then restyled with a translucent
            // dark background and white text.
            View itemView = mMyAdapter.getView(poisition, null, null);
            itemView.setBackgroundColor(Color.parseColor("#60000000"));
            Holder tag = (Holder) itemView.getTag();
            tag.clickView.setBackgroundColor(Color.TRANSPARENT);
            tag.content.setTextColor(Color.WHITE);
            return itemView;
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {

        }

        @Override
        public void onDestroyFloatView(View floatView) {

        }
    }

    /**
     * Both fields point at the same R.id.content view; the tag lets getView and onCreateFloatView
     * recover the holder from a row.
     */
    class Holder {
        public TextView content;
        public View clickView ;

        public Holder(View view) {
            content = FuncUtil.findView(view, R.id.content);
            clickView = FuncUtil.findView(view,R.id.content) ;
            clickView.setBackgroundResource(R.drawable.listview_item_selector);
            view.setTag(this);
        }

    }

    /**
     * Click and long click both open the same menu for the stored position; returning true from
     * the long click consumes it so no plain click follows.
     */
    private class OnItemClickListener implements View.OnClickListener,View.OnLongClickListener{
        int pos ;
        public OnItemClickListener(int pos){
            this.pos = pos ;
        }
        @Override
        public void onClick(View v) {
            showEditPopMenu(pos);
        }

        @Override
        public boolean onLongClick(View view) {
            showEditPopMenu(pos);
            return true;
        }
    }
}
