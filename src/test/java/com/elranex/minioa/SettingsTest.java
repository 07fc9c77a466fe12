/*
 * Tests profile editing, password change, push messages, WeChat sign-in, leaving a team, the
 * upgrade check and the crash log under Robolectric. setUp keeps the StubServer that
 * AppDriver.server() returns, and tests read or prepare its store, weChat and update members. Each
 * test gets a fresh user name. Tests either drive screens through AppDriver or prepare data with
 * direct JSON calls. They hand push and WeChat results straight to JpushReceiver and
 * WXEntryActivity, then check toasts, view texts, the server's stored user and files on disk.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elranex.minioa.dao.common.Config;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.dao.httprequests.AccessToken;
import com.elranex.minioa.jpush.JpushReceiver;
import com.elranex.minioa.ui.TeamVerifyActivity;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.LoginUserInfoActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.SettingsActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.platformlogin.WXPlatform;
import com.elranex.minioa.wxapi.PlatformLoginActivity;
import com.elranex.minioa.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import stubserver.StubServer;

/** Profile and settings, the upgrade check, the crash handler, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Static, so the count goes on across test instances in one run. Each test's user name has its
     * own number even when two nanoTime remainders coincide, for example set3_12345 for the third
     * test.
     */
    private static int accounts;
    private final AppDriver app = new AppDriver();
    private StubServer server;
    private String user;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        // Built before each test, so every test signs up or signs in a user the server has not
        // seen.
        user = "set" + (++accounts) + "_" + System.nanoTime() % 100000;
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /** A new user, registered through the app, on the main screen. */
    private Activity signedIn() throws Exception {
        Activity main = app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)), user, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /**
     * Opens the settings screen from the main screen's left menu and checks it is the activity
     * that opened.
     */
    private Activity settings(Activity main) throws Exception {
        app.tapInLeftMenu(main, R.id.settingText);              // the left menu's settings
        Activity settings = app.follow();
        assertEquals(SettingsActivity.class, settings.getClass());
        return settings;
    }

    /** The profile screen from the settings' first row. */
    private Activity profile(Activity settings) throws Exception {
        app.clickText(settings, "个人信息");
        Activity profile = app.follow();
        assertEquals(LoginUserInfoActivity.class, profile.getClass());
        // The password row appears only once the user is loaded, so the helper returns a screen
        // whose rows can be clicked.
        assertTrue(app.waitFor(() -> AppDriver.texts(profile).contains("密　码"), 10000));   // its rows, once the user is loaded
        return profile;
    }

    @Test
    public void aChangedNameBirthdayAndAvatarShowInTheLeftMenu() throws Exception {
        Activity main = signedIn();
        Activity settings = settings(main);
        Activity profile = profile(settings);

        app.clickText(profile, "姓　名：");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.string.input_text_id)).setText("王小丫");
        AppDriver.seen(ask.getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        assertTrue(app.waitFor(() -> AppDriver.texts(profile).contains("姓　名：王小丫"), 10000));

        app.clickText(profile, "生　日：");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so the stored birthday checked below reads one
        // month higher than this argument.
        picker.updateDate(2008, 4, 6);
        AppDriver.seen(picker.getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        assertTrue(app.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // A 40 by 40 PNG in the cache directory serves as the photo the user picks.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.clickText(profile, "头　像");
        Activity photos = app.follow();                               // the user picks one photo
        // The picker's result is a "path" list with one file path, set before finishing so the
        // profile screen receives it.
        photos.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("path",
                new ArrayList<>(Collections.singletonList(photo.getPath()))));
        photos.finish();
        app.back(photos);
        // The avatar is uploaded once its stored address starts with the server's picture base.
        assertTrue(app.waitFor(() -> UIHelper.getUsersInfoUtil().getUserInfo().avatar.startsWith(server.store.picBase), 10000));

        profile.finish();
        app.back(profile);
        settings.finish();
        app.back(settings);
        // Back on the main screen, the left menu must show the new name without a new sign-in.
        assertEquals("王小丫", ((TextView) main.findViewById(R.id.nameTextView)).getText().toString());
        JsonObject me = server.store.users.get(UIHelper.getUsersInfoUtil().getUserInfo().uid);
        // The server must hold the birthday in yyyy-MM-dd form, and the app's user must carry the
        // server's avatar address.
        assertEquals("2008-05-06", me.get("birthday").getAsString());
        assertEquals(me.get("avatar").getAsString(), UIHelper.getUsersInfoUtil().getUserInfo().avatar);
    }

    @Test
    public void aChangedPasswordSignsInAfterSigningOutAndTheOldOneIsRefused() throws Exception {
        Activity settings = settings(signedIn());
        Activity profile = profile(settings);
        app.clickText(profile, "密　码");
        Activity change = app.follow();
        app.type(change, R.id.user_name, "secret1");
        app.type(change, R.id.password, "secret2");
        app.type(change, R.id.password1, "secret3");
        app.click(change, R.id.regButton);
        // The mismatch is caught on the phone before any request, so the toast is read at once.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        app.type(change, R.id.password1, "secret2");
        app.click(change, R.id.regButton);
        assertTrue(app.waitFor(change::isFinishing, 10000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        app.back(change);
        profile.finish();
        app.back(profile);

        app.clickText(settings, "退出登录");
        app.clickText(settings, "是");
        // Signing out finishes settings. The login screen is opened afterwards, hence
        // waitAndFollow with a 10 s limit.
        assertTrue(app.waitFor(settings::isFinishing, 10000));
        Activity login = app.back(settings) == null ? null : app.waitAndFollow(10000);
        assertEquals(PlatformLoginActivity.class, login.getClass());
        // A refused sign-in keeps the same login screen, and the old password's error toast
        // follows.
        assertSame(login, app.login(login, user, "secret1"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, app.login(login, user, "secret2").getClass());
    }

    @Test
    public void anOpenedJoinRequestPushOpensTheJoinReview() throws Exception {
        signedIn();
        JsonObject team = JsonParser.parseString(AppDriver.post("teams/createex.json",
                "teamname=推送组&access_token=" + AccessToken.current.token)).getAsJsonObject();
        NotificationMessage push = new NotificationMessage();
        // The extras name the new team and the mid of its first member, the creator, as a
        // join-request push carries them.
        push.notificationExtras = "{\"type\":\"newapply\",\"teamId\":" + team.get("tid").getAsInt()
                + ",\"mid\":" + team.getAsJsonArray("members").get(0).getAsJsonObject().get("mid").getAsInt()
                + ",\"teamname\":\"推送组\",\"content\":\"新的加群申请\"}";
        new JpushReceiver().onNotifyMessageOpened(RuntimeEnvironment.getApplication(), push);
        // Opening the push first brings up the main screen, which then opens the join review
        // within 15 s.
        assertEquals(MainActivity.class, app.follow().getClass());
        Activity review = app.waitAndFollow(15000);
        assertEquals(TeamVerifyActivity.class, review.getClass());
        // The review must be for the team in the push, which becomes the current team.
        assertEquals(team.get("tid").getAsInt(), UIHelper.getUsersInfoUtil().getTeam().tid);
    }

    @Test
    public void aPushReceivedWhenThePhoneHasNoNotificationSoundDoesNotCrashTheReceiver() throws Exception {
        signedIn();
        JsonObject team = JsonParser.parseString(AppDriver.post("teams/createex.json",
                "teamname=铃声组&access_token=" + AccessToken.current.token)).getAsJsonObject();
        // the phone's player refuses start() when nothing was prepared, as a real one does; there is no notification sound to prepare
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 1)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"newapply\",\"teamId\":" + team.get("tid").getAsInt()
                        + ",\"teamname\":\"铃声组\",\"content\":\"新的加群申请\"}")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "新的加群申请");
        // No assertion follows: the test passes when the receiver returns without throwing.
        new JpushReceiver().onMyReceive(RuntimeEnvironment.getApplication(), push);
    }

    @Test
    public void aPostPushOpenedThroughThePhoneMakersLinkOpensThePost() throws Exception {
        signedIn();
        JsonObject team = JsonParser.parseString(AppDriver.post("teams/createex.json",
                "teamname=动态组&access_token=" + AccessToken.current.token)).getAsJsonObject();
        String mid = team.getAsJsonArray("members").get(0).getAsJsonObject().get("mid").getAsString();
        int sid = AppDriver.call("statuses/post.json", "access_token", AccessToken.current.token, "mid", mid,
                "pid", "0", "category", "4", "topicid", "0", "content", "新的动态").get("sid").getAsInt();
        JsonObject message = new JsonObject();
        message.addProperty("type", "mWeibo");
        message.addProperty("tid", team.get("tid").getAsInt());
        message.addProperty("mid", Integer.parseInt(mid));
        message.addProperty("messageid", sid);
        message.addProperty("teamname", "动态组");
        JsonObject push = new JsonObject();
        push.addProperty("msg_id", "1");
        // n_extras holds the message as a JSON string inside the outer object, not as a nested
        // object.
        push.add("n_extras", new com.google.gson.JsonPrimitive(message.toString()));
        // the phone maker's push service opens the app by a link that holds the message, with no extras
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setData(android.net.Uri.parse(push.toString())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals(MainActivity.class, app.follow().getClass());
        Activity post = app.waitAndFollow(15000);
        assertEquals(WeiboDailyDetailActivity.class, post.getClass());
        assertTrue(app.shows(post, "新的动态", 10000));
    }

    @Test
    public void aPushTagRequestThatTimesOutIsSentAgain() throws Exception {
        signedIn();
        JsonObject team = JsonParser.parseString(AppDriver.post("teams/createex.json",
                "teamname=标签组&access_token=" + AccessToken.current.token)).getAsJsonObject();
        // The tag is the team's tid with this prefix, the form the app asks JPush to add.
        String tag = "weiguangroup_" + team.get("tid").getAsInt();
        // JPush answers the app's tag request with its time-out code, 6002
        new JpushReceiver().onTagOperatorResult(RuntimeEnvironment.getApplication(),
                new JPushMessage(1, 6002, null, new LinkedHashSet<>(Collections.singletonList(tag))));
        // Once the tag is taken, the app stores the uid followed by the tag, so uid 17 and tid 3
        // give "17weiguangroup_3".
        String tagged = UIHelper.getUsersInfoUtil().getUserInfo().uid + tag;     // what the app keeps once JPush took the tag
        // Up to 15 s, because the repeated request is sent some time after the time-out result.
        assertTrue(app.waitFor(() -> tagged.equals(DbHelper.getValue(RuntimeEnvironment.getApplication(), "JPushTagTeamGroup")), 15000));
    }

    /** WeChat hands the app's entry screen an authorisation, as after the user agreed in WeChat. */
    private Activity weChatSignIn(String code) throws Exception {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = code;
        auth.state = WXPlatform.REQ_STATE_LOGIN;
        // The entry activity is started and handed the response directly, as WeChat would after
        // the user agreed. The next activity it opens is returned.
        app.start(WXEntryActivity.class).onResp(auth);
        return app.waitAndFollow(15000);
    }

    @Test
    public void aWeChatSignInRegistersANewAccountThenSignsTheBoundAccountIn() throws Exception {
        app.acceptPrivacy(app.start(LoginPreActivity.class));
        // The server's WeChat side issues a code for an openid made from the user name, so both
        // sign-ins use one openid.
        assertEquals(MainActivity.class, weChatSignIn(server.weChat.authorize("o" + user, user)).getClass());
        int uid = UIHelper.getUsersInfoUtil().getUserInfo().uid;
        assertEquals("wx", server.store.users.get(uid).get("bindingtype").getAsString());
        // All screens are closed, so the second sign-in starts from nothing, as a fresh launch
        // would.
        app.closeAll();

        assertEquals(MainActivity.class, weChatSignIn(server.weChat.authorize("o" + user, user)).getClass());
        // The second sign-in must reach the account the first made, not a new one.
        assertEquals(uid, UIHelper.getUsersInfoUtil().getUserInfo().uid);     // the same account, no second one
    }

    /** An account made as the register screen makes it; answers its token. */
    private static String token(String name) throws Exception {
        AppDriver.post("register/create.json", "username=" + name + "&password=secret1");
        return JsonParser.parseString(AppDriver.post("oauth2/access_token", "grant_type=password&username=" + name
                + "&password=secret1&client_id=" + Config.getAppKey() + "&client_secret=" + Config.getAppSecret()))
                .getAsJsonObject().get("access_token").getAsString();
    }

    @Test
    public void aMemberWhoLeavesATeamFindsItNoLongerInTheLeftMenu() throws Exception {
        String mine = token(user);
        AppDriver.post("teams/createex.json", "teamname=自家组&access_token=" + mine);
        // A second account, the user name plus "o", creates the team the user then joins, so the
        // user has two teams.
        String number = JsonParser.parseString(AppDriver.post("teams/createex.json", "teamname=留守组&access_token="
                + token(user + "o"))).getAsJsonObject().get("teamnumber").getAsString();
        AppDriver.post("teams/join.json", "teamnumber=" + number + "&access_token=" + mine);
        Activity main = app.login(app.acceptPrivacy(app.start(LoginPreActivity.class)), user, "secret1");
        View page = main.getWindow().getDecorView();
        app.waitFor(() -> AppDriver.texts(page, R.id.groupName).contains("自家组"), 10000);
        View menu = main.findViewById(R.id.listview).getRootView();
        // If the main screen did not open on the joined team, that team is chosen from the left
        // menu.
        if (!AppDriver.texts(page, R.id.groupName).contains("留守组")) {
            app.tapOnTeamPage(main, R.id.menuLeft);
            assertTrue(app.waitFor(() -> AppDriver.texts(menu, R.id.groupTextView).contains("留守组"), 10000));
            app.clickText(main, "留守组");                                // enter it from the left menu
        }
        assertTrue(app.waitFor(() -> AppDriver.texts(page, R.id.groupName).contains("留守组"), 10000));
        // The wait's result is not asserted. It lets loading finish before the more tab is tapped.
        app.waitFor(AppDriver::appThreadsDone, 10000);

        app.tapOnTeamPage(main, R.id.main_tab_more);
        Activity hub = app.follow();
        assertTrue(app.waitFor(() -> AppDriver.texts(hub).contains("我的"), 10000));
        app.clickText(hub, "我的");
        Activity me = app.follow();
        app.clickText(me, "退出当前群");
        app.clickText(me, "下一步");
        app.clickText(me, "是");
        // Leaving takes three taps, the last confirming, and the screen closes once it is done.
        assertTrue(app.waitFor(me::isFinishing, 10000));
        app.back(me);
        assertTrue(hub.isFinishing());                                     // the hub closes with "quit"
        app.back(hub);
        // The main screen falls back to the user's own team.
        assertTrue(app.waitFor(() -> AppDriver.texts(page, R.id.groupName).contains("自家组"), 10000));
        // The left menu must list only the user's own team.
        assertTrue(app.waitFor(() -> AppDriver.texts(menu, R.id.groupTextView).equals(Collections.singletonList("自家组")), 10000));
    }

    @Test
    public void theUpgradeCheckOffersANewerVersionAndDownloadsIt() throws Exception {
        Activity settings = settings(signedIn());
        // The permission is granted so the download can be written to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String current = settings.getString(R.string.app_version);

        // Publishing the app's own version must make the check answer that the app is up to date.
        server.update.publish(current, "当前版本", "same".getBytes(StandardCharsets.UTF_8));
        app.clickText(settings, "检查更新");
        assertTrue(app.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000));

        int dot = current.lastIndexOf('.') + 1;      // the check compares as many parts as the app's version has
        // The last dot-separated part is read as an integer and raised by one, so a final part 9
        // becomes 10 while the rest stays. With no dot, lastIndexOf gives -1, dot is 0, and the
        // whole version is raised.
        String newer = current.substring(0, dot) + (Integer.parseInt(current.substring(dot)) + 1);
        server.update.publish(newer, "修复问题", "new package".getBytes(StandardCharsets.UTF_8));
        app.clickText(settings, "检查更新");
        assertTrue(app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
        AppDriver.seen(offer.getButton(DialogInterface.BUTTON_POSITIVE)).performClick();   // 立即升级
        // The package is saved under the download directory, named by the app's English name and
        // the new version.
        File apk = new File(FileUtil.GetDownDir() + "/minioa/downloads/" + FuncUtil.getAPPNameEn() + newer + ".apk");
        // "new package" is 11 ASCII bytes, so matching lengths means the whole body was written.
        assertTrue(app.waitFor(() -> apk.length() == "new package".length(), 10000));   // downloaded whole
        assertEquals("new package", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anUncaughtExceptionIsRecordedInTheCrashLog() throws Exception {
        signedIn();
        File log = new File(FileUtil.GetStorageDir() + "/weiguan/crash/crash.log");
        // The old log is removed first, so the check proves this exception wrote a new one.
        log.delete();
        // The default handler the app installed is called directly with the main thread, as an
        // uncaught throw there would.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(),
                new IllegalStateException("boom on the main thread"));
        // The file is read at once, so the handler must have written it before returning.
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("IllegalStateException: boom on the main thread"));
    }
}
