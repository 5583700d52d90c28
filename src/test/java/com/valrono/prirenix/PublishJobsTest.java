package com.valrono.prirenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valrono.prirenix.AppDriver.json;
import static com.valrono.prirenix.AppDriver.toast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.ShareAction;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.activity.AlbumActivity;
import com.valrono.prirenix.activity.CameraActivity;
import com.valrono.prirenix.activity.CropActivity;
import com.valrono.prirenix.activity.MainActivity;
import com.valrono.prirenix.activity.PublishActivity;
import com.valrono.prirenix.activity.SelectGameActivity;
import com.valrono.prirenix.controllor.ImageProcessController;
import com.valrono.prirenix.oss.OSSClient;
import com.valrono.prirenix.oss.OSSUtils;
import com.valrono.prirenix.service.UploadService;
import com.valrono.prirenix.service.UploadVideoService;
import com.valrono.prirenix.share.ShareUtils;
import com.valrono.prirenix.task.upload.UploadManager;
import com.valrono.prirenix.utlis.AlbumShowHelper;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.PublishNoteFigureHelper;
import com.valrono.prirenix.utlis.PublishNoteHelper;
import com.valrono.prirenix.utlis.PublishUploadHelper;
import com.valrono.prirenix.utlis.camera.CameraFileUtils;
import com.valrono.prirenix.view.guide.GuideView;
import com.yixia.upload.service.UploaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishJobsTest {
    private static final String PHONE = "13900000021";
    private AppDriver app;
    private long me;

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = new AppDriver();
        // A new process: the publishing flow's singletons start empty.
        for (Class<?> type : new Class<?>[] { OSSClient.class, UploadManager.class, PublishNoteHelper.class,
                PublishNoteFigureHelper.class, PublishUploadHelper.class, ImageProcessController.class,
                AlbumShowHelper.class }) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /**
     * A photo from the album, cropped, in a game circle, with a topic, a friend and an emoji,
     * for friends only.
     */
    @Test
    public void photoNoteFromAlbumIsPublished() throws Exception {
        photo("p1.jpg", 800, 600);
        Activity main = login();
        app.server.call(me, "user/follow", json("followUserId", 2, "relationship", 1));
        Activity album = menu(main, R.id.menu_view, R.id.album_icon);
        assertTrue(album instanceof AlbumActivity);
        tapCell(album, 1, R.id.rl_photo_selected); // cell 0 opens the camera
        app.click(album, R.id.tv_next);
        Activity publish = publishScreen();
        ViewGroup screen = publish.findViewById(android.R.id.content);
        View guide = screen.getChildAt(screen.getChildCount() - 1); // the first-run guide over the screen
        assertTrue(guide instanceof GuideView);
        Bitmap frame = Bitmap.createBitmap(guide.getWidth(), guide.getHeight(), Bitmap.Config.ARGB_8888);
        guide.draw(new Canvas(frame)); // its first frame
        Rect circle = new Rect();
        publish.findViewById(R.id.rl_select_circle).getGlobalVisibleRect(circle);
        assertEquals(0, Color.alpha(frame.getPixel(circle.centerX(), circle.centerY()))); // the circle row shows through

        AdapterView<?> photos = publish.findViewById(R.id.dgv_private_custom);
        assertTrue(photos.getChildAt(0).isShown());
        photos.performItemClick(photos.getChildAt(0), 0, 0); // the photo's cell
        Activity figure = app.follow();
        app.click(figure, R.id.btn_crop);
        Activity shear = app.follow();
        app.click(shear, R.id.btn_1_1);
        app.settle(); // the photo loads into the crop view
        app.click(shear, R.id.complete);
        assertTrue(app.back() == figure);
        app.click(figure, R.id.complete);
        assertTrue(app.back() == publish);
        photos.performItemClick(photos.getChildAt(0), 0, 0); // cropped again at 16:9, then given up
        Activity again = app.follow();
        app.click(again, R.id.btn_crop);
        Activity shear2 = app.follow();
        app.click(shear2, R.id.btn_16_9);
        app.settle();
        app.click(shear2, R.id.complete);
        assertTrue(app.back() == again);
        app.back();
        assertTrue("give-up dialog", app.texts(again).contains(again.getString(R.string.give_up_editing)));
        app.clickText(again, again.getResources().getStringArray(R.array.ensure)[0]);
        assertTrue(app.back() == publish);

        chooseGame(publish, "剑与城堡");
        app.type(publish, R.id.publish_input_text, "GG通关");
        assertEquals("3", text(publish, R.id.publish_text_counter)); // a Latin letter counts half
        app.type(publish, R.id.publish_input_text, "通关了");
        app.click(publish, R.id.topic_chooser);
        Activity topics = app.follow();
        assertTrue(app.waitFor(() -> app.texts(topics).contains("#晒截图#")));
        tap(topics, "#晒截图#");
        app.back();
        app.click(publish, R.id.at_chooser);
        Activity friends = app.follow();
        assertTrue(app.waitFor(() -> app.texts(friends).contains("攻略达人")));
        tap(friends, "攻略达人");
        app.click(friends, R.id.finish_btn);
        app.back();
        app.click(publish, R.id.emoji_chooser);
        tap(publish, "😀");
        app.click(publish, R.id.privacy_chooser);
        Activity privacy = app.follow();
        app.click(privacy, R.id.privacy_friends);
        app.click(privacy, R.id.finish_tv);
        app.back();
        assertEquals(publish.getString(R.string.privacy_friends), text(publish, R.id.privacy_chooser));

        JSONObject note = publish(publish, UploadService.class);
        String content = CommonUtils.decode(note.getString("content"));
        for (String part : new String[] { "通关了", "#晒截图#", "@攻略达人", "😀" }) {
            assertTrue(content, content.contains(part));
        }
        assertEquals(103, note.getIntValue("gameId"));
        assertEquals(1, note.getIntValue("visible"));
        Bitmap uploaded = image(OSSUtils.getPicUrl(note.getString("bucket"), note.getString("attachmentUrl")));
        assertEquals(600, uploaded.getWidth()); // cropped 1:1
        assertEquals(600, uploaded.getHeight());
        assertEquals(note.getLongValue("noteId"), notes("note/getNotesByTopicId", "topicId", 201).getJSONObject(0)
                .getLongValue("noteId"));

        app.click(main, R.id.user_center); // my notes: the new one's row
        assertTrue("in my notes", app.waitFor(() -> main.findViewById(R.id.note_content) != null
                && content.equals(text(main, R.id.note_content))));
        assertEquals("1", text(main, R.id.publish_count));
    }

    /**
     * A photo note from a game's page: its menu's camera, the photo turned a quarter on the crop
     * screen, posted in that game.
     */
    @Test
    public void photoNoteFromCameraOnGamePageIsPublished() throws Exception {
        Activity main = login();
        ActionUtils.runAction(main, "prirenix://game/gameDetail/?id=102"); // a link to the game's page
        Activity game = app.follow();
        assertTrue(app.waitFor(() -> "方块消消乐".equals(text(game, R.id.title))));
        Activity camera = menu(game, R.id.prompt_menu, R.id.camera_icon);
        assertTrue(camera instanceof CameraActivity);
        takePhoto(camera, 640, 480);
        Activity crop = app.follow();
        assertTrue(crop instanceof CropActivity);
        app.click(crop, R.id.type_rotate);
        app.click(crop, R.id.iv_right_rotate);
        app.click(crop, R.id.complete);
        Activity publish = publishScreen();
        assertTrue(publish instanceof PublishActivity);
        assertEquals("方块消消乐", text(publish, R.id.tv_circle_name));
        app.type(publish, R.id.publish_input_text, "刚拍的");

        JSONObject note = publish(publish, UploadService.class);
        assertEquals("刚拍的", CommonUtils.decode(note.getString("content")));
        assertEquals(102, note.getIntValue("gameId"));
        Bitmap uploaded = image(OSSUtils.getPicUrl(note.getString("bucket"), note.getString("attachmentUrl")));
        assertEquals(480, uploaded.getWidth());
        assertEquals(640, uploaded.getHeight());
        JSONArray newest = app.server.call(3, "note/getRecents", json("pageNo", 1, "pageSize", 20))
                .getJSONObject("data").getJSONArray("notes");
        assertEquals(note.getLongValue("noteId"), newest.getJSONObject(0).getLongValue("noteId")); // others' feed
    }

    /** A video from the video album, its cover frame, uploaded to the video host, then the note. */
    @Test
    public void videoNoteIsPublished() throws Exception {
        File video = video("clip.mp4");
        Activity main = login();
        app.bound(UploaderService.class);
        Activity album = menu(main, R.id.menu_view, R.id.video_icon);
        assertEquals("视频文件", text(album, R.id.title));
        tapCell(album, 0, R.id.rl_photo_selected);
        app.click(album, R.id.tv_next);
        Activity publish = publishScreen();
        chooseGame(publish, "方块消消乐");
        app.type(publish, R.id.publish_input_text, "高分录像");

        JSONObject note = publish(publish, UploadVideoService.class);
        assertEquals("高分录像", CommonUtils.decode(note.getString("content")));
        JSONObject attach = note("noteAttaches");
        assertEquals(1, attach.getIntValue("tag"));
        assertEquals(320, attach.getIntValue("attachmentWidth")); // the cover frame's size
        assertTrue(Arrays.equals(Files.readAllBytes(video.toPath()), bytes(attach.getString("videoUrl"))));
        assertEquals(320, image(attach.getString("attachmentUrl")).getWidth()); // the cover, uploaded beside it
    }

    /**
     * Another app shares an image while the user's own post is still uploading; it is cropped, put
     * in a game circle and posted. Each post is announced once its upload ends, the shared one first.
     */
    @Test
    public void sharedImageBecomesNote() throws Exception {
        photo("p1.jpg", 300, 300);
        Activity main = login();
        CountDownLatch firstPost = holdFirst("/note/post");
        app.click(compose(main, "先发的"), R.id.publish);
        app.closed();
        app.service(UploadService.class);
        assertTrue("first post held", app.waitFor(() -> firstPost.getCount() == 1));
        Uri shared = photo("shared.jpg", 500, 300);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared);
        Activity crop = app.open(send);
        assertTrue(crop instanceof CropActivity);
        app.click(crop, R.id.btn_1_1);
        app.click(crop, R.id.complete);
        Activity games = app.follow();
        assertTrue(games instanceof SelectGameActivity);
        assertTrue(app.waitFor(() -> app.texts(games).contains("剑与城堡")));
        // Each tap on the index's last letter, X, brings its game up, also after the list is dragged back.
        View index = games.findViewById(R.id.index_view);
        for (int pass = 0; pass < 2; pass++) {
            drag(index, index.getHeight() - 5, index.getHeight() - 5);
            assertTrue("X's game shown, pass " + pass, app.withText(games, "星河远征") != null);
            drag(games.findViewById(R.id.listview), 10, 290);
            assertTrue(app.withText(games, "星河远征") == null);
        }
        tap(games, "剑与城堡");
        app.click(games, R.id.next_btn);
        Activity publish = publishScreen();
        assertEquals("剑与城堡", text(publish, R.id.tv_circle_name));
        app.type(publish, R.id.publish_input_text, "转发一张图");

        JSONObject note = publish(publish, UploadService.class);
        assertEquals(103, note.getIntValue("gameId"));
        Bitmap uploaded = image(OSSUtils.getPicUrl(note.getString("bucket"), note.getString("attachmentUrl")));
        assertEquals(300, uploaded.getWidth()); // cropped 1:1
        assertEquals(300, uploaded.getHeight());
        ShadowToast.reset(); // the shared post was announced above
        firstPost.countDown(); // the first post's upload ends now
        assertTrue("first post announced", app.waitFor(() -> publish.getString(R.string.publish_success).equals(toast())));
        assertEquals("先发的", CommonUtils.decode(notes("note/getNotesByUserId", "userId", me).getJSONObject(0).getString("content")));
    }

    /**
     * A stored upload token is used until it expires; then sts/get gives a new one, kept for
     * the next upload.
     */
    @Test
    public void uploadTokenIsKeptUntilItExpires() throws Exception {
        photo("p1.jpg", 300, 300);
        Activity main = login();
        // What an earlier run left: a token the server gave, whose hour is over on this device.
        JSONObject old = app.server.call(me, "sts/get", json()).getJSONObject("data");
        PreferenceUtils.setSecurityToken(main, old.getString("securityToken"));
        PreferenceUtils.setAccessKeyId(main, old.getString("accessKeyId"));
        PreferenceUtils.setAccessKeySecret(main, old.getString("accessKeySecret"));
        PreferenceUtils.setExpiration(main, old.getLongValue("expiration"));
        PreferenceUtils.setLocalExpiration(main, System.currentTimeMillis() - 1);

        post(main, "第一帖");
        String token = PreferenceUtils.getSecurityToken(main);
        assertNotEquals(old.getString("securityToken"), token);
        assertTrue(PreferenceUtils.getLocalExpiration(main) > System.currentTimeMillis());
        post(main, "第二帖");
        assertEquals(token, PreferenceUtils.getSecurityToken(main)); // each sts/get gives a new token
        assertEquals(2, notes("note/getNotesByUserId", "userId", me).size());
    }

    /** With Weibo on the phone: the publish screen shares the new note there, by a link that names it. */
    @Test
    public void publishedNoteIsSharedByItsLink() throws Exception {
        photo("p1.jpg", 300, 300);
        Activity main = login();
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = ShareUtils.SINA_PACKAGE_NAME;
        shadowOf(main.getPackageManager()).installPackage(weibo);
        app.click(compose(main, "分享一下"), R.id.publish);
        app.closed();
        app.service(UploadService.class);
        assertTrue("uploaded", app.waitFor(() -> notes("note/getNotesByUserId", "userId", me).size() == 1));
        String link = "?noteId=" + notes("note/getNotesByUserId", "userId", me).getJSONObject(0).getLongValue("noteId") + "&";
        app.waitFor(() -> String.valueOf(ShareAction.lastTargetUrl()).contains(link));
        assertTrue(ShareAction.lastTargetUrl(), String.valueOf(ShareAction.lastTargetUrl()).contains(link));
    }

    /** The publish screen's checks: text is needed, a game is needed, and text stops at 1000 characters. */
    @Test
    public void publishNeedsTextAndGameAndKeepsTextShort() throws Exception {
        photo("p1.jpg", 300, 300);
        Activity main = login();
        Activity album = menu(main, R.id.menu_view, R.id.album_icon);
        tapCell(album, 1, R.id.rl_photo_selected);
        app.click(album, R.id.tv_next);
        Activity publish = publishScreen();

        app.type(publish, R.id.publish_input_text, "");
        app.click(publish, R.id.publish);
        assertEquals(publish.getString(R.string.not_input_content), toast());
        app.type(publish, R.id.publish_input_text, "没选游戏");
        app.click(publish, R.id.publish);
        assertEquals(publish.getString(R.string.not_select_game), toast());

        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 1001; i++) {
            longText.append('字');
        }
        app.type(publish, R.id.publish_input_text, longText.toString());
        assertEquals(publish.getString(R.string.publish_text_to_long), toast());
        assertEquals(1000, text(publish, R.id.publish_input_text).length());
        assertEquals("1000", text(publish, R.id.publish_text_counter));

        assertFalse(publish.isFinishing());
        assertEquals(0, notes("note/getNotesByUserId", "userId", me).size());
    }

    /** A topic search that finds nothing offers to create the topic; once a search finds one, cancel goes back to the topics. */
    @Test
    public void topicCancelAfterAFoundSearchCreatesNoTopic() throws Exception {
        photo("p1.jpg", 300, 300);
        Activity album = menu(login(), R.id.menu_view, R.id.album_icon);
        tapCell(album, 1, R.id.rl_photo_selected);
        app.click(album, R.id.tv_next);
        Activity publish = publishScreen();
        app.click(publish, R.id.topic_chooser);
        Activity topics = app.follow();
        searchTopic(topics, "没有的话题");
        assertTrue(app.waitFor(() -> publish.getString(R.string.create).equals(text(topics, R.id.cancel_btn))));
        searchTopic(topics, "截图");
        assertTrue(app.waitFor(() -> app.texts(topics).contains("#晒截图#")));

        app.click(topics, R.id.cancel_btn);
        assertFalse(topics.isFinishing());
        assertEquals(publish.getString(R.string.cancel), text(topics, R.id.cancel_btn));
    }

    // ---------- steps ----------

    /**
     * Starts the app from its launcher and registers a phone account on the login screen, which logs
     * in; the game picker shown after a registration is closed.
     */
    private Activity login() {
        Activity main = app.register(app.toLoginWall(), PHONE, "abc123456");
        assertTrue(main instanceof MainActivity);
        app.follow();
        assertTrue(app.back() == main);
        me = AccountManager.getInsatnce().getAccountInfo().getUserId();
        return main;
    }

    /** The publish screen that opens, once its first-run guide has put in its sample text (300 ms after it shows), as a user sees it before typing. */
    private Activity publishScreen() {
        Activity publish = app.follow();
        app.settle();
        return publish;
    }

    /** A screen's publish "+" button, then one of its menu's items: the screen that opens. */
    private Activity menu(Activity screen, int menuId, int item) {
        ViewGroup menu = screen.findViewById(menuId);
        menu.getChildAt(menu.getChildCount() - 1).performClick(); // the button, added last
        menu.findViewById(item).performClick();
        return app.follow();
    }

    /** Taps a view inside a cell of the album's grid. */
    private void tapCell(Activity album, int cell, int id) {
        ViewGroup grid = album.findViewById(R.id.albums);
        grid.getChildAt(cell).findViewById(id).performClick();
        app.idle();
    }

    /** The circle row of the publish screen: the game picker, the game, its next button. */
    private void chooseGame(Activity publish, String game) {
        app.click(publish, R.id.rl_select_circle);
        Activity games = app.follow();
        assertTrue(app.waitFor(() -> app.texts(games).contains(game)));
        tap(games, game);
        app.click(games, R.id.next_btn);
        assertTrue(app.back() == publish);
        assertEquals(game, text(publish, R.id.tv_circle_name));
    }

    /** A short post of the album's photo in 方块消消乐, from the main screen. */
    private void post(Activity main, String text) throws Exception {
        assertEquals(text, CommonUtils.decode(publish(compose(main, text), UploadService.class).getString("content")));
    }

    /** The publish screen of the album's photo in 方块消消乐 with the text typed, from the main screen. */
    private Activity compose(Activity main, String text) {
        Activity album = menu(main, R.id.menu_view, R.id.album_icon);
        tapCell(album, 1, R.id.rl_photo_selected);
        app.click(album, R.id.tv_next);
        Activity publish = publishScreen();
        chooseGame(publish, "方块消消乐");
        app.type(publish, R.id.publish_input_text, text);
        return publish;
    }

    /**
     * Taps publish: the post's screens close, the upload service runs the upload, and the server
     * holds one more note of the user: that note.
     */
    private JSONObject publish(Activity publish, Class<? extends android.app.Service> service) throws Exception {
        int before = notes("note/getNotesByUserId", "userId", me).size();
        app.click(publish, R.id.publish);
        assertEquals(publish.getString(R.string.video_upload), progress());
        app.closed();
        app.service(service);
        assertTrue("uploaded", app.waitFor(() -> progress() == null)); // the progress goes once the note is posted
        assertEquals(publish.getString(R.string.publish_success), toast());
        assertEquals(before + 1, notes("note/getNotesByUserId", "userId", me).size());
        return notes("note/getNotesByUserId", "userId", me).getJSONObject(0);
    }

    /**
     * Holds the app's first request to the path where it looks up its proxy: the latch drops to 1
     * once that request waits there, and lets it go on at 0.
     */
    private static CountDownLatch holdFirst(String path) {
        CountDownLatch latch = new CountDownLatch(2);
        AppDriver.onRequest(path, uri -> {
            if (latch.getCount() == 2) {
                latch.countDown();
                AppDriver.await(latch);
            }
        });
        return latch;
    }

    /** Types the word in the topic chooser's search box and presses the keyboard's search key. */
    private void searchTopic(Activity topics, String word) {
        app.type(topics, R.id.input_editText, word);
        ((EditText) topics.findViewById(R.id.input_editText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.idle();
    }

    /** The camera app the capture intent opens: writes the photo where the media store row says, answers OK. */
    private void takePhoto(Activity camera, int width, int height) throws IOException {
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), capture.intent);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (Cursor row = camera.getContentResolver().query(output, new String[] { MediaStore.MediaColumns.DATA },
                null, null, null)) {
            assertTrue(row.moveToFirst());
            jpeg(new File(row.getString(0)), width, height);
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        app.idle();
    }

    /** A finger put on the view at height fromY, moved to toY in 200 ms and lifted (a tap when both are equal). */
    private void drag(View view, float fromY, float toY) {
        float x = view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 8, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
        app.advance(1000);
    }

    // ---------- what the app holds, shows and sends ----------

    /** The notes a list of the server gives the user (newest first). */
    private JSONArray notes(String path, Object key, Object id) {
        try {
            JSONObject reply = app.server.call(me, path, json(key, id, "pageNo", 1, "pageSize", 20));
            return reply.getJSONObject("data").getJSONArray("notes");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first item of a list given with the user's notes (noteAttaches: the newest note's first attachment). */
    private JSONObject note(String list) {
        try {
            JSONObject reply = app.server.call(me, "note/getNotesByUserId",
                    json("userId", me, "pageNo", 1, "pageSize", 1));
            return reply.getJSONObject("data").getJSONArray(list).getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The upload's progress message floating over the screens (a window of its own), or null. */
    private static String progress() {
        WindowManagerImpl windows = (WindowManagerImpl) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (window.findViewById(R.id.tv_progressMessage) != null) {
                return ((TextView) window.findViewById(R.id.tv_progressMessage)).getText().toString();
            }
        }
        return null;
    }

    private static byte[] bytes(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static Bitmap image(String url) throws IOException {
        byte[] data = bytes(url);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Taps the shown text, as a finger would: the view that takes the click, or its row in a list. */
    private void tap(Activity activity, String text) {
        View view = app.withText(activity, text);
        assertTrue("no " + text + " in " + app.texts(activity), view != null);
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            } else if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        app.idle();
    }

    // ---------- the device's photos and videos ----------

    /** A photo as the camera leaves it: a JPEG in the camera folder and its media store row; its content uri. */
    private static Uri photo(String name, int width, int height) throws IOException {
        File file = new File(CameraFileUtils.getInst().getSystemPhotoPath(), name);
        jpeg(file, width, height);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    private static void jpeg(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * A video in the camera folder with its media store row; the media framework (Robolectric's
     * retriever) gives a 320x240 frame of it.
     */
    private static File video(String name) throws IOException {
        File file = new File(CameraFileUtils.getInst().getSystemPhotoPath(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "video bytes of a short clip".getBytes("UTF-8"));
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        for (long time : new long[] { 1, 1000000 }) { // what the app asks for: any frame, the one at 1 s
            ShadowMediaMetadataRetriever.addFrame(file.getPath(), time, frame);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        row.put(MediaStore.Video.Media.TITLE, "clip");
        row.put(MediaStore.Video.Media.DURATION, 5000);
        row.put(MediaStore.Video.Media.SIZE, file.length());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /**
     * The device's media store as the app's queries read it: rows of images and videos kept per
     * table (content://media/external/images/media, .../video/media); a query gives the asked
     * columns (all when none are named) of every row of the table, or of the row its uri names, in
     * the order they came.
     */
    public static class Media extends ContentProvider {
        private final Map<String, List<ContentValues>> tables = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        private static boolean isRow(Uri uri) {
            return uri.getLastPathSegment().matches("\\d+");
        }

        private List<ContentValues> table(Uri uri) {
            String path = isRow(uri) ? uri.getPath().replaceFirst("/\\d+$", "") : uri.getPath();
            if (!tables.containsKey(path)) {
                tables.put(path, new ArrayList<ContentValues>());
            }
            return tables.get(path);
        }

        private List<ContentValues> rows(Uri uri) {
            List<ContentValues> rows = new ArrayList<>();
            for (ContentValues row : table(uri)) {
                if (!isRow(uri) || row.getAsLong(MediaStore.MediaColumns._ID) == ContentUris.parseId(uri)) {
                    rows.add(row);
                }
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            long id = table(uri).size() + 1;
            row.put(MediaStore.MediaColumns._ID, id);
            table(uri).add(row);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<ContentValues> rows = rows(uri);
            List<String> columns = new ArrayList<>();
            for (ContentValues row : rows) {
                for (String key : row.keySet()) {
                    if (!columns.contains(key)) {
                        columns.add(key);
                    }
                }
            }
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : columns.toArray(new String[0]));
            for (ContentValues row : rows) {
                Object[] values = new Object[cursor.getColumnCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = row.get(cursor.getColumnName(i));
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            List<ContentValues> rows = rows(uri);
            table(uri).removeAll(rows);
            return rows.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
