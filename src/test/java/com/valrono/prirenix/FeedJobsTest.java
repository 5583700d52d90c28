/*
 * End-to-end Robolectric tests that start the app through an AppDriver, seed notes, comments and
 * game follows by calling app.server with a user id, then drive the screens by clicks, pulls and
 * scrolls and check what the visible views show. Data is mostly seeded before the test reaches
 * MainActivity, because the pages fetch on open; data posted later only shows after a pull-down
 * refresh or after leaving a tab and coming back to it. The view lookups (find, row, shown, notes,
 * all) go through visit, which walks only views that are shown and have a visible rectangle on
 * screen. As a result, off-screen rows and hidden pager pages count as absent until a scroll or
 * tab brings them in.
 */
package com.valrono.prirenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.activity.BucketDiagramListActivity;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.activity.HomeGameActivity;
import com.valrono.prirenix.activity.HotActiveActivity;
import com.valrono.prirenix.activity.LoginRegistActivity;
import com.valrono.prirenix.activity.MainActivity;
import com.valrono.prirenix.activity.RankListActivity;
import com.valrono.prirenix.activity.StarUserActivity;
import com.valrono.prirenix.activity.TopicDetailActivity;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.activity.WebViewActivity;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.component.MoreTab;
import com.valrono.prirenix.component.active.HotActiveItem;
import com.valrono.prirenix.component.bucket.HotBucketItem;
import com.valrono.prirenix.component.danmu.DanmuItem;
import com.valrono.prirenix.component.game.GameInfoItem;
import com.valrono.prirenix.component.game.GameInfoItem2;
import com.valrono.prirenix.component.game.HotGameItem;
import com.valrono.prirenix.component.note.HomeNoteItem;
import com.valrono.prirenix.component.note.RankListNoteItem2;
import com.valrono.prirenix.component.note.VideoNoteItem;
import com.valrono.prirenix.component.topic.TopicItem;
import com.valrono.prirenix.component.user.UserInfoItem;
import com.valrono.prirenix.component.user.UserInfoItem2;
import com.valrono.prirenix.video.IjkVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The home feeds, game circles, the discovery page, events, fight pics, star
 * users, rankings and the comment danmaku, from the app's start against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FeedJobsTest {
    /**
     * Driver shared by the tests and helpers; app.server is the endpoint the seeding helpers call
     * directly.
     */
    private AppDriver app;

    @Before
    public void setUp() {
        // A new driver for every test, so no test sees another test's seeded notes, follows or
        // account.
        app = new AppDriver();
    }

    @Test
    public void homeFeedShowsFollowedGamesAndTopicsNewestFirstAndPages() throws Exception {
        // 22 notes in game 102 make the followed feed need more than one page; the assertions
        // below expect a first page of 21 rows, so the 22nd row comes only after scrolling to the
        // end.
        for (int i = 1; i <= 22; i++) {
            post(3, 102, "消消乐截图" + i);
        }
        post(3, 103, "#晒截图# 今日最佳");
        // The user registers before following anything, so the followed feed starts empty and
        // shows its "no subscriptions" text.
        Activity main = registerToMain();
        assertTrue(app.texts(main).contains(main.getString(R.string.no_sub_new)));

        // "subscribe" leads to the game circles, where the user follows a game
        app.click(main, R.id.no_data_click_btn_view);
        // The click moves a pager, and the pager only scrolls to the new page once a frame is
        // drawn, so the row below would otherwise not be on screen for row() to find.
        frame(main);
        tap(row(main, GameInfoItem.class, "方块消消乐").findViewById(R.id.right_btn));
        // Waited for, not checked at once, because the follower count changes only after the
        // follow request comes back.
        assertTrue(app.waitFor(() -> has(row(main, GameInfoItem.class, "方块消消乐"), "1人订阅")));

        tab(main, R.id.subscribe);
        AbsListView list = shown(main, R.id.listview);
        assertTrue(app.waitFor(() -> notes(list).size() > 0));
        // Newest first: the last note posted, number 22, heads the list.
        assertEquals("消消乐截图22", notes(list).get(0));
        scrollToEnd(list);
        // 21 rows before the scroll, 22 after, showing that the footer loaded the second page;
        // rows() leaves the header and the footer out of the count.
        assertTrue("next page", app.waitFor(() -> rows(list) == 22));
        scrollToEnd(list);
        List<String> last = notes(list);
        assertEquals("消消乐截图1", last.get(last.size() - 1));

        // Posted after the feed loaded, so it can only show up through the pull-down refresh
        // below.
        post(3, 102, "消消乐截图23");
        scrollToTop(list);
        app.pullDown(shown(main, R.id.layout_ptr));
        assertTrue("refreshed", app.waitFor(() -> "消消乐截图23".equals(notes(list).get(0))));
        // The refresh reloads just the first page: 23 notes exist, but only 21 rows are kept, and
        // the second page is dropped until the user scrolls again.
        assertEquals(21, rows(list));

        // no followed topic yet: the topic page offers topics to follow
        tab(main, R.id.topic);
        tap(row(main, TopicItem.class, "#晒截图#").findViewById(R.id.follow_btn));
        assertTrue("topic notes", app.waitFor(() -> notes(main).contains("#晒截图# 今日最佳")));
    }

    @Test
    public void gameCirclesShowFollowerCountsAndOpenTheGamePage() throws Exception {
        // Game 101 gets two followers (users 2 and 3) and game 103 one, which the circle rows
        // later show as "2人订阅" and "1人订阅".
        follow(2, 101);
        follow(3, 101);
        follow(3, 103);
        Activity main = guestToMain();
        RecyclerView hot = shown(main, R.id.load_more_recycler);
        // The hot list is a RecyclerView that lays out only visible rows, so it is scrolled until
        // a HotGameItem for this game is on screen.
        scrollUntil(hot, () -> find(main.getWindow().getDecorView(), HotGameItem.class, "星河远征") != null);
        // The loop keeps the last HotGameItem that visit reaches in parent-first order; that item
        // is the one whose icon opens the game circles.
        HotGameItem more = null;
        for (View item : all(main, HotGameItem.class)) {
            more = (HotGameItem) item;
        }
        // The icon background is what the test expects to take the click; tap() fails if no click
        // listener runs.
        tap(more.findViewById(R.id.icon_bg));
        Activity circles = app.follow();
        assertTrue(circles instanceof HomeGameActivity);
        assertTrue(app.waitFor(() -> find(circles.getWindow().getDecorView(), GameInfoItem.class, "方块消消乐") != null));
        AbsListView games = shown(circles, R.id.game_list);
        scrollToEnd(games);
        assertTrue(has(row(circles, GameInfoItem.class, "星河远征"), "2人订阅"));
        assertTrue(has(row(circles, GameInfoItem.class, "剑与城堡"), "1人订阅"));

        tap(row(circles, GameInfoItem.class, "星河远征"));
        Activity game = app.follow();
        assertTrue(game instanceof GameDetailActivity);
        // The game page gets its game as the data_id query parameter of the intent's URI; 101 is
        // the id the follows above used.
        assertEquals("101", game.getIntent().getData().getQueryParameter("data_id"));
    }

    @Test
    public void discoveryHotPageShowsBannersEventsTopicsGamesGuidesAndRecentNotes() throws Exception {
        for (int i = 0; i < 22; i++) { // 24 notes: the three oldest on the grid's second page
            post(2 + i % 2, 101, "旧帖" + i);
        }
        // Posted after the 22 older notes, so it is newer than all of them but older than the
        // game-102 note that follows.
        post(2, 101, "每日攻略");
        post(3, 102, "消消乐截图");
        Activity main = guestToMain();
        RecyclerView hot = shown(main, R.id.load_more_recycler);
        List<String> seen = new ArrayList<>();
        // Texts are collected on every scroll step, because rows scrolled past leave the screen
        // and visit would no longer see them.
        scrollUntil(hot, () -> {
            seen.addAll(app.texts(main));
            return seen.contains("消消乐截图") && seen.contains("每日攻略");
        });
        for (String text : new String[] { "今日斗图", "星河远征", "方块消消乐", "剑与城堡", "今日话题 #晒截图#",
                "消消乐挑战赛", "星河远征基础操作一览", "方块消消乐第50关三星" }) {
            assertTrue(text + " in " + seen, seen.contains(text));
        }
        // The indicator has one child per banner page; two pages are expected.
        assertEquals("banner pages", 2, ((ViewGroup) main.findViewById(R.id.indicator)).getChildCount());
        // the newest note first in the grid
        assertTrue(seen.indexOf("消消乐截图") < seen.indexOf("每日攻略"));
        // "旧帖0" is the oldest of the 24 notes, so it appears only once the grid has loaded its
        // second page at the bottom.
        scrollUntil(hot, () -> app.texts(main).contains("旧帖0"));
    }

    @Test
    public void eventPopUpOpensItsLinkAndTheEventListOpensEvents() throws Exception {
        Activity main = guestToMain();
        // The pop-up's picture is inside a container that takes the click, so the parent of
        // active_img is tapped.
        tap((View) shown(main, R.id.active_img).getParent()); // the pop-up's picture

        Activity topic = app.follow();
        assertTrue(topic instanceof TopicDetailActivity);
        assertEquals("202", topic.getIntent().getData().getQueryParameter("data_id"));

        // Going back from the topic page returns to MainActivity, now without the pop-up, so the
        // hot list can be scrolled.
        Activity home = app.back();
        RecyclerView hot = shown(home, R.id.load_more_recycler);
        scrollUntil(hot, () -> find(home.getWindow().getDecorView(), MoreTab.class, "最新活动") != null);
        more(row(home, MoreTab.class, "最新活动"));
        Activity events = app.follow();
        assertTrue(events instanceof HotActiveActivity);
        assertTrue(app.waitFor(() -> find(events.getWindow().getDecorView(), HotActiveItem.class, "消消乐挑战赛") != null));
        tap(row(events, HotActiveItem.class, "消消乐挑战赛"));
        Activity event = app.follow();
        assertTrue(event instanceof TopicDetailActivity);
        assertEquals("203", event.getIntent().getData().getQueryParameter("data_id"));
    }

    @Test
    public void fightPicsOpenInTheWebView() throws Exception {
        Activity main = guestToMain();
        // The event pop-up covers the page on a guest start and is closed before tapping anything
        // beneath it.
        app.click(main, R.id.close);
        app.click(main, R.id.hot_bucket_diagram);
        Activity pics = app.follow();
        assertTrue(pics instanceof BucketDiagramListActivity);
        assertTrue(app.waitFor(() -> find(pics.getWindow().getDecorView(), HotBucketItem.class, "开心") != null));
        AbsListView list = shown(pics, R.id.list_view);
        // The first two list children are compared because the list is newest first: "无奈" was
        // posted after "开心".
        assertTrue("newest first", has(list.getChildAt(0), "无奈") && has(list.getChildAt(1), "开心"));
        tap(row(pics, HotBucketItem.class, "开心"));
        Activity web = app.follow();
        assertTrue(web instanceof WebViewActivity);
        // A fight pic opens its picture URL in WebViewActivity, passed as the EXTRA_URL string
        // extra.
        assertEquals("http://pic.cdn.example/f1.png", web.getIntent().getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void starUsersCanBeFollowedAndTheirNotesReachTheHomeFeed() throws Exception {
        post(2, 101, "每日攻略");
        Activity main = registerToMain();
        // The account's id is read after registration so the test can ask the server for this
        // user's follows.
        long me = AccountManager.getInsatnce().getAccountInfo().getUserId();
        tab(main, R.id.attention);
        assertTrue(app.texts(main).contains(main.getString(R.string.no_follow_note_new)));
        // The empty attention page's button leads to the star users.
        tap(shown(main, R.id.no_data_click_btn_view));
        Activity stars = app.follow();
        assertTrue(stars instanceof StarUserActivity);
        assertTrue(app.waitFor(() -> find(stars.getWindow().getDecorView(), UserInfoItem.class, "攻略达人") != null));
        assertTrue(app.texts(stars).contains("截图小王"));
        tap(row(stars, UserInfoItem.class, "攻略达人").findViewById(R.id.right_btn));
        assertTrue("followed", app.waitFor(() -> row(stars, UserInfoItem.class, "攻略达人").findViewById(R.id.right_btn).isSelected()));
        // The follow is checked on the server as well, through user/getFollows for this user, so
        // the selected button alone is not trusted as proof.
        JSONObject params = new JSONObject();
        params.put("userId", me);
        assertEquals("攻略达人", ok(app.server.call(me, "user/getFollows", params)).getJSONArray("userExts")
                .getJSONObject(0).getString("nickName"));

        // Tapping the row outside its button opens that user's page rather than following.
        tap(row(stars, UserInfoItem.class, "截图小王"));
        assertTrue(app.follow() instanceof UserCenterActivity);
        app.back();
        Activity home = app.back();
        // Two backs return past StarUserActivity to MainActivity, where the attention feed now
        // holds the followed user's note "每日攻略".
        assertTrue("attention feed", app.waitFor(() -> notes(home).contains("每日攻略")));
    }

    @Test
    public void rankingsOfUsersGamesAndNotesByWeekMonthAndTotal() throws Exception {
        // Game 103 gets two followers (users 2 and 3) and game 101 one, so "剑与城堡" ranks first with
        // a count of 2.
        follow(2, 103);
        follow(3, 103);
        follow(2, 101);
        post(3, 102, "消消乐截图1");
        post(3, 102, "消消乐截图2");
        post(2, 101, "每日攻略");
        // User 3 posts three notes in all ("消消乐截图1", "消消乐截图2" and "星河截图"), which is the count 3
        // the user rankings check; the one comment puts "星河截图" at the top of the note ranking.
        comment(2, post(3, 101, "星河截图"), "好图");
        Activity main = guestToMain();
        app.click(main, R.id.close);
        tab(main, R.id.rank_list_tab);
        // The rank page's sections sit below one another, so later items are brought on screen
        // with reveal() before they are checked.
        assertTrue(app.waitFor(() -> has(shown(main, R.id.rank_user_item1), "截图小王")));
        assertTrue(has(reveal(main, R.id.rank_game_item1), "剑与城堡"));
        assertTrue(has(reveal(main, R.id.rank_list_note_item1), "星河截图"));

        more(reveal(main, R.id.tab_rank_user));
        Activity users = app.follow();
        assertTrue(users instanceof RankListActivity);
        assertTrue(app.waitFor(() -> find(users.getWindow().getDecorView(), UserInfoItem2.class, "截图小王") != null));
        assertEquals("截图小王", names(users).get(0));
        // The same count of 3 is expected in the week, month and total tabs, because every note
        // was posted during the test.
        assertTrue(has(row(users, UserInfoItem2.class, "截图小王"), users.getString(R.string.user_note_week_count, 3)));
        tab(users, R.id.month);
        assertTrue(has(row(users, UserInfoItem2.class, "截图小王"), users.getString(R.string.user_note_month_count, 3)));
        tab(users, R.id.total);
        assertTrue(has(row(users, UserInfoItem2.class, "截图小王"), users.getString(R.string.user_note_count, 3)));
        // finish() closes the list so that the rank page under it is the closed-over activity the
        // next step reads from app.closed().
        users.finish();

        // Each rank list is opened from the rank page, which sits under the finished list.
        more(reveal(app.closed(), R.id.tab_rank_game));
        Activity games = app.follow();
        assertTrue(app.waitFor(() -> find(games.getWindow().getDecorView(), GameInfoItem2.class, "剑与城堡") != null));
        assertTrue(has(row(games, GameInfoItem2.class, "剑与城堡"), games.getString(R.string.game_subscribe_week_count, 2)));
        tab(games, R.id.total);
        assertTrue(has(row(games, GameInfoItem2.class, "剑与城堡"), games.getString(R.string.game_subscribe_count2, 2)));
        games.finish();

        more(reveal(app.closed(), R.id.tab_rank_note));
        Activity notes = app.follow();
        assertTrue(app.waitFor(() -> find(notes.getWindow().getDecorView(), RankListNoteItem2.class, "星河截图") != null));
        tab(notes, R.id.month);
        assertTrue(app.waitFor(() -> find(notes.getWindow().getDecorView(), RankListNoteItem2.class, "星河截图") != null));
    }

    @Test
    public void danmakuShowsCommentsOverImagesAndVideosAndClosesForANote() throws Exception {
        // A video note from user 3; post() registers its URL with ShadowMediaPlayer so the player
        // can prepare and play it.
        JSONObject video = post(3, 102, "一段视频", "http://video.cdn.example/v1.mp4");
        comment(2, video, "开场好看");
        JSONObject picture = post(3, 102, "消消乐截图");
        comment(2, picture, "好图");
        comment(1, picture, "欢迎");
        Activity main = registerToMain();
        // The follow is made on the server, not through the UI, so the followed feed only shows it
        // once the feed is reloaded by switching tabs away and back.
        follow(AccountManager.getInsatnce().getAccountInfo().getUserId(), 102); // on another device
        tab(main, R.id.attention);
        tab(main, R.id.subscribe);
        assertTrue(app.waitFor(() -> find(main.getWindow().getDecorView(), HomeNoteItem.class, "消消乐截图") != null));
        HomeNoteItem item = row(main, HomeNoteItem.class, "消消乐截图");
        ViewGroup danmu = item.findViewById(R.id.danmu_view);
        assertTrue("bubbles", app.waitFor(() -> bubbles(danmu).containsAll(Arrays.asList("好图", "欢迎"))));
        for (int i = 0; i < danmu.getChildCount(); i++) { // each bubble as wide as its text, over the picture
            View bubble = danmu.getChildAt(i);
            assertTrue(bubble.getLeft() + ".." + bubble.getRight(), !(bubble instanceof DanmuItem)
                    || bubble.getLeft() >= 0 && bubble.getRight() <= danmu.getWidth());
        }

        // Toggling switches the button from selected to not selected, and the bubbles are expected
        // to be cleared.
        tap(item.findViewById(R.id.danmu_toggle_btn));
        assertTrue("closed", app.waitFor(() -> !item.findViewById(R.id.danmu_toggle_btn).isSelected()));
        // Five seconds of clock time let any bubble animation or timer run out before the check
        // that none is left.
        app.advance(5000);
        assertTrue(bubbles(danmu).toString(), bubbles(danmu).isEmpty());
        // Closing danmaku also posts a "closeDanmu" event to the server, which arrives
        // asynchronously, so the check waits.
        assertTrue(app.waitFor(() -> app.server.events().stream().anyMatch(e -> "closeDanmu".equals(e.getString("eventId")))));

        // the video note below: its comments cross the video as it plays
        scrollToEnd(shown(main, R.id.listview));
        VideoNoteItem videoItem = row(main, VideoNoteItem.class, "一段视频");
        tap(videoItem.findViewById(R.id.center_play));
        // A dialog asks before playing off Wi-Fi; the test clicks its "play anyway" button.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_wifi_prompt_playing).performClick(); // not on Wi-Fi: play anyway
        assertTrue("plays", app.waitFor(((IjkVideoView) videoItem.findViewById(R.id.video_view))::isPlaying));
        // Half a second into a video whose comment is placed at its start, only that one comment
        // is expected to be drawn.
        app.advance(500);
        assertEquals(Collections.singletonList("开场好看"), drawn(videoItem.findViewById(R.id.danmu_view)));

        // a newer video note arrives on a refresh; the row that played the first one shows it and plays it
        post(3, 102, "新视频", "http://video.cdn.example/v2.mp4");
        scrollToTop(shown(main, R.id.listview));
        app.pullDown(shown(main, R.id.layout_ptr));
        assertTrue("refreshed", app.waitFor(() -> notes(main).indexOf("新视频") == 0));
        VideoNoteItem newItem = row(main, VideoNoteItem.class, "新视频");
        // assertSame shows that the list reused the same row view for the new note after the
        // refresh, so playback has to start afresh in a recycled row.
        assertSame(videoItem, newItem);
        tap(newItem.findViewById(R.id.center_play));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_wifi_prompt_playing).performClick();
        assertTrue("new video plays", app.waitFor(((IjkVideoView) newItem.findViewById(R.id.video_view))::isPlaying));
    }

    // ---------- rules and error paths the jobs rest on ----------

    @Test
    public void guestHomeFeedAsksToLogIn() {
        Activity main = guestToMain();
        app.click(main, R.id.close);
        tab(main, R.id.home_page);
        // A guest has no subscriptions, so the home page shows the empty-subscribe text and a
        // button that leads to the login screen.
        assertTrue(app.texts(main).contains(main.getString(R.string.empty_subscribe_content_text)));
        app.click(main, R.id.empty_btn);
        assertTrue(app.follow() instanceof LoginRegistActivity);
    }

    @Test
    public void feedKeepsItsNotesWhenTheServerFailsAndAnEmptyFailedPageSaysNothingToShow() throws Exception {
        post(3, 102, "消消乐截图");
        Activity main = registerToMain();
        // Follows game 102 from outside the UI, as in the danmaku test, so the feed has to be
        // reloaded by switching tabs.
        follow(AccountManager.getInsatnce().getAccountInfo().getUserId(), 102); // on another device
        // an empty page reloads when shown again
        tab(main, R.id.attention);
        tab(main, R.id.subscribe);
        assertTrue(app.waitFor(() -> notes(main).contains("消消乐截图")));

        // With the server stopped, every request fails from here on.
        app.server.stop();
        app.pullDown(shown(main, R.id.layout_ptr));
        app.settle();
        // A failed refresh leaves the notes already shown in place.
        assertEquals(Collections.singletonList("消消乐截图"), notes(main));
        tab(main, R.id.attention);
        // The attention page never loaded, so its failed load shows "nothing to show" rather than
        // the "follow someone" hint.
        assertTrue(app.waitFor(() -> app.texts(main).contains(main.getString(R.string.nothing_to_show))));
        assertFalse(app.texts(main).contains(main.getString(R.string.no_follow_note_new)));
    }

    @Test
    public void eventPopUpShowsOncePerPeriod() {
        Activity main = guestToMain();
        app.click(main, R.id.close);
        // Closed, the pop-up is either gone from the tree or no longer shown.
        assertTrue(main.findViewById(R.id.active_img) == null || !main.findViewById(R.id.active_img).isShown());

        // The second launch runs 3 seconds of clock time, passing the start screen before reaching
        // the login wall.
        app.launch();
        app.advance(3000);
        Activity login = app.follow();
        app.click(login, R.id.casual_look);
        Activity again = app.follow();
        assertTrue(app.waitFor(() -> find(again.getWindow().getDecorView(), View.class, "今日斗图") != null));
        app.settle();
        // On the second start the pop-up is never added, although the discovery page has loaded.
        assertTrue(again.findViewById(R.id.active_img) == null);
    }

    // ---------- helpers ----------

    /** That user posts a picture note in the game: its noteId. */
    private JSONObject post(long userId, long gameId, String content) throws Exception {
        return post(userId, gameId, content, null);
    }

    /** With a video URL, a video note the device can play (10 s). */
    private JSONObject post(long userId, long gameId, String content, String videoUrl) throws Exception {
        // Every note carries one picture attachment, 96 by 48, with a fixed bucket and file name.
        JSONObject attach = new JSONObject();
        attach.put("bucket", "prirenix-pic");
        attach.put("attachmentUrl", "s1.png");
        attach.put("attachmentWidth", 96);
        attach.put("attachmentHeight", 48);
        if (videoUrl != null) {
            attach.put("tag", NoteInfo.TAG_VIDEO);
            attach.put("videoUrl", videoUrl);
            // MediaInfo(10000, 0) gives the URL a 10000 ms duration and no preparation delay under
            // Robolectric.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        JSONObject note = new JSONObject();
        note.put("gameId", gameId);
        note.put("content", content);
        note.put("noteAttaches", Collections.singletonList(attach));
        // Returns the reply's "data" object, from which comment() reads noteId.
        return ok(app.server.call(userId, "note/post", note)).getJSONObject("data");
    }

    /** That user comments on the note, placed over its picture (at the start of a video). */
    private void comment(long userId, JSONObject note, String content) throws Exception {
        JSONObject c = new JSONObject();
        c.put("objectId", note.getLongValue("noteId"));
        c.put("content", content);
        // Every comment is placed at the same spot, 0.3 across and 0.4 down, and shown to the
        // right.
        c.put("axisX", 0.3);
        c.put("axisY", 0.4);
        c.put("axisDisplay", "right");
        ok(app.server.call(userId, "comment/post", c));
    }

    /** That user follows the game. */
    private void follow(long userId, long gameId) throws Exception {
        JSONObject f = new JSONObject();
        f.put("gameId", gameId);
        // follow set to 1 makes it a follow, not an unfollow.
        f.put("follow", 1);
        ok(app.server.call(userId, "game/follow", f));
    }

    private static JSONObject ok(JSONObject reply) {
        // The reply must have success "1"; the whole reply is the failure message, so a failed
        // seed shows the server's answer.
        assertEquals(reply.toString(), "1", reply.getString("success"));
        return reply;
    }

    /**
     * First start, "随便看看" on the login wall, MainActivity as a guest on the discovery page, with
     * the event pop-up over it.
     */
    private Activity guestToMain() {
        // toLoginWall brings up the login screen of a first start; "随便看看" skips logging in.
        Activity login = app.toLoginWall();
        app.click(login, R.id.casual_look);
        Activity main = app.follow();
        assertTrue(main instanceof MainActivity);
        assertTrue("guest joined", app.waitFor(() -> AccountManager.getInsatnce().getAccountInfo().isAvailable()
                && find(main.getWindow().getDecorView(), View.class, "今日斗图") != null));
        // The pop-up is added after the page loads, so the helper waits until active_img exists.
        assertTrue("event pop-up", app.waitFor(() -> main.findViewById(R.id.active_img) != null));
        return main;
    }

    /** First start, registration with an SMS code, and MainActivity with the game picker closed. */
    private Activity registerToMain() {
        // Registration with this phone number and password returns MainActivity.
        Activity main = app.register(app.toLoginWall(), "13900000001", "abc123456");
        assertTrue(main instanceof MainActivity);
        // After registration a further activity opens, the game picker; following it and going
        // back closes it, leaving MainActivity in front.
        app.follow();
        app.back();
        app.settle();
        return main;
    }

    /** Taps a tab of a pager and lets the page scroll into view. */
    private void tab(Activity activity, int id) {
        // Used both for the main tabs and for the week, month and total tabs of the rank lists.
        app.click(activity, id);
        frame(activity);
    }

    /**
     * Lets a second pass and draws a frame, as the screen would: a pager's page scroll moves on
     * only when the window is drawn.
     */
    private void frame(Activity activity) {
        app.settle();
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the laid-out root, so the window must have a non-zero size when
        // this runs, since Bitmap.createBitmap rejects a zero width or height.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        app.idle();
    }

    /** Scrolls the view with this id into the screen, as a user would, and returns it. */
    @SuppressWarnings("unchecked")
    private <T extends View> T reveal(Activity activity, int id) {
        View view = activity.findViewById(id);
        // With immediate set to true, the scrolling parents jump to show the whole view rather
        // than animating; shown() then fails if the view is still not visible.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        app.idle();
        return (T) shown(activity, id);
    }

    /** Taps "more" on a section title. */
    private void more(MoreTab tab) {
        // The click is taken by the icon's parent, the title's "more" area.
        tap((View) tab.findViewById(R.id.more_icon).getParent());
    }

    private void tap(View view) {
        // performClick returns true only when a click listener ran, so tapping a view with no
        // listener fails the test here.
        assertTrue(view.performClick());
        app.idle();
    }

    /** The first view of that kind on screen that shows the text. */
    private static <T extends View> T row(Activity activity, Class<T> kind, String text) {
        // Finds only views on screen; a null result fails with the view kind and text in the
        // message.
        T found = find(activity.getWindow().getDecorView(), kind, text);
        assertNotNull(kind.getSimpleName() + " " + text, found);
        return found;
    }

    private static <T extends View> T find(View root, Class<T> kind, String text) {
        List<T> found = new ArrayList<>();
        // visit goes parents first, so a match in an outer view comes before one nested in it.
        visit(root, v -> {
            if (kind.isInstance(v) && has(v, text)) {
                found.add(kind.cast(v));
            }
        });
        // null when nothing matches, so callers can use find as a condition in waitFor.
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<View> all(Activity activity, Class<? extends View> kind) {
        List<View> found = new ArrayList<>();
        // Collects every view of that kind on screen, in parent-first order.
        visit(activity.getWindow().getDecorView(), v -> {
            if (kind.isInstance(v)) {
                found.add(v);
            }
        });
        return found;
    }

    /** The view shows the text (in itself or a child). */
    private static boolean has(View view, String text) {
        // The whole text must match; a longer text that merely contains it does not count.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            // Searches the whole subtree, so a row matches when any of its descendants shows the
            // text.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view with this id that is on screen (pages of a pager share ids). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T shown(Activity activity, int id) {
        // A one-element array, because the lambda cannot assign to a local variable.
        View[] found = new View[1];
        visit(activity.getWindow().getDecorView(), v -> {
            // Keeps the first match in parent-first order; pager pages reuse ids, and only the
            // page on screen is reached, because visit skips hidden ones.
            if (found[0] == null && v.getId() == id) {
                found[0] = v;
            }
        });
        assertNotNull(activity.getResources().getResourceEntryName(id), found[0]);
        return (T) found[0];
    }

    /** Each view on screen, parents first. */
    private static void visit(View view, Consumer<View> each) {
        // Views not shown, or with no visible rectangle on the screen, are skipped together with
        // all their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        each.accept(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visit(((ViewGroup) view).getChildAt(i), each);
            }
        }
    }

    /** The contents of the notes in the list on screen, top to bottom. */
    private static List<String> notes(Activity activity) {
        List<View> lists = new ArrayList<>();
        visit(activity.getWindow().getDecorView(), v -> {
            // Pager pages each hold a listview, but visit reaches only the one on screen.
            if (v.getId() == R.id.listview) {
                lists.add(v);
            }
        });
        // An empty result when no list is visible, for example while the page shows its empty
        // state.
        return lists.isEmpty() ? new ArrayList<>() : notes((AbsListView) lists.get(0));
    }

    private static List<String> notes(AbsListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only child rows that hold a note_content view count, so headers, footers and other
            // rows are left out.
            TextView content = list.getChildAt(i).findViewById(R.id.note_content);
            if (content != null) {
                texts.add(content.getText().toString());
            }
        }
        return texts;
    }

    /** The list's rows, headers and the load-more footer left out. */
    private static int rows(AbsListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        // A list with headers or a footer wraps its adapter; the wrapped adapter counts only the
        // data rows.
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        // User names of the UserInfoItem2 rows on screen, top first, so index 0 is the
        // first-ranked user.
        for (View item : all(activity, UserInfoItem2.class)) {
            names.add(((TextView) item.findViewById(R.id.user_name)).getText().toString());
        }
        return names;
    }

    /** The comments floating over the picture. */
    private static List<String> bubbles(ViewGroup danmu) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < danmu.getChildCount(); i++) {
            View child = danmu.getChildAt(i);
            // Only visible DanmuItem children count; other children of the danmaku view and hidden
            // bubbles are skipped.
            if (child instanceof DanmuItem && child.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) child.findViewById(R.id.danmu_content)).getText().toString());
            }
        }
        return texts;
    }

    /** The texts the view draws on the screen. */
    private static List<String> drawn(View view) {
        List<String> texts = new ArrayList<>();
        // The canvas records the text passed to its drawText calls instead of pixels, so the list
        // holds what the view would draw, in drawing order.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                texts.add(new String(text, index, count));
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
            }

            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.substring(start, end));
            }
        });
        return texts;
    }

    /** Drags the list up until its last row shows, as a user scrolling to the end. */
    private void scrollToEnd(AbsListView list) {
        // At most 200 half-screen steps; the loop ends once the last position is visible, so a
        // list that grows by loading another page is followed further.
        for (int i = 0; i < 200 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
            app.idle();
        }
    }

    private void scrollToTop(AbsListView list) {
        // Also scrolls when the first row is only partly visible, its top above the list's top
        // edge.
        for (int i = 0; i < 200 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
            list.scrollListBy(-list.getHeight() / 2);
            app.idle();
        }
    }

    /** Scrolls down step by step until done(), waiting at the end for more to load. */
    private void scrollUntil(RecyclerView list, BooleanSupplier done) {
        assertTrue("scrolled to it", app.waitFor(() -> {
            if (done.getAsBoolean()) {
                return true;
            }
            // Each poll of waitFor scrolls a quarter screen, so the condition is rechecked after
            // every step until waitFor gives up.
            list.scrollBy(0, list.getHeight() / 4);
            return false;
        }));
    }
}
