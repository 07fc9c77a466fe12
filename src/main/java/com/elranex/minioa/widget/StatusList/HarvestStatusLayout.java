/*
 * Lists the current user's notes of one category, fetched page by page from person/getnote.
 * PersonHarvestData groups the notes under collapsible header rows and decides the row type at
 * each position. Each loaded page is inserted into that grouped data, sorted, and then the adapter
 * is refreshed. Tapping a note opens an edit or delete menu, and tapping a header toggles whether
 * its group is expanded. Editing launches PostActivity with a parameter string and then refetches
 * the note by id, while deleting calls the server before removing the note locally.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.myenum.PersonWheelTypeEnum;
import com.elranex.minioa.entity.person.PersonHarvestData;
import com.elranex.minioa.entity.person.PersonHarvestLevel1;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.List;

public class HarvestStatusLayout extends StatusListLinerlayout {
    /**
     * Grouped data read by MyAdapter. setStatusData swaps in a new instance, while the edit,
     * update and delete paths change it in place.
     */
    private PersonHarvestData mData = new PersonHarvestData();

    public HarvestStatusLayout(Context context) {
        super(context, 4);
        // This list always loads from the server, turns off scroll speed-up and uses a single
        // zoom-style pull refresh with a header image.
        this.isLoadFromCache = false;
        this.openScrollSpeedUp = false;
        this.contentListView.setPullRefreshType(CustomListView.PULL_MODE_SINGLE, CustomListView.PULL_TYPE_ZOOM);
        this.contentListView.setPullZoomImage(R.drawable.monthharvest);
        this.setEmptyContentTipText("暂无成果，点右下角按钮添加");
        // Passed to buildWeiboText in MyAdapter.getView as the text length limit for each note.
        MaxContextLength = 1000;
    }

    @Override
    protected JSON invokeMethod() {
        RequestParams params = new RequestParams();
        params.add("uid", getUsersInfoUtil().getUserInfo().uid);
        params.add("pageindex", page);
        params.add("category", 19);

        return MiniOAAPI.startRequest("person/getnote", params);
    }

    @Override
    protected List<JSON> getStatusesJson(JSON rs) {
        return rs.getList("notes");
    }

    @Override
    protected void setStatusData(List<Statuses> list) {
        PersonHarvestData newdata = new PersonHarvestData();
        for (Statuses s : list) {
            newdata.insertStatus(s);
        }
        newdata.sort();
        newdata.notifyDataSetChanged();

        mData = newdata;
        this.listViewAdapter.notifyDataSetChanged();
        int mCountTemp = listViewAdapter.getCount();
        placeTextView.setVisibility(mCountTemp > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setMoreStatusData(List<Statuses> entities) {
        for (Statuses s : entities) {
            mData.insertStatus(s);
        }

        mData.sort();
        mData.notifyDataSetChanged();

        this.listViewAdapter.notifyDataSetChanged();
        int mCountTemp = listViewAdapter.getCount();
        placeTextView.setVisibility(mCountTemp > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showWeiboDetail(int position) {
        if (position < 0) return;
        if(listViewAdapter.getItemViewType(position)==PersonHarvestData.TYPE_STATUS){
            showMenu(position);
        }else{
            //分组条
            mData.setExpand(!mData.getExpand(position), position);
            this.listViewAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The menu keeps the tapped position and passes it to edit or delete, which look up the row at
     * that position when chosen.
     */
    private void showMenu(final int pos) {
        PopStyleDialog pop=new PopStyleDialog(getContext());
        pop.addItemView("编辑", new OnClickListener() {
            @Override
            public void onClick(View v) {
                editHarvest(pos);
            }
        });
        pop.addHighlightItemView("删除", new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDel(pos);
            }
        });
        pop.show();
    }

    private void editHarvest(int position) {
        final Statuses sts = (Statuses) listViewAdapter.getItem(position);

        int categorytemp = sts.category;
        List<String> pics = sts.getThumbnail_pics();

        String parm = "";
        String name = "";
        if (!StringUtils.IsNullOrEmpty(name)) {
            parm = "{goActivity:'PostActivityEdit', title: '" + name + "',";
        } else {
            parm = "{goActivity:'PostActivityEdit', ";
        }
        // Builds an object-literal string for PostActivity with these fields: the note id, the
        // event date as a short date or empty, category, pid, escaped content and lifecontent, and
        // nine picture slots. The slots are filled in list order and left empty when there are
        // fewer pictures. For example, with 2 pictures only thumbnail_pic and thumbnail_pic1 are
        // set. Pictures after the ninth are not passed.
        parm += "mid:'0',tid:'0', statusid:" + sts.sid + ", date:'" +
                (sts.eventdate == null ? "" : DateUtil.toShortDateString(sts.eventdate)) + "',category:'" + categorytemp + "', pid: '" + sts.pid + "',content:'" +
                StringUtils.escapeParmValue(sts.content) + "',thumbnail_pic:'" +
                (pics.size() >= 1 ? pics.get(0) : "") + "',thumbnail_pic1:'" +
                (pics.size() >= 2 ? pics.get(1) : "") + "',thumbnail_pic2:'" +
                (pics.size() >= 3 ? pics.get(2) : "") + "',thumbnail_pic3:'" +
                (pics.size() >= 4 ? pics.get(3) : "") + "',thumbnail_pic4:'" +
                (pics.size() >= 5 ? pics.get(4) : "") + "',thumbnail_pic5:'" +
                (pics.size() >= 6 ? pics.get(5) : "") + "',thumbnail_pic6:'" +
                (pics.size() >= 7 ? pics.get(6) : "") + "',thumbnail_pic7:'" +
                (pics.size() >= 8 ? pics.get(7) : "") + "',thumbnail_pic8:'" +
                (pics.size() >= 9 ? pics.get(8) : "") + "',lifecontent:'" +
                StringUtils.escapeParmValue(sts.lifecontent) + "'" +
                "}";
        Intent intent = new Intent(getContext(), PostActivity.class);
        intent.putExtra("parm", parm);

        // The life wheel type travels as its own extra. The result comes back to onActivityResult
        // under REQUESTCODE_FOR_WEIBODAILY_EDIT, and the cast needs an Activity context.
        intent.putExtra("lifewheeltype",sts.lifewheel_type);

        ((Activity) getContext()).startActivityForResult(intent,
                Constants.REQUESTCODE_FOR_WEIBODAILY_EDIT);
    }

    /**
     * A second dialog asks for confirmation, so deletion needs two taps.
     */
    private void confirmDel(final int pos) {
        PopStyleDialog pop=new PopStyleDialog(getContext());
        pop.addItemView("删除", new OnClickListener() {
            @Override
            public void onClick(View v) {
                delHarvest(pos);
            }
        });
        pop.setTipTitle("确定删除？");
        pop.show();
    }

    @Override
    public void setCustomListViewAdapter() {
        listViewAdapter = new MyAdapter();
        contentListView.setAdapter(listViewAdapter);
    }

    @Override
    protected void editBBS() {
        if (editList.size() == 0) return;

        int editid = editList.get(0);
        JSON rs = MiniOAAPI.getnotebyid(editid);
        if (rs == null) return;

        Statuses sts = new Statuses(rs);
        mChangeData = true;
        // The note is replaced on the UI thread, which reads the data.
        ((Activity) context).runOnUiThread(() -> mData.setStatus(sts));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result other than OK is dropped here, including results for request codes the base
        // class would handle.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        //微博编辑请求
        if (requestCode == Constants.REQUESTCODE_FOR_WEIBODAILY_EDIT) {
            // The edit screen returns a JSON string under "return". Only its sid is used, and the
            // note is fetched again so the list shows the server's copy.
            mChangeData = true;

            String returnstr = data.getStringExtra("return");
            JSON success = Serializer.DeserializeObject(returnstr);
            updateDataById(success.getInt("sid"));
            return;
        }


        // Other request codes are left to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateDataById(final int sid) {
        // On failure the list is left as is. On success updateStatus replaces the note with the
        // matching id in place.
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                return OAHttpTaskParam.get(MiniOAAPI.getnotebyid(sid));
            }

            @Override
            protected void onPostExecute(Object obj) {
                OAHttpTaskParam taskParam = (OAHttpTaskParam) obj;
                if (!taskParam.isSuc()) {
                    return;
                }

                Statuses sts = new Statuses(taskParam.data);

                mChangeData = true;

                mData.updateStatus(sts);
                listViewAdapter.notifyDataSetChanged();
            }
        }.execPool();
    }

    /**
     * Shows a toast while deleting. On success the note is removed by sid rather than by position;
     * on failure the server's error is shown and the list is left unchanged.
     */
    private void delHarvest(final int pos) {
        final Statuses sts = (Statuses) listViewAdapter.getItem(pos);
        new OAHttpTask() {
            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(getContext(), "正在删除...");
            }

            @Override
            public OAHttpTaskParam run() {
                // The status at pos is read once before the request, so later list changes do not
                // affect which note is removed from the local data.
                return OAHttpTaskParam.get(MiniOAAPI.deletenote(sts.sid));
            }

            @Override
            protected void onPostExecute(Object obj) {
                OAHttpTaskParam taskParam = (OAHttpTaskParam) obj;
                if (taskParam.isSuc()) {
                    mData.removeStatusById(sts.sid);
                    listViewAdapter.notifyDataSetChanged();
                    UIHelper.ToastMessage(getContext(), "删除成功");
                } else {
                    UIHelper.ToastMessage(getContext(), taskParam.error);
                }
            }
        }.execPool();
    }

    @Override
    protected void delBBs() {
        if (delList.size() == 0) return;
        mChangeData = true;

        int delid = delList.get(0);
        mData.removeStatusById(delid);
    }

    /**
     * Positions mix note rows and group header rows, and mData.getTypeByPos tells which.
     * getViewTypeCount returns 2 so a recycled view is reused only for the same kind of row.
     * getItem returns a Statuses for notes and a header object otherwise, and callers cast
     * according to the type.
     */
    public class MyAdapter extends ListViewAdapter {
        @Override
        public Object getItem(int position) {
            return getItemViewType(position)== PersonHarvestData.TYPE_STATUS?mData.getStaus(position):mData.getHeader(position);
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mData.getTypeByPos(position);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        protected int getItemSrouceId(int position) {
            return R.layout.item_harvest;
        }

        @Override
        protected void buildTopicName(final int position,final StatusesItemViewCollection collection) {
            if(collection.topicName==null) return;
            Statuses sts=(Statuses) getItem(position);
            String topicName= PersonWheelTypeEnum.getName(sts.lifewheel_type);
            boolean isEmpty = StringUtils.IsNullOrEmpty(topicName);
            collection.topicName.setText(topicName);
            collection.topicName.setVisibility(isEmpty?View.GONE:View.VISIBLE);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Note rows use the base class helpers for text, pictures and label. Header rows use
            // their own holder and layout.
            if(getItemViewType(position)== PersonHarvestData.TYPE_STATUS) {
                StatusesItemViewCollection collection = getItemViewHolder(position, convertView);
                convertView = loadStatuesPreWork(position, convertView, collection);
                Statuses sts = (Statuses) this.getItem(position);

                buildWeiboText(collection, sts, HarvestStatusLayout.this.MaxContextLength);
                showPic(sts, collection);
                buildTopicName(position,collection);
            }else{
                final HeaderHolder holder;
                if(convertView==null){
                    holder=new HeaderHolder(convertView= View.inflate(getContext(),R.layout.item_harvest_header,null));
                }else{
                    holder=(HeaderHolder)convertView.getTag();
                }
                PersonHarvestLevel1 group=(PersonHarvestLevel1) getItem(position);
                // When the group has notes, the count is appended in full-width brackets: X with 3
                // notes becomes X（3）. Only that suffix is grayed and set to 30 pixels. With no
                // notes the spans cover an empty range, so the title stays plain.
                String content=group.getContent();
                int orginalLength=content.length();
                if(group.getDataCount()>0){
                    content+="（"+group.getDataCount()+"）";
                }
                SpannableString style=new SpannableString(content);
                style.setSpan(new ForegroundColorSpan(Color.GRAY),orginalLength,content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                style.setSpan(new AbsoluteSizeSpan(30),orginalLength,content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(style);
            }
            return convertView;
        }


        private class HeaderHolder{
            public TextView title;
            public HeaderHolder (View v){
                this.title=(TextView)FuncUtil.findView(v,R.id.planlistTextView);
                v.setTag(this);
            }
        }
    }
}
