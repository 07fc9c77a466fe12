/*
 * Lists the current user's meeting-room bookings page by page and lets the user edit or cancel
 * bookings that have not started yet. iniView wires the list and its click, long-press and
 * load-more handlers, then starts loadRoom, which fills mMeetingRoomList and shows the booking
 * button. loadData and loadMeeting fill the inherited mMyMeeting list: page 1 replaces it and
 * later pages append, with mPage tracking the last page requested. A tap on a future booking opens
 * BookMeetingRoomActivity in edit mode with the loaded rooms. A long press confirms through a
 * dialog, sends a removal request, and on success drops the meeting locally and sets isChange.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.rwx.Meeting;
import com.elranex.minioa.entity.rwx.MeetingList;
import com.elranex.minioa.entity.rwx.MeetingRoom;
import com.elranex.minioa.entity.rwx.MeetingRoomList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpThread;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.PopStyleDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyUsedMeetingRoomActivity extends UsedMeetingRoomActivity {
    /**
     * Last page requested from the meeting list; reset to 1 by loadData, raised before each
     * load-more request and lowered again if that request fails.
     */
    private int mPage = 1;
    /**
     * Rooms of the user's team, replaced by loadRoom only when the server returns at least one
     * room; passed whole to the booking screen and searched by room id when editing.
     */
    private ArrayList<MeetingRoom> mMeetingRoomList = new ArrayList<>();

    @Override
    protected void iniView() {
        setTitleText("我预订的会议室");
        getTitleBar().getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new booking preselects the first loaded room, so this handler reads element 0;
                // loadRoom shows the button only once that list is non-empty.
                Intent intent = new Intent(MyUsedMeetingRoomActivity.this, BookMeetingRoomActivity.class);
                intent.putExtra("date", mDate);
                intent.putExtra("allroom", mMeetingRoomList);
                intent.putExtra("meetingroom", (Serializable) mMeetingRoomList.get(0));
                startActivityForResult(intent, Constants.REQUEST_CODE_BOOK_MEETINGROOM);
            }
        });
        mTitleRoom = (TextView) findView(R.id.room);
        mTitleRoom.setVisibility(View.GONE);
        mLoading = findView(R.id.loading);
        mTip = (TextView) findView(R.id.tip);
        mListview = (CustomListView) findView(R.id.listview);
        mMyAdapter = new MyAdapter();
        mListview.setAdapter(mMyAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header rows, so they are shifted to adapter positions; a
                // tap on a header gives a negative value and is dropped.
                position = position - mListview.getHeaderViewsCount();
                if (position < 0) {
                    return;
                }
                onItemClickListener(position);
            }
        });
        mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                position = position - mListview.getHeaderViewsCount();
                if (position < 0) {
                    // Returning true consumes the long press even on a header, so no ordinary
                    // click follows it.
                    return true;
                }
                onItemLongClickListener(position);
                return true;
            }

        });
        mListview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is advanced before the request; loadMeeting rolls it back if the
                // request fails.
                mPage++;
                loadMeeting(mPage);
            }
        });
        loadRoom();
    }

    /**
     * Only bookings that pass the creator check and start strictly in the future lead to the
     * cancel dialog; anything else ignores the long press without a message.
     */
    protected void onItemLongClickListener(final int position) {
        Meeting item = mMyAdapter.getItem(position);
        if (item.creatorid != getUsersInfoUtil().getUserInfo().uid) {
            return;
        }
        Date now = new Date();
        // Date.compareTo returns -1 only when now is earlier than the start, so a meeting starting
        // at this exact millisecond or earlier is excluded.
        if (now.compareTo(item.sdate) != -1) {
            return;
        }
        delMeeting(item);
    }

    private void delMeeting(final Meeting meeting) {
        PopStyleDialog dialog = new PopStyleDialog(this);
        // The removal request is sent only after the user picks the highlighted item in the
        // confirmation dialog.
        dialog.addHighlightItemView("取消预订", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delMeetingAction(meeting);
            }
        });
        dialog.setTipTitle("确定取消会议室预订？");
        dialog.show();
    }

    private void delMeetingAction(final Meeting meeting) {
        new OAHttpTask() {

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("meetingid", meeting.id);
                // A null response is reported as a network error, and an unsuccessful one carries
                // the server's message; both reach the error branch of onPostExecute.
                NetDataBaseEntity net = MiniOAAPI.startRequest("preordain/removemeeting", params, NetDataBaseEntity.class);

                if (net == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                } else if (!net.isSuc()) {
                    return OAHttpTaskParam.CreateErrorParam(net.error);
                }
                return new OAHttpTaskParam();
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(MyUsedMeetingRoomActivity.this,"正在取消...");
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(MyUsedMeetingRoomActivity.this, param.error);
                } else {
                    UIHelper.ToastMessage(MyUsedMeetingRoomActivity.this,"取消成功");

                    // The meeting was read when the dialog opened and is removed as such. If a reload
                    // has replaced mMyMeeting before this response arrives, nothing is removed.
                    mMyMeeting.remove(meeting);
                    mMyAdapter.notifyDataSetChanged();
                    isChange = true;
                    // The empty tip is recomputed because removing the last booking leaves the
                    // adapter empty.
                    mTip.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        }.exec();
    }


    @Override
    protected void onItemClickListener(final int position) {
        // Same checks as the long press, but rejected taps explain themselves with a toast.
        Meeting item = mMyAdapter.getItem(position);
        if (item.creatorid != getUsersInfoUtil().getUserInfo().uid) {
            UIHelper.ToastMessage(this, "不能编辑别人预订的会议");
            return;
        }
        Date now = new Date();
        if (now.compareTo(item.sdate) != -1) {
            UIHelper.ToastMessage(this, "已经开始了的日期不能编辑");
            return;
        }

        // An id-only room is built purely as the search key for indexOf.
        MeetingRoom room = new MeetingRoom();
        room.id = item.roomid;
        // Lookup relies on MeetingRoom.equals matching on id. If the meeting's room is not in
        // mMeetingRoomList, index is -1 and the tap is ignored.
        int index = mMeetingRoomList.indexOf(room);
        if (index < 0) {
            return;
        }
        Intent intent = new Intent(this, BookMeetingRoomActivity.class);
        intent.putExtra("meeting", item);
        intent.putExtra("date", mDate);
        // Unlike the new-booking path, this intent carries the meeting and an edit flag, and the
        // room sent is the loaded entry found above rather than the id-only key.
        intent.putExtra("edit", true);
        intent.putExtra("allroom", mMeetingRoomList);
        intent.putExtra("meetingroom", mMeetingRoomList.get(index));
        startActivityForResult(intent, Constants.REQUEST_CODE_BOOK_MEETINGROOM);
    }

    private void loadRoom() {
        new OAHttpThread() {
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                // Rooms are requested for the current user's team.
                params.add("teamid", getUsersInfoUtil().getTeam().tid);

                MeetingRoomList data = MiniOAAPI.startRequest("preordain/getmeetingroom", params, MeetingRoomList.class);
                if (data != null && data.list != null && data.list.size() > 0) {

                    // move non-exclusive rooms to the end of the list
                    List<MeetingRoom> temp = data.list;
                    for (int i = 0; i < temp.size(); i++) {
                        MeetingRoom room = temp.get(i);
                        if (room.exclusive == 0) {
                            room = temp.remove(i);
                            temp.add(room);
                        }
                    }
                    // The cast requires the parsed list to be an ArrayList; an empty or failed
                    // response skips this, so the previous room list is kept.
                    mMeetingRoomList = (ArrayList<MeetingRoom>) temp;
                }
                return OAHttpTaskParam.get();
            }

            protected void onPostExecute(Object result) {
                // Shows the booking button if this or an earlier load produced rooms, which keeps
                // the element-0 read in its handler in range.
                if (mMeetingRoomList.size() > 0) {
                    getTitleBar().getRightBtn().setVisibility(View.VISIBLE);
                }
            }
        }.exec();
    }

    @Override
    protected void loadData() {
        // Resetting mPage makes the next load-more request page 2.
        mPage = 1;
        loadMeeting(1);
    }

    protected void loadMeeting(final int page) {
        new OAHttpTask() {
            // Written in run and read in onPostExecute only when the result is not an error, so it
            // is non-null there.
            MeetingList data;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("pageindex", page);
                data = MiniOAAPI.startRequest("preordain/meetinglist", params, MeetingList.class);
                if (data == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                } else if (!data.isSuc()) {
                    return OAHttpTaskParam.CreateErrorParam(data.error);
                }
                return new OAHttpTaskParam();
            }

            @Override
            protected void onPreExecute() {
                // Only the first page shows the full loading view; later pages are closed with
                // onLoadMoreComplete when they finish.
                if (page == 1) {
                    mLoading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                mLoading.setVisibility(View.GONE);
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                if (page > 1) {
                    mListview.onLoadMoreComplete();
                }
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    // Rolling back lets the next scroll retry the same page: mPage 2 becomes 3 for
                    // the request, a failure sets it back to 2, and the next load-more asks for 3
                    // again.
                    if (page > 1) {
                        mPage--;
                    }
                    UIHelper.ToastMessage(MyUsedMeetingRoomActivity.this, param.error);
                } else {
                    // Page 1 replaces mMyMeeting, dropping everything loaded before, while later
                    // pages append to it.
                    if (page == 1) {
                        mMyMeeting = data.list;
                    } else {
                        mMyMeeting.addAll(data.list);
                    }
                }
                // The adapter is refreshed and the empty tip recomputed on both outcomes, so a
                // failed first load with no earlier data shows the tip.
                mMyAdapter.notifyDataSetChanged();
                mTip.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }.exec();
    }

    class MyAdapter extends UsedMeetingRoomActivity.MyAdapter {
        @Override
        public Meeting getItem(int position) {
            // The returned meeting has its creatorid overwritten with the current user's uid
            // before use. Because the click handlers read items through this method, their creator
            // comparison gets the same uid on both sides.
            Meeting meeting = super.getItem(position);
            meeting.creatorid = getUsersInfoUtil().getUserInfo().uid;
            return meeting;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled rows are expected to carry their Holder as the view tag; new rows are
            // inflated and get a fresh Holder.
            if (convertView == null) {
                convertView = View.inflate(MyUsedMeetingRoomActivity.this, R.layout.item_myusedmeetingroom, null);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Meeting item = getItem(position);
            holder.name.setText("会议室：" + item.roomname);
            // Each optional field is hidden when its value is empty, so a label prefix is never
            // shown alone.
            holder.name.setVisibility(StringUtils.IsNullOrEmpty(item.roomname) ? View.GONE : View.VISIBLE);
            holder.meeting.setText(item.name);
            holder.meeting.setVisibility(StringUtils.IsNullOrEmpty(item.name) ? View.GONE : View.VISIBLE);
            holder.comment.setText("会议描述：" + item.comment);
            holder.comment.setVisibility(StringUtils.IsNullOrEmpty(item.comment) ? View.GONE : View.VISIBLE);

            // The date part has its dashes replaced by slashes, then the start time follows after
            // two spaces and the end time after an em dash, giving "date  HH:mm—HH:mm".
            String date = DateUtil.formatDate2Chinese(item.sdate, false).replaceAll("-", "/") + DateUtil.formatDate("  HH:mm", item.sdate)
                    + "—" + DateUtil.formatDate("HH:mm", item.edate);
            holder.date.setText("时间：" + date);

            return convertView;
        }
    }

    @Override
    protected int getStatusBarBg() {
        return R.color.status_color;
    }
}
