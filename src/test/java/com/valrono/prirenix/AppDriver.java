package com.valrono.prirenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.prirenix.pulltorefresh.PtrFrameLayout;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.activity.LoginRegistActivity;
import com.valrono.prirenix.activity.MainActivity;
import com.valrono.prirenix.appstate.AppStateWatcher;
import com.valrono.prirenix.controllor.MessageController;
import com.valrono.prirenix.device.AppInfo;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.MD5Utils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.storage.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.AppServer;

/**
 * Runs the app in a test as Android would: the server stand-in as the JVM's HTTP proxy, a start from
 * the launcher, each activity the app starts, clicks and typing, and what the screen shows.
 */
public class AppDriver {
    private static final long DEADLINE_MS = 30000; // real time: a loaded machine is slow
    /** The JVM's own proxy selector, before any onRequest hook. */
    private static final ProxySelector PROXIES = ProxySelector.getDefault();

    public final AppServer server;
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    private ActivityController<? extends Activity> current;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The request code each shown activity was started with (-1: not for a result). */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private int screens;

    /** The last test's app: its screens go with its process, before the next one starts. */
    private static AppDriver last;

    public AppDriver() {
        if (last != null) {
            last.end();
        }
        last = this;
        try {
            server = AppServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        AppServer.proxyTo(server.getPort());
        newProcess();
    }

    /**
     * A device has a status bar, and the screens keep their content below it; Robolectric shows none
     * unless asked (its SystemUi is package-private in 4.18.1). For screenshots: the job tests run on
     * Robolectric's default small screen, where the bar would push the last rows out of sight.
     */
    static void statusBar() {
        try {
            Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
            Method forDisplay = systemUi.getDeclaredMethod("systemUiForDefaultDisplay");
            Field standard = systemUi.getDeclaredField("STANDARD_STATUS_BAR");
            Method setBehavior = systemUi.getDeclaredMethod("setStatusBarBehavior", standard.getType());
            forDisplay.setAccessible(true);
            standard.setAccessible(true);
            setBehavior.setAccessible(true);
            setBehavior.invoke(forDisplay.invoke(null), standard.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void end() {
        List<ActivityController<? extends Activity>> screens = new ArrayList<>(stopped);
        if (current != null) {
            screens.add(current);
        }
        for (ActivityController<? extends Activity> screen : screens) {
            try {
                screen.destroy();
            } catch (RuntimeException alreadyGone) {
                // destroyed by the app itself, or by the end of the last test's environment
            }
        }
        server.stop();
        ProxySelector.setDefault(PROXIES); // the last test's request hooks go with it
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
            // So do the message counts, the cached messages and their observers (screens of the last process).
            Constructor<MessageController> messages = MessageController.class.getDeclaredConstructor();
            messages.setAccessible(true);
            Field instance = MessageController.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, messages.newInstance());
            // So do the notes, users and recommends held in memory: the server's ids start over.
            if (PrireNixApp.INSATNCE != null) {
                PrireNixApp.INSATNCE.clearCacheData();
            }
            // The controllers (singletons) still list the last process's screens as listeners.
            Field notifiers = Class.forName("com.valrono.prirenix.controllor.Controller").getDeclaredField("notifiers");
            notifiers.setAccessible(true);
            for (String name : new String[] {"Common", "Game", "ImageProcess", "Note", "Share", "Topic", "User"}) {
                Class<?> type = Class.forName("com.valrono.prirenix.controllor." + name + "Controller");
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        Object controller = field.get(null);
                        if (controller != null) {
                            ((List<?>) notifiers.get(controller)).clear();
                        }
                    }
                }
            }
            // The foreground watcher and the toasts and progress window hold the last process's context.
            Field watcher = AppStateWatcher.class.getDeclaredField("watcher");
            watcher.setAccessible(true);
            watcher.set(null, null);
            for (String init : new String[] {"initSuccess", "initFailed", "initProgress", "initPrommptToast"}) {
                Method method = ToastUtils.class.getDeclaredMethod(init);
                method.setAccessible(true);
                method.invoke(null);
            }
            // A device's package is signed (device/AppInfo reads its certificate once per process).
            Context app = RuntimeEnvironment.getApplication();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature("3082")};
            Field appInfo = AppInfo.class.getDeclaredField("appInfo");
            appInfo.setAccessible(true);
            appInfo.set(null, null);
            // A device's storage is mounted (FileUtils keeps its root once per process; unmounted, it
            // would write under the working directory).
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Field sdCard = FileUtils.class.getDeclaredField("SDCardFile");
            sdCard.setAccessible(true);
            sdCard.set(null, null);
            Field fileContext = FileUtils.class.getDeclaredField("mContext");
            fileContext.setAccessible(true);
            fileContext.set(null, app);
            // Likes, dislikes, collections and follows the last process recorded (ids repeat on a fresh server).
            StateManager.getInstance().clear(app);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher activity of the app's manifest. */
    public Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Another app's intent, as the system delivers it: to the activity the manifest's filters resolve it to. */
    public Activity open(Intent intent) {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (target == null) {
            throw new AssertionError("no activity takes " + intent);
        }
        return start(new Intent(intent).setClassName(target.activityInfo.packageName, target.activityInfo.name));
    }

    /** A service of the app that it binds, as Android runs it: created, its onBind binder handed to binders. */
    public <T extends Service> T bound(Class<T> type) {
        Context app = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(type).create().get();
        shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                service.onBind(new Intent(app, type)));
        return service;
    }

