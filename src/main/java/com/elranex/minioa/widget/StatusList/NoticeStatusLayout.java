/*
 * Shows the current user's notes as a list with refresh turned off and category fixed at 3. A long
 * press on a row opens a menu to edit or delete that note. Edit passes the note to PostActivity as
 * one parameter string, and the returned note replaces the matching row. Delete asks for
 * confirmation, then calls the server and removes the row only when the call succeeds. Every
 * action reads its note from the adapter's statuseslist by index.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeStatusLayout extends WeixiaoJishiLinerlayout {

    public NoticeStatusLayout(Context context) {
        super(context);
        // Fixed filter category that invokeMethod passes to getnote; the setFilterCategory
        // overrides below leave it unchanged.
        mFilterCategory = 3;
        contentListView.setBackgroundColor(Color.parseColor("#EDEDED"));
        // Pull-to-refresh is disabled for this list.
        setCanRefresh(false);
    }

    @Override
    protected JSON invokeMethod() {
        // Fetches one page of notes for the logged-in user's uid, using the current page,
        // category, topic, search key and date range.
        return MiniOAAPI.getnote(getUsersInfoUtil().getUserInfo().uid, page, 0, mFilterCategory, mTopicId, searchKey, mStartDate, mEndDate);
    }

    @Override
    protected boolean onLongClickItem(AdapterView<?> parent, View view, int position, long id) {
        // The adapter position counts list header views, so they are subtracted to get the
        // statuseslist index. For example, with one header, position 3 maps to index 2, and a tap
        // on the header gives -1, which showWeiboDetail ignores.
        showWeiboDetail(position - contentListView.getHeaderViewsCount());
        return true;
    }

    /**
     * All three overloads are empty, so callers cannot change the category set in the constructor.
     */
    @Override
    public void setFilterCategory(int category) {

    }

    @Override
    public void setFilterCategory(int category, int topicId) {

    }

    @Override
    public void setFilterCategory(int category, int topicId, Date startTime, Date endTime) {

    }

    @Override
    public void setCustomListViewAdapter() {
        // Starts with an empty list; edit, del and onActivityResult all index into this adapter's
        // statuseslist.
        listViewAdapter = new MyAdapter();
        listViewAdapter.statuseslist = new ArrayList<Statuses>();
        contentListView.setAdapter(listViewAdapter);
    }

    public void showWeiboDetail(int position) {
        // Negative indexes come from header rows and open no menu.
        if (position < 0)
            return;
        showPop(position);
    }

    private void showPop(final int position) {
        PopStyleDialog dialog = new PopStyleDialog(getContext());
        // Each menu action captures the row index at the moment the menu opens.
        dialog.addItemView("编辑", (view) -> edit(position));
        dialog.addHighlightItemView("删除", (view) -> confirmDel(position));
        dialog.show();
    }

    private void edit(int position) {
        Statuses s = listViewAdapter.statuseslist.get(position);
        String title = s.title;
        List<String> thumbnail_pics = s.getThumbnail_pics();
        // An empty title adds no title field. Otherwise single quotes are escaped, so a title of
        // it's becomes title: 'it\'s',.
        String titleParam = StringUtils.IsNullOrEmpty(title) ? "" : "title: '" + title.replace("'", "\\'") + "',";
        // Builds the edit parameters as one string; the nine thumbnail_pic fields are filled from
        // the first nine thumbnails in order, with an empty string for each missing one, e.g. two
        // thumbnails fill thumbnail_pic and thumbnail_pic1 and leave the other seven empty.
        // Content and lifecontent backslashes and quotes are escaped.
        String parm = "{goActivity:'PostActivityEdit', " + titleParam + "mid:0, tid:0, statusid:" + s.sid + ", date:'" + (s.eventdate == null ? "" : DateUtil.toShortDateString(s.eventdate)) + "',category:" + s.category + ", pid: " + s.pid + ",content:'" + s.content.replace("\\", "\\\\").replace("'", "\\'") + "',thumbnail_pic:'" + (thumbnail_pics.size() >= 1 ? thumbnail_pics.get(0) : "") + "',thumbnail_pic1:'" + (thumbnail_pics.size() >= 2 ? thumbnail_pics.get(1) : "") + "',thumbnail_pic2:'" + (thumbnail_pics.size() >= 3 ? thumbnail_pics.get(2) : "") + "',thumbnail_pic3:'" + (thumbnail_pics.size() >= 4 ? thumbnail_pics.get(3) : "") + "',thumbnail_pic4:'" + (thumbnail_pics.size() >= 5 ? thumbnail_pics.get(4) : "") + "',thumbnail_pic5:'" + (thumbnail_pics.size() >= 6 ? thumbnail_pics.get(5) : "") + "',thumbnail_pic6:'" + (thumbnail_pics.size() >= 7 ? thumbnail_pics.get(6) : "") + "',thumbnail_pic7:'" + (thumbnail_pics.size() >= 8 ? thumbnail_pics.get(7) : "") + "',thumbnail_pic8:'" + (thumbnail_pics.size() >= 9 ? thumbnail_pics.get(8) : "") + "',lifecontent:'" + StringUtils.escapeParmValue(s.lifecontent) + "'}";

        Intent intent = new Intent(getContext(), PostActivity.class);
        intent.putExtra("parm", parm);

        // The edited note comes back to onActivityResult below under this request code.
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_WEIBODAILY_EDIT);
    }

    private void confirmDel(final int position) {
        PopStyleDialog dialog = new PopStyleDialog(getContext());
        // A second dialog, so deletion needs two taps.
        dialog.addItemView("删除", (view) -> del(position));
        dialog.setTipTitle("确定删除？");
        dialog.show();
    }

    private void del(final int pos) {
        // The server id is read before the task starts; the task itself uses only sid.
        final int sid = listViewAdapter.statuseslist.get(pos).sid;
        new OAHttpTaskPool() {
            public OAHttpTaskParam run() {
                // Wraps the deletenote response as the task result that onPostExecute checks.
                return OAHttpTaskParam.get(MiniOAAPI.deletenote(sid));
            }

            protected void onPreExecute() {
                UIHelper.ToastMessage(NoticeStatusLayout.this.getContext(), "正在删除...");
            }

            protected void onPostExecute(Object param) {
                OAHttpTaskParam task = (OAHttpTaskParam) param;
                if (task.isSuc()) {
                    // The row is removed locally only after the server reports success; on failure
                    // the list is unchanged and the task's error text is shown.
                    listViewAdapter.statuseslist.remove(pos);
                    listViewAdapter.notifyDataSetChanged();
                    UIHelper.ToastMessage(NoticeStatusLayout.this.getContext(), "删除成功");
                } else
                    UIHelper.ToastMessage(NoticeStatusLayout.this.getContext(), task.error);
            }
        }.exec();

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result is dropped here, including results for request codes that super would
        // otherwise handle.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == Constants.REQUESTCODE_FOR_WEIBODAILY_EDIT) {
            // PostActivity returns the saved note as serialized JSON in the "return" extra.
            JSON json = Serializer.DeserializeObject(data.getStringExtra("return"));

            Statuses status = new Statuses(json);

            // The row is located with indexOf, so the match depends on Statuses equality. If no
            // row matches, the list is left unchanged.
            int index = listViewAdapter.statuseslist.indexOf(status);
            if (index >= 0) {
                listViewAdapter.statuseslist.set(index, status);
                listViewAdapter.notifyDataSetChanged();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Row adapter for notes: it loads no avatar and shows the add date, text and pictures using
     * the notice item layout.
     */
    public class MyAdapter extends ListViewAdapter {

        protected void buildWeiboText(StatusesItemViewCollection viewCaches, Statuses s, int preLen) {
            String text = s.content;
            // A positive preLen cuts the text to that many characters; 0 or less keeps the full
            // text. Matches of the search key are highlighted by addTextSpan.
            if (preLen > 0)
                text = StringUtils.Left(text, preLen);

            UIHelper.addTextSpan(viewCaches.contentTV, getContext(), text, getSearchKey());
        }

        /**
         * Left empty so that note rows load no avatar.
         */
        protected void loadAvatarImage(int position, final StatusesItemViewCollection viewCaches) {
        }

        @Override
        protected void buildNameAndTime(int position, StatusesItemViewCollection viewCaches) {
            // The row's add date is shown in the format returned by formatDate2Chinese.
            String weiboTime = DateUtil.formatDate2Chinese(statuseslist.get(position).adddate);
            viewCaches.addDateTV.setText(weiboTime);
        }

        @Override
        protected void bindData(int position, StatusesItemViewCollection viewCaches) {
            // Text is bound before pictures; the date is set separately in buildNameAndTime.
            buildWeiboText(position, viewCaches, 0);

            showPic(position, viewCaches);
        }

        @Override
        protected int getItemSrouceId(int position) {
            return R.layout.item_statuse_notice;
        }
    }

}
