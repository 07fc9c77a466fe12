/*
 * Drives the screen for booking a new meeting room reservation or editing an existing one, and for
 * cancelling it. onCreate must call iniData before iniView, because iniView reads the edit flag,
 * the meeting, the room list and the default times that iniData and iniDate set from the intent
 * extras; loadDevice then fetches the chosen room's devices for the start time. The user picks a
 * room through AllMeetingRoomActivity and repeat dates through ChooseBookDateActivity, whose
 * results arrive in onActivityResult, and toggles devices in the grid. onBookRoom validates the
 * form, may ask for confirmation, and hands off to onSave and saveMeet, which post the add or
 * update request. Cancelling and saving both return RESULT_OK to the caller, either directly or
 * through the isChange flag checked in finish.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.rwx.LastMeetingInfo;
import com.elranex.minioa.entity.rwx.Meeting;
import com.elranex.minioa.entity.rwx.MeetingDevice;
import com.elranex.minioa.entity.rwx.MeetingDeviceData;
import com.elranex.minioa.entity.rwx.MeetingList;
import com.elranex.minioa.entity.rwx.MeetingRoom;
import com.elranex.minioa.entity.rwx.MeetingRoomList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;
import com.elranex.minioa.widget.DateTimePicker;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.Pop.MessageDialogPop;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.wgpopmenu.WGPopAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 预定会议室
 */
public class BookMeetingRoomActivity extends BaseActivity2 {

    /**
     * Set from the "edit" extra. When true, mMeeting must be non-null: the form is filled from it,
     * saving posts meetingid to the update endpoint without a datelist, and editing is allowed
     * only until the meeting starts.
     */
    private boolean isEdit = false;

    /**
     * Backs the device grid. Its items come from mMeetingDeviceData, which is null until
     * loadDevice succeeds, so the grid starts out empty.
     */
    private MyAdapter mMyAdapter;
    private MyDurAdapter mMyDurAdapter;
    private LinearLayout mRoomLayout;
    private LinearLayout mStartLayout;
    private LinearLayout mEndLayout;
    private CustomGridViewExpandAll mToolsView;
    private TextView mBookRoomBtn;
    private TextView mRoomName;
    private EditText mMeetingName;
    private EditText mComment;
    private EditText mTel;
    private TextView mStartTime;
    private TextView mEndTime;
    private TextView mRoomHint;
    //选择周期
    private ImageButton mDurBtn;
    private LinearLayout mDurLayout;
    private View mLoading;

    /**
     * The booking period. onBookRoom requires the start to lie in the future, to fall before the
     * end, and to be on the same day as the end.
     */
    private Date mStartDate;
    private Date mEndDate;
    /**
     * Fixed when the screen is created and passed to both pickers as their earliest selectable
     * time.
     */
    private Date mMinDate;
    private Meeting mMeeting;
    /**
     * Devices of the current room with their available counts for the start time. The item click
     * listener changes the counts locally as devices are picked or released, so the grid shows how
     * many remain.
     */
    private MeetingDeviceData mMeetingDeviceData;
    private ArrayList<MeetingRoom> mMeetingRoomList;
    /**
     * Devices the user has selected. Their ids are joined with commas into the devicelist
     * parameter. In edit mode this list is replaced by the meeting's own device list.
     */
    private ArrayList<MeetingDevice> mMyUseDevice;
    /**
     * The room being booked. In new mode it stays null until it is passed in or picked, and
     * loadDevice and onBookRoom do nothing further while it is null.
     */
    private MeetingRoom mMeetingRoom;
    private LinearLayout mMeetingNameLayout;
    private LinearLayout mCommentLayout;
    //会议室提示
    private String mBookTip;

    private boolean loadAllMeetingRoom = true;
    /**
     * The day passed in the "date" extra, or the current time when that extra is absent. iniDate
     * derives the default start from it.
     */
    private Date mDate;
    private TextView mDatesTV;

    private int TYPE_WEEK = 0;//按周预定,按天预定
    private int TYPE_DATES = 1;
    /**
     * TYPE_WEEK repeats the booking every 7 days for mDurWeek weeks. TYPE_DATES books the start
     * date plus every date in mChooseDates.
     */
    private int mDurType = TYPE_WEEK; // 预定方式 0 按周预定 ,1按天预定
    private int mDurWeek = 1; //预定周数，1：本周有效（不预定）
    /**
     * Short date strings returned by ChooseBookDateActivity. The start date is removed from this
     * list before it is used, because saveMeet always adds the start date itself.
     */
    private ArrayList<String> mChooseDates;//选择的预定日期(周)


