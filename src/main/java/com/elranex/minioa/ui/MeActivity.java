/*
 * Loads one team member's profile by the mid intent extra and builds a profile screen from it.
 * AsyncTaskMember fetches the member on a background thread. Its progress callback fills the
 * header and then calls addChildView. That method appends rows to three containers: general
 * information on top, rows that only group admins or department heads may change in the middle,
 * and admin controls at the bottom. Each row builder checks memberinfo and the logged-in user's
 * role and team, then decides whether the row appears and whether it is clickable. Edits go
 * through dialogs, child activities answered in onActivityResult, or network requests whose
 * callbacks update memberinfo and the row text. mIsNeedRefreshMemberListData collects whether the
 * caller's member list is stale, and finish() reports it back.
 */
package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.BuMenInfoDbHelper;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.entity.LoginUser;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.appraise.ResumeArchivesListActivity;
import com.elranex.minioa.ui.bumen.ChooseBuMenActivity;
import com.elranex.minioa.ui.bumen.EditBuMenActivity;
import com.elranex.minioa.ui.hr.TimeWorkCreateActivity;
import com.elranex.minioa.ui.hr.TryHireEvaluateActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.Custom.CDatePickerDialog;
import com.elranex.minioa.widget.LoadingDialog;
import com.elranex.minioa.widget.SwitchView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 个人信息展示界面
 */
public class MeActivity extends PeopleInfoBaseActivity {

    /**
     * Set to this activity in initData; the dialogs and network callbacks use it as their context.
     */
    private Context mContext;

    private CircleImageView avatarImageView = null;

    /**
     * The member being shown, read from the "mid" extra with a default of 0. It drives the load,
     * the removal request and every "is this me" comparison.
     */
    private int mid = 0;
    private TextView lblName = null;
    private TextView lblPersonsign = null;

    //定义文件对象
    private File file;
    //图片文件名称
    private String filename;
    //声明Bitmap对象
    private Bitmap bitMap;
    private Bitmap pngBM;
    String from;

    /**
     * Result intent created in initData. A successful removal adds "quit" to it, and finish() adds
     * "NeedRefreshData" and returns it with RESULT_OK.
     */
    Intent intentReturn;

    /**
     * Read in a field initializer, so it is taken when the activity object is constructed, before
     * onCreate. Its Role and MemberID gate the remove button, the admin switch and the reset row.
     */
    private LoginUser loginUser = getUsersInfoUtil().getLoginUser();

    private String file_str = FileUtil.GetStorageDir();
    private File mars_file = new File(file_str + "/weiguan/camera/");
    private boolean avastarChanged = false;
    /**
     * dateNow, cal, year, month and date are shared by every date picker on the screen. initData
     * seeds them with the current year and month and day 5. The birthday and entry-date handlers
     * overwrite them with the stored date before opening a picker, so a picker opens on whatever
     * values the last handler left there.
     */
    Date dateNow = null;
    Calendar cal = null;
    int year;
    int month;
    int date;

    /**
     * NULL_FLAG (a single space) and SEPARATOR are used by getProductAndVersion to split a remark
     * of the form name#version. mProductName and mVersionCode start as a single space and are
     * passed on to SetKeHuProductActivity.
     */
    private String NULL_FLAG = " ";
    private String SEPARATOR = "#";
    private String mProductName = NULL_FLAG;
    private String mVersionCode = NULL_FLAG;
    private ImageView vipLogo;

    private TextView birthdayStar;
    /**
     * Indexed by status - 1, so member status 1..4 maps to positions 0..3. getStatus returns its
     * own label for status 0 or below.
     */
    private String[] mStatusArray = new String[]{"试用", "正式", "离职", "实习"};
    private boolean isNoNetwork = false;
    SimpleDateFormat sdfDate = new SimpleDateFormat("MM月dd日", Locale.ENGLISH);

    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private LoadingDialog mLoadingDialog;
    private ProgressDialog progressDialog;

    // 保存和社群无关的view 便于显示和添加时控制
    private LinearLayout container;
    /**
     * container2 holds the rows that only admins or department heads may change. container3 holds
     * admin-only controls and the try-hire row. Each gets a grey tip header in addChildView only
     * when it has rows.
     */
    private LinearLayout container2;
    private LinearLayout container3;

    private LinearLayout linearLayout1;
    private LinearLayout linearLayoutXinming;
    private LinearLayout linearLayoutShengri;
    private LinearLayout linearLayoutPhone;
    private LinearLayout linearLayoutTel;
    private LinearLayout linearLayoutMail;
    private LinearLayout linearLayoutProduct;
    private LinearLayout linearLayoutDenglu;
    private LinearLayout linearLayoutJob;

    private LayoutInflater mInflater;
    private ProgressBar mProgressBar;

    /**
     * initData must run before initView, because initView starts the member load, which reads mid
     * and the image loader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        initSystemBar(findViewById(R.id.view_header_mainlayout));
        initData();
        initView();
    }


    /**
     * Reads the intent extras and sets up the loaders and the date-picker seed. No views are
     * touched here.
     */
    private void initData() {
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext);
        intentReturn = new Intent();
        mInflater = LayoutInflater.from(this);
        imageLoader = UIHelper.getImageLoader(this);
        options = UIHelper.getUserLogoOption();
        Intent intent = getIntent();
        mid = intent.getIntExtra("mid", 0);
        from = intent.getStringExtra("from");


