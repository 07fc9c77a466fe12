/*
 * Shows the plans for the date passed in the "ChooseDate" extra and lets the user add, delete or
 * mark them finished on the server. loadData fetches the list for that date into mData, which
 * MyAdapter renders. Saving a new plan reloads the list, while delete and finish edit mData in
 * place and refresh the adapter. Each server call is an OAHttpTask whose run builds the request
 * and an OAHttpTaskParam, and whose start and onPostExecute update the screen. mCurrentPos is
 * shared by the popup menu, delete and finish paths and must point at a row of mData when they
 * read it.
 */
package com.elranex.minioa.ui.todo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoListEntity;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.MessageEditDialogActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreateFmiToDoActivity extends BaseActivity2 {
    /**
     * Rows shown by MyAdapter; cleared and refilled on each load, and shrunk by a successful
     * delete.
     */
    private List<FmiToDoListItem> mData = new ArrayList<FmiToDoListItem>();
    private ListView mListView;
    private View mProgressBar;
    private MyAdapter mMyAdapter;
    private Date mDate;
    /**
     * Index into mData of the row the popup menu, delete and finish act on; -1 means no row, and
     * it goes back to -1 after a delete.
     */
    private int mCurrentPos = -1;
    /**
     * Plan limit checked in notifyDataSetChanged: with 3 rows the add button is hidden, with 2 it
     * is shown.
     */
    private int MAX_TODO=3;
    private TextView mTip;
    /**
     * Set only after a plan is marked finished; finish() passes it back as the IsNeedRefresh
     * extra.
     */
    private boolean IsNeedRefresh = false;
    private GraspAlertDialog mGraspAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_fmi_to_do);
        // Views and the adapter must exist before loadData, because its callbacks touch
        // mProgressBar and mMyAdapter.
        iniView();
        // true shows the progress bar for this first load; reloads after a save pass false.
        loadData(true);
    }

    private void iniView() {
        // Date whose plans are listed; it is also sent with each finish request.
        mDate = (Date) getIntent().getSerializableExtra("ChooseDate");
        setTitleText("行动计划");
        setRightText2("添加");
        setOnClickRightText2Listener(new OnClickRightText2Listener() {
            @Override
            public void onClickRightText2() {
                Intent intent = new Intent(CreateFmiToDoActivity.this, MessageEditDialogActivity.class);
                intent.putExtra("title", "添加计划");
                intent.putExtra("max", 10);
                intent.putExtra("tip", "添加一个新计划（10）");
                intent.putExtra("message", "");
                // The entered text comes back in onActivityResult under "value" and is handed to
                // saveTodo.
                startActivityForResult(intent, Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
            }
        });

        mListView = (ListView) findView(R.id.listview);
        mProgressBar = findView(R.id.pb_loading);
        mTip = (TextView) findView(R.id.tip);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
    }

    private void showPopMenu() {
        PopStyleDialog popmenu = new PopStyleDialog(this);
        popmenu.addItemView("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delTodoConfirm();
            }
        });
        popmenu.addItemView("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FmiToDoListItem m=mData.get(mCurrentPos);
                finishTodoComfirm(m.todoid);
            }
        });
        // The title reads the row at mCurrentPos, so it must be a valid index before the menu is
        // built.
        popmenu.setTitle(mData.get(mCurrentPos).content);
        popmenu.show();
    }

    private void delTodoConfirm() {
        mGraspAlertDialog = new GraspAlertDialog(this);
        mGraspAlertDialog.showWaringDialog("删除", "确定删除该项计划", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                mGraspAlertDialog.hideDialog();
                // The row is read from mCurrentPos when the user confirms, not when the dialog
                // opened.
                FmiToDoListItem m=mData.get(mCurrentPos);
                delTodo(m.todoid);
            }
        });
    }

    private void delTodo(final int todoid){
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("id", todoid);
                JSON jsonres = MiniOAAPI.startRequest("fmitodo/del", params);
                OAHttpTaskParam p = new OAHttpTaskParam();
                String msg = "网络错误";
                // A null reply keeps the network-error text; a reply whose error field is null or
                // empty returns the fresh param untouched, and only the failure paths set
                // STATE_ERROR.
                if (jsonres != null) {
                    msg = jsonres.getString("error");
                    if (StringUtils.IsNullOrEmpty(msg)) {
                        return p;
                    }
                }

                p.code = OnOAHttpTaskListener.STATE_ERROR;
                p.error = msg;
                return p;
            }

            @Override
            protected void start() {
                UIHelper.ToastMessage(CreateFmiToDoActivity.this, "正在删除...");
            }

            @Override
            protected void onPostExecute(Object obj) {
                OAHttpTaskParam p = (OAHttpTaskParam) obj;
                if (p.code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    UIHelper.ToastMessage(CreateFmiToDoActivity.this, "删除成功");
                    // Removes the row locally instead of reloading, so mCurrentPos must still be
                    // the deleted row; it is then cleared to -1.
                    mData.remove(mCurrentPos);
                    mCurrentPos = -1;
                    mMyAdapter.notifyDataSetChanged();
                } else {
                    UIHelper.ToastMessage(CreateFmiToDoActivity.this, p.error);
                }
            }
        }.exec();
    }

    private void loadData(final boolean showTip) {
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("date", DateUtil.toShortDateString(mDate));
                String json = MiniOAAPI.startRequestString("fmitodo/gettodolist", params);

                OAHttpTaskParam p = new OAHttpTaskParam();
                // A null or empty body counts as a network error, and a body fastjson cannot parse
                // into FmiToDoListEntity counts as a data error.
                if (StringUtils.IsNullOrEmpty(json)) {
                    p.code = OnOAHttpTaskListener.STATE_ERROR;
                    p.error = "网络错误";
                    return p;
                }

                FmiToDoListEntity lis = null;
                try {
                    lis = com.alibaba.fastjson.JSON.parseObject(json, FmiToDoListEntity.class);
                } catch (Exception e) {
                    p.code = OnOAHttpTaskListener.STATE_ERROR;
                    p.error = "数据错误";
                    return p;
                }
                p.obj = lis;
                return p;
            }

            @Override
            protected void start() {
                if (showTip)
                    mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object obj) {
                // The bar is hidden on every outcome, including loads started with showTip false
                // where it was never shown.
                mProgressBar.setVisibility(View.GONE);
                OAHttpTaskParam p = (OAHttpTaskParam) obj;
                // Only STATE_ERROR counts as failure here, whereas the other tasks test for
                // STATE_SUCCEED.
                if (p.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(CreateFmiToDoActivity.this, p.error);
                } else {
                    FmiToDoListEntity lis = (FmiToDoListEntity) p.obj;
                    // Replaces the whole list, so a reload never duplicates rows.
                    mData.clear();
                    mData.addAll(lis.list);
                    mMyAdapter.notifyDataSetChanged();
                }
            }
        }.exec();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled dialogs return early, so the result data is read only on RESULT_OK.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == Constants.REQUESTCODE_FOR_MESSAGE_DIALOG) {
            String value = data.getStringExtra("value");
            saveTodo(value);
        }
    }

    private void saveTodo(final String value) {
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();

                // Only the content is sent with a create request.
                params.add("content", value);
                JSON jsonres = MiniOAAPI.startRequest("fmitodo/create", params);
                OAHttpTaskParam p = new OAHttpTaskParam();
                String msg = "网络错误";
                if (jsonres != null) {
                    msg = jsonres.getString("error");
                    if (StringUtils.IsNullOrEmpty(msg)) {
                        return p;
                    }
                }

                p.code = OnOAHttpTaskListener.STATE_ERROR;
                p.error = msg;
                return p;
            }

            @Override
            protected void start() {
                UIHelper.ToastMessage(CreateFmiToDoActivity.this, "正在保存...");
            }

            @Override
            protected void onPostExecute(Object obj) {
                OAHttpTaskParam p = (OAHttpTaskParam) obj;
                if (p.code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    UIHelper.ToastMessage(CreateFmiToDoActivity.this, "保存成功");
                    loadData(false);
                } else {
                    UIHelper.ToastMessage(CreateFmiToDoActivity.this, p.error);
                }
            }
        }.exec();
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public FmiToDoListItem getItem(int i) {
            return mData.get(i);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public void notifyDataSetChanged() {
            // Every data change also updates the empty tip, which is shown only when there are 0
            // rows.
            super.notifyDataSetChanged();
            mTip.setVisibility(this.getCount() == 0 ? View.VISIBLE : View.GONE);
            // hide the "add" button once the plan limit is reached
            setRightText2ViewVisiable(this.getCount() >= MAX_TODO ? View.GONE : View.VISIBLE);
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            Holder h;
            // A recycled row carries its Holder as the tag set in the Holder constructor; a new
            // row inflates the layout and creates one.
            if (view == null) {
                view = View.inflate(CreateFmiToDoActivity.this, R.layout.item_fmifinishedtodo, null);
                h = new Holder(view);
            } else {
                h = (Holder) view.getTag();
            }
            FmiToDoListItem m = mData.get(pos);
            // Only the content text is bound; the finished date and finish icon stay hidden by
            // Holder.
            h.content.setText(m.content);

            return view;
        }
    }

    /**
     * Caches a row's views and registers itself as that row's tag, so each row view and its Holder
     * are created together.
     */
    class Holder {
        public TextView content;
        public TextView finisheddate;
        public ImageView imageview;

        public Holder(View v) {
            content = FuncUtil.findView(v, R.id.content);
            finisheddate = FuncUtil.findView(v, R.id.finisheddate);
            imageview = FuncUtil.findView(v, R.id.finish);
            // This screen hides the finish icon and finished date on every row.
            imageview.setVisibility(View.GONE);
            finisheddate.setVisibility(View.GONE);

            v.setTag(this);
        }
    }

    private void finishTodoComfirm(final int todoid) {
        mGraspAlertDialog = new GraspAlertDialog(this);
        mGraspAlertDialog.showWaringDialog("确定", "确定已经完成该项计划", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                mGraspAlertDialog.hideDialog();
                finishTodo(todoid);
            }
        });
    }

    private void finishTodo(final int todoid) {
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();

                params.add("id", todoid);
                params.add("date", DateUtil.toShortDateString(mDate));
                JSON jsonres = MiniOAAPI.startRequest("fmitodo/finishtodo", params);
                OAHttpTaskParam p = new OAHttpTaskParam();
                String msg = "网络错误";
                if (jsonres != null) {
                    msg = jsonres.getString("error");
                    if (StringUtils.IsNullOrEmpty(msg)) {
                        return p;
                    }
                }

                p.code = OnOAHttpTaskListener.STATE_ERROR;
                p.error = msg;
                return p;
            }

            @Override
            protected void start() {
                UIHelper.ToastMessage(CreateFmiToDoActivity.this, "正在保存...");
            }

            @Override
            protected void onPostExecute(Object obj) {
                OAHttpTaskParam p = (OAHttpTaskParam) obj;
                if (p.code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    UIHelper.ToastMessage(CreateFmiToDoActivity.this, "保存成功");
                    // Updates the row at mCurrentPos locally rather than reloading, setting
                    // finishstate to 1 and adddate to the current time.
                    FmiToDoListItem t = mData.get(mCurrentPos);
                    t.finishstate = 1;
                    t.adddate = DateUtil.formatDate(new Date());
                    mMyAdapter.notifyDataSetChanged();
                    // Tells the caller, through finish(), to refresh after this screen closes.
                    IsNeedRefresh = true;
                } else {
                    UIHelper.ToastMessage(CreateFmiToDoActivity.this, p.error);
                }
            }
        }.exec();
    }

    @Override
    public void finish() {
        // Always returns RESULT_OK, carrying whether any plan was finished while the screen was
        // open.
        Intent intent = new Intent();
        intent.putExtra("IsNeedRefresh", IsNeedRefresh);
        setResult(RESULT_OK, intent);
        super.finish();
    }

}
