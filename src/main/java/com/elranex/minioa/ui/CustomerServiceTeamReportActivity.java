/*
 * Customer-satisfaction team report: the user picks start and end dates on read-only EditTexts
 * through date picker dialogs and queries "teams/get_gjplevel". On open the range defaults to the
 * first of the current month through today and is fetched at once. The end date is always sent one
 * day later via dateAdd1Day. The network callback replaces mCustomerServiceList and signals
 * mHandler, which rebinds the list. Tapping a row opens CustomerServiceDetailActivity only when
 * the row's tid matches the user's team. mCalendar is shared by dateAdd1Day and both touch
 * listeners, and each overwrites its time.
 */
package com.elranex.minioa.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.CustomerServiceAdapter;
import com.elranex.minioa.model.response.CustomerServiceModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.util.KeyBoardUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.Custom.CDatePickerDialog;
import com.elranex.minioa.widget.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 作用：客服顾客满意度报表
 */
public class CustomerServiceTeamReportActivity extends BaseActivity2 {

    private Context mContext;
    /**
     * 日期相关
     * Calendar里存着的月份=用户看的月份－1
     * 如选择5月，那么用户传递给数据库的月份为5，而Calendar中的月份为4
     */
    private Calendar mCalendar;
    /**
     * Today's date, captured once in initData; mMonth is zero-based like Calendar.MONTH and serves
     * as the default range and as the picker fallback for an empty field.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Dates are built without zero padding (e.g. "Y-5-7"), and SimpleDateFormat parsing ignores
     * the count of numeric pattern letters, so those strings still parse here.
     */
    private SimpleDateFormat mSdf;


    private EditText mStartDateEt;
    private EditText mEndDateEt;
    private TextView mQueryBtn;
    private ListView mReportListView;
    private CustomerServiceAdapter mAdapter;

