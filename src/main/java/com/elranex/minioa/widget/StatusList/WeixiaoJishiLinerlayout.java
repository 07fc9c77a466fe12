/*
 * Shows the signed-in user's notes in a list, fetched page by page through MiniOAAPI.getnote using
 * the filter fields (category, topic id, date range, search key), and most filter setters reload
 * the list right away. Rows of category 16 get their sid negated when loaded, and every request
 * that sends such an id takes Math.abs first. Tapping a row opens a screen chosen by its category
 * or an edit dialog. A long press opens a popup to set the topic, copy or delete the row. Edits
 * and results from other screens are written back into the adapter's list in place. The inner
 * adapter draws each row's text, a date label on the first row of each day, and separators whose
 * margin depends on where a day group ends.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.PlanListActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.ui.b52.B52CGActivity;
import com.elranex.minioa.ui.b52.B52QiPanActivity;
import com.elranex.minioa.ui.b52.TodoCommentPostActivity;
import com.elranex.minioa.ui.person.QiPanCGActivity;
import com.elranex.minioa.ui.todo.TodoWeekActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.JishiStatusPop;
import com.elranex.minioa.widget.Pop.TodoCommentDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * List view over the user's notes, built on StatusListLinerlayout; the base class drives loading
 * and calls the overridden hooks below.
 */
public class WeixiaoJishiLinerlayout  extends StatusListLinerlayout {
    /**
     * Called after a topic change succeeds on the server and the list has been updated.
     */
    public interface OnTopicChangedListener {
        void OnTopicChanged();
    }
    private OnTopicChangedListener mOnTopicChangedListener;
    /**
     * Turns off cache loading, scroll speed-up and load-more in the base list, so the list is not
     * paged further by the base class.
     */
    public WeixiaoJishiLinerlayout(Context context) {
        super(context,4);
        isLoadFromCache = false;
        this.openScrollSpeedUp = false;
        this.setCanLoadMore(false);
    }
    /**
     * Filter state read by invokeMethod on every load. A topic id of 0 is treated as "no topic
     * filter" by the adapter's title logic and by setTopic.
     */
    protected int mFilterCategory = 0;
    protected Date mStartDate = null;
    protected Date mEndDate = null;
    protected int mTopicId = 0;
    protected String searchKey = "";

    /**
     * The adapter passes this key to UIHelper.addTextSpan for both text views of each row.
     */
    @Override
    public String getSearchKey() {
        return searchKey;
    }

    /**
     * Unlike the setters below, this only stores the key; the caller must trigger loadData for it
     * to take effect.
     */
    public void setKey(String key){
        searchKey = key;
    }

    public void setOnTopicChangedListener(OnTopicChangedListener listener) {
        this.mOnTopicChangedListener = listener;
    }
    /**
     * Replaces both dates, null included, and reloads at once; category and topic keep their
     * current values.
     */
    public void setDate(
            Date mStartDate,Date mEndDate
    ) {
        this.mStartDate = mStartDate;
        this.mEndDate = mEndDate;
        this.loadData();
    }
    /**
     * Changes only the category; topic id and dates keep whatever earlier calls set.
     */
    public void setFilterCategory(int category) {
        mFilterCategory = category;
        this.loadData();
    }
    public void setFilterCategory(int category, int topicId) {
        mFilterCategory = category;
        mTopicId = topicId;
        this.loadData();
    }
    /**
     * Sets all four filters before a single reload, so only one request is made instead of one per
     * setter.
     */
    public void setFilterCategory(int category, int topicId, Date startDate, Date endDate) {
        mFilterCategory = category;
        mTopicId = topicId;
        mStartDate = startDate;
        mEndDate = endDate;

        this.loadData();
    }
    /**
     * Fetches the current base-class page for the current user with every filter field as it
     * stands at call time.
     */
    @Override
    protected JSON invokeMethod() {
        return MiniOAAPI.getnote(getUsersInfoUtil().getUserInfo().uid, this.page, 1, this.mFilterCategory, this.mTopicId, searchKey, this.mStartDate, this.mEndDate);
    }

