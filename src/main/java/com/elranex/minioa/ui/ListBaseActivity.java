/*
 * Template for list screens that load data off the main thread. onCreate sets the layout, binds
 * the views and calls refresh. refresh shows the progress bar and runs getData on a new thread
 * through runable, which posts the result to myHandler. myHandler passes it to handleData, updates
 * the adapter, hides the progress bar and toggles the empty tip. Subclasses supply the data, the
 * count and the row views through the abstract methods.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;

public abstract class ListBaseActivity extends BaseActivity2 {
    protected TextView mBlankTipTV;
    protected ListView mListView;
    protected ListAdapter mAdapter;
    private ProgressBar mProgressBar;
    protected PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any layout returned here must contain listview, progressimg and tip, which iniView looks
        // up.
        setContentView(getContentViewResourceId());
        iniView();
        refresh();
    }

    protected void iniView(){
        mListView = (ListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressimg);
        mBlankTipTV= (TextView)findViewById(R.id.tip);
        mAdapter = new ListAdapter();
        mListView.setAdapter(mAdapter);
    }
    protected void setEmptyText(String text)
    {
        mBlankTipTV.setText(text);
    }
    protected void refresh()
    {
        mProgressBar.setVisibility(View.VISIBLE);
        // Each call starts a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runable();
            }
        }).start();
    }
    /**
     * Created while the activity is built, so handleMessage runs on that thread's looper and
     * handleData may update views there.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg){
            handleData(msg);
            mAdapter.notifyDataSetChanged();  //更新列表
            mProgressBar.setVisibility(View.GONE);
            mBlankTipTV.setVisibility(isEmpty()?View.VISIBLE:View.GONE);
        }
    };
    /**
     * Runs on the background thread started by refresh; getData's result travels to the handler as
     * msg.obj.
     */
    protected void runable()
    {
        Object data = getData();
        Message msg = myHandler.obtainMessage();
        msg.obj = data;
        msg.sendToTarget();
    }

    /**
     * Clears the field after dismissing, so a second call does nothing.
     */
    protected void closePop()
    {
        if(popupWindow!=null)
        {
            popupWindow.dismiss();
            popupWindow=null;
        }
    }
    protected abstract  void     handleData(Message msg);  //在界面线程中处理后台取得的数据
    protected abstract  Object   getData();   //在后台线程中初始化数据
    protected abstract  int      getDataCount();//获取UI列表的数据数量
    protected abstract  View     getItemView(int position, View converView); //UI列表每一项的绘制
    protected abstract  boolean isEmpty();//列表是否无数据
    protected int getContentViewResourceId()
    {
        return R.layout.activity_listbase;
    }
    /**
     * Delegates count and rows to the subclass; its notifyDataSetChanged also updates the empty
     * tip, so any refresh keeps that tip in step.
     */
    class ListAdapter extends BaseAdapter {
        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
            mBlankTipTV.setVisibility(isEmpty()?View.VISIBLE:View.GONE);
        }
        @Override
        public int getCount() {
            return getDataCount();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            return getItemView(position,converView);
        }
    }
}
