/*
 * Shows a splash layout and, on a background task, restores the last saved login from the local
 * database. It then opens either the platform login screen or the main screen, showing a privacy
 * popup first until the user has accepted it once. onCreate inflates the layout from getResId and
 * starts AsyncTaskLogin. Its doInBackground reads the stored user row, restores user and member
 * state through loginoffline, and reports a target name with publishProgress. onProgressUpdate, on
 * the UI thread, turns that name into an Intent. The animation helpers share the column heights,
 * screen sizes and the interruptThread flag; that flag is raised either by a login result or by
 * all four columns filling.
 */
package com.elranex.minioa.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Team;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.LoginUtil;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.util.VirtualTeam;
import com.elranex.minioa.widget.Pop.UserPrivacyPop;
import com.elranex.minioa.wxapi.PlatformLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class LoginPreActivity extends Activity {
    private ImageView textImg;
    private FrameLayout aniLayout;//当前布局
    private String mNotice;
    /**
     * Placeholder sizes in px until iniData replaces them with the real display and column sizes.
     */
    private int imageWidth = 10;
    private int screenWidth = 10;
    private int screenHeight = 10;
    private int aniLayoutWidth;
    /**
     * Running bottom edge in px of each image column; startImageAni places a new image at its
     * column's current value and then grows it by the image height.
     */
    private int col0Height = 0;
    private int col1Height = 0;
    private int col2Height = 0;
    private int col3Height = 0;
    /**
     * startImageAni has branches only for columns 0 to 3, so the column placement relies on this
     * staying 4.
     */
    private int maxCol = 4;
    /**
     * Subtracted from column heights in the fullness checks; iniData resets it to 0.
     */
    private int offSetY = 0;
    private int maxAniImageLayoutHeight = 0;
    private int aniLayoutMrgin = 0;
    private Thread thread;

    /**
     * Filled in doInBackground from the stored user row, in the fixed order name, password, tid,
     * mid, member JSON, user JSON.
     */
    protected String userName;
    protected String password;
    private int[] logoSize;
    private int logoTopMargin = 10;
    private String tid;
    private String mid;
    private String memberJsonStr;
    protected String userJsonStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getResId is the hook the two subclasses override to swap layouts; it must run before any
        // findViewById.
        setContentView(getResId());
        initSystemBar(findViewById(R.id.mainlayout));

        UIHelper.setStatusBar(getWindow());
        textImg = (ImageView) findViewById(R.id.textImg);
        aniLayout = (FrameLayout) findViewById(R.id.aniLayout);

        login();
    }

    protected void login() {
        new AsyncTaskLogin().execute();
    }

    public void initSystemBar(View titleBar) {
        FuncUtil.iniSystemBar(this, getStatusBarBg());
        FuncUtil.setTitlebarPadding(this, titleBar);
    }

    //加载前的初始设置
    private void iniData() {
        // Index 1 of the result is used below as the logo height in px.
        logoSize = UIHelper.getViewWidthHeight(textImg);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Example: 1080 px wide screen with margin 0 gives aniLayoutWidth 1080 and imageWidth 1080
        // / 4 + 2 = 272, so four columns span 1088 px and cover the width despite integer
        // division.
        aniLayoutWidth = screenWidth - DensityUtil.dip2px(this, aniLayoutMrgin * 2);
        imageWidth = aniLayoutWidth / maxCol + 2;

        maxAniImageLayoutHeight = screenHeight;

        offSetY = 0;
        col0Height = 0;
        col1Height = 0;
        col2Height = 0;
        col3Height = 0;

        // Negative half of the logo height, converted from px to dip; a 200 px logo gives -100 px
        // before conversion.
        logoTopMargin = DensityUtil.px2dip(this, (0 - logoSize[1]) / 2);
    }

    //绘制文字,单位为容器坐标
    private void startLogAni(float top, float end) {
        textImg.setVisibility(View.VISIBLE);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, top, end);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        // A 10 ms duration makes the slide and fade almost instant, and fillAfter keeps the logo
        // at its end position.
        animationSet.setDuration(10);
        animationSet.setFillAfter(true);//设置保持动画结束时的状态
        textImg.startAnimation(animationSet);
    }

    //绘制图片,单位为px
    private ImageView createImage(Bitmap bitmap, int width, int height) {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setVisibility(View.GONE);
        return imageView;
    }

    private void startImageAni(int id, Bitmap bitmap) {
        // Column is id modulo 4, e.g. id 6 lands in column 2.
        int col = id % maxCol;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int scale_width = imageWidth;
        // Keeps the bitmap's aspect ratio with integer math: a 400x600 bitmap at width 272 gives
        // 272 * 600 / 400 = 408; a zero-width bitmap would divide by zero.
        int scale_height = scale_width * height / width;

        float startX = col * imageWidth;
        float endX = startX;

        // Every image starts below the screen and slides up to its column's bottom edge, staying
        // in its column horizontally.
        float startY = screenHeight;
        float endY = 0;

        // endY is read before the column grows, so each image stacks directly under the previous
        // one in that column.
        if (col == 0) {
            endY = col0Height;
            col0Height += scale_height;
        }
        if (col == 1) {
            endY = (float) col1Height;
            col1Height += scale_height;
        }
        if (col == 2) {
            endY = (float) col2Height;
            col2Height += scale_height;
        }
        if (col == 3) {
            endY = (float) col3Height;
            col3Height += scale_height;
        }

        // 四列都已铺满时停止接收图片
        if ((col0Height - offSetY >= maxAniImageLayoutHeight)
                && (col1Height - offSetY >= maxAniImageLayoutHeight)
                && (col2Height - offSetY >= maxAniImageLayoutHeight)
                && (col3Height - offSetY >= maxAniImageLayoutHeight)) {
            // Once every column reaches the screen height, the Handler drops all later image
            // messages; the current image is still placed if its top is on screen.
            interruptThread = true;
        }

        // An image whose top would already be below the visible area is not added at all.
        if (endY - offSetY >= maxAniImageLayoutHeight)//遮挡
            return;

        // Created GONE and made visible only after its animation starts, so it does not flash at
        // its layout position first.
        ImageView imageView = createImage(bitmap, scale_width, scale_height);
        aniLayout.addView(imageView);

        TranslateAnimation translateAnimation = new TranslateAnimation(startX, endX, startY, endY);//位置变化
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);//透明度变化
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setDuration(500);
        animationSet.setFillAfter(true);//设置保持动画结束时的状态
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setRepeatCount(1);
        imageView.startAnimation(animationSet);
        imageView.setVisibility(View.VISIBLE);
    }

    private void createBitmapThread() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts only the logo message; the Handler was created on the main thread, so its
                // handling runs there.
                myHandler.obtainMessage(-1).sendToTarget();
            }
        });
        thread.start();
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int id = msg.what;
            // For id -1: with screenHeight 1920, logo height 200 and top 300 px, end becomes (1920
            // - 200) / 2 - 300 = 560 and the logo slides up from 1920. Any other negative id keeps
            // top equal to end, so it only fades in.
            if (id < 0) {//-1代表logo

                int top = DensityUtil.dip2px(LoginPreActivity.this, 100);
                int end = DensityUtil.dip2px(LoginPreActivity.this, logoTopMargin);

                if (id == -1)
                    end = (screenHeight - logoSize[1]) / 2 - top;

                top = id == -1 ? screenHeight : end;
                startLogAni(top, end);
                return;
            }
            if (interruptThread)
                return;
            Bitmap bitmap = (Bitmap) msg.obj;

            startImageAni(id, bitmap);
        }
    };

    /**
     * Raised by startImageAni and onProgressUpdate; nothing here resets it to false.
     */
    private boolean interruptThread = false;

    private void loadNotice() {
        String url = "";
        RequestParams params = new RequestParams();
        NetDataBaseEntity ret = MiniOAAPI.startRequest(url, params, NetDataBaseEntity.class);
    }

    //获取主页class
    private Class<?> getMainClass() {
        return FuncUtil.getMainClass();
    }

    private UsersInfoUtil getUsersInfoUtil() {
        return UIHelper.getUsersInfoUtilObj();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Work runs off the UI thread and reports one of "", "WXEntryActivity" or "MainActivity"
     * through publishProgress, which onProgressUpdate handles on the UI thread.
     */
    class AsyncTaskLogin extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // Upgrades the database before reading, so selectUser sees the current schema.
            DbHelper.upgrade(LoginPreActivity.this);
            List<String> list = DbHelper.selectUser(LoginPreActivity.this);
            // An empty list means no saved user; a non-empty list must hold all six entries read
            // below or get throws.
            if (list.size() == 0) {
                //WXEntryActivity 微信入口
                publishProgress("WXEntryActivity");
            } else {

                userName = list.get(0);
                password = list.get(1);
                tid = list.get(2);
                mid = list.get(3);
                memberJsonStr = list.get(4);
                userJsonStr = list.get(5);

                // Runs before the tid check because it can demote tid to "-1" when the stored
                // member data is unusable.
                loginoffline();
                if (tid.equals("-1")) {
                    boolean wg = FuncUtil.isWgAPP();
                    boolean sk = FuncUtil.isZSKHAPP();
                    boolean b52 = FuncUtil.isB52APP();
                    // Placeholder team and member, so later code finds non-null objects when there
                    // is no team.
                    UIHelper.getUsersInfoUtil().setTeam(new Team());
                    UIHelper.getUsersInfoUtil().setMember(new Member());//给一个空团队

                    // These three app variants go straight to the main screen without fetching the
                    // team list.
                    if (wg || sk || b52) {
                        publishProgress("MainActivity");
                        return null;
                    }
                    JSON mResult = MiniOAAPI.GetOwnTeamList(LoginPreActivity.this, false);
                    // A null result is treated as no network: "" shows a toast and this activity
                    // stays open.
                    if (mResult == null) {
                        publishProgress("");//没网络，免错处理
                        return null;
                    }
                    List<JSON> teams = mResult.getList("teams");
                    if (teams == null)
                        teams = new ArrayList<>();
                    LoginUtil loginUtil = new LoginUtil(LoginPreActivity.this);
                    // When no team can be entered, the user is stored with "-1" team and member
                    // values and a virtual team is logged in.
                    if (loginUtil.EnterFirstTeam(teams) == null) {
                        DbHelper.insertOrUpdateUser(LoginPreActivity.this, userName, password, "-1", "-1", "-1", userJsonStr);
                        VirtualTeam.loginVirtualTeam();
                    }
                    publishProgress("MainActivity");
                } else {
                    DbHelper.insertOrUpdateUser(LoginPreActivity.this, userName, password, String.valueOf(tid), String.valueOf(mid), memberJsonStr, userJsonStr);
                    // Integer.valueOf throws if the stored mid is not numeric.
                    LoginUtil.Team_Book_Latest_LoginTime(Integer.valueOf(mid));
                    publishProgress("MainActivity");
                }
            }
            return null;
        }


        /**
         * Restores user info from the stored JSON. It restores member info only when tid is set,
         * the member JSON parses, has a team, and applyid is not positive; any failing check sets
         * tid to "-1" so doInBackground takes the no-team branch.
         */
        private void loginoffline() {
            // 保存数据
            JSON json = Serializer.DeserializeObject(userJsonStr);
            getUsersInfoUtil().saveUserInfo(json, password);
            if (tid != null && !tid.equals("-1")) {
                JSON memberJSON = Serializer.DeserializeObject(memberJsonStr);
                //当登入失败的时候可能会出现为null的情况
                if (memberJSON == null) {
                    tid = "-1";
                    return;
                }
                JSON team = memberJSON.getJSON("team");
                //当登入失败的时候可能会出现为null的情况
                if (team == null) {
                    tid = "-1";
                    return;
                }

                int applyid = team.getInt("applyid");
                if (applyid > 0)//表示申请加入的团队
                {
                    tid = "-1";
                    return;
                }

                getUsersInfoUtil().saveMemberInfo(memberJSON);
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            // A login result stops further image placement.
            interruptThread = true;
            if (values[0].equals("")) {
                UIHelper.ToastMessage(LoginPreActivity.this, "网络连接失败！");
                return;
            }
            Intent intent = null;
            if (values[0].equals("WXEntryActivity"))
                intent = new Intent(LoginPreActivity.this, PlatformLoginActivity.class);

            if (values[0].equals("MainActivity")) {
                intent = new Intent(LoginPreActivity.this, getMainClass());
                intent.putExtra("relogin", true);
            }

            // Consent is stored as "1"; an absent key reads as "0", so the popup shows on first
            // run.
            boolean userPrivacy = DbHelper.getValue(LoginPreActivity.this, DbHelper.User_Privacy_KEY, "0").equals("1");
            if (!userPrivacy) {
                final Intent startIntent = intent;
                UserPrivacyPop popWin = new UserPrivacyPop(LoginPreActivity.this);
                // SDK initialization and the screen change happen only after consent, on this path
                // and in the else branch.
                popWin.setmOnConfirmListener(o -> {
                    DbHelper.setValue(LoginPreActivity.this, DbHelper.User_Privacy_KEY, "1");
                    MiniOAApplication.getInstance().iniSDK();
                    startActivity(startIntent);
                    finish();
                });
                popWin.show();
            } else {
                MiniOAApplication.getInstance().iniSDK();
                startActivity(intent);
                // finish also applies the fade transition set in the finish override.
                finish();
            }
        }

    }

    /**
     * Hooks a subclass can override; LoginPreB52Activity and LoginPreSActivity override getResId
     * to use their own layouts.
     */
    protected Context getContext() {
        return this;
    }

    protected int getResId() {
        return R.layout.activity_login_pre;
    }

    public int getStatusBarBg() {
        return R.color.status_color;
    }
}
