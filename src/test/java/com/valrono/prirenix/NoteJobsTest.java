/*
 * Drives the app's note screens under Robolectric, with native graphics and a fixed 360x640 dp
 * mdpi screen. Notes, comments and members are created by signed api POSTs built as the app builds
 * them, then the logged-in user taps through the feed, detail, share and more screens. Checks
 * compare what the shown view tree displays with what the server returns through the same api
 * helper. setUp registers the author first, and logIn registers a second account through the
 * screens and follows the first game in the picker. AppDriver.onRequest hooks let a test record or
 * hold the app's requests to one path.
 */
package com.valrono.prirenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valrono.prirenix.AppDriver.toast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valrono.prirenix.account.AccountInfo;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.activity.LoginRegistActivity;
import com.valrono.prirenix.activity.MainActivity;
import com.valrono.prirenix.activity.NoteImageShowActivity;
import com.valrono.prirenix.activity.NotePreviewActivity;
import com.valrono.prirenix.bean.note.NoteAttaches;
import com.valrono.prirenix.bean.note.PostNoteRequestBody;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.fragment.NoteDetailFragment;
import com.valrono.prirenix.fragment.NoteImageGroupDetailFragment;
import com.valrono.prirenix.fragment.VideoDetailFragment;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.storage.FileUtils;
import com.valrono.prirenix.video.IjkVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Base64;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class NoteJobsTest {
    /**
     * The game id every note in this class is posted under.
     */
    private static final long GAME = 101;
    private AppDriver app;
    /**
     * The member whose notes the logged-in user sees. setUp creates this member again for each
     * test, before the app logs in.
     */
    private JSONObject author;

    @Before
    public void setUp() {
        app = new AppDriver();
        author = member("13900000002");
    }

    @Test
    public void viewsImageGroupAndVideoNotesWithAuthorGameTopicAndComments() {
        // The notes are posted oldest first, so the feed lists the single image at row 0, the
        // group at row 1 and the video at row 2.
        postNote(author, "一段视频", video("v1"));
        postNote(author, "三张图", image("s1.png"), image("s2.png"), image("g1.png"));
        long pic = postNote(author, "第一张截图 #晒截图#", image("s1.png"));
        comment(author, pic, "我先来");
        Activity main = logIn();
        feed(main);

        Activity detail = openFromList(main, 0);
        assertTrue(fragment(detail) instanceof NoteDetailFragment);
        assertTrue(shows(detail, "玩家1001") && shows(detail, "第一张截图 #晒截图#") && shows(detail, "星河远征"));
        // A copy that does not change, for the lambda below, since detail is reassigned later.
        Activity note = detail;
        app.waitFor(() -> !comments(note).isEmpty()); // the comments arrive after the note
        assertEquals(Arrays.asList("我先来"), comments(detail));
        app.click(detail, R.id.iv_image_full);
        Activity full = app.follow();
        assertTrue(full instanceof NoteImageShowActivity);
        // The full-size image screen's intent URI carries the image key.
        assertTrue(full.getIntent().getData().toString().contains("s1.png"));
        // Two backs: out of the image, then out of the note, back to main.
        app.back();
        app.back();

        detail = openFromList(main, 1);
        assertTrue(fragment(detail) instanceof NoteImageGroupDetailFragment);
        assertEquals(3, ((RecyclerView) view(detail, R.id.recyclerview)).getAdapter().getItemCount());
        shown(detail, R.id.preview_btn).get(0).performClick();
        Activity preview = app.follow();
        assertTrue(preview instanceof NotePreviewActivity);
        assertEquals(3, ((ViewPager) preview.findViewById(R.id.view_pager)).getAdapter().getCount());
        app.back();
        app.back();

        detail = openFromList(main, 2);
        assertTrue(fragment(detail) instanceof VideoDetailFragment);
        assertTrue(shows(detail, "一段视频") && shows(detail, "星河远征"));
        // The video can only play because video() registered its stream's media info with
        // ShadowMediaPlayer.
        IjkVideoView video = view(detail, R.id.video_view);
        app.click(detail, R.id.center_play);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_wifi_prompt_playing).performClick(); // not on Wi-Fi: play anyway
        assertTrue("plays", app.waitFor(video::isPlaying));
    }

    @Test
    public void commentsRepliesLikesOthersCommentAndDeletesOwn() {
        long pic = postNote(author, "第一张截图", image("s1.png"));
        comment(author, pic, "我先来");
        Activity main = logIn();
        feed(main);
        Activity detail = openFromList(main, 0);

        app.click(detail, R.id.comment_emoji);
        assertTrue("emoji panel", app.waitFor(() -> !shown(detail, R.id.Emoji_GridView).isEmpty()));
        GridView emojis = (GridView) shown(detail, R.id.Emoji_GridView).get(0);
        // Tapping the first emoji writes its text into the input. Whatever it writes is kept and
        // expected later as the comment's prefix.
        emojis.performItemClick(emojis.getChildAt(0), 0, 0);
        EditText input = view(detail, R.id.comment_input);
        String emoji = input.getText().toString();
        assertFalse(emoji.isEmpty());
        // A mood (zan here) must be picked before sending; commentWithoutMoodOrTextIsNotSent
        // covers sending without one.
        app.click(detail, R.id.comment_state_zan_img);
        input.append("好图");
        app.click(detail, R.id.comment_send);
        // Two comments, newest first: this one, then the author's earlier one.
        assertTrue("sent", app.waitFor(() -> comments(detail).size() == 2));
        assertEquals(emoji + "好图", comments(detail).get(0));
        assertTrue(shows(detail, detail.getString(R.string.ping_lun_count, 2)));
        assertEquals(2, held(pic).size());
        assertFalse(held(pic).get(0).getString("axisDisplay").isEmpty()); // a comment is placed as a danmu

        commentRow(detail, "我先来").performClick();
        tap(detail, "回复");
        // Choosing reply fills the input with a mention of the comment's author by the name shown
        // on screen.
        assertEquals("回复@玩家1001 :", input.getText().toString());
        app.click(detail, R.id.comment_state_zan_img);
        input.append("谢谢");
        app.click(detail, R.id.comment_send);
        assertTrue("reply sent", app.waitFor(() -> comments(detail).size() == 3));
        assertEquals("回复@玩家1001 :谢谢", comments(detail).get(0));
        assertEquals("", held(pic).get(0).getString("axisDisplay")); // a reply is not

        // The liked comment is now third in the server's newest-first list, after the reply and
        // the emoji comment, so it is read at index 2.
        commentRow(detail, "我先来").findViewById(R.id.comment_zan_layout).performClick();
        assertTrue("liked", app.waitFor(() -> "1".equals(((TextView) commentRow(detail, "我先来")
                .findViewById(R.id.comment_zan_count)).getText().toString())));
        assertTrue(commentRow(detail, "我先来").findViewById(R.id.comment_zan_icon).isSelected());
        assertEquals(1, held(pic).get(2).getIntValue("likeCount"));

        // Deleting one's own comment leaves the reply and the author's comment: two on screen and
        // two on the server.
        commentRow(detail, emoji + "好图").performClick();
        tap(detail, "删除");
        assertTrue("deleted", app.waitFor(() -> comments(detail).size() == 2));
        assertTrue(shows(detail, detail.getString(R.string.ping_lun_count, 2)));
        assertFalse(comments(detail).contains(emoji + "好图"));
        assertEquals(2, held(pic).size());
    }

    @Test
    public void likeAndDislikeToggleTheCountersAndStayOnReload() {
        long pic = postNote(author, "第一张截图", image("s1.png"));
        Activity main = logIn();
        feed(main);
        Activity detail = openFromList(main, 0);
        // Recording starts before the first tap, so likes holds every like request the app sends
        // from here on.
        List<String> likes = sent("/note/like");
        app.click(detail, R.id.zan_btn);
        assertTrue("liked", app.waitFor(() -> held(pic, "likeCount") == 1));
        assertEquals("1", text(detail, R.id.zan_count));
        assertTrue(view(detail, R.id.zan_btn).isSelected());

        app.click(detail, R.id.zan_btn); // liked already: only the prompt, nothing is sent
        assertEquals(app(R.string.already_like2), toast());
        app.settle();
        // Exactly one request was sent: the second tap was refused on the device.
        assertEquals(1, likes.size());
        assertEquals(1, held(pic, "likeCount"));
        assertTrue("reported", app.waitFor(() -> praises() > 0));
        assertEquals(1, praises()); // the like is reported once, when the server has taken it
        assertEquals("1", text(detail, R.id.zan_count));

        // A dislike after a like moves the vote: likeCount goes back to 0 and hateCount to 1, and
        // both counters on screen follow.
        app.click(detail, R.id.cai_btn);
        assertTrue("disliked", app.waitFor(() -> held(pic, "hateCount") == 1));
        assertEquals(0, held(pic, "likeCount"));
        assertEquals("0", text(detail, R.id.zan_count));
        assertEquals("1", text(detail, R.id.cai_count));
        app.back();

        // Reopening the note loads its state again, and the dislike is still selected.
        detail = openFromList(main, 0);
        assertEquals("1", text(detail, R.id.cai_count));
        assertTrue(view(detail, R.id.cai_btn).isSelected());
        assertFalse(view(detail, R.id.zan_btn).isSelected());
    }

    @Test
    public void collectedNoteIsListedInMyCollection() {
        long pic = postNote(author, "第一张截图", image("s1.png"));
        Activity main = logIn();
        feed(main);
        Activity detail = openFromList(main, 0);
        List<Throwable> crashes = new ArrayList<>(); // on a device, uncaught in any thread ends the app
        // The default handler collects any exception that goes uncaught on another thread while
        // the collect runs. The finally removes it so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            app.click(detail, R.id.collection_btn);
            assertTrue("collected", app.waitFor(() -> view(detail, R.id.collection_btn).isSelected()));
            // The collect is also reported to the event server with eventId note_collection.
            assertTrue("reported", app.waitFor(() -> app.server.events().stream()
                    .anyMatch(e -> "note_collection".equals(e.getString("eventId")))));
            assertEquals(new ArrayList<>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertEquals(1, held(pic, "collectionCount"));
        app.back();

        app.click(main, R.id.user_center);
        app.click(main, R.id.user_center_collection);
        // The collection page lists the note and counts it once.
        assertTrue("listed", app.waitFor(() -> shows(main, "第一张截图")));
        assertEquals("1", text(main, R.id.collection_count));
    }

    @Test
    public void sharesANoteAndATopicThenSavesTheImage() {
        postNote(author, "第一张截图", image("s1.png"));
        Activity main = logIn();
        feed(main);
        // ShareAction is told to complete TENCENT shares. The finally puts it back so other tests
        // keep the default.
        ShareAction.setCompletes(SHARE_MEDIA.TENCENT, true);
        try {
            Activity detail = openFromList(main, 0);
            app.click(detail, R.id.share_btn);
            Activity sheet = app.follow();
            app.click(sheet, R.id.llyt_qqwb);
            // The server credits each share to the user, and shares() adds those credits up, so
            // the total goes from 1 after the note to 2 after the topic.
            assertTrue("reported", app.waitFor(() -> shares() == 1));
            assertEquals(app(R.string.share_success), toast());
            app.click(sheet, R.id.tv_cancel);
            app.closed();
            app.back();

            app.click(main, R.id.topic);
            assertTrue("topics", app.waitFor(() -> !shown(main, R.id.topic_item).isEmpty()));
            shown(main, R.id.topic_item).get(0).performClick();
            Activity topic = app.follow();
            app.settle();
            app.click(topic, R.id.share_icon);
            sheet = app.follow();
            app.click(sheet, R.id.llyt_qqwb);
            assertTrue("reported", app.waitFor(() -> shares() == 2));
            app.click(sheet, R.id.tv_cancel);
            app.closed();
            app.back();
        } finally {
            ShareAction.setCompletes(SHARE_MEDIA.TENCENT, false);
        }

        // The more sheet opened from the feed row offers to save the note's image.
        row(feed(main), 0).findViewById(R.id.more_btn).performClick();
        Activity more = app.follow();
        app.click(more, R.id.llyt_save_img);
        assertTrue("saved", app.waitFor(() -> app(R.string.download_success).equals(toast())));
        app.closed();
        // Saving writes exactly one file into the download directory, and that file decodes as a
        // bitmap.
        File[] saved = new File(FileUtils.getDownloadPath().getPath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()) != null);
    }

    @Test
    public void reportsAnothersNoteAndDeletesOwnFromTheLists() {
        Activity picker = register();
        // register() leaves the game picker open, so these notes exist before the feed first
        // loads. Newest first, the feed shows mine, then theirs, then older.
        long older = postNote(me(), "早先的截图", image("s2.png"));
        long theirs = postNote(author, "第一张截图", image("s1.png"));
        long mine = postNote(me(), "我的截图", image("s2.png"));
        Activity main = pickGame(picker);
        ListView list = feed(main);
        // Row 1 is the author's note. Its more sheet offers report and hides delete; the sheet for
        // the user's own note does the reverse.
        row(list, 1).findViewById(R.id.more_btn).performClick();
        Activity more = app.follow();
        assertFalse(view(more, R.id.llyt_delete).isShown());
        app.click(more, R.id.llyt_report);
        assertTrue("reported", app.waitFor(() -> "举报成功".equals(toast())));
        app.closed();
        // A repeat report of the same note through the api must fail with code 6000.
        assertEquals("6000", api(me(), "report/post", "type=3&objectId=" + theirs, null, false).getString("code"));

        row(list, 0).findViewById(R.id.more_btn).performClick();
        more = app.follow();
        assertFalse(view(more, R.id.llyt_report).isShown());
        app.click(more, R.id.llyt_delete);
        app.closed();
        assertTrue("gone", app.waitFor(() -> !shows(main, "我的截图")));
        // Two notes remain in the adapter once headers and footers are left out.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The deleted note can no longer be read: note/get fails with code 4301.
        assertEquals("4301", api(null, "note/get", "noteId=" + mine, null, false).getString("code"));

        api(me(), "note/delete", "noteId=" + older, null, true); // deleted meanwhile on another device
        // Row 1 is now the older note, which the app still lists, so deleting it is refused with
        // the deleted-note toast.
        row(list, 1).findViewById(R.id.more_btn).performClick();
        app.click(app.follow(), R.id.llyt_delete);
        app.closed();
        assertTrue("refused", app.waitFor(() -> "帖子已经删除".equals(toast())));
        // The toast's custom view is checked by the resource its icon was created from.
        ImageView icon = ShadowToast.getLatestToast().getView().findViewById(R.id.img);
        assertEquals("toast_failed", // the failure toast's icon
                icon.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
    }

    /** A topic page left open after its publish menu was used: deleting a note outside the topic keeps its count. */
    @Test
    public void deletingANoteOutsideTheOpenTopicKeepsItsCount() {
        postNote(author, "#晒截图# 舰队合影", image("s1.png"));
        Activity main = logIn();
        long mine = postNote(me(), "我的截图", image("s2.png"));
        // The topic is opened by its action URI, and the test waits until its note count reads
        // 1帖子.
        ActionUtils.runAction(main, "prirenix://topic/topicDetail/?id=201");
        Activity topic = app.follow();
        assertTrue("topic", app.waitFor(() -> "1帖子".equals(text(topic, R.id.note_count))));
        ViewGroup menu = view(topic, R.id.prompt_menu);
        menu.getChildAt(menu.getChildCount() - 1).performClick(); // the publish button, added last
        menu.findViewById(R.id.album_icon).performClick();
        app.follow();
        assertTrue(app.back() == topic); // left the album without publishing

        // The note being deleted carries no topic, so the topic page's count must still read 1
        // afterwards.
        ActionUtils.runAction(topic, "prirenix://note/noteDetail/?id=" + mine);
        Activity detail = app.follow();
        assertTrue("note shown", app.waitFor(() -> detail.findViewById(R.id.note_content) instanceof TextView
                && ((TextView) detail.findViewById(R.id.note_content)).length() > 0));
        app.click(detail, R.id.more_btn);
        app.click(app.follow(), R.id.llyt_delete);
        assertTrue("deleted", app.waitFor(detail::isFinishing)); // the note's screen closes once it is deleted
        // closed() returns the screen now on top, which is the topic page still open beneath.
        assertTrue(app.closed() == topic);
        assertEquals("4301", api(null, "note/get", "noteId=" + mine, null, false).getString("code"));
        assertEquals("1帖子", text(topic, R.id.note_count));
    }

    @Test
    public void commentWithoutMoodOrTextIsNotSent() {
        long pic = postNote(author, "第一张截图", image("s1.png"));
        Activity main = logIn();
        feed(main);
        Activity detail = openFromList(main, 0);
        app.type(detail, R.id.comment_input, "好图");
        app.click(detail, R.id.comment_send); // neither zan nor cai picked: the prompt plays instead
        app.settle();
        // The typed text stays in the input, and nothing reaches the server.
        assertEquals("好图", text(detail, R.id.comment_input));
        assertEquals(0, held(pic).size());
        app.click(detail, R.id.comment_state_cai_img);
        // The input holds only spaces, so even with a mood picked, the prompt toast shows and
        // nothing is sent.
        app.type(detail, R.id.comment_input, "   ");
        app.click(detail, R.id.comment_send);
        assertEquals(app(R.string.please_enter_comment), toast());
        app.settle();
        assertEquals(0, held(pic).size());
        assertTrue(comments(detail).isEmpty());
    }

    @Test
    public void guestReadsANoteButIsSentToLoginToCommentOrCollect() {
        long pic = postNote(author, "第一张截图", image("s1.png"));
        Activity guide = app.launch();
        app.advance(3000);
        // Two left swipes move the guide pager to the page that holds the start button.
        app.swipeLeft(guide.findViewById(R.id.guidle_viewpager));
        app.swipeLeft(guide.findViewById(R.id.guidle_viewpager));
        app.click(guide, R.id.start_btn);
        Activity login = app.follow();
        app.click(login, R.id.casual_look);
        Activity main = app.follow();
        app.click(main, R.id.rank_list_tab);
        assertTrue("ranked", app.waitFor(() -> !shown(main, R.id.rank_list_note_item1).isEmpty()));
        shown(main, R.id.rank_list_note_item1).get(0).performClick();
        Activity detail = app.follow();
        assertTrue(app.waitFor(() -> shows(detail, "第一张截图")));
        app.click(detail, R.id.comment_state_zan_img);
        app.type(detail, R.id.comment_input, "好图");
        app.click(detail, R.id.comment_send);
        // Sending a comment as a guest opens the login screen instead, and back returns to the
        // same note.
        assertTrue(app.follow() instanceof LoginRegistActivity);
        assertTrue(app.back() == detail);
        app.click(detail, R.id.collection_btn);
        assertTrue(app.follow() instanceof LoginRegistActivity);
        // Neither the collect nor the comment reached the server.
        assertEquals(0, held(pic, "collectionCount"));
        assertEquals(0, held(pic).size());
    }

    @Test
    public void ownNoteCannotBeLikedOrCollected() {
        Activity picker = register();
        long mine = postNote(me(), "我的截图", image("s2.png"));
        Activity main = pickGame(picker);
        feed(main);
        Activity detail = openFromList(main, 0);
        app.click(detail, R.id.zan_btn);
        assertEquals(app(R.string.can_not_like_self_note), toast());
        app.click(detail, R.id.collection_btn);
        // The collect refusal toast is awaited rather than read at once, as the like refusal is.
        assertTrue(app.waitFor(() -> app(R.string.can_not_collection_self_note).equals(toast())));
        app.settle();
        assertEquals(0, held(mine, "likeCount"));
        assertEquals(0, held(mine, "collectionCount"));
        assertFalse(view(detail, R.id.zan_btn).isSelected());
    }

    /** A note opened from a link and left before it has loaded: its late arrival does not end the app. */
    @Test
    public void noteLeftBeforeItLoadsDoesNotCrash() {
        Activity main = logIn();
        app.settle(); // the home screen's lists have come, without the note
        long pic = postNote(author, "第一张截图", image("s1.png"));
        // Requests to /note/get wait on the latch, so the detail screen has no fragment until
        // countDown.
        CountDownLatch network = slow("/note/get");
        ActionUtils.runAction(main, "prirenix://note/noteDetail/?id=" + pic);
        Activity detail = app.follow();
        assertTrue(fragment(detail) == null); // still loading
        assertTrue(app.back() == main);
        // The held request is released only after the detail screen is closed, so the answer
        // arrives at a screen that has gone.
        network.countDown();
        assertTrue("loaded", app.waitFor(() -> NoteController.getInstance().getNoteData(pic) != null));
        app.settle(); // the held answer reaches the closed screen too
        assertFalse(main.isFinishing());
    }

    /** The home feed of the followed game: its list once loaded. */
    private ListView feed(Activity main) {
        app.click(main, R.id.subscribe);
        // The feed counts as loaded once any row's top user area is shown, and the first shown
        // listview is returned.
        assertTrue("feed", app.waitFor(() -> !shown(main, R.id.top_user_parent).isEmpty()));
        return (ListView) shown(main, R.id.listview).get(0);
    }

    /** Scrolls the shown note list to the row and taps the row's top (the way into the note). */
    private Activity openFromList(Activity main, int row) {
        // Tapping the row's top user area opens the note, which is ready once its content text is
        // not empty.
        row((ListView) shown(main, R.id.listview).get(0), row).findViewById(R.id.top_user_parent).performClick();
        Activity detail = app.follow();
        assertTrue("note shown", app.waitFor(() -> ((TextView) detail.findViewById(R.id.note_content)).length() > 0));
        return detail;
    }

    // ---- what the screens show ----

    private <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private String text(Activity activity, int id) {
        // Reads the first shown view with that id, so a hidden view with the same id is passed
        // over.
        return ((TextView) shown(activity, id).get(0)).getText().toString();
    }

    private static Fragment fragment(Activity detail) {
        return ((FragmentActivity) detail).getSupportFragmentManager().findFragmentById(R.id.fragment_root);
    }

    /** Scrolls the list to the item at that position: its row. */
    private View row(ListView list, int position) {
        // setSelection scrolls asynchronously, so the test waits until the position lies between
        // the first and last visible positions. The child index is then taken relative to the
        // first one.
        list.setSelection(position);
        assertTrue("scrolled", app.waitFor(() -> list.getFirstVisiblePosition() <= position
                && position <= list.getLastVisiblePosition()));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The comments of the detail screen's list, newest first. */
    private List<String> comments(Activity detail) {
        List<String> texts = new ArrayList<>();
        ListView list = view(detail, R.id.note_comment_list);
        // The adapter builds each item's view directly, so comments scrolled off screen are read
        // too. The index range leaves out headers and footers.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.comment_content)).getText().toString());
        }
        return texts;
    }

    /** Scrolls the comment list to the comment with that text: its row. */
    private View commentRow(Activity detail, String text) {
        ListView list = view(detail, R.id.note_comment_list);
        // The comment's index plus the header count gives its position in the list.
        return row(list, list.getHeaderViewsCount() + comments(detail).indexOf(text));
    }

    /** Whether a shown view (scrolled to or not) has that text. */
    private boolean shows(Activity activity, String text) {
        return app.withText(activity, text) != null;
    }

    /** Taps the shown view whose text is that (a menu item). */
    private void tap(Activity activity, String text) {
        // Scans all shown views (id 0) in tree order and uses the first TextView with exactly that
        // text whose performClick reports that the click was handled.
        for (View view : shown(activity, 0)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.performClick()) {
                app.idle();
                return;
            }
        }
        throw new AssertionError("nothing to tap: " + text);
    }

    private static String app(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The shown views with this id (0: all), in tree order. */
    private static List<View> shown(Activity activity, int id) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, views);
        return views;
    }

    private static void collect(View view, int id, List<View> views) {
        // Id 0 matches every view.
        if (view.isShown() && (id == 0 || view.getId() == id)) {
            views.add(view);
        }
        // A view that is not shown is neither collected nor searched, so nothing under a hidden
        // parent is returned.
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, views);
            }
        }
    }

    /** Registers through the login screen and follows the game in the picker: back on the main screen. */
    private Activity logIn() {
        return pickGame(register());
    }

    /** Registers through the login screen (which logs in): the game picker shown after it. */
    private Activity register() {
        // app.register lands on MainActivity, and the game picker is the next screen started over
        // it.
        assertTrue(app.register(app.toLoginWall(), "13900000001", "abc123456") instanceof MainActivity);
        return app.follow();
    }

    /** Follows the first game in the picker: back on the main screen. */
    private Activity pickGame(Activity picker) {
        GridView games = picker.findViewById(R.id.game_circle_gridview);
        // The grid's adapter fills in later. The first game is picked and confirmed, and closed()
        // returns the screen beneath the picker.
        assertTrue("games", app.waitFor(() -> games.getAdapter() != null && games.getChildCount() > 0));
        games.performItemClick(games.getChildAt(0), 0, 0);
        app.click(picker, R.id.tv_sure);
        return app.closed();
    }

    // ---- what others do, and what the server holds, through its api as the app calls it ----

    private static NoteAttaches image(String key) {
        // Every image uses the same bucket and the same 96x96 size; only the key differs.
        NoteAttaches a = new NoteAttaches();
        a.setBucket("prirenix-pic");
        a.setAttachmentUrl(key);
        a.setAttachmentWidth(96);
        a.setAttachmentHeight(96);
        return a;
    }

    /** A video note's attachment; the device's player can play the stream (10 s). */
    private static NoteAttaches video(String name) {
        // Built on an image attachment, with tag 1 and a video URL added.
        NoteAttaches a = image("s2.png");
        a.setTag(1);
        a.setVideoUrl("http://video.cdn.example/" + name + ".mp4");
        // The media info gives the player a duration of 10000 ms for that URL, so playback can
        // start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getVideoUrl()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return a;
    }

    /** note/post with the JSON body ImageUploader sends (PostNoteRequestBody). */
    private long postNote(JSONObject user, String content, NoteAttaches... attaches) {
        PostNoteRequestBody body = new PostNoteRequestBody();
        body.setGameId(GAME);
        // The content is encoded with CommonUtils, as the app encodes it. The new note's id is
        // read from data.noteId in the reply.
        body.setContent(CommonUtils.encode(content));
        body.setNoteAttaches(Arrays.asList(attaches));
        return api(user, "note/post", "", JSON.toJSONString(body), true).getJSONObject("data").getLongValue("noteId");
    }

    private void comment(JSONObject user, long noteId, String content) {
        // The comment's fields go into the query string, with the content encoded by CommonUtils.
        api(user, "comment/post", "type=3&mood=3&objectId=" + noteId + "&content=" + CommonUtils.encode(content), null, true);
    }

    /** The app's requests to that path from now on. */
    private static List<String> sent(String path) {
        // The list is synchronized because the hook may add to it from a network thread while the
        // test reads it.
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        AppDriver.onRequest(path, uri -> requests.add(uri.toString()));
        return requests;
    }

    /** Holds the app's requests to that path, as a slow network does, until the latch is counted down. */
    private static CountDownLatch slow(String path) {
        CountDownLatch go = new CountDownLatch(1);
        // Each matching request waits on the latch inside the hook, which blocks the app's request
        // until countDown.
        AppDriver.onRequest(path, uri -> AppDriver.await(go));
        return go;
    }

    /** How many likes the app has reported to the event server. */
    private long praises() {
        return app.server.events().stream().filter(e -> "praise_click".equals(e.getString("eventId"))).count();
    }

    /** The comments the server holds for the note, newest first. */
    private List<JSONObject> held(long noteId) {
        // Read with no user, as a guest reader would read it.
        return api(null, "comment/getComments", "type=3&objectId=" + noteId, null, true).getJSONObject("data")
                .getJSONArray("comments").toJavaList(JSONObject.class);
    }

    /** A counter of the note as the server holds it. */
    private int held(long noteId, String counter) {
        return api(null, "note/get", "noteId=" + noteId, null, true).getJSONObject("data").getJSONObject("note")
                .getIntValue(counter);
    }

    /** How many shares the server credited to the logged-in user. */
    private int shares() {
        int count = 0;
        // Only records whose creditRuleCode is share add their sumCount. For example, one share
        // record with sumCount 2 gives 2.
        for (Object o : api(me(), "credit/getSummaryRecords", "pageNo=1&pageSize=20", null, true).getJSONArray("summaryRecords")) {
            count += "share".equals(((JSONObject) o).getString("creditRuleCode")) ? ((JSONObject) o).getIntValue("sumCount") : 0;
        }
        return count;
    }

    /** The app's logged-in user. */
    private static JSONObject me() {
        // Built from the account the app holds after logging in, with the userId and token fields
        // api() signs with.
        AccountInfo account = AccountManager.getInsatnce().getAccountInfo();
        JSONObject user = new JSONObject();
        user.put("userId", account.getUserId());
        user.put("token", account.getToken());
        return user;
    }

    /** A member registered as the app's register screen does it: SMS code, then user/register. */
    private JSONObject member(String phone) {
        // The SMS code is requested first, then read back from the server and sent with
        // user/register. The register reply itself serves as the member, so api() reads userId and
        // token from its top level.
        api(null, "userSms/sendByRegister", "mobilePhone=" + phone, null, true);
        return api(null, "user/register", "mobilePhone=" + phone + "&password=abc123456&idenCode="
                + app.server.smsCode(phone), null, true);
    }

    /** A POST to the api host signed as SignatureHelper signs it (a member's key is its token + "&"). */
    private static JSONObject api(JSONObject user, String path, String query, String json, boolean ok) {
        try {
            String nonce = UUID.randomUUID().toString();
            // The signed string joins loginUserId (members only), a fresh nonce and the current
            // time as query parameters.
            String signed = (user != null ? "loginUserId=" + user.getLongValue("userId") + "&" : "") + "nonce=" + nonce
                    + "&timestamp=" + System.currentTimeMillis();
            Mac mac = Mac.getInstance("HmacSHA1");
            // The HMAC-SHA1 key is the member's token followed by "&".
            mac.init(new SecretKeySpec(((user != null ? user.getString("token") : "") + "&")
                    .getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // The Base64 signature is URL-encoded because Base64 can contain + / and =.
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
            // The URL puts the path's own query first, then the signed parameters, then the
            // signature. The & between the query and the signed part is left out when the query is
            // empty.
            URL url = new URL("http://api.app.appmaker.example/" + path + "?" + query + (query.isEmpty() ? "" : "&")
                    + signed + "&signature=" + URLEncoder.encode(signature, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // JSON bodies are sent as application/json. Other requests send an empty form body and
            // carry every field in the URL.
            conn.setRequestProperty("Content-Type", json != null ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json != null ? json.getBytes(StandardCharsets.UTF_8) : new byte[0]);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                in.transferTo(reply);
            }
            JSONObject result = JSON.parseObject(reply.toString("UTF-8"));
            // ok says whether success must equal "1". The failure message names the path and gives
            // the whole reply.
            assertEquals(path + ": " + result, ok, "1".equals(result.getString("success")));
            return result;
        } catch (IOException e) {
            // Network failures are rethrown unchecked, so the helper can be called from lambdas.
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            // A missing HMAC algorithm or a rejected key fails the test.
            throw new AssertionError(e);
        }
    }
}
