package com.valrono.prirenix;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

/**
 * The app's start as Android runs it, printed screen by screen with a PNG of each under
 * target/screens/: splash, the three first-start guide pages, the login screen, then "随便看看" into
 * MainActivity as a guest. Not one of surefire's default names; run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
    private AppDriver app;

    @Test
    public void start() throws IOException {
        app = new AppDriver();
        AppDriver.statusBar();
        Activity guide = app.launch();
        show(guide, "splash");
        app.advance(3000);
        show(guide, "guide-page1");
        View pager = guide.findViewById(R.id.guidle_viewpager);
        app.swipeLeft(pager);
        show(guide, "guide-page2");
        app.swipeLeft(pager);
        show(guide, "guide-page3");
        app.click(guide, R.id.start_btn);

        Activity login = app.follow();
        show(login, "login");
        app.click(login, R.id.casual_look);

        Activity main = app.follow();
        app.settle();
        show(main, "main-guest");
        System.out.println("APP STARTED: " + main.getClass().getSimpleName() + " as a guest");
    }

    private void show(Activity activity, String label) throws IOException {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + label + ") -> "
                + app.screenshot(activity, activity.getClass().getSimpleName() + "-" + label));
        for (String line : app.controls(activity)) {
            System.out.println("   " + line);
        }
    }
}
