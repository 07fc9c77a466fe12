package com.elranex.minioa.ui.todo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.todo.ToDoTJByDidData;
import com.elranex.minioa.entity.todo.ToDoTJByDidItem;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;

import java.util.Calendar;
import java.util.List;

public class TodoTJByDidActivity extends BaseActivity2 {
    protected ListView                  mListView;
    protected View                      mLoadingView;
    protected TextView                  mEmptyView;
    /**
     * Null until a successful load; the adapter treats null as an empty list.
     */
    public  List<ToDoTJByDidItem>       mData;
    private MyAdapter                   mMyAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_tjby_did);
        iniView();
        loadData();
    }

    private void iniView() {
        Calendar ca=Calendar.getInstance();
        // Calendar.MONTH is zero-based: in March it is 2, minus one gives 1, and adding 1 shows 2.
        // In January it rolls back to December of the previous year and shows 12.
        ca.add(Calendar.MONTH, -1);
        setTitleText((ca.get(Calendar.MONTH)+1)+"月部门庄稼统计");
        mListView=(ListView) findViewById(R.id.mListView);
        mLoadingView=findViewById(R.id.mLoadingView);
        mEmptyView=(TextView) findViewById(R.id.mEmptyView);
        mMyAdapter=new MyAdapter();
        // The adapter is attached before loading, so the list starts with zero rows.
        mListView.setAdapter(mMyAdapter);
    }
    
    private void loadData(){
        new  OAHttpTask(){
            List<ToDoTJByDidItem> data;
            @Override
            public OAHttpTaskParam run() {
                Calendar ca=Calendar.getInstance();
                ca.add(Calendar.MONTH, -1);
                RequestParams params=new RequestParams();
                params.add("tid", getUsersInfoUtil().getTeam().tid);
                // Because the calendar rolled back a month, a January request sends the previous
                // year with month 12.
                params.add("year", ca.get(Calendar.YEAR));
                params.add("month", ca.get(Calendar.MONTH)+1);
                // This local mData shadows the activity field; the field changes only in
                // onPostExecute.
                ToDoTJByDidData mData=MiniOAAPI.startRequest("person/getclockedorderbydept", params, ToDoTJByDidData.class);
                OAHttpTaskParam param = OAHttpTaskParam.get(mData);
                if(param.isSuc()){
                    // The list is copied into the task's data only when the response reports
                    // success.
                    data=mData.list;
                }
                return param;
            }
            @Override
            protected void onPreExecute() {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            @Override
            protected void onPostExecute(Object result) {
                mLoadingView.setVisibility(View.GONE);
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                if (!param.isSuc()) 
                    UIHelper.ToastMessage(TodoTJByDidActivity.this, param.error);
                else
                    mData=data;
                // The adapter is refreshed on both paths, so a failure redraws the existing data.
                mMyAdapter.notifyDataSetChanged();
            }
        }.execPool();
        
    }
    
    class  MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mData==null?0:mData.size();
        }

        @Override
        public ToDoTJByDidItem getItem(int position) {
            // Not guarded against null; the list only asks for positions below getCount, which is
            // 0 while mData is null.
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder=null;
            if(convertView==null){
                convertView=View.inflate(TodoTJByDidActivity.this, R.layout.item_todotjbydid, null);
                holder=new Holder(convertView);
            }
            else 
                holder=(Holder) convertView.getTag();
            ToDoTJByDidItem item=getItem(position);
            holder.name.setText(item.name);
            // mcount shows membercount and tcount shows deptcount.
            holder.mcount.setText(String.valueOf(item.membercount));
            holder.tcount.setText(String.valueOf(item.deptcount));
            return convertView;
        }
    }
    
    class  Holder{
        public TextView name;
        public TextView mcount;
        public TextView tcount;
        public TextView rate;
        public Holder(View convertView) {
            name=(TextView) findView(convertView,R.id.name);
            mcount=(TextView) findView(convertView,R.id.mcount);
            tcount=(TextView) findView(convertView,R.id.tcount);
            // Storing the holder as the tag lets getView reuse it for recycled rows.
            convertView.setTag(this);
        }
    }
}