    /**
     * mMyUseDevice is created before iniView, which may replace it with the meeting's list.
     * loadDevice runs last because it needs the start date and the room id that were set earlier.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_meeting_room2);

        mMyUseDevice = new ArrayList<>();

        iniData();
        iniView();
        loadDevice();
    }

    private void assignViews() {
        mRoomLayout = (LinearLayout) findViewById(R.id.mRoomLayout);
        mRoomHint = findView(R.id.hint);
        mRoomName = (TextView) findViewById(R.id.mRoomName);
        mStartLayout = (LinearLayout) findViewById(R.id.mStartLayout);
        mStartTime = (TextView) findViewById(R.id.mStartTime);
        mEndLayout = (LinearLayout) findViewById(R.id.mEndLayout);
        mEndTime = (TextView) findViewById(R.id.mEndTime);
        mToolsView = (CustomGridViewExpandAll) findViewById(R.id.mToolsView);
        mBookRoomBtn = findView(R.id.bookroom);
        mLoading = findView(R.id.pb_loading);
        mMeetingName = findView(R.id.mMeetingName);
        mMeetingName.setMaxLines(1);
        mMeetingNameLayout = findView(R.id.mMeetingNameLayout);
        mCommentLayout = findView(R.id.mCommentLayout);
        mComment = findView(R.id.mComment);
        mTel = findView(R.id.mTel);
        mDurLayout = findView(R.id.mDurLayout);
        mDurBtn = findView(R.id.mDurBtn);
        mDatesTV = findView(R.id.mDates);

        // The negative top margin, equal to the status bar height, moves the scroll view up so
        // that it starts under the status bar.
        ScrollView scview = findView(R.id.scview);
        FrameLayout.LayoutParams editParams = (FrameLayout.LayoutParams) scview.getLayoutParams();
        editParams.setMargins(0, 0 - FuncUtil.getStatusBarHeight(this), 0, 0);
        scview.setLayoutParams(editParams);
    }

    private void iniView() {

        assignViews();
        setTitleText("预订会议室");
        ImageView rightBtnView = getTitleBar().getRightBtn();
        rightBtnView.setImageResource(R.drawable.more);
        // The "more" menu, which holds the cancel actions, is shown only when editing a meeting
        // that has not started yet.
        rightBtnView.setVisibility(isEdit && editEnable() ? View.VISIBLE : View.GONE);
        rightBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePop(v);
            }
        });

        mStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStartTime();
            }
        });

        mEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseEndTime();
            }
        });

        mBookRoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBookRoom();
            }
        });

        mRoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRoom();
            }
        });

        // Toggles the repeat panel and flips the arrow icon to match. The visibility is read
        // before it is changed, so the two always stay in step.
        mDurBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isVisible = mDurLayout.getVisibility() == View.VISIBLE;
                mDurLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                mDurBtn.setImageResource(isVisible ? R.drawable.arrow_down_3 : R.drawable.arrow_up_3);
            }
        });
        mDurLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current repeat settings so the chooser can open with them. The start
                // date is sent as "fix", or as an empty string when there is no start. The result
                // is handled in onActivityResult.
                Intent intent = new Intent(BookMeetingRoomActivity.this, ChooseBookDateActivity.class);
                intent.putExtra("type", TYPE_DATES);
                intent.putExtra("dur", mDurWeek);
                intent.putExtra("fix", mStartDate == null ? "" : DateUtil.toShortDateString(mStartDate));
                intent.putStringArrayListExtra("dates", mChooseDates);
                startActivityForResult(intent, Constants.REQUEST_CODE_CHOOSEBOOKDATE);
            }
        });

        MyAdapter adapter = new MyAdapter();
        mToolsView.setAdapter(adapter);
        mMyAdapter = adapter;
        String hint = "";
        // Edit mode: the repeat button is hidden, and the times, texts and devices come from the
        // meeting. The room object is looked up by id in mMeetingRoomList, so that list must be
        // present. If no id matches, mMeetingRoom keeps whatever the "meetingroom" extra supplied.
        if (isEdit) {
            mDurBtn.setVisibility(View.GONE);
            mStartDate = mMeeting.sdate;
            mEndDate = mMeeting.edate;
            mRoomName.setText(mMeeting.roomname);
            mMeetingName.setText(mMeeting.name);
            mComment.setText(mMeeting.comment);
            mTel.setText(mMeeting.tel);
            mBookRoomBtn.setText("保存");
            if (mMeeting.devicelist != null) {
                mMyUseDevice = mMeeting.devicelist;
            }
            for (MeetingRoom meetingRoom : mMeetingRoomList) {
                if (meetingRoom.id == mMeeting.roomid) {
                    mMeetingRoom = meetingRoom;
                    hint = meetingRoom.hint;
                    break;
                }
            }

        } else {
            // New mode: the room name and hint come from the preselected room, if there is one.
            mDurBtn.setVisibility(View.VISIBLE);
            if (mMeetingRoom != null) {
                mRoomName.setText(mMeetingRoom.name);
                hint = mMeetingRoom.hint;
            } else {
                mRoomName.setText("");
            }
            // 获取上次预定信息填充联系方式
            LastMeetingInfo lastMeetingInfo = (LastMeetingInfo) getIntent().getSerializableExtra("lastmeeting");
            // The phone number is prefilled from the previous booking, but only when that
            // booking's number is non-empty.
            if (lastMeetingInfo != null) {
                if (!StringUtils.IsNullOrEmpty(lastMeetingInfo.tel)) {
                    mTel.setText(lastMeetingInfo.tel);
                }
            }
        }

        // The fields are filled before setViewEnable runs, so a meeting that has already started
        // is shown read-only with its data in place.
        setRoomHint(hint);
        setStartDate();
        setEndDate();

        setViewEnable();
    }

    /**
     * The text always gets a leading asterisk. A null or empty hint hides the view, even though
     * its text has still been set.
     */
    private void setRoomHint(String s) {
        mRoomHint.setText("*" + s);
        mRoomHint.setVisibility(StringUtils.IsNullOrEmpty(s) ? View.GONE : View.VISIBLE);
    }

