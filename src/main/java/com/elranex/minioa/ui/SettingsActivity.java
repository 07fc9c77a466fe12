/*
 * Builds the settings screen in code by inflating rows into four fixed containers. Which rows
 * appear depends on the FuncUtil app checks and on the user's gjpusertype. Rows open the privacy
 * pages, the user info page, team joining and the schedule screen. They also handle logout, show
 * an account deletion notice, and run an update check that first requires write-storage
 * permission. Results from child screens are collected as extras in the shared intentReturn. The
 * overridden finish sends that intent with RESULT_OK, so the caller learns what happened by
 * reading flags such as cancel, quit, goteam, avastarChanged and setVipTeam.
 */
package com.elranex.minioa.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.rwx.GJPUserInfoActivity;
import com.elranex.minioa.updateapp.Upgrade;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.widget.Pop.MessageDialogPop;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SettingsActivity extends SetItemBaseActivity {
    /**
     * Request code that lets onRequestPermissionsResult tell the storage request for the update
     * check apart from other requests.
     */
    private static final  int Write_Code =1;
    protected LayoutInflater mInflater;

    protected LinearLayout linearLayout1, linearLayout2, linearLayout3,linearLayout4;
    /**
     * Shared result intent that every handler writes into. finish always returns it, so extras
     * written before finish reach the caller.
     */
    Intent intentReturn;
    private Context mContext;
    private ImageView avatarImageView = null;


    private Upgrade upgrade = null; // 版本升级

    // 头像 显示
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions optionsAvastar;

    protected DisplayImageOptions logoOptions;
    private ImageView groupIcon;
    private TextView view_head_title;
    private TextView view_version;

    /**
     * Result code whose returned setVipTeam flag is forwarded to the caller in onActivityResult.
     */
    private int REQUEST_CODE_SET_TEAM_VIP = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initSystemBar(findViewById(R.id.view_header_mainlayout));
        addGestureExit();
        // initData must come before initView. The rows need mInflater, imageLoader, the display
        // options and upgrade, and their handlers write into intentReturn.
        initData();
        initView();
    }

    private void initData() {
        mContext = this;

        imageLoader = UIHelper.getImageLoader(this);
        optionsAvastar = UIHelper.getUserLogoOption();
        logoOptions = UIHelper.getTeamLogoOption();

        mInflater = LayoutInflater.from(this);
        upgrade = new Upgrade(this);
        intentReturn = new Intent();
    }

    private void initView() {
        view_head_title = (TextView) findViewById(R.id.view_head_title);
        view_head_title.setText("设  置");

        // Both rows open the same privacy screen and differ only by the type extra: 1 here, 0 for
        // the next row.
        findView(R.id.xy).setOnClickListener(v -> {
            Intent in = new Intent(mContext, UserPrivacyActivity.class);
            in.putExtra("type", 1);
            mContext.startActivity(in);
        });
        findView(R.id.ys).setOnClickListener(v -> {
            Intent in = new Intent(mContext, UserPrivacyActivity.class);
            in.putExtra("type", 0);
            mContext.startActivity(in);
        });

        TextView myicp = (TextView) findView(R.id.icp);
        // Stays empty when neither app check matches, so the label then shows only its prefix.
        String icpMessage = "";
        if (FuncUtil.isWgAPP())
            icpMessage = "蜀ICP备05000496号-69A";
        else if (FuncUtil.isZSKHAPP())
            icpMessage = "蜀ICP备05000496号-70A";
        myicp.setText("ICP备案号："+icpMessage);
        myicp.setOnClickListener(view -> {
            Intent mintent = new Intent(Intent.ACTION_VIEW);
            mintent.setData(Uri.parse("https://beian.miit.gov.cn"));
            mContext.startActivity(mintent);
        });

        linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
        linearLayout4 = (LinearLayout) findViewById(R.id.linearLayout4);
        
        // Rows are added in container order, and each method hides the divider on its own
        // container's last row.
        addContainer1ChildView();
        addContainer2ChildView();
        addContainer3ChildView();
        addContainer4ChildView();
    }


    private void addContainer1ChildView(){
        LinearLayout set1userinfo = (LinearLayout) mInflater.inflate(R.layout.simple_list_item_1, null, false);
        TextView lbtext = (TextView) set1userinfo.findViewById(R.id.item_title);
        lbtext.setText("个人信息");

        View line = set1userinfo.findViewById(R.id.line);
        // The divider under the personal info row is shown only for users whose gjpusertype is
        // above zero. For others the row stands alone in its container.
        line.setVisibility(getUsersInfoUtil().getUserInfo().gjpusertype>0?View.VISIBLE:View.GONE);

        avatarImageView = (ImageView) set1userinfo.findViewById(R.id.item_icon);
        ViewGroup.LayoutParams params =avatarImageView.getLayoutParams();
        // LayoutParams sizes are raw pixels, so the avatar is 55 px square whatever the screen
        // density.
        params.height=55;
        params.width=55;
        avatarImageView.setLayoutParams(params);
        avatarImageView.setVisibility(View.VISIBLE);


        // Tapping opens the user info screen, whose result comes back under
        // MainActivity.ME_CANCEL.
        set1userinfo.setOnClickListener(new OnClickListenerImp());

        linearLayout1.addView(set1userinfo);
        // The avatar is loaded asynchronously into the row after it has been attached.
        imageLoader.displayImage(getUsersInfoUtil().getLoginUser().UserAvatar,avatarImageView,optionsAvastar);

        addMyBbsSP();

    }

    /**
     * 我的服务
     */
    private void addMyBbsSP(){
        // The row is added only when both conditions hold: a positive gjpusertype and the ZSKH app
        // check.
        boolean isGjpUser = getUsersInfoUtil().getUserInfo().gjpusertype>0;
        if (isGjpUser && FuncUtil.isZSKHAPP()){
            View view = createItemView("我的服务", R.drawable.account, v1 -> {
                Intent in = new Intent(SettingsActivity.this, MybbsSPActivity.class);
                startActivity(in);
            });
            // This is always the last row in container 1, so its divider is hidden.
            view.findViewById(R.id.line).setVisibility(View.GONE);
            linearLayout1.addView(view);
        }
    }

    private void gotoPersonalManageMain(){
        // Formats the current day as a four-digit year, then a two-digit month and a two-digit
        // day, each followed by its Chinese unit character.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
        // Opens the schedule list for the current user's own uid, with today's date as the
        // starting day.
        Intent mIntent = new Intent(mContext, PlanListExtActivity.class);
        mIntent.putExtra("type","schedule");
        mIntent.putExtra("ismyself",true);
        mIntent.putExtra("isJishi",true);
        mIntent.putExtra("uid",getUsersInfoUtil().getUserInfo().uid);
        mIntent.putExtra("date",sdf.format(new Date()));
        mContext.startActivity(mIntent);
    }


    private void addContainer3ChildView(){

        boolean iszsk = FuncUtil.isZSKHAPP();
        boolean iswg = FuncUtil.isWgAPP();
        String appname = getResources().getString(R.string.app_name);
        LinearLayout set3ChildView = createItemView("退出登录", R.drawable.logout, new OnClickListener(){
           @Override
            public void onClick(View v) {
                // FuncUtil runs the callback once logout is done. The callback sets cancel so the
                // caller knows the user left, and finish returns it.
                FuncUtil.loginOutApp(getContext(), () -> {
                    intentReturn.putExtra("cancel", true);
                    finish();
                });
            }
        });

        linearLayout3.addView(set3ChildView);

        LinearLayout layout = createItemView("注销帐号", R.drawable.delaccount, view -> {
            // The dialog can only be closed with its single button. It shows information only and
            // sends no request.
            MessageDialogPop pop  = new MessageDialogPop(getContext());
            pop.setTouchClosePop(false);
            pop.setSingleBtnModel();
            pop.setTitleText("提示");
            pop.setTipText("应用为公司自用系统，注销帐号请联系support@company.example，我们将在15个工作日内完成帐号及相关数据的移除");
            pop.setConfirmText("知道了");
            pop.show();
        });
        linearLayout3.addView(layout);

        // Hides the divider of whichever row ends up last in the container.
        if (linearLayout3.getChildCount()!=0){
            linearLayout3.getChildAt(linearLayout3.getChildCount()-1).findViewById(R.id.line).setVisibility(View.GONE);
        }

    }

    private void addContainer2ChildView() {

        // The join row exists only for the Wg and B52 apps, and its label depends on which one.
        // For other apps container 2 stays empty.
        if (FuncUtil.isWgAPP() || FuncUtil.isB52APP()) {
            OnClickListener onjointeam = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    joinTeamConfirm();
                }
            };

            LinearLayout layout = createItemView(FuncUtil.isB52APP() ? "加入班级" : "加微管群", R.drawable.user_new_add, onjointeam);

            linearLayout2.addView(layout);

        }


        // The count check matters here because container 2 may have no rows.
        if(linearLayout2.getChildCount()!=0){
            linearLayout2.getChildAt(linearLayout2.getChildCount()-1).findViewById(R.id.line).setVisibility(View.GONE);
        }
    }


    private void joinTeamConfirm() {

        // B52 goes through a guide screen and the other app goes straight to JoinTeamActivity.
        // Both use the same request code, so onActivityResult handles them the same way.
        if (FuncUtil.isB52APP()) {
            Intent nIntent = new Intent(mContext, JoinTeamGuideActivity.class);
            startActivityForResult(nIntent, Constants.REQUESTCODE_FOR_GROUP_JOIN);
            return;
        }
        Intent intent = new Intent(mContext, JoinTeamActivity.class);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_GROUP_JOIN);

    }

    private void addContainer4ChildView(){
        // Falls back to an empty string if the package lookup fails, so the row then reads "当前版本："
        // with no version after it.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        OnClickListener onjointeam = new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkWritePer();
            }
        };

        LinearLayout layout = createItemView("检查更新","当前版本："+ versionName, R.drawable.upgrade, onjointeam);
        linearLayout4.addView(layout);
        if(linearLayout4.getChildCount()!=0){
            linearLayout4.getChildAt(linearLayout4.getChildCount()-1).findViewById(R.id.line).setVisibility(View.GONE);
        }

    }

    private void checkWritePer() {
        String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // If the permission is already held, the update check starts at once. Otherwise the
        // request is made with Write_Code, and the check resumes in onRequestPermissionsResult
        // only if the user grants it.
        if (FuncUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            upgradeApp();
        }else {
            FuncUtil.getPermission(this,  Manifest.permission.WRITE_EXTERNAL_STORAGE, permission, Write_Code);
        }
    }

    private void upgradeApp() {
        UIHelper.ToastMessage(this,"正在检查新版本...");
        upgrade.doUpgrade(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. An empty array, as when the request is interrupted, is
        // treated as denied. The grant toast appears for any request code, but only Write_Code
        // starts the update check.
        if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
            Toast.makeText(this,"权限已开启",Toast.LENGTH_SHORT).show();
            if (requestCode==Write_Code){
                upgradeApp();
            }
        } else {
            Toast.makeText(this,"权限被禁用,相关功能无法使用",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a "使用说明" row that opens HowUseActivity, with its icon shown and its divider hidden.
     */
    private LinearLayout createHowUseLayout() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);

        LinearLayout setHowUse = (LinearLayout) mInflater.inflate(
                R.layout.simple_list_item_1, null, false);
        TextView lbtext = (TextView) setHowUse.findViewById(R.id.item_title);
        lbtext.setText("使用说明");

        ((ImageView) setHowUse.findViewById(R.id.item_icon))
                .setVisibility(View.VISIBLE);
        ((ImageView) setHowUse.findViewById(R.id.item_icon))
                .setBackgroundResource(R.drawable.info);
        ((ImageView) setHowUse.findViewById(R.id.line))
                .setVisibility(View.GONE);

        setHowUse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this,
                        HowUseActivity.class);
                startActivity(intent);
            }
        });
        return setHowUse;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While upgrade.isUpdate is true, the first back-key release only clears that flag and is
        // consumed, so the screen stays open. The next back press goes through normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控返回键
            if (upgrade.isUpdate) {
                upgrade.isUpdate = false;
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    class OnClickListenerImp implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Checks connectivity before opening the user info screen. When offline, the user gets
            // a toast and nothing opens.
            if (!new NetUtil().isConnect(SettingsActivity.this)) {
                Toast.makeText(SettingsActivity.this,
                        R.string.network_not_connected,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(SettingsActivity.this, LoginUserInfoActivity.class);
            intent.putExtra("mid", getUsersInfoUtil().getMember().mid);
            intent.putExtra("from", "main");
            startActivityForResult(intent, MainActivity.ME_CANCEL);
        }
    }

    /**
     * Opens team info for the login user's MemberID. The quit and team-change flags are read back
     * under REQUESTCODE_FOR_GROUP_INFO.
     */
    class OnClickListenerTeamInfo implements OnClickListener {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(SettingsActivity.this, TeamInfoActivity.class);
            intent.putExtra("mid", getUsersInfoUtil().getLoginUser().MemberID);
            intent.putExtra("from", "main");
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_GROUP_INFO);
        }
    }

    /**
     * Confirms a sign-out. It clears the local cache and stored user info, stops push delivery,
     * then returns cancel set to true.
     */
    class OnClickListenerCanelYes implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DbHelper.clearCache(SettingsActivity.this);
            getUsersInfoUtil().clear();
            JPushInterface.stopPush(getApplicationContext());
            intentReturn.putExtra("cancel", true);
            finish();
        }
    }

    @Override
    public void finish() {
        setResult(RESULT_OK, intentReturn);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored. For OK results, data is read without a null check, so child
        // screens must always set a result intent.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == Constants.REQUESTCODE_FOR_GROUP_INFO) {
            boolean quit = data.getBooleanExtra("quit", false);// 退群
            // Leaving the team tells the caller through the quit flag and closes this screen.
            if (quit) {
                intentReturn.putExtra("quit", true);
                finish();
            }

            // 群名称，群logo 改变
            boolean updateTeamName = data.getBooleanExtra("updateteamname", false);
            boolean updateTeamLogo = data.getBooleanExtra("updateteamlogo", false);
            // Both flags are forwarded even when false, so the caller always finds them after a
            // team info result.
            intentReturn.putExtra("updateteamname", updateTeamName);
            intentReturn.putExtra("updateteamlogo", updateTeamLogo);

            if (updateTeamLogo) {
                imageLoader.displayImage(getUsersInfoUtil().getLoginUser().TeamLogo, groupIcon, logoOptions);
            }

        }

        if (requestCode == MainActivity.ME_CANCEL) {
            // The changed flag is forwarded, and the avatar is reloaded from the refreshed login
            // user so this screen matches.
            boolean isavastarChanged = data.getBooleanExtra("avastarChanged",false); // 头像变更
            if(isavastarChanged){
                intentReturn.putExtra("avastarChanged", data.getBooleanExtra("avastarChanged", false));
                imageLoader.displayImage(getUsersInfoUtil().getLoginUser().UserAvatar, avatarImageView,
                        optionsAvastar);
            }

        }

        if (requestCode == REQUEST_CODE_SET_TEAM_VIP){
            boolean setVipTeam = data.getBooleanExtra("setVipTeam", false);
            intentReturn.putExtra("setVipTeam", setVipTeam);
        }

        if (requestCode == Constants.REQUESTCODE_FOR_GROUP_JOIN) {
            // The joined member and team ids default to 0 if the child omitted them. goteam tells
            // the caller to switch teams, and the screen closes right away.
            int mid =data.getIntExtra("mid",0);
            int tid=data.getIntExtra("tid",0);
            intentReturn.putExtra("mid", mid);
            intentReturn.putExtra("tid", tid);
            intentReturn.putExtra("goteam", true);
            finish();
        }
        if (requestCode==Constants.REQUEST_CODE_BINDGJP){
            // An OK result for this request code leads straight on to GJPUserInfoActivity, without
            // closing this screen.
            Intent in = new Intent(SettingsActivity.this, GJPUserInfoActivity.class);
            startActivity(in);
        }
    }

}
