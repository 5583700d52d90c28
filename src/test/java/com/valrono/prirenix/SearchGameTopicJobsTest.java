package com.valrono.prirenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.Spanned;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirenix.pulltorefresh.PtrFrameLayout;
import com.umeng.socialize.ShareAction;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.activity.AlertActivity;
import com.valrono.prirenix.activity.CropActivity;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.activity.GlClassActivity;
import com.valrono.prirenix.activity.GlDetailActivity;
import com.valrono.prirenix.activity.LoginRegistActivity;
import com.valrono.prirenix.activity.MainActivity;
import com.valrono.prirenix.activity.MoreRaidersActivity;
import com.valrono.prirenix.activity.PublishActivity;
import com.valrono.prirenix.activity.SearchActivity;
import com.valrono.prirenix.activity.SearchRaidersActivity;
import com.valrono.prirenix.activity.TopicActivity;
import com.valrono.prirenix.activity.TopicDetailActivity;
import com.valrono.prirenix.activity.VideoActivity;
import com.valrono.prirenix.cache.GameInfoCache;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.controllor.ImageProcessController;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.RaidersController;
import com.valrono.prirenix.controllor.SearchController;
import com.valrono.prirenix.controllor.TopicController;
import com.valrono.prirenix.database.SearchHistoryCache;
import com.valrono.prirenix.preview.PictureDetailsActivity;
import com.valrono.prirenix.share.ShareUtils;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.PublishNoteHelper;
import com.valrono.prirenix.view.prirenix.span.TopicClickSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Search, a game's page and guides, the first-run game picker, topics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SearchGameTopicJobsTest {
    private AppDriver app;

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = new AppDriver();
        // A new process: the singletons of these screens start empty.
        for (Class<?> type : new Class<?>[] { SearchHistoryCache.class, SearchController.class, RaidersController.class,
                GameController.class, TopicController.class, NoteController.class, CommonController.class,
                ImageProcessController.class, PublishNoteHelper.class, GameInfoCache.class }) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Hot words, a suggestion, results in four kinds, the history kept and cleared. */
    @Test
    public void searchFindsGamesUsersNotesAndTopicsAndKeepsHistory() {
        post(3, 102, "今天的截图");
        app.call(3, "user/update", "nickName", CommonUtils.encode("截图小王")); // kept encoded, as the app sends it
        Activity main = guest();
        Activity search = openSearch(main);
        waitShows(search, "星河远征", "消消乐", "攻略", "截图");

        app.type(search, R.id.input_editText, "剑与"); // two characters get suggestions too
        assertTrue("suggestions for two characters", app.waitFor(() -> search.findViewById(R.id.auto_complete).isShown()));
        waitShows(search, "剑与城堡");
        app.back(); // closes the list
        app.type(search, R.id.input_editText, "剑");
        assertTrue("suggestions", app.waitFor(() -> search.findViewById(R.id.auto_complete).isShown()));
        tap(search, "剑与城堡");
        assertTrue(app.waitFor(() -> "圈子(1)".equals(tab(search, 0))));
        // the first tab is marked as the one shown, before any tap on a tab
        assertEquals("first tab marked", search.getResources().getColor(R.color.theme_color), tabColor(search, 0));
        assertEquals(Color.parseColor("#9d9d9d"), tabColor(search, 1));
        waitShows(search, "剑与城堡");

        search(search, "截图");
        // the four kinds come back in four replies
        app.waitFor(() -> Arrays.asList("圈子(0)", "用户(1)", "帖子(1)", "话题(1)").equals(
                Arrays.asList(tab(search, 0), tab(search, 1), tab(search, 2), tab(search, 3))));
        assertEquals(Arrays.asList("圈子(0)", "用户(1)", "帖子(1)", "话题(1)"),
                Arrays.asList(tab(search, 0), tab(search, 1), tab(search, 2), tab(search, 3)));
        tap(search, "用户(1)");
        frames(search);
        waitShows(search, "截图小王");
        tap(search, "帖子(1)");
        frames(search);
        waitShows(search, "今天的截图");

        app.click(search, R.id.cancel_btn); // back to the history, newest first
        waitHistory(search, "截图", "剑与城堡");

        app.click(search, R.id.cancel_btn);
        assertTrue(app.closed() instanceof MainActivity);
        Activity again = openSearch(main);
        waitHistory(again, "截图", "剑与城堡");
        tap(again, again.getString(R.string.clear_all_history));
        assertTrue(history(again).isEmpty());
        app.click(again, R.id.cancel_btn);
        app.closed();
        Activity third = openSearch(main);
        app.settle();
        assertTrue(history(third).isEmpty());
    }

    /** A word searched in one game's guides, the guide opened, the word kept for that game. */
    @Test
    public void searchesTheGuidesOfAGame() {
        Activity guides = guideClass(openGame(guest(), "星河"), "新手入门");
        app.click(guides, R.id.search);
        Activity search = app.follow();
        assertTrue(search instanceof SearchRaidersActivity);
        assertEquals("星河远征", text(search, R.id.tv_circle_name));

        search(search, "船");
        waitShows(search, "开局选哪艘船");
        tap(search, "开局选哪艘船");
        Activity detail = app.follow();
        assertTrue(detail instanceof GlDetailActivity);
        assertTrue(app.waitFor(() -> html(detail) != null && html(detail).contains("新手推荐均衡型护卫舰。")));

        assertTrue(app.back() == search);
        app.click(search, R.id.cancel_btn);
        assertTrue(app.closed() == guides);
        app.click(guides, R.id.search);
        Activity again = app.follow();
        waitHistory(again, "船");
    }

    /** A game's notes, information and guides; following it; the float menu into the publish screen. */
    @Test
    public void gamePageShowsNotesInfoAndGuidesAndIsFollowedAndPostedInto() throws Exception {
        post(3, 101, "舰队合影");
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        Activity game = openGame(member(), "星河");
        assertEquals("星河远征", text(game, R.id.name));
        waitShows(game, "舰队合影");

        app.click(game, R.id.summary_layout);
        WebView page = game.findViewById(R.id.game_pic_webview);
        assertEquals("http://www.appmaker.example/app/game/information.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl()); // the app hands the page its text
        Matcher text = Pattern.compile("javascript:loadText\\('([^']*)','([^']*)'\\)").matcher(shadowOf(page).getLastLoadedUrl());
        assertTrue(text.matches());
        assertEquals("驾驶舰队探索星河的角色扮演游戏。", new String(Base64.decode(text.group(1), 0), StandardCharsets.UTF_8));

        app.click(game, R.id.gl_layout);
        waitShows(game, "新手入门", "高手进阶");

        app.click(game, R.id.follow_btn);
        assertTrue(app.waitFor(() -> game.getString(R.string.yidingyue_text).equals(text(game, R.id.follow_btn_text))));
        assertEquals("1人订阅", text(game, R.id.follow_count));
        assertTrue(followed("game/getFollows", "games", "gameId").contains(101L));

        ViewGroup menu = game.findViewById(R.id.prompt_menu);
        menu.getChildAt(menu.getChildCount() - 1).performClick(); // the main button, added last
        app.click(game, R.id.camera_icon);
        Activity camera = app.follow();
        takePhoto(camera);
        Activity crop = app.follow();
        assertTrue(crop instanceof CropActivity);
        app.click(crop, R.id.complete);
        Activity publish = app.follow(); // the publish screen, in this game's circle
        assertTrue(publish instanceof PublishActivity);
        assertEquals("星河远征", text(publish, R.id.tv_circle_name));
    }

    /** The camera app the capture intent opens: it writes a photo where the media store row says and answers OK. */
    private void takePhoto(Activity camera) throws IOException {
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri row = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Photos.rows.get(Integer.parseInt(row.getLastPathSegment())).getAsString(MediaStore.Images.Media.DATA));
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        app.idle();
    }

    /** A new user picks games on the first run; the server holds exactly those. */
    @Test
    public void firstRunPickerFollowsTheChosenGames() {
        Activity picker = register();
        assertTrue(picker instanceof AlertActivity);
        GridView games = picker.findViewById(R.id.game_circle_gridview);
        assertTrue(app.waitFor(() -> games.getChildCount() == 3));
        waitShows(picker, "星河远征", "方块消消乐", "剑与城堡");
        assertEquals("one row", games.getChildAt(0).getTop(), games.getChildAt(2).getTop());
        tap(picker, "星河远征");
        tap(picker, "剑与城堡");
        tap(picker, "方块消消乐");
        tap(picker, "方块消消乐"); // chosen, then not
        app.click(picker, R.id.tv_sure);
        assertTrue(app.closed() instanceof MainActivity);
        assertEquals(Arrays.asList(101L, 103L), sorted(followed("game/getFollows", "games", "gameId")));
    }

    /** More guides; a game's guides by class; an article with its picture, video and related guide. */
    @Test
    public void readsGuidesWithTheirPictureVideoAndRelatedGuide() {
        Activity main = guest();
        more(main, R.id.tab_hot_raiders);
        Activity more = app.follow();
        assertTrue(more instanceof MoreRaidersActivity);
        waitShows(more, "星河远征基础操作一览", "方块消消乐第50关三星", "舰队阵型进阶");
        app.back();

        Activity guides = guideClass(openGame(main, "星河"), "新手入门");
        waitShows(guides, "基础操作", "舰船选择", "星河远征基础操作一览");
        tap(guides, "舰船选择");
        frames(guides);
        waitShows(guides, "开局选哪艘船");
        tap(guides, "基础操作");
        frames(guides);
        tap(guides, "星河远征基础操作一览");
        Activity article = app.follow();
        assertTrue(article instanceof GlDetailActivity);
        assertTrue(app.waitFor(() -> html(article) != null));
        for (String part : new String[] { "星河远征基础操作一览", "2018-05-20", "攻略达人", "左手摇杆移动, 右手按键开火。" }) {
            assertTrue(part, html(article).contains(part));
        }

        Activity picture = link(article, "http://pic.cdn.example/gl1.png");
        assertTrue(picture instanceof PictureDetailsActivity);
        ImageView photo = picture.findViewById(R.id.imageView);
        assertTrue("picture loaded", app.waitFor(() -> photo.getDrawable() != null));
        assertTrue(app.back() == article);
        Activity video = link(article, "VideoActivity");
        assertTrue(video instanceof VideoActivity);
        assertEquals("http://video.cdn.example/gl901.mp4", video.getIntent().getData().getQueryParameter("data_id"));
        assertTrue(app.back() == article);
        Activity related = link(article, "data_id=902");
        assertTrue(app.waitFor(() -> html(related) != null && html(related).contains("新手推荐均衡型护卫舰。")));
    }

    /** A class of a game's guides, turned on the screen: it is made again with its tabs and guides. */
    @Test
    public void guideClassIsShownAgainAfterARotation() {
        guideClass(openGame(guest(), "星河"), "新手入门");
        Activity turned = app.recreate();
        waitShows(turned, "基础操作", "舰船选择", "星河远征基础操作一览");
    }

    /** The hot topics, and the topics the user follows. */
    @Test
    public void topicsShowsHotTopicsAndMine() {
        Activity main = member();
        app.call(me(), "topic/follow", "topicId", 202, "follow", 1); // followed on another device
        app.click(main, R.id.discovery);
        more(main, R.id.tab_hot_topic);
        Activity topics = app.follow();
        assertTrue(topics instanceof TopicActivity);
        waitShows(topics, "#晒截图#", "#新手求助#");
        app.click(topics, R.id.topic_mine);
        frames(topics);
        assertTrue(app.waitFor(() -> shown(topics, R.id.topic_name).equals(Collections.singletonList("#新手求助#"))));
    }

    /** A pull on the hot topics while the server can't be reached ends the refresh. */
    @Test
    public void hotTopicsRefreshEndsWhenTheServerFails() {
        Activity main = guest();
        more(main, R.id.tab_hot_topic);
        Activity topics = app.follow();
        waitShows(topics, "#晒截图#");
        PtrFrameLayout ptr = ptr(topics);
        ListView list = ptr.findViewById(R.id.topic_list);
        assertTrue(app.waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        app.server.stop();
        app.pullDown(ptr);
        app.settle();
        assertFalse(ptr.isRefreshing());
    }

    /** A topic opened from #topic# in a note: its notes, following it, sharing it. */
    @Test
    public void topicPageOpensFromANoteAndIsFollowedAndShared() {
        long older = app.postNote(3, "#晒截图# 上周的截图"); // in game 101
        long newer = app.postNote(3, "#晒截图# 舰队合影");
        app.call(2, "note/like", "noteId", older, "like", 1); // the older note is the hotter one
        Activity game = openGame(member(), "星河");
        waitShows(game, "#晒截图# 舰队合影");
        TextView content = (TextView) findText(game.getWindow().getDecorView(), "#晒截图# 舰队合影", false);
        TopicClickSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), TopicClickSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(content); // a tap on the link
        app.idle();
        Activity topic = app.follow();
        assertTrue(topic instanceof TopicDetailActivity);
        assertTrue(app.waitFor(() -> "#晒截图#".equals(text(topic, R.id.topic_name))));
        waitNotes(topic, newer, older); // newest first
        waitShows(topic, "#晒截图# 舰队合影"); // new notes
        app.click(topic, R.id.hot_topic);
        waitNotes(topic, older, newer); // hottest first
        list(topic).setSelection(1); // scrolled down to the second
        app.idle();
        waitShows(topic, "#晒截图# 舰队合影");

        app.click(topic, R.id.follow_btn);
        assertTrue(app.waitFor(() -> "已关注".equals(text(topic, R.id.subscribe_text))));
        assertEquals("1人关注", text(topic, R.id.subscribe_count));
        assertEquals(Collections.singletonList(201L), followed("topic/getFollows", "topics", "topicId"));

        app.click(topic, R.id.share_icon);
        Activity share = app.follow();
        assertTrue(share instanceof AlertActivity);
        assertEquals("1", share.getIntent().getData().getQueryParameter("extra_type"));
        assertEquals("201", share.getIntent().getData().getQueryParameter("extra_topic_id"));
        app.click(share, R.id.llyt_qqwb); // Tencent Weibo: the link goes in the text
        assertTrue(ShareAction.lastText(), ShareAction.lastText().contains(ShareUtils.TOPIC_SHARE_URL + "201&userId=" + me() + "&type=6&"));
    }

    /** A history entry searches its word again and goes to the top; its delete mark removes it for good. */
    @Test
    public void historyEntrySearchesAgainOrIsDeleted() {
        Activity main = guest();
        Activity search = openSearch(main);
        waitShows(search, "星河远征");
        search(search, "星河");
        search(search, "城堡");
        app.click(search, R.id.cancel_btn);
        waitHistory(search, "城堡", "星河");

        tap(search, "星河");
        assertTrue(app.waitFor(() -> "圈子(1)".equals(tab(search, 0))));
        assertEquals("星河", text(search, R.id.input_editText));
        app.click(search, R.id.cancel_btn);
        waitHistory(search, "星河", "城堡");

        View row = findText(search.getWindow().getDecorView(), "城堡", false);
        ((View) row.getParent()).findViewById(R.id.iv_delete).performClick();
        app.idle();
        assertEquals(Collections.singletonList("星河"), history(search));
        app.click(search, R.id.cancel_btn);
        app.closed();
        waitHistory(openSearch(main), "星河");
    }

    /** An empty or blank word searches nothing and keeps nothing. */
    @Test
    public void emptyWordSearchesNothing() {
        Activity main = guest();
        Activity search = openSearch(main);
        waitShows(search, "星河远征");
        search(search, "");
        search(search, "   ");
        assertFalse(search.findViewById(R.id.search_pager).isShown());
        assertEquals("游戏", tab(search, 0));
        app.click(search, R.id.cancel_btn);
        app.closed();
        Activity again = openSearch(main);
        app.settle();
        assertTrue(history(again).isEmpty());
    }

    /** A guest sees games and topics but is sent to log in to follow; the topics screen has no "mine" tab. */
    @Test
    public void guestIsSentToLoginToFollow() {
        Activity main = guest();
        more(main, R.id.tab_hot_topic);
        Activity topics = app.follow();
        assertFalse(topics.findViewById(R.id.topic_mine).isShown());
        app.back();
        Activity game = openGame(main, "星河");
        app.click(game, R.id.follow_btn);
        assertTrue(app.follow() instanceof LoginRegistActivity);
    }

    // ---------- the app's screens, as a user reaches them ----------

    /** "随便看看" on the login screen: the main screen as a guest, on the discovery tab. */
    private Activity guest() {
        app.click(app.toLoginWall(), R.id.casual_look);
        Activity main = app.follow();
        assertTrue(app.waitFor(() -> AccountManager.getInsatnce().getAccountInfo().isAvailable()));
        return main;
    }

    /** A registration on the login screen: the first-run game picker over the main screen. */
    private Activity register() {
        app.register(app.toLoginWall(), "13900000001", "abc123456");
        return app.follow();
    }

    /** A new user who closes the game picker: the main screen. */
    private Activity member() {
        Activity picker = register();
        app.click(picker, R.id.close_btn);
        return app.closed();
    }

    private long me() {
        return AccountManager.getInsatnce().getAccountInfo().getUserId();
    }

    /** The search box on the discovery tab. */
    private Activity openSearch(Activity main) {
        if (!main.findViewById(R.id.discovery).isSelected()) {
            app.click(main, R.id.discovery);
        }
        app.click(main, R.id.bg_search);
        Activity search = app.follow();
        assertTrue(search instanceof SearchActivity);
        return search;
    }

    /** A game found by the search box. */
    private Activity openGame(Activity main, String word) {
        Activity search = openSearch(main);
        search(search, word);
        assertTrue(app.waitFor(() -> tab(search, 0).startsWith("圈子") && findText(search.findViewById(R.id.search_pager), "人订阅", true) != null));
        View row = findText(search.findViewById(R.id.search_pager), "人订阅", true);
        tap(row);
        Activity game = app.follow();
        assertTrue(game instanceof GameDetailActivity);
        assertTrue(app.waitFor(() -> text(game, R.id.title).length() > 0));
        return game;
    }

    /** A class of a game's guides, from the guides tab of its page. */
    private Activity guideClass(Activity game, String name) {
        app.click(game, R.id.gl_layout);
        waitShows(game, name);
        tap(game, name);
        Activity guides = app.follow();
        assertTrue(guides instanceof GlClassActivity);
        assertTrue(app.waitFor(() -> findText(guides.findViewById(R.id.listview), "", true) != null));
        return guides;
    }

    /** The "more" end of a titled section of the discovery screen. */
    private void more(Activity main, int tab) {
        ((View) main.findViewById(tab).findViewById(R.id.more_icon).getParent()).performClick();
        app.idle();
    }

    /** Types the word and presses the keyboard's search key. */
    private void search(Activity activity, String word) {
        app.type(activity, R.id.input_editText, word);
        ((EditText) activity.findViewById(R.id.input_editText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.idle();
    }

    /** Waits until the screen shows each text (in the window's width; lists and pages may reach below it). */
    private void waitShows(Activity activity, String... texts) {
        if (!app.waitFor(() -> shown(activity).containsAll(Arrays.asList(texts)))) {
            throw new AssertionError("shown: " + shown(activity) + ", not all of " + Arrays.asList(texts));
        }
    }

    private static List<String> shown(Activity activity) {
        return shown(activity, View.NO_ID);
    }

    /** Texts of the shown text views (with that id) that lie in the window's width, not on a pager's other pages. */
    private static List<String> shown(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        int width = activity.getWindow().getDecorView().getWidth();
        visit(activity.getWindow().getDecorView(), view -> {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            if (view instanceof TextView && (id == View.NO_ID || view.getId() == id) && view.isShown() && at[0] >= 0
                    && at[0] < width) {
                texts.add(((TextView) view).getText().toString());
            }
        });
        return texts;
    }

    /** Waits until the shown list of the topic page holds these notes, top down (rows below the screen too). */
    private void waitNotes(Activity topic, Long... ids) {
        app.waitFor(() -> listed(topic).equals(Arrays.asList(ids)));
        assertEquals(Arrays.asList(ids), listed(topic));
    }

    private static List<Long> listed(Activity topic) {
        List<Long> ids = new ArrayList<>();
        ListAdapter rows = list(topic) == null ? null : list(topic).getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Long) { // a note's id; the load-more footer holds none
                ids.add((Long) rows.getItem(i));
            }
        }
        return ids;
    }

    /** The shown list of notes of the topic page (the tab's). */
    private static ListView list(Activity topic) {
        ListView[] list = new ListView[1];
        visit(topic.getWindow().getDecorView(), view -> {
            if (view.getId() == R.id.list_view && view.isShown()) {
                list[0] = (ListView) view;
            }
        });
        return list[0];
    }

    /** The pull-to-refresh frame of the shown page. */
    private static PtrFrameLayout ptr(Activity activity) {
        PtrFrameLayout[] ptr = new PtrFrameLayout[1];
        int width = activity.getWindow().getDecorView().getWidth();
        visit(activity.getWindow().getDecorView(), view -> {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            if (view.getId() == R.id.layout_ptr && view.isShown() && at[0] >= 0 && at[0] < width) {
                ptr[0] = (PtrFrameLayout) view;
            }
        });
        return ptr[0];
    }

    /** Title of a result tab of the search screen. */
    private static String tab(Activity search, int index) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) search.findViewById(R.id.indicator)).getChildAt(0);
        return ((TextView) strip.getChildAt(index).findViewById(R.id.text)).getText().toString();
    }

    /** Text colour of a result tab's title. */
    private static int tabColor(Activity search, int index) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) search.findViewById(R.id.indicator)).getChildAt(0);
        return ((TextView) strip.getChildAt(index).findViewById(R.id.text)).getCurrentTextColor();
    }

    private void waitHistory(Activity search, String... words) {
        app.waitFor(() -> history(search).equals(Arrays.asList(words)));
        assertEquals(Arrays.asList(words), history(search));
    }

    /** The search words in the shown history list, top down. */
    private static List<String> history(Activity search) {
        List<String> words = new ArrayList<>();
        visit(search.getWindow().getDecorView(), view -> {
            if (view.getId() == R.id.tv_content && view.isShown()) {
                words.add(((TextView) view).getText().toString());
            }
        });
        return words;
    }

    /** The HTML the article's web view shows. */
    private static String html(Activity article) {
        WebView web = article.findViewById(R.id.webview);
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** A tap on the article's link whose address holds the text: the screen it opens. */
    private Activity link(Activity article, String part) {
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html(article));
        while (m.find()) {
            if (m.group(1).contains(part)) {
                WebView web = article.findViewById(R.id.webview);
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
                app.idle();
                return app.follow();
            }
        }
        throw new AssertionError("no link " + part);
    }

    /** Lets scroll animations (a pager's page change) run to their end, frame by frame. */
    private void frames(Activity activity) {
        for (int i = 0; i < 40; i++) {
            app.advance(16);
            visit(activity.getWindow().getDecorView(), View::computeScroll);
        }
    }

    /** Taps the shown text as a finger would: the innermost clickable view holding it, or its list row. */
    private void tap(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text, false);
        if (view == null) {
            throw new AssertionError("not shown: " + text);
        }
        tap(view);
    }

    private void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() && v.performClick()) {
                app.idle();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                app.idle();
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + view);
    }

    /** The first shown text view that reads the text (or, with part, holds it). */
    private static View findText(View view, String text, boolean part) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && (part ? ((TextView) view).getText().toString().contains(text)
                : text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void visit(View view, java.util.function.Consumer<View> each) {
        each.accept(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visit(group.getChildAt(i), each);
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The device's media store as the camera screen uses it: a row per photo, with the photo's file. */
    public static class Photos extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size() - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    // ---------- what others do, and what the server holds ----------

    /** A note another user posts in a game, as that user's app sends it. */
    private void post(long userId, long gameId, String content) {
        app.call(userId, "note/post", "gameId", gameId, "content", CommonUtils.encode(content), "noteAttaches",
                Collections.singletonList(AppDriver.json("bucket", "prirenix-pic", "attachmentUrl", "s1.png",
                        "attachmentWidth", 96, "attachmentHeight", 96)));
    }

    /** Ids the server holds as followed by the logged-in user (game/getFollows, topic/getFollows). */
    private List<Long> followed(String path, String list, String key) {
        JSONObject reply = app.call(me(), path, "userId", me(), "pageNo", 1, "pageSize", 20);
        List<Long> ids = new ArrayList<>();
        for (Object o : reply.getJSONArray(list)) {
            ids.add(((JSONObject) o).getLongValue(key));
        }
        return ids;
    }

    private static List<Long> sorted(List<Long> ids) {
        Collections.sort(ids);
        return ids;
    }
}
