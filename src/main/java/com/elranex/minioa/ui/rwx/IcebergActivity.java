/*
 * Lists iceberg-model entries from "grasp/geticeberg", filtered by the chosen type and requested
 * with mPage. Choosing a type in ChooseIcebergTPActivity reloads from the server. Choosing a
 * project only changes which content field each row shows, through getContentByKey, so it just
 * redraws the list. The right button's pop-up menu opens EditIcebergActivity for a new entry of
 * the picked type. Tapping a row opens the same editor with that item. When the editor returns
 * RESULT_OK, the list is reloaded. loadData replaces mDataList, and MyAdapter reads it.
 */
package com.elranex.minioa.ui.rwx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.myenum.IcebergEnum;
import com.elranex.minioa.entity.rwx.IcebergItem;
import com.elranex.minioa.entity.rwx.IcebergItemList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.LinkView;
import com.elranex.minioa.widget.wgpopmenu.WGPopAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IcebergActivity extends BaseActivity2 {

    private CustomListView mCustomListView;
    private View mLoadingView;
    private View mEmptyTip;
    protected DisplayImageOptions optionsAvastar;
    protected ImageLoader imageLoader;
    private MyAdapter mMyAdapter;
    private List<IcebergItem> mDataList;
    /**
     * Sent as "pageindex"; nothing in this class changes it, so every load asks for page 1.
     */
    private int mPage = 1;
    /**
     * Sent as the "type" request parameter; it starts at 0, the state labelled "全部" in iniView.
     */
    private int mType = 0; //分类
    /**
     * Key handed to IcebergItem.getContentByKey for each row; changing it needs no new request.
     */
    private String mProject = IcebergEnum.IcebergProject.content.GetValue(); //项目
    private TextView mTypeView;
    private TextView mProjectView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iceberg);
        iniView();
        loadData();
    }

    private void iniView() {
        // The base title bar is hidden, and the layout's own header (headlayout) is used instead.
        initSystemBar(findViewById(R.id.headlayout));
        getTitleBar().setVisibility(View.GONE);
        setTitleText("冰山模型");
        View rightBtn = findView(R.id.rightbtn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPop();
            }
        });
        mCustomListView = findView(R.id.listview);
        imageLoader =   UIHelper.getImageLoader(this);
        optionsAvastar = UIHelper.getUserLogoOption();
        mLoadingView = findView(R.id.pb_loading);
        mEmptyTip = findView(R.id.emptytip);
        mMyAdapter = new MyAdapter();
        mCustomListView.setAdapter(mMyAdapter);
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's position counts header rows, so they are subtracted to index the
                // adapter; with one header, a tap at position 3 opens item 2.
                int tempPosition = position - mCustomListView.getHeaderViewsCount();
                Intent intent = new Intent(IcebergActivity.this, EditIcebergActivity.class);
                intent.putExtra("type", mMyAdapter.getItem(tempPosition).type);
                // The whole item is passed as an extra, so IcebergItem must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("ice", mMyAdapter.getItem(tempPosition));
                startActivityForResult(intent, Constants.REQUEST_CODE_EDITICE);
            }
        });

        mTypeView = findView(R.id.type);
        mProjectView = findView(R.id.project);
        mTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IcebergActivity.this, ChooseIcebergTPActivity.class);
                // The current type goes out as a string under "key". The same constant is used as
                // the request code, which is how onActivityResult tells this chooser from the
                // project chooser.
                intent.putExtra("key", String.valueOf(mType));
                intent.putExtra("type", ChooseIcebergTPActivity.CHOOSE_TYPE);
                startActivityForResult(intent, ChooseIcebergTPActivity.CHOOSE_TYPE);
            }
        });

        mProjectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IcebergActivity.this, ChooseIcebergTPActivity.class);
                intent.putExtra("key", mProject);
                intent.putExtra("type", ChooseIcebergTPActivity.CHOOSE_PROJECT);
                startActivityForResult(intent, ChooseIcebergTPActivity.CHOOSE_PROJECT);
            }
        });

        setSearchKey(mTypeView, "分类：", "全部");
        setSearchKey(mProjectView, "项目：", "摘要");
    }

    private void showAddPop() {
        // Entry 0 of TYPE_LIST is left out. Menu position p maps back to type p + 1 in the click
        // handler, so the third menu item creates an entry of type 3.
        final ArrayList<String> titles = new ArrayList<String>();
        titles.add(IcebergEnum.TYPE_LIST.get(1));
        titles.add(IcebergEnum.TYPE_LIST.get(2));
        titles.add(IcebergEnum.TYPE_LIST.get(3));
        titles.add(IcebergEnum.TYPE_LIST.get(4));

        final WGPopMenu menu = new WGPopMenu(mContext, 1, 1, false);
        menu.setIsAddBgMask(true);
        menu.setResource(titles);
        int padding = DensityUtil.dip2px(mContext, 5);
        menu.setPadding(padding, 0, padding, 0);
        menu.setOnItemClickListener(new WGPopAdapter.RecyclerViewOnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                menu.dismiss();
                Intent intent = new Intent(IcebergActivity.this, EditIcebergActivity.class);
                // Same editor and request code as for editing an existing row, so a saved new
                // entry also triggers a reload.
                intent.putExtra("type", position + 1);
                startActivityForResult(intent, Constants.REQUEST_CODE_EDITICE);
            }
        });

        menu.show(findView(R.id.rightbtn));

    }

    /**
     * Each call fetches the list again and replaces mDataList, using the current mType and mPage.
     * The data field carries the parsed response from run() to onPostExecute.
     */
    private void loadData(){
        new OAHttpTask(){
            IcebergItemList data;
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("type", mType);
                params.add("pageindex", mPage);
                data = MiniOAAPI.startRequest("grasp/geticeberg",
                        params,IcebergItemList.class);
                // A null response is reported as a network error, a response that is not
                // successful as its own error text, and success as a plain result.
                if(data ==null){
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }else if(!data.isSuc()){
                    return OAHttpTaskParam.CreateErrorParam(data.error);
                }else{
                    return OAHttpTaskParam.get();
                }
            }

            @Override
            protected void onPreExecute() {
                // The empty tip is hidden during loading, and is shown again only after a
                // successful load that yields no rows.
                mEmptyTip.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object obj) {
                mLoadingView.setVisibility(View.GONE);
                OAHttpTaskParam param = (OAHttpTaskParam) obj;
                // On error the earlier list stays on screen and only a toast shows the message.
                if(param.code == OnOAHttpTaskListener.STATE_ERROR){
                    UIHelper.ToastMessage(IcebergActivity.this, param.error);
                    return;
                }
                mDataList = data.list;
                mMyAdapter.notifyDataSetChanged();
                mEmptyTip.setVisibility((mMyAdapter.getCount() == 0)? View.VISIBLE : View.GONE);
            }
        }.exec();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled are ignored, so closing a chooser or the editor without
        // confirming leaves the list as it is.
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        if(requestCode == ChooseIcebergTPActivity.CHOOSE_TYPE){
            // The chooser returns the type key as a string, which is parsed back into the int sent
            // with the next request.
            mType = Integer.valueOf(data.getStringExtra("key"));
            String value = data.getStringExtra("value");
            setSearchKey(mTypeView, "分类：", value);
            loadData();
        }else if(requestCode == ChooseIcebergTPActivity.CHOOSE_PROJECT){
            mProject = data.getStringExtra("key");
            String value = data.getStringExtra("value");
            setSearchKey(mProjectView, "项目：", value);
            // Only redraws the rows, which read mProject in getView; no request is made.
            mMyAdapter.notifyDataSetChanged();
        }else if(requestCode == Constants.REQUEST_CODE_EDITICE){
            loadData();
        }
    }

    /**
     * Shows prefix plus value, with only the prefix coloured #666666. For "分类：" plus "全部", the
     * span covers characters 0 to 3, and the value keeps the TextView's own colour.
     */
    private void setSearchKey(TextView view, String prefix, String value){
        SpannableString ss = new SpannableString(prefix + value);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0,
                prefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(ss);
    }
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (mDataList == null)? 0 : mDataList.size();
        }

        @Override
        public IcebergItem getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if(convertView == null){
                convertView = View.inflate(IcebergActivity.this, R.layout.item_iceberg, null);
                holder = new Holder(convertView);
            }else{
                holder = (Holder) convertView.getTag();
            }
            IcebergItem item = getItem(position);
            // The avatar is loaded by the image loader from the item's avatar URL.
            imageLoader.displayImage(item.avatar, holder.avatarImageView);
            holder.ispublic.setVisibility(item.ispublic == 1? View.VISIBLE:View.GONE);

            String title = item.title;
            holder.titletv.setText(title);
            // Rows with a null or empty title hide the title view so it takes no space.
            holder.titletv.setVisibility(StringUtils.IsNullOrEmpty(title) ? View.GONE : View.VISIBLE);
            holder.creatorname.setText(item.truename);
            String dateStr = item.adddate;
            // adddate is parsed with the pattern "yyyy/MM/dd HH:mm:ss" before being turned into
            // the Chinese display text by formatDate2Chinese.
            Date createDate = DateUtil.formatDate("yyyy/MM/dd HH:mm:ss", dateStr);
            String createDateString = DateUtil.formatDate2Chinese(createDate);
            holder.createdate.setText(createDateString);
            //不含"-"的日期文字用醒目颜色显示
            if(createDateString.contains("-")) {
                holder.createdate.setTextColor(Color.parseColor("#999999"));
            }else{
                holder.createdate.setTextColor(Color.parseColor("#FF7426"));
            }
            // Depends on mProject, which is why a project change only needs notifyDataSetChanged.
            String content = getContent(item, mProject);
            UIHelper.addTextSpan(holder.contentView, IcebergActivity.this, content);

            return convertView;
        }

        private String getContent(IcebergItem item, String key) {
            return item.getContentByKey(key);
        }

        /**
         * Created only when a row is inflated, and stored as that view's tag so getView can reuse
         * it.
         */
        private class Holder {

            private CircleImageView avatarImageView;
            private TextView ispublic;
            private TextView titletv;
            private TextView creatorname;
            private TextView createdate;
            private LinkView contentView;

            public Holder(View view) {
                assignViews(view);
                view.setTag(this);
            }

            private void assignViews(View view) {
                avatarImageView = (CircleImageView) view.findViewById(R.id.avatarImageView);
                ispublic = (TextView) view.findViewById(R.id.ispublic);
                titletv = (TextView) view.findViewById(R.id.titletv);
                // Set once per inflated row, so every reused row keeps the bold title.
                titletv.getPaint().setFakeBoldText(true);
                creatorname = (TextView) view.findViewById(R.id.creatorname);
                createdate = (TextView) view.findViewById(R.id.createdate);
                contentView = (LinkView) view.findViewById(R.id.contentView);
            }
        }
    }
}
