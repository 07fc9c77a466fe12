/*
 * Shows the parking spaces for today or tomorrow and lets the user take or release a space.
 * Swiping the two-page date pager reloads the free-space list from the server for that day.
 * updateFreeParkingSpace then maps the list onto the space holders that the base class keeps in
 * mParkingSpace. Spaces the user takes are tracked in mOccupy and returned to the caller when the
 * screen closes. When location tracking was started on create, finish can be held back by a prompt
 * while the last fix is within mLimitDistance of a fixed reference point.
 */
package com.elranex.minioa.ui.parking;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nineoldandroids.view.ViewHelper;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FreeParkingSpace;
import com.elranex.minioa.entity.FreeParkingSpaceList;
import com.elranex.minioa.interfaces.IBDCallBack;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.Pop.BasePop;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

//找车位
public class ParkingActivity extends ParkingBaseActivity {
    /**
     * Drives the once-a-minute refresh of today's label; its pending messages are removed in
     * finish so the loop stops.
     */
    private MyHandle mMyHandle;
    private ViewPager mViewPager;
    private MyPagerAdapter mMyPagerAdapter;
    private TextView mTimeToday, mTimeTomorrow;

    /**
     * Codes of spaces the current user holds: seeded from the "occupy" extra, changed by use and
     * cancel, and sent back as the result in finish.
     */
    private ArrayList<Integer> mOccupy = new ArrayList<Integer>();      //用户已占用的车位
    /**
     * While non-empty, tapping a space shows this text instead of the action menu; it is set from
     * the intent and later overwritten by the statistics request.
     */
    private String mTodoWarning = "";                                   //停车提醒

    private int mParkingSpaceFreeCount = 0;                             //空闲车位数
    /**
     * Filled from "parkingcode" by loadParkingTJ; a value above 0 makes the share button visible
     * and is passed to the share screen as the "code" extra.
     */
    private int mParkingSpaceCode = 0;                                  //空闲车位编号
    private ArrayList<Integer> mParkingSpaceOccupy = new ArrayList<Integer>();  //车位占用情况
    private String mParkingSpaceOccupyNumber = "";                      //车位占用编号

    private int mParkingShared = 0;                                     //1:用户在共享车位


