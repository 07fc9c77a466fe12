/*
 * Shows a feed of Statuses items with two header views above the list: a CultureWallView and a
 * B52WorkTJView. It reorders pinned items and renders items whose member tid equals
 * Constants.RWX_FARM_TEAM_ID in a different way. It registers with EventBus in the constructor and
 * unregisters in onDestroy, and a BusMessage whose action matches getBusNotifyLoadMoreActionKey
 * starts a load-more task. When the current team's tid is RWX_FARM_TEAM_ID, a refresh loads from
 * the "grasp/farmlist" request instead of the base path. The inner ListViewAdapter picks a compact
 * top layout or the normal layout for each row and fills in the farm fields.
 */
package com.elranex.minioa.widget.StatusList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52CanReplyTeam;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.B52WorkTJView;
import com.elranex.minioa.widget.CultureWallView;
import com.elranex.minioa.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own OnRefreshAndLoadMoreListener, which initData registers.
 */
public class WeiboLinerlayout extends StatusListLinerlayout implements StatusListLinerlayout.OnRefreshAndLoadMoreListener {

    /**
     * Image options used for the top-row icon when the item comes from another team; the other
     * rows use the inherited options.
     */
    protected DisplayImageOptions optionsTeamLogo;
    public CultureWallView cultureWallView;
    /**
     * Created only in addB52Header, so every method below that uses it needs addHeaderView to have
     * run first.
     */
    private B52WorkTJView mB52WorkTJView;
    private Context mContext;

