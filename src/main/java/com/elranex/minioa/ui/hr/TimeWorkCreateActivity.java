/*
 * Android screen for creating or editing one leave record for a team member. onCreate reads the
 * intent extras, builds the leave-type and period adapters from TimeWorkCreateModel, wires the
 * views, fills them from the record being edited or from defaults, then asks the model to reload
 * leave types over the network. The user picks a leave type in one grid, a period unit in a radio
 * group (all day, hour or custom), a duration from a second grid or the custom day/hour/minute
 * fields, and a date from a calendar dialog opened from the title. Saving validates the form,
 * posts every field to "timeworkleave/create" and, on success, finishes with a result that carries
 * a refresh flag and the record.
 */
package com.elranex.minioa.ui.hr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.ArrayListAdapter;
import com.elranex.minioa.adapter.TimeWorkLeaveTypeAdapter;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.TimeWorkLeavePeriod;
import com.elranex.minioa.model.TimeWorkItemInfo;
import com.elranex.minioa.model.TimeWorkLeaveTypeInfo;
import com.elranex.minioa.mvc.model.TimeWorkCreateModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.SPUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.NoScrollGridView;
import com.elranex.minioa.widget.calendarnew.CalendarLayoutNew;
import com.elranex.minioa.widget.calendarnew.CalendarLinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 请假新建
 */
public class TimeWorkCreateActivity extends BaseActivity2 {

    /**
     * Request code checked in onActivityResult; only results for this code are read as a "Members"
     * list.
     */
    private static final int REQUEST_CODE_ADD_MEMBER = 1;

    /**
     * Free-text reason field; getContent returns its text only while the field is visible, and
     * saving requires it to be non-empty in that case.
     */
    private EditText mOtherTypeTip;
    private LinearLayout mLateTipLayout;//迟到提示

    private LinearLayout mTimeLayout;
    private EditText mCustomDaysET;//自定义天数
    private EditText mCustomHoursET;//自定义小时数
    private EditText mCustomMinutesET;//自定义分钟数

    private RadioGroup mRadioGroup;//时间段类型：全天/小时/自定义

    private NoScrollGridView mLeaveGridView;//请假类型
    private NoScrollGridView mPeriodGridView;//时间段
    /**
     * refreshLeaveBtn and OnCheckedChangeLeaveBtnListener use this list to keep a single leave
     * button checked by index.
     */
    private List<RadioButton> mLeaveBtnList = new ArrayList<RadioButton>();//请假按钮List
    private List<RadioButton> mTimeBtnList = new ArrayList<RadioButton>();

    /**
     * Handed to the leave-type adapter in initData and afterwards refilled in place with clear
     * then addAll rather than replaced; the save check also refuses to post while it is empty.
     */
    private List<TimeWorkLeaveTypeInfo> mLeaveTypeInfoList;//请假类型List
    private List<TimeWorkLeavePeriod> mLeavePeriodInfoList;//时间段List

    private View mLeavePeriodTypeHeaderView;

    private TimeWorkLeaveTypeAdapter mLeaveTypeAdapter;
    private TimeWorkLeavePeriodAdapter mTimeWorkLeavePeriodAdapter;

    /**
     * Null in create mode. When non-null the screen is in edit mode, saveDataToNet writes the
     * edited values back into it, and finish returns it to the caller.
     */
    private TimeWorkItemInfo mTimeWorkItemInfo;//修改的请假记录

    private EditText mNameEt;

    private CalendarLinearLayout calendarLinearLayout;
    private Dialog mDialog;

    private String mEventdate;
    private TimeWorkCreateModel mModel;
    /**
     * Stays 0 in create mode and comes from the record in edit mode; saveTip treats a value above
     * 0 as an edit and skips the warning, and the value is sent as "id".
     */
    private int mId;//请假记录id
    /**
     * Set from the edited record, then overridden by the intent's Member or by a member returned
     * from the picker.
     */
    private long mUid;//用户uid
    private int mType = 1;//默认事假Type=1
    private String mTypeName = "事假";
    /**
     * Duration of the selected period item, read as days when the adapter's period type is
     * TYPE_DAY and as hours otherwise.
     */
    private int mDuration = 1;
    private Member mChoosedMember;//选择的请假人
    /**
     * The title text is parsed with this pattern by getCalendar and by the calendar code, so the
     * text that format2ChineseDate writes must match it; if parsing fails, getCalendar returns an
     * empty date.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
    private String mChooseDate;

    private SPUtils mSpUtils;

    /**
     * Becomes true only after a successful save and is passed back to the caller in finish.
     */
    private boolean mIsNeedRefresh = false;

