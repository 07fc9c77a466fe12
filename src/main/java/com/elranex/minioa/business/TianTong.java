/*
 * A LinearLayout that shows the current team's list of records in a pull-to-refresh
 * CustomListView, grouped under per-day date labels. loadData starts getTTOAData, whose worker
 * thread posts the API result to TTHandle. TTHandle then swaps in the new ttDataList, notifies
 * TTAdapter and turns refresh back on. For each row the adapter reads ttDataList directly, using
 * isFirstTime to show the date labels only on a day's first row, and getSecondText/getFirstText to
 * build them. Tapping a row opens TTDetailActivity with that record's category and id. loadData
 * needs the constructor to have finished, because ttHanlde and the views are set in iniView.
 */
package com.elranex.minioa.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.TTDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TianTong extends LinearLayout {
    // 列表数据适配器
    private TTAdapter ttAdapter;
    private TTHandle ttHanlde;
    private List<JSON> ttDataList;
    /**
     * Message code shared by the worker thread in getTTOAData and the switch in TTHandle.
     */
    private static final int LOAD_TT_DATA = 0x101;
    private Context ctx;
    private TextView mTeamNameTV;
    private FrameLayout mMenuBtn;
    private LinearLayout mainView = null;
    private CustomListView ttListView;
    private ProgressBar mProgressBar;
    /**
     * Length passed to StringUtils.Left to shorten each row's content text.
     */
    private int MaxContextLength = 90;

    public TianTong(Context context) {
        super(context);
        ctx = context;
        mainView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.activity_tt, null, false);
        // With MATCH_PARENT for width and height, the inflated layout fills this view.
        addView(mainView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // iniData must run first: setting the adapter in iniView can call getCount, which reads
        // ttDataList.
        iniData();
        iniView();
    }

    private void iniView() {
        ttListView = (CustomListView) findViewById(R.id.mListView);
        mMenuBtn = (FrameLayout) findViewById(R.id.mMenuBtn);
        mTeamNameTV = (TextView) findViewById(R.id.teamNameTitleText);
        mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        ttAdapter = new TTAdapter();
        ttListView.setAdapter(ttAdapter);
        ttHanlde = new TTHandle();
        ttListView.setOnItemClickListener(new OnTTItemClick());
        ttListView.setOnRefreshListener(new OnRefreshTTListener());
        mMenuBtn.setOnClickListener(new MenuBtnClickListener());
        // Reads the team from UsersInfoUtil, so user info must already be loaded when this view is
        // built.
        mTeamNameTV.setText(getUsersInfoUtil().getTeam().teamname);
    }

    public UsersInfoUtil getUsersInfoUtil() {
        return UIHelper.getUsersInfoUtil();
    }

    private void iniData() {
        ttDataList = new ArrayList<JSON>();
    }

    public void setGroupOnClickListener(OnClickListener l) {
        mTeamNameTV.setOnClickListener(l);
    }

    /**
     * refresh=false is a full reload: it empties the list and shows the spinner. refresh=true
     * comes from a pull and keeps the old rows on screen until the new data arrives.
     */
    public void loadData(boolean refresh) {
        if (!refresh) {
            ttDataList.clear();
            ttAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // Blocks another pull while this request runs; TTHandle turns refresh back on when the
        // result comes in.
        ttListView.setCanRefresh(false);
        getTTOAData();
    }

    public void setTeamName(String teamName) {
        mTeamNameTV.setText(teamName);
    }

    private class MenuBtnClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            ((MainActivity) ctx).toggle();
        }
    }

    // 后台从MiniOA获取列表数据，结果交给ttHanlde处理
    void getTTOAData() {
        // Runs the network call off the UI thread and hands the result to ttHanlde, which runs on
        // the thread that created it.
        new Thread(new Runnable() {
            public void run() {
                JSON data = new JSON();
                try {
                    data = MiniOAAPI.Get_Rwxoa(getUsersInfoUtil().getLoginUser().MemberID, 3, 0);
                } catch (Exception e) {
                }
                Message message = ttHanlde.obtainMessage();
                message.obj = data;
                message.what = LOAD_TT_DATA;
                message.sendToTarget();
            }
        }).start();
    }

    class OnRefreshTTListener implements CustomListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            loadData(true);
        }
    }

    /**
     * Rows come straight from ttDataList by position in getView, not through getItem or getItemId.
     */
    class TTAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ttDataList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: a new row stores its TextViews in the tag, and a recycled row
            // gets them back from it.
            ListItemView listItemView = null;
            try {
                if (convertView == null) {
                    convertView = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.item_tt, null);
                    listItemView = new ListItemView();
                    listItemView.first_date = (TextView) convertView.findViewById(R.id.first_date);
                    listItemView.second_date = (TextView) convertView.findViewById(R.id.second_date);
                    listItemView.title = (TextView) convertView.findViewById(R.id.tt_title);
                    listItemView.content = (TextView) convertView.findViewById(R.id.tt_content);
                    listItemView.info = (TextView) convertView.findViewById(R.id.tt_info);
                    convertView.setTag(listItemView);
                } else {
                    listItemView = (ListItemView) convertView.getTag();
                }

                JSON tt = ttDataList.get(position);
                String date = tt.getString("adddate");
                Date da = DateUtil.formatUtcDate(date);
                String[] list = DateUtil.formatDate2Chinese(da, true).split(" ");
                String s = list[0];
                String t;
                // The Chinese-formatted date is split on spaces. If there is a second token it
                // goes into the info line; otherwise the first token is used. The info line reads
                // author|category|token.
                if (list.length > 1)
                    t = "|" + list[1];
                else
                    t = "|" + list[0];
                String title = tt.getString("title");
                String content = StringUtils.Left(tt.getString("content"), MaxContextLength);
                String info = new StringBuilder().append(tt.getString("author")).append("|").append(tt.getString("category")).append(t).toString();
                listItemView.first_date.getPaint().setFakeBoldText(true);
                // The labels are crossed over: first_date gets the relative word or month (e.g.
                // "3月"), and second_date gets the two-digit day (e.g. "05") or "" for the
                // relative-word days.
                listItemView.first_date.setText(getSecondText(da));
                listItemView.second_date.setText(getFirstText(da));

                // Only the first row of a calendar day shows its labels. Later rows use INVISIBLE
                // rather than GONE, so every row keeps the same label space.
                if (isFirstTime(position)) {
                    listItemView.first_date.setVisibility(View.VISIBLE);
                    listItemView.second_date.setVisibility(View.VISIBLE);
                    // Relative-day words (today, yesterday, tomorrow, day before yesterday) are
                    // drawn in orange; month labels are drawn in black.
                    if (listItemView.first_date.getText().equals("昨天")
                            || listItemView.first_date.getText().equals("今天")
                            || listItemView.first_date.getText().equals("明天")
                            || listItemView.first_date.getText().equals("前天")) {
                        listItemView.first_date.setTextColor(Color.parseColor("#FF7426"));
                        listItemView.first_date.setTextColor(Color.parseColor("#FF7426"));
                    } else {
                        listItemView.first_date.setTextColor(Color.parseColor("#000000"));
                        listItemView.second_date.setTextColor(Color.parseColor("#000000"));
                    }

                } else {
                    listItemView.first_date.setVisibility(View.INVISIBLE);
                    listItemView.second_date.setVisibility(View.INVISIBLE);
                }

                listItemView.title.setText(title);
                listItemView.content.setText(content);
                listItemView.info.setText(info);
            } catch (Exception e) {
                return convertView;
            }
            return convertView;
        }

        class ListItemView {
            public TextView first_date;
            public TextView second_date;
            public TextView title;
            public TextView content;
            public TextView info;

        }
    }

    /**
     * Created in iniView, so its messages run on the constructor's thread and can touch views.
     */
    private class TTHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_TT_DATA:
                    JSON data;
                    data = (JSON) msg.obj;
                    // The spinner is hidden both after a full reload and after a pull refresh.
                    mProgressBar.setVisibility(View.GONE);
                    if (data != null) {
                        // Replaces the list reference with the "rwxoa" list from the response; a
                        // null message object leaves the old rows as they were.
                        ttDataList = data.getList("rwxoa");
                        ttAdapter.notifyDataSetChanged();
                    }
                    // Refresh is re-enabled and the pull animation ended whatever the outcome, so
                    // the list never stays locked.
                    ttListView.setCanRefresh(true);
                    ttListView.onRefreshComplete();
                    break;
            }
        }
    }

    private class OnTTItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            // Position 0 is treated as a row outside ttDataList, so the index is shifted by one.
            // The range check drops position 0 and any position past the data.
            int index = pos - 1;
            if (index >= 0 && index < ttDataList.size()) {
                JSON t = ttDataList.get(index);
                Intent it = new Intent(getContext(), TTDetailActivity.class);
                it.putExtra("category", t.getString("category"));
                it.putExtra("sid", t.getInt("id"));
                getContext().startActivity(it);
            }
        }
    }

    /**
     * Finds the first row in list order whose short date equals that of the row at index; the
     * result is true only if that match is index itself. With days [Mon, Mon, Tue], index 1
     * matches at i=0 and gives false, and index 2 matches itself and gives true. The loop always
     * ends by i==index at the latest. Each call reparses dates, so it costs O(n) per row.
     */
    private boolean isFirstTime(int index) {
        boolean isFirst = false;
        for (int i = 0; i < ttDataList.size(); i++) {
            Date date1 = DateUtil.formatUtcDate(ttDataList.get(index).getString("adddate"));
            Date date2 = DateUtil.formatUtcDate(ttDataList.get(i).getString("adddate"));
            String str1 = DateUtil.toShortDateString(date1);
            String str2 = DateUtil.toShortDateString(date2);
            if (str1.equals(str2)) {
                isFirst = index == i;
                break;
            }
        }
        return isFirst;
    }

    public String getSecondText(Date adddate) {
        String second_date;
        // The day offset between now and adddate picks the label: 0 today, -1 yesterday, 1
        // tomorrow, -2 day before yesterday. Any other offset shows the month, e.g. "3月".
        int i = DateUtil.differenceDates(new Date(), adddate, false);
        switch (i) {
            case 0:
                second_date = "今天";
                break;
            case -1:
                second_date = "昨天";
                break;
            case 1:
                second_date = "明天";
                break;
            case -2:
                second_date = "前天";
                break;
            default:
                SimpleDateFormat sdf = new SimpleDateFormat("M月", Locale.ENGLISH);
                second_date = sdf.format(adddate);
        }
        return second_date;
    }

    public String getFirstText(Date adddate) {
        String first_date;
        int i = DateUtil.differenceDates(new Date(), adddate, false);
        // These four offsets must match the cases in getSecondText, so those days show only the
        // word with an empty day number.
        if (i == 0 || i == -1 || i == 1 || i == -2) {
            first_date = "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.ENGLISH);
            first_date = sdf.format(adddate);
        }
        return first_date;
    }
}
