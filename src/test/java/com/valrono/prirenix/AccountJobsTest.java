package com.valrono.prirenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valrono.prirenix.AppDriver.hash;
import static com.valrono.prirenix.AppDriver.toast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valrono.prirenix.account.AccountInfo;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.activity.LoginRegistActivity;
import com.valrono.prirenix.activity.MainActivity;
import com.valrono.prirenix.activity.ModifyPasswordActivity;
import com.valrono.prirenix.activity.SettingActivity;
import com.valrono.prirenix.bean.search.History;
import com.valrono.prirenix.database.SearchHistoryCache;
import com.valrono.prirenix.fragment.DiscoveryFragment;
import com.valrono.prirenix.fragment.HomePageFragment;
import com.valrono.prirenix.utlis.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** Guest, login (phone, SNS), register, password reset, logout, expired token, online time. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Every account made through account(phone) or login(phone) uses this password; the server
     * keeps hash(phone, PASSWORD), so tests that compare stored passwords recompute it with the
     * same phone.
     */
    private static final String PASSWORD = "abc123456";

    /**
     * Made again for each test; its constructor ends the last test's driver, its screens and its
     * server before starting a new one.
     */
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // The share API profiles are set by the Weibo and QQ tests; both platforms are reset to
        // null after each test, because the QQ test's first tap expects no QQ profile at all.
        UMShareAPI.setProfile(SHARE_MEDIA.SINA, null);
        UMShareAPI.setProfile(SHARE_MEDIA.QQ, null);
    }

    @Test
    public void guestLooksAroundWithAJoinedAccount() {
        Activity login = toLoginWall();
        // The browse-as-guest button leads to the main screen without a login.
        app.click(login, R.id.casual_look);
        FragmentActivity main = (FragmentActivity) app.follow();
        AccountInfo account = AccountManager.getInsatnce().getAccountInfo();
        // Joining as a guest happens in the background, so the account is polled until it is
        // available.
        assertTrue("guest joined", app.waitFor(account::isAvailable));
        assertFalse(account.isLoginUser());
        // The guest id and token the app saved in preferences must be the ones the live account
        // holds.
        assertEquals(account.getUserId(), PreferenceUtils.getJoinUserId(main));
        assertEquals(account.getToken(), PreferenceUtils.getJoinToken(main));
        // The server's record for that id must be flagged as a guest and carry the same token and
        // the device id the app stored.
        JSONObject guest = app.server.account(account.getUserId());
        assertTrue(guest.getBooleanValue("guest"));
        assertEquals(account.getToken(), guest.getString("token"));
        assertEquals(PreferenceUtils.getDeviecId(main), guest.getString("deviceId"));
        // A guest lands on the discovery tab, while a logged-in user lands on the home page.
        assertTrue(shown(main) instanceof DiscoveryFragment);
    }

    @Test
    public void phoneLoginShowsServerMessageForWrongPasswordThenOpensHome() {
        // Registered directly on the server, so the login wall meets an existing account with
        // PASSWORD.
        long id = account("13900000021");
        Activity login = toLoginWall();
        // Typed in 3-4-4 groups as the form takes them; getPhone later shows the app keeps the
        // eleven digits without spaces.
        app.type(login, R.id.user_name_input, "139 0000 0021");
        app.type(login, R.id.pass_word_input, "wrong1234");
        // The password input masks what is typed.
        assertTrue(hidden(login, R.id.pass_word_input));
        app.click(login, R.id.login_btn);
        // The failure message comes from the server's reply and is shown as a toast once the
        // background request returns, hence the polling.
        assertTrue(app.waitFor(() -> "密码不正确".equals(toast())));
        assertFalse(AccountManager.getInsatnce().getAccountInfo().isLoginUser());

        // The same login screen is used again: a failed login must leave it open and its button
        // working.
        app.type(login, R.id.pass_word_input, PASSWORD);
        app.click(login, R.id.login_btn);
        FragmentActivity main = (FragmentActivity) app.follow();
        assertTrue(main instanceof MainActivity);
        assertTrue(login.isFinishing());
        AccountInfo account = AccountManager.getInsatnce().getAccountInfo();
        assertTrue(account.isLoginUser());
        assertEquals(id, account.getUserId());
        // The token the app holds must be the server's current token for that id.
        assertEquals(app.server.account(id).getString("token"), account.getToken());
        assertEquals("13900000021", AccountManager.getInsatnce().getPhone());
        // After a login the home tab is the one selected, with the home page fragment shown.
        assertTrue(main.findViewById(R.id.home_page).isSelected());
        assertTrue(shown(main) instanceof HomePageFragment);
    }

    @Test
    public void weiboLoginRestartsTheAppLoggedIn() throws IOException {
        // What the share API hands back for Weibo: uid, accessToken, screen_name and
        // profile_image_url.
        Map<String, String> profile = new HashMap<>();
        profile.put("uid", "5500123");
        profile.put("accessToken", "weibo-token");
        profile.put("screen_name", "微博玩家");
        profile.put("profile_image_url", "http://tva1.sinaimg.example/5500123.png");
        UMShareAPI.setProfile(SHARE_MEDIA.SINA, profile);
        Activity login = toLoginWall();
        app.click(login, R.id.weibo_login);
        FragmentActivity main = (FragmentActivity) app.follow();
        assertTrue(main instanceof MainActivity);
        assertTrue(login.isFinishing());
        AccountInfo account = AccountManager.getInsatnce().getAccountInfo();
        assertTrue(account.isLoginUser());
        JSONObject user = app.server.account(account.getUserId());
        assertFalse(user.getBooleanValue("guest"));
        // The head photo stored on the server is the profile's profile_image_url.
        assertEquals("http://tva1.sinaimg.example/5500123.png", user.getString("headPhoto"));
        assertEquals("微博玩家", URLDecoder.decode(account.getUserName(), "UTF-8")); // the app keeps nicknames URL-encoded
        assertTrue(main.findViewById(R.id.home_page).isSelected());
        // After a login the app reports the user online; the server then sets onlineDay, which is
        // polled for.
        assertTrue("online reported", app.waitFor(() -> app.server.account(account.getUserId()).getString("onlineDay") != null));
    }

    @Test
    public void registerWithSmsCodeCountsDownAndLogsIn() {
        Activity login = toLoginWall();
        // Switches the same activity to its register form.
        app.click(login, R.id.registe_sel);
        app.type(login, R.id.regist_name_input, "139 0000 0041");
        app.type(login, R.id.regist_pass_word_input, PASSWORD);
        assertTrue(hidden(login, R.id.regist_pass_word_input));
        // Asks for an SMS code; the server keeps it per phone until it is used.
        app.click(login, R.id.get_verify_code_btn);
        assertTrue("sms code", app.waitFor(() -> app.server.smsCode("13900000041") != null));
        TextView codeBtn = login.findViewById(R.id.get_verify_code_btn);
        // The countdown starts at 60 seconds; 59 is accepted too, as one tick may pass before the
        // polling sees the text.
        assertTrue(app.waitFor(() -> codeBtn.getText().toString().matches("(60|59)秒后重发")));
        assertFalse(codeBtn.isEnabled());
        // Thirty seconds on the main looper's clock take the countdown to 30 (or 29 if it started
        // a tick late).
        app.advance(30000);
        assertTrue(codeBtn.getText().toString(), codeBtn.getText().toString().matches("(30|29)秒后重发"));
        // After 60 seconds in all, the button reads its normal text and can be tapped again.
        app.advance(30000);
        assertEquals(login.getString(R.string.get_verify_code_text), codeBtn.getText().toString());
        assertTrue(codeBtn.isEnabled());

        // The code is read from the server, as a user would read it from the SMS.
        app.type(login, R.id.regist_verify_code_input, app.server.smsCode("13900000041"));
        app.click(login, R.id.regist_btn);
        assertTrue(app.follow() instanceof MainActivity);
        AccountInfo account = AccountManager.getInsatnce().getAccountInfo();
        assertTrue(account.isLoginUser());
        JSONObject user = app.server.account(account.getUserId());
        assertEquals("13900000041", user.getString("phone"));
        // The server holds hash(phone, password), not the password itself.
        assertEquals(hash("13900000041", PASSWORD), user.getString("password"));
        assertEquals(user.getString("token"), account.getToken());
        // A successful registration uses up the code, so none is left for that phone.
        assertNull(app.server.smsCode("13900000041"));
    }

    @Test
    public void resetPasswordBySmsFromLoginScreen() {
        long id = account("13900000051");
        Activity login = toLoginWall();
        app.click(login, R.id.forget_password_btn);
        // The forgot-password button opens the password screen titled for a reset.
        Activity reset = app.follow();
        assertTrue(reset instanceof ModifyPasswordActivity);
        assertEquals(login.getString(R.string.forget_password_text2),
                ((TextView) reset.findViewById(R.id.title)).getText().toString());
        String newPassword = "new654321";
        resetPassword(reset, "13900000051", newPassword);
        assertEquals(hash("13900000051", newPassword), app.server.account(id).getString("password"));
        // The reset screen finishes on success, and the activity that comes back is the same login
        // wall instance.
        assertTrue(app.closed() == login);

        // The old password is now refused with the server's wrong-password message; only the new
        // one logs in.
        app.type(login, R.id.user_name_input, "139 0000 0051");
        app.type(login, R.id.pass_word_input, PASSWORD);
        app.click(login, R.id.login_btn);
        assertTrue(app.waitFor(() -> "密码不正确".equals(toast())));
        app.type(login, R.id.pass_word_input, newPassword);
        app.click(login, R.id.login_btn);
        assertTrue(app.follow() instanceof MainActivity);
        assertEquals(id, AccountManager.getInsatnce().getAccountInfo().getUserId());
    }

    @Test
    public void changePasswordFromSettings() {
        long id = account("13900000061");
        Activity settings = openSettings(login("13900000061"));
        String token = AccountManager.getInsatnce().getAccountInfo().getToken();
        // The same password screen, opened from settings, carries the modify title instead.
        app.click(settings, R.id.modify_password_layout);
        Activity modify = app.follow();
        assertTrue(modify instanceof ModifyPasswordActivity);
        assertEquals(settings.getString(R.string.modify_password_text),
                ((TextView) modify.findViewById(R.id.title)).getText().toString());
        resetPassword(modify, "13900000061", "changed999");
        assertEquals(hash("13900000061", "changed999"), app.server.account(id).getString("password"));
        // Changing the password gives the account a new token on the server, so the token held
        // before no longer matches.
        assertNotEquals("sessions end with the old password", token, app.server.account(id).getString("token"));
    }

    @Test
    public void logoutFromSettingsLeavesAGuestOnTheLoginWall() {
        long id = account("13900000071");
        Activity main = login("13900000071");
        String token = AccountManager.getInsatnce().getAccountInfo().getToken();
        // The guest id saved when the app joined before the login; logging out must fall back to
        // it.
        long guestId = PreferenceUtils.getJoinUserId(main);
        History searched = new History();
        searched.setContent("攻略");
        // A search entry is saved so the logout can be shown to clear the history.
        SearchHistoryCache.getInstance(main).insertHistory(searched);
        Activity settings = openSettings(main);
        assertTrue(app.texts(settings).contains("退出登录"));
        app.click(settings, R.id.login_out_layout);
        // The leave button is in the confirmation dialog; clickText taps the last matching view on
        // screen, which is the dialog's.
        app.clickText(settings, settings.getString(R.string.leave));

        Activity login = app.follow();
        assertTrue(login instanceof LoginRegistActivity);
        // The login wall opened after a logout has no back button: the main screen and settings
        // have both finished.
        assertFalse(login.findViewById(R.id.back).isShown());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        AccountInfo account = AccountManager.getInsatnce().getAccountInfo();
        assertFalse(account.isLoginUser());
        assertEquals(guestId, account.getUserId());
        // The search history is emptied on logout.
        assertTrue(SearchHistoryCache.getInstance(login).getHistory(10).isEmpty());
        // The server ends the session by changing the token, which happens after a background
        // request, hence the polling.
        assertTrue("session ended on the server",
                app.waitFor(() -> !token.equals(app.server.account(id).getString("token"))));
    }

    @Test
    public void tokenExpiredElsewhereSendsUserBackToLogin() {
        long id = account("13900000081");
        Activity main = login("13900000081");
        app.call(0, "user/login", "mobilePhone", "13900000081", "password", hash("13900000081", PASSWORD)); // the same account on another phone
        // After tapping the message tab the app is expected to find its token stale and open the
        // login wall.
        app.click(main, R.id.message);

        Activity login = app.follow();
        assertTrue(login instanceof LoginRegistActivity);
        assertFalse(login.findViewById(R.id.back).isShown());
        assertTrue(main.isFinishing());
        assertFalse(AccountManager.getInsatnce().getAccountInfo().isLoginUser());
        // The app falls back to a non-login account whose id differs from the logged-in user's.
        assertNotEquals(id, AccountManager.getInsatnce().getAccountInfo().getUserId());
    }

    @Test
    public void onlineAndOfflineTimeIsReported() {
        long id = account("13900000091");
        Activity main = login("13900000091");
        // Five seconds online, so the offline report carries a positive duration.
        app.advance(5000);
        // Turning the screen off makes the app report the time spent online.
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue("offline reported", app.waitFor(() -> app.server.account(id).getLongValue("onlineTime") > 0));
        JSONObject user = app.server.account(id);
        // On a first session the total equals this one session's time.
        assertEquals(user.getLongValue("onlineTime"), user.getLongValue("onlineTimeTotal"));

        // Turning the screen on again makes the app report the user online, which sets onlineDay.
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue("online reported", app.waitFor(() -> app.server.account(id).getString("onlineDay") != null));
        assertEquals(12, app.server.account(id).getIntValue("credit")); // 10 for registering, 2 for the day's first time online
    }

    @Test
    public void unavailablePlatformMalformedPhoneAndWrongCodeAreRefused() {
        Activity login = toLoginWall();
        app.click(login, R.id.qq_login); // no QQ on this phone
        // With no QQ profile the login is cancelled with a toast and the button can be tapped
        // again.
        assertTrue(app.waitFor(() -> login.getString(R.string.login_cancel).equals(toast())));
        assertTrue(login.findViewById(R.id.qq_login).isEnabled());
        Map<String, String> qq = new HashMap<>();
        qq.put("openid", "QQ5500124");
        qq.put("screen_name", "QQ玩家"); // no profile_image_url
        // A QQ profile without profile_image_url.
        UMShareAPI.setProfile(SHARE_MEDIA.QQ, qq);
        app.click(login, R.id.qq_login); // a QQ profile without a head photo
        // The login is refused: the button comes back enabled and no user is logged in.
        assertTrue("refused", app.waitFor(() -> login.findViewById(R.id.qq_login).isEnabled()));
        assertFalse(AccountManager.getInsatnce().getAccountInfo().isLoginUser());

        app.type(login, R.id.user_name_input, "239 0000 0101");
        app.type(login, R.id.pass_word_input, PASSWORD);
        app.click(login, R.id.login_btn);
        // Checked right after the tap without waiting: a phone starting with 2 fails the app's own
        // format check before any request.
        assertEquals(login.getString(R.string.user_name_format_error), toast());
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());

        app.click(login, R.id.registe_sel);
        // Ten digits fail the phone format check, so no SMS code is requested for 1390000010.
        app.type(login, R.id.regist_name_input, "139 0000 010");
        app.type(login, R.id.regist_pass_word_input, PASSWORD);
        app.click(login, R.id.get_verify_code_btn);
        assertTrue(app.waitFor(() -> login.getString(R.string.phone_number_format_error).equals(toast())));
        assertTrue(login.findViewById(R.id.get_verify_code_btn).isEnabled());
        assertNull(app.server.smsCode("1390000010"));

        app.type(login, R.id.regist_name_input, "139 0000 0102");
        app.click(login, R.id.get_verify_code_btn);
        assertTrue(app.waitFor(() -> app.server.smsCode("13900000102") != null));
        String code = app.server.smsCode("13900000102");
        // A code sure to differ from the real one: 111111 if the server's code is 000000,
        // otherwise 000000.
        app.type(login, R.id.regist_verify_code_input, code.equals("000000") ? "111111" : "000000");
        app.click(login, R.id.regist_btn);
        assertTrue(app.waitFor(() -> "验证码错误,请重新获取".equals(toast())));
        assertFalse(AccountManager.getInsatnce().getAccountInfo().isLoginUser());
        // A wrong code does not use up the stored one; the server still holds the same code.
        assertEquals(code, app.server.smsCode("13900000102"));
    }

    // ---------- steps ----------

    /** First start from the launcher: splash, the three guide pages, then the login wall. */
    private Activity toLoginWall() {
        Activity login = app.toLoginWall();
        assertTrue(login instanceof LoginRegistActivity);
        return login;
    }

    /** Logs in on the login wall with the phone and the account's password. */
    private Activity login(String phone) {
        // AppDriver.login types the phone in groups, taps login and follows to the next activity,
        // which must be the logged-in main screen.
        Activity main = app.login(toLoginWall(), phone, PASSWORD);
        assertTrue(main instanceof MainActivity);
        assertTrue(AccountManager.getInsatnce().getAccountInfo().isLoginUser());
        return main;
    }

    /** Me tab, then the settings button in its title bar. */
    private Activity openSettings(Activity main) {
        app.click(main, R.id.user_center);
        // The settings button can only be found once the Me tab is shown, since the driver clicks
        // only shown views.
        app.click(main, R.id.user_center_setting_btn);
        Activity settings = app.follow();
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    /** On the password screen: phone, new password, the SMS code it sends, then done; the screen closes. */
    private void resetPassword(Activity screen, String phone, String newPassword) {
        app.type(screen, R.id.user_name_input, phone);
        app.type(screen, R.id.pass_word_input, newPassword);
        // The new password input masks what is typed.
        assertTrue(hidden(screen, R.id.pass_word_input));
        app.click(screen, R.id.get_verify_code_btn);
        assertTrue("sms code", app.waitFor(() -> app.server.smsCode(phone) != null));
        // The code the server sent for this phone, read after the wait above has seen it.
        app.type(screen, R.id.verify_code_input, app.server.smsCode(phone));
        app.click(screen, R.id.complete);
        assertTrue(app.waitFor(() -> screen.getString(R.string.reset_password_success).equals(toast())));
        // On success the screen finishes itself; the reset test then calls app.closed() to bring
        // back the activity below.
        assertTrue(screen.isFinishing());
    }

    /** The field shows dots for what is typed. */
    private static boolean hidden(Activity activity, int id) {
        // A field counts as hidden when its transformation method is a
        // PasswordTransformationMethod.
        return ((TextView) activity.findViewById(id)).getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    private Fragment shown(FragmentActivity main) {
        // The tab's fragment is whatever currently fills the fragment_root container.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_root);
    }

    /** An account registered from another phone with PASSWORD. */
    private long account(String phone) {
        // Made through server calls as user 0, with no screens involved; returns the new user id.
        return app.account(phone, PASSWORD);
    }
}
