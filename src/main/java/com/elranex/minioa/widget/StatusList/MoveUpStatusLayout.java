/*
 * Adds a header to PullZoomWallStyleStatusLayout that holds a small nested list of notices. The
 * main list loads statuses under MOVEUP_SHARE_TOPIC, and the header images use
 * MOVEUP_NOTIFY_TOPIC. loadNotifyData fetches the first two notice statuses in an OAHttpTask and
 * swaps them into mNotifyData only on success. Tapping a notice opens the detail screen under
 * REQUEST_CODE_SHOW_MOVEUPNOTIFY. When that request returns, the notices are reloaded; any other
 * request code is passed to the superclass.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoveUpStatusLayout extends PullZoomWallStyleStatusLayout {

    private NotifyDataAdapter mNotifyDataAdapter;
    /**
     * loadNotifyData replaces this list instead of changing it. The adapter reads it through the
     * field, so calling notifyDataSetChanged after the assignment shows the new data.
     */
    private List<Statuses> mNotifyData = new ArrayList<Statuses>();
    private ListView mNotifyListView;

    /**
     * Topic ids passed to Statuses_BlogList: 308 for the notice header and header images, 309 for
     * the main list.
     */
    public static int MOVEUP_NOTIFY_TOPIC = 308;
    public static int MOVEUP_SHARE_TOPIC = 309;

    public MoveUpStatusLayout(Context context) {
        super(context);
        iniNotifyHeader();
    }

    /**
     * The header is added with addHeaderView and the empty-content tip is set to empty text.
     * Notices stay empty until loadNotifyData is called.
     */
    private void iniNotifyHeader() {
        View view = View.inflate(getContext(), R.layout.view_moveup_header, null);
        mNotifyListView = (ListView) FuncUtil.findView(view, R.id.listview);

        mNotifyListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The nested list has no headers of its own, so its click position is a direct
                // index into mNotifyData.
                showNotify(mNotifyData.get(position));
            }
        });
        mNotifyDataAdapter = new NotifyDataAdapter();
        mNotifyListView.setAdapter(mNotifyDataAdapter);
        contentListView.addHeaderView(view);
        setEmptyContentTipText("");
    }

    private void showNotify(Statuses statuses) {
        StatusesList sl = new StatusesList();
        sl.add(statuses);

        Bundle b = new Bundle();
        // The one-item StatusesList is put in the bundle with putSerializable under "list", opened
        // at index 0.
        b.putSerializable("list", sl);
        b.putInt("pos", 0);

        Intent intent = new Intent(context, WeiboDailyDetailActivity.class);
        intent.putExtras(b);
        ((Activity) context).startActivityForResult(intent, Constants.REQUEST_CODE_SHOW_MOVEUPNOTIFY);
    }

    /**
     * Caches a row's views, hides the source label, and tags itself onto the row so getView can
     * reuse it.
     */
    class Holder {
        public XCRoundRectImageView logo;
        public TextView fromTeamTV;
        public TextView contentTV;
        public TextView dateTV;

        public Holder(View convertView) {
            logo = (XCRoundRectImageView) convertView.findViewById(R.id.img);
            fromTeamTV = (TextView) convertView.findViewById(R.id.srouce);
            contentTV = (TextView) convertView.findViewById(R.id.content);
            dateTV = (TextView) convertView.findViewById(R.id.name_date);
            fromTeamTV.setVisibility(View.GONE);
            convertView.setTag(this);
        }
    }

    private class NotifyDataAdapter extends BaseAdapter {
        @Override
        public Statuses getItem(int position) {
            return mNotifyData.get(position);
        }

        @Override
        public int getCount() {
            return mNotifyData.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_statuses_summary, null, false);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Statuses statuses = getItem(position);
            String title = statuses.title;
            // An empty title falls back to the content, and the result is passed to
            // StringUtils.Left with 30.
            title = StringUtils.Left(StringUtils.IsNullOrEmpty(title) ? statuses.content : title, 30);
            // Removes every whitespace character, including tabs and line breaks. Matches of zero
            // length are replaced with nothing, so they change nothing.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(title);
            title = m.replaceAll("");

            UIHelper.addTextSpan(holder.contentTV, context, title);

            String logo = "";
            // bmiddle_pics must not be null. The first middle picture is used, and the member's
            // avatar is used when there is none or it is empty.
            if (statuses.bmiddle_pics.size() > 0)
                logo = statuses.bmiddle_pics.get(0);
            String avatar = statuses.member.avatar;
            logo = StringUtils.IsNullOrEmpty(logo) ? avatar : logo;
            imageLoader.displayImage(logo, holder.logo, options);

            String name = statuses.member.username;
            String truename = statuses.member.truename;
            // The true name is preferred, and the username is used when it is null or empty.
            name = StringUtils.IsNullOrEmpty(truename) ? name : truename;
            String time = DateUtil.formatDate2Chinese(statuses.adddate);
            holder.dateTV.setText(name + " " + time);
            return convertView;
        }
    }

    @Override
    protected int getHeaderImagesTopic() {
        return MOVEUP_NOTIFY_TOPIC;
    }

    @Override
    protected JSON invokeMethod() {
        // Main list request: current category and page, size pageCount, the cache flag, and the
        // share topic.
        JSON json = MiniOAAPI.Statuses_BlogList(category, "", page, pageCount, 0, context, isLoadFromCache,
                MOVEUP_SHARE_TOPIC, 0, 0, "", "", Category.TopStatus.all, Category.LevelStatus.all, 0, null, 0);
        return json;
    }

    public void loadNotifyData() {
        OAHttpTask task = new OAHttpTask() {
            List<Statuses> datalist = new ArrayList<Statuses>();

            @Override
            public OAHttpTaskParam run() {
                // Always page 1 with a size of 2, and never from cache.
                JSON json = MiniOAAPI.Statuses_BlogList(MoveUpStatusLayout.this.category, "", 1, 2, 0,
                        MoveUpStatusLayout.this.context, false, MOVEUP_NOTIFY_TOPIC, 0,
                        0, "", "", Category.TopStatus.all, Category.LevelStatus.all, 0, null, 0);
                // A null response becomes an error with the text "网络错误". A non-empty "error" field
                // is passed on as the error message.
                if (json == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                String error = json.getString("error");
                if (!StringUtils.IsNullOrEmpty(error)) {
                    return OAHttpTaskParam.CreateErrorParam(error);
                }

                // Each entry in "statuses" is parsed into the task's own datalist, which is kept
                // there until onPostExecute.
                List<JSON> listJson = json.getList("statuses");
                for (JSON j : listJson) {
                    Statuses statuses = new Statuses(j);
                    datalist.add(statuses);
                }
                return new OAHttpTaskParam();
            }

            @Override
            protected void onPostExecute(Object param) {
                OAHttpTaskParam p = (OAHttpTaskParam) param;
                // On error the current notices stay as they are.
                if (p.code == OnOAHttpTaskListener.STATE_ERROR)
                    return;
                mNotifyData = datalist;
                mNotifyDataAdapter.notifyDataSetChanged();
            }
        };
        task.exec();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_CODE_SHOW_MOVEUPNOTIFY) {
            loadNotifyData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
