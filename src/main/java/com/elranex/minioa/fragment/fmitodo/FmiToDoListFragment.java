/*
 * Shows the finished to-do items of one user on one date as a list. newInstance packs uid, date
 * and did into the arguments, onCreate unpacks them, and onCreateView builds the views, attaches
 * MyAdapter and starts getDataFromNet. The request callback toggles the progress bar, refills
 * mFmiTodoList from the parsed response and refreshes the adapter, which reads that same list. The
 * empty view is updated after both success and error.
 */
package com.elranex.minioa.fragment.fmitodo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.entity.FmiToDoListEntity;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.GraspAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FmiToDoListFragment extends Fragment {
    private Context mContext;
    private int mUid;
    private Date mDate;
    /**
     * Shared backing list read by MyAdapter; it is cleared and refilled in place on each
     * successful load rather than replaced, so the adapter keeps seeing the same instance.
     */
    private List<FmiToDoListItem> mFmiTodoList = new ArrayList<FmiToDoListItem>();
    private MyAdapter mAdapter;
    private CustomListView mListView;
    private ProgressBar mProgressBar;
    private View mEmptyView;
    private static final int REQUEST_CODE_EDIT = 11;
    private int mDid = 0;
    public boolean isRefresh = false;
    private int mCurrentPosition = 0;
    private GraspAlertDialog mDelDialog;//删除对话框

    /**
     * Factory that stores the arguments; the date goes in as a Serializable and is cast back to
     * Date in onCreate.
     */
    public static FmiToDoListFragment newInstance(int uid , Date date , int did ) {
        FmiToDoListFragment result = new FmiToDoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putSerializable("date", date);
        bundle.putInt("did", did);
        result.setArguments(bundle);
        return result;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mAdapter = new MyAdapter();
        // Without arguments the fields keep their defaults: uid 0, a null date and did 0.
        if(getArguments() != null) {
            mUid = getArguments().getInt("uid");
            mDate = (Date)getArguments().getSerializable("date");
            mDid = getArguments().getInt("did");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View localView = inflater.inflate(R.layout.fragment_time_work_list, container, false);
        mEmptyView = FuncUtil.findView(localView, R.id.layout_empty);
        mProgressBar = (ProgressBar) FuncUtil.findView(localView, R.id.pb_loading);
        mListView = (CustomListView) FuncUtil.findView(localView, R.id.lv_time_work);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnItemClickLis());
        // The request is started from onCreateView, so each time the view is recreated the list is
        // fetched again.
        getDataFromNet();
        return localView;
    }

    private void showProgressBar(boolean show) {
        if(show) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void setEmptyView() {
        // The empty view shows when ListUtils reports no items and hides otherwise.
        if(ListUtils.getSize(mFmiTodoList) <= 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    public void getDataFromNet() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("uid", mUid);
        // The date is sent in the short string form built by DateUtil.
        requestParams.add("date", DateUtil.toShortDateString(mDate));
        NetRequest.startRequest("fmitodo/getfinishedtodo", requestParams, new ResponseCallBack() {
            @Override
            public void onSuccess(String paramString) {
                // The bar is hidden before parsing so it disappears even if parsing fails.
                showProgressBar(false);
                try{
                    // Parsing happens before the list is cleared, so a parse exception leaves the
                    // previous items on screen.
                    FmiToDoListEntity entity = JSON.parseObject(paramString, FmiToDoListEntity.class);
                    mFmiTodoList.clear();
                    mFmiTodoList.addAll(entity.list);
                    mAdapter.notifyDataSetChanged();
                }catch (Exception e ){
                    e.printStackTrace();
                }
                // Runs after the try block so the empty view matches whatever the list now holds,
                // whether parsing succeeded or not.
                setEmptyView();
            }

            @Override
            public void onError(NetError neterror) {
                showProgressBar(false);
                setEmptyView();
                // The message carried by the NetError is shown to the user as a toast.
                ToastUtils.showMessage(mContext,neterror.message);
            }
            @Override
            public void onLoading() {
                showProgressBar(true);
            }
        });
    }

    private void deleteLeave(final int finishedtodoId){
    }

    private void showPopWindow(final int position) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private class OnItemClickLis implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // List positions count header rows, so the header count is subtracted to index
            // mFmiTodoList; e.g. with one header, row 3 maps to item 2.
            position = position - mListView.getHeaderViewsCount();
            int user_id = mFmiTodoList.get(position).userid;
        }
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public FmiToDoListItem getItem(int position) {
            return mFmiTodoList.get(position);
        }

        @Override
        public int getCount() {
            return mFmiTodoList == null ? 0 : mFmiTodoList.size();
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;

            // A new row is inflated only when no recycled view is passed in; the Holder
            // constructor stores itself as the view tag, which the else branch reads back.
            if(convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_fmifinishedtodo, null);
                holder = new Holder(convertView);
            }else{
                holder =(Holder)convertView.getTag();
            }
            FmiToDoListItem listItem = mFmiTodoList.get(position);
            String content = listItem.content;
            holder.content.setText(content);
            // The finish time is shown unformatted after a fixed Chinese label.
            String finisheddate = "完成时间："+listItem.adddate;
            holder.finisheddate.setText(finisheddate);
            return convertView;
        }
    }

    /**
     * Caches the two text views of a row and attaches itself as that row's tag.
     */
    class Holder {
        public TextView content;
        public TextView finisheddate;
        public Holder(View view) {
            content = (TextView)FuncUtil.findView(view, R.id.content);
            finisheddate=(TextView)FuncUtil.findView(view,R.id.finisheddate);
            view.setTag(this);
        }
    }
}
