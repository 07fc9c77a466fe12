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
import com.elranex.minioa.entity.B52.B52ReadBook100Data;
import com.elranex.minioa.entity.B52.B52ReadBook100Item;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.List;

public class B52ReadTJAllActivity extends BaseActivity2 {

    private ListView mListView;
    private TextView mEmptyView;
    private View mLoadingView;//加载进度条
    /**
     * Last successful response, kept whole including entries with ranking 0, and handed to the
     * manager screen.
     */
    B52ReadBook100Data mB52Data;
    private List<B52ReadBook100Item> mData;
    private MyAdapter mMyAdapter;

    /**
     * Largest bookscount among the shown entries; getView divides by it to size each bar.
     */
    private int MAX_BOOKCOUNT=0;


    private ImageLoader imageLoader;
    private DisplayImageOptions optionsAvastar;

    /**
     * Position of the current user inside the filtered list, used to scroll the first load toward
     * that row.
     */
    private int mMyIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b52_read_100);

        iniView();

        // true shows the progress view and scrolls toward the current user; reloads after changes
        // pass false.
        loadData(true);
    }


    private void iniView() {

        setTitleText("B52总排行榜");

        setRightText2("管理");
        // The request code lets onActivityResult recognise this return and reload.
        setOnClickRightText2Listener(()->{
            Intent mIntent = new Intent(getContext(), B52ReadTJManagerActivity.class);
            mIntent.putExtra("value", mB52Data);
            startActivityForResult(mIntent, Constants.REQUESTCODE_FOR_READTJMANAGER);
        });


        imageLoader = UIHelper.getImageLoader(getContext());
        optionsAvastar = UIHelper.getUserLogoOption();

        mListView = (ListView) this.findView(R.id.mListView);
        mEmptyView = (TextView) this.findView(R.id.mEmptyView);
        mLoadingView = this.findView(R.id.pb_loading);
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> showPop(position));
    }

    private void loadData(final boolean showLoad) {
        new OAHttpTaskPool() {


            List<B52ReadBook100Item> list = new ArrayList<>();
            // Result of this load; it replaces the activity's mB52Data only when the request succeeds.
            B52ReadBook100Data mB52Data;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                mB52Data = MiniOAAPI.startRequest("b52/readcountbyb52", params, B52ReadBook100Data.class);
                OAHttpTaskParam httptaskParams = OAHttpTaskParam.get(mB52Data);
                // Reset before each scan so that, when a reload returns a smaller top count, that
                // smaller value is taken.
                MAX_BOOKCOUNT=0;
                if (httptaskParams.isSuc() && mB52Data.list != null && mB52Data.list.size() > 0) {
                    for (int i = 0; i < mB52Data.list.size(); i++) {
                        // Entries with ranking 0 count toward neither the list, the maximum nor
                        // the index. mMyIndex is taken as list.size() before the add, so it is the
                        // user's place among kept entries: with rankings 1, 0, 1 and the user
                        // third, the index is 1.
                        if (mB52Data.list.get(i).ranking!=0) {
                            int bookCount = mB52Data.list.get(i).bookscount;
                            if (bookCount>MAX_BOOKCOUNT)
                            {
                                MAX_BOOKCOUNT=bookCount;
                            }
                            if (mB52Data.list.get(i).userid==getUsersInfoUtil().getUserInfo().uid)
                                mMyIndex=list.size();
                            list.add(mB52Data.list.get(i));
                        }
                    }
                }
                return httptaskParams;
            }

            @Override
            protected void onPreExecute() {
                if (showLoad) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                mLoadingView.setVisibility(View.GONE);

                OAHttpTaskParam httpParams = (OAHttpTaskParam) result;
                if (httpParams.isSuc()) {
                    B52ReadTJAllActivity.this.mB52Data = mB52Data;
                    mData = list;
                } else {
                    UIHelper.ToastMessage(getContext(), httpParams.error);
                }

                mMyAdapter.notifyDataSetChanged();
                if (showLoad) {
                    // pageSize is about half the rows of 55dp that fit after taking 40dp off the
                    // screen height, so the user lands near mid-screen. With a 1920px screen at
                    // density 3 this gives (1920-120)/165/2 = 5: mMyIndex 12 selects row 7, and
                    // any index below 5 selects row 0.
                    int pageSize=(FuncUtil.getScreentHeight(getContext())-DensityUtil.dip2px(getContext(), 40))/DensityUtil.dip2px(getContext(), 55)/2;
                    if (mMyIndex<pageSize)
                        mListView.setSelection(0);
                    else
                        mListView.setSelection(mMyIndex-pageSize);
                }

                int count = mMyAdapter.getCount();
                // Title and manage button change only when there are rows, so an empty or failed
                // first load keeps the title set in iniView.
                if (count > 0) {
                    setRightText2ViewVisiable(FuncUtil.isB52SuperAdmin() ? View.VISIBLE : View.GONE);
                    setTitleText("B52总排行(" + count + "人)");
                }

            }
        }.execPool();
    }


    private void showPop(int position) {

        readDetail(position);
    }

    private void readDetail(int position) {

        B52ReadBook100Item b52ReadItem = mMyAdapter.getItem(position);
        FmiToDoListItem todo = new FmiToDoListItem();
        // Only checkcount -1 and the member's userid are set on the item; the member's name goes
        // in as the title extra.
        todo.checkcount = -1;
        todo.userid = b52ReadItem.userid;

        Intent mIntent = new Intent(getContext(), TodoCommentActivity.class);
        mIntent.putExtra("todo", todo);
        mIntent.putExtra("title", b52ReadItem.truename);
        startActivity(mIntent);
    }

    private void confirmDiss(final int position) {
        // Asks before calling dissMember; the confirm item passes the same position through.
        PopStyleDialog pd = new PopStyleDialog(getContext());
        pd.addItemView("确定", v -> dissMember(position));
        int refanking=mMyAdapter.getItem(position).ranking;
        pd.setTipTitle("将["+mMyAdapter.getItem(position).truename +"]退出B52总排行?");
        pd.show();
    }

    private void dissMember(final int pos) {
        // The ranking sent is toggled from the current one: 1 becomes 0, any other value becomes
        // 1.
        int ranking=mMyAdapter.getItem(pos).ranking==1?0:1;
        final int uid = mMyAdapter.getItem(pos).userid;
        final int fRanking=ranking;
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("uid", uid);
                params.add("ranking", fRanking);
                NetDataBaseEntity data = MiniOAAPI.startRequest("b52/setb52ignore", params, NetDataBaseEntity.class);
                return OAHttpTaskParam.get(data);
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(getContext(), "正在保存...");
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam httpParams = (OAHttpTaskParam) result;
                if (httpParams.isSuc()) {
                    // The row is dropped at once, then a reload without the progress view rebuilds
                    // mData, MAX_BOOKCOUNT and the title from the server.
                    mData.remove(pos);
                    mMyAdapter.notifyDataSetChanged();
                    UIHelper.ToastMessage(getContext(), "保存成功");
                    //移除后立即刷新列表
                    loadData(false);
                } else {
                    UIHelper.ToastMessage(getContext(), httpParams.error);
                }
            }


        }.execPool();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed return from the manager screen leaves the list as it is.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == Constants.REQUESTCODE_FOR_READTJMANAGER) {
            loadData(false);
        }

    }


    class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public B52ReadBook100Item getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_b52readall, null);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }

            B52ReadBook100Item item = getItem(position);
            String avatarUrl = item.avatar;
            imageLoader.displayImage(avatarUrl, holder.ava, optionsAvastar);
            holder.name.setText(item.truename);
            // Only the first row gets the unit suffix after its count; the rank shown is position
            // + 1, not the item's ranking field.
            holder.sn.setText(String.valueOf(item.bookscount)+(position==0?"(本)":""));
            holder.order.setText(String.valueOf(position + 1));

            int max=MAX_BOOKCOUNT;
            ViewGroup.LayoutParams layoutParams = holder.ratio.getLayoutParams();
            // The bar is 100dp wide at the maximum count and scales linearly: at density 3 with a
            // maximum of 40, a count of 20 gives 300 * 20 / 40 = 150px.
            layoutParams.width =(int)(DensityUtil.dip2px(getContext(), 100)*item.bookscount/(float)max);
            holder.ratio.setLayoutParams(layoutParams);

            // Both branches set the background because a recycled row would otherwise keep the
            // previous item's highlight.
            if (item.userid == getUsersInfoUtil().getUserInfo().uid)
                convertView.setBackgroundResource(R.drawable.listview_item_selector_me);
            else
                convertView.setBackgroundResource(R.drawable.listview_item_selector);
            return convertView;
        }

        /**
         * Holds the row's child views and stores itself as the view's tag, so recycled rows skip
         * the lookups.
         */
        class Holder {

            public CircleImageView ava;
            public TextView name;
            public TextView order;
            public View ratio;
            public TextView sn;

            public Holder(View view) {

                ava = (CircleImageView) findView(view, R.id.ava);
                name = (TextView) findView(view, R.id.name);
                order = (TextView) findView(view, R.id.order);
                ratio = findView(view, R.id.ratio);
                sn=(TextView) findView(view, R.id.sn);

                view.setTag(this);
            }
        }
    }

}