        //取得系统当前时间
        dateNow = new Date();
        cal = Calendar.getInstance();
        cal.setTime(dateNow);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        // The day-of-month seed is a fixed 5, not today's day. It only matters when a picker opens
        // before any stored date has been copied in.
        date = 5;
    }

    /**
     * Binds the header views and starts the member load. The detail rows are not built here; they
     * wait for AsyncTaskMember to publish the loaded member.
     */
    private void initView() {

        linearLayout1 = findViewById(R.id.layout1);
        lblName = findViewById(R.id.name);
        lblPersonsign = findViewById(R.id.personsign);
        jobStattusView = findView(R.id.offjob);
        avatarImageView = (CircleImageView) findViewById(R.id.avatarImageView);
        // The default avatar stays visible until imageLoader replaces it after the member has
        // loaded.
        avatarImageView.setImageResource(R.drawable.avatar_default);
        container = findViewById(R.id.container);
        container2 = findViewById(R.id.container2);
        container3 = findViewById(R.id.container3);

        vipLogo = (ImageView) findViewById(R.id.viplogo);

        TextView tv = findViewById(R.id.view_head_title);
        tv.setText(getUsersInfoUtil().getTeam().teamname + "-个人信息");

        addGestureExit();
        mProgressBar = findView(R.id.view_head_progressbar);
        // execute() uses the default serial executor. When it publishes, memberinfo has been
        // replaced with the freshly loaded member.
        AsyncTaskMember taskMember = new AsyncTaskMember();
        taskMember.execute();
    }

    /**
     * Asks for confirmation, with the member's displayed name in the message. Only the positive
     * button starts the removal; the negative button just closes the dialog.
     */
    class OnClickListenerRemoveMember implements OnClickListener {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(MeActivity.this)
                    .setTitle("确认")
                    .setMessage("确定将" + lblName.getText() + "移出当前群？")
                    .setPositiveButton("是", new OnClickListenerRemoveYes())
                    .setNegativeButton("否", null).show();
        }

    }

    class OnClickListenerRemoveYes implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Runs on the thread pool, so the request does not wait behind other AsyncTasks queued
            // on the default serial executor.
            new AsyncTaskDelete(mid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Removes memberid from the team. Any non-null JSON from MiniOAAPI.DeleteTeamMember counts as
     * success. The local member row is then marked isdismiss = 1, and 1 or 0 is published so the
     * UI thread can react.
     */
    class AsyncTaskDelete extends AsyncTask<Integer, Integer, String> {
        private int memberid;
        private JSON json;

        public AsyncTaskDelete(int mid) {
            memberid = mid;
        }

        @Override
        protected String doInBackground(Integer... params) {
            json = MiniOAAPI.DeleteTeamMember(memberid, 1);
            if (json != null) {
                // The local database is updated on the background thread before the UI is told, so
                // the member list reloaded after finish() already sees the member as dismissed.
                MemberDbHelper.updateMemberInfo(MeActivity.this, memberid, "isdismiss", 1);
                publishProgress(1);
            } else {
                publishProgress(0);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            // 0 means the API returned null. The activity stays open and only a failure toast is
            // shown.
            if (progress[0] == 0) {
                UIHelper.ToastMessage(MeActivity.this, "移出失败");
            } else {
                UIHelper.ToastMessage(MeActivity.this, "移出成功");
                // Setting the refresh flag before finish() matters, because finish() copies it
                // into the result intent as NeedRefreshData.
                mIsNeedRefreshMemberListData = true;
                intentReturn.putExtra("quit", true);
                finish();
            }

        }
    }

    /**
     * Adds the remove-member button at the bottom of linearLayout1. It is skipped when the target
     * has role 4, when the viewer's Role is 2 or lower, when viewing oneself, or when the member
     * is already dismissed. Example: a viewer with Role 3 opening a non-dismissed member with role
     * 1 gets the button, with 60dp side margins.
     */
    private void addDismissMemberBtn() {


        boolean b = memberinfo.role == 4 || loginUser.Role <= 2 || loginUser.MemberID == mid;
        if (b) {
            return;
        }

        if (memberinfo.isdismiss != 0) {
            return;
        }


        TextView tv = new TextView(this);
        tv.setText("删除成员");
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setTextSize(20);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setHeight(DensityUtil.dip2px(this, 27));
        tv.setBackgroundResource(R.drawable.textview_red_border);
        tv.setOnClickListener(new OnClickListenerRemoveMember());
        tv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 40));
        params.rightMargin = DensityUtil.dip2px(this, 60);
        params.leftMargin = DensityUtil.dip2px(this, 60);
        params.topMargin = DensityUtil.dip2px(this, 30);
        params.bottomMargin = DensityUtil.dip2px(this, 20);
        linearLayout1.addView(tv, params);
    }


    /**
     * Only RESULT_OK results are handled. Each request code updates both memberinfo or the cached
     * fields and the matching row, so the screen reflects the edit without a reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        // Rebuilds the "name vversion" text. For example, ProductName "A" and VersionCode "2" give
        // "A v2", while an empty version gives just "A". Both the product row and the signature
        // line under the name are updated.
        if (requestCode == Constants.REQUESTCODE_FOR_KEHU_PRODUCT) {
            boolean isNeedRefresh = data.getBooleanExtra("NeedRefresh", false);
            if (isNeedRefresh) {
                mProductName = data.getStringExtra("ProductName");
                mVersionCode = data.getStringExtra("VersionCode");
                String tempStr = "";
                if (!StringUtils.isEmpty(mVersionCode)) {
                    tempStr = " v";
                }
                String s = mProductName + tempStr + mVersionCode;
                setProduct(s);
                lblPersonsign.setText(s);
            }
        } else if (requestCode == Constants.REQUESTCODE_FOR_SET_BUMEN_ACTIVY) {
            boolean isNeedRefresh = data.getBooleanExtra("IsNeedRefresh", false);
            if (isNeedRefresh) {
                String bumenname = data.getStringExtra("BuMenName");
                String bumenLogPic = data.getStringExtra("BuMenPic");
                setBumen(bumenname);
                setBumenLogo(bumenLogPic);
                mIsNeedRefreshMemberListData = true;
            }
        } else if (requestCode == Constants.REQUESTCODE_FOR_TRY_HIRE_EVALUATE) {
            String str = data.getStringExtra("value");
            int sid = data.getIntExtra("id", 0);
            memberinfo.trivalevalution.sid = sid;
            memberinfo.trivalevalution.content = str;
            setTryHireText(str);
        } else if (requestCode == Constants.REQUESTCODE_FOR_SET_GROUP_ACTIVY) {
            boolean isNeedRefresh = data.getBooleanExtra("IsNeedRefresh", false);
            if (isNeedRefresh) {
                String groupName = data.getStringExtra("BuMenName");
                setGroupName(groupName);
                mIsNeedRefreshMemberListData = true;
            }
        }
    }

    /**
     * month is 0-based, as from Calendar. The final title uses two-digit parts, so month 2 and
     * date 7 show as 03-07. The star sign is computed on the fixed year 2008, so only month and
     * day matter; 2008 is a leap year, so Feb 29 stays valid.
     */
    private void setBirthday(int month, int date) {
        TextView birthdayTv = (TextView) linearLayoutShengri.findViewById(R.id.item_title);
        birthdayTv.setText("生　日：" + (month + 1) + "-" + date);

        String monthTwoBit = String.format("%02d", month + 1);
        String dateTwoBit = String.format("%02d", date);
        ((TextView) linearLayoutShengri.findViewById(R.id.item_title)).setText(BIRTHDAY + monthTwoBit + "-" + dateTwoBit);

        Calendar calendar = Calendar.getInstance();
        calendar.set(2008, month, date);
        String constellation = DateUtil.getConstellation(calendar.getTime());
        birthdayStar.setText("  " + constellation + "座  ");
        // The tag is what OnClickListenerStar sends on. Because the badge stays GONE until this
        // method runs, it can only be clicked once the tag is set.
        birthdayStar.setTag(constellation);
        birthdayStar.setVisibility(View.VISIBLE);
    }


    /**
     * 添加子view
     */
    private void addChildView() {
        addNameView();
        addBirthDayView();
        addPhoneView();
        addLastLoginView();
        if (FuncUtil.isLuLakeTeamOfCurrentTeam()) {
            addBumenView();
        }
        addProductView();
        addMemberNoView();
        if (!FuncUtil.isLuLakeTeamOfCurrentTeam()) {
            addBumenView();
        }
        addJobView();
        addStatusView();
        addRuZhiView();
        addLiZhiView();
        addUpperAttentionView();
        addTryHireEvaluate();

        addCreatLeaveView();
        addSetAdminView();
        setResetPassword();
        addDismissMemberBtn();


        // 处理上方条目
        if (container.getChildCount() != 0) {
            // 最后一项隐藏分割线
            container.getChildAt(container.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }

        // 处理中间条目
        if (container2.getChildCount() != 0) {
            // The tip is inserted at index 0, so the last child is still a real row when its
            // divider is hidden next.
            addContainer2Tip();
            container2.getChildAt(container2.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
            container2.setVisibility(View.VISIBLE);
        } else {
            container2.setVisibility(View.GONE);
        }

        // 处理下方条目
        if (container3.getChildCount() != 0) {
            addContainer3Tip();
            container3.getChildAt(container3.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
            container3.setVisibility(View.VISIBLE);
        } else {
            container3.setVisibility(View.GONE);
        }
    }

    /**
     * 添加姓名
     */
    private void addNameView() {
        // The click listener is empty, so the name row cannot be edited from here.
        linearLayoutXinming = createItemView(NAME, R.drawable.user_name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        container.addView(linearLayoutXinming);
        setName(memberinfo.truename);
    }


    private void setName(String str) {
        setItemTitleText(linearLayoutXinming, NAME + str);
    }
    
    /**
     * Adds a grey header above container2's rows. It is called only after at least one row was
     * added, so an empty block gets no header.
     */
    private void addContainer2Tip(){
        TextView tv = new TextView(this);
        tv.setTextColor(Color.parseColor("#808080"));
        tv.setBackgroundColor(Color.parseColor("#f0f0f0"));
        tv.setPadding(DensityUtil.dip2px(this,13), 0, 0, DensityUtil.dip2px(this,3));
        tv.setText("以下信息，仅群管理员或部门主管可改");
        container2.addView(tv, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void addContainer3Tip(){
        TextView tv = new TextView(this);
        tv.setTextColor(Color.parseColor("#808080"));
        tv.setBackgroundColor(Color.parseColor("#f0f0f0"));
        tv.setPadding(DensityUtil.dip2px(this,13), 0, 0, DensityUtil.dip2px(this,3));
        tv.setText("以下信息，仅群管理员或部门主管可改，可看");
        container3.addView(tv, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    /**
     * 添加生日
     */
    private void addBirthDayView() {
        // The birthday becomes editable only when the shown member is the logged-in user (compared
        // by uid). For anyone else a null listener is passed.
        View.OnClickListener listener = null;
        if (FuncUtil.isMySelfByUid(memberinfo.uid)) {
            listener = new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Seeds the shared picker fields with the stored birthday so the picker opens
                    // on it. Without a stored birthday, the current seed values are used.
                    if (memberinfo.birthday != null) {
                        Date date = memberinfo.birthday;
                        cal.setTime(date);
                        year = cal.get(Calendar.YEAR);
                        month = cal.get(Calendar.MONTH);
                        // Qualified with MeActivity.this because the local variable named date
                        // shadows the field.
                        MeActivity.this.date = cal.get(Calendar.DAY_OF_MONTH);
                    }
                    CDatePickerDialog dialog = new CDatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
                            // The year is hidden in the picker and forced to 2008 here. For
                            // example, month 2 and day 7 become "2008-3-7", which parses with
                            // "yyyy-M-d". The row is updated right away, and updateBirthday
                            // updates it again on success.
                            String s = "2008" + "-" + (month + 1) + "-" + dayOfMonth;
                            setBirthday(month, dayOfMonth);
                            try {
                                Date birthday = sdf.parse(s);
                                updateBirthday(birthday);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, year, month, date);
                    dialog.setTitle("");
                    dialog.set_YearVisible(View.GONE);
                    dialog.show();
                }
            };
        }
        // The birthday row gets a star-sign badge pinned to the right of relativeLayout1. It
        // starts hidden, and its placeholder text is replaced by setBirthday.
        linearLayoutShengri = createItemView(BIRTHDAY, R.drawable.user_btd, listener);
        RelativeLayout relativeLayoutSheng = linearLayoutShengri.findViewById(R.id.relativeLayout1);
        birthdayStar = new TextView(this);
        birthdayStar.setText(" 狮子座 ");
        birthdayStar.setTextColor(Color.parseColor("#ffffff"));
        birthdayStar.setTextSize(17);
        birthdayStar.setGravity(Gravity.CENTER_VERTICAL);
        birthdayStar.setHeight(DensityUtil.dip2px(this, 27));
        birthdayStar.setBackgroundResource(R.drawable.textview_red_border);
        birthdayStar.setOnClickListener(new OnClickListenerStar());
        birthdayStar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lps.addRule(RelativeLayout.CENTER_VERTICAL);
        lps.rightMargin = DensityUtil.dip2px(this, 18);
        relativeLayoutSheng.addView(birthdayStar, lps);
        // Shows the stored birthday and also leaves it in the shared picker seed.
        if (memberinfo.birthday != null) {
            cal.setTime(memberinfo.birthday);
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            this.date = cal.get(Calendar.DAY_OF_MONTH);
            setBirthday(month, this.date);
        }
        container.addView(linearLayoutShengri);
    }


    /**
     * Posts the short date string to users/setbirthday. A loading dialog is shown, and on error it
     * is closed and the server message is toasted. On success, the user table gets the short
     * string and the member table gets epoch milliseconds; then the refresh flag is set and the
     * row is redrawn. Exceptions in these local updates are caught, so the success toast still
     * appears.
     */
    private void updateBirthday(final Date date) {

        String url = "users/setbirthday";
        RequestParams params = new RequestParams("birthday", DateUtil.toShortDateString(date));
        NetRequest.startRequest(url, params, new ResponseCallBack() {

            @Override
            public void onLoading() {
                NetRequest.showLoadingDialog(mContext);
            }


            @Override
            public void onError(NetError error) {
                NetRequest.closeLoadingDialog();
                ToastUtils.showMessage(mContext, error.message);
            }

            @Override
            public void onSuccess(String json) {
                NetRequest.closeLoadingDialog();
                try {
                    DbHelper.updateUser(mContext, "birthday", DateUtil.toShortDateString(date));
                    MemberDbHelper.updateMemberInfo(mContext, memberinfo.mid, "birthday", date.getTime());
                    mIsNeedRefreshMemberListData = true;
                    cal.setTime(date);
                    year = cal.get(Calendar.YEAR);
                    month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    setBirthday(month, day);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtils.showMessage(mContext, "设置成功");
            }


        });

    }

    /**
     * 添加电话
     */
    private void addPhoneView() {
        // The row is skipped when there is no mobile number. Tapping it opens the call/SMS chooser
        // for that number.
        if (StringUtils.IsNullOrEmpty(memberinfo.mobile)) {
            return;
        }
        linearLayoutPhone = createItemView(PHONE, R.drawable.phone, new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FuncUtil.callTelAndSmsDialog(MeActivity.this, memberinfo.mobile);
            }
        });
        setPhone(memberinfo.mobile);
        container.addView(linearLayoutPhone);
    }

    private void setPhone(String str) {
        if (str == null) {
            return;
        }
        TextView phoneView = (TextView) linearLayoutPhone.findViewById(R.id.item_title);
        phoneView.setText(PHONE + str);
    }

    /**
     * 添加座机
     */
    private void addTelView() {
        // Same pattern as the phone row, but for memberinfo.tel, using the call-only dialog.
        if (StringUtils.IsNullOrEmpty(memberinfo.tel)) {
            return;
        }
        linearLayoutTel = createItemView(TEL, R.drawable.user_pasw, new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FuncUtil.callTelDialog(MeActivity.this, memberinfo.tel);
            }
        });
        setTel(memberinfo.tel);
        container.addView(linearLayoutTel);
    }

    private void setTel(String str) {
        if (str == null) {
            return;
        }
        TextView telView = (TextView) linearLayoutTel.findViewById(R.id.item_title);
        telView.setText(TEL + str);
    }

    /**
     * 添加邮箱
     */
    private void addMailView() {
        // Same pattern for memberinfo.mail, using the mail dialog.
        if (StringUtils.IsNullOrEmpty(memberinfo.mail)) {
            return;
        }
        linearLayoutMail = createItemView(MAIL, R.drawable.user_pasw, new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FuncUtil.sendMailDialog(MeActivity.this, memberinfo.mail);
            }
        });
        setMail(memberinfo.mail);
        container.addView(linearLayoutMail);
    }

    private void setMail(String str) {
        if (str == null) {
            return;
        }
        TextView mailView = (TextView) linearLayoutMail.findViewById(R.id.item_title);
        mailView.setText(MAIL + str);
    }

    /**
     * 添加产品这一项
     */
    private void addProductView() {
        // The product row is shown in two cases: a customer (KeHu) team member viewing themselves,
        // or a team with cfg_vipteam 4 whose viewer has a role above 2.
        boolean keHuGroupCondition = ((UIHelper.isKeHu() && getUsersInfoUtil().getMember().mid == mid) || (getUsersInfoUtil().getTeam().cfg_vipteam == 4 && getUsersInfoUtil().getMember().role > 2));//条件：客户团队中查看自己，或 cfg_vipteam 为 4 的团队中的管理员
        if (keHuGroupCondition) {
            // Besides returning the display text, getProductAndVersion also sets mProductName and
            // mVersionCode, which the click handler passes to the editor.
            String productAndversion = getProductAndVersion(memberinfo.remark);
            final String finalProductAndversion = productAndversion;
            linearLayoutProduct = createItemView(PRODUCT, R.drawable.product, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is ignored when the remark yields no product but
                    // memberinfo.productname is set. For example, remark "" with productname "X"
                    // shows "X" and cannot be edited here.
                    if (StringUtils.IsNullOrEmpty(finalProductAndversion) && !StringUtils.IsNullOrEmpty(memberinfo.productname)) {
                        return;
                    }
                    Intent it = new Intent(mContext, SetKeHuProductActivity.class);
                    it.putExtra("ProductName", mProductName);
                    it.putExtra("VersionCode", mVersionCode);
                    it.putExtra("mid", memberinfo.mid);
                    startActivityForResult(it, Constants.REQUESTCODE_FOR_KEHU_PRODUCT);
                }
            });
            container2.addView(linearLayoutProduct);
            setProduct(StringUtils.IsNullOrEmpty(productAndversion) ? memberinfo.productname : productAndversion);
        }
    }

    private void setProduct(String str) {
        if (str == null) {
            return;
        }
        TextView mailView = (TextView) linearLayoutProduct.findViewById(R.id.item_title);
        mailView.setText(PRODUCT + str);
    }

    /**
     * Shown only for other members, not oneself. The leave-team seal is added before the text is
     * set.
     */
    private void addLastLoginView() {
        if (getUsersInfoUtil().getMember().mid != mid) {
            linearLayoutDenglu = createItemView(LASTLOGIN, R.drawable.user_new_login, null);
            container.addView(linearLayoutDenglu);
            addLastLoginViewSeal();
            String date = getLastLogin(memberinfo.latestlogin);
            setLastLogin(date);
        }
    }

    /**
     * Any earlier seal is removed first by its id, so calling this again does not stack images. A
     * new seal is added only when the member is dismissed.
     */
    private void addLastLoginViewSeal(){
        if (linearLayoutDenglu == null){
            return;
        }
        RelativeLayout relativeLayout1 = linearLayoutDenglu.findViewById(R.id.relativeLayout1);
        // 清除原印章
        View oldView = findView(relativeLayout1, R.id.sealview);
        if (oldView != null){
            relativeLayout1.removeView(oldView);
        }

        // 显示印章
        if (memberinfo.isdismiss != 0){
            ImageView sealView = new ImageView(this);
            sealView.setId(R.id.sealview);
            sealView.setImageResource(R.drawable.leaveteam);
            int w = DensityUtil.dip2px(this,71);
            int h = DensityUtil.dip2px(this,60);
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(w, h);
            lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lps.addRule(RelativeLayout.CENTER_VERTICAL);
            lps.rightMargin = DensityUtil.dip2px(this,18);
            relativeLayout1.addView(sealView, lps);
        }

    }

    /**
     * 获取最后登录时间
     */
    private String getLastLogin(Date lastLoginDate) {
        String dateString = "";
        if (lastLoginDate == null) { //如果是空时间，直接返回空字符串
            return dateString;
        }
        long between_days = DateUtil.differenceDates(lastLoginDate, new Date()); //相差的天数
        if (between_days > 100) { //如果超过了100天
            dateString = DateUtil.toShortDateString(lastLoginDate);
        } else { //100天内
            if (between_days == 0) { //今天
                dateString = "今天";
            } else if (between_days == 1) { //昨天
                dateString = "昨天";
            } else if (between_days == 2) { //前天
                dateString = "前天";
            } else {
                dateString = between_days + "天前";
            }
        }
        return dateString;
    }

    private void setLastLogin(String str) {
        TextView loginView = (TextView) linearLayoutDenglu.findViewById(R.id.item_title);
        loginView.setText(LASTLOGIN + str);
    }

    private LinearLayout linearLayoutBuMen;

    private LinearLayout mBumenLogoView;
    private ImageView mBumenLogo;
    private LinearLayout mGroupView;

    /**
     * Builds the group row only for LuLake teams. Clicks are ignored unless the current user is an
     * administrator; otherwise the chooser opens in GROUP mode, and its answer returns through
     * REQUESTCODE_FOR_SET_GROUP_ACTIVY.
     */
    private void addGroupView() {
        if(!FuncUtil.isLuLakeTeamOfCurrentTeam()){
            return;
        }
        mGroupView = createItemView("社　群：", R.drawable.highclass, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 权限判断
                if (!FuncUtil.isAdministratorOfCurrentUser()){
                    return;
                }
                Intent intent = new Intent(getContext(), ChooseBuMenActivity.class);
                intent.putExtra("Mid", memberinfo.mid);
                intent.putExtra("Did", memberinfo.did);
                intent.putExtra("category", EditBuMenActivity.GROUP);
                startActivityForResult(intent, Constants.REQUESTCODE_FOR_SET_GROUP_ACTIVY);
            }
        });
        container.addView(mGroupView);
        setGroupName(memberinfo.groupname);
    }

    /**
     * The null check lets onActivityResult call this even when addGroupView never built the row.
     */
    private void setGroupName(String str) {
        if (mGroupView == null){
            return;
        }
        String title = "社　群：" + str;
        setItemTitleText(mGroupView, title);
    }

    /**
     * 添加部门
     */
    private void addBumenView() {
        if (memberinfo.departmentlevel != 0){
            return;
        }
        boolean b = FuncUtil.isEnterpriseTeamOfCurrentTeam() || FuncUtil.isLuLakeTeamOfCurrentTeam();
        if (!b){
            return;
        }
        List<BuMenInfoDbModel> buMenInfoList = BuMenInfoDbHelper.getBuMenInfoList(mContext, getUsersInfoUtil().getMember().mid,getUsersInfoUtil().getTeam().tid);
        if (buMenInfoList.size() > 0) {
            BuMenInfoDbModel buMenInfoDbModel = getBuMen(buMenInfoList);


            View.OnClickListener listener = !FuncUtil.isAdministratorOfCurrentUser()
                    &&(!FuncUtil.isLuLakeTeamOfCurrentTeam() || getUsersInfoUtil().getUserInfo().uid != memberinfo.uid) ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MeActivity.this, ChooseBuMenActivity.class);
                    intent.putExtra("Mid", memberinfo.mid);
                    intent.putExtra("Did", memberinfo.did);
                    startActivityForResult(intent, Constants.REQUESTCODE_FOR_SET_BUMEN_ACTIVY);
                }
            };

            linearLayoutBuMen = createItemView(FuncUtil.isLuLakeTeamOfCurrentTeam() ? GROUP : BUMEN, R.drawable.icon_bumen,
                    listener);


            RelativeLayout relativeLayout = linearLayoutBuMen.findViewById(R.id.relativeLayout1);
            // The logo view sits at the right edge of the row. Its tag carries the raw logo URL
            // that OnBuMenLogoClickListener opens.
            mBumenLogoView = (LinearLayout) View.inflate(this, R.layout.view_bumenlogo, null);
            mBumenLogo = (ImageView) FuncUtil.findView(mBumenLogoView, R.id.image);
            mBumenLogoView.setOnClickListener(new OnBuMenLogoClickListener());

            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lps.addRule(RelativeLayout.CENTER_VERTICAL);
            relativeLayout.addView(mBumenLogoView, lps);

            if(FuncUtil.isLuLakeTeamOfCurrentTeam()){
                // 群放上方
                container.addView(linearLayoutBuMen);
            } else {
                // 部门放下方
                container2.addView(linearLayoutBuMen);
            }
            String name;
            String logo;
            // When the member's did matches no cached department, the name is empty and
            // setBumenLogo hides the logo.
            if (buMenInfoDbModel != null) {
                name = buMenInfoDbModel.name;
                logo = buMenInfoDbModel.remarkPicUrl;
            } else {
                name = "";
                logo = "";
            }
            setBumen(name);
            setBumenLogo(logo);

        }
    }

    /**
     * An empty URL hides the logo view. The thumbnail loads from the URL with "!140" appended,
     * while the tag keeps the unsuffixed URL for the full-size view.
     */
    private void setBumenLogo(String url){
        if (StringUtils.IsNullOrEmpty(url)){
            mBumenLogoView.setVisibility(View.GONE);
            return;
        }

        mBumenLogoView.setVisibility(View.VISIBLE);
        mBumenLogoView.setTag(url);
        imageLoader.displayImage(url + "!140", mBumenLogo, UIHelper.getImageOption());
    }

    /**
     * Reached from onActivityResult only after the department chooser, which can only be opened
     * from this row, so the row exists by then.
     */
    private void setBumen(String str) {
        if (str == null) {
            return;
        }
        TextView buMenView = (TextView) linearLayoutBuMen.findViewById(R.id.item_title);
        buMenView.setText((FuncUtil.isLuLakeTeamOfCurrentTeam()? GROUP : BUMEN)+ str);
    }


    /**
     * 添加职位
     */
    private void addJobView() {
        if(!FuncUtil.isEnterpriseTeamOfCurrentTeam()){
            return;
        }

        int role = getUsersInfoUtil().getMember().role;
        int departmentrole = getUsersInfoUtil().getMember().departmentrole;
        String defaultDid = getUsersInfoUtil().getMember().did;
        String departId = memberinfo.did;
        //管理员，或同部门的部门主管才可编辑
        boolean canEdit = role > 2 || (departmentrole > 0 && defaultDid.equals(departId));

        View.OnClickListener l = null;
        if (canEdit) {
            l = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringUtils.inputText(MeActivity.this, "请输入" + (FuncUtil.isEnterpriseTeamOfCurrentTeam() ? "岗位" : "备注"),
                            "", memberinfo.remark, new OnClickListenerSignName());
                }
            };
        }

        getStatus(memberinfo.status);

        linearLayoutJob = createItemView(getRemarkKey(), R.drawable.job, l);
        container2.addView(linearLayoutJob);
        setRemark(memberinfo.remark);
    }


    /**
     * Prefixes getRemarkKey() and skips null, so an unchanged row keeps its old text.
     */
    @Override
    protected void setRemark(String str) {
        if (str == null) {
            return;
        }
        String text = getRemarkKey() + str;
        setItemTitleText(linearLayoutJob, text);
    }


    /**
     * addMemberNoView also assigns this field, but it runs before addStatusView in addChildView.
     * When both rows exist, the field ends up on the status row, which setStatusToNet relabels.
     */
    private LinearLayout linearLayoutStatues;

    /**
     * Only for enterprise teams and members with departmentlevel 0. The row is read-only because a
     * null listener is passed.
     */
    private void addStatusView() {
        if(!FuncUtil.isEnterpriseTeamOfCurrentTeam()){
            return;
        }
        if (memberinfo.departmentlevel != 0){
            return;
        }
        String status = getStatus(memberinfo.status);

        linearLayoutStatues = createItemView(STATUS + status, R.drawable.personal_status, null);
        container2.addView(linearLayoutStatues);
    }

    /**
     * Sends an archivescode TeamSetting for the member on the task's worker. A null response
     * reports the not-connected string. A response with an empty "error" field returns a plain
     * param, which counts as success. Anything else returns the server's error with STATE_ERROR,
     * so the listener toasts it.
     */
    private void update(final String value) {
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                JSON json = MiniOAAPI.TeamSetting(memberinfo.mid, "archivescode", value);
                OAHttpTaskParam param = new OAHttpTaskParam();
                String error = getContext().getResources().getString(R.string.network_not_connected);
                if ((null != json)) {
                    error = json.getString("error");
                    if (StringUtils.IsNullOrEmpty(error)) {
                        return param;
                    }
                }
                param.error = error;
                param.code = OnOAHttpTaskListener.STATE_ERROR;
                return param;
            }
        }.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                UIHelper.ToastMessage(MeActivity.this, "正在处理...");
            }

            @Override
            public void OnError(OAHttpTaskParam task) {
                UIHelper.ToastMessage(MeActivity.this, task.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam task) {
                UIHelper.ToastMessage(MeActivity.this, "操作成功");
            }
        }).exec();
    }

    /**
     * 添加工号
     */
    private void addMemberNoView() {
        if (getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID){
            return;
        }
        String no = memberinfo.archivescode;

        linearLayoutStatues = createItemView(MEMBERNO + no, R.drawable.service, null);
        container2.addView(linearLayoutStatues);
    }

    /**
     * Expects status up to 4. For example, status 2 gives index 1, the second label, and status 0
     * or below gives "未验证".
     */
    private String getStatus(int status) {
        int index = status - 1;
        if (index < 0) {
            return "未验证";
        } else {
            return mStatusArray[index];
        }
    }

    private LinearLayout linerLayoutLiZhi;

    /**
     * The list preselects status - 1. Picking an item closes the dialog and sends the 0-based
     * index to setStatusToNet.
     */
    private void choiceStatus() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("选择成员状态");
        builder.setSingleChoiceItems(mStatusArray, memberinfo.status - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setStatusToNet(which);
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Builds the checked flags for mStatusArray, with only position status - 1 true, or none when
     * status is outside 1..4.
     */
    private boolean[] getChecked() {
        int len = mStatusArray.length;
        boolean[] checkedStatus = new boolean[len];
        for (int i = 0; i < len; i++) {
            if ((memberinfo.status - 1) == i) {
                checkedStatus[i] = true;
            } else {
                checkedStatus[i] = false;
            }
        }
        return checkedStatus;
    }

    /**
     * Converts the 0-based choice back to a 1-based status, so which 2 becomes status 3.
     * memberinfo and the row label change only in onSuccess, so a failed request leaves both as
     * they were.
     */
    private void setStatusToNet(final int which) {
        final int status = which + 1;
        RequestParams param = new RequestParams();
        param.add("mid", memberinfo.mid);
        param.add("status", status);
        NetRequest.startRequest("teams/modifymemberstatus", param, new ResponseCallBack() {
            @Override
            public void onLoading() {
                NetRequest.showLoadingDialog(mContext);
            }

            @Override
            public void onError(NetError error) {
                NetRequest.closeLoadingDialog();
                ToastUtils.showMessage(mContext, error.message);
            }

            @Override
            public void onSuccess(String json) {
                NetRequest.closeLoadingDialog();
                memberinfo.status = status;
                setItemTitleText(linearLayoutStatues, STATUS + mStatusArray[which]);
            }
        });
    }


    private LinearLayout linearLayoutTryHire;

    /**
     * Needs three things: the RWX or test team, a viewer who is an admin (role 3 or above) or has
     * departmentrole 1, and a member other than oneself. The editor's result comes back under
     * REQUESTCODE_FOR_TRY_HIRE_EVALUATE.
     */
    private void addTryHireEvaluate() {
        int tid = getUsersInfoUtil().getTeam().tid;
        boolean tryHireCondition = tid == Constants.RWX_TEAM_ID || tid == Constants.TEST_TEAM_ID;
        boolean userCondition = getUsersInfoUtil().getMember().role >= 3 || getUsersInfoUtil().getMember().departmentrole == 1;
        if (!tryHireCondition || !userCondition) {
            return;
        }
        if (memberinfo.mid == getUsersInfoUtil().getMember().mid) {
            return;
        }
        linearLayoutTryHire = createItemView(TRYHIRE, R.drawable.trialevaluation, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeActivity.this, TryHireEvaluateActivity.class);
                intent.putExtra("value", memberinfo.trivalevalution.content);
                intent.putExtra("sid", memberinfo.trivalevalution.sid);
                intent.putExtra("touid", memberinfo.uid);
                intent.putExtra("name", memberinfo.truename);
                startActivityForResult(intent, Constants.REQUESTCODE_FOR_TRY_HIRE_EVALUATE);
            }
        });
        container3.addView(linearLayoutTryHire);
        String str = memberinfo.trivalevalution.content;
        setTryHireText(str);
    }

    /**
     * Null or empty content shows just the prefix.
     */
    private void setTryHireText(String str) {
        if (StringUtils.IsNullOrEmpty(str)) {
            str = "";
        }
        setItemTitleText(linearLayoutTryHire, TRYHIRE + str);
    }

    private LinearLayout linearLayoutRuzhi;

    /**
     * 添加入职
     */
    private void addRuZhiView() {
        if(!FuncUtil.isEnterpriseTeamOfCurrentTeam()){
            return;
        }
        if (memberinfo.departmentlevel != 0){
            return;
        }
        View.OnClickListener l = null;
        if (getUsersInfoUtil().getMember().role > 2) {
            l = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (memberinfo.recruitdate != null) {
                        Date date = memberinfo.recruitdate;
                        cal.setTime(date);
                        year = cal.get(Calendar.YEAR);
                        month = cal.get(Calendar.MONTH);
                        MeActivity.this.date = cal.get(Calendar.DAY_OF_MONTH);
                    }
                    CDatePickerDialog dialog = new CDatePickerDialog(MeActivity.this, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    // The same unpadded "y-M-d" string is shown and sent. For
                                    // example, 2015, month 2, day 9 becomes "2015-3-9". The third
                                    // parameter is "1" here, where the reset row passes "0".
                                    setRuzhi(year + "-" + (month + 1) + "-" + dayOfMonth);
                                    String[] params = new String[]{UPDATE_KEY_RUZHI, year + "-" + (month + 1) + "-" + dayOfMonth, "1"};
                                    new AsyncTaskDB().execute(params);
                                }
                            }, year, month, date
                    );
                    dialog.show();
                }
            };
        }

        linearLayoutRuzhi = createItemView(RUZHI, R.drawable.user_entry, l);
        container2.addView(linearLayoutRuzhi);
        setRuzhi(DateUtil.toShortDateString(memberinfo.recruitdate));
    }
    

    /**
     * Appends tenure stars to the entry date: diffDays / 365 whole years, one star per year up to
     * five, and "..." beyond five, drawn red above two years. For example, 800 days gives 2 black
     * stars, and 2600 days gives 7 years, shown as five red stars plus "...". Zero or negative
     * years add no stars and no span.
     */
    private void setRuzhi(String str) {
        if(str == null){
            return;
        }
        Date d = DateUtil.formatShortDate(str);
        Date now = new Date();
        int diffDays = DateUtil.differenceDates(now, d);// 计算日期差（天数）
        int years = diffDays / 365;// 转成年

        List<String> stars = new ArrayList<>();
        for (int i = 0; i < years; i++){
            if(i >= 5){
                break;
            }
            stars.add("★");
        }

        int color = years > 2? Color.RED : Color.BLACK;

        String star = StringUtils.join("", stars);

        if(years > 5){
            // 超过5年 加'...'
            star += "...";
        }

        String origin = RUZHI + str + star;

        // The span start assumes the text is exactly RUZHI + str + star, so it covers only the
        // stars at 13dp.
        int start = RUZHI.length() + str.length();
        int length = star.length();
        SpannableString spanString = new SpannableString(origin);
        if(length > 0){
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(13, true);
            spanString.setSpan(sizeSpan, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(color), start,start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ((TextView) linearLayoutRuzhi.findViewById(R.id.item_title)).setText(spanString);
    }

    /**
     * Shown only when there is a quit date and the status is 3, the third label in mStatusArray,
     * and only for departmentlevel 0. The row is read-only.
     */
    private void addLiZhiView() {
        if (memberinfo.quitdate == null || memberinfo.status != 3) {
            return;
        }
        if (memberinfo.departmentlevel != 0){
            return;
        }
        linerLayoutLiZhi = createItemView(LIZHI, R.drawable.lizhi, null);
        container2.addView(linerLayoutLiZhi);
        setLizhi(DateUtil.toShortDateString(memberinfo.quitdate));
    }

    private void setLizhi(String str) {
        if (str == null) {
            return;
        }
        ((TextView) linerLayoutLiZhi.findViewById(R.id.item_title)).setText(LIZHI + str);
    }


    private LinearLayout linearLayoutGuanliyuan;

    private LinearLayout linearLayoutGroupGuanliyuan;

    private LinearLayout linearLayoutCongzhi;

    /**
     * 普通管理员
     */
    private void addSetAdminView() {

        // 是否可见条件:1.当前用户是管理员 2.不是自己 3.对方角色不是4
        boolean canSetAdmin = loginUser.Role > 2 && loginUser.MemberID != mid && memberinfo.role != 4;
        if (!canSetAdmin) {
            return;
        }

        if (memberinfo.status == 3){
            // 离职的人不可设置
            return;
        }

        linearLayoutGuanliyuan = createSwitchItemView(R.drawable.user_setting_qun_head_img, ADMIN, memberinfo.role > 2, new OnSwitchStatusChangeListener());
        container3.addView(linearLayoutGuanliyuan);
    }

    /**
     * Offered only to an admin viewing someone else who is not an admin and belongs to a group
     * (groupid > 0), and not for status 3. The switch starts on when grouprole is 3.
     */
    private void addSetGroupRoleView() {
        boolean b = getUsersInfoUtil().getMember().role > 2
                && getUsersInfoUtil().getMember().mid != mid
                && memberinfo.role < 3
                && memberinfo.groupid > 0;
        if(!b){
            return;
        }
        if (memberinfo.status == 3){
            // 离职的人不可设置
            return;
        }

        linearLayoutGroupGuanliyuan = createSwitchItemView(R.drawable.myrecommended, GROUPADMIN, memberinfo.grouprole == 3, new OnSwitchGroupAdminStatusChangeListener());
        container3.addView(linearLayoutGroupGuanliyuan);
    }

    /**
     * Shown when the viewer's Role is above 2, the member is someone else, not status 3 and not
     * dismissed, and gjpreguser is not positive.
     */
    private void setResetPassword() {


        if ((loginUser.Role > 2) && (loginUser.MemberID != mid) && (memberinfo.status != 3) && memberinfo.isdismiss == 0) {
            if (memberinfo.gjpreguser > 0) {
                return;
            }

            linearLayoutCongzhi = createItemView(RESETPASSWORD, R.drawable.user_pasw, new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    new AlertDialog.Builder(MeActivity.this)
                            .setTitle("确认")
                            .setMessage("确定重置密码？")
                            .setPositiveButton("是", new OnClickListenerYes())
                            .setNegativeButton("否", null).show();
                }
            });
            container3.addView(linearLayoutCongzhi);
        }
    }


    /**
     * Passes the fixed reset value as the second parameter, "0" as the third and a message string
     * as the fourth to the base class's AsyncTaskDB.
     */
    class OnClickListenerYes implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String[] parmas = new String[]{UPDATE_KEY_PS, "111111", "0", "密码已经被重置为：111111"};
            new AsyncTaskDB().execute(parmas);
        }
    }


    /**
     * Shown in the RWX team when the viewer is the member, a department head, or one of two fixed
     * uids. It is also shown in any team where isDevelopTeamOfCurrentTeam is true. The whole
     * member object is passed to the list screen.
     */
    private void addEvaluationView() {

        int tid = getUsersInfoUtil().getTeam().tid;
        int departmentrole = getUsersInfoUtil().getMember().departmentrole;
        int mConfirmUserUid = getUsersInfoUtil().getUserInfo().uid;
        boolean needToShow = memberinfo.uid == mConfirmUserUid || departmentrole > 0
                || mConfirmUserUid == Constants.SUPER_USER_8101 || mConfirmUserUid == 784;
        boolean b = (tid == Constants.RWX_TEAM_ID && needToShow) || FuncUtil.isDevelopTeamOfCurrentTeam();
        if (!b) {
            return;
        }

        LinearLayout linearLayoutCongzhi = createItemView(EVALUATION, R.drawable.evaluation, new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, ResumeArchivesListActivity.class);
                intent.putExtra("TargetMember", memberinfo);
                startActivity(intent);

            }
        });
        container3.addView(linearLayoutCongzhi);

    }

    /**
     * Needs a member who has not left (status 3), departmentlevel 0, an enterprise team that is
     * the RWX team, and a viewer who is an admin or a department head in the same department. Each
     * toggle sends an upperattention TeamSetting of "1" or "0" for the member.
     */
    private void addUpperAttentionView() {
        // This local mid is the viewer's own member id and shadows the field of the same name.
        int mid = getUsersInfoUtil().getMember().mid;
        int tid = getUsersInfoUtil().getTeam().tid;
        int role = getUsersInfoUtil().getMember().role;
        int departmentrole = getUsersInfoUtil().getMember().departmentrole;
        String defaultDid = getUsersInfoUtil().getMember().did;
        String departId = memberinfo.did;
        if (memberinfo.status == 3) {
            return;
        }
        if (memberinfo.departmentlevel != 0){
            return;
        }
        boolean b = (FuncUtil.isEnterpriseTeamOfCurrentTeam() && tid == Constants.RWX_TEAM_ID && (role > 2 || (departmentrole > 0 && defaultDid.equals(departId))));
        if (!b) {
            return;
        }
        LinearLayout linearLayoutUpperAttention = createSwitchItemView(R.drawable.upperattention, UPPERATTENTION, memberinfo.upperAttention == 1, new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean checked) {
                String[] params = new String[4];
                params[0] = UPDATE_KEY_TEAMSET;
                params[1] = memberinfo.mid + "";
                params[2] = "upperattention";
                params[3] = checked ? "1" : "0";
                new AsyncTaskDB().execute(params);
            }
        });
        container2.addView(linearLayoutUpperAttention);
    }


    /**
     * The dismissal seal wins over the admin seal: status 3 shows offjob even when the role is
     * above 2.
     */
    private void setJobStatusView() {

        if (memberinfo.status == 3 || memberinfo.role > 2) {
            jobStattusView.setVisibility(View.VISIBLE);
            jobStattusView.setImageResource(memberinfo.status == 3 ? R.drawable.offjob : R.drawable.adminseal);
        } else {
            jobStattusView.setVisibility(View.GONE);
        }
    }

    private ImageView jobStattusView;


    /**
     * Fires the request only when the new switch state differs from the current grouprole == 3.
     * On: grouprole 3. Off: grouprole 0. The refresh flag is set from the success callback.
     */
    class OnSwitchGroupAdminStatusChangeListener implements SwitchView.OnSwitchChangeListener {

        @Override
        public void onSwitchChanged(boolean status) {
            int role = status ? 3 : 0;

            if ((memberinfo.grouprole == 3) == status) {//更改前的不等于更改后的就执行
                return;
            }

            String[] parmas = new String[]{UPDATE_KEY_TEAMSET, memberinfo.mid + "", "grouprole", String.valueOf(role)};
            new AsyncTaskDB(() -> mIsNeedRefreshMemberListData = true).execute(parmas);
        }

    }

    /**
     * Skips switch states that already match role > 2. On success the role becomes 3 for on and 2
     * for off, so role > 2 tracks the switch, and setJobStatusView redraws the seal.
     */
    class OnSwitchStatusChangeListener implements SwitchView.OnSwitchChangeListener {

        @Override
        public void onSwitchChanged(final boolean status) {
            if ((memberinfo.role > 2) == status) {//更改前的不等于更改后的就执行
                return;
            }

            String[] parmas = new String[]{UPDATE_KEY_ADMIN, Integer.toString(status ? 1 : 0), "0"};
            new AsyncTaskDB(new OnAsyncTaskDBListener() {
                @Override
                public void OnSucceed() {
                    int role = status ? 1 : 0;
                    role += 2;
                    memberinfo.role = role;
                    setJobStatusView();
                }
            }).execute(parmas);
        }

    }

    /**
     * The body is empty, so this call in addChildView adds no row.
     */
    private void addCreatLeaveView() {
    }

    /**
     * Reads the tag set by setBirthday; the badge is hidden until then.
     */
    class OnClickListenerStar implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(MeActivity.this, StarActivity.class);
            String starTag = birthdayStar.getTag().toString();
            it.putExtra("star", starTag);
            startActivity(it);
        }
    }

    /**
     * A did of "0" means no department, so the result is null. Otherwise this is a linear search
     * for the first cached department with the same did, returning null when none matches.
     */
    private BuMenInfoDbModel getBuMen(List<BuMenInfoDbModel> list) {
        if (memberinfo.did.equals("0")) {
            return null;
        }
        // 显示部门信息
        for (int i = 0; i < ListUtils.getSize(list); i++) {
            BuMenInfoDbModel buMenInfoDbModel = list.get(i);
            if (memberinfo.did.equals(buMenInfoDbModel.did)) {
                return buMenInfoDbModel;
            }
        }
        return null;
    }

    /**
     * Fetches the member on the background thread and assigns memberinfo there. publishProgress
     * then moves all view work onto the UI thread. Any exception sets isNoNetwork and still
     * publishes, so the user sees the not-connected toast instead of the rows.
     */
    class AsyncTaskMember extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                JSON json = MiniOAAPI.GetMemberInfo(mid);
                LogUtils.i("HMY", "memberinfoJson = " + json.getJsonObject().toString());
                if (json == null) {
                    isNoNetwork = true;
                    return null;
                } else {
                    memberinfo = new Member(json);
                    publishProgress();
                }
            } catch (Exception e) {
                isNoNetwork = true;
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The header progress bar shows for the whole load and is hidden in onPostExecute,
            // after the UI update has been published.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // On failure no rows are built, so the screen keeps only the header.
            if (isNoNetwork) {
                Toast.makeText(MeActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
                return;
            }
            String name = memberinfo.username;

            lblName.setText(name);
            // A dismissed member's name is drawn red.
            lblName.setTextColor(Color.parseColor(memberinfo.isdismiss != 0 ? "#FF0000" : "#000000"));
            // The signature line shows product and version for customer groups and the remark for
            // non-enterprise teams. Enterprise teams leave it as the layout set it.
            if (UIHelper.isKeHuGroup()) {
                lblPersonsign.setText(getProductAndVersion(memberinfo.remark));
            } else if (!FuncUtil.isEnterpriseTeamOfCurrentTeam()) {
                lblPersonsign.setText(memberinfo.remark);
            }

            setJobStatusView();
            boolean isVip = FuncUtil.isVip(memberinfo);
            vipLogo.setVisibility(isVip ? View.VISIBLE : View.GONE);
            imageLoader.displayImage(memberinfo.avatar, avatarImageView, options);

            addAvatarClickListener();
            // Built last, so every row builder sees the loaded memberinfo.
            addChildView();

        }

    }

    // 点击头像进入大图
    private void addAvatarClickListener() {
        avatarImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (memberinfo == null) {
                    return;
                }
                String pic = memberinfo.avatar;
                if (StringUtils.IsNullOrEmpty(pic)) {
                    return;
                }
                Intent intent = new Intent(MeActivity.this, ImageActivity.class);
                intent.putExtra("pic", pic);
                intent.putExtra("tackbtnvisible", false);
                startActivity(intent);
            }
        });
    }


    /**
     * Splits the remark into product and version and stores both fields. "Foo#1.2" gives "Foo
     * v1.2". "Foo#" splits to one element, because String.split drops trailing empty strings, so
     * it returns "Foo" and the version becomes a space. "Foo# " gives "Foo", since a blank version
     * is dropped. "#2" and an empty remark both give "".
     */
    private String getProductAndVersion(String remark) {
        String mStrForProductNamePlusVersion = "";
        String mStrTempForProductNamePlusVersion = remark;//待截取的字符串
        if (StringUtils.isEmpty(mStrTempForProductNamePlusVersion)) {
            mStrTempForProductNamePlusVersion = NULL_FLAG + SEPARATOR + NULL_FLAG;
        }
        // An empty remark was replaced with " # " above, so this split yields two blank parts
        // there and the result is "".
        String[] mStrArray = mStrTempForProductNamePlusVersion.split(SEPARATOR);//按“#”分割，如果没找到，就把整个字符串当作一个元素储存在数组中
        if (mStrArray.length < 2) {
            mProductName = mStrArray[0];
            mVersionCode = NULL_FLAG;
            return mProductName;
        } else {
            mProductName = mStrArray[0];
            mVersionCode = mStrArray[1];
            mStrForProductNamePlusVersion = mProductName;
            // 判断产品是否"有/无",应对产品/版本为空字符串、为空格字符串等异常情况
            boolean noProductName = StringUtils.IsNullOrEmpty(mStrForProductNamePlusVersion.replace(" ", ""));
            boolean noVersionCode = StringUtils.IsNullOrEmpty(mVersionCode.replace(" ", ""));
            if (noProductName) {
                mStrForProductNamePlusVersion = "";
            } else {
                if (!noVersionCode) {
                    mStrForProductNamePlusVersion = mProductName + " v" + mVersionCode;
                }
            }
            return mStrForProductNamePlusVersion;
        }
    }

    /**
     * Every path that calls finish() returns RESULT_OK with NeedRefreshData, so the caller learns
     * about edits even when the user just leaves.
     */
    @Override
    public void finish() {
        intentReturn.putExtra("NeedRefreshData", mIsNeedRefreshMemberListData);
        setResult(RESULT_OK, intentReturn);
        super.finish();
    }

    /**
     * Opens the department logo full size, using the URL stored in the view's tag by setBumenLogo.
     */
    private class OnBuMenLogoClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            Intent it = new Intent(MeActivity.this, ImageActivity.class);
            it.putExtra("select", 0);
            String pic = (String) view.getTag();
            it.putExtra("pic", pic);
            startActivity(it);
        }
    }


    /**
     * Opens TimeWorkCreateActivity with the current time and the loaded member as extras.
     */
    private class OnClickLeaveListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, TimeWorkCreateActivity.class);
            intent.putExtra("ChooseDate", Calendar.getInstance().getTime());
            intent.putExtra("Member", memberinfo);
            startActivity(intent);
        }
    }
}
