package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.Account.ProjectAccountActivity;
import com.elranex.minioa.ui.Account.ProjectAccountEditActivity;
import com.elranex.minioa.ui.financial.AccountActivity;
import com.elranex.minioa.ui.financial.AccountTJActivity;
import com.elranex.minioa.ui.financial.EditAccountActivity;
import com.elranex.minioa.ui.financial.ManagerAccountTypeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Bookkeeping: account types, entries and their totals, from the personal page's topic panel. */
@RunWith(RobolectricTestRunner.class)
public class AccountBookTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.finish();
        com.elranex.minioa.dao.common.UIHelper.getUsersInfoUtil().clear();   // the signed-in user and team end with the process
    }

    /**
     * A new user, signed in through the app, and the 记账 screen. Nothing a user can tap starts it in
     * this build (the personal topic panel's 记账 row is on a panel the personal page never lets
     * slide in; the More tab has no row for it), so the test starts it where its starters would.
     */
    private Activity accounts() throws Exception {
        AppDriver.server();
        String user = "book" + System.nanoTime() % 100000;
        Activity main = app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)), user, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        return app.start(AccountActivity.class);
    }

    /** Taps the text in the pop-up menu shown last. */
    private void clickInPopup(String text) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = AppDriver.anyWithText(pop.getContentView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in the pop-up");
        }
        tap(v);
    }

    private void tap(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        AppDriver.seen(v).performClick();
        app.idle();
    }

    /** 管理 → 分类 → + : a new account type. */
    private void addType(Activity book, String name) throws Exception {
        app.click(book, R.id.view_title_bar_text_right2);
        clickInPopup("分类");
        Activity types = app.follow();
        assertEquals(ManagerAccountTypeActivity.class, types.getClass());
        app.click(types, R.id.view_title_bar_btn_right);
        Activity dialog = app.follow();
        app.type(dialog, R.id.edit, name);
        app.click(dialog, R.id.view_title_bar_text_right);
        app.back(dialog);
        assertTrue(app.waitFor(() -> AppDriver.texts(types.getWindow().getDecorView(), R.id.content).contains(name), 10000));
        types.finish();
        app.back(types);
    }

    @Test
    public void entriesUnderANewTypeAreListedAndTotalledAndADeletionChangesTheTotals() throws Exception {
        Activity book = accounts();
        addType(book, "餐饮");

        app.click(book, R.id.addbtn);
        Activity edit = app.follow();
        assertEquals(EditAccountActivity.class, edit.getClass());
        assertTrue(app.waitFor(() -> ((TextView) edit.findViewById(R.id.mTYpe)).getText().toString().equals("餐饮"), 10000));
        app.type(edit, R.id.mMoney, "30");
        app.type(edit, R.id.mComment, "午饭");
        app.click(edit, R.id.saveBtn);                          // saves and stays for the next entry
        assertTrue(app.waitFor(() -> ((TextView) edit.findViewById(R.id.mComment)).getText().length() == 0, 10000));
        app.type(edit, R.id.mMoney, "12.5");
        app.type(edit, R.id.mComment, "晚饭");
        app.click(edit, R.id.view_title_bar_text_right2);       // saves and closes
        assertTrue(app.waitFor(edit::isFinishing, 10000));
        app.back(edit);

        View list = book.getWindow().getDecorView();
        assertTrue(app.waitFor(() -> AppDriver.texts(list, R.id.comment).size() == 2, 10000));
        assertTrue(AppDriver.texts(list, R.id.comment).containsAll(List.of("午饭", "晚饭")));
        assertTrue(AppDriver.texts(list, R.id.money).containsAll(List.of("30", "12.5")));
        assertTrue(AppDriver.texts(list, R.id.totalmoney).get(0).contains("本月支出：42.5"));

        app.click(book, R.id.view_title_bar_text_right2);
        clickInPopup("统计");
        Activity tj = app.follow();
        assertEquals(AccountTJActivity.class, tj.getClass());
        View month = tj.getWindow().getDecorView();
        assertTrue(app.waitFor(() -> AppDriver.texts(month, R.id.typename).contains("餐饮"), 10000));
        assertEquals(List.of("42.5"), AppDriver.texts(month, R.id.money));
        tj.finish();
        app.back(tj);

        android.widget.ListView rows = book.findViewById(R.id.listview);
        View row = AppDriver.anyWithText(rows, "午饭");
        int pos = rows.getPositionForView(row);
        rows.performItemClick(row, pos, rows.getItemIdAtPosition(pos));   // the entry's menu: 删除, then confirm
        app.idle();
        clickInPopup("删除");
        clickInPopup("删除记账");
        assertTrue(app.waitFor(() -> AppDriver.texts(list, R.id.comment).equals(List.of("晚饭")), 10000));
        assertTrue(app.waitFor(() -> AppDriver.texts(list, R.id.totalmoney).get(0).contains("本月支出：12.5"), 10000));
    }

    @Test
    public void anEntryWithNoAmountIsRefusedByTheScreen() throws Exception {
        Activity book = accounts();
        addType(book, "交通");
        app.click(book, R.id.addbtn);
        Activity edit = app.follow();
        assertTrue(app.waitFor(() -> ((TextView) edit.findViewById(R.id.mTYpe)).getText().toString().equals("交通"), 10000));
        app.type(edit, R.id.mComment, "地铁");
        app.click(edit, R.id.view_title_bar_text_right2);
        assertEquals("金额不能为0", ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
        edit.finish();
        app.back(edit);
        assertTrue(app.waitFor(() -> AppDriver.texts(book).contains("暂无记账，点击添加"), 10000));
    }

    /**
     * 项目核算: a team's project accounts. Nothing a user can tap starts ProjectAccountActivity in this
     * build (GraspMenuActivity, itself opened only from the team's More hub, builds no row for its
     * account listener), so after creating a team in the app the test starts it where that row would.
     */
    @Test
    public void aProjectAccountSavedInATeamIsListedChangedFromTheListAndDeleted() throws Exception {
        AppDriver.server();
        Activity main = app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)),
                "proj" + System.nanoTime() % 100000, "secret1");
        app.tapInLeftMenu(main, R.id.settingText);              // the left menu's settings: create a team
        Activity settings = app.follow();
        app.clickText(settings, "加微管群");
        Activity join = app.follow();
        app.click(join, R.id.createteam);
        Activity create = app.follow();
        app.click(create, R.id.viptypenext);
        app.type(create, R.id.name, "工程部");
        app.clickText(create, "设置头像");
        app.click(create, R.id.view_head_more);
        assertTrue(app.waitFor(create::isFinishing, 10000));
        app.back(create);
        Activity share = app.follow();
        app.click(share, R.id.view_head_btn);                   // 进入该群
        app.back(share);
        app.back(join);
        app.back(settings);
        assertTrue(app.waitFor(() -> com.elranex.minioa.dao.common.UIHelper.getUsersInfoUtil().getTeam().tid > 0, 10000));

        Activity projects = app.start(ProjectAccountActivity.class);
        Activity edit = newProject(projects, "12");
        app.type(edit, R.id.et_remark_fixed_fee, "含设计");
        app.click(edit, R.id.btn_save_product);
        assertTrue(app.waitFor(edit::isFinishing, 10000));
        app.back(edit);
        View list = projects.getWindow().getDecorView();
        assertTrue(app.waitFor(() -> AppDriver.texts(list, R.id.tv_project_name).equals(List.of("项目：地铁站")), 10000));
        assertEquals(List.of("300(万)"), AppDriver.texts(list, R.id.tv_fixed_fee));

        app.click(projects, R.id.tv_update);                    // 修改 the entry just added, from the list as it stands
        Activity change = app.follow();
        assertEquals(ProjectAccountEditActivity.class, change.getClass());
        app.type(change, R.id.et_fixed_fee, "500");
        app.click(change, R.id.btn_save_product);
        assertTrue(app.waitFor(change::isFinishing, 10000));
        app.back(change);

        projects.finish();                                      // opened again: the list comes from the server, the one entry changed
        Activity again = app.start(ProjectAccountActivity.class);
        View list2 = again.getWindow().getDecorView();
        assertTrue(app.waitFor(() -> AppDriver.texts(list2, R.id.tv_project_name).equals(List.of("项目：地铁站")), 10000));
        assertEquals(List.of("12%"), AppDriver.texts(list2, R.id.tv_scale));
        assertEquals(List.of("500(万)"), AppDriver.texts(list2, R.id.tv_fixed_fee));

        app.click(again, R.id.tv_delete);                       // 删除, then 是: the row goes once the server has deleted it
        AppDriver.seen(AppDriver.anyWithText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是")).performClick();
        assertTrue(app.waitFor(() -> AppDriver.texts(list2, R.id.tv_project_name).isEmpty(), 10000));
    }

    /** The project list's add button: the edit screen, with the project 地铁站, this rate and a fixed cost of 300 typed in. */
    private Activity newProject(Activity projects, String scale) throws Exception {
        app.click(projects, R.id.tv_add);
        Activity edit = app.follow();
        assertEquals(ProjectAccountEditActivity.class, edit.getClass());
        app.type(edit, R.id.et_projrct, "地铁站");
        app.type(edit, R.id.et_scale, scale);
        app.type(edit, R.id.et_fixed_fee, "300");
        return edit;
    }

    /** A rate with a decimal point (the server keeps whole numbers) is refused on the screen, which stays open. */
    @Test
    public void aProjectAccountWithADecimalRateIsRefusedByTheScreen() throws Exception {
        AppDriver.server();
        String user = "proj" + System.nanoTime() % 100000;
        AppDriver.call("teams/createex.json", "access_token", AppDriver.account(user), "teamname", "工程部",
                "vipteam", "0", "joincheck", "0");
        app.login(app.acceptPrivacy(app.start(LoginPreActivity.class)), user, "secret1");
        assertTrue(app.waitFor(() -> com.elranex.minioa.dao.common.UIHelper.getUsersInfoUtil().getTeam().tid > 0, 10000));

        Activity projects = app.start(ProjectAccountActivity.class);
        Activity edit = newProject(projects, "12.5");
        app.click(edit, R.id.btn_save_product);
        assertEquals("请输入整数", ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
    }
}