    /**
     * Negates each category-16 sid, so sid 37 is stored as -37. getTodoComment, setTopic and
     * delStatuses recover 37 with Math.abs, and editBBS negates refetched items the same way to
     * stay consistent.
     */
    @Override
    protected List<Statuses> editStatusesList(List<Statuses> list){
        for(Statuses status:list){
            if(status.category == 16)
                status.sid = -status.sid;
        }
        return list;
    }

    /**
     * Updates the base class's status count from the same payload before handing back the "notes"
     * array as the row list.
     */
    @Override
    protected List<JSON> getStatusesJson(JSON data){
        this.setStatusCount(data);
        return data.getList("notes");
    }

    /**
     * pos is an index into the adapter's list, not a ListView position. Categories 24 and 25 are
     * checked before the others, and each branch returns after starting its screen or dialog.
     */
    @Override
    public void showWeiboDetail(int pos){
        if(pos < 0)
            return;
        Statuses status =  listViewAdapter.statuseslist.get(pos);
        if (status.category == 24){
            Intent intent=new Intent(this.getContext(),B52CGActivity.class);
            intent.putExtra("date",status.eventdate);
                context.startActivity(intent);
                return;

        }
        if(status.category == 25){
            Intent intent=new Intent(this.getContext(),B52QiPanActivity.class);
            intent.putExtra("date",status.eventdate);
            context.startActivity(intent);
            return;
        }
             // Categories 18 and 20 both open the week view without passing the row's data.
             if(status.category == 18||status.category == 20){
                Intent intent=new Intent(context,TodoWeekActivity.class);
                context.startActivity(intent);
                return;
          }
        else if(status.category == 16){
            showTodo(pos);
            return;
        }else if(status.category == 17){
            showPersonSchdule(pos);
            return;
        }
        else {
            // Wraps just this one row, so the detail screen receives a one-element list and starts
            // at index 0.
            StatusesList statuseList = new StatusesList();
            statuseList.add(status);
            Bundle data = new Bundle();
            data.putParcelable("list", statuseList);
            data.putInt("pos",0);
            data.putBoolean("isJishi",true);
            Intent intent = new Intent(context, WeiboDailyDetailActivity.class);
            intent.putExtras(data);
            ((Activity) context).startActivityForResult(intent, MainActivity.ITEM_REFRESH);
            return;
        }
    }
    /**
     * Rows with lifeid 4 open QiPanCGActivity with the raw event Date. All other rows open the
     * plan list with the date formatted as a "yyyy年MM月dd日" string.
     */
    private void showPersonSchdule(int pos){
        Statuses status =  listViewAdapter.statuseslist.get(pos);
        Date date=status.eventdate;
        if (status.lifeid== 4){
            Intent intent=new Intent(getContext(),QiPanCGActivity.class);
            intent.putExtra("date",date);
            context.startActivity(intent);
            return;
        }
        Intent intent=new Intent(getContext(), PlanListActivity.class);
        intent.putExtra("date", DateUtil.formatDate("yyyy年MM月dd日",date));
        intent.putExtra("uid", getUsersInfoUtil().getUserInfo().uid);
        intent.putExtra("ismyself", true);
        intent.putExtra("isJishi",true);
        intent.putExtra("type", "schedule");
        ((Activity) context).startActivityForResult(intent, Constants.REQUEST_CODE_PLANLIST);
    }
    private void showTodo(int pos){
            editComment(pos);
    }

