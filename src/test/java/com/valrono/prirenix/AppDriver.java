package com.valrono.prirenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrono.prirenix.account.AccountManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.AppServer;

/**
 * Runs the app in a test as Android would: the server stand-in as the JVM's HTTP proxy, a start from
 * the launcher, each activity the app starts, clicks and typing, and what the screen shows.
 */
public class AppDriver {
    private static final long DEADLINE_MS = 10000;

    public final AppServer server;
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    private ActivityController<? extends Activity> current;
    private int screens;

    public AppDriver() {
        try {
            server = AppServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        AppServer.proxyTo(server.getPort());
        newProcess();
    }

    /**
     * Robolectric keeps static fields from one test to the next in a JVM, but each test starts the app
     * as a new process with empty preferences: the account singleton must be read from them again.
     */
    private static void newProcess() {
        try {
            Field manager = AccountManager.class.getDeclaredField("manager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher activity of the app's manifest. */
    public Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Waits for the next activity the app starts and brings it up; finished activities are destroyed. */
    public Activity follow() {
        Intent[] next = new Intent[1];
        if (!waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)) {
            throw new AssertionError("no activity started");
        }
        return start(next[0]);
    }

    /** As Android does: the shown activity pauses, the new one comes up, the old one stops; finished ones are destroyed. */
    private Activity start(Intent intent) {
        if (current != null) {
            current.pause();
        }
        ActivityController<? extends Activity> next;
        try {
            next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle();
        if (current != null) {
            current.stop();
            stopped.add(current);
        }
        for (Iterator<ActivityController<? extends Activity>> it = stopped.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing()) {
                c.destroy();
                it.remove();
            }
        }
        current = next;
        idle();
        return current.get();
    }

    /** Runs what is due on the main looper. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper's clock. */
    public void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls until done() or the deadline: the app's clock keeps pace with real time, so background
     * threads (HTTP, image loading) and their delayed steps run and post their results to the main looper.
     */
    public boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + DEADLINE_MS;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            advance(10);
        }
    }

    /** Lets a second pass, for background work to finish. */
    public void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Taps the shown view with this id (pages of a pager may share ids). */
    public void click(Activity activity, int id) {
        View view = find(activity.getWindow().getDecorView(), id);
        if (view == null || !view.performClick()) {
            throw new AssertionError("nothing to click: " + name(activity, id));
        }
        idle();
    }

    public void type(Activity activity, int id, String text) {
        ((EditText) find(activity.getWindow().getDecorView(), id)).setText(text);
        idle();
    }

    private static View find(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drags a finger from right to left across the view, as a swipe to the next page. */
    public void swipeLeft(View view) {
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    view.getWidth() * (0.9f - 0.1f * i), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
        advance(1000);
    }

    /** Texts on the screen (TextViews, buttons, inputs' hints), in tree order. */
    public List<String> texts(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines, false);
        return lines;
    }

    /** One line per TextView, or clickable view or image with an id, on the screen: kind, #id, [tap], text. */
    public List<String> controls(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines, true);
        return lines;
    }

    private void collect(View view, List<String> lines, boolean controls) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String text = null;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            text = tv.getText().length() > 0 ? tv.getText().toString()
                    : tv.getHint() != null ? tv.getHint().toString() : null;
        }
        if (!controls) {
            if (text != null && !text.trim().isEmpty()) {
                lines.add(text);
            }
        } else if (text != null || view.getId() != View.NO_ID && (view.isClickable() || view instanceof ImageView)) {
            lines.add(view.getClass().getSimpleName() + (view.getId() != View.NO_ID ? " #" + name(view.getContext(), view.getId()) : "")
                    + (view.isClickable() ? " [tap]" : "") + (text != null ? " \"" + text.replace('\n', ' ') + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines, controls);
            }
        }
    }

    private static String name(Context context, int id) {
        try {
            return context.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return Integer.toHexString(id);
        }
    }

    /** Draws the window into target/screens/NN-label.png (needs @GraphicsMode(NATIVE)). */
    public File screenshot(Activity activity, String label) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens, label));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
