package com.elranex.minioa.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoListEntity;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.myenum.PersonWheelTypeEnum;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.ChooseBaseActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseTodoActivity extends ChooseBaseActivity {

    private ArrayList<Integer> mChecks;
    public List<FmiToDoListItem> mData;
    private MyAdapter mMyAdapter;

    @Override
    protected void iniData() {

        // Returns null when the caller passed no "checks" extra, so an empty list is used and
        // contains or add calls never see null.
        mChecks = getIntent().getIntegerArrayListExtra("checks");

        if (mChecks == null) {
            mChecks = new ArrayList<>();
        }
    }

    @Override
    protected void iniView() {
        super.iniView();
        setTitleText("选择习惯");
        mEmptyView.setText("没有内容\n请到周习惯添加");

        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Walks mData rather than mChecks, so the result follows list order and drops
                // ticked ids whose items are not loaded; before a successful load the result is
                // empty.
                ArrayList<FmiToDoListItem> array = new ArrayList<>();

                if (mData != null) {
                    for (FmiToDoListItem item : mData) {
                        if (mChecks.contains(item.todoid)) {
                            array.add(item);
                        }
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("checks", array);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position counts header rows, so they are subtracted to get the
                // adapter index; a tap on a header gives a negative index and is ignored.
                i -= mListView.getHeaderViewsCount();
                if (i < 0)
                    return;

                Integer todoid = mMyAdapter.getItem(i).todoid;
                if (mChecks.contains(todoid)) {
                    mChecks.remove(todoid);
                } else {
                    mChecks.add(todoid);
                }

                // Redraws the rows so each tick mark follows the new contents of mChecks.
                mMyAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected void loadData() {
        new OAHttpTask() {
            @Override
            protected void start() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public OAHttpTaskParam run() {
                RequestParams p = new RequestParams();
                // Asks for 15 days of to-dos up to today for the current user.
                p.add("date", DateUtil.toShortDateString(new Date()));
                p.add("uid", UIHelper.getUsersInfoUtil().getUserInfo().uid);
                p.add("onlyfinish", 0);
                p.add("daycount", 15);
                p.add("todocount", 0);
                String str = MiniOAAPI.startRequestString("fmitodo/getcontinuoustodolist", p);

                OAHttpTaskParam param = new OAHttpTaskParam();
                // An empty or null reply is reported as a network error; replies that fail to
                // parse or lack a list are reported as data errors.
                if (StringUtils.IsNullOrEmpty(str)) {
                    param.code = OnOAHttpTaskListener.STATE_ERROR;
                    param.error = "网络错误";
                    return param;
                }
                FmiToDoListEntity ret = null;
                try {
                    ret = JSON.parseObject(str, FmiToDoListEntity.class);
                } catch (Exception e) {
                    param.code = OnOAHttpTaskListener.STATE_ERROR;
                    param.error = "数据错误";
                    return param;
                }
                if (ret == null || ret.list == null) {
                    param.code = OnOAHttpTaskListener.STATE_ERROR;
                    param.error = "数据错误";
                    return param;
                }

                param.obj = ret;
                return param;
            }

            protected void onPostExecute(Object _k) {
                mLoadingView.setVisibility(View.GONE);

                OAHttpTaskParam _param = (OAHttpTaskParam) _k;
                if (!_param.isSuc()) {
                    UIHelper.ToastMessage(ChooseTodoActivity.this, _param.error);
                } else {
                    FmiToDoListEntity ret = (FmiToDoListEntity) _param.obj;
                    // Only items with state 0 are offered for choosing; on failure mData keeps its
                    // previous contents and only a message is shown.
                    List<FmiToDoListItem> data = new ArrayList<>();
                    for (FmiToDoListItem item : ret.list) {
                        if (item.state == 0) {
                            data.add(item);
                        }
                    }
                    mData = data;
                }

                mMyAdapter.notifyDataSetChanged();
                // The empty-list tip appears whenever no rows remain after the load, including
                // after a failed first load.
                mEmptyView.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }.exec();
    }

    @Override
    protected BaseAdapter getAdapter() {
        mMyAdapter = new MyAdapter();
        return mMyAdapter;
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public FmiToDoListItem getItem(int i) {
            // Assumes mData is set; the list calls this only for positions below getCount, which
            // is 0 while mData is null.
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            Holder holder;

            if (view == null) {
                // A new row view gets a Holder that tags itself onto the view, so recycled views
                // recover it through getTag.
                view = View.inflate(ChooseTodoActivity.this, R.layout.item_choosetodo, null);
                holder = new Holder(view);
            } else {
                holder = (Holder) view.getTag();
            }

            FmiToDoListItem item = getItem(i);

            String typename = PersonWheelTypeEnum.getName(item.lifewheel_type);
            holder.wheel.setText(typename);
            // Hides the life-wheel label when the type gives no name, so rows without a type show
            // only the content.
            holder.wheel.setVisibility(StringUtils.IsNullOrEmpty(typename) ? View.GONE : View.VISIBLE);
            holder.todo.setText(item.content);
            holder.check.setVisibility(mChecks.contains(item.todoid) ? View.VISIBLE : View.GONE);

            return view;
        }
    }

    /**
     * Caches the row's child views, so rebinding a recycled row needs no findViewById calls.
     */
    class Holder {
        private TextView todo;
        private ImageView check;
        public TextView wheel;

        public Holder(View v) {
            todo = (TextView) v.findViewById(R.id.todo);
            check = (ImageView) v.findViewById(R.id.check);
            wheel = (TextView) v.findViewById(R.id.wheel);

            v.setTag(this);
        }
    }
}
