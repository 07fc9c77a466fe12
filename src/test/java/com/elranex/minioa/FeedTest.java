/*
 * Exercises the team feed on the team page's first tab, end to end under Robolectric. teamPage
 * registers an author and a voter account, builds a team and seeds posts according to fields that
 * a test sets before calling it, then signs one account in through the login screens. Tests then
 * write, vote, comment, edit, mark, forward, link and delete posts through the app's screens and
 * check shown text, toasts, adapters and the server's store. Some tests install server.beforeReply
 * to throw on a chosen path, which drops that reply, and reset it in finally. windows, tapText,
 * tapId and typeInto search from the topmost window down, so pop-ups and dialogs come before the
 * screen beneath.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.ui.AtActivity;
import com.elranex.minioa.ui.ImageSelectActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import stubserver.StubServer;

/**
 * The team feed, writing a post, a post's detail and its comments, on the team page's
 * first tab, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Each test gets its own driver, because JUnit 4 makes a new instance for each test.
     */
    private final AppDriver app = new AppDriver();
    /**
     * Set by teamPage; tests use it to reach the server's store and its beforeReply hook.
     */
    private StubServer server;
    /**
     * A suffix added to every user name, truename and team name made in the test, so accounts and
     * texts like "Avi"+n are distinct for each run.
     */
    private String n;
    /**
     * The author's token, mid and the team id, set by teamPage for the server calls the test makes
     * as the author.
     */
    private String authorToken;
    private int authorMid;
    private int tid;
    /** A post Ann made before the user opens the app (set before teamPage). */
    private String earlierPost;
    /**
     * Empty by default, so annPosted sends an empty jsondata when a test sets no vote.
     */
    private String earlierPostData = "";
    /** Ann's next post, written within the same second as the earlier one. */
    private String laterPost;
    /**
     * When true, teamPage writes role 3 into the voter's member record at the server.
     */
    private boolean voterIsAdmin;
    /** The team's type (cfg_vipteam) as its creator picked it: 4 a 客服 team. */
    private int vipteam;
    /** Ann's second team, Branch (set before teamPage), made after the feed's team. */
    private boolean annHasBranch;
    /** Posts Ann wrote with a picture each, {text, upload name} (set before teamPage). */
    private String[][] picturePosts = {};
    /** A 专题 (style 2) post Avi wrote (set before teamPage). */
    private String aviSpecialPost;

    @After
    public void tearDown() {
        // Closes all screens the test started before the static user is cleared.
        app.finish();
        // the process ends with the test: its signed-in member (static) does not outlive it
        com.elranex.minioa.dao.common.UIHelper.getUsersInfoUtil().clear();
    }

    /**
     * Each server reply here is parsed as one JSON object.
     */
    private static JsonObject call(String path, String form) throws Exception {
        return JsonParser.parseString(AppDriver.post(path, form)).getAsJsonObject();
    }

    /**
     * A password grant using the app's client id; all accounts in these tests share the password
     * "secret1".
     */
    private static String token(String user) throws Exception {
        return call("oauth2/access_token", "client_id=minioa_android&client_secret=7fe225ab756e08f5&grant_type=password&username="
                + user + "&password=secret1").get("access_token").getAsString();
    }

    /**
     * A new team that Ann (the author) created and Avi joined; who signs in through the app's login
     * screen lands on its team page.
     */
    private Activity teamPage(String who) throws Exception {
        // Keeps the server so the test can reach its store and hook later.
        server = AppDriver.server();
        // The last five digits of nanoTime; for example 1234567 gives "34567".
        n = String.valueOf(System.nanoTime() % 100000);
        call("register/create.json", "username=author" + n + "&password=secret1&truename=Ann" + n);
        call("register/create.json", "username=voter" + n + "&password=secret1&truename=Avi" + n);
        authorToken = token("author" + n);
        // vipteam is 0 unless the test set it, for example 4 for the type its comment names.
        JsonObject team = call("teams/createex.json", "teamname=Feed" + n + "&vipteam=" + vipteam + "&access_token=" + authorToken);
        tid = team.get("tid").getAsInt();
        authorMid = team.getAsJsonArray("members").get(0).getAsJsonObject().get("mid").getAsInt();
        // The voter joins by the team number; the join reply's newid is the voter's mid in this
        // team.
        int voterMid = call("teams/join.json", "teamnumber=" + team.get("teamnumber").getAsInt() + "&access_token=" + token("voter" + n)).get("newid").getAsInt();
        if (voterIsAdmin) {
            // Writes the role straight into the server's member record, so no settings screen is
            // needed.
            server.store.members.get(voterMid).addProperty("role", 3);   // made an admin (the team settings' job)
        }
        if (annHasBranch) {
            // A second team by the same author, made after the feed's team.
            call("teams/createex.json", "teamname=Branch" + n + "&access_token=" + authorToken);
        }
        if (aviSpecialPost != null) {
            // A top-level post of style 2 by the voter.
            call("statuses/post.json", "mid=" + voterMid + "&pid=0&category=4&topicid=0&style=2&content=" + URLEncoder.encode(aviSpecialPost, "UTF-8")
                    + "&access_token=" + token("voter" + n));
        }
        // Each picture post sends its upload name as filename.
        for (String[] p : picturePosts) {
            call("statuses/post.json", "mid=" + authorMid + "&pid=0&category=4&topicid=0&content=" + URLEncoder.encode(p[0], "UTF-8")
                    + "&filename=" + p[1] + "&access_token=" + authorToken);
        }
        // The earlier post's sid, or 0 when the test set none.
        int earlier = earlierPost == null ? 0 : annPosted(earlierPost, earlierPostData);
        if (laterPost != null) {
            // The later post is written second and then given the earlier post's adddate in the
            // store, so both share one time and only their order can rank them.
            server.store.statuses.get(annPosted(laterPost, "")).add("adddate", server.store.statuses.get(earlier).get("adddate"));
        }
        // who is the user-name prefix, "author" or "voter"; the privacy consent is accepted on the
        // way to the login screen.
        Activity main = app.login(app.acceptPrivacy(app.start(LoginPreActivity.class)), who + n, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** A post Ann wrote earlier (with jsondata, e.g. a vote), as her app sends it. */
    private int annPosted(String content, String jsondata) throws Exception {
        // A top-level post, category 4 and pid 0, with its jsondata URL-encoded; returns its sid.
        return call("statuses/post.json", "mid=" + authorMid + "&pid=0&category=4&topicid=0&content=" + URLEncoder.encode(content, "UTF-8")
                + "&jsondata=" + URLEncoder.encode(jsondata, "UTF-8") + "&access_token=" + authorToken).get("sid").getAsInt();
    }

    /** Waits until the screen shows this text. */
    private boolean showsSoon(Activity a, String text) {
        // Matches any shown text view containing the text, through shown, and gives up after 10 s.
        return app.waitFor(() -> shown(a.getWindow().getDecorView(), text) != null, 10000);
    }

    /** Taps a footer button of a post's detail and returns the post screen it opens. */
    private Activity postScreenFrom(Activity detail, int buttonId) throws Exception {
        // The footer button's screen must be the post editor.
        app.click(detail, buttonId);
        Activity post = app.follow();
        assertEquals(PostActivity.class, post.getClass());
        return post;
    }

    /** Types the text into the post screen, sends it and goes back once the screen has closed. */
    private void send(Activity post, String text) throws Exception {
        app.type(post, R.id.postEditText, text);
        app.click(post, R.id.view_head_btn);
        // The editor finishes once the server took the text; it gets 15 s.
        assertTrue(app.waitFor(post::isFinishing, 15000));
        app.back(post);
    }

    /** Opens the post showing this text from the team feed. */
    private Activity openPost(Activity main, String text) throws Exception {
        // Fails early if the feed never shows the post.
        assertTrue(showsSoon(main, text));
        tapRow(main, text);
        Activity detail = app.follow();
        assertEquals(WeiboDailyDetailActivity.class, detail.getClass());
        return detail;
    }

    /**
     * A new post with a mentioned member, a gallery picture and a topic shows all three in the
     * feed.
     */
    @Test
    public void aPostWithAPictureATopicAndAnAtMemberShowsInTheTeamFeed() throws Exception {
        Activity main = teamPage("author");
        // The topic is added at the server before the editor opens, so the topic picker can offer
        // it.
        call("statuses/addtopic.json", "mid=" + authorMid + "&teamid=" + tid + "&topicid=0&topicname=Trips&access_token=" + authorToken);
        app.click(main, R.id.add_new_style);
        Activity post = app.follow();
        assertEquals(PostActivity.class, post.getClass());
        app.type(post, R.id.postEditText, " spring outing photos");

        // The @ button sits behind the "more" button, which must be opened first.
        app.click(post, R.id.moreButton);                       // 更多, where @ is
        app.click(post, R.id.atImageButton);                    // @ a member
        Activity at = app.follow();
        assertEquals(AtActivity.class, at.getClass());
        assertTrue(showsSoon(at, "Avi" + n));
        tapRow(at, "Avi" + n);
        app.click(at, R.id.view_head_btn);
        app.back(at);

        // Puts a picture into the phone's gallery for the photo wall to list.
        AppDriver.pictureOnThePhone();                          // a picture from the gallery
        app.click(post, R.id.imgSelectButton);
        Activity wall = app.follow();
        assertEquals(PhotosWallActivity.class, wall.getClass());
        GridView grid = AppDriver.find(wall, R.id.photo_wall);
        // Waits until the wall lists more than one tile, then picks the tile at position 1.
        assertTrue(app.waitFor(() -> grid.getCount() > 1, 10000));
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        app.clickText(wall, "确定");
        app.back(wall);

        // Waits up to 5 s for the topic button; the result is ignored and the click follows
        // anyway.
        app.waitFor(() -> AppDriver.find(post, R.id.topicImageButton).getVisibility() == View.VISIBLE, 5000);
        app.click(post, R.id.topicImageButton);                 // the topic
        app.clickText(post, "Trips");
        app.click(post, R.id.view_head_btn);
        assertTrue(app.waitFor(post::isFinishing, 15000));
        app.back(post);

        // The feed row starts with the picked mention and then the typed text.
        assertTrue(showsSoon(main, "@Avi" + n + "  spring outing photos"));
        assertTrue(AppDriver.texts(main.getWindow().getDecorView(), R.id.topicname).contains("Trips"));
        GridView pictures = AppDriver.find(main, R.id.imagesgridview);
        // The row's picture grid holds the one picked picture.
        assertEquals(1, pictures.getAdapter().getCount());
    }

    /**
     * Picking from the wall a second time adds to the picture already picked instead of replacing
     * it.
     */
    @Test
    public void aPictureAddedLaterKeepsTheOnePickedBefore() throws Exception {
        Activity main = teamPage("author");
        app.click(main, R.id.add_new_style);
        Activity post = app.follow();
        AppDriver.twoPicturesOnThePhone();
        pickFromWall(post, 1);
        pickFromWall(post, 2);                                  // the image button again, for one more
        // Both picked pictures are in the editor's preview strip.
        assertEquals(2, AppDriver.<android.view.ViewGroup>find(post, R.id.imgSelectLinearLayout).getChildCount());
    }

    /** Opens the photo wall from the post screen, ticks the tile at this position and confirms. */
    private void pickFromWall(Activity post, int position) throws Exception {
        app.click(post, R.id.imgSelectButton);
        Activity wall = app.follow();
        GridView grid = AppDriver.find(wall, R.id.photo_wall);
        // Waits for more than two tiles, so positions 1 and 2 both exist.
        assertTrue(app.waitFor(() -> grid.getCount() > 2, 10000));
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        app.clickText(wall, "确定");
        app.back(wall);
    }

    /**
     * With equal times, the post written later must still come first.
     */
    @Test
    public void twoPostsWrittenInTheSameSecondShowNewestFirst() throws Exception {
        earlierPost = "Older of two";
        laterPost = "Newer of two";
        Activity main = teamPage("voter");
        assertTrue(showsSoon(main, "Older of two") && showsSoon(main, "Newer of two"));
        String shown = AppDriver.texts(main).toString();
        // Compares positions in the list of shown texts; the assertion message is that list.
        assertTrue(shown, shown.indexOf("Newer of two") < shown.indexOf("Older of two"));
    }

    /**
     * Options entered on the vote screen show under the post in the feed.
     */
    @Test
    public void aVoteWrittenWithAPostShowsItsOptionsInTheFeed() throws Exception {
        Activity main = teamPage("author");
        app.click(main, R.id.add_new_style);
        Activity post = app.follow();
        app.type(post, R.id.postEditText, "Lunch on Friday?");
        app.click(post, R.id.moreButton);                       // 更多, where 投票 is
        app.click(post, R.id.voteButton);
        Activity vote = app.follow();
        // The vote screen's container holds one row for each option; the first two rows' titles
        // are set directly.
        android.view.ViewGroup options = AppDriver.find(vote, R.id.container);
        ((TextView) options.getChildAt(0).findViewById(R.id.title)).setText("Noodles");
        ((TextView) options.getChildAt(1).findViewById(R.id.title)).setText("Dumplings");
        // The title bar's right text confirms the options and returns to the editor.
        app.click(vote, R.id.view_title_bar_text_right);
        app.back(vote);
        app.click(post, R.id.view_head_btn);
        assertTrue(app.waitFor(post::isFinishing, 15000));
        app.back(post);
        assertTrue(showsSoon(main, "Lunch on Friday?"));
        assertTrue(showsSoon(main, "Noodles"));
        assertTrue(showsSoon(main, "Dumplings"));
    }

    /**
     * An admin voter picks an option in the post's detail, votes, and sees the count and the
     * success toast.
     */
    @Test
    public void aSecondMemberVotesInThePostsDetailAndTheCountShows() throws Exception {
        earlierPost = "Lunch on Friday?";
        // A public vote with two options and no end date.
        earlierPostData = "{\"vote\":{\"publicresults\":1,\"enddate\":\"\",\"item\":[{\"content\":\"Noodles\"},{\"content\":\"Dumplings\"}]}}";
        voterIsAdmin = true;    // the post's parts take taps from a team admin only (WeiboBaseView.isAllowAction)
        Activity main = teamPage("voter");
        Activity detail = openPost(main, "Lunch on Friday?");
        assertTrue(showsSoon(detail, "Dumplings"));
        tapRow(detail, "Dumplings");
        tapText(detail, "投票");
        // The count line appears once the server has taken the vote.
        assertTrue(showsSoon(detail, "已有1人投票"));
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Vote, team and origin fields of a post survive a Parcel round trip; a comment's content
     * survives too.
     */
    @Test
    public void aPostsVoteTeamAndCommentSurviveTheParcelThatCarriesItToAnotherScreen() throws Exception {
        // A post parsed from JSON with a vote, its team, a fusionfrom origin and bbstype 2.
        Statuses post = throughParcel(new Statuses(new com.elranex.minioa.dao.common.JSON(JsonParser.parseString("{\"sid\":7,\"bbstype\":2,"
                + "\"vote\":{\"publicresults\":1,\"item\":[{\"itemtitle\":\"Noodles\"},{\"itemtitle\":\"Dumplings\"}]},"
                + "\"team\":{\"tid\":5,\"teamname\":\"Feed\"},\"fusionfrom\":{\"teamname\":\"Branch\",\"logo\":\"b.png\"}}").getAsJsonObject())));
        // The second option's title, the team name and the origin's logo are read back from the
        // copy.
        assertEquals("Dumplings", post.voteData.voteList.get(1).itemtitle);
        assertEquals("Feed", post.mTeam.teamname);
        assertEquals("b.png", post.fusionFromLogo);
        assertEquals(2, post.bbstype);
        // Screens that take posts as Serializable extras write them whole.
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(post);
        // JSON with a parentid is read as a comment; its text lands in the comment field.
        Statuses comment = throughParcel(new Statuses(new com.elranex.minioa.dao.common.JSON(
                JsonParser.parseString("{\"parentid\":7,\"content\":\"Great work\"}").getAsJsonObject())));
        assertEquals("Great work", comment.comment.content);
    }

    /** A copy of the post as the system hands it over in an Intent. */
    private static Statuses throughParcel(Statuses sent) {
        // The Parcel is filled, rewound to the start so reading begins at the first written value,
        // and recycled after the copy is made.
        android.os.Parcel p = android.os.Parcel.obtain();
        sent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Statuses got = Statuses.CREATOR.createFromParcel(p);
        p.recycle();
        return got;
    }

    /**
     * A vote whose end date has passed is refused, with no count shown.
     */
    @Test
    public void aVotePastItsEndDateIsRefused() throws Exception {
        earlierPost = "Picnic date?";
        earlierPostData = "{\"vote\":{\"publicresults\":1,\"enddate\":\"2020-01-01 18:00:00\",\"item\":[{\"content\":\"May\"},{\"content\":\"June\"}]}}";
        voterIsAdmin = true;
        Activity main = teamPage("voter");
        Activity detail = openPost(main, "Picnic date?");
        // The detail shows the end date cut to minutes.
        assertTrue(showsSoon(detail, "投票截止日期：2020-01-01 18:00"));
        tapRow(detail, "June");
        tapText(detail, "投票");
        assertTrue(app.waitFor(() -> "投票失败：投票已截止".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // No text containing "人投票" is shown, so no count line appeared.
        assertNull(shown(detail.getWindow().getDecorView(), "人投票"));
    }

    /**
     * A comment written from the post's detail shows in its list and raises the count to one.
     */
    @Test
    public void aCommentWrittenInThePostsDetailShowsInItsListAndCount() throws Exception {
        earlierPost = "Quarterly numbers are in";
        Activity main = teamPage("voter");
        Activity detail = openPost(main, "Quarterly numbers are in");
        send(postScreenFrom(detail, R.id.weibo_daily_detail_coment_layout), "Great work");
        assertTrue(showsSoon(detail, "Great work"));
        assertTrue(showsSoon(detail, "留言1条"));
    }

    /**
     * The author's edit from the detail replaces the text shown there.
     */
    @Test
    public void theAuthorEditsThePostAndTheDetailShowsTheNewText() throws Exception {
        earlierPost = "Meeting at 3";
        Activity main = teamPage("author");
        Activity detail = openPost(main, "Meeting at 3");
        send(postScreenFrom(detail, R.id.weibo_daily_detail_edit_layout), "Meeting at 4");
        assertTrue(showsSoon(detail, "Meeting at 4"));
    }

    /**
     * A backslash in the text must reach the edit screen unchanged and must not close it.
     */
    @Test
    public void aBackslashInThePostReachesTheEditScreenAsWritten() throws Exception {
        earlierPost = "Backup is on D:\\data\\new";
        Activity main = teamPage("author");
        Activity detail = openPost(main, "Backup is on D:\\data\\new");
        Activity edit = postScreenFrom(detail, R.id.weibo_daily_detail_edit_layout);
        assertFalse(edit.isFinishing());
        // The editor's field holds the text exactly as written.
        assertEquals("Backup is on D:\\data\\new", AppDriver.<TextView>find(edit, R.id.postEditText).getText().toString());
    }

    /**
     * An unclosed bracket must not cut off the text that follows it.
     */
    @Test
    public void anUnclosedBracketInThePostReachesTheEditScreenWithTheTextAfterIt() throws Exception {
        earlierPost = "Seats [row B are taken";
        Activity main = teamPage("author");
        Activity detail = openPost(main, "Seats [row B are taken");
        Activity edit = postScreenFrom(detail, R.id.weibo_daily_detail_edit_layout);
        assertEquals("Seats [row B are taken", AppDriver.<TextView>find(edit, R.id.postEditText).getText().toString());
    }

    /**
     * A parm extra that cannot be read closes the editor instead of crashing it.
     */
    @Test
    public void theEditScreenStartedWithABrokenParmClosesWithoutACrash() throws Exception {
        teamPage("author");                                   // the editor is a signed-in member's
        // The apostrophe inside the single-quoted title ends it early, so the parm cannot be read.
        Activity edit = app.start(PostActivity.class, new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), PostActivity.class)
                .putExtra("parm", "{goActivity:'PostActivityEdit',title:'Ann's plan'}"));
        assertTrue(edit.isFinishing());
    }

    /** A 专题's detail offers its author 编辑 in a 客服 team too, where the post's detail hides it. */
    @Test
    public void aSupportTeamMembersEditSavedAgainAfterAFailedSaveIsStillAskedToGoAsAComment() throws Exception {
        // The voter edits a style 2 post in a team of type 4; after a failed save, saving again
        // still asks the same confirmation question.
        vipteam = 4;                                            // a 客服 team: a member's edit is saved as a new comment
        aviSpecialPost = "Printer on floor 2 jams";
        Activity main = teamPage("voter");
        // A style 2 post opens SpecialDetailActivity, not the usual detail.
        tapRow(main, "Printer on floor 2 jams");
        Activity special = app.follow();
        assertEquals(com.elranex.minioa.ui.topic.SpecialDetailActivity.class, special.getClass());
        // The right title button opens a pop-up whose edit item opens the editor.
        app.click(special, R.id.view_title_bar_btn_right);
        app.tapInPopup("编 辑");
        Activity edit = app.follow();
        app.type(edit, R.id.postEditText, "Printer on floor 3 jams");
        server.beforeReply = path -> {                           // the network drops the save's reply
            if (path.endsWith("statuses/post.json")) {
                throw new IllegalStateException("connection lost");
            }
        };
        // The hook is reset in finally, so later server calls succeed even if an assertion here
        // fails.
        try {
            app.click(edit, R.id.view_head_btn);
            tapText(edit, "确定");                               // 编辑后的帖子将以新评论的方式显示
            // The save fails with the network-failure toast from the app's resources.
            assertTrue(app.waitFor(() -> edit.getString(R.string.network_submit_fail).equals(ShadowToast.getTextOfLatestToast()), 15000));
        } finally {
            server.beforeReply = path -> { };
        }
        app.click(edit, R.id.view_head_btn);                    // saved again
        // The confirmation text is looked for in every window, since it shows in a dialog above
        // the editor.
        assertTrue(windows(edit).stream().anyMatch(w -> shown(w, "编辑后的帖子将以新评论的方式显示") != null));
        tapText(edit, "确定");
        // With the hook reset, the second save succeeds and the editor closes.
        assertTrue(app.waitFor(edit::isFinishing, 15000));
    }

    /**
     * After the author deletes the post from its detail and goes back, the feed no longer shows
     * it.
     */
    @Test
    public void theAuthorDeletesThePostAndItLeavesTheFeed() throws Exception {
        earlierPost = "Wrong room booked";
        Activity main = teamPage("author");
        Activity detail = deletedInItsDetail(main, "Wrong room booked");
        app.back(detail);
        assertTrue(app.waitFor(() -> shown(main.getWindow().getDecorView(), "Wrong room booked") == null, 10000));
    }

    /** The author opens the post and deletes it there; the detail closes. */
    private Activity deletedInItsDetail(Activity main, String post) throws Exception {
        // Deleting asks for confirmation; the detail finishes once the server has deleted the
        // post.
        Activity detail = openPost(main, post);
        app.click(detail, R.id.weibo_daily_detail_del_layout);
        tapText(detail, "确定");
        assertTrue(app.waitFor(detail::isFinishing, 10000));
        return detail;
    }

    /** The feed takes a deletion from the detail on its own thread: the rows its list view counts stay those of its adapter. */
    @Test
    public void aPostDeletedInItsDetailLeavesTheFeedsAdapterAndRowsInStep() throws Exception {
        // The detail is closed but its result is not delivered, so the feed still shows the row.
        earlierPost = "Wrong room booked";
        Activity main = teamPage("author");
        Activity detail = deletedInItsDetail(main, "Wrong room booked");
        View v = shown(main.getWindow().getDecorView(), "Wrong room booked");
        // Climbs from the row's text to the feed's ListView.
        while (!(v instanceof android.widget.ListView)) {
            v = (View) v.getParent();
        }
        android.widget.ListView list = (android.widget.ListView) v;
        int before = list.getAdapter().getCount();
        // Hands the detail's result straight to the main screen, without running its looper
        // afterwards.
        org.robolectric.Shadows.shadowOf(main).receiveResult(detail.getIntent(), org.robolectric.Shadows.shadowOf(detail).getResultCode(),
                org.robolectric.Shadows.shadowOf(detail).getResultIntent());   // the feed gets the result; its thread runs nothing more
        // Polls every 20 ms for up to 10 s by sleeping instead of idling, so only work the result
        // started on its own can change the count.
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter().getCount() == before && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(before - 1, list.getAdapter().getCount());
        // The list view's count must match its adapter's, so the rows it lays out are the
        // adapter's rows.
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    /**
     * A post marked as a favourite in its detail shows in the favourites list on the personal
     * page.
     */
    @Test
    public void aFavouriteShowsInTheFavouritesList() throws Exception {
        earlierPost = "Style guide v2";
        Activity main = teamPage("voter");
        Activity detail = openPost(main, "Style guide v2");
        app.click(detail, R.id.weibo_daily_detail_favorite_layout);
        // The detail's count reads "收藏1人" after the mark.
        assertTrue(showsSoon(detail, "收藏1人"));
        detail.finish();
        app.back(detail);
        app.tapInLeftMenu(main, R.id.avastarImg);               // the left menu, its avatar: the personal page
        app.clickText(main, "更多");
        // The favourites row sits in the list under "更多".
        tapRow(main, "收藏");
        Activity favourites = app.follow();
        assertTrue(showsSoon(favourites, "Style guide v2"));
    }

    /**
     * Searching one word of a post finds it.
     */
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
        // The search field sits in a pop-up window over the search screen, so every window is
        // checked.
        assertTrue(app.waitFor(() -> windows(search).stream().anyMatch(w -> w.findViewById(R.id.searchEdit) != null
                && w.findViewById(R.id.searchEdit).isShown()), 5000));     // its search pop-up
        // Types into, and then taps in, the topmost window that shows the field and the button.
        typeInto(search, R.id.searchEdit, "review");
        tapId(search, R.id.search);
        assertTrue(showsSoon(search, "Budget review moved to Tuesday"));
    }

    /** The team's older distribution screen, when its request gets no answer: its spinner stops. */
    @Test
    public void theDistributionsSpinnerStopsWhenItsRequestFails() throws Exception {
        teamPage("author");
        server.beforeReply = path -> {                           // the network drops the distribution's reply
            if (path.endsWith("statuses/getbbsdistribution.json")) {
                throw new IllegalStateException("connection lost");
            }
        };
        try {
            // BBSDistribution is in this package; BBSDistributionActivity, started next, covers
            // the topics' page.
            Activity dist = app.start(BBSDistribution.class);
            assertTrue(app.waitFor(() -> dist.findViewById(R.id.scoreProgressBar).getVisibility() == View.GONE, 10000));
            Activity topics = app.start(com.elranex.minioa.ui.BBSDistributionActivity.class);   // the topics' 分布
            assertTrue(app.waitFor(() -> topics.findViewById(R.id.scoreProgressBar).getVisibility() == View.GONE, 10000));
        } finally {
            server.beforeReply = path -> { };
        }
    }

    /**
     * A name change sent while the search screen is open updates the left menu of the main screen
     * below it.
     */
    @Test
    public void aNameChangedWhileSearchIsOpenShowsInTheMainScreensMenu() throws Exception {
        Activity main = teamPage("voter");
        app.tapOnTeamPage(main, R.id.menuRight);
        assertTrue(app.waitFor(() -> AppDriver.texts(main).contains("搜索"), 10000));
        app.clickText(main, "搜索");
        assertEquals(com.elranex.minioa.ui.BbsSearchActivity.class, app.follow().getClass());
        // the user-info screen saves the new name and tells the other screens, as it does
        com.elranex.minioa.dao.common.UIHelper.getUsersInfoUtil().getUserInfo().truename = "Avi Renamed";
        // The event the user-info screen sends; idle lets main-thread subscribers handle it.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.elranex.minioa.EventBus.BusMessage("ACTIOIN_CHANGE_NAME"));
        app.idle();
        assertEquals("Avi Renamed", ((TextView) main.findViewById(R.id.nameTextView)).getText().toString());   // its left menu
    }

    /**
     * An empty post is refused by the editor with no call made, so nothing new shows in the feed.
     */
    @Test
    public void anEmptyPostIsRefusedByTheScreenWithNoCall() throws Exception {
        Activity main = teamPage("author");
        app.click(main, R.id.add_new_style);
        Activity post = app.follow();
        app.click(post, R.id.view_head_btn);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        app.back(post);
        // No row shows "刚刚", so no new post reached the feed.
        assertNull(shown(main.getWindow().getDecorView(), "刚刚"));   // no post in the feed
    }

    /**
     * A member picked in the @ picker shows under "最近@" the next time the picker opens.
     */
    @Test
    public void aMemberPickedInTheAtPickerShowsUnderRecentAtTheNextTime() throws Exception {
        Activity main = teamPage("author");
        java.util.concurrent.atomic.AtomicBoolean kept = new java.util.concurrent.atomic.AtomicBoolean();
        // compareAndSet only changes the flag from false, so it turns true at the first
        // setcommoncontact call and stays true after later calls.
        server.beforeReply = path -> kept.compareAndSet(false, path.endsWith("teams/setcommoncontact.json"));
        app.click(main, R.id.add_new_style);
        Activity post = app.follow();
        app.click(post, R.id.moreButton);                       // 更多, where @ is
        app.click(post, R.id.atImageButton);
        Activity at = app.follow();
        assertTrue(showsSoon(at, "Avi" + n));
        // The recent section is absent before any pick.
        assertNull(shown(at.getWindow().getDecorView(), "最近@"));
        tapRow(at, "Avi" + n);
        app.click(at, R.id.view_head_btn);
        app.back(at);
        // The pick reaches the server in the background after the picker has closed.
        assertTrue(app.waitFor(kept::get, 10000));                      // the picker sent the pick in the background
        server.beforeReply = path -> { };

        app.click(post, R.id.atImageButton);
        Activity again = app.follow();
        assertTrue(showsSoon(again, "最近@"));
        java.util.List<String> rows = AppDriver.texts(again);
        // The row right after the "最近@" header must be the picked member.
        assertEquals("Avi" + n, rows.get(rows.indexOf("最近@") + 1));
    }

    /** The windows on the phone's screen, bottom first: the activities', their dialogs' and pop-ups'. */
    private static java.util.List<View> windows(Activity activity) {
        // The shadow window manager lists every view added to windows, in the order they were
        // added.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
    }

    /** Taps the view showing this text in the topmost window that shows it (a pop-up, a dialog or the screen). */
    private void tapText(Activity activity, String text) {
        // Searches from the topmost window down; the first window that shows the exact text wins.
        java.util.List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = exactly(windows.get(i), text);
            if (v != null) {
                // Climbs from the text to the nearest clickable ancestor, so rows whose text view
                // takes no clicks still react.
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                AppDriver.seen(v).performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" on " + activity);
    }

    /** Taps the view with this id in the topmost window that has it. */
    private void tapId(Activity activity, int id) {
        // Matches the first shown view with the id, searching from the topmost window down.
        java.util.List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                AppDriver.seen(v).performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no view " + id + " on " + activity);
    }

    /** Types into the field with this id in the topmost window that has it. */
    private void typeInto(Activity activity, int id, String text) {
        // Sets the text directly, then idles so text watchers' posted work runs.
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

    /** Taps the row of a list (an AdapterView) that shows this text, as a finger on the row does (the list scrolled to it). */
    private void tapRow(Activity activity, String text) {
        // Scrolls first so the row exists, then finds its exact text.
        app.scrollTo(activity, text);
        View v = exactly(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no row \"" + text + "\" on " + activity);
        }
        // Climbs to the direct child of the AdapterView, the row itself, so the position and id
        // are that row's.
        while (!(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        app.idle();
    }

    /**
     * Matches the whole text only, checking each view's own visibility on the way down; children
     * are searched last first, so the child drawn on top wins.
     */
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

    /**
     * Matches text containing the given part and searches children in order; exactly is the
     * whole-text match.
     */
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

    /** Taps the detail's 更多 and the item of its menu. */
    private void fromMore(Activity detail, String item) {
        // The detail's "more" button opens a pop-up menu whose item is tapped by its text.
        app.click(detail, R.id.weibo_daily_detail_more_layout);
        app.tapInPopup(item);
    }

    /** Opens the post from the feed and marks it from its detail's 更多; answers the detail once the app toasts. */
    private Activity marked(Activity main, String post, String item, String toast) throws Exception {
        // Returns once the toast the mark produces shows, so the server has taken it.
        Activity detail = openPost(main, post);
        fromMore(detail, item);
        assertTrue(app.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000));
        return detail;
    }

    /** The list the topic panel's row opens, once it has loaded. */
    private Activity topicList(Activity main, String row) throws Exception {
        // The topic panel's row opens a topic list; waiting for the app's threads lets it load.
        app.tapOnTeamPage(main, R.id.menuRight);
        assertTrue(app.waitFor(() -> AppDriver.texts(main).contains(row), 10000));
        app.clickText(main, row);
        Activity list = app.follow();
        assertEquals(com.elranex.minioa.ui.topic.TopicListActivity.class, list.getClass());
        app.waitFor(AppDriver::appThreadsDone, 10000);
        return list;
    }

    /**
     * An admin's best mark shows the badge in the feed and puts the post under the best list until
     * it is cancelled.
     */
    @Test
    public void anAdminsBestPostIsListedUnderTheTopicPanelsBestUntilCancelled() throws Exception {
        earlierPost = "Checklist";
        Activity main = teamPage("author");
        Activity detail = marked(main, "Checklist", "设置精华", "设置精华成功");
        detail.finish();
        app.back(detail);
        // The feed's isbest view shows "精" once the mark is applied.
        assertTrue(app.waitFor(() -> AppDriver.texts(main.getWindow().getDecorView(), R.id.isbest).contains("精"), 10000));
        Activity best = topicList(main, "精华");
        assertTrue(showsSoon(best, "Checklist"));
        best.finish();
        app.back(best);

        // The same menu item cancels the mark; the list no longer holds the post.
        detail = marked(main, "Checklist", "取消精华", "取消成功");
        detail.finish();
        app.back(detail);
        best = topicList(main, "精华");
        assertNull(shown(best.getWindow().getDecorView(), "Checklist"));
    }

    /**
     * A top mark puts the older post ahead of the newer one in another member's feed.
     */
    @Test
    public void anAdminsTopPutsAnOlderPostFirstOnAnotherMembersFeed() throws Exception {
        earlierPost = "Older notice";
        laterPost = "Newer notice";
        Activity main = teamPage("author");
        marked(main, "Older notice", "置顶", "置顶成功");
        // Signs the author out and the voter in on the same app.
        Activity avi = app.login(app.signOut(main), "voter" + n, "secret1");
        assertTrue(showsSoon(avi, "Older notice") && showsSoon(avi, "Newer notice"));
        String shown = AppDriver.texts(avi).toString();
        assertTrue(shown, shown.indexOf("Older notice") < shown.indexOf("Newer notice"));
    }

    /**
     * A red-head mark shows the isred view on exactly one feed row.
     */
    @Test
    public void aRedHeadShowsOnTheFeed() throws Exception {
        earlierPost = "Holiday schedule";
        Activity main = teamPage("author");
        Activity detail = marked(main, "Holiday schedule", "设置红头", "设置成功");
        detail.finish();
        app.back(detail);
        assertTrue(app.waitFor(() -> AppDriver.texts(main.getWindow().getDecorView(), R.id.isred).size() == 1, 10000));
    }

    /**
     * A post recommended to a topic appears in that topic's list for another member.
     */
    @Test
    public void aRecommendedPostIsInTheTopicsList() throws Exception {
        earlierPost = "TrailMap";
        Activity main = teamPage("author");
        call("statuses/addtopic.json", "mid=" + authorMid + "&teamid=" + tid + "&topicid=0&topicname=Trips&access_token=" + authorToken);
        Activity detail = openPost(main, "TrailMap");
        // Recommending opens the topic picker, which must list the topic added above.
        fromMore(detail, "设置推荐");
        Activity topics = app.follow();
        assertEquals(com.elranex.minioa.ui.SelectTopicActivity.class, topics.getClass());
        assertTrue(app.waitFor(() -> AppDriver.texts(topics).contains("Trips"), 10000));
        app.clickText(topics, "Trips");
        app.back(topics);
        assertTrue(app.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Activity avi = app.login(app.signOut(main), "voter" + n, "secret1");
        // The panel row carries the topic's post count, "Trips(1)".
        Activity trips = topicList(avi, "Trips(1)");
        assertTrue(showsSoon(trips, "TrailMap"));
    }

    /**
     * In a team of type 4, a no-reply mark hides the comment button from other members.
     */
    @Test
    public void noRepliesHidesTheCommentItemFromAMember() throws Exception {
        vipteam = 4;                                            // a 客服 team
        earlierPost = "Ticket 1042: printer jam";
        Activity main = teamPage("author");
        marked(main, "Ticket 1042: printer jam", "禁止回复", "设置成功");
        Activity avi = app.login(app.signOut(main), "voter" + n, "secret1");
        Activity seen = openPost(avi, "Ticket 1042: printer jam");
        app.waitFor(AppDriver::appThreadsDone, 10000);
        assertEquals(View.GONE, AppDriver.find(seen, R.id.weibo_daily_detail_coment_layout).getVisibility());
    }

    /**
     * A plain post's detail hides both the sign and follow items.
     */
    @Test
    public void aPlainPostsDetailShowsNeitherSignNorFollow() throws Exception {
        earlierPost = "Parking lot closed Friday";
        Activity main = teamPage("voter");
        Activity detail = openPost(main, "Parking lot closed Friday");
        app.waitFor(AppDriver::appThreadsDone, 10000);
        assertEquals(View.GONE, AppDriver.find(detail, R.id.weibo_daily_detail_sign_layout).getVisibility());
        assertEquals(View.GONE, AppDriver.find(detail, R.id.weibo_daily_detail_attention_layout).getVisibility());
    }

    /**
     * A member who is not an admin is not offered the recommend item.
     */
    @Test
    public void aMemberWhoIsNoAdminIsOfferedNoRecommendOnAPost() throws Exception {
        earlierPost = "Canteen menu for May";
        Activity main = teamPage("voter");                      // Avi, an ordinary member
        Activity detail = openPost(main, "Canteen menu for May");
        app.waitFor(AppDriver::appThreadsDone, 10000);
        assertEquals(View.GONE, AppDriver.find(detail, R.id.weibo_daily_detail_recommend_layout).getVisibility());
    }

    /**
     * A post forwarded to the author's second team appears there with a label naming its origin
     * team and author.
     */
    @Test
    public void aPostForwardedToAnotherTeamIsOnThatTeamsFeed() throws Exception {
        earlierPost = "Office closed on Monday";
        annHasBranch = true;
        Activity main = teamPage("author");
        Activity detail = openPost(main, "Office closed on Monday");
        Activity forward = forwardScreen(detail);
        tapRow(forward, "Branch" + n);
        forwards(forward);
        detail.finish();
        app.back(detail);
        app.tapOnTeamPage(main, R.id.menuLeft);                 // the left menu: the other team
        assertTrue(app.waitFor(() -> AppDriver.texts(main).contains("Branch" + n), 10000));
        app.clickText(main, "Branch" + n);
        assertTrue(showsSoon(main, "Office closed on Monday"));
        // The forwarded post's origin label names the original team and author.
        assertTrue(showsSoon(main, "转发自-Feed" + n + "-Ann" + n));
    }

    /**
     * Dropping a picked team at once, before the strip's scroll to it runs, must leave the forward
     * screen working.
     */
    @Test
    public void aTeamPickedToForwardToAndDroppedAtOnceLeavesTheScreenWorking() throws Exception {
        earlierPost = "Fire drill at noon";
        annHasBranch = true;
        Activity main = teamPage("author");
        Activity forward = forwardScreen(openPost(main, "Fire drill at noon"));
        tapRow(forward, "Branch" + n);
        android.view.ViewGroup strip = AppDriver.find(forward, R.id.hscrolllayout);
        AppDriver.seen(strip.getChildAt(0)).performClick();    // its chip, tapped at once: the team dropped
        app.idle();
        // The strip is empty once the team is dropped.
        assertEquals(0, strip.getChildCount());
        app.waitFor(() -> false, 500);                          // the strip's scroll to the chip comes due
        assertFalse(forward.isFinishing());
        tapRow(forward, "Branch" + n);                          // picked again, and forwarded
        forwards(forward);
    }

    /** A post's 转发 screen, opened from its detail's more menu, once it lists Ann's branch team. */
    private Activity forwardScreen(Activity detail) throws Exception {
        // Both forward tests need the second team listed before a row can be tapped.
        app.click(detail, R.id.weibo_daily_detail_more_layout);
        app.tapInPopup("转发");
        Activity forward = app.follow();
        assertEquals(com.elranex.minioa.ui.ForwardBBSActivity.class, forward.getClass());
        assertTrue(showsSoon(forward, "Branch" + n));
        return forward;
    }

    /** Sends the post to the teams picked on the 转发 screen, confirming, until the server has taken it. */
    private void forwards(Activity forward) throws Exception {
        // Confirms the forward, then goes back before the server's toast shows.
        app.click(forward, R.id.view_head_btn);
        app.clickText(forward, "是");
        app.back(forward);
        assertTrue(app.waitFor(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /**
     * An admin links a seen post to another; the link shows in the detail, its picture pages on in
     * the viewer, and a long-press deletes it.
     */
    @Test
    public void anAdminLinksTwoPostsAndTheLinkIsOnTheDetailUntilDeleted() throws Exception {
        // Two posts with a picture each, which the link and viewer steps rely on.
        picturePosts = new String[][]{{"Blueprints", "blue.jpg"}, {"Seating", "seats.jpg"}};
        Activity main = teamPage("author");
        Activity seen = openPost(main, "Seating");        // the posts an admin saw are the ones to link
        int mid = com.elranex.minioa.dao.common.UIHelper.getUsersInfoUtil().getMember().mid;
        // Waits until the record of posts this member has seen holds one entry.
        assertTrue(app.waitFor(() -> com.elranex.minioa.util.FuncUtil.getScanBBsRecord(mid).getcount() == 1, 10000));
        seen.finish();
        app.back(seen);
        Activity detail = openPost(main, "Blueprints");
        app.click(detail, R.id.weibo_daily_detail_more_layout);
        app.tapInPopup("设置关联");
        Activity link = app.follow();
        assertTrue(showsSoon(link, "Seating"));
        tapRow(link, "Seating");
        app.click(link, R.id.view_title_bar_text_right);
        assertTrue(app.waitFor(link::isFinishing, 10000));
        app.back(link);
        detail.finish();
        app.back(detail);

        // The detail is opened anew, so the link shown comes from the server.
        Activity linked = openPost(main, "Blueprints");                  // opened again: the link comes from the server
        assertTrue(showsSoon(linked, "关联1条"));
        View row = exactly(linked.getWindow().getDecorView(), "Seating");
        assertTrue(row != null);
        // The first shown picture in the detail that opens the viewer.
        View picture = pictureOf(linked.getWindow().getDecorView());   // the viewer pages on to the linked post's picture
        AppDriver.seen(picture).performClick();
        Activity viewer = app.follow();
        android.support.v4.view.ViewPager pages = AppDriver.find(viewer, R.id.cvp_photo);
        // Two pages: this post's picture and the linked post's one.
        assertTrue(app.waitFor(() -> pages.getAdapter().getCount() == 2, 10000));
        viewer.finish();
        app.back(viewer);

        // Climbs to the link row so a long-press on it asks to delete the link.
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();                                 // 确定删除该条关联？
        app.idle();
        app.clickText(linked, "确定");
        assertTrue(app.waitFor(() -> shown(linked.getWindow().getDecorView(), "关联1条") == null, 10000));
        linked.finish();
        app.back(linked);
        Activity again = openPost(main, "Blueprints");
        assertTrue(app.waitFor(AppDriver::appThreadsDone, 10000));
        // After the delete and a fresh load, the link row is gone.
        assertNull(exactly(again.getWindow().getDecorView(), "Seating"));
    }

    /**
     * With no pictures passed in, the viewer finishes as it starts.
     */
    @Test
    public void theViewerOpenedWithoutPicturesClosesAtOnce() throws Exception {
        teamPage("voter");                                    // the viewer is a signed-in member's
        Activity viewer = app.start(ImageSelectActivity.class);
        assertTrue(viewer.isFinishing());
    }

    /**
     * Deleting a page while the last one still loads leaves two pages and keeps the viewer open.
     */
    @Test
    public void aPageDeletedInTheViewerWhileTheLastStillLoadsLeavesTheViewerWorking() throws Exception {
        teamPage("voter");                                    // the viewer is a signed-in member's
        Activity viewer;
        // Port 0 binds any free port; the socket is closed when the try block ends, right after
        // the delete.
        try (java.net.ServerSocket slow = new java.net.ServerSocket(0)) {     // answers only by closing
            viewer = app.start(ImageSelectActivity.class, new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ImageSelectActivity.class)
                    .putExtra("pic", "/sdcard/a.png,/sdcard/b.png,http://127.0.0.1:" + slow.getLocalPort() + "/c.png").putExtra("select", 1));
            app.click(viewer, R.id.imageButton);                // b deleted while c still loads
        }
        app.waitFor(AppDriver::appThreadsDone, 10000);
        app.idle();
        android.support.v4.view.ViewPager pages = AppDriver.find(viewer, R.id.cvp_photo);
        assertEquals(2, pages.getAdapter().getCount());
        assertFalse(viewer.isFinishing());
    }

    /**
     * An https address is passed to the image loader unchanged.
     */
    @Test
    public void aPictureAtAnHttpsAddressIsLoadedFromThatAddressInTheViewer() throws Exception {
        teamPage("voter");                                    // the viewer is a signed-in member's
        try (java.net.ServerSocket slow = new java.net.ServerSocket(0)) {     // answers only by closing
            String url = "https://127.0.0.1:" + slow.getLocalPort() + "/c.png";
            Activity viewer = app.start(ImageSelectActivity.class, new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ImageSelectActivity.class)
                    .putExtra("pic", url));
            android.support.v4.view.ViewPager pages = AppDriver.find(viewer, R.id.cvp_photo);
            android.widget.ImageView picture = pages.getChildAt(0).findViewById(R.id.pv_photo);
            String loading = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getLoadingUriForView(picture);
            // The loader's URI for the image view must start with the given https address.
            assertTrue(String.valueOf(loading), loading != null && loading.startsWith(url));
        }
    }

    /**
     * After the first video is deleted, the remaining page plays the second video with the
     * video/mp4 type.
     */
    @Test
    public void theVideoLeftAfterAnotherIsDeletedInTheViewerIsTheOnePlayed() throws Exception {
        teamPage("voter");                                    // the viewer is a signed-in member's
        String one = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "one.mp4").getPath();
        String two = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "two.mp4").getPath();
        java.util.ArrayList<com.elranex.minioa.widget.choosephotos.LoadedImage> videos = new java.util.ArrayList<>();
        // Two video items in the cache directory, one for each path in the pic extra.
        videos.add(new com.elranex.minioa.widget.choosephotos.LoadedImage(null, one, "", 0, false, "video", 1, null, "", 1));
        videos.add(new com.elranex.minioa.widget.choosephotos.LoadedImage(null, two, "", 0, false, "video", 1, null, "", 2));
        Activity viewer = app.start(ImageSelectActivity.class, new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ImageSelectActivity.class)
                .putExtra("pic", one + "," + two).putParcelableArrayListExtra("img", videos));
        app.click(viewer, R.id.imageButton);                    // the first video deleted
        android.support.v4.view.ViewPager pages = AppDriver.find(viewer, R.id.cvp_photo);
        View play = pages.getChildAt(0).findViewById(R.id.pb_play);       // the page's play mark
        assertTrue(play.isShown());
        play.performClick();
        // The intent the play mark started, read from the application's shadow.
        android.content.Intent player = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(player), player.getData().toString().endsWith("two.mp4"));
        assertEquals("video/mp4", player.getType());            // so a video player takes it
    }

    /** The first picture a post's detail shows (an image that opens the viewer). */
    private static View pictureOf(View v) {
        // An image counts only when it has a content description and a click listener and is
        // shown; the search is depth-first in child order.
        if (v instanceof android.widget.ImageView && v.getContentDescription() != null && v.hasOnClickListeners() && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = pictureOf(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A title entered in the add-title dialog shows on the post's detail.
     */
    @Test
    public void aTitleGivenThroughTheAddTitleDialogShowsOnThePostsDetail() throws Exception {
        Activity main = teamPage("author");
        app.click(main, R.id.add_new_style);
        Activity post = app.follow();
        app.type(post, R.id.postEditText, "Office moves next week");
        app.click(post, R.id.moreButton);                       // 更多, where 添加标题 is
        app.click(post, R.id.titleImageButton);                 // 添加标题
        // The add-title dialog is the one the shadow saw last; its content field is set directly
        // before the confirm tap.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.content)).setText("Moving day");
        AppDriver.seen(dialog.findViewById(R.id.confirm_button)).performClick();
        app.idle();
        app.click(post, R.id.view_head_btn);
        assertTrue(app.waitFor(post::isFinishing, 15000));
        app.back(post);
        Activity detail = openPost(main, "Office moves next week");
        assertTrue(showsSoon(detail, "Moving day"));
    }
}
