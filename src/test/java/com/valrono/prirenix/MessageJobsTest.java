/*
 * Drives the app under Robolectric through its message tab. Other accounts act through AppDriver's
 * server calls, then the logged-in user's screens are tapped, swiped and read, and their badges,
 * lists and notifications are checked against what the server holds. The helpers at the bottom
 * query the server for unread counts, notices and conversations, and turn any failure into an
 * AssertionError so they can run inside waitFor conditions. deliverPushes replays server pushes as
 * the push SDK's broadcast, using the pushed field as a cursor so each push is handed over at most
 * once per test.
 */
package com.valrono.prirenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valrono.prirenix.AppDriver.json;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.valrono.prirenix.activity.MainActivity;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.activity.NoticeActivity;
import com.valrono.prirenix.activity.NoticeDetailActivity;
import com.valrono.prirenix.activity.PrivateMessageActivity;
import com.valrono.prirenix.activity.SendMessageActivity;
import com.valrono.prirenix.activity.TopicDetailActivity;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The message centre, notices, interactions, private messages, chat and push. What
 * other people do goes to the server as their app would send it; pushes reach the app as the push
 * SDK hands them over.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * Every account in this class is registered with this password, and login() signs in ME with
     * it.
     */
    private static final String PASSWORD = "abc123456";
    private static final String ME = "13900000401";
    /**
     * The notice a new member receives; the notice test looks for this exact text in the list and
     * on the detail screen.
     */
    private static final String WELCOME = "欢迎来到游戏圈! 发帖、评论都能获得成长值。";

    private AppDriver app;
    /**
     * Index into the server's push list: deliverPushes replays only entries from here on, then
     * moves it to the end. JUnit makes a new instance for each test, so it starts at 0 every time.
     */
    private int pushed;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    /**
     * Four actions by the other account each raise one counter (follow, like, comment, private
     * message), and registration's welcome notice raises the notice counter. Nothing raises the
     * dislike counter, so that badge stays hidden and badge() gives null.
     */
    @Test
    public void messageCentreCountsWhatOthersDidAndClearsThem() throws Exception {
        long me = register(ME);
        long other = register("13900000402");
        long note = app.postNote(me, "第一帖");
        app.call(other, "user/follow", "followUserId", me, "relationship", 1);
        app.call(other, "note/like", "noteId", note, "like", 1);
        app.call(other, "comment/post", "objectId", note, "content", CommonUtils.encode("好图"));
        app.call(other, "pm/send", "recvUserId", me, "content", CommonUtils.encode("你好"));
        Activity main = login();
        // The reminder dot on the main screen shows before the message tab is even opened.
        assertTrue("red dot", app.waitFor(() -> main.findViewById(R.id.reminder).isShown()));

        app.click(main, R.id.message);
        // The badges fill in after the tab opens, so the first is awaited and the others are read
        // once it has arrived.
        assertTrue(app.waitFor(() -> "1".equals(badge(main, R.id.pm_count))));
        assertEquals("1", badge(main, R.id.notify_count)); // the welcome notice
        assertEquals("1", badge(main, R.id.funs_count));
        assertEquals("1", badge(main, R.id.zan_count));
        assertEquals("1", badge(main, R.id.comment_count));
        assertNull(badge(main, R.id.cai_count));

        app.settle(); // the counts the tab switch asked for are in
        // Clearing asks for confirmation in a dialog, whose OK button is found by its text.
        app.click(main, R.id.clear_count);
        app.clickText(main, main.getString(R.string.ok));
        assertNull(badge(main, R.id.funs_count));
        assertNull(badge(main, R.id.pm_count));
        assertFalse(main.findViewById(R.id.reminder).isShown());
        assertFalse(main.findViewById(R.id.clear_count).isShown());
        // One query sums every listed kind together, and the sum must reach zero, not just the two
        // badges checked above.
        assertTrue("read on the server", app.waitFor(() -> unread(me, "1,2,3,4,5,6,8,pm") == 0));
        // so the counts the next tab switch reads stay at zero
        app.click(main, R.id.home_page);
        app.click(main, R.id.message);
        app.settle();
        assertNull(badge(main, R.id.notify_count));
        assertNull(badge(main, R.id.pm_count));
        assertFalse(main.findViewById(R.id.reminder).isShown());
    }

    @Test
    public void systemNoticeOpensItsDetailAndSwipesAway() throws Exception {
        long me = register(ME); // a new member gets the system account's welcome notice
        Activity main = login();
        app.click(main, R.id.message);
        assertTrue(app.waitFor(() -> "1".equals(badge(main, R.id.notify_count))));
        app.click(main, R.id.notify_layout);
        Activity notices = app.follow();
        assertTrue(notices instanceof NoticeActivity);
        ListView list = notices.findViewById(R.id.listview);
        // Registration alone creates the notice, so two rows means that one notice plus the
        // footer.
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 2)); // the notice and the load-more footer
        assertTrue(app.texts(notices).contains(WELCOME));

        // Opening the detail marks the notice read. The server's readed flag is checked after
        // going back to the list.
        tapRow(list, 0);
        Activity detail = app.follow();
        assertTrue(detail instanceof NoticeDetailActivity);
        assertEquals("官方小助手", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertTrue(app.texts(detail).contains(WELCOME));
        assertTrue(app.back() == notices);
        assertTrue("read on the server", app.waitFor(() -> notices(me).get(0).getIntValue("readed") == 1));

        // The left swipe slides the row open to show its delete action. After deletion only the
        // footer row remains and the server holds no notices.
        swipeRow(list, 0);
        app.clickText(notices, notices.getString(R.string.delete));
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 1));
        assertFalse(app.texts(notices).contains(WELCOME));
        assertTrue(notices(me).isEmpty());
        assertTrue(app.back() == main);
        // Back on main, the notice badge stays hidden because the only notice was read and then
        // deleted.
        assertNull(badge(main, R.id.notify_count));
    }

    @Test
    public void interactionsOpenTheirNoteUserOrTopic() throws Exception {
        long me = register(ME);
        long other = register("13900000402");
        long note = app.postNote(me, "第一帖");
        long topicNote = app.postNote(me, "#我的话题# 开个头");
        app.call(other, "note/like", "noteId", note, "like", 1);
        // A like call with like 0 is what leads the cai row below to topicNote.
        app.call(other, "note/like", "noteId", topicNote, "like", 0);
        app.call(other, "comment/post", "objectId", note, "content", CommonUtils.encode("好图"));
        // The mention uses the nickname the server holds, decoded as the app decodes it, so atNote
        // shows up in the at list.
        long atNote = app.postNote(other, "@" + CommonUtils.decode(app.server.account(me).getString("nickName")) + " 来看");
        app.call(other, "user/follow", "followUserId", me, "relationship", 1);
        app.postNote(other, "#我的话题# 跟一个");
        // The topic id is looked up by name after both notes carrying the topic exist.
        long topic = app.call(me, "topic/getByName", "topic", "#我的话题#").getJSONObject("topic")
                .getLongValue("topicId");
        Activity main = login();
        app.click(main, R.id.message);

        // Each row gives the layout tapped on the message tab, the screen its list's first row
        // must open, and the id that screen's intent must carry.
        Object[][] rows = { { R.id.zan_layout, NoteDetailActivity.class, note },
                { R.id.cai_layout, NoteDetailActivity.class, topicNote },
                { R.id.comment_layout, NoteDetailActivity.class, note },
                { R.id.at_layout, NoteDetailActivity.class, atNote },
                { R.id.funs_layout, UserCenterActivity.class, other },
                { R.id.topic_layout, TopicDetailActivity.class, topic } };
        for (Object[] row : rows) {
            app.click(main, (Integer) row[0]);
            Activity screen = app.follow();
            ListView list = screen.findViewById(R.id.listview);
            // More than one row means at least one entry has loaded besides the footer.
            assertTrue(app.waitFor(() -> list.getAdapter().getCount() > 1));
            tapRow(list, 0);
            Activity target = app.follow();
            assertEquals(row[1], target.getClass());
            // The opened screen finds its object through the data_id query parameter of the
            // intent's URI, compared here as text.
            assertEquals(String.valueOf(row[2]), target.getIntent().getData().getQueryParameter("data_id"));
            app.settle(); // the page loads before the user goes back
            // Two backs: from the target to the list screen, then from the list to main, so the
            // next row starts on the message tab.
            app.back();
            assertTrue(app.back() == main);
        }
    }

    @Test
    public void conversationListShowsEachSenderAndSwipeDeletesOne() throws Exception {
        long me = register(ME);
        long other = register("13900000402");
        long third = register("13900000403");
        app.call(other, "pm/send", "recvUserId", me, "content", CommonUtils.encode("你好"));
        app.call(third, "pm/send", "recvUserId", me, "content", CommonUtils.encode("在吗"));
        Activity main = login();
        app.click(main, R.id.message);
        // Two senders make two conversations, so the badge reads 2 and the list has three rows
        // with its footer.
        assertTrue(app.waitFor(() -> "2".equals(badge(main, R.id.pm_count))));
        app.click(main, R.id.pm_layout);
        Activity conversations = app.follow();
        assertTrue(conversations instanceof PrivateMessageActivity);
        ListView list = conversations.findViewById(R.id.listview);
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 3));
        assertTrue(app.texts(conversations).contains("在吗")); // the latest first

        // The first row is the third user's conversation. Deleting it leaves only the other user's
        // exchange on screen and on the server.
        swipeRow(list, 0);
        app.clickText(conversations, conversations.getString(R.string.delete));
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 2));
        assertFalse(app.texts(conversations).contains("在吗"));
        assertTrue(app.texts(conversations).contains("你好"));
        List<JSONObject> held = app.server.call(me, "pm/findMoreLastExchangesByUserId", json())
                .getJSONArray("pms").toJavaList(JSONObject.class);
        assertEquals(1, held.size());
        assertEquals(other, held.get(0).getLongValue("sendUserId"));
        assertTrue(app.back() == main);
        // The badge drops to 1 because the deleted conversation's unread message no longer counts.
        assertEquals("1", badge(main, R.id.pm_count));
    }

    @Test
    public void chatSendsToTheOtherAndShowsTheirReply() throws Exception {
        long me = register(ME);
        long other = register("13900000402");
        app.call(other, "pm/send", "recvUserId", me, "content", CommonUtils.encode("你好"));
        Activity chat = openChat(login());
        assertTrue(app.waitFor(() -> app.texts(chat).contains("你好")));

        app.type(chat, R.id.pm_input, "你也好");
        app.click(chat, R.id.send_btn);
        // The sent text shows in the chat at once, before the server copy is checked; the other
        // side's copy is then awaited through the server.
        assertTrue(app.texts(chat).contains("你也好"));
        assertTrue("the other holds it", app.waitFor(() -> received(other, me).contains("你也好")));

        app.call(other, "pm/send", "recvUserId", me, "content", CommonUtils.encode("明天见"));
        // The reply reaches the open chat through the push replayed here.
        deliverPushes();
        assertTrue(app.waitFor(() -> app.texts(chat).contains("明天见")));
        // Chatting with the sender: no notification and no unread count.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals(0, unread(me, "pm"));
    }

    @Test
    public void pushUpdatesCountsPostsANotificationThatOpensItsPage() throws Exception {
        long me = register(ME);
        long other = register("13900000402");
        Activity main = login();
        app.click(main, R.id.message);
        app.settle();
        // The badge is hidden once the tab has settled, so the 1 that appears later can only come
        // from the replayed push.
        assertNull(badge(main, R.id.funs_count));

        app.call(other, "user/follow", "followUserId", me, "relationship", 1);
        deliverPushes();
        assertTrue(app.waitFor(() -> "1".equals(badge(main, R.id.funs_count))));
        assertTrue(main.findViewById(R.id.reminder).isShown());
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification text is built from the follower's nickname as the server holds it,
        // decoded.
        String name = CommonUtils.decode(app.server.account(other).getString("nickName"));
        assertEquals("您有未读通知", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals(name + "关注了你", shadowOf(posted.get(0)).getContentText().toString());

        // Firing the notification's content intent does what a tap on it does.
        posted.get(0).contentIntent.send();
        Activity opened = app.follow(); // prirenix://dynamic/dynamicDetail
        assertTrue(opened instanceof NoticeActivity);
    }

    @Test
    public void emptyMessageIsNotSentAndAThirdPersonsMessageIsNotified() throws Exception {
        long me = register(ME);
        long other = register("13900000402");
        long third = register("13900000403");
        app.call(other, "pm/send", "recvUserId", me, "content", CommonUtils.encode("你好"));
        Activity chat = openChat(login());
        assertTrue(app.waitFor(() -> app.texts(chat).contains("你好")));
        // The row count is taken once the first message shows, so tapping send with an empty input
        // must leave both the list and the server's conversation unchanged.
        int rows = ((ListView) chat.findViewById(R.id.listview)).getAdapter().getCount();

        app.click(chat, R.id.send_btn);
        app.settle();
        assertEquals(rows, ((ListView) chat.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(Collections.singletonList("你好"), received(me, other));

        // While chatting with one person, a message from another is notified, and its tap opens that chat.
        app.call(third, "pm/send", "recvUserId", me, "content", CommonUtils.encode("在吗"));
        deliverPushes();
        // The third user's message is not added to the chat that is open with someone else; it
        // posts a notification instead.
        assertTrue(app.waitFor(() -> shadowOf(notifications()).getAllNotifications().size() == 1));
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("您有未读消息", shadowOf(notification).getContentTitle().toString());
        assertFalse(app.texts(chat).contains("在吗"));
        notification.contentIntent.send();
        Activity opened = app.follow(); // prirenix://chat/chatDetail?sendUserId=
        assertTrue(opened instanceof SendMessageActivity);
        assertTrue(app.waitFor(() -> app.texts(opened).contains("在吗")));
    }

    /** Message tab, private messages, the first conversation. */
    private Activity openChat(Activity main) {
        app.click(main, R.id.message);
        app.click(main, R.id.pm_layout);
        Activity conversations = app.follow();
        ListView list = conversations.findViewById(R.id.listview);
        // More than one row: a conversation has loaded besides the footer.
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() > 1));
        tapRow(list, 0);
        Activity chat = app.follow();
        assertTrue(chat instanceof SendMessageActivity);
        return chat;
    }

    /** Starts the app from its launcher and logs in on the login wall (the phone typed 3-4-4). */
    private Activity login() {
        Activity main = app.login(app.toLoginWall(), ME, PASSWORD);
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /** The push service hands the app the messages the server pushed to this device since the last call. */
    private void deliverPushes() {
        Context context = RuntimeEnvironment.getApplication();
        List<JSONObject> pushes = app.server.pushes();
        // Only pushes added since the last call are replayed, starting at the cursor.
        for (JSONObject push : pushes.subList(pushed, pushes.size())) {
            // A push is handed over only if its device id matches the one the app stored in its
            // preferences. Other pushes are skipped, but the cursor still passes them.
            if (push.getString("deviceId").equals(PreferenceUtils.getDeviecId(context))) {
                // The broadcast carries the action and extras the push SDK's MessageReceiver
                // reads, and is limited to the app's own package.
                context.sendBroadcast(new Intent(MessageReceiver.ACTION_MESSAGE).setPackage(context.getPackageName())
                        .putExtra(MessageReceiver.EXTRA_MESSAGE_ID, push.getString("messageId"))
                        .putExtra(MessageReceiver.EXTRA_TITLE, push.getString("title"))
                        .putExtra(MessageReceiver.EXTRA_CONTENT, push.getString("content")));
            }
        }
        // The cursor moves past every push it read, delivered or not, so a later call never sends
        // one twice.
        pushed = pushes.size();
        // Runs after the broadcasts so their handling is done before the caller's checks.
        app.idle();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A count badge's text, or null when it is hidden. */
    private static String badge(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // isShown also needs every parent to be visible, so a badge inside a hidden tab reads as
        // null too.
        return view.isShown() ? view.getText().toString() : null;
    }

    private void tapRow(ListView list, int position) {
        // getChildAt counts only the visible children, so the first visible position is
        // subtracted. For example, position 3 with position 2 at the top is child 1.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        app.idle();
    }

    /** Drags a finger leftwards along the row, which slides it to show its menu. */
    private void swipeRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The gesture runs along the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at 90% of the width, then eight moves of 8% each, 20 ms apart. The last move ends
        // at 0.9 - 0.08*8 = 0.26, which is where the up event lands, 200 ms after the down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    list.getWidth() * (0.9f - 0.08f * i), y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, list.getWidth() * 0.26f, y, 0));
        // The 500 ms advance lets the row finish sliding open before its menu is tapped.
        app.advance(500);
    }

    /** The sum of the unread counts the server holds for that user, of those kinds (dynamic types, "pm"). */
    private int unread(long userId, String opTypes) {
        try {
            int sum = 0;
            // opTypes lists the kinds separated by commas. The reply's data object holds one count
            // per kind, and all of them are added: for example, 1 follow and 1 like give 2.
            for (Object count : app.server.call(userId, "dynamic/getDynamicsUnReadCount", json("opType", opTypes))
                    .getJSONObject("data").values()) {
                sum += (Integer) count;
            }
            return sum;
        } catch (Exception e) {
            // Any failure becomes an AssertionError, so the helper can be called from a waitFor
            // condition and still fail the test.
            throw new AssertionError(e);
        }
    }

    /** The notices the server holds for that user. */
    private List<JSONObject> notices(long userId) {
        try {
            return app.server.call(userId, "dynamic/getNotices", json()).getJSONArray("notices")
                    .toJavaList(JSONObject.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the conversation the server holds for that user with the other, latest first. */
    private List<String> received(long userId, long otherUserId) {
        try {
            List<String> texts = new java.util.ArrayList<>();
            for (Object pm : app.server.call(userId, "pm/getExchangesByUserId", json("otherUserId", otherUserId))
                    .getJSONArray("pms")) {
                // The server stores each message's content encoded, so it is decoded before being
                // compared with the typed text.
                texts.add(CommonUtils.decode(((JSONObject) pm).getString("content")));
            }
            return texts;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** An account registered as the app registers one (the password hashed as ParameterUtils hashes it). */
    private long register(String phone) throws Exception {
        return app.account(phone, PASSWORD);
    }
}
