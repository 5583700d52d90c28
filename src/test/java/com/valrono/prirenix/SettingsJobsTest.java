/*
 * Robolectric end-to-end tests that drive the app's settings, update, web-page and link features
 * through AppDriver and check the results against the driver's fake server. Each test starts from
 * a fresh driver. The settings() or guest() helper walks from first start to a known screen, and
 * the test then clicks, types and follows started activities. Results that arrive asynchronously
 * are polled with app.waitFor. Intents handed to other apps or the installer are drained from the
 * shadow application by nextStarted(), and the events the app reports are searched by id with
 * event().
 */
package com.valrono.prirenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valrono.prirenix.AppDriver.toast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.activity.AboutUsActivity;
import com.valrono.prirenix.activity.AlertActivity;
import com.valrono.prirenix.activity.BindPhoneNumActivity;
import com.valrono.prirenix.activity.BlackListActivity;
import com.valrono.prirenix.activity.EditUserInfoActivity;
import com.valrono.prirenix.activity.FeedBackActivity;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.activity.GlDetailActivity;
import com.valrono.prirenix.activity.MainActivity;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.activity.NoticeActivity;
import com.valrono.prirenix.activity.PrivacyActivity;
import com.valrono.prirenix.activity.SendMessageActivity;
import com.valrono.prirenix.activity.SettingActivity;
import com.valrono.prirenix.activity.TopicDetailActivity;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.activity.WebViewActivity;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.service.AppDownloadService;
import com.valrono.prirenix.utlis.storage.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/**
 * Under Robolectric, activities, views, toasts and the package manager are shadows in the JVM, so
 * the tests can inspect started intents and installed packages directly.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * settings() registers with this number, so it is the account's bound phone;
     * formsRefuseBadInput relies on the server refusing a code for it.
     */
    private static final String PHONE = "13900000001";

    /**
     * Gives the click, type, follow, back and waitFor steps and the fake server whose records the
     * assertions read.
     */
    private AppDriver app;

    @Before
    public void setUp() {
        // Counts such as exactly one feedback or an empty blacklist assume this new driver's
        // server holds nothing from earlier tests.
        app = new AppDriver();
    }

    @Test
    public void privacyTogglesAreKeptByTheServer() {
        // Both switches are expected on when the page loads; waiting for pm_switcher to be
        // selected is how the test knows the server's state has arrived.
        Activity privacy = open(settings(), R.id.privacy_layout);
        assertTrue(privacy instanceof PrivacyActivity);
        assertTrue("loaded", app.waitFor(() -> privacy.findViewById(R.id.pm_switcher).isSelected()));
        assertTrue(privacy.findViewById(R.id.at_switcher).isSelected());
        // Only the pm switch is turned off; the at switch must stay on, so one toggle must not
        // change the other.
        app.click(privacy, R.id.pm_switcher);
        assertTrue(app.waitFor(() -> !privacy.findViewById(R.id.pm_switcher).isSelected()));
        assertTrue(privacy.findViewById(R.id.at_switcher).isSelected());

        // back() returns the settings screen underneath, and a new privacy activity is opened, so
        // the off state seen there comes from the server and not from the old views.
        Activity again = open(app.back(), R.id.privacy_layout);
        assertTrue("loaded", app.waitFor(() -> again.findViewById(R.id.at_switcher).isSelected()));
        assertFalse(again.findViewById(R.id.pm_switcher).isSelected());
    }

    @Test
    public void blockFromAProfileThenUnblockInTheBlacklist() {
        Activity settings = settings();
        // A profile link run from settings starts the user centre for user 2; follow() brings that
        // started activity up.
        ActionUtils.runAction(settings, "prirenix://user/userDetail/?id=2");
        Activity profile = app.follow();
        assertTrue(profile instanceof UserCenterActivity);
        assertTrue("profile loaded", app.waitFor(() -> app.texts(profile).contains("攻略达人")));
        app.click(profile, R.id.user_center_head_photo);
        Activity info = app.follow();
        assertTrue(info instanceof EditUserInfoActivity);
        // settle() lets the info page finish its pending work before the block button is pressed.
        app.settle();
        app.click(info, R.id.add_black_btn);
        assertTrue("blocked", app.waitFor(() -> info.findViewById(R.id.add_black_btn).isSelected()));
        assertEquals(info.getString(R.string.add_black_list_success), toast());
        app.back();
        // Two backs pass the profile and land on settings again, which the blacklist row is opened
        // from.
        settings = app.back();
        assertTrue(settings instanceof SettingActivity);

        Activity blacklist = open(settings, R.id.black_list_layout);
        assertTrue(blacklist instanceof BlackListActivity);
        assertTrue("listed", app.waitFor(() -> app.texts(blacklist).contains("攻略达人")));
        // Each listed user shows a remove label, which turns into the add label once the remove
        // request succeeds.
        assertTrue(app.texts(blacklist).contains(blacklist.getString(R.string.remove_text)));
        app.click(blacklist, R.id.remove_btn);
        assertTrue("unblocked", app.waitFor(() -> app.texts(blacklist).contains(blacklist.getString(R.string.add_text))));
        assertEquals(blacklist.getString(R.string.delete_black_list_success), toast());

        // After reopening, the list is loaded afresh, so an empty placeholder and no user name
        // show that the unblock reached the server.
        Activity again = open(app.back(), R.id.black_list_layout);
        assertTrue("empty", app.waitFor(() -> app.texts(again).contains(again.getString(R.string.setting_black_list))));
        assertFalse(app.texts(again).contains("攻略达人"));
    }

    @Test
    public void changePhoneNumberWithAnSmsCode() {
        Activity bind = open(settings(), R.id.bind_phone_layout);
        assertTrue(bind instanceof BindPhoneNumActivity);
        assertTrue(app.texts(bind).contains(bind.getString(R.string.change_phone_num)));
        app.type(bind, R.id.phone_view, "13900000002");
        // The code button asks the server to send an SMS to the typed number; the test reads the
        // code from the fake server instead of a phone.
        app.click(bind, R.id.code_btn);
        assertTrue("sms code", app.waitFor(() -> app.server.smsCode("13900000002") != null));
        app.type(bind, R.id.inventcode_view, app.server.smsCode("13900000002"));
        app.click(bind, R.id.finish_button);
        // closed() returns the activity left on top after the bind screen finishes, which must be
        // settings.
        assertTrue(app.closed() instanceof SettingActivity);
        assertEquals("13900000002", app.server.account(myId()).getString("phone"));
    }

    @Test
    public void sendFeedback() {
        Activity feedback = open(settings(), R.id.feedback_layout);
        assertTrue(feedback instanceof FeedBackActivity);
        app.type(feedback, R.id.feed_back_input, "希望增加夜间模式");
        app.click(feedback, R.id.feed_back_ok);
        assertTrue(app.closed() instanceof SettingActivity);
        // The fake server keeps every feedback received, with the sender's user id taken from the
        // logged-in account.
        List<JSONObject> received = app.server.feedbacks();
        assertEquals(1, received.size());
        assertEquals("希望增加夜间模式", received.get(0).getString("content"));
        assertEquals(myId(), received.get(0).getLongValue("userId"));
    }

    /** Harmless mistakes the forms check before anything is sent, and one the server answers. */
    @Test
    public void formsRefuseBadInput() {
        Activity settings = settings();
        Activity feedback = open(settings, R.id.feedback_layout);
        // Submitting with no text shows a prompt and keeps the screen open, so nothing reaches the
        // server.
        app.click(feedback, R.id.feed_back_ok);
        assertTrue(app.texts(feedback).contains(feedback.getString(R.string.please_enter_feedback_reason)));
        assertFalse(feedback.isFinishing());
        app.click(feedback, R.id.feed_back_cancle);
        app.closed();
        assertTrue(app.server.feedbacks().isEmpty());

        Activity bind = open(settings, R.id.bind_phone_layout);
        // Seven digits fail the local format check, so no request is made; after settle() the
        // server has issued no code for that number.
        app.type(bind, R.id.phone_view, "1390000");
        app.click(bind, R.id.code_btn);
        assertTrue(app.texts(bind).contains(bind.getString(R.string.phone_format_error)));
        app.settle();
        assertNull(app.server.smsCode("1390000"));
        // The number the account already has: the server refuses to send a code.
        app.type(bind, R.id.phone_view, PHONE);
        app.click(bind, R.id.code_btn);
        assertTrue(app.waitFor(() -> app.texts(bind).contains(bind.getString(R.string.already_binded))));
        // A valid new number with the code field left empty is refused by finish_button before
        // anything is sent.
        app.type(bind, R.id.phone_view, "13900000003");
        app.click(bind, R.id.finish_button);
        assertTrue(app.texts(bind).contains(bind.getString(R.string.invent_code_not_null)));
        assertFalse(bind.isFinishing());
    }

    @Test
    public void checkForAnUpdateThenDownloadAndInstallIt() {
        Activity settings = settings();
        // With nothing offered yet, the version check ends in the newest-version toast.
        app.click(settings, R.id.check_version_layout);
        assertTrue("no update", app.waitFor(() -> settings.getString(R.string.is_the_newest_version).equals(toast())));

        byte[] apk = "PK newer build".getBytes();
        // The offered version is newer than the installed one, shown as 3.25 on the settings
        // screen, so the next check shows the update dialog.
        app.server.offerUpdate("3.26.201807010000", apk);
        app.click(settings, R.id.check_version_layout);
        assertTrue("update dialog", app.waitFor(() -> app.texts(settings).contains("修复已知问题")));
        // The dialog shows only the leading 3.26 of the offered version name.
        assertTrue(app.texts(settings).contains("新版本 3.26"));
        app.click(settings, R.id.ensure_update);
        // Clicking confirm only starts AppDownloadService; service() runs it here so the download
        // and the hand-off to the installer happen.
        app.service(AppDownloadService.class);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent points at the saved file, whose bytes must equal those the server
        // offered.
        File file = new File(install.getData().getPath());
        assertEquals("prirenix.apk", file.getName());
        assertEquals(new String(apk), new String(read(file)));
        assertTrue("dialog closed", app.waitFor(() -> !app.texts(settings).contains("修复已知问题")));
    }

    /** The main screen checks on resume; a download that fails can be given up, and is offered again. */
    @Test
    public void updateOfferedOnTheMainScreenWhoseDownloadFails() {
        // A null package makes the download fail, and the main screen checks for updates on its
        // own when it resumes.
        app.server.offerUpdate("3.26.201807010000", null);
        Activity main = guest();
        assertTrue("update dialog", app.waitFor(() -> app.texts(main).contains("修复已知问题")));
        app.click(main, R.id.ensure_update);
        app.service(AppDownloadService.class);
        assertTrue(app.waitFor(() -> main.getString(R.string.down_load_failed).equals(toast())));
        // After the failure the confirm button is no longer selected and no installer intent was
        // started.
        assertFalse(main.findViewById(R.id.ensure_update).isSelected());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        app.click(main, R.id.cancel_update);
        assertTrue("dialog closed", app.waitFor(() -> !app.texts(main).contains("修复已知问题")));
        // Given up, it is not taken for a download still running: a new check offers it again.
        ActionUtils.runAction(main, "app://controller/controllerAction?class=" + CommonController.class.getName()
                + "&func=checkVersion");
        assertTrue("offered again", app.waitFor(() -> app.texts(main).contains("修复已知问题")));
    }

    /** At the next start an update still downloading is not offered again, and the event pop-up shows. */
    @Test
    public void updateStillDownloadingAtTheNextStart() {
        app.server.offerUpdate("3.26.201807010000", "PK newer build".getBytes());
        Activity main = guest();
        assertTrue("update dialog", app.waitFor(() -> app.texts(main).contains("修复已知问题")));
        // The download service is started but not run, so the download stays pending across the
        // restart below.
        app.click(main, R.id.ensure_update);

        // launch() starts the app again; advancing the clock 3000 ms lets it reach the screen with
        // the casual-look button.
        app.launch();
        app.advance(3000);
        app.click(app.follow(), R.id.casual_look);
        Activity again = app.follow();
        assertTrue(again instanceof MainActivity);
        // The pending download is reported by a toast instead of the update dialog, and the event
        // pop-up still appears.
        assertTrue(app.waitFor(() -> again.getString(R.string.is_down_loading).equals(toast())));
        assertTrue("event pop-up", app.waitFor(() -> again.findViewById(R.id.active_img) != null));
        assertFalse(app.texts(again).contains("修复已知问题"));

        // Running the service now finishes the earlier download and hands prirenix.apk to the
        // installer.
        app.service(AppDownloadService.class);
        assertEquals("prirenix.apk", new File(nextStarted().getData().getPath()).getName());
    }

    @Test
    public void clearTheCacheAndSeeItsSizeAndTheVersion() throws IOException {
        File cached = new File(FileUtils.getImgPath().getFile(), "cached.png");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3 × 1024 × 1024 = 3,145,728 bytes, which the settings screen shows as 3M, so the
            // size is given in whole mebibytes.
            out.write(new byte[3 * 1024 * 1024]);
        }
        Activity settings = settings();
        assertTrue(app.waitFor(() -> "3M".equals(text(settings, R.id.cache))));
        assertEquals("3.25", text(settings, R.id.version));
        app.click(settings, R.id.clear_cache_layout);
        assertTrue(app.texts(settings).contains(settings.getString(R.string.ensure_clear_cache)));
        // Clearing waits for the confirmation dialog; its confirm button is clicked by its label.
        app.clickText(settings, "确定");
        assertTrue(app.waitFor(() -> "0M".equals(text(settings, R.id.cache))));
        assertFalse(cached.exists());
        assertEquals(settings.getString(R.string.clear_success), toast());
    }

    @Test
    public void openAPartnerAppOrItsDownloadLink() {
        Activity settings = settings();
        // With the partner app not installed, the row opens an http link to an .apk file and shows
        // a toast.
        app.click(settings, R.id.rl_sina_game);
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http", download.getData().getScheme());
        assertTrue(download.getData().getPath().endsWith(".apk"));
        assertEquals("去下载吧", ShadowToast.getTextOfLatestToast());

        // Once the partner app (the package the row names) is installed, the row launches it.
        String partner = "com.sina.sinagame";
        PackageInfo info = new PackageInfo();
        info.packageName = partner;
        ComponentName launcher = new ComponentName(partner, partner + ".Main");
        // The shadow package manager is given the package plus an activity with a MAIN/LAUNCHER
        // filter, so a launch lookup for the package can find a component.
        shadowOf(settings.getPackageManager()).installPackage(info);
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        app.click(settings, R.id.rl_sina_game);
        assertEquals(launcher, nextStarted().getComponent());
    }

    @Test
    public void aboutUsShowsTheAppAndItsVersion() {
        Activity about = open(settings(), R.id.about_us_layout);
        assertTrue(about instanceof AboutUsActivity);
        // The heading is the app name, a V, and the build's version name.
        assertTrue(app.texts(about).contains("玩家社区 V" + BuildConfig.VERSION_NAME));
    }

    @Test
    public void webPageFromALinkWithItsJsBridge() {
        Activity main = guest();
        // An http link run as an action opens the in-app WebViewActivity with the URL unchanged.
        ActionUtils.runAction(main, "http://www.appmaker.example/app/polic/index.html?showTitle=true");
        Activity web = app.follow();
        assertTrue(web instanceof WebViewActivity);
        WebView view = web.findViewById(R.id.web_view);
        String page = shadowOf(view).getLastLoadedUrl();
        assertEquals("http://www.appmaker.example/app/polic/index.html?showTitle=true", page);
        // The page loads: Robolectric has no browser engine, so the test makes its calls to the clients.
        shadowOf(view).getWebViewClient().onPageStarted(view, page, null);
        // Progress from the chrome client is mirrored into the progress bar, 60 here.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 60);
        assertEquals(60, ((ProgressBar) web.findViewById(R.id.progress)).getProgress());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "用户协议");
        // When the page finishes, the progress bar is hidden and the logged-in user is pushed to
        // the page by a javascript: URL whose JSON holds userId as a string.
        shadowOf(view).getWebViewClient().onPageFinished(view, page);
        assertTrue(app.texts(web).contains("用户协议"));
        assertFalse(web.findViewById(R.id.progress).isShown());
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:DeviceJS.setLoginUser("));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains(
                "\"userId\":\"" + AccountManager.getInsatnce().getAccountInfo().getUserId() + "\""));

        // The page's script calls the "android" object.
        WebViewActivity.JsInterface js = (WebViewActivity.JsInterface) shadowOf(view).getJavascriptInterface("android");
        // saveImage decodes the base64 data URL and writes its three bytes as a .jpg in the
        // download folder; exactly one .jpg is expected, so the folder must start without one.
        js.saveImage("data:image/png;base64," + Base64.getEncoder().encodeToString(new byte[] {1, 2, 3}));
        assertEquals(web.getString(R.string.download_success), toast());
        File[] saved = FileUtils.getDownloadPath().getFile().listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertArrayEquals(new byte[] {1, 2, 3}, read(saved[0]));
        // Saving the picture also reports an event to the server, which arrives asynchronously.
        assertTrue(app.waitFor(() -> event("bucket_save_picture") != null));
        js.share("{\"shareType\":\"qq\",\"title\":\"t\",\"content\":\"c\",\"url\":\"http://www.appmaker.example/\",\"imageUrl\":\"http://www.appmaker.example/a.png\"}");
        // idle() runs the queued work of the share call before its toast is checked.
        app.idle();
        assertEquals(web.getString(R.string.qq_toast_text), toast());

        // A link of the app's own scheme in the page opens its screen.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "prirenix://topic/topicDetail/?id=201"));
        Intent topic = nextStarted();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("201", topic.getData().getQueryParameter("data_id"));
    }

    /** A link on a web page to the same site opens in the page; a link to another site opens in the browser. */
    @Test
    public void webPageLinkToAnotherSiteOpensInTheBrowser() {
        Activity main = guest();
        ActionUtils.runAction(main, "http://www.appmaker.example/app/polic/index.html");
        WebView view = app.follow().findViewById(R.id.web_view);
        // false lets the WebView load a link on the same host itself; true means the app has taken
        // the link, here by starting a browser view intent with the exact URL.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.appmaker.example/app/game/information.html"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.game-news.example/"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.game-news.example/", browser.getDataString());
    }

    @Test
    public void linksOpenTheirScreens() {
        Activity main = guest();
        // Each row holds the link, the activity class it must start and the expected data_id, or
        // null where the link has no id to check.
        String[][] links = {
                {"prirenix://note/noteDetail/?id=7", NoteDetailActivity.class.getName(), "7"},
                {"prirenix://game/gameDetail/?id=101", GameDetailActivity.class.getName(), "101"},
                {"prirenix://user/userDetail/?id=2", UserCenterActivity.class.getName(), "2"},
                {"prirenix://topic/topicDetail/?id=201&data_name=晒截图", TopicDetailActivity.class.getName(), "201"},
                {"prirenix://chat/chatDetail?sendUserId=3", SendMessageActivity.class.getName(), "3"},
                {"prirenix://dynamic/dynamicDetail", NoticeActivity.class.getName(), null},
                {"prirenix://game/gameRaidersDetail?id=901", GlDetailActivity.class.getName(), "901"},
                {"app://activity/ActivityOperateAction?class=" + AboutUsActivity.class.getName(), AboutUsActivity.class.getName(), null},
                {"https://www.appmaker.example/app/polic/index.html", WebViewActivity.class.getName(), null},
        };
        Intent[] started = new Intent[links.length];
        for (int i = 0; i < links.length; i++) {
            // Each link starts exactly one activity, which nextStarted() takes off the queue
            // before the next link runs.
            ActionUtils.runAction(main, links[i][0]);
            started[i] = nextStarted();
            assertEquals(links[i][0], links[i][1], started[i].getComponent().getClassName());
            if (links[i][2] != null) {
                // Query values such as id or sendUserId are passed on to the started screen as
                // data_id.
                assertEquals(links[i][0], links[i][2], started[i].getData().getQueryParameter("data_id"));
            }
        }
        // Row 3 also passes its data_name through unchanged, and row 8's https link goes to the
        // web view as EXTRA_URL.
        assertEquals("晒截图", started[3].getData().getQueryParameter("data_name"));
        assertEquals(links[8][0], started[8].getStringExtra(WebViewActivity.EXTRA_URL));
        // A link to a controller call: the version check answers with a toast.
        ActionUtils.runAction(main, "app://controller/controllerAction?class=" + CommonController.class.getName()
                + "&func=checkVersion");
        assertTrue(app.waitFor(() -> main.getString(R.string.is_the_newest_version).equals(toast())));
    }

    @Test
    public void eventsReachTheServerWithTheirParameters() {
        Activity settings = settings();
        open(settings, R.id.about_us_layout);
        assertTrue(app.waitFor(() -> event("aboutUs") != null));
        // Each event carries the product, user and channel fields plus the device's model, maker
        // and SDK level from Build; aboutUs has no extra params.
        JSONObject about = event("aboutUs");
        assertEquals("PrireNix", about.getString("productId"));
        assertEquals(String.valueOf(myId()), about.getString("userId"));
        assertEquals("0", about.getString("userType"));
        assertEquals("specified", about.getString("channelId"));
        assertEquals(Build.MODEL, about.getString("model"));
        assertEquals(Build.MANUFACTURER, about.getString("manufacturer"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), about.getString("osVersion"));
        assertFalse(about.getString("deviceId").isEmpty());
        assertTrue(about.getJSONObject("params").isEmpty());

        app.back();
        open(settings, R.id.black_list_layout);
        assertTrue(app.waitFor(() -> event("clickBlack") != null));
        app.back();

        ActionUtils.runAction(settings, "prirenix://game/gameDetail/?id=101");
        assertTrue(app.follow() instanceof GameDetailActivity);
        assertTrue(app.waitFor(() -> event("game_from") != null));
        // The game link's id of 101 comes back as the event's gameId parameter.
        assertEquals(101, event("game_from").getJSONObject("params").getIntValue("gameId"));
    }

    /** Registers a new user from the first start, closes the game picker and opens Settings from the Me tab. */
    private Activity settings() {
        // register() returns the main screen, and the game picker then opens above it; back()
        // closes the picker.
        assertTrue(app.register(app.toLoginWall(), PHONE, "abc123456") instanceof MainActivity);
        assertTrue(app.follow() instanceof AlertActivity);
        Activity main = app.back();
        assertTrue(main instanceof MainActivity);
        // The Me tab must be selected before its settings button can be clicked.
        app.click(main, R.id.user_center);
        app.click(main, R.id.user_center_setting_btn);
        Activity settings = app.follow();
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    /** From the first start into the main screen as a guest. */
    private Activity guest() {
        Activity login = app.toLoginWall();
        app.click(login, R.id.casual_look);
        Activity main = app.follow();
        // A guest account is set up asynchronously, so the helper waits until the account info is
        // usable before returning.
        assertTrue(app.waitFor(() -> AccountManager.getInsatnce().getAccountInfo().isAvailable()));
        return main;
    }

    private Activity open(Activity from, int row) {
        // The click starts the row's screen; follow() brings the started activity up and returns
        // it.
        app.click(from, row);
        return app.follow();
    }

    private long myId() {
        return AccountManager.getInsatnce().getAccountInfo().getUserId();
    }

    private JSONObject event(String id) {
        // Returns the first event whose eventId matches, or null if none matches yet; tests call
        // it inside waitFor to poll for events still on their way.
        for (JSONObject e : app.server.events()) {
            if (id.equals(e.getString("eventId"))) {
                return e;
            }
        }
        return null;
    }

    /** The next activity the app started (another app's or the installer), without bringing it up. */
    private Intent nextStarted() {
        // One-element array because the lambda cannot assign a local; getNextStartedActivity
        // removes the intent it returns from the queue, so the intent must be kept when it is
        // taken.
        Intent[] next = new Intent[1];
        assertTrue("no activity started", app.waitFor(() ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return next[0];
    }

    private static String text(Activity activity, int id) {
        // Assumes the view with this id is a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            // Turns the IOException into an assertion failure so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

}
