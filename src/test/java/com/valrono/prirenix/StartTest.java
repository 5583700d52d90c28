/*
 * Robolectric tests that drive the app's start through an AppDriver made fresh before each test.
 * Every test begins with firstStartToLogin: launch GuideActivity, advance the clock past the 3000
 * ms splash, swipe through the three guide pages and tap the start button to reach the login
 * screen. From there the tests check three paths: a guest reaching the discovery tab, a registered
 * user's later start passing through the advert screen, and pressing back on a later splash, after
 * which no activity opens.
 */
package com.valrono.prirenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valrono.prirenix.account.AccountInfo;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.activity.AdvertActivity;
import com.valrono.prirenix.activity.AlertActivity;
import com.valrono.prirenix.activity.GuideActivity;
import com.valrono.prirenix.activity.LoginRegistActivity;
import com.valrono.prirenix.activity.MainActivity;
import com.valrono.prirenix.controllor.AdvertController;
import com.valrono.prirenix.fragment.DiscoveryFragment;
import com.valrono.prirenix.utlis.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppDriver app;

    @Before
    public void setUp() {
        // Each test gets its own driver, so nothing one test launches or clicks is held over into
        // the next.
        app = new AppDriver();
    }

    @Test
    public void firstStartShowsGuidePagesThenLogin() {
        Activity login = firstStartToLogin();
        assertTrue(login instanceof LoginRegistActivity);
        assertTrue(app.texts(login).contains(login.getString(R.string.casual_look)));
    }

    @Test
    public void laterStartOfLoggedInUserShowsAdvertThenMain() {
        // The server's seed has no phone accounts: the user registers, which logs in.
        Activity login = firstStartToLogin();
        // Registering with a phone number and password is expected to land on MainActivity already
        // logged in, with no separate login step.
        assertTrue(app.register(login, "13900000001", "abc123456") instanceof MainActivity);
        assertTrue(AccountManager.getInsatnce().getAccountInfo().isLoginUser());
        assertTrue(app.follow() instanceof AlertActivity); // the game picker after a registration
        // The later start below is expected to open AdvertActivity, so the test first waits until
        // AdvertController reports a cached advert.
        assertTrue("advert cached", app.waitFor(AdvertController::hasAdvert));

        // A second launch is a later start: after the 3000 ms splash the guide pages are skipped
        // and the advert screen follows.
        app.launch();
        app.advance(3000);
        Activity advert = app.follow();
        assertTrue(advert instanceof AdvertActivity);
        View img = advert.findViewById(R.id.img);
        View screen = advert.findViewById(android.R.id.content);
        assertEquals("fills the width", screen.getWidth(), img.getWidth());
        // The image must take the full width and more than half the content height, leaving room
        // for the skip button below it.
        assertTrue("and the height above the skip button", img.getHeight() > screen.getHeight() / 2);
        app.click(advert, R.id.btn);
        assertTrue(app.follow() instanceof MainActivity);
    }

    @Test
    public void guestReachesDiscoveryTab() {
        Activity login = firstStartToLogin();
        app.click(login, R.id.casual_look);
        FragmentActivity main = (FragmentActivity) app.follow();
        assertTrue(main instanceof MainActivity);
        AccountInfo account = AccountManager.getInsatnce().getAccountInfo();
        // The guest account joins asynchronously, so its user id is read only after it becomes
        // available; that id must then match the stored join user id.
        assertTrue("guest joined", app.waitFor(account::isAvailable));
        assertFalse(account.isLoginUser());
        assertEquals(PreferenceUtils.getJoinUserId(main), account.getUserId());
        // The discovery tab is selected first, and its fragment is the one visible in
        // fragment_root.
        assertTrue(main.findViewById(R.id.discovery).isSelected());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_root);
        assertTrue(shown instanceof DiscoveryFragment && shown.isVisible());
    }

    /** Back on the splash of a later start: the splash goes, and no screen opens when its 3 s are up. */
    @Test
    public void backOnSplashOpensNothingLater() {
        Activity login = firstStartToLogin();
        // Launched again while the login screen is still open, so back should return to that login
        // screen.
        assertTrue(app.launch() instanceof GuideActivity);
        app.advance(1000);
        assertSame(login, app.back());
        // Splash left at 1000 ms; advancing another 3000 ms goes past the 3000 ms point where it
        // would have opened the next screen.
        app.advance(3000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull("started after the splash was left: " + started, started);
    }

    private Activity firstStartToLogin() {
        Activity guide = app.launch();
        assertTrue(guide instanceof GuideActivity);
        app.advance(3000);
        // The guide pager becomes visible only once the 3000 ms splash has passed.
        assertTrue(guide.findViewById(R.id.guide_pager_parent).isShown());
        ViewPager pager = guide.findViewById(R.id.guidle_viewpager);
        // Three pages: two left swipes move from index 0 to index 2, the last page, which holds
        // start_btn.
        assertEquals(3, pager.getAdapter().getCount());
        app.swipeLeft(pager);
        app.swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        app.click(guide, R.id.start_btn);
        return app.follow();
    }
}
