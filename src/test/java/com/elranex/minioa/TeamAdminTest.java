/*
 * Exercises team administration from end to end through Robolectric. The tests create accounts,
 * teams and join requests directly with AppDriver.call. They then sign in through the launcher,
 * walk the screens by tapping text and view ids, and check both the shown texts and the server's
 * team and member stores. team or serviceTeam sets the tid field, and later checks use it to look
 * the team up in those stores, so one of them must run first. Toasts, dialogs and pop-up menus are
 * read through Robolectric shadows. Most steps poll with a timeout because the app loads on its
 * own threads.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.TeamInfoActivity;
import com.elranex.minioa.widget.SwitchView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Administering a team and reviewing join requests, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TeamAdminTest {
    private final AppDriver app = new AppDriver();
    /**
     * Id of the team last made by team or serviceTeam. Tests use it as the key when reading the
     * server's team and member stores.
     */
    private int tid;

    @Before
    public void setUp() throws Exception {
        // Called only for its effect. Tests that read the stores call AppDriver.server() again.
        AppDriver.server();
    }

    @After
    public void tearDown() {
        app.finish();
        UIHelper.getUsersInfoUtil().clear();                    // the process ends: its signed-in state goes with it
    }

    /** A team its owner made; answers its number. */
    private String team(String ownerToken, String name, int joincheck) throws Exception {
        // Creates the team over the API as its owner, so the app only ever sees a team that
        // already exists. The join-request tests pass joincheck 1 and the others pass 0.
        JsonObject t = AppDriver.call("teams/createex.json", "access_token", ownerToken, "teamname", name,
                "vipteam", "0", "joincheck", String.valueOf(joincheck));
        // Kept for later store lookups; a second call in the same test replaces it.
        tid = t.get("tid").getAsInt();
        return t.get("teamnumber").getAsString();
    }

    /** From the launcher, signs in and waits for the team page showing the team. */
    private Activity signIn(String user, String teamName) throws Exception {
        // Accepts the privacy consent on a fresh start, then signs in with secret1, the password
        // every test here signs in with.
        Activity main = app.login(app.acceptPrivacy(app.start(LoginPreActivity.class)), user, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        View page = main.getWindow().getDecorView();
        // The main screen can appear before the team loads, so the team name is polled for up to
        // ten seconds. If it never shows, the failure is reported here rather than in a later
        // step.
        assertTrue(app.waitFor(() -> AppDriver.texts(page, R.id.groupName).contains(teamName), 10000));
        return main;
    }

    /** The team's More hub, opened from the team page's More tab. */
    private Activity more;

    private Activity more(Activity main) throws Exception {
        // the team page's tab (the personal page has one of the same id)
        app.tapOnTeamPage(main, R.id.main_tab_more);
        // The hub is stored so closeMore can finish this same screen later. Calling closeMore
        // before more would act on a null field.
        more = app.follow();
        return more;
    }

    /** Leaves the More hub, back to the team page. */
    private void closeMore() {
        // The hub is finished first and then backed out of through the driver, which returns the
        // test to the team page.
        more.finish();
        app.back(more);
    }

    /** The team's More hub, then its "群设置" row. */
    private Activity teamSettings(Activity main) throws Exception {
        Activity hub = more(main);
        // The hub fills in its rows after it opens, so the row text is waited for before it is
        // clicked.
        assertTrue(app.waitFor(() -> AppDriver.texts(hub).contains("群设置"), 5000));
        app.clickText(hub, "群设置");
        Activity info = app.follow();
        assertEquals(TeamInfoActivity.class, info.getClass());
        return info;
    }

    /** Taps the shown view with this text (or the row holding it) under root. */
    private void tap(View root, String text) {
        // Searches for the text anywhere under root and fails with the missing text named if it is
        // absent.
        View v = AppDriver.withText(root, text);
        assertTrue("no \"" + text + "\"", v != null);
        // Climbs through the parents until it reaches a clickable view, since the text often sits
        // inside a row that owns the click. At the top view the climb stops and that view is
        // clicked as it is.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        AppDriver.seen(v).performClick();
        app.idle();
    }

    /** The top shown dialog's window. */
    private static View dialog() {
        // Takes the last entry of Robolectric's shown-dialog list, which is the most recently
        // shown dialog. An empty list throws here.
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        return shown.get(shown.size() - 1).getWindow().getDecorView();
    }

    /** The last shown pop-up menu (PopupWindow). */
    private static View popup() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Types into the shown input dialog and presses its OK button. */
    private void answer(String text) {
        // Acts on the latest AlertDialog, so the input dialog must be the last one shown. The
        // positive button submits the text.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(R.string.input_text_id)).setText(text);
        AppDriver.seen(d.getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        app.idle();
    }

    private boolean toast(String text) {
        // Polls for the latest toast to equal this exact text, for up to ten seconds. A matching
        // toast left over from an earlier step would also pass.
        return app.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void theOwnerRenamesTheTeamAndTheTeamPageShowsTheNewName() throws Exception {
        // The name is made unique from the low five digits of nanoTime; for example, a time ending
        // in 48213 gives own48213.
        String owner = "own" + System.nanoTime() % 100000;
        team(AppDriver.account(owner), "市场部", 0);
        Activity main = signIn(owner, "市场部");
        Activity info = teamSettings(main);

        app.clickText(info, "团队名：市场部");
        answer("  ");                                           // an empty name: the screen refuses it
        assertEquals("团队名称不能为空", ShadowToast.getTextOfLatestToast());
        // The blank name is refused in the app, so the server still holds the first name.
        assertEquals("市场部", AppDriver.server().store.teams.get(tid).get("teamname").getAsString());

        app.clickText(info, "团队名：市场部");
        answer("市场二部");
        assertTrue(toast("更新成功"));
        assertTrue(AppDriver.texts(info).contains("团队名：市场二部"));
        // Backs out of the settings screen and then the hub, so the team page itself must show the
        // new name.
        info.finish();
        app.back(info);
        closeMore();
        assertTrue(AppDriver.texts(main.getWindow().getDecorView(), R.id.groupName).contains("市场二部"));
    }

    @Test
    public void theOwnerSetsTheTeamTypeAndJoinCheckThenAddsAndDeletesAQuickReply() throws Exception {
        String owner = "own" + System.nanoTime() % 100000;
        team(AppDriver.account(owner), "客服部", 0);
        Activity info = teamSettings(signIn(owner, "客服部"));

        app.clickText(info, "团队应用模版");
        Activity type = app.follow();
        // The click is sent with a real row view taken from the adapter, and position and id are
        // both 2.
        ListView types = AppDriver.find(type, R.id.typelist);
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);   // 客服团队
        // Waiting for the type screen to finish stands for the choice being saved.
        assertTrue(app.waitFor(type::isFinishing, 10000));
        app.back(type);
        assertTrue(AppDriver.texts(info).contains("团队应用模板：客服团队"));

        View overt = AppDriver.withText(info.getWindow().getDecorView(), "团队成员均可邀请新成员");
        // The switch is reached through the text's parent because the label and its switch share
        // one row.
        AppDriver.seen(((View) overt.getParent()).findViewById(R.id.switchview)).performClick();
        assertTrue(toast("操作成功"));
        // The server stores this switch as 1 in cfg_overtteamnumber.
        assertEquals(1, AppDriver.server().store.teams.get(tid).get("cfg_overtteamnumber").getAsInt());

        app.clickText(info, "加群验证");                     // the join check's own screen
        Activity check = app.follow();
        // The team was made with joincheck 0, so this switch starts off.
        assertFalse(((SwitchView) AppDriver.find(check, R.id.switchview)).isOn());
        // The previous step left a toast with this same text, so toasts are cleared to make
        // toast() wait for the new one.
        ShadowToast.reset();
        app.click(check, R.id.switchview);
        assertTrue(toast("操作成功"));
        assertEquals(1, AppDriver.server().store.teams.get(tid).get("cfg_joincheck").getAsInt());
        check.finish();
        app.back(check);

        app.clickText(info, "管理快捷回复");
        Activity replies = app.follow();
        app.waitFor(() -> AppDriver.texts(replies).contains("还没有添加快捷回复")       // the empty text shows before the load ends
                && replies.findViewById(R.id.view_title_bar_btn_right).isShown(), 10000);
        app.click(replies, R.id.view_title_bar_btn_right);     // add
        Activity edit = app.follow();
        app.type(edit, R.id.title, "问候");
        app.type(edit, R.id.content, "您好，请问有什么可以帮您？");
        app.clickText(edit, "保存");
        app.back(edit);
        View list = AppDriver.find(replies, R.id.listview);
        // Waits until the list holds exactly this one title, which also rules out a duplicate
        // save.
        assertTrue(app.waitFor(() -> AppDriver.texts(list, R.id.title).equals(java.util.List.of("问候")), 10000));

        app.tapItem(replies, "问候");
        // Deleting goes through a pop-up menu and then a confirm dialog, whose positive button is
        // pressed next.
        tap(popup(), "删除");
        AppDriver.seen(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        assertTrue(toast("删除成功"));
        // The list must end up with no titles at all.
        assertEquals(java.util.List.of(), AppDriver.texts(list, R.id.title));
    }

    @Test
    public void theOwnerTurnsOnTopicsThenAddsAndDeletesOne() throws Exception {
        String owner = "own" + System.nanoTime() % 100000;
        team(AppDriver.account(owner), "论坛组", 0);
        Activity info = teamSettings(signIn(owner, "论坛组"));

        // The topic switch row appears only after the settings load, so it is waited for before
        // the row is looked up.
        app.waitFor(() -> AppDriver.texts(info).contains("是否启用发贴分类"), 10000);
        View row = AppDriver.withText(info.getWindow().getDecorView(), "是否启用发贴分类");
        AppDriver.seen(((View) row.getParent()).findViewById(R.id.switchview)).performClick();
        assertTrue(toast("操作成功"));
        app.clickText(info, "管理发帖分类");
        Activity topics = app.follow();
        app.click(topics, R.id.view_title_bar_btn_right);      // add
        app.type(topics, R.id.content, "周报");
        app.click(topics, R.id.confirm_button);
        assertTrue(app.waitFor(() -> AppDriver.texts(topics).contains("周报"), 10000));

        tap(topics.getWindow().getDecorView(), "周报");
        tap(popup(), "删除");
        // This confirmation is found through the shown-dialog list, and its button is clicked by
        // its text.
        tap(dialog(), "确定");
        assertTrue(app.waitFor(() -> !AppDriver.texts(topics.getWindow().getDecorView(), R.id.content).contains("周报"), 10000));
        // Deleting a topic must leave the team itself in the server's store.
        assertTrue(AppDriver.server().store.teams.containsKey(tid));
    }

    /** A user who asks to join the team (as the join screen sends it); answers the user's token. */
    private String member(String name, String teamNumber) throws Exception {
        String token = AppDriver.account(name);
        // applytruename carries the applicant's name, which the review screens later show.
        AppDriver.call("teams/join.json", "access_token", token, "teamnumber", teamNumber, "applytruename", name);
        return token;
    }

    /** The team's More hub, its members' screen, then its join requests ("加团队审核"). */
    private Activity joinRequests(Activity main) throws Exception {
        Activity hub = more(main);
        // The hub's rows are waited for before the members row is clicked.
        assertTrue(app.waitFor(() -> AppDriver.texts(hub).contains("群成员"), 5000));
        app.clickText(hub, "群成员");
        Activity members = app.follow();
        app.clickText(members, "加团队审核");
        return app.follow();
    }

    @Test
    public void theOwnerHandsTheTeamToAnAdminAndNoLongerSeesTheOwnersSettings() throws Exception {
        String owner = "own" + System.nanoTime() % 100000;
        String next = "adm" + System.nanoTime() % 100000;
        member(next, team(AppDriver.account(owner), "工程部", 0));
        // Keeps a reference to the member object held in the server's store, so the final role
        // check reads what the transfer wrote into it.
        JsonObject admin = AppDriver.server().store.members.values().stream()
                .filter(m -> m.get("username").getAsString().equals(next)).findFirst().get();
        admin.addProperty("role", 3);                           // made an admin on the member card
        Activity info = teamSettings(signIn(owner, "工程部"));

        app.clickText(info, "转让团队");
        Activity admins = app.follow();
        assertTrue(app.waitFor(() -> AppDriver.texts(admins).contains(next), 10000));
        tap(admins.getWindow().getDecorView(), next);
        AppDriver.seen(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        assertTrue(app.waitFor(admins::isFinishing, 5000));
        app.back(admins);
        assertTrue(toast("转让成功"));
        // Once the owner has handed over the team, the settings screen no longer shows these three
        // owner rows: transfer, disband and the editable name.
        assertFalse(AppDriver.texts(info).contains("转让团队"));
        assertFalse(AppDriver.texts(info).contains("解散团队"));
        assertFalse(AppDriver.texts(info).contains("团队名：工程部"));
        // The receiving admin's record goes from role 3 to role 4.
        assertEquals(4, admin.get("role").getAsInt());
    }

    @Test
    public void theOwnerAgreesToOneJoinRequestAndRefusesAnotherAndTheAgreedUserEntersTheTeam() throws Exception {
        String owner = "own" + System.nanoTime() % 100000;
        // This team is made with joincheck 1, and both joins below go to the review list tested
        // here.
        String number = team(AppDriver.account(owner), "审核组", 1);
        String agreed = "yes" + System.nanoTime() % 100000;
        String refused = "no" + System.nanoTime() % 100000;
        member(agreed, number);
        member(refused, number);
        Activity main = signIn(owner, "审核组");

        Activity verify = joinRequests(main);
        View list = AppDriver.find(verify, R.id.listview);
        // Both requests must be listed before either row is handled.
        assertTrue(app.waitFor(() -> AppDriver.texts(list, R.id.username).size() == 2, 10000));
        // These are parallel arrays: applicant i is handled with button i, and the row must then
        // show state i. For example, i = 1 presses unagreeapply for the refused user and expects
        // 已拒绝.
        String[] names = {agreed, refused};
        int[] buttons = {R.id.agreeapply, R.id.unagreeapply};
        String[] states = {"同意", "已拒绝"};
        for (int i = 0; i < names.length; i++) {
            View row = (View) AppDriver.withText(list, names[i]).getParent();
            // Climbs from the name's parent until it reaches the view that holds the agree button,
            // so the click hits this applicant's own row.
            while (row.findViewById(R.id.agree) == null) {
                row = (View) row.getParent();
            }
            AppDriver.seen(row.findViewById(R.id.agree)).performClick();       // 审核
            Activity detail = app.follow();
            app.click(detail, buttons[i]);
            assertTrue(app.waitFor(detail::isFinishing, 10000));
            app.back(detail);
            assertTrue(AppDriver.texts(row, R.id.agree).contains(states[i]));
        }
        // Backs out of three screens (the request list, the members screen and the hub) to return
        // to the team page before signing out.
        verify.finish();
        Activity members = app.back(verify);
        members.finish();
        app.back(members);
        closeMore();

        // Waits for the app's threads to finish before the owner signs out.
        app.waitFor(AppDriver::appThreadsDone, 10000);
        app.tapInLeftMenu(main, R.id.settingText);              // the owner signs out
        Activity settings = app.follow();
        app.clickText(settings, "退出登录");
        tap(dialog(), "是");
        assertTrue(app.waitFor(settings::isFinishing, 10000));
        app.back(settings);
        // Confirming the sign-out leads to the login screen, which follow picks up.
        Activity login = app.follow();
        Activity next = app.login(login, agreed, "secret1");
        View page = next.getWindow().getDecorView();
        // The agreed applicant lands on the team page, which shows that agreeing made it a member.
        assertTrue(app.waitFor(() -> AppDriver.texts(page, R.id.groupName).contains("审核组"), 10000));
        app.waitFor(AppDriver::appThreadsDone, 10000);         // the team page ends its loading
        // The refused applicant must have no member record for this team.
        assertTrue(AppDriver.server().store.members.values().stream().noneMatch(m ->
                m.get("username").getAsString().equals(refused) && m.get("tid").getAsInt() == tid));
    }

    @Test
    public void theOwnersMessageIsKeptAndARequestRefusedElsewhereCannotBeAgreedTo() throws Exception {
        String owner = "own" + System.nanoTime() % 100000;
        String ownerToken = AppDriver.account(owner);
        String late = "late" + System.nanoTime() % 100000;
        member(late, team(ownerToken, "值班组", 1));
        Activity verify = joinRequests(signIn(owner, "值班组"));
        View list = AppDriver.find(verify, R.id.listview);
        assertTrue(app.waitFor(() -> AppDriver.texts(list, R.id.username).contains(late), 10000));

        app.click(verify, R.id.view_head_btn);                 // 留言: the admin's message to those who ask
        Activity message = app.waitAndFollow(10000);
        app.type(message, R.id.edit, "请填写真实姓名");
        app.click(message, R.id.view_title_bar_text_right);
        app.back(message);
        assertTrue(toast("更新成功"));
        app.click(verify, R.id.view_head_btn);
        Activity again = app.waitAndFollow(10000);
        assertEquals("请填写真实姓名", ((TextView) AppDriver.find(again, R.id.edit)).getText().toString());
        again.finish();
        app.back(again);

        JsonObject waiting = AppDriver.call("teams/getjoinapplylist.json", "access_token", ownerToken,   // the owner's other phone
                "tid", String.valueOf(tid), "status", "-10").getAsJsonArray("list").get(0).getAsJsonObject();
        // The request is handled with state 0 behind the app's back. The app's list is not
        // refreshed and still offers the request.
        AppDriver.call("teams/handleapply.json", "access_token", ownerToken, "id", waiting.get("_id").getAsString(), "state", "0");
        AppDriver.seen(list.findViewById(R.id.agree)).performClick();           // the list still shows it waiting
        Activity detail = app.follow();
        app.click(detail, R.id.agreeapply);
        // The server's refusal is shown as a failure toast. The detail screen stays open, and no
        // member record is created.
        assertTrue(toast("操作失败:该申请已处理"));
        assertFalse(detail.isFinishing());
        assertTrue(AppDriver.server().store.members.values().stream().noneMatch(m ->
                m.get("username").getAsString().equals(late)));
    }

    @Test
    public void theOwnersMessageLosesOnlyTheBarItCannotHoldNotTheWordAfterIt() throws Exception {
        String owner = "own" + System.nanoTime() % 100000;
        team(AppDriver.account(owner), "留言组", 1);
        Activity verify = joinRequests(signIn(owner, "留言组"));
        app.click(verify, R.id.view_head_btn);                 // 留言
        Activity message = app.waitAndFollow(10000);
        app.type(message, R.id.edit, "姓名|部门");               // a bar is not kept in a message
        // The bar is dropped as it is typed, so the field already holds the two words joined
        // together.
        assertEquals("姓名部门", ((TextView) AppDriver.find(message, R.id.edit)).getText().toString());
        app.click(message, R.id.view_title_bar_text_right);
        app.back(message);
        assertTrue(toast("更新成功"));
        // The server stores the message without the bar as well.
        assertEquals("姓名部门", AppDriver.server().store.teams.get(tid).get("joincheckmessage").getAsString());
    }

    @Test
    public void anApplicantLooksUpTheTeamAgainSeesItsRequestWaitingAndCorrectsItsName() throws Exception {
        String applicant = "new" + System.nanoTime() % 100000;
        String number = team(AppDriver.account("own" + System.nanoTime() % 100000), "质检组", 1);
        member(applicant, number);
        Activity main = app.login(app.acceptPrivacy(app.start(LoginPreActivity.class)), applicant, "secret1");
        app.tapInLeftMenu(main, R.id.settingText);              // the left menu's settings, 加微管群
        Activity settings = app.follow();
        app.clickText(settings, "加微管群");
        Activity join = app.follow();
        app.type(join, R.id.number, number);
        // Looking up the same number again opens the existing request's detail rather than sending
        // a new join.
        app.click(join, R.id.joinIn);
        Activity detail = app.waitAndFollow(10000);
        assertTrue(app.waitFor(() -> AppDriver.texts(detail).contains("正在等待管理员审核"), 10000));
        // The detail shows the name sent as applytruename.
        assertTrue(AppDriver.texts(detail).contains("姓  名：" + applicant));

        // Tapping the name opens an input dialog, which is answered the same way as the rename.
        app.click(detail, R.id.username);
        answer("王小明");
        assertTrue(toast("更新成功"));
        assertTrue(AppDriver.texts(detail).contains("姓  名：王小明"));
    }

    @Test
    public void theOwnerShowsTheCultureWall() throws Exception {
        String owner = "own" + System.nanoTime() % 100000;
        team(AppDriver.account(owner), "文化组", 0);
        Activity info = teamSettings(signIn(owner, "文化组"));

        app.clickText(info, "文化墙图片");
        Activity wall = app.follow();
        // On a new team the wall starts switched off.
        assertFalse(((SwitchView) AppDriver.find(wall, R.id.switch_wall)).isOn());
        app.click(wall, R.id.switch_wall);
        app.clickText(wall, "保存");
        assertTrue(app.waitFor(wall::isFinishing, 10000));
        app.back(wall);
        app.clickText(info, "文化墙图片");
        Activity again = app.follow();
        assertTrue(((SwitchView) AppDriver.find(again, R.id.switch_wall)).isOn());
        // The server stores the shown wall as 1 in banner.displaybanner.
        assertEquals(1, AppDriver.server().store.teams.get(tid).getAsJsonObject("banner").get("displaybanner").getAsInt());
    }

    @Test
    public void theOwnerDeletesTheTeamOnceItsPasswordIsRight() throws Exception {
        String owner = "own" + System.nanoTime() % 100000;
        team(AppDriver.account(owner), "临时组", 0);
        Activity info = teamSettings(signIn(owner, "临时组"));

        app.clickText(info, "解散团队");
        // A wrong password is refused with a toast while the same input stays open. The right
        // password is then typed into that field.
        app.type(info, R.id.content, "secret2");
        app.click(info, R.id.confirm_button);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        app.type(info, R.id.content, "secret1");
        app.click(info, R.id.confirm_button);
        app.click(info, R.id.confirm_button);                  // 解散, on the warning
        assertTrue(app.waitFor(info::isFinishing, 10000));
        // The team is removed from the server's store.
        assertFalse(AppDriver.server().store.teams.containsKey(tid));
    }

    /** A customer-service team (客服团队, cfg_vipteam 4) its owner made and a customer joined; answers the customer's token. */
    private String serviceTeam(String owner, String name, String customer) throws Exception {
        // joincheck 0 means the customer becomes a member at once, so its token can post to the
        // team.
        JsonObject t = AppDriver.call("teams/createex.json", "access_token", AppDriver.account(owner), "teamname", name,
                "vipteam", "4", "joincheck", "0");
        tid = t.get("tid").getAsInt();
        return member(customer, t.get("teamnumber").getAsString());
    }

    @Test
    public void aCustomerRatesItsPostInACustomerServiceTeamAndSeesTheRatingWhenReopened() throws Exception {
        String customer = "cus" + System.nanoTime() % 100000;
        String token = serviceTeam("own" + System.nanoTime() % 100000, "售后群", customer);
        // The customer's member id in this team is fetched first, because the post call needs it.
        String mid = AppDriver.call("teams/getmemberteaminfo.json", "access_token", token, "teamid", String.valueOf(tid))
                .get("mid").getAsString();
        AppDriver.call("statuses/post.json", "access_token", token, "mid", mid, "pid", "0", "category", "4",   // the customer's question
                "content", "打印机卡纸怎么办");
        Activity main = signIn(customer, "售后群");
        Activity detail = app.openPost(main, "打印机卡纸怎么办");
        assertTrue(app.waitFor(() -> AppDriver.texts(detail).contains("评价"), 10000));   // offered to the author, an ordinary member
        // The rating pop-up takes a star and then a confirm, and picking star4 must show 4星.
        app.click(detail, R.id.weibo_daily_detail_evaluate_layout);
        AppDriver.seen(popup().findViewById(R.id.star4)).performClick();
        AppDriver.seen(popup().findViewById(R.id.confirm_button)).performClick();
        assertTrue(app.waitFor(() -> AppDriver.texts(detail).contains("4星"), 10000));
        Activity home = app.login(app.signOut(main), customer, "secret1");   // signed in again, the feed fetches the post anew
        Activity again = app.openPost(home, "打印机卡纸怎么办");
        assertTrue(app.waitFor(() -> AppDriver.texts(again).contains("4星"), 10000));
    }

    @Test
    public void theOwnerPicksACustomersProductOnItsCard() throws Exception {
        String owner = "own" + System.nanoTime() % 100000;
        String customer = "cus" + System.nanoTime() % 100000;
        serviceTeam(owner, "客户群", customer);
        Activity hub = more(signIn(owner, "客户群"));
        assertTrue(app.waitFor(() -> AppDriver.texts(hub).contains("群成员"), 5000));
        app.clickText(hub, "群成员");
        Activity members = app.follow();
        app.clickText(members, "名字顺序");                      // a team that is no enterprise lists its members by name
        Activity list = app.follow();
        // The list loads on app threads and starts collapsed, so it is expanded before the owner's
        // name is waited for.
        app.waitFor(AppDriver::appThreadsDone, 10000);
        app.clickText(list, "展 开");
        assertTrue(app.waitFor(() -> AppDriver.texts(list).contains(owner), 10000));    // the members are in
        // The customer's row opens a pop-up whose 名片 entry leads to the member card.
        app.tapItem(list, customer);
        app.tapInPopup("名片");
        Activity card = app.follow();
        // If the product row never appears, the assert message prints the card's texts.
        assertTrue(AppDriver.texts(card).toString(), app.waitFor(() -> AppDriver.texts(card).contains("产　品："), 10000));
        app.clickText(card, "产　品：");
        Activity product = app.follow();
        app.click(product, R.id.chooseproduct);
        Activity choose = app.follow();
        assertTrue(app.waitFor(() -> AppDriver.texts(choose).contains("财务专业版"), 10000));
        app.tapItem(choose, "财务专业版");
        // Picking a product closes the picker at once.
        assertTrue(choose.isFinishing());
        app.back(choose);
        // The chosen product is carried back to the product screen before it is saved.
        assertEquals("财务专业版", ((TextView) AppDriver.find(product, R.id.productname)).getText().toString());
        app.clickText(product, "保存");
        assertTrue(app.waitFor(product::isFinishing, 10000));
        app.back(product);
        // After the product screen closes, the card must show the saved product.
        assertTrue(AppDriver.texts(card).toString(), AppDriver.texts(card).contains("产　品：财务专业版"));
    }
}
