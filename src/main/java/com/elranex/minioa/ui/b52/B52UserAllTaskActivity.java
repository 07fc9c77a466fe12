/*
 * Lists every task entry belonging to one user, chosen by the "uid" extra, which defaults to the
 * logged-in user. Each row shows the team name, the original post text and the user's own text.
 * Tapping a row on the user's own list packs the entry into a text parameter and opens
 * PostActivity for a result. When that activity returns RESULT_OK, the whole list is fetched
 * again. Tapping rows on another user's list does nothing.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52UserAllTask;
import com.elranex.minioa.entity.B52.B52UserAllTaskItem;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;

import java.util.List;

public class B52UserAllTaskActivity extends BaseActivity2{

    private TextView mTipView;
    private View mLoadingView;
    private ListView mListView;

    /**
     * Null until the first successful load. Edit indexes into it with header-adjusted positions.
     */
    protected List<B52UserAllTaskItem> mDataList;
    private BaseAdapter mMyAdapter;

    private String mTrueName;
    private int mUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b52_user_all_task);
        iniView();
        loadData();
    }

    private void iniView() {
        int uid = getUsersInfoUtil().getUserInfo().uid;
        mUid = getIntent().getIntExtra("uid", uid);
        mTrueName = getIntent().getStringExtra("name");

        getTitleBar().getTitleView().setTextSize(15);
        // The title depends on comparing the requested uid with the logged-in uid. If no "name"
        // extra was passed for another user, the title begins with "null".
        setTitleText(mUid==uid?"我的作业" : mTrueName + "的作业");

        mLoadingView = findView(R.id.pb_loading);
        mTipView = (TextView) findView(R.id.tip);
        mListView = (ListView) findView(R.id.listview);
        mMyAdapter = getAdapter();
        mListView.setAdapter(mMyAdapter);

        mListView.setOnItemClickListener((parent, view, position, id) -> {

            // 只有自己的作业可以编辑
            if(mUid!=uid)
                return;

            // ListView positions count header views, so they are shifted to index mDataList. Taps
            // on a header give a negative value and are ignored.
            position -= mListView.getHeaderViewsCount();
            if(position < 0)
                return;

            edit(position);
        });
    }

    private void edit(int position) {

        // Requires a loaded list; position is already header-adjusted.
        B52UserAllTaskItem item = mDataList.get(position);
        List<String> imgs = item.getMidImages();

        // The edit request is passed as a single-quoted object literal. Backslashes and single
        // quotes in the content are backslash-escaped so they do not break the content string.
        // At most five images are carried, and each missing slot is sent as an empty string.
        String paramText ="{goActivity:'PostActivityEdit', " +
                "mid:"+0+", " +
                "tid:"+item.tid+", " +
                "statusid:"+item.sid+", " +
                "date:'"+""+"'," +
                "category:"+ 4 +", " +
                "pid: "+item.pid+"," +
                "content:'"+item.content.replace("\\", "\\\\").replace("'", "\\\'")+"'," +
                "thumbnail_pic:'"+(imgs.size()>=1 ? imgs.get(0) : "")+"'," +
                "thumbnail_pic1:'"+(imgs.size()>=2 ? imgs.get(1) : "")+"'," +
                "thumbnail_pic2:'"+(imgs.size()>=3 ? imgs.get(2) : "")+"'," +
                "thumbnail_pic3:'"+(imgs.size()>=4 ? imgs.get(3) : "")+"'," +
                "thumbnail_pic4:'"+(imgs.size()>=5 ? imgs.get(4) : "")+"'," +
                "imagecount: 5" +
                "}";
        Intent i = new Intent(getContext(),PostActivity.class);
        i.putExtra("parm", paramText);

        // The request code lets onActivityResult tell this edit apart and reload afterwards.
        startActivityForResult(i, Constants.REQUESTCODE_FOR_WEIBODAILY_EDIT);
    }

    private void loadData()
    {
        OAHttpTaskPool pool=new OAHttpTaskPool()
        {
            B52UserAllTask data;
            @Override
            public OAHttpTaskParam run() {

                RequestParams params = new RequestParams();
                params.add("uid",mUid);

                // Writes the field of this anonymous task from the worker thread. onPostExecute
                // reads it only after success.
                data =MiniOAAPI.startRequest("b52/worklistbyuserwithoutteam",params,B52UserAllTask.class);

                return OAHttpTaskParam.get(data);
            }

            @Override
            protected void onPreExecute() {

                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {

                mLoadingView.setVisibility(View.GONE);

                OAHttpTaskParam param=(OAHttpTaskParam)result;

                if(param.isSuc()){
                    mDataList=data.list;
                }
                else
                    UIHelper.ToastMessage(getContext(), param.error);

                mMyAdapter.notifyDataSetChanged();
            }
        };

        pool.execPool();
    }

    /**
     * Overridable factory; onCreate installs whatever it returns as the list's adapter.
     */
    protected BaseAdapter getAdapter() {
        return new MyAdapter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed edit leaves the list unchanged.
        if(resultCode != RESULT_OK)
            return;

        if(requestCode == Constants.REQUESTCODE_FOR_WEIBODAILY_EDIT){
            // 刷新列表
            loadData();
        }
    }

    class Holder{

        TextView comment;
        TextView content;
        TextView team;
        CustomGridViewExpandAll imagesGridView;

        public Holder(View v){
            comment = findView(v, R.id.comment);
            content = findView(v, R.id.content);
            team = findView(v, R.id.team);
            // A very high limit, so long content shows in full rather than being cut to a few
            // lines.
            content.setMaxLines(1000);
            imagesGridView = (CustomGridViewExpandAll) v.findViewById(R.id.imagesgridview);
            v.setTag(this);
        }
    }

    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public B52UserAllTaskItem getItem(int i) {
            return mDataList.get(i);
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            Holder holder;
            if (v == null){
                // Rows are recycled through the Holder stored in the view's tag.
                v = View.inflate(getContext(), R.layout.item_b52task_2, null);
                holder = new Holder(v);
            }
            else
            {
                holder = (Holder) v.getTag();
            }

            B52UserAllTaskItem item = getItem(i);
            holder.team.setText("来自："+item.teamname);

            // 原微博内容
            UIHelper.addTextSpan(holder.content, getContext(), item.orgcontent);

            // Both text views go through UIHelper.addTextSpan rather than setText.
            UIHelper.addTextSpan(holder.comment, getContext(), item.content);

            return v;
        }
    }
}
