/*
 * Robolectric tests drive the app's profile, follow, level, profile-editing and friend-finding
 * screens through an AppDriver, then check both what the screens show and what the driver's server
 * holds. Each test registers members with member, seeds notes, follows and collections with
 * app.call, logs in through the login screen, and clicks through activities, using waitFor and
 * awaitShows to let asynchronous loads land. The helpers walk the decor view tree to read only
 * shown text, find visible views by id, sample drawn colours, tap spans and list items, and turn
 * picker wheels. The nested Phone provider answers album and address-book queries from a static
 * row list that setUp clears and registers.
 */
package com.valrono.prirenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valrono.prirenix.AppDriver.json;
import static com.valrono.prirenix.AppDriver.toast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.activity.BannerCropActivity;
import com.valrono.prirenix.activity.BannerKuActivity;
import com.valrono.prirenix.activity.CropActivity;
import com.valrono.prirenix.activity.EditUserInfoActivity;
import com.valrono.prirenix.activity.GetGrowValueActivity;
import com.valrono.prirenix.activity.MainActivity;
import com.valrono.prirenix.activity.RecommendActivity;
import com.valrono.prirenix.activity.SendMessageActivity;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.activity.UserLevelActivity;
import com.valrono.prirenix.controllor.ImageProcessController;
import com.valrono.prirenix.oss.OSSClient;
import com.valrono.prirenix.share.ShareUtils;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ContactUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Native graphics mode makes view.draw paint real pixels into a Bitmap, which the colour checks in
 * color rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeopleJobsTest {
    /**
     * Phone number of the member each test logs in as; member registers it and returns its id.
     */
    private static final String ME = "13900000021";
    /**
     * One password for every member that member creates and for every login.
     */
    private static final String PASSWORD = "abc123456";
    /**
     * Replaced in setUp before every test; its server field is read to check accounts after the
     * screens act.
     */
    private AppDriver app;

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = new AppDriver();
        // A new process: the singletons of uploads, picture flows and the address book start empty.
        for (Class<?> type : new Class<?>[] { OSSClient.class, ImageProcessController.class, ContactUtils.class }) {
            // Only static fields whose type is exactly the declaring class are nulled, which
            // matches a singleton holder; other statics keep their values.
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    // Needed because such holders may be private.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // rows is static, so rows added by an earlier test would otherwise still show in the album
        // and address book.
        Phone.rows.clear();
        // The same class serves both authorities; each registration builds its own provider, but
        // both read the shared static rows.
        Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
    }

    /** A note's @name opens that user's profile: posts, followed games; follow, unfollow, message. */
    @Test
    public void otherUsersProfileFromAtNameFollowAndMessage() throws Exception {
        // My id is the caller and subject of the getFollows checks below.
        long me = member(ME);
        // User 2 follows game 101, which the collection tab is expected to show as 星河远征.
        app.call(2, "game/follow", "gameId", 101, "follow", 1);
        app.postNote(2, "星河远征开局攻略");
        // The mention in user 3's note is expected to link to user 2, as the data_id check at the
        // end confirms.
        long note = app.postNote(3, "@攻略达人 看我的截图");
        Activity main = login(ME);
        // Opens the note through the app's own deep-link action rather than by tapping through the
        // feed.
        ActionUtils.runAction(main, "prirenix://note/noteDetail/?id=" + note);
        Activity detail = app.follow();
        awaitShows(detail, "@攻略达人 看我的截图");

        tapSpan(detail.findViewById(R.id.note_content), "@攻略达人");
        Activity user = app.follow();
        assertTrue(user instanceof UserCenterActivity);
        awaitShows(user, "攻略达人", "每天一篇攻略", "LV2", "关注", "星河远征开局攻略");
        // One post, the one user 2 made above.
        assertEquals("1", text(user, R.id.publish_count));
        app.click(user, R.id.user_center_collection); // the games they follow
        awaitShows(user, "星河远征");

        app.click(user, R.id.follow_btn);
        // Following is asynchronous, so the test waits for the button text to flip instead of
        // checking right away.
        assertTrue(app.waitFor(() -> "已关注".equals(text(user, R.id.follow_btn_text))));
        assertEquals("1", text(user, R.id.funs_count));
        // Checks the server as well as the screen: my follows now hold only user 2.
        assertEquals(Collections.singletonList(2L), ids(app.call(me, "user/getFollows", "userId", me)));
        app.click(user, R.id.user_center_funs); // their fans: me
        awaitShows(app.follow(), "玩家1001");
        // Back from the fans list returns to the same profile instance, whose button then undoes
        // the follow.
        assertSame(user, app.back());
        app.click(user, R.id.follow_btn);
        assertTrue(app.waitFor(() -> "关注".equals(text(user, R.id.follow_btn_text))));
        assertEquals("0", text(user, R.id.funs_count));
        assertEquals(Collections.emptyList(), ids(app.call(me, "user/getFollows", "userId", me)));

        // The message button opens the chat with the profile's user id in its data URI.
        app.click(user, R.id.send_pm_btn);
        Activity chat = app.follow();
        assertTrue(chat instanceof SendMessageActivity);
        assertEquals("2", chat.getIntent().getData().getQueryParameter("data_id"));
    }

    /** The "me" tab: my posts and collections, counters, level; a new banner from the album, then from the library. */
    @Test
    public void myPageShowsPostsAndCollectionsAndTakesBanners() throws Exception {
        long me = member(ME);
        // The seeded data gives one post, one collection, no follows and one fan, which the
        // counter check below expects in that order.
        app.postNote(me, "我的第一帖");
        app.call(me, "note/collection", "noteId", app.postNote(2, "攻略达人的帖子"), "collection", 1);
        app.call(3, "user/follow", "followUserId", me, "relationship", 1);
        // A blue album photo; seeing blue later proves this photo became the banner.
        photo("sky.png", Color.BLUE);
        Activity main = login(ME);
        meTab(main);
        awaitShows(main, "我的第一帖");
        assertEquals(Arrays.asList("1", "1", "0", "1"), Arrays.asList(text(main, R.id.publish_count),
                text(main, R.id.collection_count), text(main, R.id.follow_count), text(main, R.id.funs_count)));
        assertShows(main, "玩家1001", "LV0");
        app.click(main, R.id.user_center_collection);
        awaitShows(main, "攻略达人的帖子");

        app.click(main, R.id.user_center_header);
        app.clickText(main, main.getString(R.string.modify_bg_pic));
        Activity album = app.follow();
        tapItem(album.findViewById(R.id.albums), 1); // 0 is the camera
        Activity crop = app.follow();
        assertTrue(crop instanceof BannerCropActivity);
        // Completing the crop uploads it and returns to the main screen.
        app.click(crop, R.id.complete);
        assertTrue(app.closed() instanceof MainActivity);
        // The server gets a banner value before the tab is expected to draw it.
        assertTrue(app.waitFor(() -> app.server.account(me).getString("banner") != null));
        // near allows small channel shifts, so a re-encoded blue still matches.
        assertTrue(app.waitFor(() -> near(color(shown(main.getWindow().getDecorView(), R.id.user_center_bg)), Color.BLUE)));

        app.click(main, R.id.user_center_header);
        app.clickText(main, main.getString(R.string.modify_bg_pic_ku));
        Activity library = app.follow();
        assertTrue(library instanceof BannerKuActivity);
        // The library loads asynchronously; the test waits for both of its banners before tapping
        // the second.
        assertTrue(app.waitFor(() -> ((AdapterView<?>) library.findViewById(R.id.grid_view)).getCount() == 2));
        tapItem(library.findViewById(R.id.grid_view), 1);
        // as on a device, the pick reaches the server while the library closes, before the tab reloads
        assertTrue(app.waitFor(() -> "k2.png".equals(app.server.account(me).getString("banner"))));
        assertTrue(app.closed() instanceof MainActivity);
        // The colour the test expects of the second library banner, within near's tolerance.
        assertTrue(app.waitFor(() -> near(color(shown(main.getWindow().getDecorView(), R.id.user_center_bg)), 0xff9ccc65)));
    }

    /** My page before I post anything: the empty list of my posts does not say that loading failed. */
    @Test
    public void myPageWithNoPostsDoesNotSayTheLoadFailed() throws Exception {
        member(ME);
        Activity main = login(ME);
        meTab(main);
        // Lets every pending load finish, since checking for a missing message too early would
        // pass before loading had a chance to fail.
        app.settle();
        assertEquals("0", text(main, R.id.publish_count));
        assertFalse(texts(main).contains(main.getString(R.string.nothing_to_show)));
    }

    /** My fans and follows from the "me" tab's counters: follow a fan back, unfollow from my follows. */
    @Test
    public void followsAndFansListsWithFollowButtons() throws Exception {
        long me = member(ME);
        app.call(me, "user/follow", "followUserId", 2, "relationship", 1);
        app.call(3, "user/follow", "followUserId", me, "relationship", 1);
        Activity main = login(ME);
        meTab(main);
        assertEquals("1", text(main, R.id.funs_count));

        app.click(main, R.id.user_center_funs);
        Activity fans = app.follow();
        awaitShows(fans, "截图小王");
        View followBack = inRow(fans, "截图小王", R.id.right_btn);
        assertFalse(followBack.isSelected());
        assertTrue(followBack.performClick());
        assertTrue(app.waitFor(followBack::isSelected));
        // The server now lists both follows, user 2 then user 3.
        assertEquals(Arrays.asList(2L, 3L), ids(app.call(me, "user/getFollows", "userId", me)));

        assertSame(main, app.back());
        // The follow counter refreshes after returning from the fans list.
        assertTrue(app.waitFor(() -> "2".equals(text(main, R.id.follow_count))));
        app.click(main, R.id.user_center_follows);
        Activity follows = app.follow();
        awaitShows(follows, "攻略达人", "截图小王");
        View unfollow = inRow(follows, "攻略达人", R.id.right_btn);
        assertTrue(unfollow.isSelected());
        assertTrue(unfollow.performClick());
        assertTrue(app.waitFor(() -> !unfollow.isSelected()));
        // Only user 3 is left in my follows.
        assertEquals(Collections.singletonList(3L), ids(app.call(me, "user/getFollows", "userId", me)));
    }

    /** Edit my profile from my avatar: nickname, sex, birthday, area, mood, and a new avatar from the album. */
    @Test
    public void editMyProfile() throws Exception {
        long me = member(ME);
        // a skilled game picked before on another phone, not the first one the game picker lists
        app.call(me, "user/update", "nickName", CommonUtils.encode("玩家1001"), "skilledGameId", 103);
        photo("face.png", Color.RED);
        Activity main = login(ME);
        meTab(main);
        app.click(main, R.id.user_center_head_photo);
        Activity edit = app.follow();
        assertTrue(edit instanceof EditUserInfoActivity);
        assertTrue(app.waitFor(() -> "玩家1001".equals(text(edit, R.id.nick_name))));
        // Game 103 is expected to show by name on the edit screen.
        assertEquals("剑与城堡", text(edit, R.id.game));

        app.click(edit, R.id.nick_name_layout);
        Activity nick = app.follow();
        app.type(nick, R.id.text_input, "星河舰长");
        app.click(nick, R.id.complete);
        assertSame(edit, app.closed());
        app.click(edit, R.id.gender_layout);
        // Wheel value 1 is expected to give 女 on screen and sex 2 on the server.
        pick(1);
        app.click(edit, R.id.birthday_layout);
        // Year, month and day wheels; the screen is expected to derive the constellation from this
        // date.
        pick(1995, 8, 15);
        app.click(edit, R.id.area_layout);
        // Province and city wheel values, expected to read 上海 浦东.
        pick(1, 1);
        app.click(edit, R.id.mood_layout);
        Activity mood = app.follow();
        app.type(mood, R.id.text_input, "今天也要加油");
        app.click(mood, R.id.complete);
        assertSame(edit, app.closed());
        assertEquals(Arrays.asList("星河舰长", "女", "1995-08-15", "狮子座", "上海 浦东", "今天也要加油"),
                Arrays.asList(text(edit, R.id.nick_name), text(edit, R.id.gender), text(edit, R.id.birthday),
                        text(edit, R.id.constellation), text(edit, R.id.area), text(edit, R.id.mood)));

        app.click(edit, R.id.head_photo_layout);
        app.clickText(edit, edit.getString(R.string.gallery));
        Activity album = app.follow();
        tapItem(album.findViewById(R.id.albums), 1); // 0 is the camera
        Activity crop = app.follow();
        assertTrue(crop instanceof CropActivity);
        app.click(crop, R.id.complete);
        assertSame(edit, app.closed()); // the crop and the album close once the photo is uploaded
        // The upload sets a non-empty headPhoto on the account.
        assertTrue(app.waitFor(() -> !app.server.account(me).getString("headPhoto").isEmpty()));
        // The edit screen's avatar draws the red album photo.
        assertTrue(app.waitFor(() -> near(color(edit.findViewById(R.id.head_photo_img)), Color.RED)));

        // Saving happens on complete, so the account is only checked after the edit screen closes.
        app.click(edit, R.id.complete);
        assertSame(main, app.closed());
        JSONObject account = app.server.account(me);
        assertEquals("星河舰长", CommonUtils.decode(account.getString("nickName")));
        assertEquals("今天也要加油", CommonUtils.decode(account.getString("mood")));
        assertEquals(Arrays.asList("2", "19950815", "上海", "浦东", "7"), Arrays.asList(account.getString("sex"),
                account.getString("birthday"), account.getString("province"), account.getString("city"),
                account.getString("constellation")));
        assertEquals("the game picker was never used", "103", account.getString("skilledGameId"));
        awaitShows(main, "星河舰长", "今天也要加油");
        // The main screen's avatar also draws the new red photo.
        assertTrue(near(color(shown(main.getWindow().getDecorView(), R.id.user_center_head_photo)), Color.RED));
    }

    /** My level from the "me" tab: level card, growth history, the level table and how to earn points. */
    @Test
    public void levelAndGrowthPoints() throws Exception {
        long me = member(ME);
        app.postNote(me, "第一帖");
        app.postNote(me, "第二帖");
        Activity main = login(ME);
        meTab(main);
        app.click(main, R.id.rlyt_user_level);
        Activity level = app.follow();
        assertTrue(level instanceof UserLevelActivity);
        // 10 for registering, 5 for each post: 20 of the 100 that LV1 needs
        awaitShows(level, "LV0", "还需要80个成长值", "LV1", "注册", "+10", "发布帖子", "x2");

        // Tapping the level card reveals the level table; only two of its values are checked.
        app.click(level, R.id.level_layout);
        assertShows(level, "10", "5500");
        // The earn-points screen lists ways to gain growth value.
        app.click(level, R.id.get_grow_value);
        Activity earn = app.follow();
        assertTrue(earn instanceof GetGrowValueActivity);
        assertShows(earn, "每日登录", "发布内容", "评论");
    }

    /**
     * Invite friends by SMS and on QQ, find friends in the address book and follow one. Weibo friends
     * need the Weibo sign-in (an unavailable platform here) and Weibo's https API, which is not
     * served, so that finder lists nobody.
     */
    @Test
    public void inviteAndFindFriendsFromContactsThenFollow() throws Exception {
        long me = member(ME);
        // A second member whose number is in my address book; its nickname is read from the
        // server.
        long friend = member("13900000022");
        String name = app.server.account(friend).getString("nickName");
        // This contact number, written with a country code and dashes, is expected to match the
        // second member, and the next matches nobody, so the found list has one row.
        Phone.rows.add(json(ContactsContract.CommonDataKinds.Phone.NUMBER, "+86 139-0000-0022"));
        Phone.rows.add(json(ContactsContract.CommonDataKinds.Phone.NUMBER, "138 1111 2222"));
        Activity main = login(ME);
        meTab(main);
        app.click(main, R.id.user_center_add_friend_btn);
        Activity invite = app.follow();
        assertTrue(invite instanceof RecommendActivity);

        app.click(invite, R.id.llyt_contact);
        // The shadow application records the SMS intent instead of launching it.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // The SMS body must contain my nickname and end with the install link.
        assertTrue(sms.getStringExtra("sms_body").matches(".*玩家1001.*http://www\\.app-publisher\\.example/app/install/index\\.html"));

        // With QQ on the phone, the invitation is shared there and the server counts it.
        PackageInfo qq = new PackageInfo();
        qq.packageName = ShareUtils.QQ_PACKAGE_NAME;
        shadowOf(invite.getPackageManager()).installPackage(qq);
        // Turned back off in the finally block, even when the wait fails.
        ShareAction.setCompletes(SHARE_MEDIA.QQ, true);
        try {
            app.click(invite, R.id.llyt_qq);
            // The server counts one invite once the QQ share completes.
            assertTrue(app.waitFor(() -> app.server.account(me).getIntValue("invites") == 1));
        } finally {
            ShareAction.setCompletes(SHARE_MEDIA.QQ, false);
        }

        app.click(invite, R.id.find_contact_friend);
        Activity found = app.follow();
        awaitShows(found, name);
        // rows leaves out the list footer, so this counts only the one matched contact.
        assertEquals(1, rows(found.findViewById(R.id.friend_listview)));
        View follow = inRow(found, name, R.id.right_btn);
        assertTrue(follow.performClick());
        // The follow is asynchronous; the button becomes selected when it lands.
        assertTrue(app.waitFor(follow::isSelected));
        assertEquals(Collections.singletonList(friend), ids(app.call(me, "user/getFollows", "userId", me)));

        assertSame(invite, app.back());
        app.click(invite, R.id.find_sina_friend);
        Activity weibo = app.follow();
        // Settles the Weibo screen's loading before checking it shows its title and no rows.
        app.settle();
        assertEquals(weibo.getString(R.string.sina_friends), text(weibo, R.id.tv_title));
        assertEquals(0, rows(weibo.findViewById(R.id.friend_listview)));
    }

    /** Nickname mistakes: an empty one or one with signs is refused on the spot, a long one is cut, a taken one the server refuses. */
    @Test
    public void nicknameMistakesAreRefused() throws Exception {
        long me = member(ME);
        Activity main = login(ME);
        meTab(main);
        app.click(main, R.id.user_center_head_photo);
        Activity edit = app.follow();
        assertTrue(app.waitFor(() -> "玩家1001".equals(text(edit, R.id.nick_name))));
        app.click(edit, R.id.nick_name_layout);
        Activity nick = app.follow();

        // Whitespace only counts as empty and is refused with a toast.
        app.type(nick, R.id.text_input, "   ");
        app.click(nick, R.id.complete);
        assertEquals(nick.getString(R.string.edit_nickname_not_null), toast());
        // Punctuation is refused and the nickname screen stays open.
        app.type(nick, R.id.text_input, "星河!");
        app.click(nick, R.id.complete);
        assertEquals(nick.getString(R.string.nick_name_format_error), toast());
        assertFalse(nick.isFinishing());
        app.type(nick, R.id.text_input, "星河远征舰队总司令官");
        // Input is cut at eight characters, and the counter is formatted with eight of eight.
        assertEquals("星河远征舰队总司", text(nick, R.id.text_input)); // 8 Chinese characters at most
        assertEquals(nick.getString(R.string.edit_mood_text_count, 8, 8), text(nick, R.id.text_count));

        // A taken nickname passes the local checks; only saving on the edit screen makes the
        // server refuse it.
        app.type(nick, R.id.text_input, "攻略达人");
        app.click(nick, R.id.complete);
        assertSame(edit, app.closed());
        app.click(edit, R.id.complete);
        assertTrue(app.waitFor(() -> "昵称已存在".equals(toast())));
        assertFalse(edit.isFinishing());
        // The refused save leaves the server's nickname unchanged.
        assertEquals("玩家1001", CommonUtils.decode(app.server.account(me).getString("nickName")));
    }

    /** Turns the wheels of the shown picker to these values and confirms. */
    private void pick(int... values) {
        // The most recently shown popup is taken to be the picker the last click opened.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        List<NumberPicker> wheels = new ArrayList<>();
        View[] ok = new View[1];
        // Collects the visible wheels in tree order and the view whose text equals the platform's
        // OK string.
        find(picker.getContentView(), wheels, ok, picker.getContentView().getContext().getString(android.R.string.ok));
        for (int i = 0; i < values.length; i++) {
            // values[i] goes to the i-th visible wheel, so callers pass values in on-screen order.
            wheels.get(i).setValue(values[i]);
        }
        // Fails with a NullPointerException if no OK view was found.
        assertTrue(ok[0].performClick());
        // Runs the work the OK click posted before the caller checks the screen.
        app.idle();
    }

    /**
     * Depth-first walk; ok is a one-element array used as an out parameter, and a later match
     * overwrites an earlier one.
     */
    private static void find(View view, List<NumberPicker> wheels, View[] ok, String okText) {
        if (view instanceof NumberPicker && view.getVisibility() == View.VISIBLE) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof TextView && okText.contentEquals(((TextView) view).getText())) {
            ok[0] = view;
        }
        // Recurses into every ViewGroup, including hidden ones, so visibility is tested per view,
        // not per subtree.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), wheels, ok, okText);
        }
    }

    /** The "me" tab, once my data has come. */
    private void meTab(Activity main) {
        // Waits until the tab's post counter is visible and non-empty, taken as the sign that my
        // data has arrived.
        app.click(main, R.id.user_center);
        assertTrue(app.waitFor(() -> shown(main.getWindow().getDecorView(), R.id.publish_count) != null
                && !text(main, R.id.publish_count).isEmpty()));
    }

    /** Waits until the screen shows all these words. */
    private void awaitShows(Activity activity, String... words) {
        // The wait's result is ignored; assertShows then fails with the full list of shown texts
        // as its message.
        app.waitFor(() -> texts(activity).containsAll(Arrays.asList(words)));
        assertShows(activity, words);
    }

    private static void assertShows(Activity activity, String... words) {
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(words)));
    }

    /** Texts of the shown text views, on the screen or scrolled to. */
    private static List<String> texts(Activity activity) {
        // Depth-first order; views scrolled out of sight are still isShown, so their text is
        // included.
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so returning here skips
        // the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons and edit fields are TextViews too, so their text is counted.
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The text of the shown view with this id (hidden tabs may hold views of the same id). */
    private static String text(Activity activity, int id) {
        // Throws if no shown view has this id or if it is not a TextView.
        return ((TextView) shown(activity.getWindow().getDecorView(), id)).getText().toString();
    }

    /**
     * Returns the first match in depth-first child order, skipping hidden subtrees so a hidden
     * tab's copy of an id is never found.
     */
    private static View shown(View view, int id) {
        if (!view.isShown()) {
            return null;
        } else if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the item at this position of a list or grid. */
    private void tapItem(AdapterView<?> list, int position) {
        // Child indexes count from the first visible position, so the item must already be laid
        // out.
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        // performItemClick returns true only when the list has an item click listener.
        assertTrue(list.performItemClick(item, position, list.getItemIdAtPosition(position)));
        app.idle();
    }

    /** The rows of a list, without its footer. */
    private static int rows(ListView list) {
        // Assumes a header/footer wrapper; the wrapped adapter's count excludes footer and header
        // rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The view with this id in the list row that shows these words. */
    private View inRow(Activity activity, String words, int id) {
        // Climbs from the view showing the words to the nearest ancestor holding the id, which
        // gives that row's button and not another row's.
        View view = app.withText(activity, words);
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    /** The user ids in a list reply (userExts). */
    private static List<Long> ids(JSONObject reply) {
        List<Long> ids = new ArrayList<>();
        for (Object o : reply.getJSONArray("userExts")) {
            // getLongValue gives 0 for an entry without userId.
            ids.add(((JSONObject) o).getLongValue("userId"));
        }
        return ids;
    }

    /** The colour in the middle of the view as it draws itself. */
    private static int color(View view) {
        // The view must be laid out with a non-zero size; for a 640 by 640 view the pixel read is
        // at 320, 320.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The same colour but for what JPEG's compression shifts. */
    private static boolean near(int color, int expected) {
        // Each of red, green and blue must differ by less than 8; alpha is ignored. For example
        // 0,0,255 against 3,2,250 passes.
        return Math.abs(Color.red(color) - Color.red(expected)) < 8 && Math.abs(Color.green(color) - Color.green(expected)) < 8
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 8;
    }

    /** Taps the link over these words of the text, as a finger on it does. */
    private void tapSpan(TextView view, String words) {
        Spanned text = (Spanned) view.getText();
        // Uses the first occurrence of the words; exactly one clickable span must cover it.
        int start = text.toString().indexOf(words);
        ClickableSpan[] spans = text.getSpans(start, start + words.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // Calls the span's onClick directly instead of dispatching touch events.
        spans[0].onClick(view);
        app.idle();
    }

    /** Starts the app from its launcher and logs in with the phone and password on the login screen. */
    private Activity login(String phone) {
        // Goes from the launcher to the login wall, then logs in with the shared password.
        Activity main = app.login(app.toLoginWall(), phone, PASSWORD);
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /** A member registered as the app's register screen does it (md5(phone + md5(password))), with its id. */
    private long member(String phone) throws Exception {
        // Registers through the driver, not through the app's screens.
        return app.account(phone, PASSWORD);
    }

    /** A photo of the phone's camera: a file of one colour, listed by the media provider. */
    private void photo(String name, int color) throws IOException {
        // Placed under the camera folder of the public DCIM directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
        file.getParentFile().mkdirs();
        // A solid 640 by 640 image, so its centre is the given colour.
        Bitmap bitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the file keeps the exact colour.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only queries asking for just these columns match this row, which keeps photos apart from
        // contact rows.
        Phone.rows.add(json(MediaStore.Images.Media.DATA, file.getPath(), MediaStore.Images.Media.DATE_TAKEN,
                file.lastModified()));
    }

    /** The phone's picture album and address book: the rows a test puts in, as the system's providers list them. */
    public static class Phone extends ContentProvider {
        /**
         * Static, so both registered provider instances and the tests share one list.
         */
        static final List<JSONObject> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the columns asked for; selection, arguments and sort order
            // are ignored, so rows come back in insertion order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (JSONObject row : rows) {
                // A row is returned only when it has every requested column; a contacts query for
                // the number column skips photo rows, and the reverse.
                if (row.keySet().containsAll(Arrays.asList(projection))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        /**
         * Read-only: types are unknown, inserts return null, and deletes and updates change
         * nothing and report zero rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
