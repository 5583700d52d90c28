/*
 * Puts a centred status box over an activity's content frame: a spinner when no mark is given, or
 * a mark character above the message. Every public show call resolves string resources if needed
 * and funnels into show, which finds the android.R.id.content frame, removes any earlier box it
 * finds by its class tag and adds a new full-size root holding the box. A box with a mark is
 * removed by a main-thread Handler after MESSAGE_DURATION; a spinner box stays until dismiss or
 * the next show. A context that is not an Activity makes every call a no-op, and isShowing then
 * returns false.
 */
package com.valrono.prirenix.view.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Heads-up box in the middle of an activity: a spinner with a status line, or a mark with a
 * message that hides itself after a short time. One box per activity; a new call replaces the
 * shown one. The Black mask dims the screen and swallows touches (BlackCancel: a tap on it takes the
 * box away); without it touches pass through.
 */
public class SVProgressHUD {

    /**
     * A null mask type means no mask: the root stays transparent and not clickable.
     */
    public enum SVProgressHUDMaskType {
        Black, BlackCancel
    }

    /**
     * Milliseconds a box with a mark stays before it is removed.
     */
    private static final long MESSAGE_DURATION = 1500;
    /**
     * Bound to the main looper, so the delayed removal runs on the UI thread that owns the views.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The overloads differ only in what they hand to show: mark null for the spinner or a fixed
     * character for success, info and error; int forms resolve a string resource first, and forms
     * without a mask type pass null, meaning no mask.
     */
    public static void showWithStatus(Context context, int status, SVProgressHUDMaskType maskType) {
        show(context, null, context.getString(status), maskType);
    }

    public static void showSuccessWithStatus(Context context, int status, SVProgressHUDMaskType maskType) {
        show(context, "\u2713", context.getString(status), maskType);
    }

    public static void showInfoWithStatus(Context context, int status) {
        show(context, "!", context.getString(status), null);
    }

    public static void showErrorWithStatus(Context context, int status) {
        showErrorWithStatus(context, context.getString(status));
    }

    public static void showErrorWithStatus(Context context, String status) {
        show(context, "\u2715", status, null);
    }

    public static void showWithStatus(Context context, int status) {
        showWithStatus(context, context.getString(status));
    }

    public static void showWithStatus(Context context, String status) {
        show(context, null, status, null);
    }

    public static void showSuccessWithStatus(Context context, int status) {
        showSuccessWithStatus(context, context.getString(status));
    }

    public static void showSuccessWithStatus(Context context, String status) {
        show(context, "\u2713", status, null);
    }

    public static void showInfoWithStatus(Context context, String status) {
        show(context, "!", status, null);
    }

    public static void showSuccessWithStatus(Context context, String status, SVProgressHUDMaskType maskType) {
        show(context, "\u2713", status, maskType);
    }

    public static void showInfoWithStatus(Context context, int status, SVProgressHUDMaskType maskType) {
        show(context, "!", context.getString(status), maskType);
    }

    public static void showErrorWithStatus(Context context, String status, SVProgressHUDMaskType maskType) {
        show(context, "\u2715", status, maskType);
    }

    /**
     * Reports only a box found by tag, so it is false for a non-Activity context or when the
     * content frame is missing.
     */
    public static boolean isShowing(Context context) {
        return shown(context) != null;
    }

    /**
     * Same as dismissImmediately: the box is removed without any animation.
     */
    public static void dismiss(Context context) {
        dismissImmediately(context);
    }

    /**
     * Removes the shown box at once.
     */
    public static void dismissImmediately(Context context) {
        // The parent is the content frame show added the root to.
        View old = shown(context);
        if (old != null) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
    }

    /** The box this activity shows, or null. */
    private static View shown(Context context) {
        // Only an Activity has the content frame; any other context finds nothing.
        if (!(context instanceof Activity)) {
            return null;
        }
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        // The tag is the class object itself, so the lookup matches only a root made by show.
        return content == null ? null : content.findViewWithTag(SVProgressHUD.class);
    }

    /**
     * A null mark shows the spinner and stays until the next call.
     */
    private static void show(Context context, String mark, String status, SVProgressHUDMaskType maskType) {
        if (!(context instanceof Activity)) {
            return;
        }
        final ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // Keeps at most one box per activity by removing the earlier root before a new one is
        // added.
        final View old = content.findViewWithTag(SVProgressHUD.class);
        if (old != null) {
            content.removeView(old);
        }
        final FrameLayout root = new FrameLayout(context);
        root.setTag(SVProgressHUD.class);
        // A clickable root consumes touches, so views under the mask get none.
        if (maskType == SVProgressHUDMaskType.Black || maskType == SVProgressHUDMaskType.BlackCancel) {
            root.setBackgroundColor(0x66000000);
            root.setClickable(true);
        }
        // BlackCancel: a tap on the mask takes the box away.
        if (maskType == SVProgressHUDMaskType.BlackCancel) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    content.removeView(root);
                }
            });
        }

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        // dp scales by screen density, e.g. 16 at density 2 gives 32 px.
        int padding = dp(context, 16);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth(dp(context, 100));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xcc000000);
        bg.setCornerRadius(dp(context, 8));
        box.setBackground(bg);
        // No mark: a spinner, and no removal timer is posted below.
        if (mark == null) {
            box.addView(new ProgressBar(context));
        } else {
            TextView markView = new TextView(context);
            markView.setText(mark);
            markView.setTextColor(Color.WHITE);
            markView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            box.addView(markView);
        }
        TextView statusView = new TextView(context);
        statusView.setText(status);
        statusView.setTextColor(Color.WHITE);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        statusView.setGravity(Gravity.CENTER);
        statusView.setPadding(0, dp(context, 8), 0, 0);
        box.addView(statusView);

        // The box wraps its content and sits in the middle of the full-size root, so a mask covers
        // the whole content frame.
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added last, so it draws above the activity's other content views.
        content.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mark != null) {
            // The Runnable removes only the root it captured, so a timer from a replaced box never
            // removes the box shown after it.
            HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    content.removeView(root);
                }
            }, MESSAGE_DURATION);
        }
    }

    private static int dp(Context context, float dp) {
        // The float result is truncated, e.g. 100 dp at density 1.5 gives 150.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
