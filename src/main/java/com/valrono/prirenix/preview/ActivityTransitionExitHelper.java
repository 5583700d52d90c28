/*
 * Runs on the opened picture screen. The caller sets the image view and background through the
 * builder methods, then calls start, which loads the URL extra into the view. On a first start it
 * waits for the first layout pass before animating. The starting scale is kept in fields, so
 * runExitAnimation shrinks the picture back to the same size it grew from. toView and background
 * must be set before start, since start uses both at once.
 */
package com.valrono.prirenix.preview;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.valrono.prirenix.utlis.image.ImageGetter;

/**
 * The single-picture side of ActivityTransitionEnterHelper: loads the picture into the view and
 * zooms it in from the size it was opened with while the black background fades in;
 * runExitAnimation plays it backwards.
 */
public class ActivityTransitionExitHelper {
    /**
     * Both the zoom and the fade take 300 ms, going in and going out.
     */
    private static final long DURATION = 300;

    private Intent intent;
    private View toView;
    private View background;
    /**
     * A scale of 1 means no zoom; both values stay at 1 when the size extras are missing or the
     * view has no size yet.
     */
    private float startScaleX = 1f;
    private float startScaleY = 1f;

    private ActivityTransitionExitHelper(Intent intent) {
        this.intent = intent;
    }

    public static ActivityTransitionExitHelper with(Intent intent) {
        return new ActivityTransitionExitHelper(intent);
    }

    public ActivityTransitionExitHelper toView(View view) {
        this.toView = view;
        return this;
    }

    public ActivityTransitionExitHelper background(View background) {
        this.background = background;
        return this;
    }

    /**
     * The zoom-in runs only on a first start, not when the screen is recreated.
     */
    public ActivityTransitionExitHelper start(Bundle savedInstanceState) {
        background.setBackgroundColor(Color.BLACK);
        ImageGetter.fetchBitmap(toView.getContext(), toView, intent.getStringExtra(ActivityTransitionEnterHelper.EXTRA_URL));
        if (savedInstanceState == null) {
            // Waiting for pre-draw means the view has been measured, so its width and height are
            // real; the listener removes itself so the animation runs only once.
            toView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    toView.getViewTreeObserver().removeOnPreDrawListener(this);
                    runEnterAnimation();
                    return true;
                }
            });
        }
        return this;
    }

    private void runEnterAnimation() {
        int width = intent.getIntExtra(ActivityTransitionEnterHelper.EXTRA_WIDTH, 0);
        int height = intent.getIntExtra(ActivityTransitionEnterHelper.EXTRA_HEIGHT, 0);
        // Each ratio is capped at 1, so the picture only grows into place. A 360x240 start in a
        // 1080x1920 view gives scales 0.333 and 0.125, which animate to 1.
        if (width > 0 && height > 0 && toView.getWidth() > 0 && toView.getHeight() > 0) {
            startScaleX = Math.min(1f, (float) width / toView.getWidth());
            startScaleY = Math.min(1f, (float) height / toView.getHeight());
        }
        toView.setScaleX(startScaleX);
        toView.setScaleY(startScaleY);
        // The background starts fully transparent and fades to black in step with the zoom.
        background.setAlpha(0f);
        toView.animate().scaleX(1f).scaleY(1f).setDuration(DURATION);
        background.animate().alpha(1f).setDuration(DURATION);
    }

    public void runExitAnimation(Runnable endAction) {
        toView.animate().scaleX(startScaleX).scaleY(startScaleY).setDuration(DURATION);
        // The end action is attached to the fade only, so it runs once the background has reached
        // transparent.
        background.animate().alpha(0f).setDuration(DURATION).withEndAction(endAction);
    }
}