    /**
     * Waits for the app's next start of that service (passing over starts of others) and runs it as
     * Android does: created once, then onStartCommand with that intent.
     */
    public <T extends Service> T service(Class<T> type) {
        Intent[] next = new Intent[1];
        if (!waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && next[0].getComponent().getClassName().equals(type.getName()))) {
            throw new AssertionError("no start of " + type.getSimpleName());
        }
        ServiceController<? extends Service> service = services.get(type.getName());
        if (service == null) {
            service = Robolectric.buildService(type, next[0]).create();
            services.put(type.getName(), service);
        }
        service.withIntent(next[0]).startCommand(0, 1);
        idle();
        return type.cast(service.get());
    }

    /** Waits for the next activity the app starts and brings it up; finished activities are destroyed. */
    public Activity follow() {
        Intent[] next = new Intent[1];
        if (!waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)) {
            throw new AssertionError("no activity started");
        }
        ShadowActivity.IntentForResult start;
        do { // the record of that start (records of starts taken elsewhere are passed over)
            start = shadowOf(current.get()).getNextStartedActivityForResult();
        } while (start != null && start.intent != next[0]);
        int requestCode = start == null ? -1 : start.requestCode;
        Activity started = start(next[0]);
        requestCodes.put(started, requestCode);
        return started;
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
        if (!next.get().isFinishing()) {
            next.windowFocusChanged(true); // once laid out, the shown window gets the focus
            idle();
        }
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

    /**
     * The back key on the shown activity (unless it has finished already): it goes, and the one
     * under it comes back, as Android does.
     */
    public Activity back() {
        if (!current.get().isFinishing()) {
            current.get().onBackPressed();
            idle();
        }
        if (!current.get().isFinishing()) {
            return current.get();
        }
        Activity done = current.pause().stop().destroy().get();
        current = stopped.remove(stopped.size() - 1);
        current.restart();
        result(done);
        current.resume();
        idle();
        return current.get();
    }

    /** A rotation, as Android handles it: the shown activity is destroyed and made again from its saved state. */
    public Activity recreate() {
        Activity old = current.get();
        current.recreate();
        Integer requestCode = requestCodes.remove(old);
        if (requestCode != null) {
            requestCodes.put(current.get(), requestCode);
        }
        idle();
        return current.get();
    }

    /**
     * Once the shown activity finishes, as Android does: it is destroyed, finished ones below it too,
     * and the activity below comes back.
     */
    public Activity closed() {
        if (!waitFor(() -> current.get().isFinishing())) {
            throw new AssertionError("still shown: " + current.get().getClass().getSimpleName());
        }
        Activity done = current.pause().stop().destroy().get();
        current = null;
        while (current == null && !stopped.isEmpty()) {
            ActivityController<? extends Activity> below = stopped.remove(stopped.size() - 1);
            if (below.get().isFinishing()) {
                below.destroy();
            } else {
                current = below;
            }
        }
        if (current == null) {
            throw new AssertionError("no activity left");
        }
        current.restart();
        result(done);
        current.resume();
        idle();
        return current.get();
    }

    /** As Android does, the activity that comes back gets the result of one it started for a result. */
    private void result(Activity done) {
        Integer requestCode = requestCodes.remove(done);
        if (requestCode != null && requestCode >= 0) {
            shadowOf(current.get()).callOnActivityResult(requestCode, shadowOf(done).getResultCode(),
                    shadowOf(done).getResultIntent());
        }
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

    /** Taps the last shown view that reads this text (a dialog's button lies over the screen). */
    public void clickText(Activity activity, String text) {
        View[] last = new View[1];
        findText(activity.getWindow().getDecorView(), text, last);
        if (last[0] == null || !last[0].performClick()) {
            throw new AssertionError("nothing to click: " + text);
        }
        idle();
    }

    private static void findText(View view, String text, View[] last) {
        if (!view.isShown()) {
            return;
        }
        // Only what is on the screen: a row's swipe menu waits outside it until the row slides.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.getGlobalVisibleRect(new Rect())) {
            last[0] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findText(group.getChildAt(i), text, last);
            }
        }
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

    /** The first shown TextView (on the screen or scrolled to) that reads this text, or null. */
    public View withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Text of the last toast (the app's toasts carry their own view, ToastUtils's its text in R.id.text). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** First start from the launcher: the splash, the three guide pages, then the login wall. */
    public Activity toLoginWall() {
        Activity guide = launch();
        advance(3000);
        View pager = guide.findViewById(R.id.guidle_viewpager);
        swipeLeft(pager);
        swipeLeft(pager);
        click(guide, R.id.start_btn);
        Activity login = follow();
        if (!(login instanceof LoginRegistActivity)) {
            throw new AssertionError("not the login wall: " + login);
        }
        return login;
    }

    /** Logs in on the login wall with the phone (typed in 3-4-4 groups, as the form takes it): the main screen. */
    public Activity login(Activity login, String phone, String password) {
        type(login, R.id.user_name_input, typed(phone));
        type(login, R.id.pass_word_input, password);
        click(login, R.id.login_btn);
        return main();
    }

    /** Registers on the login wall with the SMS code the server sends, which logs in: the main screen. */
    public Activity register(Activity login, String phone, String password) {
        click(login, R.id.registe_sel);
        type(login, R.id.regist_name_input, typed(phone));
        type(login, R.id.regist_pass_word_input, password);
        click(login, R.id.get_verify_code_btn);
        if (!waitFor(() -> server.smsCode(phone) != null)) {
            throw new AssertionError("no sms code for " + phone);
        }
        type(login, R.id.regist_verify_code_input, server.smsCode(phone));
        click(login, R.id.regist_btn);
        return main();
    }

    private static String typed(String phone) {
        return phone.replaceFirst("(\\d{3})(\\d{4})", "$1 $2 ");
    }

    private Activity main() {
        Activity main = follow();
        if (!(main instanceof MainActivity)) {
            throw new AssertionError("not the main screen: " + main);
        }
        return main;
    }

    /** An account registered from another phone, as the app registers one: SMS code, then user/register. */
    public long account(String phone, String password) {
        call(0, "userSms/sendByRegister", "mobilePhone", phone);
        return call(0, "user/register", "mobilePhone", phone, "password", hash(phone, password), "idenCode",
                server.smsCode(phone)).getLongValue("userId");
    }

    /** The password as the app sends it (ParameterUtils): MD5(phone + MD5(password)). */
    public static String hash(String phone, String password) {
        return MD5Utils.getStringMD5(phone + MD5Utils.getStringMD5(password));
    }

    /** What that user (0: a phone without a session) does in their app: the server's reply must be a success. */
    public JSONObject call(long userId, String path, Object... nameValues) {
        JSONObject reply;
        try {
            reply = server.call(userId, path, json(nameValues));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (!"1".equals(reply.getString("success"))) {
            throw new AssertionError(path + ": " + reply);
        }
        return reply;
    }

    /** A note of that user in game 101 with one image, its text as the app's uploader sends it: its id. */
    public long postNote(long userId, String content) {
        JSONObject attach = json("bucket", "prirenix-pic", "attachmentUrl", "s1.png", "attachmentWidth", 96,
                "attachmentHeight", 96);
        return call(userId, "note/post", "gameId", 101, "content", CommonUtils.encode(content), "noteAttaches",
                Collections.singletonList(attach)).getJSONObject("data").getLongValue("noteId");
    }

    /** A JSON object of these names and values, in this order. */
    public static JSONObject json(Object... nameValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < nameValues.length; i += 2) {
            o.put((String) nameValues[i], nameValues[i + 1]);
        }
        return o;
    }

    /**
     * Calls the hook for each of the app's requests to that path from now on, on the request's thread, as
     * the JVM's proxy selector sees it (each request is routed through it; it still goes to the server
     * stand-in). The hook stays until the next test's driver starts.
     */
    public static void onRequest(String path, Consumer<URI> hook) {
        ProxySelector previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (path.equals(uri.getPath())) {
                    hook.accept(uri);
                }
                return previous.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                previous.connectFailed(uri, address, e);
            }
        });
    }

    /** Waits (30 s at most) until the latch is counted down, as a held request does. */
    public static void await(CountDownLatch latch) {
        try {
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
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

    /**
     * Drags a finger down from the top of the frame and lets go, as a pull to refresh. Its header
     * moves back without animation, as in a device test with animations off: the frame's scroller
     * reposts its step at once, and the test clock only moves between steps.
     */
    public void pullDown(PtrFrameLayout view) {
        view.setDurationToClose(0);
        view.setDurationToCloseHeader(0);
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, 410, 0));
        idle();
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