    //日期切换
    private ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            loadData();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Every message re-renders today's label, and setTodayText posts the next message, so the
     * refresh keeps repeating until finish removes message 0.
     */
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            setTodayText();
        }
    }

    /**
     * Two fixed pages backed by the two TextViews built once in iniView. destroyItem leaves views
     * attached, so instantiateItem detaches a view that already has a parent, because addView
     * throws for a child that still has one.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getPagerView(position);
            if (view.getParent() != null) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Page 1 is tomorrow; every other index falls back to today.
     */
    private View getPagerView(int position) {
        if (position == 1) {
            return mTimeTomorrow;
        } else {
            return mTimeToday;
        }
    }

    /**
     * Makes autoScaleView run once per activity instance even though onResume calls it on every
     * resume.
     */
    private boolean mStartAutoScale = false;
    private boolean showParkingGuide = false;       //是否展示过引导页
    /**
     * Key under which DbHelper stores how many times the guide has been shown, as a string count.
     */
    private String mShowGuideKey = "parkingguidekey";


    /**
     * Keeps the latest fix in mLat/mLng for getDistanceGps; a null fix is ignored, so the previous
     * coordinates stay.
     */
    private class BDListenerImp implements IBDCallBack {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null) return;
            mLat = bdLocation.getLatitude();
            mLng = bdLocation.getLongitude();
            Log.i("LAT", "lat:" + mLat + "  lng:" + mLng);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the loads so the parking flag and location tracking are decided from the
        // launch intent first.
        iniFlag();
        loadData();
        loadParkingInfo(true);
        loadParkingTJ();
    }

    //停车统计
    private void loadParkingTJ() {
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                JSON json = MiniOAAPI.startRequest("grasp/parkingcountinfo", params);
                if (json == null) {
                    return OAHttpTaskParam.CreateErrorParam("获取空闲车位失败");
                }
                String error = json.getString("error");
                if (!StringUtils.IsNullOrEmpty(error)) {
                    return OAHttpTaskParam.CreateErrorParam(error);
                }
                mParkingSpaceCode = json.getInt("parkingcode");
                mTodoWarning = json.getString("todo_warning", "");
                return new OAHttpTaskParam();
            }

            @Override
            protected void onPostExecute(Object result) {
                // The share button appears only for members of team Constants.RWX_TEAM_ID who have
                // a positive space code. The share screen's result comes back through
                // onActivityResult.
                boolean isCC = getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID;
                if (isCC && mParkingSpaceCode > 0) {
                    View button = FuncUtil.findView(ParkingActivity.this, R.id.donateparking);
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent =new Intent(ParkingActivity.this,ShareParkingActionNewActivity.class);
                            intent.putExtra("code",mParkingSpaceCode);
                            startActivityForResult(intent,Constants.REQUEST_CODE_SHAREORDERPARKING);
                        }
                    });
                }
            }

            @Override
            protected void onPreExecute() {

            }
        }.exec();
    }


    @Override
    protected void iniView() {
        super.iniView();
        setRightText2("统计");
        setRightText2ViewVisiable(View.VISIBLE);
        setOnClickRightText2Listener(new BaseActivity2.OnClickRightText2Listener() {
            @Override
            public void onClickRightText2() {
                Intent i=new Intent(ParkingActivity.this,ManagerParkingSpaceActivity.class);
                startActivity(i);
            }
        });
        setTitleText("找车位");
        // Created before setTodayText runs, because that method posts the next refresh to this
        // handler.
        mMyHandle = new MyHandle();
        mViewPager = (ViewPager) findView(R.id.viewpager);
        mTimeToday = new TextView(this);
        mTimeTomorrow = new TextView(this);
        mTimeToday.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTimeTomorrow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        //设置时间文字颜色
        mTimeToday.setTextColor(Color.parseColor("#7D7A7E"));
        mTimeTomorrow.setTextColor(Color.parseColor("#7D7A7E"));
        // 10 dp converted to pixels, used as the left padding of both labels.
        int dip = DensityUtil.dip2px(this, 10f);
        mTimeToday.setPadding(dip, 0, 0, 0);
        mTimeTomorrow.setPadding(dip, 0, 0, 0);
        setTodayText();
        setTomoText();
        mMyPagerAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mMyPagerAdapter);
        mViewPager.addOnPageChangeListener(myOnPageChangeListener);
    }

    /**
     * Formats today's date, weekday and hour:minute, then schedules the next refresh for the start
     * of the next minute. At 09:15:42, i = 60 - 42 = 18, so the message fires after 18000 ms at
     * 09:16:00 and the minute shown stays current.
     */
    private void setTodayText() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        Date date = now.getTime();
        String sDate = DateUtil.formatDate("MM月dd日 ", date);
        String sTime = DateUtil.formatDate("HH点mm分", date);
        int i = 60 - now.get(Calendar.SECOND);
        String week = DateUtil.getWeekDay(date);
        mTimeToday.setText("今天" + sDate + week + "，" + sTime);
        mMyHandle.sendEmptyMessageDelayed(0, i * 1000);
    }

    /**
     * Tomorrow is today plus one calendar day and shows the date and weekday only. It is set once
     * from iniView.
     */
    private void setTomoText() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        now.add(Calendar.DATE, 1);
        Date date = now.getTime();
        String sDate = DateUtil.formatDate("MM月dd日 ", date);
        String week = DateUtil.getWeekDay(date);
        mTimeTomorrow.setText("明天" + sDate + week);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both calls are guarded by instance flags, so repeated resumes do not rescale the layout
        // or show the guide again.
        autoScaleView();
        showParkingGudeView();
    }

    /**
     * Shows the guide popup on at most three launches across app runs. A stored count of "2" shows
     * it and saves "3"; on the next launch 3 >= 3 returns early. showParkingGuide stops a second
     * showing within the same instance, and the popup is posted 300 ms later on mScrollView.
     */
    private void showParkingGudeView() {
        if (showParkingGuide) {
            return;
        }
        Integer count = Integer.valueOf(DbHelper.getValue(ParkingActivity.this, mShowGuideKey, "0"));
        if (count >= 3) {
            return;
        }
        DbHelper.setValue(ParkingActivity.this, mShowGuideKey, String.valueOf(count + 1));
        showParkingGuide = true;
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                new BasePop(ParkingActivity.this) {
                    @Override
                    protected View getContentView() {
                        View view = LayoutInflater.from(ParkingActivity.this).inflate(R.layout.view_parking_guide, null, false);
                        FuncUtil.findView(view, R.id.btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hide();
                            }
                        });
                        return view;
                    }
                }.show();
            }
        }, 300);
    }

    /**
     * Scales the parking layout so its full width fits the screen. For a 1080 px screen and a 1620
     * px layout, mScale = 0.6667.
     */
    private void autoScaleView() {
        if (mStartAutoScale) {
            return;
        }
        mStartAutoScale = true;
        int screenWidth = FuncUtil.getScreentWidth(this);
        mScale = (float) screenWidth / getParkingWidth();
        Log.i("THHJ", "Scale：" + mScale);

        ViewHelper.setScaleX(mContentLayout, mScale);
        ViewHelper.setScaleY(mContentLayout, mScale);


        // The scroll is posted 100 ms later on the scroll view's queue. Scaling about the view
        // centre (the default pivot) moves the left edge inward by width/2*(1-scale): 810 * 0.3333
        // = 270 px. Scrolling to that offset, and the matching one vertically, brings the scaled
        // content's edge to the screen edge.
        final float scale = mScale;
        mHScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                float y = (float) getParkingHeight() / 2;
                y = y * (1 - scale);
                mScrollView.smoothScrollTo(0, (int) y);
                float x = (float) getParkingWidth() / 2;
                x = x * (1 - scale);
                mHScrollView.smoothScrollTo((int) x, 0);
            }
        }, 100);
    }


    /**
     * Adds the pager index as days to now: page 0 is today and page 1 is tomorrow.
     */
    private Date getEventDate() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        now.add(Calendar.DATE, mViewPager.getCurrentItem());
        return now.getTime();
    }

    private List<FreeParkingSpace> mFreeParkingSpace = new ArrayList<FreeParkingSpace>();

    /**
     * The list field belongs to the task: run fills it on the worker side and onPostExecute reads
     * it. On error it toasts and leaves mFreeParkingSpace as it was. On success it replaces the
     * whole list, then refreshes the title count and every holder.
     */
    private void loadData() {
        new OAHttpTask() {
            List<FreeParkingSpace> list;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("eventdate", DateUtil.toShortDateString(getEventDate()));
                FreeParkingSpaceList json = MiniOAAPI.startRequest("grasp/getparkingfree", params, FreeParkingSpaceList.class);
                if (json == null) {
                    return OAHttpTaskParam.CreateErrorParam("获取空闲车位失败");
                }
                if (!json.isSuc()) {
                    return OAHttpTaskParam.CreateErrorParam(json.error);
                }
                list = json.list;
                return new OAHttpTaskParam();
            }

            @Override
            protected void onPreExecute() {
                mLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {
                mLoading.setVisibility(View.GONE);
                OAHttpTaskParam task = (OAHttpTaskParam) result;
                if (task.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(ParkingActivity.this, task.error);
                    return;
                }
                mFreeParkingSpace.clear();
                mFreeParkingSpace.addAll(list);
                setParkingSpaceCount();
                updateFreeParkingSpace();
            }
        }.exec();
    }

    /**
     * Counts entries with rentuid 0, meaning no renter. For 5 entries with 2 rented, the title
     * becomes "找车位(3个)".
     */
    private void setParkingSpaceCount() {
        int count = 0;
        for (FreeParkingSpace temp : mFreeParkingSpace) {
            if (temp.rentuid == 0) {
                count++;
            }
        }
        setTitleText("找车位(" + count + "个)");
    }

    /**
     * Treats member roles above 2 as admin.
     */
    private boolean isAdmin() {
        return getUsersInfoUtil().getMember().role > 2;
    }

    //界面分配车位表格
    private void updateFreeParkingSpace() {
        for (Map.Entry<Integer, ParkingSpaceHolder> entry : mParkingSpace.entrySet()) {
            Integer key = entry.getKey();
            ParkingSpaceHolder value = entry.getValue();
            int index = findFreeSpace(key);
            int state = 0;
            String rentName = "";
            if (index == -1) {
                state = 1;
            } else {
                FreeParkingSpace temp = mFreeParkingSpace.get(index);
                if (temp.rentuid == 0) {
                    state = 0;
                } else {
                    rentName = temp.idname;
                    int uid = getUsersInfoUtil().getUserInfo().uid;
                    if (temp.rentuid == uid) {
                        state = 2;
                    } else {
                        state = 3;
                    }
                }
            }
            value.setUseParking(state);
            value.setRentName(rentName);
        }
        setParkingSpaceCount();
    }


    /**
     * Reads the occupied list and warning from the launch intent; a null list becomes empty so
     * later contains and add calls work. Tracking starts only when the user holds no space, the
     * hour is before mLimitHour (13, set by its field initializer before onCreate) and a warning
     * exists. Otherwise the flag is set to PARKING_OUT.
     */
    private void iniFlag() {
        mOccupy = (ArrayList<Integer>) getIntent().getSerializableExtra("occupy");
        mTodoWarning = getIntent().getStringExtra("todowarning");
        if (mOccupy == null) {
            mOccupy = new ArrayList<Integer>();
        }

        //判断是否应该启动GPS检测
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        int hour = now.get(Calendar.HOUR_OF_DAY);
        if (mOccupy.size() == 0 && hour < mLimitHour && !StringUtils.IsNullOrEmpty(mTodoWarning)) {
            initLocation();
            setParkingSpaceFlag(this, PARKING_ENTER);
        } else {
            setParkingSpaceFlag(this, PARKING_OUT);
        }
    }

    @Override
    protected View.OnClickListener getOnParkingSpaceClickListener() {
        return myOnParkingClickListener;
    }

    /**
     * Tapping on tomorrow's page is refused with a toast, and a pending warning shows its dialog
     * instead. Otherwise the view's tag is cast to ParkingSpaceHolder, so each clickable space
     * view must carry its holder as its tag.
     */
    private View.OnClickListener myOnParkingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!getParkingEnable()) {
                UIHelper.ToastMessage(ParkingActivity.this, "不能标记明天的车位", Toast.LENGTH_LONG);
                return;
            }
            if (!StringUtils.IsNullOrEmpty(mTodoWarning)) {
                showWaringParking();
                return;
            }
            ParkingSpaceHolder holder = (ParkingSpaceHolder) view.getTag();
            showPop(holder);
        }
    };

    //待办提醒
    private void showWaringParking() {
        GraspAlertDialog sweetAlertDialog = new GraspAlertDialog(this);
        sweetAlertDialog.showTipDialog("提示", mTodoWarning);
    }


    /**
     * Admin menu for one space with a single item chosen by a membership test on
     * mFreeParkingSpace. It passes 5 or 1 as onParking's second argument, and its success
     * callbacks are empty, so no local list or holder is updated here.
     */
    private void showPopAdmin(final ParkingSpaceHolder holder) {
        final ParkingSpace ps = holder.parkingSpace;
        final Integer code = ps.number;
        PopStyleDialog pop = new PopStyleDialog(this);
        if (mFreeParkingSpace.contains(code)) {
            pop.addItemView("标记为已使用", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onParking(ps.number, 5, new Date(), 1, new OnOAHttpTaskListener() {
                        @Override
                        public void onSuccess(OAHttpTaskParam task) {
                        }
                    });
                }
            });
        } else {
            pop.addItemView("标记为未使用", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onParking(ps.number, 1, new Date(), 1, new OnOAHttpTaskListener() {
                        @Override
                        public void onSuccess(OAHttpTaskParam task) {
                        }
                    }, "标记未使用车位成功");
                }
            });
        }

        String plate = holder.plate.getText().toString();
        pop.setTitle(String.valueOf(ps.number) + "号车位");
        pop.show();
    }

    /**
     * True only before the cutoff hour: 12:59 gives true and 13:00 gives false.
     */
    private boolean getUseEnable() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        int hour = now.get(Calendar.HOUR_OF_DAY);
        return hour < mLimitHour;
    }

    /**
     * Builds the per-space menu. "Use" is offered when the space is free. "Cancel" is offered when
     * the user holds it and it is not free. With neither, it toasts that only green spaces can be
     * used and shows no popup.
     */
    private void showPop(final ParkingSpaceHolder holder) {
        final ParkingSpace ps = holder.parkingSpace;
        final Integer code = ps.number;
        final int did = Integer.valueOf(getUsersInfoUtil().getMember().did);
        PopStyleDialog pop = new PopStyleDialog(this);
        int count = 0;
        int index = findFreeSpace(code);
        boolean isFree = false;
        // A space is offered for use only when it is in the free list and its rentuid is 0
        // (not rented). findFreeSpace returns -1 when the space is missing.
        if (index <= -1) {
            isFree = false;
        } else {
            FreeParkingSpace fps = mFreeParkingSpace.get(index);
            if (fps.rentuid == 0) {
                isFree = true;
            }
        }
        if (isFree) {
            pop.addItemView("使用车位", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests type 2 for today. On success it patches the local entry with the
                    // user's uid and name so the grid redraws without a reload, records the code
                    // in mOccupy, and sets PARKING_OUT so finish no longer prompts.
                    onParking(ps.number, 2, new Date(), 1, new OnOAHttpTaskListener() {
                        @Override
                        public void onSuccess(OAHttpTaskParam task) {
                            int index = findFreeSpace(code);
                            if (index > -1) {
                                mFreeParkingSpace.get(index).rentuid = getUsersInfoUtil().getUserInfo().uid;
                                mFreeParkingSpace.get(index).idname = getUsersInfoUtil().getMember().idname;
                            }
                            mOccupy.add(code);
                            setParkingSpaceCount();
                            updateFreeParkingSpace();
                            setParkingSpaceFlag(ParkingActivity.this, PARKING_OUT);
                        }
                    });
                }
            });
            count++;
        }
        if (mOccupy.contains(code) && !isFree) {
            pop.addItemView("取消使用", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests type 4. On success the code leaves mOccupy and the entry's rentuid
                    // goes back to 0, so updateFreeParkingSpace shows it as free again and ignores
                    // the stale name.
                    onParking(ps.number, 4, new Date(), 1, new OnOAHttpTaskListener() {
                        @Override
                        public void onSuccess(OAHttpTaskParam task) {
                            if (mOccupy.contains(code)) {
                                // code is an Integer, so this calls List.remove(Object) and
                                // removes the value, not the element at that index.
                                mOccupy.remove(code);
                            }
                            int index = findFreeSpace(code);
                            if (index > -1) {
                                mFreeParkingSpace.get(index).rentuid = 0;
                            }
                            updateFreeParkingSpace();
                        }
                    });
                }
            });
            count++;
        }
        if (count == 0) {
            UIHelper.ToastMessage(this, "绿色车位才能停车", Toast.LENGTH_LONG);
            return;
        }
        String plate = holder.plate.getText().toString();
        pop.setTitle(String.valueOf(ps.number) + "号车位");
        pop.show();
    }

    /**
     * Builds a probe holding only parkingcode and relies on indexOf, so a match is found only if
     * FreeParkingSpace equality compares parkingcode. It returns -1 when no entry matches.
     */
    private int findFreeSpace(int code) {
        FreeParkingSpace temp = new FreeParkingSpace();
        temp.parkingcode = code;
        return mFreeParkingSpace.indexOf(temp);
    }

    /**
     * Cutoff hour for starting tracking and for getUseEnable; mLimitDistance is the threshold
     * finish compares against getDistanceGps.
     */
    private int mLimitHour = 13;
    private double mLimitDistance = 500;

    @Override
    public void finish() {
        mMyHandle.removeMessages(0);

        if (locClient != null) {
            locClient.stop();
        }

        if (getParkingSpaceFlag(this) == PARKING_ENTER) {
            double distance = getDistanceGps();
            Log.i("LAT", "distance: " + distance);
            if (distance > mLimitDistance) {
                //用户离开了停车场范围
                setParkingSpaceFlag(this, PARKING_OUT);
            } else {
                //需要给一个停车提示
                onParkingTip();
                return;
            }
        }
        // Returns the current occupied-space list so the caller can refresh its own state.
        Intent intent = new Intent();
        intent.putExtra("occupy", mOccupy);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in initLocation from the application-wide location
        // dispatcher.
        MiniOAApplication.getInstance().removeBDListener(bdListener);
        super.onDestroy();
    }

    private void onParkingTip() {
        final GraspAlertDialog sweetAlertDialog = new GraspAlertDialog(this);
        sweetAlertDialog.showWaringDialog("", "如果您使用了车位，请点击对应车位完成标记", "我要标记", "未使用车位", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                sweetAlertDialog.hideDialog();
                UIHelper.ToastMessage(ParkingActivity.this, "点击对应车位完成标记", Toast.LENGTH_LONG);
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                setParkingSpaceFlag(ParkingActivity.this, PARKING_OUT);
                finish();
            }
        });

    }


    private LocationClient locClient = null;
    private IBDCallBack bdListener = null;

    /**
     * Uses the application's shared location client and registers a listener for fixes. Options
     * ask for high accuracy, GPS first, no cache and a fix every 1000 ms. The client runs until
     * finish stops it.
     */
    private void initLocation() {
        MiniOAApplication app = MiniOAApplication.getInstance();
        locClient = app.getLocClient();
        bdListener = new BDListenerImp();
        app.addBDListener(bdListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        int span = 1000;
        option.setScanSpan(span);
        option.disableCache(true);
        option.setLocationNotify(true);
        option.setIsNeedAddress(true);
        option.setPriority(LocationClientOption.GpsFirst);
        option.setOpenGps(true);
        locClient.setLocOption(option);
        locClient.start();
    }

    /**
     * Last received coordinates; 0 means no fix has arrived yet.
     */
    private double mLat = 0;
    private double mLng = 0;

    /**
     * Distance from the last fix to a fixed reference coordinate, or 0 when either coordinate is
     * still 0.
     */
    private double getDistanceGps() {
        if (mLat != 0 && mLng != 0) {
            return FuncUtil.getGpsDistance(mLat, mLng, 30.54625129699707, 104.08065032958984);
        }
        return 0;
    }

    //是否可以进行停车操作
    boolean getParkingEnable() {
        return mViewPager.getCurrentItem() == 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (Constants.REQUEST_CODE_SHAREORDERPARKING == requestCode) {
            loadData();
        }
    }
}
