/*
 * Shows a paged list of statuses filtered by topic, search key, best and important flags and a top
 * status, built on StatusListLinerlayout. The constructor stores the filters and then runs
 * iniThisView, which picks a pull-zoom header image from the topic id. invokeMethod fetches each
 * page through MiniOAAPI.Statuses_BlogList from these fields, and search stores a new key and
 * reloads through loadData. The inner adapter draws every row either as a compact summary row or
 * as a normal row, depending on isShowSummary, which switchShowSummary flips. Tapping a row opens
 * SpecialDetailActivity for style 2 statuses and WeiboDailyDetailActivity for all others.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.ui.topic.SpecialDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.XCRoundRectImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicListLinerlayout extends StatusListLinerlayout {

    /**
     * Picks the header image in iniThisView and is sent both to the list request and to the detail
     * screen.
     */
    protected int topicid = 0;

    protected boolean isShowSummary = true;

    private String topicname;
    protected int isbest;

    /**
     * Passed unchanged to every list request as the top-status filter.
     */
    Category.TopStatus topStatus;

    protected int onlyimportant;

    /**
     * Starts empty, so requests carry an empty key until search replaces it.
     */
    protected String mSearchKey="";
    private int mTid;

    /**
     * The field topicname takes topicname2, not the topicname argument, and that is the value the
     * detail screen later receives.
     */
    public TopicListLinerlayout(Context context, int category, String topicname, int topicid, String topicname2,
            int isbest, int onlyimportant, Category.TopStatus topStatus){
        super(context, category);

        this.topicid = topicid;

        this.topicname = topicname2;
        this.isbest = isbest;
        this.topStatus = topStatus;
        this.onlyimportant = onlyimportant;
        this.isShowStarView = true;
        // Defaults the team id to the current user's team; setTid can replace it after
        // construction.
        mTid = getUsersInfoUtil().getTeam().tid;

        // Must run after the fields above are set, because it reads topicid and onlyimportant.
        iniThisView();
    }

    public void setTid(int tid){
        mTid = tid;
    }

    protected void iniThisView() {
        // show2 is the fallback for any topic id not listed below, such as 2 or 6; for example,
        // topicid 4 gives show6.
        int backimg = R.drawable.show2;
        switch (this.topicid) {
            case 1:
            {
                backimg = R.drawable.show1;
                break;
            }
            case 3:
            {
                backimg = R.drawable.show3;
                break;
            }
            case 4:
            {
                backimg = R.drawable.show6;
                break;
            }
            case 5:
            {
                backimg = R.drawable.show2;
                break;
            }
            case 7:
            {
                backimg = R.drawable.show5;
                break;
            }
            case 8:
            {
                backimg = R.drawable.show4;
                break;
            }
            default:
                break;
        }

        handleWeak = true;

        // Only a list with onlyimportant equal to 0 gets the single pull-zoom header with the
        // topic image. Otherwise the BBS link is turned on and no zoom image is set. Both branches
        // start in summary mode with fast scrolling off.
        if (this.onlyimportant == 0) {
            this.contentListView.setPullRefreshType(CustomListView.PULL_MODE_SINGLE, CustomListView.PULL_TYPE_ZOOM);
            this.contentListView.setPullZoomImage(backimg);
            this.isShowSummary = true;
            this.openScrollSpeedUp = false;
        }
        else {
            this.isSHowLinkBBS = true;
            this.isShowSummary = true;
            this.openScrollSpeedUp = false;//关闭快速滚动
        }

    }

    /**
     * Flips both flags together and notifies the adapter so getItemViewType is asked again. From
     * the starting state (summary on, fast scroll off), one call gives normal rows with fast
     * scroll on.
     */
    public void switchShowSummary() {
        this.isShowSummary = !this.isShowSummary;
        this.openScrollSpeedUp = !this.openScrollSpeedUp;
        this.listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void setCustomListViewAdapter() {
        // The adapter starts with an empty list, so nothing is drawn until a load fills it.
        this.listViewAdapter = new ListViewAdapter();
        this.listViewAdapter.statuseslist = new ArrayList<Statuses>();
        this.contentListView.setAdapter(listViewAdapter);
    }

    @Override
    protected JSON invokeMethod() {
        // Sends the current page, page size, cache flag and this view's filters; the literal
        // zeros, empty strings and LevelStatus.all are the same for every request.
        return MiniOAAPI.Statuses_BlogList(
        		category,
                this.mSearchKey,
                this.page,
                this.pageCount,
                0,
                context,
                isLoadFromCache,
                this.topicid,
                this.isbest,
                this.onlyimportant,
                "",
                "",
                topStatus,
                Category.LevelStatus.all,
                0
                );
    }

    @Override
    public void showWeiboDetail(int position) {

        // Negative positions are ignored, so nothing opens for them.
        if (position < 0) {
            return;
        }
        Statuses status = this.listViewAdapter.statuseslist.get(position);

        // Style 2 statuses are passed whole as a Serializable extra to the special detail screen.
        if (status.style == 2) {
            Intent intent = new Intent(this.context, SpecialDetailActivity.class);
            intent.putExtra("value", (Serializable) status);
            ((Activity)this.context).startActivityForResult(intent, Constants.REQUEST_CODE_SPECIALDETAIL);
        }
        else {
            // The detail screen gets a one-item list at position 0, so only the tapped status is
            // shown there, marked with istopic 1.
            StatusesList statusesListToSend = new StatusesList();
            statusesListToSend.add(status);
            Bundle bd = new Bundle();
            bd.putParcelable("list", statusesListToSend);
            bd.putInt("pos", 0);
            bd.putInt("topicid", this.topicid);
            bd.putString("topicname", this.topicname);
            bd.putInt("isbest", this.isbest);
            bd.putInt("istopic", 1);

            Intent intent = new Intent(this.context, WeiboDailyDetailActivity.class);
            intent.putExtras(bd);
            ((Activity)this.context).startActivityForResult(intent, MainActivity.ITEM_REFRESH);
        }

    }

    @Override
    public void loadData() {
        // Shows the placeholder image, hides the placeholder text and scrolls to the top before
        // loading.
        this.placeImage.setVisibility(View.VISIBLE);
        this.placeTextView.setVisibility(View.GONE);
        this.contentListView.setSelection(0);

        // Pull-to-refresh is turned off and the cache flag set before the task starts, so this
        // first load may be served from cache.
        this.contentListView.setCanRefresh(false);
        this.isLoadFromCache = true;
        new AsyncTaskRefresh().execute();
    }

    /**
     * Each pull starts a new AsyncTaskRefresh, since a single AsyncTask instance can only be
     * executed once.
     */
    class OnRefreshListenerImp implements CustomListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            new AsyncTaskRefresh().execute();
        }

    }


    static class WeiboItemViewCollection extends StatusesItemViewCollection{

        public View lineNormalV;

        public View lineReV;
        public LinearLayout normalLayout;
        public LinearLayout topLayout;
        public TextView topContentTV;
        public TextView topAddDateTV;
        public TextView topFromTeamTipTV;

        public XCRoundRectImageView topIconIV;

    }


  public  class ListViewAdapter extends StatusListLinerlayout.ListViewAdapter {

        /**
         * Two view types let ListView keep separate recycle pools for summary and normal rows;
         * this count must cover every value getItemViewType returns.
         */
        private int MAX_COUNT = 2;
        private int ITEM_TYPE_NORMAL = 0;
        private int ITEM_TYPE_TOP = 1;

        @Override
        public int getItemViewType(int position)
        {
            // The type depends only on the shared flag, not on the position, so all rows switch
            // mode together.
            return isShowSummary ? ITEM_TYPE_TOP : ITEM_TYPE_NORMAL;
        }

        public int getViewTypeCount()
        {
            return MAX_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any exception while building or binding a row is swallowed, and whatever convertView
            // holds at that point is returned.
            try{
                WeiboItemViewCollection weiboIVC = getWeiboItemViewHolder(position, convertView);
                convertView = iniView(position, convertView, weiboIVC);
                bindItemData(position, weiboIVC);
            }
            catch(Exception e){
                // 防止部分控件刷新出错
            }
            return convertView;
        }

        protected View iniView(int position, View convertView, WeiboItemViewCollection weiboIVC) {

            int itemtype = getItemViewType(position);

            // Only a fresh view is inflated and tagged with its holder; a recycled view already
            // carries the holder that getWeiboItemViewHolder read from tag_1.
            if (convertView == null && itemtype == ITEM_TYPE_NORMAL){
                convertView = iniItemView(position, weiboIVC,convertView);
                convertView.setTag(R.id.tag_1, weiboIVC);
            }
            else if (convertView == null && itemtype == ITEM_TYPE_TOP){
                convertView = iniTopItemView(position, convertView, weiboIVC);
                convertView.setTag(R.id.tag_1, weiboIVC);//保存
            }
            // The status id is stored on every bind, so recycled views are re-tagged with their
            // current row's sid.
            convertView.setTag(R.id.tag_2, this.statuseslist.get(position).sid);//保存
            return convertView;
        }


        private View iniTopItemView(int position, View convertView, WeiboItemViewCollection weiboIVC) {
            // Inflated without a parent, then each child view is cached in the holder so later
            // binds skip findViewById.
            convertView = mInflater.inflate(R.layout.item_statuses_summary, null, false);
            weiboIVC.itemViewLayout = (LinearLayout)convertView.findViewById(R.id.stutaselayout);
            weiboIVC.topLayout = (LinearLayout)convertView.findViewById(R.id.re_toplayout);
            weiboIVC.lineReV = convertView.findViewById(R.id.line_top);
            weiboIVC.topIconIV = (XCRoundRectImageView)convertView.findViewById(R.id.img);
            weiboIVC.topFromTeamTipTV = (TextView)weiboIVC.topLayout.findViewById(R.id.srouce);
            weiboIVC.topContentTV = (TextView)weiboIVC.topLayout.findViewById(R.id.content);
            weiboIVC.topAddDateTV = (TextView)weiboIVC.topLayout.findViewById(R.id.name_date);

            return convertView;
        }

        protected void bindItemData(int position,WeiboItemViewCollection weiboIVC) {

            if (getItemViewType(position) == ITEM_TYPE_TOP) {
                bindSummaryLinerLayoutData(position, weiboIVC);//绑定摘要模式的说说层
            }
            else {
                bindData(position, weiboIVC);//绑定普通模式的说说层
            }
        }


         /**
          * A new holder is made for a fresh view; a recycled view gives back the holder stored
          * under tag_1 by iniView.
          */
         protected  WeiboItemViewCollection getWeiboItemViewHolder(int position, View convertView) {
            WeiboItemViewCollection weiboIVC;
            if(convertView == null){
                weiboIVC = new WeiboItemViewCollection();
            }
            else{
                weiboIVC = (WeiboItemViewCollection)convertView.getTag(R.id.tag_1);
            }
            return weiboIVC;
        }



        //绑定摘要模式的说说层
        private void bindSummaryLinerLayoutData(int i , WeiboItemViewCollection weiboIVC) {
            Statuses status = this.statuseslist.get(i);
            String fromTeamname = status.fromTeamName;
            String fromTruename = status.fromTrueName;
            int fromCategory = status.fromCategory;

            String teamsrouce = "";

            // The source line appears only when both the team name and the true name are present.
            // For example, team "A" and name "B" give "转发自-A-B", and category 2 from the user's
            // own team "A" gives "转发自-日志-B".
            if (!StringUtils.IsNullOrEmpty(fromTeamname) && !StringUtils.IsNullOrEmpty(fromTruename)) {
                teamsrouce = "转发自-" + fromTeamname + "-" + fromTruename;
                if (fromCategory == 2) {
                    if (fromTeamname.equals(getUsersInfoUtil().getTeam().teamname)) {
                        teamsrouce = "转发自-日志-" + fromTruename;
                    }
                }
            }

            // An empty label hides the view so it takes no space.
            weiboIVC.topFromTeamTipTV.setVisibility(teamsrouce.isEmpty() ? View.GONE: View.VISIBLE);
            weiboIVC.topFromTeamTipTV.setText(teamsrouce);

            String title = status.title;
            int textlen = 30;
            // Falls back to the content when there is no title, then cuts to 30 characters before
            // stripping whitespace, so the shown text can be shorter than 30.
            if (StringUtils.IsNullOrEmpty(title)){
                title = status.content;
            }
            title = StringUtils.Left(title, textlen);
            // Removes every run of whitespace, so "a b\nc" becomes "abc"; the empty matches of \s*
            // add nothing.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(title);
            title = m.replaceAll("");
            // The current search key is passed along so matches can be marked inside the title.
            UIHelper.addTextSpan(weiboIVC.topContentTV, context, title, getSearchKey());

            String imageUrl = "";
            // Uses the first medium picture if there is one, otherwise the member's avatar.
            List<String> imglist = status.bmiddle_pics;
            if (imglist.size() > 0) {
                imageUrl = imglist.get(0);
            }

            String avatar = status.member.avatar;
            String name = status.member.username;
            String realName = status.member.truename;
            String adddate = DateUtil.formatDate2Chinese(status.adddate);

            if (StringUtils.IsNullOrEmpty(imageUrl)) {
                imageUrl = avatar;
            }

            loadImage(weiboIVC.topIconIV, imageUrl);

            // The true name is preferred over the username whenever it is non-empty.
            if (!StringUtils.IsNullOrEmpty(realName)) {
                name = realName;
            }
            weiboIVC.topAddDateTV.setText(name + " " + adddate);
        }

    }



    /**
     * invokeMethod reads mSearchKey, so the key must be set before loadData starts the request.
     */
    public void search(String key){
        mSearchKey = key;
        loadData();

    }

    @Override
    public String getSearchKey() {
        return mSearchKey;
    }


}
