/*
 * Team photo album screen: the title comes from the "TeamName" intent extra, and a CustomListView
 * with a header is bound to an adapter over an initially empty list. Opening the screen and
 * pull-to-refresh both run AsyncTaskRefresh, and load-more runs AsyncTaskLoadMore; both tasks
 * return null from the background step. The progress bar shown at start is hidden only from
 * AsyncTaskRefresh.onProgressUpdate. Clicking add_new_btn starts PhotosWallActivity for a result
 * under request code 89.
 */
package com.elranex.minioa.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.CultureWallAdapter;
import com.elranex.minioa.model.CultureWallModel;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.ArrayList;

/**
 * @类功能说明：团队相册
 */
public class CultureWallActivity extends BaseActivity2 implements CustomListView.OnRefreshListener, CustomListView.OnLoadMoreListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code passed to startActivityForResult in addPicToAlbum; onActivityResult does
     * nothing beyond calling super.
     */
    private static final int UP_PIC_TO_ALBUM = 89;
    private Context mContext;

    //控件
    private ProgressBar mProgressBar;//刷新进度条
    private CustomListView mListView;
    private View mHeaderView;
    private CultureWallAdapter mAdapter;

    //数据
    private String mTeamName;
    /**
     * The same list instance is handed to the adapter via setList, so this field and the adapter
     * share one list.
     */
    private ArrayList<CultureWallModel> mCultureWallModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_culture_wall);
        initData();
        initView();
    }

    private void initData() {
        mContext = this;
        mAdapter = new CultureWallAdapter(mContext);
        mCultureWallModels = new ArrayList<CultureWallModel>();
        // Without the extra this is null, and string concatenation then makes the title "null-相册".
        mTeamName = getIntent().getStringExtra("TeamName");
    }

    @SuppressLint("InflateParams")
    private void initView() {
        setTitleText(mTeamName + "-相册");
        mListView = (CustomListView) findViewById(R.id.culture_wall_lv);
        mProgressBar = (ProgressBar) findViewById(R.id.placeImage);
        // Inflated with a null parent; the parent is supplied by addHeaderView, which is why
        // InflateParams is suppressed.
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.item_culture_wall_header, null, false);
        mListView.addHeaderView(mHeaderView);
        mListView.setOnLoadListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);

        mProgressBar.setVisibility(View.VISIBLE);

        mAdapter.setList(mCultureWallModels);
        mListView.setAdapter(mAdapter);
        // The first load takes the same path as a pull-to-refresh.
        new AsyncTaskRefresh().execute();
    }

    @Override
    public void onRefresh() {
        new AsyncTaskRefresh().execute();
    }

    @Override
    public void onLoadMore() {
        new AsyncTaskLoadMore().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only add_new_btn is handled; clicks from any other view fall through.
        if (id == R.id.add_new_btn) {
            addPicToAlbum();
        }
    }


    /**
     * 上传图片到相册
     */
    private void addPicToAlbum() {
        Intent intent = new Intent(mContext, PhotosWallActivity.class);
        // The picker gets no image-count limit and an empty list of already chosen paths.
        intent.putExtra("IsLimitImgCount", false);
        ArrayList<String> arrayList = new ArrayList<String>();
        intent.putStringArrayListExtra("picPathList", arrayList);
        startActivityForResult(intent, UP_PIC_TO_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Background step returns null; the progress bar is hidden only when progress is published.
     */
    private class AsyncTaskRefresh extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... strings) {
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Load-more counterpart of AsyncTaskRefresh; both of its steps leave data and views untouched.
     */
    private class AsyncTaskLoadMore extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... strings) {

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }
}