    /**
     * Period-unit codes shared by the period adapter, the record's period type and
     * getCheckViewIdByPeriodType.
     */
    public static int TYPE_DAY = 0;//周期单位:天
    public static int TYPE_HOUR = 1;//周期单位:小时
    public static int TYPE_CUSTOM = 2;//周期单位:自定义

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the intent data must be read before initView uses the date and the
        // record, and initData must create the adapters before initView attaches them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_time_work_create);
        addGestureExit();

        getIntentData();
        initData();
        initView();
    }

    private void getIntentData() {
        // The chosen day is turned into a short date string, which initView then shows as the
        // title.
        Date date = (Date) getIntent().getSerializableExtra("ChooseDate");
        mTimeWorkItemInfo = (TimeWorkItemInfo) getIntent().getSerializableExtra("TimeWorkItemInfo");
        mChoosedMember = (Member) getIntent().getSerializableExtra("Member");

        mChooseDate = DateUtil.toShortDateString(date);
    }

    /**
     * Fills the leave types from the model's current list so the grid has content before the
     * network reload finishes, and takes the period options from the model.
     */
    private void initData() {
        mModel = new TimeWorkCreateModel(this);
        mLeaveTypeInfoList = new ArrayList<TimeWorkLeaveTypeInfo>();
        mLeaveTypeAdapter = new TimeWorkLeaveTypeAdapter(mContext);
        mLeaveTypeAdapter.setList(mLeaveTypeInfoList);
        mLeaveTypeInfoList.clear();
        mLeaveTypeInfoList.addAll(mModel.getLeaveTypeList());
        mLeavePeriodInfoList = mModel.getLeavePeriodData();
        mTimeWorkLeavePeriodAdapter = new TimeWorkLeavePeriodAdapter(this);
        mTimeWorkLeavePeriodAdapter.setList(mLeavePeriodInfoList);
    }

    private void setCheckType(int index) {
        //索引超出请假类型数量时忽略
        if (mModel.getLeaveTypeCount() <= index) return;
        // Copies the type name here, then setLeaveType updates mType and the period views.
        TimeWorkLeaveTypeInfo info = mModel.getLeaveType(index);
        mTypeName = info.typeName;
        setLeaveType(info.typeId);
    }

    private void initView() {
        setTitleToView(mChooseDate);
        setTitleLeftBtnVisiable(View.VISIBLE);
        setTilteLeftBtnImageResource(R.drawable.calculate);
        setOnClickTitleViewListener(new OnClickTitleViewLis());

        setRightTextViewVisiable(View.VISIBLE);
        setRightText("保存");
        setOnClickRightTextListener(new OnClickSaveListener());

        mOtherTypeTip = (EditText) findView(R.id.othertip);
        mLateTipLayout = (LinearLayout) findView(R.id.latetiplayout);

        mCustomDaysET = (EditText) findView(R.id.dayedit);
        mCustomHoursET = (EditText) findView(R.id.houredit);
        mCustomMinutesET = (EditText) findView(R.id.minuteedit);
        LinearLayout tclayout = (LinearLayout) findView(R.id.tclayout);

        // Sets the top margin to minus the status-bar height, which shifts the layout up by
        // exactly that many pixels.
        ViewGroup.MarginLayoutParams marginLayoutParams4 = (ViewGroup.MarginLayoutParams) tclayout.getLayoutParams();
        marginLayoutParams4.setMargins(0, 0 - FuncUtil.getStatusBarHeight(this), 0, 0);
        tclayout.setLayoutParams(marginLayoutParams4);

        LinearLayout mLayout1 = (LinearLayout) findView(R.id.othertiplayout);
        //请假其他类型填写框
        int otherTipWidth = (int) ((FuncUtil.getScreentWidth(this) - DensityUtil.dip2px(this, 20)) / 5.0f * 4);
        RelativeLayout.LayoutParams otherTipLP = (RelativeLayout.LayoutParams) mLayout1.getLayoutParams();
        otherTipLP.width = otherTipWidth;
        mLayout1.setLayoutParams(otherTipLP);

        //迟到提示宽度
        RelativeLayout.LayoutParams lateTipLP = (RelativeLayout.LayoutParams) mLateTipLayout.getLayoutParams();
        // The late notice uses the same width as the reason box.
        lateTipLP.width = otherTipWidth;
        mLateTipLayout.setLayoutParams(lateTipLP);

        mLeaveGridView = (NoScrollGridView) findView(R.id.gv_leave);
        mPeriodGridView = (NoScrollGridView) findView(R.id.gv_period);
        mTimeLayout = (LinearLayout) findView(R.id.timelayout);

        mNameEt = (EditText) findView(R.id.et_name);
        // Has to run after setTitleToView, because the dialog's first selected date is parsed from
        // the title text.
        initCalendarDialog();
        mNameEt.setOnTouchListener(new OnTouchNameEtListener());
        mLeaveGridView.setAdapter(mLeaveTypeAdapter);
        mLeaveGridView.setOnItemClickListener(new OnLeaveTypeGvItemClickListener());

        mPeriodGridView.setAdapter(mTimeWorkLeavePeriodAdapter);
        mPeriodGridView.setOnItemClickListener(OnPeriodItemClickListener);
        mLeavePeriodTypeHeaderView = findView(R.id.periodtypeheader);
        // Must come before setDataToView, because setLeaveType and setmPeriodType read mRadioGroup
        // and the period header view.
        iniSwitchPeriodTypeView();

        setDataToView();

        //获取请假类型
        getLeaveTypeData();
    }

    /**
     * Each radio change recomputes which period views are shown and the adapter's unit; leaving
     * the custom option hides the soft keyboard by way of the days field.
     */
    private void iniSwitchPeriodTypeView() {
        mRadioGroup = (RadioGroup) findView(R.id.grouptype);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changePeriodType(checkedId);
                if (checkedId != R.id.custom) {
                    FuncUtil.hideSoftInput(mCustomDaysET);
                }

            }
        });
    }

    /**
     * Every leave-type change goes through here so that the period section's visibility follows
     * the new type.
     */
    private void setLeaveType(int typeId) {
        mType = typeId;
        setmLeavePeriodViewVisible();
    }

    /**
     * Late leave hides the header, the custom fields and the period grid. Any other type shows the
     * header, and then the custom fields or the grid depending on the checked radio, so the radio
     * state must be set before this runs.
     */
    private void setmLeavePeriodViewVisible() {
        int visibilty = (mType == TimeWorkCreateModel.LEAVE_TYPE_LATE) ? View.GONE : View.VISIBLE;

        int checkId = mRadioGroup.getCheckedRadioButtonId();

        mLeavePeriodTypeHeaderView.setVisibility(visibilty);

        if (visibilty == View.GONE) {
            mTimeLayout.setVisibility(View.GONE);
            mPeriodGridView.setVisibility(View.GONE);
        } else {
            if (checkId == R.id.custom) {
                mPeriodGridView.setVisibility(View.GONE);
                mTimeLayout.setVisibility(View.VISIBLE);
            } else {
                mTimeLayout.setVisibility(View.GONE);
                mPeriodGridView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * RadioGroup raises no change event when the id is already checked, so the direct
     * changePeriodType call makes sure the views update; when the id does change, the update runs
     * twice.
     */
    private void setmPeriodType(int checkId) {
        mRadioGroup.check(checkId);
        changePeriodType(checkId);
    }

    /**
     * The custom option returns right after updating visibility and leaves the adapter's unit as
     * it was. The all-day option sets TYPE_DAY and any other non-custom option sets TYPE_HOUR,
     * after which the grid redraws its labels.
     */
    private void changePeriodType(int checkId) {
        setmLeavePeriodViewVisible();
        if (checkId == R.id.custom) return;
        boolean ischeckday = checkId == R.id.allday;
        mTimeWorkLeavePeriodAdapter.setPeriodType(ischeckday ? TYPE_DAY : TYPE_HOUR);
        mTimeWorkLeavePeriodAdapter.notifyDataSetChanged();
    }

    //获取请假类型数据
    private void getLeaveTypeData() {
        // Only success is handled; if the load fails, the list keeps what initData put in it.
        mModel.getLeaveTypeData(new OnOAHttpTaskListener() {

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mLeaveTypeInfoList.clear();
                mLeaveTypeInfoList.addAll(mModel.getLeaveTypeList());
                setLeaveTypeToView();
            }
        });
    }

    /**
     * Edit mode selects the record's type and name. Create mode selects whatever mType currently
     * holds, which is 1 by default.
     */
    private void setLeaveTypeToView() {
        if (mTimeWorkItemInfo != null) {//修改模式
            int typeID = mTimeWorkItemInfo.getLeaveTypeId();
            setLeaveType(typeID);
            mTypeName = mTimeWorkItemInfo.getLeaveTypeName();
            mLeaveTypeAdapter.setChecked(typeID);
        } else {
            mLeaveTypeAdapter.setChecked(mType);
        }
        mLeaveTypeAdapter.notifyDataSetChanged();
        setOtherTipViewVisible();
    }

    /**
     * Maps a stored period type to its radio id; any value other than TYPE_DAY or TYPE_HOUR maps
     * to the custom option.
     */
    private int getCheckViewIdByPeriodType(int type) {
        if (TYPE_DAY == type) return R.id.allday;
        else if (TYPE_HOUR == type) return R.id.hour;
        else return R.id.custom;
    }

    /**
     * In edit mode, a custom period fills the three text fields, and otherwise the stored days or
     * hours become mDuration. For example, a record with TYPE_DAY and 3 days gives mDuration 3 and
     * checks the adapter with 3. Create mode starts on the default type, with all day and 1
     * checked.
     */
    private void setDataToView() {
        if (mTimeWorkItemInfo != null) {//修改模式
            setNameToView(mTimeWorkItemInfo.getTruename());
            setLeaveTypeToView();
            mId = mTimeWorkItemInfo.getId();
            mUid = mTimeWorkItemInfo.getUid();
            int typeId = mTimeWorkItemInfo.getLeaveTypeId();
            setLeaveType(typeId);
            int periodType = mTimeWorkItemInfo.getPeriodType();
            setmPeriodType(getCheckViewIdByPeriodType(periodType));
            if (periodType == TYPE_CUSTOM) {
                mCustomDaysET.setText(String.valueOf(mTimeWorkItemInfo.days));
                mCustomHoursET.setText(String.valueOf(mTimeWorkItemInfo.hours));
                mCustomMinutesET.setText(String.valueOf(mTimeWorkItemInfo.minutes));
            } else {
                mDuration = periodType == TYPE_DAY ? mTimeWorkItemInfo.days : mTimeWorkItemInfo.getHours();
                mTimeWorkLeavePeriodAdapter.setPeriodType(periodType);
                mTimeWorkLeavePeriodAdapter.setChecked(mDuration);
            }
            mOtherTypeTip.setText(mTimeWorkItemInfo.getContent());
            setOtherTipViewVisible();
        } else {//新建模式
            setLeaveType(mType);
            mLeaveTypeAdapter.setChecked(mType);
            setmPeriodType(R.id.allday);
            mTimeWorkLeavePeriodAdapter.setPeriodType(TYPE_DAY);
            mTimeWorkLeavePeriodAdapter.setChecked(1);
        }

        // The member from the intent overrides the name and uid in both modes.
        if (mChoosedMember != null) {
            setNameToView(mChoosedMember.truename);
            mUid = mChoosedMember.uid;
        }
    }

    /**
     * The dialog can be dismissed by tapping outside it, and the dismiss listener brings the
     * calendar's selection back in line with the title.
     */
    private void initCalendarDialog() {
        mDialog = new Dialog(mContext, R.style.dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnDismissListener(new OnDismissListenerImp());

        try {
            calendarLinearLayout = new CalendarLinearLayout(mContext, new CalendarlayoutClickImp(), sdf.parse(getTitleText()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mDialog.setContentView(calendarLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setTitleToView(String title) {
        title = DateUtil.format2ChineseDate(title);
        setTitleText(title);
    }

    private String getTitleText() {
        return getTitleView().getText().toString();
    }

    /**
     * Because of this prefix, the save check for an empty name only fails when no name has ever
     * been set.
     */
    private void setNameToView(String name) {
        mNameEt.setText("请假人：" + name);
    }

    private String getNameText() {
        return mNameEt.getText().toString();
    }

    /**
     * Late leave always counts as 1. Otherwise the result is mDuration in day mode and 1 in hour
     * mode.
     */
    private int getDuration() {
        int type = mType;
        if (type == TimeWorkCreateModel.LEAVE_TYPE_LATE) return 1;

        return mTimeWorkLeavePeriodAdapter.getPeriodType() == TYPE_DAY ? mDuration : 1;
    }

    /**
     * Late leave sends 0 minutes. Only the custom option reads the minutes field, and an empty or
     * non-numeric entry becomes 0.
     */
    private int getMinutes() {
        int type = mType;
        if (type == TimeWorkCreateModel.LEAVE_TYPE_LATE) return 0;

        int minutes = 0;
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.custom) {//自定义
            try {
                minutes = Integer.valueOf(mCustomMinutesET.getText().toString());
            } catch (Exception e) {
                minutes = 0;
            }
        }
        return minutes;
    }

    /**
     * Late leave sends 1 hour. In custom mode the hours field is parsed, with bad input becoming
     * 0. Otherwise mDuration is used in hour mode and 0 in day mode; for example, a 4-hour item
     * gives 4 hours and 0 days.
     */
    private int getHours() {
        int type = mType;
        if (type == TimeWorkCreateModel.LEAVE_TYPE_LATE) return 1;

        int checkId = mRadioGroup.getCheckedRadioButtonId();
        int hour = 0;
        if (checkId == R.id.custom) {//自定义
            try {
                hour = Integer.valueOf(mCustomHoursET.getText().toString());
            } catch (Exception e) {
                hour = 0;
            }
        } else {
            hour = mTimeWorkLeavePeriodAdapter.getPeriodType() != TYPE_DAY ? mDuration : 0;
        }
        return hour;
    }

    /**
     * Late leave sends 0 days. In custom mode the days field is parsed, with bad input becoming 0;
     * for example, "2", "" and "30" give 2 days, 0 hours and 30 minutes. Otherwise mDuration is
     * used in day mode.
     */
    private int getDays() {
        int type = mType;
        if (type == TimeWorkCreateModel.LEAVE_TYPE_LATE) return 0;

        int days = 0;
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.custom) {//自定义
            try {
                days = Integer.valueOf(mCustomDaysET.getText().toString());
            } catch (Exception e) {
                days = 0;
            }
        } else {
            days = mTimeWorkLeavePeriodAdapter.getPeriodType() == TYPE_DAY ? mDuration : 0;
        }
        return days;
    }

    /**
     * A hidden reason field yields an empty string, whatever text it holds.
     */
    private String getContent() {
        return mOtherTypeTip.getVisibility() == View.VISIBLE ? mOtherTypeTip.getText().toString() : "";
    }

    /**
     * The checks run in order (name, loaded leave types, reason) and stop at the first failure
     * with a toast.
     */
    private class OnClickSaveListener implements OnClickRightTextListener {

        @Override
        public void onClickRightText() {
            if (StringUtils.IsNullOrEmpty(getNameText())) {
                ToastUtils.showMessage(mContext, "请选择请假人！");
                return;
            }
            if (ListUtils.getSize(mLeaveTypeInfoList) == 0) {
                ToastUtils.showMessage(mContext, "请假类型数据未加载成功");
                return;
            }
            if (mOtherTypeTip.getVisibility() == View.VISIBLE && StringUtils.IsNullOrEmpty(getContent())) {
                UIHelper.ToastMessage(mContext, "请输入请假理由！");
                return;
            }
            saveTip();
        }
    }

    /**
     * An edit (mId above 0) saves at once. A new record first shows a warning dialog and saves
     * only when it is confirmed.
     */
    private void saveTip() {
        if (mId > 0) {
            saveDataToNet();
        } else {
            new GraspAlertDialog(this).showWaringDialog("提醒",
                    "请假记录提交后，只可在当天删改,次日不可再删改", new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sd) {
                            saveDataToNet();
                        }
                    });
        }
    }

    /**
     * Collects the values before the request. In edit mode it also copies them into
     * mTimeWorkItemInfo, and that happens whether or not the request later succeeds.
     */
    private void saveDataToNet() {
        int days = getDays();
        int hours = getHours();
        int minutes = getMinutes();
        String content = getContent();
        RequestParams params = new RequestParams();
        params.add("id", mId);
        // The team id comes from the logged-in user's team info.
        params.add("tid", getUsersInfoUtil().getTeam().tid);
        params.add("uid", mUid);
        params.add("type", mType);
        params.add("eventdate", getCalendar());
        params.add("days", days);
        params.add("hours", hours);
        params.add("minutes", minutes);
        params.add("content", content);

        if (mTimeWorkItemInfo != null) {
            mTimeWorkItemInfo.setUid(mUid);
            mTimeWorkItemInfo.setLeaveTypeId(mType);
            mTimeWorkItemInfo.setLeaveTypeName(mTypeName);
            mTimeWorkItemInfo.setSdate(getCalendar());
            mTimeWorkItemInfo.setHours(hours);
            mTimeWorkItemInfo.days = days;
            mTimeWorkItemInfo.minutes = minutes;
            mTimeWorkItemInfo.setContent(content);
            if (mChoosedMember != null) {
                mTimeWorkItemInfo.setTruename(mChoosedMember.truename);
                mTimeWorkItemInfo.setUsername(mChoosedMember.username);
                mTimeWorkItemInfo.setMid(mChoosedMember.mid);
                mTimeWorkItemInfo.setAvatar(mChoosedMember.avatar);
            }
        }

        // onLoading shows the loading dialog. Success closes it, sets the refresh flag and
        // finishes the screen; an error closes it and shows the server message.
        NetRequest.startRequest("timeworkleave/create", params, new ResponseCallBack() {

            @Override
            public void onSuccess(String result) {
                NetRequest.closeLoadingDialog();
                mIsNeedRefresh = true;
                ToastUtils.showMessage(mContext, "请假成功");
                TimeWorkCreateActivity.this.finish();
            }

            @Override
            public void onLoading() {
                NetRequest.showLoadingDialog(mContext);
            }

            @Override
            public void onError(NetError e) {
                NetRequest.closeLoadingDialog();
                ToastUtils.showMessage(mContext, e.message);
            }
        });
    }

    /**
     * Reads the title back through sdf and reformats it as a short date string; a parse failure
     * returns "".
     */
    private String getCalendar() {
        String ret = "";
        try {
            ret = DateUtil.toShortDateString(sdf.parse(getTitleText()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Checks the button at index and clears every other one; an index outside the list throws.
     */
    private void refreshLeaveBtn(int index) {
        mLeaveBtnList.get(index).setChecked(true);
        for (int i = 0; i < ListUtils.getSize(mLeaveBtnList); i++) {
            if (i != index) mLeaveBtnList.get(i).setChecked(false);
        }
    }

    /**
     * Tapping the title opens the calendar dialog.
     */
    private class OnClickTitleViewLis implements OnClickTitleViewListener {

        @Override
        public void onClickTitleView() {
            mDialog.show();
        }
    }

    /**
     * The picked day is parsed with sdf and written to the title in Chinese date form; if parsing
     * fails, the raw string is written instead. The dismiss then triggers OnDismissListenerImp.
     */
    private class CalendarlayoutClickImp implements CalendarLayoutNew.CalendarlayoutClickListener {

        @Override
        public void onClickEvent(String curday) {
            try {
                Date choosedate = sdf.parse(curday);

                setTitleText(DateUtil.format2ChineseDate(choosedate));
            } catch (ParseException e) {
                e.printStackTrace();
                setTitleText(curday);
            }
            mDialog.dismiss();
        }
    }

    /**
     * Looks up the type by position in the model's list and ignores a typeId of 0. Year leave
     * hides the custom option and checks all day, and that check fires the radio listener.
     */
    private class OnLeaveTypeGvItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            int typeId = mModel.getLeaveType(position).typeId;
            if (typeId == 0) {
                return;
            }

            mLeaveTypeAdapter.setChecked(typeId);
            mLeaveTypeAdapter.notifyDataSetChanged();

            setLeaveType(typeId);
            mTypeName = mModel.getLeaveType(position).typeName;
            setOtherTipViewVisible();

            RadioButton btn = (RadioButton) findView(R.id.custom);
            if (typeId == TimeWorkCreateModel.LEAVE_TYPE_YEAR) {
                btn.setVisibility(View.GONE);
                mRadioGroup.check(R.id.allday);
            } else {
                btn.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Reacts only to a button becoming checked; it applies the type and name at the stored
     * position and then clears the other buttons.
     */
    private class OnCheckedChangeLeaveBtnListener implements CompoundButton.OnCheckedChangeListener {

        public OnCheckedChangeLeaveBtnListener(int position) {
            this.position = position;
        }

        int position;

        @Override
        public void onCheckedChanged(CompoundButton btn, boolean ischecked) {
            if (!ischecked) return;
            setLeaveType(mLeaveTypeInfoList.get(position).typeId);
            mTypeName = mLeaveTypeInfoList.get(position).typeName;
            refreshLeaveBtn(position);
        }
    }

    private void setOtherTipViewVisible() {
    }

    /**
     * After every dismiss, the calendar's selection is reset to the title's date, so reopening the
     * dialog shows the date that is actually set.
     */
    private class OnDismissListenerImp implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            try {
                calendarLinearLayout.setSelectDate(sdf.parse(getTitleText()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The tapped item's duration becomes mDuration and its id becomes the checked id, and the grid
     * is then redrawn.
     */
    private AdapterView.OnItemClickListener OnPeriodItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            mDuration = mLeavePeriodInfoList.get(position).duration;
            mTimeWorkLeavePeriodAdapter.setChecked(mLeavePeriodInfoList.get(position).id);
            mTimeWorkLeavePeriodAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Grid adapter for the period options. mCheckedId -1 means nothing is checked, and the period
     * type decides both the labels and the item count.
     */
    protected class TimeWorkLeavePeriodAdapter extends ArrayListAdapter<TimeWorkLeavePeriod> {

        private int mCheckedId = -1;
        private int type = TYPE_DAY;

        public TimeWorkLeavePeriodAdapter(Context context) {
            super(context);

        }

        public void setPeriodType(int type) {
            this.type = type;
        }

        public int getPeriodType() {
            return type;
        }

        public void setChecked(int id) {
            mCheckedId = id;
        }

        /**
         * Hour mode caps the list at 7 items; for example, 10 periods show 10 items in day mode
         * and 7 in hour mode.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (mList == null) return 0;

            count = mList.size();
            //按小时时最多显示7项
            if (type == TYPE_HOUR && count > 7) count = 7;

            return count;
        }

        /**
         * Reuses a view only when it carries a ViewHolder tag. The item's radio button is checked
         * only when its id equals mCheckedId.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_leave_type, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (mCheckedId == mList.get(position).id) holder.button.setChecked(true);
            else holder.button.setChecked(false);

            holder.button.setText(getText(position));

            return convertView;
        }

        /**
         * Day mode shows "仅当天" for 1 and "连续3天" for 3, and hour mode shows "2小时" for 2.
         */
        private String getText(int position) {
            int duration = mList.get(position).duration;
            return TYPE_DAY == type ? (duration == 1 ? "仅当天" : "连续" + duration + "天") : (String.valueOf(duration) + "小时");
        }

        private class ViewHolder {
            RadioButton button;

            public ViewHolder(View convertView) {
                button = (RadioButton) FuncUtil.findView(convertView, R.id.btn_leave);
            }
        }

    }

    /**
     * Consuming every touch keeps the name field from taking input through touch.
     */
    private class OnTouchNameEtListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            //请假人输入框不可编辑
            return true;
        }
    }

    /**
     * Any result other than RESULT_OK is ignored. For the member request, the first member in the
     * list becomes the applicant, and an empty list changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {

            case RESULT_OK:
                break;
            default:
                return;
        }

        if (requestCode == REQUEST_CODE_ADD_MEMBER) {
            List<Member> members = (List<Member>) data.getSerializableExtra("Members");
            if (ListUtils.getSize(members) > 0) {
                Member member = members.get(0);
                mChoosedMember = member;
                mUid = member.uid;
                setNameToView(member.truename);
            }
        }
    }

    /**
     * Every finish, including one that is not a save, returns RESULT_OK with the refresh flag and
     * the record, which is null in create mode.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();

        intent.putExtra("IsNeedRefresh", mIsNeedRefresh);
        intent.putExtra("TimeWorkItemInfo", mTimeWorkItemInfo);
        setResult(RESULT_OK, intent);
        super.finish();
    }

}
