/*
 * Shows every booking of one meeting room on one day, taking the date, the room and the full room
 * list from intent extras. loadData sends the date, team id and room id to
 * "preordain/getallmeeting" and replaces mMyMeeting with the result. MyAdapter then renders each
 * booking's times, status colour, booker, phone and devices. The title-bar button and row taps
 * open BookMeetingRoomActivity for a result. A successful return reloads the list and sets
 * isChange, so that finish reports RESULT_OK to this screen's own caller. Members are protected so
 * subclasses can reuse the flow.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.rwx.Meeting;
import com.elranex.minioa.entity.rwx.MeetingDevice;
import com.elranex.minioa.entity.rwx.MeetingList;
import com.elranex.minioa.entity.rwx.MeetingRoom;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UsedMeetingRoomActivity extends BaseActivity2 {

    protected Date mDate;
    protected MeetingRoom mMeetingRoom;

    protected View mLoading;
    protected TextView mTitleRoom;
    protected TextView mTip;
    protected CustomListView mListview;
    protected MyAdapter mMyAdapter;
    protected List<Meeting> mMyMeeting = new ArrayList<>();
    /**
     * Set after any successful return from the booking screen and read only in finish, so the
     * caller learns that bookings may have changed.
     */
    protected boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_meeting_room);
        iniView();
        loadData();
    }

    protected void iniView() {
        // Both extras are cast without checks, and later code dereferences mMeetingRoom, so the
        // caller must supply a room.
        mDate = (Date) getIntent().getSerializableExtra("date");
        mMeetingRoom = (MeetingRoom) getIntent().getSerializableExtra("meetingroom");
        getTitleBar().setBackgroundColor(getResources().getColor(R.color.title_color));
        setTitleText("预订详情(" + DateUtil.toShortDateString(mDate) + ")");

        ImageView btn = getTitleBar().getRightBtn();
        // The add button is hidden when DateUtil.getGapCount(mDate, now) is positive, and shown
        // when it is zero or negative.
        btn.setVisibility(DateUtil.getGapCount(mDate, new Date()) > 0 ? View.GONE : View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UsedMeetingRoomActivity.this, BookMeetingRoomActivity.class);
                intent.putExtra("date", mDate);
                // The room list and the room are forwarded exactly as received, so the booking
                // screen works with the same data as this one.
                intent.putExtra("allroom", getIntent().getSerializableExtra("allroom"));
                intent.putExtra("meetingroom", getIntent().getSerializableExtra("meetingroom"));
                startActivityForResult(intent, Constants.REQUEST_CODE_BOOK_MEETINGROOM);
            }
        });
        mTitleRoom = (TextView) findView(R.id.room);
        
        // A room with exclusive 0 gets a fixed device-booking title instead of its name. Otherwise
        // the title is the room name, followed by the location in full-width parentheses when
        // there is one. For example, name A and location 3F give "会议室：A（3F）".
        if (mMeetingRoom.exclusive == 0){
            mTitleRoom.setText("订设备");
        } else {
            String title = "会议室：" + mMeetingRoom.name;
            if (!StringUtils.IsNullOrEmpty(mMeetingRoom.location)) {
                title += "（" + mMeetingRoom.location + "）";
            }
            mTitleRoom.setText(title);
        }
        
        mLoading = findView(R.id.loading);
        mTip = (TextView) findView(R.id.tip);
        mListview = (CustomListView) findView(R.id.listview);
        mMyAdapter = new MyAdapter();
        mListview.setAdapter(mMyAdapter);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views, so the header count is subtracted to get the
                // adapter index. Taps on a header give a negative index and are ignored.
                position -= mListview.getHeaderViewsCount();
                if (position < 0) {
                    return;
                }
                onItemClickListener(position);
            }
        });

    }

    /**
     * Only the creator may edit a booking, and only before it starts. Date.compareTo returns -1
     * only when now is strictly earlier than the start, so a meeting starting this very moment is
     * already locked.
     */
    protected void onItemClickListener(int position) {
        Meeting meeting = mMyAdapter.getItem(position);
        if (meeting.creatorid != getUsersInfoUtil().getUserInfo().uid) {
            UIHelper.ToastMessage(UsedMeetingRoomActivity.this, "不能编辑别人预订的会议");
            return;
        }
        if (new Date().compareTo(meeting.sdate) != -1) {
            UIHelper.ToastMessage(UsedMeetingRoomActivity.this, "已经开始了的日期不能编辑");
            return;
        }
        Intent intent = new Intent(UsedMeetingRoomActivity.this, BookMeetingRoomActivity.class);
        intent.putExtra("meeting", meeting);
        intent.putExtra("date", mDate);
        // Passing the meeting with edit set to true makes the booking screen change this booking
        // instead of making a new one.
        intent.putExtra("edit", true);
        intent.putExtra("allroom", getIntent().getSerializableExtra("allroom"));
        intent.putExtra("meetingroom", getIntent().getSerializableExtra("meetingroom"));
        startActivityForResult(intent, Constants.REQUEST_CODE_BOOK_MEETINGROOM);
    }

    protected void loadData() {
        new OAHttpTask() {
            MeetingList data;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                // The date uses the same short format as the title, so the request matches the day
                // shown.
                params.add("date", DateUtil.toShortDateString(mDate));
                params.add("teamid", getUsersInfoUtil().getTeam().tid);
                params.add("roomid", mMeetingRoom.id);
                data = MiniOAAPI.startRequest("preordain/getallmeeting", params, MeetingList.class);
                if (data == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }

                if (data.isSuc()) {
                    return new OAHttpTaskParam();
                }
                return OAHttpTaskParam.CreateErrorParam(data.error);
            }

            @Override
            protected void onPostExecute(Object result) {
                // Unlike the error handling in the sign list, the adapter refresh and the tip
                // update run after an error too, so earlier rows remain visible and the tip
                // reflects them.
                mLoading.setVisibility(View.GONE);
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(UsedMeetingRoomActivity.this, param.error);
                } else {
                    // This may assign null if the response has no list; getCount reports that as
                    // zero rows.
                    mMyMeeting = data.list;
                }
                mMyAdapter.notifyDataSetChanged();
                mTip.setVisibility(mMyAdapter.getCount()==0?View.VISIBLE:View.GONE);
            }

            @Override
            protected void onPreExecute() {
                mLoading.setVisibility(View.VISIBLE);
            }

        }.exec();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the booking request code triggers a reload and marks the data as
        // changed.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUEST_CODE_BOOK_MEETINGROOM) {
            loadData();
            isChange = true;
        }
    }

    @Override
    public void finish() {
        // When nothing changed, no result is set, so the caller receives Android's default
        // cancelled result.
        if (isChange)
            setResult(RESULT_OK, new Intent());
        super.finish();
    }

    @Override
    protected int getStatusBarBg() {
        return R.color.title_color;
    }

    protected class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMyMeeting == null ? 0 : mMyMeeting.size();
        }

        @Override
        public Meeting getItem(int position) {
            return mMyMeeting.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(UsedMeetingRoomActivity.this, R.layout.item_usedmeetingroom, null);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Meeting item = getItem(position);
            holder.meeting.setText(item.name);
            holder.meeting.setVisibility(StringUtils.IsNullOrEmpty(item.name) ? View.GONE : View.VISIBLE);
            holder.comment.setText("会议描述：" + item.comment);
            holder.comment.setVisibility(StringUtils.IsNullOrEmpty(item.comment) ? View.GONE : View.VISIBLE);

            // Only the hour and minute are shown, because the screen's date is already in the
            // title.
            String starttime = DateUtil.formatDate("HH:mm", item.sdate);
            holder.starttime.setText(starttime);
            String endtime = DateUtil.formatDate("HH:mm", item.edate);
            holder.endtime.setText(endtime);

            // Colour set 8 is the default, for a meeting whose end is not yet past and whose start
            // has passed. A meeting that ended before now uses set 6. A meeting that starts now or
            // later uses set 7. For example, at 10:00 a meeting from 9:00 to 11:00 keeps set 8,
            // because neither of the two tests matches.
            int circleid = R.drawable.circle_8;
            int roomBgColor = R.color.meet_8;

            if (item.edate.compareTo(new Date()) == -1) {
                circleid = R.drawable.circle_6;
                roomBgColor = R.color.meet_6;
            } else if (item.sdate.compareTo(new Date()) != -1) {
                circleid = R.drawable.circle_7;
                roomBgColor = R.color.meet_7;
            }
            holder.c1.setBackgroundResource(circleid);
            holder.clc.setBackgroundColor(getResources().getColor(roomBgColor));
            holder.c2.setBackgroundResource(circleid);

            holder.truename.setText("预订人：" + item.creatorname);
            holder.tel.setText("联系电话：" + item.tel);
            holder.tel.setVisibility(StringUtils.IsNullOrEmpty(item.tel) ? View.GONE : View.VISIBLE);
            
            // A null device list is treated as empty, so the loop runs zero times and the device
            // line is hidden.
            ArrayList<MeetingDevice> list = item.devicelist;
            if (list == null) {
                list = new ArrayList<>();
            }

            // Joins the device names with a full-width comma and puts none after the last one, so
            // names A and B give "A，B".
            String devices = "";
            for (int i = 0; i < list.size(); i++) {
                devices += list.get(i).name;
                if (i != list.size() - 1){
                    devices += "，";
                }
            }
            
            holder.device.setText("设备：" + devices);
            holder.device.setVisibility(StringUtils.IsNullOrEmpty(devices) ? View.GONE : View.VISIBLE);
            
            return convertView;
        }

    }

    protected class Holder {
        public TextView meeting;
        public TextView comment;
        public TextView name;
        public TextView date;
        public TextView truename;
        public TextView tel;
        public TextView device;
        public View c1;
        public View clc;
        public View c2;
        public TextView starttime;
        public TextView endtime;

        public Holder(View view) {
            starttime = findView(view, R.id.starttime);
            endtime = findView(view, R.id.endtime);
            device = findView(view, R.id.device);
            c1 = findView(view, R.id.c1);
            clc = findView(view, R.id.clc);
            c2 = findView(view, R.id.c2);
            meeting = findView(view, R.id.meeting);
            // Applied only once per inflated row, because a holder is created only when a new row
            // view is inflated.
            meeting.getPaint().setFakeBoldText(true);
            name = findView(view, R.id.name);
            date = findView(view, R.id.date);
            truename = findView(view, R.id.truename);
            comment = findView(view, R.id.comment);
            tel = findView(view, R.id.tel);

            view.setTag(this);
        }
    }
}