    private FmiToDoComment getTodoComment(int pos){
        Statuses status =  listViewAdapter.statuseslist.get(pos);
        int category = status.orgcategory;
        FmiToDoComment todocomment = new FmiToDoComment();
        todocomment.id = Math.abs(status.sid);
        todocomment.content = status.content;
        todocomment.category = category;
        todocomment.setImages(status.images);
        todocomment.todoid = status.lifeid;
        return todocomment;
    }
    private void editComment(final int pos){
        Statuses status =  listViewAdapter.statuseslist.get(pos);
        int category = status.orgcategory;
        final FmiToDoComment data = getTodoComment(pos);
        if(category == 1) {
            Intent intent = new Intent(getContext(), TodoCommentPostActivity.class);
            PostTransmitModel model = new PostTransmitModel();
            model.titleTypeName = "记录读完的书";
            model.contentHintText = "书怎样……我怎样";
            model.isEdit = true;
            model.content = status.content;
            model.setPicList(status.images);
            intent.putExtra("PostTransmitModel", model);
            intent.putExtra("item", data);
            intent.putExtra("todoid", data.todoid);
            intent.putExtra("pos", pos);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_TODOCOMMENT_EDIT);
            return;
        }
        final TodoCommentDialog dialog = TodoCommentDialog.getInstance(getContext());
        // The dialog is dismissed before the check, so empty input closes it without saving
        // anything.
        dialog.setOnComfirmInputListener((dlg, input, title, isPrivate) -> {
                dlg.dismiss();
                if(StringUtils.IsNullOrEmpty(input))
                    return;
                // The isPrivate flag is sent as level 1 for true and 0 for false.
                updateComment(pos,input,title,isPrivate?1:0);
        });
        // Hides the dialog's checkbox, so the user cannot set the private flag here.
        dialog.setCheckBoxVisible(View.GONE);
        // The dialog title is prefixed with the row's lifecontent, and the field is prefilled with
        // the current text.
        dialog.showTextDialog("种庄稼-"+status.lifecontent,status.content,"想说点什么…");

    }
    /**
     * Posts the new text to fmitodo/updatecomment. On success it patches content and title of the
     * row at pos in place instead of reloading, and marks the data as changed.
     */
    private void updateComment(final int pos,final String content,final String title, final int level){
        final FmiToDoComment data = this.getTodoComment(pos);
        new OAHttpTask() {


            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("sid",data.id);
                params.add("content",content);
                params.add("title",title);
                params.add("level",level);
                NetDataBaseEntity result = MiniOAAPI.startRequest("fmitodo/updatecomment",params, NetDataBaseEntity.class);
                // A null response is reported with a generic network-error message. A response the
                // server marks unsuccessful carries its own error text.
                if (result == null)
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                if( !result.isSuc()){
                    return OAHttpTaskParam.CreateErrorParam(result.error);
                }
                return new OAHttpTaskParam();
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(getContext(),"正在保存...");
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param = (OAHttpTaskParam)result;
                if(param.code == OnOAHttpTaskListener.STATE_ERROR){
                    UIHelper.ToastMessage(getContext(),param.error);
                }else{
                    mChangeData = true;
                    listViewAdapter.statuseslist.get(pos).content = content;
                    listViewAdapter.statuseslist.get(pos).title = title;
                    listViewAdapter.notifyDataSetChanged();
                    UIHelper.ToastMessage(getContext(), "保存成功");
                }
            }
            }.exec();
    }

    /**
     * Installs the jishi adapter with an empty list, which the base class fills on load.
     */
    @Override
    public void setCustomListViewAdapter() {
        listViewAdapter = new ListViewJishiAdapter();
        listViewAdapter.statuseslist = new ArrayList<Statuses>();
        contentListView.setAdapter(listViewAdapter);
    }

    /**
     * True when the row starts a new day: it is the first row, or its short date string differs
     * from the previous row's. Example: rows 3 and 4 on the same day give false for row 4, so
     * afterGetView blanks its date labels.
     */
    private boolean isFirstTime2(int position){
        if(position == 0)
            return true;
        Statuses status =  listViewAdapter.statuseslist.get(position);
        int category = status.category;
        String date = DateUtil.toShortDateString(status.eventdate);
        Statuses status2 = listViewAdapter.statuseslist.get(position - 1);
        int category2 = status2.category;

        String date2 = DateUtil.toShortDateString(status2.eventdate);
        return !date.equals(date2);
    }

    /**
     * True when the row ends a day group: it is the last row, or the next row's short date
     * differs. afterGetView then draws that row's separator at full width.
     */
    private boolean isFirstLine2(int position){
        if(position == listViewAdapter.statuseslist.size() - 1)
            return true;
        Statuses status =  listViewAdapter.statuseslist.get(position);
        int category = status.category;
        String date = DateUtil.toShortDateString(status.eventdate);
        Statuses status2 = listViewAdapter.statuseslist.get(position + 1);
        int category2 = status2.category;
        String date2 = DateUtil.toShortDateString(status2.eventdate);
        return !date.equals(date2);
    }


    /**
     * Row renderer for the note list: fills the two text views by category and lays out the date
     * column and separators.
     */
    public class ListViewJishiAdapter extends StatusListLinerlayout.ListViewAdapter {
        /**
         * Fills two views per row. For most categories contentTV shows the note text and titleTV
         * is hidden. For category 16 the views swap roles: contentTV shows lifecontent and titleTV
         * shows the note text. Categories 24 and 25 show a fixed label in contentTV and the note
         * in titleTV.
         */
        @Override
        protected void buildWeiboText(StatusesItemViewCollection viewCollection, Statuses status,int pos)
        {
            String content = status.content;
            // These categories have their text wrapped in [gray] markers before it goes to
            // addTextSpan.
            boolean isGray = status.category == 17
                    || status.category == 15
                    || status.category == 16
                    || status.category == 18
                    ||status.category == 20
                    || status.category == 19;
            // Empty or null content is left unwrapped, so an empty title stays empty.
            if(isGray && !StringUtils.IsNullOrEmpty(content))
                content = "[gray]"+content+"[/gray]";
            // text shown in the content view; content itself is reused for the title below
            String lifecontent;
            if (status.category == 16){
                viewCollection.contentTV.setTextSize(14);
                viewCollection.contentTV.setTextColor(Color.GRAY);
                lifecontent = status.lifecontent;
            }else if (status.category == 24){
                viewCollection.contentTV.setTextSize(14);
                viewCollection.contentTV.setTextColor(Color.GRAY);
                lifecontent = "月成果";
            }else if (status.category == 25){
                viewCollection.contentTV.setTextSize(14);
                viewCollection.contentTV.setTextColor(Color.GRAY);
                lifecontent = "月期盼";
            }
            else {
                viewCollection.contentTV.setTextSize(14);
                viewCollection.contentTV.setTextColor(Color.BLACK);
                lifecontent = content;
            }
            UIHelper.addTextSpan(viewCollection.contentTV, context, lifecontent, getSearchKey());

            // Each branch below sets visibility, size and color explicitly, so a reused row view
            // keeps no settings from an earlier row.
            viewCollection.titleTV.getPaint().setFakeBoldText(false);
            // Category 15 shows lifecontent as a black title, replacing the note text that
            // contentTV already received.
            if(status.category == 15){
                viewCollection.titleTV.setTextSize(16);
                viewCollection.titleTV.setTextColor(Color.BLACK);
                content = status.lifecontent;
                viewCollection.titleTV.setVisibility(View.VISIBLE);
            }
            else if(status.category == 16)
            {
                viewCollection.titleTV.setVisibility(View.VISIBLE);
                viewCollection.titleTV.setTextSize(14);
                viewCollection.titleTV.setTextColor(Color.GRAY);

            }
            else
            {
                // The topic name is shown only when the list is not already filtered by a topic
                // and the row is category 10 with a non-empty name.
                if(mTopicId == 0 && status.category == 10 && !StringUtils.IsNullOrEmpty(status.topicname))
                {
                    viewCollection.titleTV.setTextSize(16);
                    viewCollection.titleTV.setTextColor(Color.BLACK);
                    viewCollection.titleTV.setVisibility(View.VISIBLE);
                    content = status.topicname;
                }
                else if (status.category==25||status.category==24){
                    viewCollection.titleTV.setVisibility(View.VISIBLE);
                    viewCollection.titleTV.setTextSize(14);
                    viewCollection.titleTV.setTextColor(Color.GRAY);

                }
                else
                {
                    // Other rows hide the title and clear the text, so addTextSpan gets an empty
                    // string.
                    viewCollection.titleTV.setVisibility(View.GONE);
                    content = "";
                }


            }


            UIHelper.addTextSpan(viewCollection.titleTV, context, content, getSearchKey());
        }

        /**
         * Lays out the date column and separator for each row. The date column is hidden entirely
         * when the list is filtered to category 15.
         */
        @Override
        protected void afterGetView(int position, StatusesItemViewCollection viewCollection) {
            Statuses status =  statuseslist.get(position);
            if(mFilterCategory == 15){
                viewCollection.linearDateLayoutView.setVisibility(View.GONE);

            }else {
                viewCollection.linearDateLayoutView.setVisibility(View.VISIBLE);
            }
            viewCollection.firstText.getPaint().setFakeBoldText(true);
            int category = status.category;
            Date datetime = status.eventdate;
            // The firstText view gets getSecondText's result and secondText gets getFirstText's,
            // as written.
            String firstText = ZoneLinerlayout.getSecondText(datetime);
            String secondText = ZoneLinerlayout.getFirstText(datetime);
            viewCollection.firstText.setText(firstText);
            viewCollection.secondText.setText(secondText);
            // Only the first row of a day shows its date. The four listed words are relative-day
            // labels and get the orange color; other dates are black.
            if(isFirstTime2(position)){
              if (viewCollection.firstText.getText().equals("昨天")||viewCollection.firstText.getText().equals("前天")||viewCollection.firstText.getText().equals("今天")||viewCollection.firstText.getText().equals("明天")){
                  viewCollection.firstText.setTextColor(Color.parseColor("#FF7426"));
                  viewCollection.secondText.setTextColor(Color.parseColor("#FF7426"));
              }else {
                  viewCollection.firstText.setTextColor(Color.parseColor("#000000"));
                  viewCollection.secondText.setTextColor(Color.parseColor("#000000"));
              }
            }else{
                // Rows later in the same day clear both labels, so only one date shows per group.
                viewCollection.firstText.setText("");
                viewCollection.secondText.setText("");
            }
            viewCollection.line.setVisibility(View.VISIBLE);
            //set margin
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewCollection.line.getLayoutParams();
            // The separator at the end of a day group spans the full width. Inside a group it
            // starts 80dp in, converted to pixels through DensityUtil.
            if(isFirstLine2(position)){
                params.setMargins(0, 0, 0, 0);
                viewCollection.line.setLayoutParams(params);
            }else {
                params.setMargins(DensityUtil.dip2px(getContext(), 80), 0, 0, 0);
                viewCollection.line.setLayoutParams(params);
            }
        }

        /**
         * Hides the avatar and the name/date row and loads no image, since this list shows only
         * the user's own notes.
         */
        @Override
        protected void loadAvatarImage(int pos, StatusesItemViewCollection viewCollection)
        {
            viewCollection.userAvatar.setVisibility(View.GONE);
            viewCollection.nameDateLinearLayout.setVisibility(View.GONE);
        }

        @Override
        protected int getItemSrouceId(int pos) {
            return R.layout.item_statuse_jishi;
        }
    }




    /**
     * Subtracts the header count to turn a ListView position into a list index; with one header,
     * position 3 maps to index 2. Returning true consumes the long press.
     */
    @Override
    protected boolean onLongClickItem(AdapterView<?> parent, View view, int position, long id){
        showSetTopocPop(position - contentListView.getHeaderViewsCount());
        return true;
    }

    /**
     * Sends the unsigned sid, new topic id and category to person/setnotetopic, with placeImage
     * shown while the request runs. On success the row is either removed or updated, then the
     * listener is notified.
     */
    @Override
    protected void setTopic(final int topicid, final String topicname, final int pos)
    {
        final Statuses data = listViewAdapter.statuseslist.get(pos);
        final int sid = data.sid;
        final int category = data.category;
        new OAHttpTask() {


            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("sid",Math.abs(sid));
                params.add("topicid",topicid);
                params.add("category",category);
                NetDataBaseEntity result = MiniOAAPI.startRequest("person/setnotetopic",params, NetDataBaseEntity.class);
                if (result == null)
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                if( !result.isSuc()){
                    return OAHttpTaskParam.CreateErrorParam(result.error);
                }
                return new OAHttpTaskParam();
            }

            @Override
            protected void onPreExecute() {
                placeImage.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {
                placeImage.setVisibility(View.GONE);
                OAHttpTaskParam param = (OAHttpTaskParam)result;
                if(param.state == OnOAHttpTaskListener.STATE_ERROR){
                    UIHelper.ToastMessage(context, param.error);
                }else{


                    // data is the same object as the row and has not been updated yet, so
                    // data.topicid is still the old topic. Example: with the filter on topic 5, a
                    // row moved from topic 5 to topic 7 no longer matches and is removed.
                    // Otherwise its topic fields are updated, and topic 0 clears the name.
                    if(mTopicId > 0 &&  data.topicid == mTopicId && topicid != mTopicId)
                        listViewAdapter.statuseslist.remove(pos);
                    else{
                        listViewAdapter.statuseslist.get(pos).topicid = topicid;
                        listViewAdapter.statuseslist.get(pos).topicname = topicid == 0 ? "":topicname;
                    }
                    listViewAdapter.notifyDataSetChanged();
                    if(mOnTopicChangedListener != null)
                        mOnTopicChangedListener.OnTopicChanged();
                }
            }
        }.exec();
    }


    /**
     * The popup opens with the row's current topic checked and offers topic change, copy and
     * delete. All three act on the same list index pos.
     */
    @Override
    protected void showSetTopocPop(final int pos){
        final Statuses status = listViewAdapter.statuseslist.get(pos);
        final JishiStatusPop  pop = new JishiStatusPop(getContext());
        pop.setCheckTopicId(status.topicid);
        pop.setOnTopicIdChangedListener(new JishiStatusPop.OnTopicIdChangedListener() {
            @Override
            public void OnChange(int topicid, String topicname) {
                setTopic(topicid, topicname,pos);
            }
        });
        pop.addMenu("复制", R.drawable.jishi_copy, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyWeibo(pos);
            }
        });
        pop.addMenu("删除", R.drawable.jishi_del, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDel(pos);
            }
        });
        pop.show();
    }

    /**
     * Deletion runs only after the user taps the item in this second dialog; the prompt text
     * depends on the row's category.
     */
    private void confirmDel(final int pos)
    {
        PopStyleDialog pop = new PopStyleDialog(getContext());
        pop.addItemView("删除",  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delStatuses(pos);
            }
        });
        Statuses status = listViewAdapter.statuseslist.get(pos);
        String title = "确定删除";
        // Categories 15, 17 and 16 get their own wording, and anything else, such as 20, gets the
        // last text.
        title += status.category == 15 ? "该年历记事？" :
                status.category == 17 ? "该日程？" :
                status.category == 16 ? "该条习惯留言记录？":"该条日记？";

        pop.setTipTitle(title);
        pop.show();
    }
    /**
     * Picks the delete endpoint by category: notes use deletenote with the stored sid, category 16
     * sends the unsigned sid to fmitodo/delcomment, and 17 or 20 go to Schedule_Delete.
     */
    public void delStatuses(final int pos)
    {
        final Statuses data = listViewAdapter.statuseslist.get(pos);
        new OAHttpTask() {


            @Override
            public OAHttpTaskParam run() {
                JSON json = null;
                if(data.category == 10 || data.category == 15 || data.category == 19
                        ||data.category == 18)
                    json = MiniOAAPI.deletenote(data.sid);
                else if(data.category == 16)
                {
                    RequestParams params = new RequestParams();
                    params.add("sid",Math.abs(data.sid));
                    json = MiniOAAPI.startRequest("fmitodo/delcomment",params);
                }
                else if(data.category == 17 ||data.category == 20)
                {
                    json =  MiniOAAPI.Schedule_Delete(data.sid);
                }
                else
                    json = null;
                // A category matching none of the branches reaches here with json still null, so
                // it reports the network-error message without sending any request.
                if (json == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                // Any non-empty "error" field in the reply is treated as a failure, even if other
                // data came back.
                String error = json.getString("error", "");
                if(!StringUtils.IsNullOrEmpty(error)){
                    return OAHttpTaskParam.CreateErrorParam(error);
                }
                return new OAHttpTaskParam();


            }
        }.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {

            @Override
            public void OnStart() {
                placeImage.setVisibility(View.VISIBLE);
            }
            @Override
            public void OnError(OAHttpTaskParam OAHttpTaskParam) {
                placeImage.setVisibility(View.GONE);
                UIHelper.ToastMessage(context, OAHttpTaskParam.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam OAHttpTaskParam) {
                placeImage.setVisibility(View.GONE);
                listViewAdapter.statuseslist.remove(pos);
                listViewAdapter.notifyDataSetChanged();
            }
        }).exec();

    }

    /**
     * Any non-OK result is dropped before the request code is checked, so super.onActivityResult
     * never sees it either.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        if(requestCode == Constants.REQUESTCODE_FOR_TODOCOMMENT_EDIT)
        {
            FmiToDoComment comment = (FmiToDoComment) data.getSerializableExtra("item");
            // Relies on the "pos" extra that editComment put into the request intent and the edit
            // screen returns. Text, title and all three image lists are copied back into that row.
            int pos = data.getIntExtra("pos",-1);
            listViewAdapter.statuseslist.get(pos).content = comment.content;
            listViewAdapter.statuseslist.get(pos).title = comment.title;
            listViewAdapter.statuseslist.get(pos).setImages(comment.getImages());
            listViewAdapter.statuseslist.get(pos).original_pics = comment.getOrgImages();
            listViewAdapter.statuseslist.get(pos).bmiddle_pics = comment.getMidImages();
            listViewAdapter.notifyDataSetChanged();
            return;

        }
        // Plan-list results reload the whole list, since the changes can't be mapped to one row.
        if (requestCode == Constants.REQUEST_CODE_PLANLIST) {
            loadData();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For each id in editList, finds the first row with that sid, skipping categories 16 and 17.
     * It then refetches that row synchronously, one request per match, and passes the new data to
     * setEditedOnUiThread.
     */
    @Override
    protected void editBBS(){
        for(int k=0;k<editList.size();k++)
        {
            int id = editList.get(k);
            int pos = -1;
            for(int i=0;i<listViewAdapter.statuseslist.size();i++)
            {
                int sid = listViewAdapter.statuseslist.get(i).sid;
                int category = listViewAdapter.statuseslist.get(i).category;
                if(category != 16 && category != 17 && id == sid)
                {
                    pos=i;
                    break;
                }
            }
            if(pos != -1)
            {
                JSON json = null;
                if(listViewAdapter.statuseslist.get(pos).category == 16)
                    json = MiniOAAPI.gettodoCommentbyid(Math.abs(id));
                else
                    json = MiniOAAPI.getnotebyid(id);

                if(json != null)
                {
                    // The fresh item is negated the same way as in editStatusesList, so its sid
                    // matches the form stored in the list.
                    Statuses data = new Statuses(json);
                    if(data.category == 16)
                        data.sid = -data.sid;
                    setEditedOnUiThread(data);
                }
            }
        }
    }
}
