package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elranex.minioa.ui.AtActivity;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.PhotosWallActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import stubserver.StubServer;

/**
 * The team feed (J9), writing a post (J10), a post's detail and its comments (J11), on the team page's
 * first tab, against the stand-in server. A tall screen, so that the lists lay out all their rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class FeedTest {
    private final AppDriver app = new AppDriver();
    private StubServer server;
    private String n;
    private String authorToken;
    private int authorMid;
    private int tid;
    /** A post Ann made before the user opens the app (set before teamPage). */
    private String earlierPost;
    private String earlierPostData = "";
    /** Ann's next post, written within the same second as the earlier one. */
    private String laterPost;
    private boolean voterIsAdmin;

    @After
    public void tearDown() {
        app.finish();
        // the process ends with the test: its signed-in member (static) does not outlive it
        com.elranex.minioa.dao.common.UIHelper.getUsersInfoUtil().clear();
    }

    private static JsonObject call(String path, String form) throws Exception {
        return JsonParser.parseString(AppDriver.post(path, form)).getAsJsonObject();
    }

    private static String token(String user) throws Exception {
        return call("oauth2/access_token", "client_id=minioa_android&client_secret=7f3b2c9e51d04a8e&grant_type=password&username="
                + user + "&password=secret1").get("access_token").getAsString();
    }

    /**
     * A new team that Ann (the author) created and Avi joined; who signs in through the app's login
     * screen lands on its team page.
     */
    private Activity teamPage(String who) throws Exception {
        server = AppDriver.server();
        n = String.valueOf(System.nanoTime() % 100000);
        call("register/create.json", "username=author" + n + "&password=secret1&truename=Ann" + n);
        call("register/create.json", "username=voter" + n + "&password=secret1&truename=Avi" + n);
        authorToken = token("author" + n);
        JsonObject team = call("teams/createex.json", "teamname=Feed" + n + "&access_token=" + authorToken);
        tid = team.get("tid").getAsInt();
        authorMid = team.getAsJsonArray("members").get(0).getAsJsonObject().get("mid").getAsInt();
        int voterMid = call("teams/join.json", "teamnumber=" + team.get("teamnumber").getAsInt() + "&access_token=" + token("voter" + n)).get("newid").getAsInt();
        if (voterIsAdmin) {
            server.store.members.get(voterMid).addProperty("role", 3);   // made an admin (the team settings' job)
        }
        int earlier = earlierPost == null ? 0 : annPosted(earlierPost, earlierPostData);
        if (laterPost != null) {
            server.store.statuses.get(annPosted(laterPost, "")).add("adddate", server.store.statuses.get(earlier).get("adddate"));
        }
        Activity main = app.login(app.acceptPrivacy(app.start(LoginPreActivity.class)), who + n, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** A post Ann wrote earlier (with jsondata, e.g. a vote), as her app sends it. */
    private int annPosted(String content, String jsondata) throws Exception {
        return call("statuses/post.json", "mid=" + authorMid + "&pid=0&category=4&topicid=0&content=" + URLEncoder.encode(content, "UTF-8")
                + "&jsondata=" + URLEncoder.encode(jsondata, "UTF-8") + "&access_token=" + authorToken).get("sid").getAsInt();
    }

    /** Waits until the screen shows this text. */
    private boolean showsSoon(Activity a, String text) {
        return app.waitFor(() -> shown(a.getWindow().getDecorView(), text) != null, 10000);
    }

    /** Opens the post showing this text from the team feed. */
    private Activity openPost(Activity main, String text) throws Exception {
        assertTrue(showsSoon(main, text));
        tapRow(main, text);
        Activity detail = app.follow();
        assertEquals(WeiboDailyDetailActivity.class, detail.getClass());
        return detail;
    }

    @Test
    public void aPostWithAPictureATopicAndAnAtMemberShowsInTheTeamFeed() throws Exception {
        Activity main = teamPage("author");
        call("statuses/addtopic.json", "mid=" + authorMid + "&teamid=" + tid + "&topicid=0&topicname=Trips&access_token=" + authorToken);
        app.click(main, R.id.add_new_style);
        Activity post = app.follow();
        assertEquals(PostActivity.class, post.getClass());
        app.type(post, R.id.postEditText, " spring outing photos");

        app.click(post, R.id.atImageButton);                    // @ a member
        Activity at = app.follow();
        assertEquals(AtActivity.class, at.getClass());
        assertTrue(showsSoon(at, "Avi" + n));
        tapRow(at, "Avi" + n);
        app.click(at, R.id.view_head_btn);
        app.back(at);

        AppDriver.pictureOnThePhone();                          // a picture from the gallery
        app.click(post, R.id.imgSelectButton);
        Activity wall = app.follow();
        assertEquals(PhotosWallActivity.class, wall.getClass());
        GridView grid = AppDriver.find(wall, R.id.photo_wall);
        assertTrue(app.waitFor(() -> grid.getCount() > 1, 10000));
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        app.clickText(wall, "确定");
        app.back(wall);

        app.waitFor(() -> AppDriver.find(post, R.id.topicImageButton).getVisibility() == View.VISIBLE, 5000);
        app.click(post, R.id.topicImageButton);                 // the topic
        app.clickText(post, "Trips");
        app.click(post, R.id.view_head_btn);
        assertTrue(app.waitFor(post::isFinishing, 15000));
        app.back(post);

        assertTrue(showsSoon(main, "@Avi" + n + "  spring outing photos"));
        assertTrue(AppDriver.texts(main.getWindow().getDecorView(), R.id.topicname).contains("Trips"));
        GridView pictures = AppDriver.find(main, R.id.imagesgridview);
        assertEquals(1, pictures.getAdapter().getCount());
    }

    @Test
    public void twoPostsWrittenInTheSameSecondShowNewestFirst() throws Exception {
        earlierPost = "Older of two";
        laterPost = "Newer of two";
        Activity main = teamPage("voter");
        assertTrue(showsSoon(main, "Older of two") && showsSoon(main, "Newer of two"));
        String shown = AppDriver.texts(main).toString();
        assertTrue(shown, shown.indexOf("Newer of two") < shown.indexOf("Older of two"));
    }

    @Test
    public void aVoteWrittenWithAPostShowsItsOptionsInTheFeed() throws Exception {
        Activity main = teamPage("author");
        app.click(main, R.id.add_new_style);
        Activity post = app.follow();
        app.type(post, R.id.postEditText, "Lunch on Friday?");
        app.click(post, R.id.voteButton);
        Activity vote = app.follow();
        android.view.ViewGroup options = AppDriver.find(vote, R.id.container);
        ((TextView) options.getChildAt(0).findViewById(R.id.title)).setText("Noodles");
        ((TextView) options.getChildAt(1).findViewById(R.id.title)).setText("Dumplings");
        app.click(vote, R.id.view_title_bar_text_right);
        app.back(vote);
        app.click(post, R.id.view_head_btn);
        assertTrue(app.waitFor(post::isFinishing, 15000));
        app.back(post);
        assertTrue(showsSoon(main, "Lunch on Friday?"));
        assertTrue(showsSoon(main, "Noodles"));
        assertTrue(showsSoon(main, "Dumplings"));
    }

    @Test
    public void aSecondMemberVotesInThePostsDetailAndTheCountShows() throws Exception {
        earlierPost = "Lunch on Friday?";
        earlierPostData = "{\"vote\":{\"publicresults\":1,\"enddate\":\"\",\"item\":[{\"content\":\"Noodles\"},{\"content\":\"Dumplings\"}]}}";
        voterIsAdmin = true;    // the post's parts take taps from a team admin only (WeiboBaseView.isAllowAction)
        Activity main = teamPage("voter");
        Activity detail = openPost(main, "Lunch on Friday?");
        assertTrue(showsSoon(detail, "Dumplings"));
        tapRow(detail, "Dumplings");
        tapText(detail, "投票");
        assertTrue(showsSoon(detail, "已有1人投票"));
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVotePastItsEndDateIsRefused() throws Exception {
        earlierPost = "Picnic date?";
        earlierPostData = "{\"vote\":{\"publicresults\":1,\"enddate\":\"2020-01-01 18:00:00\",\"item\":[{\"content\":\"May\"},{\"content\":\"June\"}]}}";
        voterIsAdmin = true;
        Activity main = teamPage("voter");
        Activity detail = openPost(main, "Picnic date?");
        assertTrue(showsSoon(detail, "投票截止日期：2020-01-01 18:00"));
        tapRow(detail, "June");
        tapText(detail, "投票");
        assertTrue(app.waitFor(() -> "投票失败：投票已截止".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shown(detail.getWindow().getDecorView(), "人投票"));
    }

    @Test
    public void aCommentWrittenInThePostsDetailShowsInItsListAndCount() throws Exception {
        earlierPost = "Quarterly numbers are in";
        Activity main = teamPage("voter");
        Activity detail = openPost(main, "Quarterly numbers are in");
        app.click(detail, R.id.weibo_daily_detail_coment_layout);
        Activity reply = app.follow();
        assertEquals(PostActivity.class, reply.getClass());
        app.type(reply, R.id.postEditText, "Great work");
        app.click(reply, R.id.view_head_btn);
        assertTrue(app.waitFor(reply::isFinishing, 15000));
        app.back(reply);
        assertTrue(showsSoon(detail, "Great work"));
        assertTrue(showsSoon(detail, "留言1条"));
    }

    @Test
    public void theAuthorEditsThePostAndTheDetailShowsTheNewText() throws Exception {
        earlierPost = "Meeting at 3";
        Activity main = teamPage("author");
        Activity detail = openPost(main, "Meeting at 3");
        app.click(detail, R.id.weibo_daily_detail_edit_layout);
        Activity edit = app.follow();
        assertEquals(PostActivity.class, edit.getClass());
        app.type(edit, R.id.postEditText, "Meeting at 4");
        app.click(edit, R.id.view_head_btn);
        assertTrue(app.waitFor(edit::isFinishing, 15000));
        app.back(edit);
        assertTrue(showsSoon(detail, "Meeting at 4"));
    }

    @Test
    public void theAuthorDeletesThePostAndItLeavesTheFeed() throws Exception {
        earlierPost = "Wrong room booked";
        Activity main = teamPage("author");
        Activity detail = openPost(main, "Wrong room booked");
        app.click(detail, R.id.weibo_daily_detail_del_layout);
        tapText(detail, "确定");
        assertTrue(app.waitFor(detail::isFinishing, 10000));
        app.back(detail);
        assertTrue(app.waitFor(() -> shown(main.getWindow().getDecorView(), "Wrong room booked") == null, 10000));
    }

    @Test
    public void aFavouriteShowsInTheFavouritesList() throws Exception {
        earlierPost = "Style guide v2";
        Activity main = teamPage("voter");
        Activity detail = openPost(main, "Style guide v2");
        app.click(detail, R.id.weibo_daily_detail_favorite_layout);
        assertTrue(showsSoon(detail, "收藏1人"));
        detail.finish();
        app.back(detail);
        app.click(main, R.id.menuLeft);                         // the left menu, its avatar: the personal page
        app.click(main, R.id.avastarImg);
        app.clickText(main, "main tab mor");
        tapRow(main, "收藏");
        Activity favourites = app.follow();
        assertTrue(showsSoon(favourites, "Style guide v2"));
    }

    @Test
    public void searchFindsAPostByAWordOfIt() throws Exception {
        earlierPost = "Budget review moved to Tuesday";
        Activity main = teamPage("voter");
        assertTrue(showsSoon(main, "Budget review moved to Tuesday"));
        // the topic panel's 搜索 row
        app.tapOnTeamPage(main, R.id.menuRight);
        assertTrue(app.waitFor(() -> AppDriver.texts(main).contains("搜索"), 10000));
        app.clickText(main, "搜索");
        Activity search = app.follow();
        assertEquals(com.elranex.minioa.ui.BbsSearchActivity.class, search.getClass());
        assertTrue(app.waitFor(() -> windows(search).stream().anyMatch(w -> w.findViewById(R.id.searchEdit) != null
                && w.findViewById(R.id.searchEdit).isShown()), 5000));     // its search pop-up
        typeInto(search, R.id.searchEdit, "review");
        tapId(search, R.id.search);
        assertTrue(showsSoon(search, "Budget review moved to Tuesday"));
    }

    @Test
    public void anEmptyPostIsRefusedByTheScreenWithNoCall() throws Exception {
        Activity main = teamPage("author");
        app.click(main, R.id.add_new_style);
        Activity post = app.follow();
        app.click(post, R.id.view_head_btn);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        app.back(post);
        assertNull(shown(main.getWindow().getDecorView(), "刚刚"));   // no post in the feed
    }

    /** The windows on the phone's screen, bottom first: the activities', their dialogs' and pop-ups'. */
    private static java.util.List<View> windows(Activity activity) {
        return ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
    }

    /** Taps the view showing this text in the topmost window that shows it (a pop-up, a dialog or the screen). */
    private void tapText(Activity activity, String text) {
        java.util.List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = exactly(windows.get(i), text);
            if (v != null) {
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                v.performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" on " + activity);
    }

    /** Taps the view with this id in the topmost window that has it. */
    private void tapId(Activity activity, int id) {
        java.util.List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                v.performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no view " + id + " on " + activity);
    }

    /** Types into the field with this id in the topmost window that has it. */
    private void typeInto(Activity activity, int id, String text) {
        java.util.List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            TextView v = windows.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                v.setText(text);
                app.idle();
                return;
            }
        }
        throw new AssertionError("no field " + id + " on " + activity);
    }

    /** Taps the row of a list (an AdapterView) that shows this text, as a finger on the row does. */
    private void tapRow(Activity activity, String text) {
        View v = exactly(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no row \"" + text + "\" on " + activity);
        }
        while (!(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        app.idle();
    }

    private static View exactly(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = ((android.view.ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = exactly(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View shown(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = shown(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    @Test
    public void aTitleGivenThroughTheAddTitleDialogShowsOnThePostsDetail() throws Exception {
        Activity main = teamPage("author");
        app.click(main, R.id.add_new_style);
        Activity post = app.follow();
        app.type(post, R.id.postEditText, "Office moves next week");
        app.click(post, R.id.titleImageButton);                 // 添加标题
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.content)).setText("Moving day");
        dialog.findViewById(R.id.confirm_button).performClick();
        app.idle();
        app.click(post, R.id.view_head_btn);
        assertTrue(app.waitFor(post::isFinishing, 15000));
        app.back(post);
        Activity detail = openPost(main, "Office moves next week");
        assertTrue(showsSoon(detail, "Moving day"));
    }
}