    /**
     * initData runs before EventBus registration, so the flags and the listener are set before any
     * bus message can arrive. Each instance must reach onDestroy to be unregistered.
     */
    public WeiboLinerlayout(Context context) {
        super(context, 4);
        initData(context);
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread. Every message is logged, but only the action from
     * getBusNotifyLoadMoreActionKey starts a load-more task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainBusMessageEvent(BusMessage msg) {
        Log.i("MyBusMsg","WeiboLinerlayout: 通知收到 开始加载更多 : " + msg.action);
        if(msg.action.equals(getBusNotifyLoadMoreActionKey()))
            getAsyncTaskLoadMore().execute();
    }

    @Override
    public void onDestroy() {
        // The base teardown runs first, and only then does this instance stop receiving bus
        // messages.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setMoreStatusData(List<Statuses> statuses)
    {
        super.setMoreStatusData(statuses);
        // Posts only while mActivityVisible is false. The message carries the whole adapter list,
        // not just the page that was appended.
        if (!mActivityVisible)
        {
            BusMessage bus = new BusMessage("WeiboDetail_get", listViewAdapter.getData());
            EventBus.getDefault().post(bus);
        }
    }

    /**
     * Sets inherited display flags before the listener is registered.
     */
    private void initData(Context context) {
        isSHowLinkBBS = true;
        isShowStarView = true;
        handleWeak = true;
        mContext = context;
        optionsTeamLogo = UIHelper.getTeamLogoOption();
        setOnRefreshAndLoadMoreListener(this);
    }

    @Override
    protected void addHeaderView() {
        // The culture wall is added first, so it sits above the B52 header in the list.
        addCultureWallView();
        addB52Header();
    }

    public void addB52Header() {
        mB52WorkTJView = new B52WorkTJView(getContext());
        mB52WorkTJView.setViewStyle(0);
        // The callback posts a BusMessage whose only content is the action string.
        mB52WorkTJView.setB52TjViewFunInterface(()-> EventBus.getDefault().post(new BusMessage("ACTIOIN_WEIBOPAGE_READ")));

        contentListView.addHeaderView(mB52WorkTJView.getView());
    }

    public void addCultureWallView() {
        cultureWallView = new CultureWallView(this.getContext());
        contentListView.addHeaderView(cultureWallView.getView());
    }

    /**
     * Needs addCultureWallView to have run, or cultureWallView is null.
     */
    public void stopAutoScroll() {
        cultureWallView.stopAutoScroll();
    }

    public void startAutoScroll() {
        cultureWallView.startAutoScroll();
    }

    //刷新的时候调用
    public void updateViewPager() {
        cultureWallView.updateViewPager();
    }

    @Override
    public void setCustomListViewAdapter() {
        // Starts with an empty list so the adapter always has a non-null statuseslist.
        listViewAdapter = new ListViewAdapter();
        listViewAdapter.statuseslist = new ArrayList<Statuses>();
        contentListView.setAdapter(listViewAdapter);
    }

    @Override
    protected List<Statuses> editStatusesList(List<Statuses> statuses) {

        // Index at which the removed pinned item is put back; it stays 0 if the scan below never
        // breaks.
        int topNum = 0;

        if (statuses.size() > 0) {
            // An unpinned first item means there is nothing to reorder, so the input is returned
            // as is.
            if (statuses.get(0).istop == 0) {
                return statuses;
            }
        }

        if (statuses.size() > 0) {
            Date addDate = statuses.get(0).adddate;
            // A first item that is 2 or more days old by DateUtil.differenceDates is also left in
            // place.
            if (DateUtil.differenceDates(new Date(), addDate) >= 2) {
                return statuses;
            }
        }

        List<Statuses> listTemp = new ArrayList<Statuses>();
        Statuses topStatus = null;
        // Only an istop value of exactly 1 is taken out; any other nonzero value falls through and
        // leaves the order unchanged.
        if (statuses.size() > 0 && statuses.get(0).istop == 1) {
            topStatus = statuses.remove(0);
        }

        // Finds the first index that is either unpinned or pinned by another team (member.tid
        // differs from the current team). Example: [A own-pinned, B own-pinned, C
        // other-team-pinned, D unpinned]. A is removed, B at i=0 is skipped, C at i=1 breaks with
        // topNum=1, and A is reinserted to give [B, A, C, D].
        for (int i = 0; i < statuses.size(); i++) {
            Statuses ss = statuses.get(i);
            if (ss.istop == 0) {
                topNum = i;
                break;
            } else if (ss.istop == 1) {
                if (ss.member.tid != getUsersInfoUtil().getTeam().tid) {
                    topNum = i;
                    break;
                }
            }
        }
        // The passed-in list itself is changed by the remove and add calls. The caller then gets a
        // new list holding the same items. An empty input yields an empty copy.
        if (topStatus != null) {
            statuses.add(topNum, topStatus);
        }
        listTemp.addAll(statuses);
        return listTemp;
    }

    @Override
    public void onRefresh() {
        // A refresh here only reloads the culture wall pager.
        updateViewPager();
    }

    @Override
    protected boolean onLongClickItem(AdapterView<?> parent, View view, int position, long id) {
        // The row position counts header views, so the header count is subtracted to get the
        // adapter index. With 2 headers, row 5 maps to index 3.
        showSetTopocPop(position - contentListView.getHeaderViewsCount());
        return true;
    }

    @Override
    public String getBusNotifyLoadMoreActionKey() {
        // The same key is passed to the detail screen as "busnotifyloadaction", and
        // onMainBusMessageEvent compares against it.
        return "WeiboLinerlayout_loadweibo";
    }

    @Override
    protected boolean getShowTopicName() {
        return true;
    }

    /**
     * Returns null when the request yields no JSON or no "list" entry. It returns an empty list
     * when "list" is present but empty. A null result makes the refresh report no network.
     */
    private List<Statuses> loadFarmData() {
        JSON json = MiniOAAPI.startRequest("grasp/farmlist", new RequestParams());
        if (json == null)
            return null;

        List<JSON> listRet = json.getList("list");
        if (listRet == null)
            return null;

        List<Statuses> listStatus = new ArrayList<Statuses>();
        for (JSON j : listRet) {
            Statuses s = new Statuses();
            // Each JSON entry is turned into a new Statuses through fromFarmData.
            s.fromFarmData(j);
            listStatus.add(s);
        }
        return listStatus;
    }

    @Override
    public void showWeiboDetail(int position) {
        // Only the school-team case opens the detail screen here; every other case goes to the
        // base.
        if (FuncUtil.isSchoolTeamOfCurrentTeam()) {
            // Negative indexes and rows whose sid is -1 open nothing. The position indexes
            // statuseslist directly, so callers must pass an adapter index.
            if(position < 0)
                return;
            if(listViewAdapter.statuseslist.get(position).sid == -1)
                return;
            Statuses s = listViewAdapter.statuseslist.get(position);
            StatusesList sl = new StatusesList();
            // The detail screen gets a copy of the whole loaded list, the tapped index and the
            // load-more key, so it can page through and ask for more items.
            sl.addAll(listViewAdapter.getData());
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", sl);
            bundle.putInt("pos", position);
            bundle.putString("busnotifyloadaction", getBusNotifyLoadMoreActionKey());
            bundle.putInt("scrollcomment", getScrollCommentSid());
            bundle.putInt("scrollsid", s.sid);
            Intent intent = new Intent(context, WeiboDailyDetailActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("neednotifyloadmore",true);
            startActivityForResult(intent,MainActivity.ITEM_REFRESH);
        } else {
            super.showWeiboDetail(position);
        }
    }

    @Override
    public void showWeiboDetail(Statuses statuses) {
        // A farm item opens as a one-item list at position 0 with no load-more key. Its own
        // request code lets onActivityResult refresh the list afterwards.
        if (statuses.getMember().tid == Constants.RWX_FARM_TEAM_ID) {
            StatusesList sl = new StatusesList();
            sl.add(statuses);
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", sl);
            bundle.putInt("pos", 0);
            bundle.putInt("scrollcomment", getScrollCommentSid());
            bundle.putInt("scrollsid", statuses.sid);
            Intent intent = new Intent(context, WeiboDailyDetailActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, Constants.REQUEST_CODE_FARMDETAIL);
        } else {
            super.showWeiboDetail(statuses);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is dropped, including for the base handler.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == Constants.REQUEST_CODE_FARMDETAIL) {
            // Returning from a farm detail reloads the whole list with a new refresh task.
            getAsyncTaskRefresh().execute();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected AsyncTaskRefresh getAsyncTaskRefresh() {
        // Returns the inner subclass, so each refresh goes through the farm-team check.
        return new AsyncTaskRefresh();
    }

    /**
     * doInBackground and onProgressUpdate both test the current team's tid, so the farm path never
     * mixes with the base progress handling.
     */
    class AsyncTaskRefresh extends StatusListLinerlayout.AsyncTaskRefresh {
        @Override
        protected String doInBackground(Integer... params) {
            if (getUsersInfoUtil().getTeam().tid != Constants.RWX_FARM_TEAM_ID)
                return super.doInBackground(params);
            // listStatuses is written on the worker thread. publishProgress is called with no
            // values, and onProgressUpdate then reads the field on the main thread.
            listStatuses = loadFarmData();
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (getUsersInfoUtil().getTeam().tid != Constants.RWX_FARM_TEAM_ID) {
                super.onProgressUpdate(values);
                return;
            }

            // Order: end the pull-to-refresh state, hide the placeholder, notify the listener,
            // then set the data, which may be null.
            contentListView.onRefreshComplete();
            placeImage.setVisibility(GONE);
            if (myonRefreshCompleteListener != null) {
                myonRefreshCompleteListener.onRefreshComplete();
            }
            setStatusData(listStatuses);

            // A null list means loadFarmData failed. The listener's onNoNet is preferred, and a
            // toast is shown only when there is no listener.
            if (listStatuses == null) {
                if (myonRefreshCompleteListener != null) {
                    myonRefreshCompleteListener.onNoNet();
                } else {
                    UIHelper.ToastMessage(context, R.string.network_not_connected);
                }
            }

        }
    }


    @Override
    public void onLoadMore() {

    }

    public void updateB52ReadTJHeaderView()
    {
        // Only a school team shows and updates the header; for other teams it is hidden.
        if(FuncUtil.isSchoolTeamOfCurrentTeam())
        {
            mB52WorkTJView.setVisibility(VISIBLE);
            mB52WorkTJView.updateView();
        }
        else {
            mB52WorkTJView.setVisibility(GONE);
        }
    }

    public void loadB52WorkTJData()
    {
        // Does nothing for teams that are not school teams.
        if(!FuncUtil.isSchoolTeamOfCurrentTeam())
            return;
        mB52WorkTJView.loadData(getUsersInfoUtil().getTeam().tid);
    }
    public void clearB52WorkTJData()
    {
        // Same team check as loadB52WorkTJData.
        if(!FuncUtil.isSchoolTeamOfCurrentTeam())
            return;
        mB52WorkTJView.clear();
    }
    public void setMyWorkRedPointVisible(int myNewWorkNum,B52CanReplyTeam hotWorkTeam)
    {
        // Passes the values straight to the header view without checking the team.
        mB52WorkTJView.setMyWorkRedPointVisible(myNewWorkNum,hotWorkTeam);
    }

    /**
     * Every row uses R.layout.item_weibo, which holds both the normal and the top layout. Each
     * bind shows one of them and hides the other.
     */
    public class ListViewAdapter extends StatusListLinerlayout.ListViewAdapter {

        /**
         * Both item types share one layout resource, so a recycled view can serve either type.
         */
        private int ITEM_TYPE_NORMAL = 0;
        private int ITEM_TYPE_TOP = 1;

        @SuppressLint("StringFormatInvalid")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                // The row type is picked first, so that data binding and visibility switching
                // agree. If anything throws, the trace is printed and the original convertView is
                // returned.
                int itemType = getIsRecommend(position) ? ITEM_TYPE_TOP : ITEM_TYPE_NORMAL;
                WeiboItemViewCollection ripviewh = getWeiboItemViewHolder(position, convertView);
                view = iniView(position, convertView, ripviewh);
                bindItemData(position, itemType, ripviewh);
                controlViewVisible(position, itemType, ripviewh);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }


        protected View iniView(int position, View convertView, WeiboItemViewCollection wiv) {
            // Inflates and looks up child views only for a new row, then caches the holder under
            // tag_1. farminfoLayout and its three fields are filled only when the layout contains
            // that view.
            if (convertView == null) {
                convertView = iniItemView(position, wiv, convertView);
                wiv.normalLayout = (LinearLayout) convertView.findViewById(R.id.normalLayout);
                wiv.topLayout = (LinearLayout) convertView.findViewById(R.id.topLayout);
                wiv.lineReV = convertView.findViewById(R.id.line_top);
                wiv.topIconIVSub = convertView.findViewById(R.id.imgsub);
                wiv.topIconIVSubBg = FuncUtil.findView(convertView, R.id.imgsubbg);
                wiv.topIconIV = convertView.findViewById(R.id.img);
                wiv.topFromTeamTipTV = wiv.topLayout.findViewById(R.id.srouce);
                wiv.topContentTV = wiv.topLayout.findViewById(R.id.content);
                wiv.topAddDateTV = wiv.topLayout.findViewById(R.id.name_date);

                wiv.farminfoLayout = convertView.findViewById(R.id.farminfoLayout);
                if (wiv.farminfoLayout != null) {
                    wiv.priceTV = (TextView) FuncUtil.findView(wiv.farminfoLayout, R.id.price);
                    wiv.qtyTV = (TextView) FuncUtil.findView(wiv.farminfoLayout, R.id.qty);
                    wiv.leftTV = (TextView) FuncUtil.findView(wiv.farminfoLayout, R.id.left);
                }

                wiv.contenttag = (TextView) FuncUtil.findView(convertView, R.id.contenttag);
                convertView.setTag(R.id.tag_1, wiv);
            }
            // Runs for recycled rows too, so tag_2 always holds the sid of the item now shown.
            convertView.setTag(R.id.tag_2, statuseslist.get(position).sid);
            return convertView;
        }

        @Override
        protected void loadAvatarImage(int position, StatusesItemViewCollection wiv) {
            // Farm rows hide the avatar and the VIP logo and skip the base avatar loading.
            if (statuseslist.get(position).getMember().tid == Constants.RWX_FARM_TEAM_ID) {
                wiv.userAvatar.setVisibility(GONE);
                wiv.viplogo.setVisibility(GONE);
                return;
            }

            super.loadAvatarImage(position, wiv);
        }

        protected void bindItemData(int position, int itemType, WeiboItemViewCollection wiv) {
            // A top row fills only the compact layout; a normal row goes through bindData, which
            // adds the farm fields.
            if (itemType == ITEM_TYPE_TOP) {
                bindReLinerLayoutData(position, wiv);
            } else {
                bindData(position, wiv);
            }
        }

        @Override
        protected void bindData(int position, StatusesItemViewCollection wiv) {
            super.bindData(position, wiv);
            bindFarmInfo(position, wiv);
        }

        private void bindFarmInfo(int position, StatusesItemViewCollection wivBase) {
            // Builds three labelled values and colours only the number. The span starts after the
            // label prefix and covers the number's length: a 3-character label with a 4-character
            // price colours characters 3 to 7.
            if (statuseslist.get(position).getMember().tid == Constants.RWX_FARM_TEAM_ID) {
                WeiboItemViewCollection wiv = (WeiboItemViewCollection) wivBase;
                wiv.farminfoLayout.setVisibility(VISIBLE);

                String price = StringUtils.number2Str(statuseslist.get(position).price);
                String strPre = "单价：" + price + " 元/kg";
                SpannableString ss = new SpannableString(strPre);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#55b342")), "单价：".length(), "单价：".length() + price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                wiv.priceTV.setText(ss);

                String qty = StringUtils.number2Str(statuseslist.get(position).qty);
                strPre = "数量：" + qty + " kg";
                ss = new SpannableString(strPre);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#55b342")), "数量：".length(), "数量：".length() + qty.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                wiv.qtyTV.setText(ss);

                // The remaining amount is qty minus saled.
                String left = StringUtils.number2Str(statuseslist.get(position).qty - statuseslist.get(position).saled);
                strPre = "剩余：" + left + " kg";
                ss = new SpannableString(strPre);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#55b342")), "剩余：".length(), "剩余：".length() + left.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                wiv.leftTV.setText(ss);
                wiv.contenttag.setVisibility(VISIBLE);
            } else {
                // Non-farm rows hide the farm fields, so a recycled farm row does not keep them.
                WeiboItemViewCollection wiv = (WeiboItemViewCollection) wivBase;
                wiv.farminfoLayout.setVisibility(GONE);
                wiv.contenttag.setVisibility(GONE);
            }
        }

        @Override
        protected void buildWeiboText(StatusesItemViewCollection wiv, Statuses statuses, int position) {
            super.buildWeiboText(wiv, statuses, position);
            // The size is set on every bind (16 for farm rows, 14 for the rest) because rows are
            // recycled.
            if (statuses.getMember().tid == Constants.RWX_FARM_TEAM_ID) {
                wiv.contentTV.setTextSize(16);
            } else {
                wiv.contentTV.setTextSize(14);
            }
        }

        private void controlViewVisible(int position, int itemType, WeiboItemViewCollection wiv) {
            // The two layouts and their separator lines are always switched as a pair, so exactly
            // one layout shows.
            if (itemType == ITEM_TYPE_TOP) {
                wiv.normalLayout.setVisibility(GONE);
                wiv.line.setVisibility(GONE);
                wiv.topLayout.setVisibility(VISIBLE);
                wiv.lineReV.setVisibility(VISIBLE);
            } else {
                wiv.normalLayout.setVisibility(VISIBLE);
                wiv.line.setVisibility(VISIBLE);
                wiv.topLayout.setVisibility(GONE);
                wiv.lineReV.setVisibility(GONE);
            }
        }

        protected WeiboItemViewCollection getWeiboItemViewHolder(int position, View convertView) {
            WeiboItemViewCollection WeiboItemViewCollection = null;
            // A new row gets a new holder. A recycled row reuses the holder that iniView stored
            // under tag_1.
            if (convertView == null) {
                WeiboItemViewCollection = new WeiboItemViewCollection();
            } else {
                WeiboItemViewCollection = (WeiboItemViewCollection) convertView.getTag(R.id.tag_1);
            }
            return WeiboItemViewCollection;
        }


        public Statuses getItem(int position) {
            return (Statuses) super.getItem(position);
        }

        protected OnClickListener getAvatarClickListener(int position) {
            // Items in the learn-task topic get no avatar click listener.
            if (Constants.TOPIC_LEARNTASK == getItem(position).topicid) {
                return null;
            }

            return super.getAvatarClickListener(position);
        }

        protected boolean getAvatarVisible() {
            // Avatars are hidden whenever the current team is a school team.
            return !FuncUtil.isSchoolTeamOfCurrentTeam();
        }

        @SuppressLint("ResourceAsColor")
        protected void buildNameAndTime(int position, StatusesItemViewCollection wiv) {
            // Farm rows hide the whole name and date area and skip the base logic.
            if (statuseslist.get(position).getMember().tid == Constants.RWX_FARM_TEAM_ID) {
                wiv.nameDateLinearLayout.setVisibility(GONE);
                return;
            }
            wiv.nameDateLinearLayout.setVisibility(VISIBLE);

            super.buildNameAndTime(position, wiv);

            // After the base fills the name, learn-task items show their workorder in brackets,
            // with a fixed default when it is empty. For other items, school teams get a fixed
            // bracketed label.
            if (Constants.TOPIC_LEARNTASK == getItem(position).topicid) {
                String sDriClass = getItem(position).workorder;
                if (StringUtils.IsNullOrEmpty(sDriClass))
                    sDriClass = "作业";
                wiv.creatorNameTV.setText("[ " + sDriClass + " ]");
            }
            else
            {
                if(FuncUtil.isSchoolTeamOfCurrentTeam())
                {
                    wiv.creatorNameTV.setText("[ 公告 ]");
                }
            }

            wiv.creatorNameTV.setTextColor(getNameColor());
        }

        private int getNameBg()
        {
            if(FuncUtil.isSchoolTeamOfCurrentTeam())
            {
                return R.drawable.textview_red_border;
            }

            return 0;
        }

        private int getNameColor()
        {
            // School teams get a green name colour; every other team gets dark grey.
            if(FuncUtil.isSchoolTeamOfCurrentTeam())
            {
                return Color.parseColor("#67A55A");
            }

            return Color.parseColor("#333333");
        }

        protected void buildFromTeamView(int position, StatusesItemViewCollection wiv) {
            // Farm rows put the from-info text into fromTeam. Other rows clear fromTeam first, so
            // a recycled farm row does not leave its text behind.
            if (statuseslist.get(position).getMember().tid == Constants.RWX_FARM_TEAM_ID) {
                wiv.fromTeamTipTV.setVisibility(GONE);
                wiv.fromTeam.setText(getFromInfoString(position));
            } else {
                wiv.fromTeam.setText("");
                super.buildFromTeamView(position, wiv);
            }
        }

        @Override
        protected String getFromInfoString(int position) {
            // Farm rows show the member's truename, two spaces, then the date formatted by
            // DateUtil.formatDate2Chinese.
            if (statuseslist.get(position).getMember().tid == Constants.RWX_FARM_TEAM_ID) {
                return statuseslist.get(position).getMember().truename + "  " + DateUtil.formatDate2Chinese(statuseslist.get(position).adddate);
            }

            return super.getFromInfoString(position);
        }

        private void bindReLinerLayoutData(int position, WeiboItemViewCollection wiv) {
            Statuses st = statuseslist.get(position);
            String fromInfoString = getFromInfoString(position);
            // The source tip is hidden when getFromInfoString returns an empty string.
            wiv.topFromTeamTipTV.setVisibility(fromInfoString.isEmpty() ? GONE : VISIBLE);
            wiv.topFromTeamTipTV.setText(fromInfoString);

            // The title is preferred over the content. The text is cut to MinContextLength, then
            // all whitespace is removed, so "a b\nc" becomes "abc".
            String content = StringUtils.IsNullOrEmpty(st.title) ? st.content : st.title;
            content = StringUtils.Left(content,MinContextLength);
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(content);
            content = m.replaceAll("");

            UIHelper.addTextSpan(wiv.topContentTV,context,content);

            boolean isFromOtherTeam = false;
            int fromTeamId = st.member.tid;
            // An item counts as from another team only when its tid is positive and differs from
            // the current team's tid.
            if (fromTeamId > 0 && fromTeamId != getUsersInfoUtil().getTeam().tid) {
                isFromOtherTeam = true;
            }

            List<String> urls = st.bmiddle_pics;
            String iconUrl = "";
            // The first bmiddle picture is used as the icon, with the member avatar as the
            // fallback.
            if (urls.size() > 0) {
                iconUrl = urls.get(0);
            }
            String avatar = st.member.avatar;
            String name = st.member.username;
            String truename = st.member.truename;

            //头像
            if (StringUtils.IsNullOrEmpty(iconUrl)) {
                iconUrl = avatar;
            }
            String fusionlogo = st.fusionFromLogo;
            // Items from other teams show the fusion logo (empty when null) with the team-logo
            // options, plus the member avatar in the small overlay. Own-team items show the icon
            // URL with the default options.
            loadImage(wiv.topIconIV, isFromOtherTeam ? fusionlogo == null ? "" : fusionlogo : iconUrl, isFromOtherTeam ? optionsTeamLogo : options);
            wiv.topIconIVSub.setVisibility(isFromOtherTeam ? VISIBLE : GONE);
            wiv.topIconIVSubBg.setVisibility(isFromOtherTeam ? VISIBLE : GONE);
            if (isFromOtherTeam)
                loadImage(wiv.topIconIVSub, avatar);

            //姓名
            String username = StringUtils.IsNullOrEmpty(truename) ? name : truename;

            String date = DateUtil.formatDate2Chinese(st.adddate);
            String fusionname = st.fusionFromTeamName;
            // The fusion team name and "-" are put in front only for items from other teams that
            // have one.
            String showName = (isFromOtherTeam && !StringUtils.IsNullOrEmpty(fusionname) ? fusionname + "-" : "");
            String str = showName + username + " ";
            SpannableString ss = new SpannableString(str + date);
            // Only the date part is coloured: grey when the formatted date contains "-", orange
            // otherwise. With an empty prefix and username "ab", str is "ab " and the span starts
            // at index 3.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor((date.indexOf("-") >= 0 ? "#ff9da19e" : "#FF7426"))), str.length(), str.length() + date.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            wiv.topAddDateTV.setText(ss);
        }

        private boolean getIsRcTop(int position) {
            Date addDate = statuseslist.get(position).adddate;
            // True when the item's adddate is 2 or more days old by DateUtil.differenceDates.
            return DateUtil.differenceDates(new Date(), addDate) >= 2;
        }

        protected boolean getIsRecommend(int position) {
            Statuses st = statuseslist.get(position);
            int fromTeamId = st.member.tid;
            // Items from another team always use the compact layout, whatever their position.
            if (fromTeamId > 0 && getUsersInfoUtil().getTeam().tid != fromTeamId) {
                return true;
            }

            // Beyond that case, only pinned items at positions 0 to 3 qualify, and never when
            // FuncUtil.isZSKHAPP is true.
            if (!(position <= 3))
                return false;

            if (!(st.istop == 1))
                return false;
            if (FuncUtil.isZSKHAPP()) {
                return false;
            }

            // An old pinned item qualifies at once. A recent one qualifies only if the next item
            // is also pinned, so a pinned item at the last position does not.
            if (getIsRcTop(position))
                return true;

            if (position == statuseslist.size() - 1) {
                return false;
            } else {
                return statuseslist.get(position + 1).istop == 1;
            }
        }

        @Override
        protected int getItemSrouceId(int itemType) {
            // The same layout is returned for every item type.
            return R.layout.item_weibo;
        }
    }


    /**
     * Extends the base holder with the compact-layout views and the farm views. The farm fields
     * stay null when the inflated layout has no farminfoLayout.
     */
    static class WeiboItemViewCollection extends StatusesItemViewCollection {
        public LinearLayout normalLayout, topLayout;
        public XCRoundRectImageView topIconIV;
        public XCRoundRectImageView topIconIVSub;
        public View topIconIVSubBg;
        public TextView topFromTeamTipTV, topAddDateTV, topContentTV;
        public View lineReV;

        public LinearLayout farminfoLayout;
        public TextView priceTV, qtyTV, leftTV;
        public TextView contenttag;
    }
}
