/*
 * A pull-to-refresh header that follows PtrUIHandler callbacks to switch its prompt text, spin a
 * logo while refreshing, and show a last-update time. The time is saved to SharedPreferences under
 * mLastUpdateTimeKey when a refresh completes, and cached in mLastUpdateTime after the first read.
 * While the user pulls, a LastUpdateTimeUpdater reposts itself every second to redraw the time;
 * onUIRefreshBegin and onUIReset stop it. mShouldShowLastUpdate hides the time while a refresh
 * runs.
 */
package com.valrono.prirenix.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirenix.pulltorefresh.PtrFrameLayout;
import com.prirenix.pulltorefresh.PtrUIHandler;
import com.prirenix.pulltorefresh.indicator.PtrIndicator;
import com.valrono.prirenix.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrireNixPtrHeader extends FrameLayout implements PtrUIHandler {
    private static final String KEY_SharedPreferences = "cube_ptr_PrireNixPtrHeader";
    /**
     * Static, so one formatter is shared by every header instance.
     */
    private static SimpleDateFormat sDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private View ptrLogoView;
    private TextView ptrTextView;
    private TextView timeTextView;
    private RotateAnimation animation;

    public PrireNixPtrHeader(Context context) {
        super(context);
        init();
    }

    public PrireNixPtrHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrireNixPtrHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PrireNixPtrHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.game_circle_ptr_header, this);
        ptrLogoView = findViewById(R.id.refresh_logo);
        ptrTextView = (TextView) findViewById(R.id.refresh_text);
        timeTextView = (TextView) findViewById(R.id.time_text);
        buildAnim();
    }

    private void buildAnim() {
        // Turns the logo about its own center, one full turn every 300 ms, repeating until
        // clearAnimation is called.
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(300);
        animation.setFillAfter(false);
        animation.setFillBefore(true);
    }

    private void reset() {
        // Rotation is zeroed as well as the animation cleared, so the logo always returns to its
        // upright pose.
        ptrLogoView.setRotation(0);
        ptrLogoView.clearAnimation();
        ptrTextView.setText(getResources().getString(R.string.ptr_pull_down_to_refresh));
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        reset();
        // The time is redrawn once, but the per-second updater is stopped.
        mShouldShowLastUpdate = true;
        tryUpdateLastUpdateTime();
        mLastUpdateTimeUpdater.stop();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mShouldShowLastUpdate = true;
        tryUpdateLastUpdateTime();
        // Starts the once-a-second refresh of the time text, which stops when the refresh begins or
        // the header resets.
        mLastUpdateTimeUpdater.start();

        // The prompt depends on the frame's refresh mode, the same choice
        // crossRotateLineFromBottomUnderTouch makes.
        if (frame.isPullToRefresh()) {
            ptrTextView.setText(getResources().getString(R.string.ptr_pull_down_to_refresh));
        } else {
            ptrTextView.setText(getResources().getString(R.string.ptr_pull_down));
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // With the flag false, tryUpdateLastUpdateTime below hides the time view for the length of
        // the refresh.
        mShouldShowLastUpdate = false;
        ptrTextView.setText(getResources().getString(R.string.ptr_refreshing));
        ptrLogoView.startAnimation(animation);
        tryUpdateLastUpdateTime();
        mLastUpdateTimeUpdater.stop();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        ptrTextView.setText(getResources().getString(R.string.ptr_refresh_complete));
        ptrLogoView.clearAnimation();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(KEY_SharedPreferences, Context.MODE_PRIVATE);
        // Nothing is saved without a key; the new time is also cached in mLastUpdateTime, so later
        // reads skip the preferences.
        if (!TextUtils.isEmpty(mLastUpdateTimeKey)) {
            mLastUpdateTime = new Date().getTime();
            sharedPreferences.edit().putLong(mLastUpdateTimeKey, mLastUpdateTime).commit();
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // The pull fell from at or past the refresh offset to short of it while touched with
        // status 2. Example: offset 100, last 105, current 95 puts the pull prompt back.
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == 2) {
                crossRotateLineFromBottomUnderTouch(frame);
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == 2) {
                crossRotateLineFromTopUnderTouch(frame);
            }
        }

    }

    private void crossRotateLineFromTopUnderTouch(PtrFrameLayout frame) {
        if (!frame.isPullToRefresh()) {
            // The release prompt appears only when the frame is not in pull-to-refresh mode;
            // otherwise the text is left as it is.
            ptrTextView.setText(R.string.ptr_release_refresh);
        }
    }

    private void crossRotateLineFromBottomUnderTouch(PtrFrameLayout frame) {
        if (frame.isPullToRefresh()) {
            ptrTextView.setText(getResources().getString(R.string.ptr_pull_down_to_refresh));
        } else {
            ptrTextView.setText(getResources().getString(R.string.ptr_pull_down));
        }
    }

    //=========================last time update====================

    private boolean mShouldShowLastUpdate;
    /**
     * One updater per header; it posts to this view's message queue through postDelayed and
     * removeCallbacks.
     */
    private LastUpdateTimeUpdater mLastUpdateTimeUpdater = new LastUpdateTimeUpdater();

    private class LastUpdateTimeUpdater implements Runnable {

        /**
         * Checked after each run, so stop() also prevents a repost from a run already in progress.
         */
        private boolean mRunning = false;

        private void start() {
            // Without a key there is no stored time to show, so the loop never starts.
            if (TextUtils.isEmpty(mLastUpdateTimeKey)) {
                return;
            }
            mRunning = true;
            // Draws the time at once, then run() schedules itself every second while mRunning
            // holds.
            run();
        }

        private void stop() {
            mRunning = false;
            // Drops any pending post so no further tick arrives after stopping.
            removeCallbacks(this);
        }

        @Override
        public void run() {
            tryUpdateLastUpdateTime();
            if (mRunning) {
                postDelayed(this, 1000);
            }
        }

    }

    private void tryUpdateLastUpdateTime() {
        // The view is hidden when there is no key, when the flag is off, or when the formatted
        // text comes back empty.
        if (TextUtils.isEmpty(mLastUpdateTimeKey) || !mShouldShowLastUpdate) {
            timeTextView.setVisibility(GONE);
        } else {
            String time = getLastUpdateTime();
            if (TextUtils.isEmpty(time)) {
                timeTextView.setVisibility(GONE);
            } else {
                timeTextView.setVisibility(VISIBLE);
                timeTextView.setText(time);
            }
        }
    }

    private String DEFAULT_LAST_UPDATE_KEY = "last_update";
    private String mLastUpdateTimeKey = DEFAULT_LAST_UPDATE_KEY;
    /**
     * -1 means no time has been loaded or saved yet.
     */
    private long mLastUpdateTime = -1;

    private String getLastUpdateTime() {
        // Preferences are read only while the cache is -1; a missing entry also yields -1, so the
        // read repeats on later calls until a refresh completes.
        if (mLastUpdateTime == -1 && !TextUtils.isEmpty(mLastUpdateTimeKey)) {
            mLastUpdateTime = getContext().getSharedPreferences(KEY_SharedPreferences, Context.MODE_PRIVATE).getLong(mLastUpdateTimeKey, -1);
        }
        if (mLastUpdateTime == -1) {
            // With no stored time, returns the label formatted with an empty argument instead of a
            // date.
            return getContext().getString(R.string.cube_ptr_last_update, "");
        }
        int seconds = (int) ((new Date().getTime() - mLastUpdateTime) / 1000);
        String text = getContext().getString(R.string.cube_ptr_last_update);
        // The saved time is appended to the label in the shared date format.
        text += sDataFormat.format(mLastUpdateTime);
        return text;
    }

}