    /**
     * Every input follows editEnable. When editing is not allowed, the book button is hidden and
     * the grid's click listener is removed, so the selected devices cannot change.
     */
    private void setViewEnable() {
        mRoomLayout.setEnabled(editEnable());
        mStartLayout.setEnabled(editEnable());
        mEndLayout.setEnabled(editEnable());
        mDurBtn.setEnabled(editEnable());
        mDurLayout.setEnabled(editEnable());
        mMeetingName.setEnabled(editEnable());
        mTel.setEnabled(editEnable());
        mComment.setEnabled(editEnable());
        mBookRoomBtn.setVisibility(editEnable() ? View.VISIBLE : View.GONE);
        mToolsView.setOnItemClickListener(editEnable() ? new MyOnItemClickListener() : null);
    }

    /**
     * Date.compareTo returns exactly -1, 0 or 1. For example, at 9:00 with a meeting starting at
     * 10:00 the result is -1, so editing is allowed. From the start instant onward the meeting is
     * locked.
     */
    private boolean editEnable() {
        if (!isEdit) {
            return true;
        } else {
            Date date = new Date();
            return date.compareTo(mMeeting.sdate) == -1;
        }
    }

    private void showMorePop(View view) {

        ArrayList<String> datas = new ArrayList<>();
        datas.add("取消预订");
        // The second item is added only for meetings whose parentid is nonzero, so position 1 can
        // be clicked only in that case.
        if (mMeeting.parentid != 0)
            datas.add("取消连续");

        final WGPopMenu menu = new WGPopMenu(mContext, 1, 1, false);
        menu.setIsAddBgMask(true);
        menu.setResource(datas);
        int padding = DensityUtil.dip2px(mContext, 5);
        menu.setPadding(padding, 0, padding, 0);
        menu.setOnItemClickListener(new WGPopAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                menu.dismiss();
                if (position == 0) {
                    delMeeting();
                }
                if (position == 1) {
                    delSubMeeting();
                }
            }
        });
        menu.show(view);
    }

    /**
     * Asks for confirmation first. Only the highlighted item triggers the request.
     */
    private void delSubMeeting() {
        PopStyleDialog dialog = new PopStyleDialog(this);
        dialog.addHighlightItemView("取消连续", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delSubMeetingAction();
            }
        });
        dialog.setTipTitle("确定取消以后的预定？？");
        dialog.show();
    }

    /**
     * Posts the meeting id to removesubmeeting. run turns a null response into a network-error
     * result and an unsuccessful response into the server's error text. onPostExecute toasts that
     * text and stops.
     */
    private void delSubMeetingAction() {
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("meetingid", mMeeting.id);
                NetDataBaseEntity data = MiniOAAPI.startRequest("preordain/removesubmeeting", params, NetDataBaseEntity.class);
                if (data == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                if (!data.isSuc())
                    return OAHttpTaskParam.CreateErrorParam(data.error);

                return new OAHttpTaskParam();
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(BookMeetingRoomActivity.this, "正在取消...");
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam oaHttpTaskParam = (OAHttpTaskParam) result;
                if (oaHttpTaskParam.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(BookMeetingRoomActivity.this, oaHttpTaskParam.error);
                    return;
                }
                UIHelper.ToastMessage(BookMeetingRoomActivity.this, "取消成功");
                //取消成功后清除当前预定的parentid，并标记数据已修改
                mMeeting.parentid = 0;
                // The screen stays open. Clearing parentid removes the series option from the next
                // menu, and isChange makes finish report RESULT_OK.
                isChange = true;
            }
        }.exec();
    }

    private void delMeeting() {
        PopStyleDialog dialog = new PopStyleDialog(this);
        dialog.addHighlightItemView("取消预订", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delMeetingAction();
            }
        });
        dialog.setTipTitle("确定取消会议室预订？");
        dialog.show();
    }

    /**
     * Same request flow as delSubMeetingAction, but against removemeeting. On success it closes
     * the screen, and finish then reports the change.
     */
    private void delMeetingAction() {
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("meetingid", mMeeting.id);
                NetDataBaseEntity data = MiniOAAPI.startRequest("preordain/removemeeting", params, NetDataBaseEntity.class);
                if (data == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                if (!data.isSuc())
                    return OAHttpTaskParam.CreateErrorParam(data.error);

                return new OAHttpTaskParam();
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(BookMeetingRoomActivity.this, "正在取消...");
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam oaHttpTaskParam = (OAHttpTaskParam) result;
                if (oaHttpTaskParam.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(BookMeetingRoomActivity.this, oaHttpTaskParam.error);
                    return;
                }
                UIHelper.ToastMessage(BookMeetingRoomActivity.this, "取消成功");
                isChange = true;
                finish();
            }
        }.exec();
    }

    /**
     * Set by successful cancellations. finish reads it to decide whether to return RESULT_OK.
     */
    private boolean isChange = false;

    @Override
    public void finish() {
        // With no change, no result is set here, so the caller receives the default result unless
        // saveMeet has already set RESULT_OK.
        if (isChange) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    private void chooseRoom() {
        Intent intent = new Intent(this, AllMeetingRoomActivity.class);
        // In new mode getRoomId reads mMeetingRoom.id, so the current id is sent only when editing
        // or when a room has already been chosen.
        if (isEdit || mMeetingRoom != null) {
            intent.putExtra("room", getRoomId());
        }
        intent.putExtra("allroom", mMeetingRoomList);
        startActivityForResult(intent, Constants.REQUEST_CODE_ALLMEETINGROOMLIST);
    }

    /**
     * Checks are ordered: start in the future, start before end, same day, phone present, room
     * chosen, devices present. The first failure shows a toast and returns.
     */
    private void onBookRoom() {
        Date nowDate = new Date();
        if (mStartDate.compareTo(nowDate) == -1) {
            UIHelper.ToastMessage(this, "开始时间不能为过去的时间");
            return;
        }

        // Rejecting anything other than -1 also rejects equal times, so 10:00 to 10:00 is refused.
        if (mStartDate.compareTo(mEndDate) != -1) {
            UIHelper.ToastMessage(this, "结束时间不能小于开始时间");
            return;
        }
        int gap = DateUtil.getGapCount(mStartDate, mEndDate);
        // As the message states, a nonzero gap from DateUtil.getGapCount means the end falls on a
        // different day from the start.
        if (gap != 0) {
            UIHelper.ToastMessage(this, "开始和结束日期必须是同一天");
            return;
        }
        if (StringUtils.IsNullOrEmpty(mTel.getText().toString())) {
            UIHelper.ToastMessage(this, "电话号码不能为空");
            return;
        }

        ArrayList<Integer> userDeviceIds = new ArrayList<>();
        for (MeetingDevice device : mMyUseDevice
                ) {
            userDeviceIds.add(device.id);
        }
        String devicestring = StringUtils.joinInteger(",", userDeviceIds);
        if (mMeetingRoom == null) {
            UIHelper.ToastMessage(this, "请选择会议室");
            return;
        }
        // Rooms whose exclusive value is 0 require at least one device. Any other value allows
        // booking with no devices.
        if (mMeetingRoom.exclusive == 0 && StringUtils.IsNullOrEmpty(devicestring)) {
            UIHelper.ToastMessage(this, "预定设备不能为空");
            return;
        }

        int durWeek = mDurWeek;

        // Only new bookings that repeat need confirmation. Edits, and new single bookings, go
        // straight to onSave.
        if (!isEdit) {
            String msg = "";
            if (mDurType == TYPE_WEEK) {//按周预定
                // One week means no repeat, so the message stays empty.
                if (durWeek > 1)
                    msg = "确定连续" + durWeek + "周预定此会议室吗？";
            } else {//指定日期多选预定
                String startDateString = DateUtil.toShortDateString(mStartDate);
                // The start date is removed here as well as in onActivityResult. If the start is
                // moved onto one of the chosen dates after they were picked, that date is not sent
                // twice.
                if (mChooseDates.contains(startDateString)) {
                    mChooseDates.remove(startDateString); //开始日期本身不算作额外日期
                }
                if (mChooseDates.size() > 0) {
                    msg = "确定多次预定此会议室吗？";
                }
            }
            // When a message was built, onSave runs only if the user taps the dialog's book item.
            if (!msg.isEmpty()) {
                confirmBook(msg);
                return;
            }
        }

        onSave();
    }

    private void confirmBook(String msg) {

        PopStyleDialog dialog = new PopStyleDialog(this);
        // The booking continues only through this item; closing the dialog in any other way books
        // nothing.
        dialog.addItemView("预订", view -> onSave());
        dialog.setTipTitle(msg);
        dialog.show();
    }

    //编辑时取会议的roomid，否则取已选会议室的id
    private int getRoomId() {
        // In new mode mMeetingRoom must be non-null. loadDevice and chooseRoom guard against it,
        // and onBookRoom checks it before onSave can be reached.
        return isEdit ? mMeeting.roomid : mMeetingRoom.id;
    }

    private void onSave() {
        // New bookings with a booking tip first show a notice that cannot be dismissed by touch or
        // the back key. Its only button continues to saveMeet. Edits, and rooms without a tip,
        // save directly.
        if (!isEdit && !StringUtils.IsNullOrEmpty(mBookTip)) {
            MessageDialogPop pop = new MessageDialogPop(this);
            pop.setCancelBtnVisible(View.GONE);
            pop.setTouchClosePop(false);
            pop.setBackClosePop(false);
            pop.setTitleText("会议室使用须知");
            pop.setTipText(mBookTip);
            pop.setConfirmText("我知道了");
            pop.setOnConfirmListener(view -> {
                saveMeet();
            });
            pop.show();
        } else {
            saveMeet();
        }
    }

    private void saveMeet() {
        // Disabled to prevent a second submit. It is re-enabled in onPostExecute whether the
        // request failed or succeeded.
        mBookRoomBtn.setEnabled(false);
        // Form values are read here, before the task starts, so the request carries the values at
        // the moment of the tap.
        String name = mMeetingName.getText().toString();
        String comment = mComment.getText().toString();
        String sdate = DateUtil.formatDate(mStartDate);
        String edate = DateUtil.formatDate(mEndDate);
        String tel = mTel.getText().toString();
        ArrayList<Integer> userDeviceIds = new ArrayList<>();
        for (MeetingDevice device : mMyUseDevice
                ) {
            userDeviceIds.add(device.id);
        }
        String devicestring = StringUtils.joinInteger(",", userDeviceIds);
        new OAHttpTask() {
            MeetingList rs;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                if (isEdit) {
                    params.add("meetingid", mMeeting.id);
                } else {
                    //添加datelist
                    String datelist = "";
                    if (mDurType == TYPE_WEEK && mDurWeek > 1) {//按周预定
                        List<String> dates = new ArrayList<>();
                        dates.add(DateUtil.toShortDateString(mStartDate));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(mStartDate);
                        for (int i = 1; i < mDurWeek; i++) {
                            calendar.add(Calendar.DAY_OF_MONTH, 7);
                            dates.add(DateUtil.toShortDateString(calendar.getTime()));
                        }
                        datelist = StringUtils.join(",", dates);
                    } else if (mDurType == TYPE_DATES && mChooseDates.size() > 0) {//动态日期预定
                        // The start date goes first, followed by the chosen dates. The start date
                        // was removed from mChooseDates earlier, so it appears only once.
                        datelist = DateUtil.toShortDateString(mStartDate) + "," + StringUtils.join(",", mChooseDates);
                    }
                    params.add("datelist", datelist);
                }

                params.add("teamid", getUsersInfoUtil().getTeam().tid);
                params.add("roomid", getRoomId());
                params.add("name", name);
                params.add("tel", tel);
                params.add("devicelist", devicestring);
                params.add("sdate", sdate);
                params.add("edate", edate);
                params.add("comment", comment);
                // The response is kept in the field rs so that onPostExecute can tell a time
                // conflict apart from other errors.
                rs = MiniOAAPI.startRequest(isEdit ? "preordain/updatemeeting" : "preordain/addmeeting", params, MeetingList.class);
                if (rs == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                if (!rs.isSuc())
                    return OAHttpTaskParam.CreateErrorParam(rs.error);

                //请求成功时仍可能返回冲突列表，这里判断一下
                if (rs.conflict != null && rs.conflict.size() > 0)
                    return OAHttpTaskParam.CreateErrorParam("时间冲突");

                return new OAHttpTaskParam();
            }

            @Override
            protected void onPreExecute() {
                mLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {
                mLoading.setVisibility(View.GONE);
                mBookRoomBtn.setEnabled(true);
                OAHttpTaskParam oaHttpTaskParam = (OAHttpTaskParam) result;
                if (oaHttpTaskParam.code == OnOAHttpTaskListener.STATE_ERROR) {

                    // A non-empty conflict list gets a detailed dialog. Any other error is shown
                    // only as a toast.
                    if (rs != null && rs.conflict != null && rs.conflict.size() > 0) {
                        showErrorTip();
                    } else {
                        UIHelper.ToastMessage(BookMeetingRoomActivity.this, oaHttpTaskParam.error);
                    }
                    return;
                }
                UIHelper.ToastMessage(BookMeetingRoomActivity.this, "预订成功");
                Intent intent = new Intent();
                // The result is set directly, so the caller receives RESULT_OK even though
                // isChange is still false.
                setResult(RESULT_OK, intent);
                finish();
            }

            // Builds one entry per conflict: the Chinese date, the start time, a dash, the end
            // date (only when it differs), the end time, and the booker's name. Entries are
            // separated by ";\n", and the last one ends with "。".
            private void showErrorTip() {
                String tip = "该会议室在";
                for (int i = 0; i < rs.conflict.size(); i++) {
                    Meeting item = rs.conflict.get(i);
                    String startDate = DateUtil.formatDate2Chinese(item.sdate, false);
                    String endDate = DateUtil.formatDate2Chinese(item.edate, false);
                    // For example, a same-day conflict from 10:00 to 11:00 shows the date only
                    // once, before 10:00.
                    if (startDate.equals(endDate))
                        endDate = "";
                    tip += DateUtil.formatDate2Chinese(item.sdate, false) + DateUtil.formatDate(" HH:mm", item.sdate) + "—" + endDate + DateUtil.formatDate(" HH:mm", item.edate) + "\n被 " + item.creatorname + " 预订";
                    if (i != rs.conflict.size() - 1) {
                        tip += ";\n";
                    } else {
                        tip += "。";
                    }
                }
                GraspAlertDialog alertDialog = new GraspAlertDialog(BookMeetingRoomActivity.this);
                alertDialog.showErrorTipDialog("预订失败", tip);
            }

        }.exec();
    }

    /**
     * iniDate runs first because it reads only the date extra. The other extras are read
     * afterwards, and mChooseDates starts empty, which means no extra dates.
     */
    private void iniData() {
        iniDate();

        mMeetingRoomList = (ArrayList<MeetingRoom>) getIntent().getSerializableExtra("allroom");


        isEdit = getIntent().getBooleanExtra("edit", false);
        mMeetingRoom = (MeetingRoom) getIntent().getSerializableExtra("meetingroom");
        mMeeting = (Meeting) getIntent().getSerializableExtra("meeting");
        mBookTip = getIntent().getStringExtra("booktip");

        mChooseDates = new ArrayList<>();
    }

    private void iniDate() {
        mDate = (Date) getIntent().getSerializableExtra("date");
        if (mDate == null) {
            mDate = new Date();
        }
        mMinDate = new Date();

        mStartDate = mDate;
        // When the day is today, the start is moved to the next half-hour slot based on the
        // current time. Otherwise the passed time is kept with its seconds cleared.
        if (DateUtil.getGapCount(new Date(), mStartDate) == 0) {
            Date date = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            //这波操作是在给开始时间找开始时间点
            int min = cal.get(Calendar.MINUTE);
            // Examples: 9:10 or 9:15 gives 9:30, 9:20 or 9:45 gives 10:00, and 9:50 gives 10:30.
            // Near midnight the slot moves into the next day, so 23:50 gives 0:30 the following
            // day.
            if (min <= 15) {
                cal.set(Calendar.MINUTE, 30);
            } else if (min > 15 && min <= 45) {
                cal.add(Calendar.HOUR_OF_DAY, 1);
                cal.set(Calendar.MINUTE, 0);
            } else {
                cal.add(Calendar.HOUR_OF_DAY, 1);
                cal.set(Calendar.MINUTE, 30);
            }
            // Only seconds are cleared. Milliseconds stay as they were on the current instant.
            cal.set(Calendar.SECOND, 0);
            mStartDate = cal.getTime();
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(mStartDate);
            cal.set(Calendar.SECOND, 0);
            mStartDate = cal.getTime();
        }

        //这波操作是在给结束时间添加1小时
        Calendar cal = Calendar.getInstance();
        cal.setTime(mStartDate);
        cal.add(Calendar.HOUR_OF_DAY, 1);
        mEndDate = cal.getTime();
    }

    private void editMeetingName() {
        MultifunDialog dialog = MultifunDialog.getInstance(this);
        dialog.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
            @Override
            public void OnComfirm(MultifunDialog dialog, String type, String text) {
                dialog.hide();
                mMeetingName.setText(type);
            }
        });
        dialog.showTextDialog("会议名称", mMeetingName.getText().toString(), "请输入会议名称");
        dialog.setSingleLineModel();
    }

    private void editMeetingComment() {
        MultifunDialog dialog = MultifunDialog.getInstance(this);
        dialog.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
            @Override
            public void OnComfirm(MultifunDialog dialog, String type, String text) {
                dialog.hide();
                mComment.setText(type);
            }
        });
        dialog.showTextDialog("会议描述", mComment.getText().toString(), "请输入会议描述");
    }

    private void setStartDate() {
        // The label is the date in Chinese form followed by " HH:mm", for example a date text plus
        // " 14:30".
        String tip = DateUtil.formatDate2Chinese(mStartDate, false) + DateUtil.formatDate(" HH:mm", mStartDate);
        mStartTime.setText(tip);
    }

    private void setEndDate() {
        String tip = DateUtil.formatDate2Chinese(mEndDate, false) + DateUtil.formatDate(" HH:mm", mEndDate);
        mEndTime.setText(tip);
    }

    /**
     * Minutes are offered in steps of ten. The chosen value becomes the new start and is shown at
     * once.
     */
    private void chooseStartTime() {
        DateTimePicker dialog = new DateTimePicker(this);
        dialog.setTitle("选择开始时间");
        dialog.setTimeVisible(true);
        String values[] = {"0", "10", "20", "30", "40", "50"};
        dialog.setTimePickerMinuteVaues(values);
        Calendar cal = Calendar.getInstance();
        cal.setTime(mStartDate);
        int curMin = cal.get(Calendar.MINUTE);
        int index = 0;
        for (int i = 0; i < values.length; i++) {
            if (String.valueOf(curMin).equals(values[i]))
                index = i;
        }
        cal.set(Calendar.MINUTE, index);
        dialog.setDateTime(cal.getTime());
        dialog.setOnConfirmDateTimeListener(new DateTimePicker.OnConfirmDateTimeListener() {
            @Override
            public void OnConfirmDateTime(int year, int month, int day, int hour, int minute) {
                Calendar cal = Calendar.getInstance();
                // Calendar.set leaves seconds and milliseconds as they were on the current
                // instant.
                cal.set(year, month, day, hour, minute);
                mStartDate = cal.getTime();
                setStartDate();

                //如果结束日期早于开始日期 那么则根据开始日期+0:30更新结束日期
                if (mEndDate.compareTo(mStartDate) != 1) {
                    cal.add(Calendar.MINUTE, 30);
                    mEndDate = cal.getTime();
                    setEndDate();
                }
                // Device availability is fetched for the start time, so changing the start
                // triggers a reload.
                loadDevice();
            }
        });
        dialog.show();
        dialog.setMinDate(mMinDate.getTime());
    }

    /**
     * The end time is not checked against the start here, and devices are not reloaded. onBookRoom
     * rejects an end that is not after the start.
     */
    private void chooseEndTime() {
        DateTimePicker dialog = new DateTimePicker(this);
        dialog.setTitle("选择结束时间");
        String values[] = {"0", "10", "20", "30", "40", "50"};
        dialog.setTimePickerMinuteVaues(values);
        Calendar cal = Calendar.getInstance();
        cal.setTime(mEndDate);
        int curMin = cal.get(Calendar.MINUTE);
        int index = 0;
        for (int i = 0; i < values.length; i++) {
            if (String.valueOf(curMin).equals(values[i]))
                index = i;
        }
        cal.set(Calendar.MINUTE, index);
        dialog.setDateTime(cal.getTime());
        dialog.setTimeVisible(true);
        dialog.setOnConfirmDateTimeListener(new DateTimePicker.OnConfirmDateTimeListener() {
            @Override
            public void OnConfirmDateTime(int year, int month, int day, int hour, int minute) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day, hour, minute);
                mEndDate = cal.getTime();
                setEndDate();
            }
        });
        dialog.show();
        dialog.setMinDate(mMinDate.getTime());
    }

    /**
     * Toggles a device in or out of the selection and adjusts its displayed count. For example, a
     * device with count 2 drops to 1 when picked and returns to 2 when released. The match uses
     * MeetingDevice equality, since in edit mode the selected devices come from the meeting rather
     * than from the grid.
     */
    class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //已被预定的话则不可取。
            MeetingDevice device = mMyAdapter.getItem(position);

            int posInMyuserDevice = mMyUseDevice.indexOf(device);

            //数量为0且不在己选设备里面，则不可操作
            if (device.number <= 0 && posInMyuserDevice == -1) return;

            if (posInMyuserDevice == -1) {
                mMyUseDevice.add(device);
                mMeetingDeviceData.list.get(position).number--;
            } else {
                mMyUseDevice.remove(posInMyuserDevice);
                mMeetingDeviceData.list.get(position).number++;
            }
            mMyAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Shows each device's name, remaining count and a check mark for membership in mMyUseDevice.
     * When there is no device data, the count is 0.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mMeetingDeviceData == null || mMeetingDeviceData.list == null)
                return 0;
            return mMeetingDeviceData.list.size();
        }

        @Override
        public MeetingDevice getItem(int position) {
            return mMeetingDeviceData.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled: a new row builds a Holder, which stores itself as the view's tag,
            // and a reused row gets that Holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(BookMeetingRoomActivity.this, R.layout.item_meeting_tool, null);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            MeetingDevice device = getItem(position);
            holder.name.setText(device.name);
            holder.number.setText("数量：" + device.number);
            //已选设备显示勾选
            holder.check.setImageResource(mMyUseDevice.contains(device) ? R.drawable.checked_s : R.drawable.checked_s_un);

            return convertView;
        }

    }

    private class MyDurAdapter extends BaseAdapter {

        private int checkDur = 1;

        public void setCheckDur(int checkDur) {
            this.checkDur = checkDur;
        }

        public int getCheckDur() {
            return checkDur;
        }

        @Override
        public int getCount() {
            return 9;
        }

        @Override
        public Integer getItem(int position) {
            return position + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(BookMeetingRoomActivity.this, R.layout.item_meeting_tool, null);
                holder = new Holder(convertView);
                holder.number.setVisibility(View.GONE);
            } else {
                holder = (Holder) convertView.getTag();
            }
            int dur = getItem(position);
            String name = String.valueOf(dur) + "周";
            if (dur == 1)
                name = "本周";

            holder.name.setText(name);

            //已选周数显示勾选
            holder.check.setImageResource(dur == checkDur ? R.drawable.checked_s : R.drawable.checked_s_un);

            return convertView;
        }
    }

    /**
     * Looks up the three row views once and attaches itself to the row as its tag, which lets the
     * adapters reuse rows without searching again.
     */
    private class Holder {
        public TextView name;
        public ImageView check;
        public TextView number;

        public Holder(View itemView) {
            name = findView(itemView, R.id.name);
            check = findView(itemView, R.id.check);
            number = findView(itemView, R.id.number);

            itemView.setTag(this);
        }
    }


    /**
     * In new mode nothing is loaded until a room is chosen. The request sends the formatted start
     * time, the team id and the room id.
     */
    private void loadDevice() {
        if (!isEdit && mMeetingRoom == null) {
            return;
        }
        new OAHttpTask() {
            MeetingDeviceData data;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("date", DateUtil.formatDate(mStartDate));
                params.add("teamid", getUsersInfoUtil().getTeam().tid);
                params.add("roomid", getRoomId());
                data = MiniOAAPI.startRequest("preordain/getalldevice", params, MeetingDeviceData.class);
                if (data == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                if (!data.isSuc())
                    return OAHttpTaskParam.CreateErrorParam(data.error);

                return new OAHttpTaskParam();
            }

            @Override
            protected void onPreExecute() {
                mLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {
                mLoading.setVisibility(View.GONE);
                OAHttpTaskParam oaHttpTaskParam = (OAHttpTaskParam) result;
                // On failure the previous device data is kept. The grid is refreshed in both
                // cases.
                if (oaHttpTaskParam.code != OnOAHttpTaskListener.STATE_ERROR) {
                    mMeetingDeviceData = data;
                }
                mMyAdapter.notifyDataSetChanged();
            }
        }.exec();
    }

    private void loadMeetingRoomData() {
        new OAHttpTask() {
            ArrayList<MeetingRoom> rooms;
            MeetingList data;

            private ArrayList<MeetingRoom> loadAllMeetingRoomData() {
                if (!loadAllMeetingRoom) {
                    for (MeetingRoom room : mMeetingRoomList
                            ) {
                        if (room.booklist != null) {//清空booklist以便重新填充
                            room.booklist.clear();
                        }
                    }
                    return mMeetingRoomList;
                }
                RequestParams params = new RequestParams();
                params.add("teamid", getUsersInfoUtil().getTeam().tid);
                MeetingRoomList datalist = MiniOAAPI.startRequest("preordain/getmeetingroom", params, MeetingRoomList.class);
                if (datalist == null || datalist.list == null) {
                    return new ArrayList<MeetingRoom>();
                }
                loadAllMeetingRoom = false;
                return (ArrayList<MeetingRoom>) datalist.list;
            }

            @Override
            public OAHttpTaskParam run() {
                rooms = loadAllMeetingRoomData();

                RequestParams params = new RequestParams();
                params.add("date", DateUtil.toShortDateString(mDate));
                params.add("teamid", getUsersInfoUtil().getTeam().tid);
                data = MiniOAAPI.startRequest("preordain/getallmeeting", params, MeetingList.class);
                if (data == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                if (!data.isSuc())
                    return OAHttpTaskParam.CreateErrorParam(data.error);
                for (Meeting meeting : data.list) {
                    MeetingRoom room = new MeetingRoom(meeting.roomid);
                    int pos = rooms.indexOf(room);
                    if (pos != -1) {
                        rooms.get(pos).addMeetingBook(meeting);
                    }
                }

                return new OAHttpTaskParam();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam oaHttpTaskParam = (OAHttpTaskParam) result;
                if (oaHttpTaskParam.code == OnOAHttpTaskListener.STATE_ERROR) {
                    mMeetingRoomList.clear();
                } else {
                    mMeetingRoomList = rooms;
                }
            }
        }.exec();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than RESULT_OK returns here, so from this point on data is expected to be
        // non-null.
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                return;
        }
        if (requestCode == Constants.REQUEST_CODE_ALLMEETINGROOMLIST) {
            // When editing, the new room is also copied into mMeeting, because getRoomId reads
            // mMeeting.roomid in that mode. Devices are then reloaded for the new room.
            mMeetingRoom = (MeetingRoom) data.getSerializableExtra("room");
            if (isEdit) {
                mMeeting.roomid = mMeetingRoom.id;
                mMeeting.roomname = mMeetingRoom.name;
            }
            mRoomName.setText(mMeetingRoom.name);
            loadDevice();
            setRoomHint(mMeetingRoom.hint);
        } else if (requestCode == Constants.REQUEST_CODE_CHOOSEBOOKDATE) {
            mDurType = data.getIntExtra("type", TYPE_WEEK);
            mDurWeek = data.getIntExtra("dur", 1);
            mChooseDates = data.getStringArrayListExtra("dates");
            String show = "";
            String startDateString = DateUtil.toShortDateString(mStartDate);
            // The start date is removed before counting, so it is not treated as an extra date.
            if (mChooseDates.contains(startDateString)) {
                mChooseDates.remove(startDateString); //开始日期本身不算作额外日期
            }
            if (mDurType == TYPE_DATES) {
                int size = mChooseDates.size();
                // Choosing by dates but picking none falls back to weekly mode with one week,
                // which means no repeat.
                if (size == 0) {
                    mDurType = TYPE_WEEK;
                    mDurWeek = 1;
                } else {
                    // The count includes the start date, so three extra dates show "预定4次".
                    show = "预定" + (size + 1) + "次";
                }
            }
            if (mDurType == TYPE_WEEK) {
                // For example, mDurWeek 3 shows "连续3周". A single week means no repeat, so the
                // label is cleared.
                show = "连续" + mDurWeek + "周";
                if (mDurWeek == 1) {//连续一周等于没
                    show = "";
                }
            }
            mDatesTV.setText(show);
        }
    }
}
