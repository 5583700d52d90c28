package com.valrono.prirenix.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.appstate.AppStateWatcher;
import com.valrono.prirenix.appstate.Event.EventCode;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.controllor.AdvertController;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.utlis.PreferenceUtils;

/**
 * Base of the app's screens. It registers the screen with PrireNixApp, reports the app going to the
 * foreground or background through AppStateWatcher, and from KitKat on draws the content under a
 * translucent status bar, which is tinted when the screen has a title bar (isWhiteTitleBg).
 */
public class BaseActivity extends FragmentActivity implements AppStateWatcher.AppStateListener {

    /** Set in onDestroy, for callbacks that arrive after the screen is gone. */
    protected boolean isDestroyed;

    private SystemBarTintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrireNixApp.INSATNCE.addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (isWhiteTitleBg()) {
                tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.statusbar_tint_color));
            }
        }
    }

    /**
     * Screens with a title bar return true and get a tinted status bar; the others draw their own
     * status bar background.
     */
    protected boolean isWhiteTitleBg() {
        return false;
    }

    /**
     * Null below KitKat and on screens whose isWhiteTitleBg is false.
     */
    public SystemBarTintManager getSystemBarTintManager() {
        return tintManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppStateWatcher watcher = AppStateWatcher.getInstance(this);
        watcher.setAppStateListener(this);
        watcher.registerReceiver();
        watcher.onActivityResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppStateWatcher.getInstance(this).onActivityStop();
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        PrireNixApp.INSATNCE.removeActivity(this);
        AppStateWatcher watcher = AppStateWatcher.getInstance(this);
        watcher.removeAppStateListener();
        if (PrireNixApp.INSATNCE.isClosedAll()) {
            watcher.unRegisterReceiver();
        }
        super.onDestroy();
    }

    /**
     * The app came to the front, or a user has just signed in: reports the user online and shows the
     * day's advert when one is due.
     */
    @Override
    public void onAppForground() {
        UserController.getInstance().onLine();
        EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, EventCode.ONLINE);
        if (AdvertController.shouldShowOnAppForground(this)) {
            AdvertController.startAdvert(this, null);
        }
    }

    /**
     * Reports the user offline with this session's time and today's total time online, both in
     * milliseconds.
     */
    @Override
    public void onAppBackground(long durationTime) {
        long total = PreferenceUtils.getTotalOnlineTime(this) + durationTime;
        PreferenceUtils.setTotalOnlineTime(this, total);
        UserController.getInstance().offLine(durationTime, total);
        EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, EventCode.OFFLINE);
    }

    /**
     * The page that a FragmentPagerAdapter on this pager kept in the manager for the position, as
     * restored after recreation, or fresh when there is none.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T restoredPage(View pager, int position, T fresh) {
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return page != null ? (T) page : fresh;
    }
}
