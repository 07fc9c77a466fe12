/*
 * Shows the current team's recommendation list: each row pairs a recommended person's photo and
 * name with the name of the recommender. A row whose id is positive already has a recommendation,
 * so tapping it offers edit or delete. Any other row opens the edit screen directly. Edits return
 * through onActivityResult and are patched into the matching list element, without a reload. A
 * delete that the server accepts clears that element's recommender fields locally. mData is null
 * until the first successful load, and the adapter counts zero rows until then.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52RecommendMember;
import com.elranex.minioa.entity.B52.B52RecommendMemberList;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.List;

public class B52UserRecommendListActivity extends BaseActivity2 {


    private DisplayImageOptions optionsAvastar;
    private View mLoadingView;

    private ImageLoader imageLoader;
    private MyAdapter mMyAdapter;
    /**
     * Filled by loadData and changed in place by delRecommend and updateRecommend. The adapter
     * reads it directly.
     */
    private List<B52RecommendMember> mData;
    private ListView mListView;
    private TextView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b52_user_recommend_list);
        iniView();
        loadData();
    }

    private void iniView()
    {
        setTitleText(getUsersInfoUtil().getTeam().teamname+"-推荐列表");

        imageLoader = UIHelper.getImageLoader(getContext());
        optionsAvastar=UIHelper.getUserLogoOption();

        mListView=(ListView)findView(R.id.mListView);
        mEmptyView=(TextView)findView(R.id.mEmptyView);
        mLoadingView = findView(R.id.pb_loading);

        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);

        mListView.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
    }

    /**
     * The position needs no header adjustment, because this list adds no header views.
     */
    private void onItemClick(final int position) {

        final B52RecommendMember item = mMyAdapter.getItem(position);

        // A positive id marks an existing recommendation record. Rows cleared by delRecommend fall
        // back to 0 and take the direct-edit path below.
        if (item.id > 0)
        {
            PopStyleDialog dlg = new PopStyleDialog(this);
            dlg.addItemView("修改推荐人", v -> {
                Intent i = new Intent(B52UserRecommendListActivity.this,B52EditRecommendUserActivity.class);
                i.putExtra("recommended",item);
                startActivityForResult(i,Constants.REQUESTCODE_FOR_B52RECOMMEND_EDIT);
            });
            // Deletion needs a second popup; only that popup's single item sends the request.
            dlg.addItemView("删除推荐人",v->{
                PopStyleDialog dlg1 = new PopStyleDialog(getContext());
                dlg1.addItemView("确定删除推荐人?",v1 -> delRecommend(position));

                dlg1.show();
            });
            dlg.show();

            return;
        }

        // Both paths send the row object as "recommended" under the same request code, so
        // onActivityResult handles new and changed recommendations alike.
        Intent i = new Intent(this,B52EditRecommendUserActivity.class);
        i.putExtra("recommended",item);
        startActivityForResult(i,Constants.REQUESTCODE_FOR_B52RECOMMEND_EDIT);
    }


    /**
     * pos is captured at tap time and used on both the worker and UI threads, so it assumes mData
     * has not been reloaded in between.
     */
    private void delRecommend(final int pos) {

        OAHttpTaskPool  pool= new OAHttpTaskPool()
        {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("id",mMyAdapter.getItem(pos).id);
                NetDataBaseEntity reply = MiniOAAPI.startRequest("b52/deluserrecommend",params,NetDataBaseEntity.class);
                return OAHttpTaskParam.get(reply);
            }

            @Override
            protected void onPreExecute() {

                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {

                mLoadingView.setVisibility(View.GONE);

                OAHttpTaskParam param=(OAHttpTaskParam)result;

                if(param.isSuc()) {
                    // Resetting these fields makes the row show an empty recommender, and the next
                    // tap goes straight to the edit screen.
                    mData.get(pos).id = 0;
                    mData.get(pos).userid = 0;
                    mData.get(pos).truename = "";
                }
                else
                    UIHelper.ToastMessage(getContext(), param.error);

                // Runs on failure too, which simply redraws the unchanged rows.
                mMyAdapter.notifyDataSetChanged();
            }
        };

        pool.execPool();
    }

    private void loadData()
    {
        OAHttpTaskPool pool=new OAHttpTaskPool()
        {

            B52RecommendMemberList list;
            @Override
            public OAHttpTaskParam run() {

                RequestParams params = new RequestParams();
                params.add("tid",getUsersInfoUtil().getTeam().tid);

                // Writes the field of this anonymous task from the worker thread. onPostExecute
                // reads it only after success.
                list =MiniOAAPI.startRequest("b52/getteamrecommendlist",params,B52RecommendMemberList.class);

                return OAHttpTaskParam.get(list);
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
                    mData=list.list;
                }
                else
                    UIHelper.ToastMessage(getContext(), param.error);

                mMyAdapter.notifyDataSetChanged();

                // Checked after the refresh, so the empty hint also shows when the first load
                // fails and mData is still null.
                mEmptyView.setVisibility(mMyAdapter.getCount()==0?View.VISIBLE:View.GONE);
            }
        };
        pool.execPool();
    }

    class Holder{
        public CircleImageView ava;
        public TextView name;
        public TextView recommend;

        public Holder(View v){
            ava = findView(v, R.id.ava);
            name = findView(v, R.id.name);
            recommend = findView(v, R.id.recommend);
            v.setTag(this);
        }
    }

    class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public B52RecommendMember getItem(int i) {
            return mData.get(i);
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            Holder holder;
            if (v == null){
                v = View.inflate(getContext(), R.layout.item_b52userrecommend, null);
                holder = new Holder(v);
            }
            else
            {
                holder = (Holder) v.getTag();
            }

            B52RecommendMember item = getItem(i);

            String uri = item.userphoto;
            imageLoader.displayImage(uri, holder.ava, optionsAvastar);

            holder.name.setText(item.recommendedname);
            String recommendTrueName = item.truename;
            // A null or empty recommender name shows the "推荐人：" label with nothing after it.
            if (StringUtils.IsNullOrEmpty(recommendTrueName))
                recommendTrueName = "";

            holder.recommend.setText("推荐人："+recommendTrueName);

            return v;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode != RESULT_OK)
            return;

        if(requestCode == Constants.REQUESTCODE_FOR_B52RECOMMEND_EDIT){
            // The edit screen must put back both extras: "recommended" is the edited row and
            // "user" is the chosen recommender.
            B52RecommendMember item = (B52RecommendMember)data.getSerializableExtra("recommended");
            B52RecommendMember user = (B52RecommendMember)data.getSerializableExtra("user");
            updateRecommend(item,user);

        }
    }

    /**
     * Finds the row with indexOf, which depends on how B52RecommendMember defines equals. If
     * nothing matches, index is -1 and get throws IndexOutOfBoundsException.
     */
    private void updateRecommend(B52RecommendMember item,B52RecommendMember user) {

        int index =mData.indexOf(item);
        // The record id comes from the returned row, while the recommender's name and userid come
        // from the chosen user.
        mData.get(index).id = item.id;
        mData.get(index).truename = user.truename;
        mData.get(index).userid = user.userid;

        mMyAdapter.notifyDataSetChanged();
    }
}