    /**
     * 从服务端获得报表数据
     */
    private List<CustomerServiceModel> mCustomerServiceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service_report);
        initData();
        initView();
    }

    private void initData() {
        mContext = this;
        mCalendar = Calendar.getInstance();
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        mSdf = new SimpleDateFormat("yyyy-MM-dd");

        // Must exist before the first request, because onLoading shows it.
        mLoadingDialog = new LoadingDialog(mContext);
        mCustomerServiceList = new ArrayList<>();
        mAdapter = new CustomerServiceAdapter(mContext);
        mAdapter.setList(mCustomerServiceList);
    }

    private void initView() {
        setTitleText("客服报表");
        mStartDateEt = (EditText) findViewById(R.id.et_start_time);
        mEndDateEt = (EditText) findViewById(R.id.et_end_time);
        mQueryBtn = (TextView) findViewById(R.id.tv_query);
        mReportListView = (ListView) findViewById(R.id.lv_report);

        mQueryBtn.setOnClickListener(mQueryClickListener);
        mStartDateEt.setOnTouchListener(mStartDateOnTouchListener);
        mEndDateEt.setOnTouchListener(mEndDateOnTouchListener);
        // TYPE_NULL keeps the soft keyboard from opening for typing, so dates arrive only through
        // the pickers.
        mStartDateEt.setInputType(InputType.TYPE_NULL);
        mEndDateEt.setInputType(InputType.TYPE_NULL);

        mReportListView.setOnItemClickListener(mItemClickListener);

        mReportListView.setAdapter(mAdapter);

        getDefaultData();
    }

    private void getDefaultData() {
        // Month is shifted back to human numbering; with mMonth 4 and mDay 17 this gives "Y-5-1"
        // to "Y-5-17".
        String startDateStr = mYear + "-" + (mMonth + 1) + "-" + "1";
        String endDateStr = mYear + "-" + (mMonth + 1) + "-" + mDay;
        mStartDateEt.setText(startDateStr);
        mEndDateEt.setText(endDateStr);
        getReportDataFromNet(startDateStr, endDateStr);
    }

    /**
     * 查询按钮点击事件
     */
    private View.OnClickListener mQueryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String startDateStr = mStartDateEt.getText().toString();
            String endDateStr = mEndDateEt.getText().toString();
            // Only emptiness is checked; nothing requires the start date to come before the end
            // date.
            if (StringUtils.IsNullOrEmpty(startDateStr)) {
                ToastUtils.showMessage(mContext, "请输入起始日期");
                return;
            }
            if (StringUtils.IsNullOrEmpty(endDateStr)) {
                ToastUtils.showMessage(mContext, "请输入结束日期");
                return;
            }
            getReportDataFromNet(startDateStr, endDateStr);
        }
    };

    private LoadingDialog mLoadingDialog;
    /**
     * Built with the no-argument constructor during activity construction, so it handles messages
     * on the main thread's looper; what 0 rebinds the list there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // onSuccess assigns a new list object rather than filling the old one, so the
                // adapter must be given it again before rebinding.
                mAdapter.setList(mCustomerServiceList);
                mReportListView.setAdapter(mAdapter);
            }
        }
    };

    /**
     * 从服务端查询数据
     *
     * @param startDateStr 查询的起始日期
     * @param endDateStr   查询的结束日期，从控件上获得，是小于等于这一天
     *                     实际上应该是小于DateAdd（day,1,"endDateStr"）
     */
    private void getReportDataFromNet(String startDateStr, String endDateStr) {
        // The server gets the start as typed and the end moved forward one day, so the picked end
        // day is included.
        String afterDateStr = dateAdd1Day(endDateStr);
        HashMap<String, String> map = new HashMap<>();
        map.put("begindate", startDateStr);
        map.put("enddate", afterDateStr);
        NetRequest.startRequest("teams/get_gjplevel", map, new ResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // Replaces the field's reference; item clicks index into this latest list by row
                // position.
                mCustomerServiceList = JSON.parseArray(jsonObject.getString("list"), CustomerServiceModel.class);
                mHandler.sendEmptyMessage(0);
                mLoadingDialog.cancel();
            }

            @Override
            public void onLoading() {
                mLoadingDialog.show();
            }

            @Override
            public void onError(NetError error) {
                mLoadingDialog.cancel();
                ToastUtils.showMessage(mContext, "数据获取失败");
            }
        });
    }

    /**
     * 把从控件上获得到的日期参数＋1天
     */
    private String dateAdd1Day(String dateStr) {
        // If parsing throws, these preset values are returned unchanged instead of the input.
        int Year = 2015;
        int Month = 1;
        int Day = 1;
        try {
            // Overwrites the shared mCalendar's time; the touch listeners set it again before each
            // use.
            mCalendar.setTime(mSdf.parse(dateStr));
            //日期＋1天
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
            Year = mCalendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so +1 restores the month as typed.
            Month = mCalendar.get(Calendar.MONTH) + 1;
            Day = mCalendar.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Year + "-" + Month + "-" + Day;
    }

    /**
     * listView点击事件
     * 如果点击对应团队，那么启动详情页的Activity
     * 如果不是，弹出Toast提示
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Compares the signed-in user's team id with the tapped row's tid; any mismatch stops
            // with a toast.
            int currentTeamId = getUsersInfoUtil().getTeam().tid;
            int tableTeamId = mCustomerServiceList.get(position).tid;
            if (currentTeamId != tableTeamId) {
                ToastUtils.showMessage(mContext, "你只能查看当前群的详细数据");
                return;
            }
            Intent intent = new Intent(mContext, CustomerServiceDetailActivity.class);
            String startDateStr = mStartDateEt.getText().toString();
            String endDateStr = mEndDateEt.getText().toString();
            //结束日期要＋1
            String afterDateStr = dateAdd1Day(endDateStr);
            intent.putExtra("StartDate", startDateStr);
            intent.putExtra("EndDate", afterDateStr);
            startActivity(intent);
        }
    };

    /**
     * 开始日期点击事件
     */
    private View.OnTouchListener mStartDateOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // The picker opens only on ACTION_UP, so one tap shows one dialog rather than one per
            // event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int Year = 2015;
                // Fallback month is zero-based because CDatePickerDialog takes Calendar-style
                // months.
                int Month = 0;
                int Day = 1;
                try {
                    String dateStr = mStartDateEt.getText().toString();
                    // A filled field seeds the picker with its own date; an empty one falls back
                    // to today.
                    if (!StringUtils.IsNullOrEmpty(dateStr)) {
                        mCalendar.setTime(mSdf.parse(dateStr));
                        Year = mCalendar.get(Calendar.YEAR);
                        Month = mCalendar.get(Calendar.MONTH);
                        Day = mCalendar.get(Calendar.DAY_OF_MONTH);
                    } else {
                        Year = mYear;
                        Month = mMonth;
                        Day = mDay;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                KeyBoardUtils.closeKeybord(mEndDateEt, mContext);
                final CDatePickerDialog datePickerDialog = new CDatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear arrives zero-based, so +1 makes the stored text match what
                        // the user picked, unpadded (e.g. "Y-5-7").
                        String DateStr = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        mStartDateEt.setText(DateStr);
                        KeyBoardUtils.closeKeybord(mEndDateEt, mContext);
                        mEndDateEt.clearFocus();
                    }
                }, Year, Month, Day);
                datePickerDialog.setTitle("");
                datePickerDialog.show();
            }
            // Returning false leaves the touch unconsumed, so the EditText still handles it as
            // usual.
            return false;
        }

    };

    /**
     * 结束日期点击事件
     */
    private View.OnTouchListener mEndDateOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v1, MotionEvent event) {
            // Mirrors the start-date listener but reads and writes mEndDateEt.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int Year = 2015;
                int Month = 0;
                int Day = 1;
                try {
                    String dateStr = mEndDateEt.getText().toString();
                    if (!StringUtils.IsNullOrEmpty(dateStr)) {
                        mCalendar.setTime(mSdf.parse(dateStr));
                        Year = mCalendar.get(Calendar.YEAR);
                        Month = mCalendar.get(Calendar.MONTH);
                        Day = mCalendar.get(Calendar.DAY_OF_MONTH);
                    } else {
                        Year = mYear;
                        Month = mMonth;
                        Day = mDay;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                KeyBoardUtils.closeKeybord(mEndDateEt, mContext);
                final CDatePickerDialog datePickerDialog = new CDatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // As with the start date, the zero-based month gets +1 before it is
                        // written into the field.
                        String DateStr = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        mEndDateEt.setText(DateStr);
                        KeyBoardUtils.closeKeybord(mEndDateEt, mContext);
                        mEndDateEt.clearFocus();
                    }
                }, Year, Month, Day);
                datePickerDialog.setTitle("");
                datePickerDialog.show();
            }
            return false;
        }
    };

}
