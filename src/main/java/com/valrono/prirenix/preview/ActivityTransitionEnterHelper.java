package com.valrono.prirenix.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Opens the picture screen over the calling activity. One picture is shown alone and zooms in from
 * the given size (type 1); several are shown in a pager starting at the given one (type 0). The
 * extras are read back by ActivityTransitionExitHelper and ViewPagerFragment.
 */
public class ActivityTransitionEnterHelper {
    static final String EXTRA_TYPE = "ActivityTransitionEnterHelper.type";
    static final String EXTRA_BUNDLE = "ActivityTransitionEnterHelper.bundle";
    static final String EXTRA_URL = "ActivityTransitionEnterHelper.url";
    static final String EXTRA_WIDTH = "ActivityTransitionEnterHelper.width";
    static final String EXTRA_HEIGHT = "ActivityTransitionEnterHelper.height";
    static final String KEY_URLS = "urls";
    static final String KEY_POSITION = "position";

    private Activity activity;
    private ArrayList<String> urls = new ArrayList<String>();
    private int position;
    private int width;
    private int height;

    private ActivityTransitionEnterHelper(Activity activity) {
        this.activity = activity;
    }

    public static ActivityTransitionEnterHelper with(Activity activity) {
        return new ActivityTransitionEnterHelper(activity);
    }

    public ActivityTransitionEnterHelper imageUrl(ArrayList<String> urls) {
        this.urls = urls;
        return this;
    }

    /**
     * Swipe-to-close is not offered; the one caller turns it off.
     */
    public ActivityTransitionEnterHelper touchBack(boolean touchBack) {
        return this;
    }

    /**
     * @param position index of the picture to show first
     * @param width    width the single picture starts its zoom from
     * @param height   height the single picture starts its zoom from
     */
    public ActivityTransitionEnterHelper at(int position, int width, int height) {
        this.position = position;
        this.width = width;
        this.height = height;
        return this;
    }

    public void start(Class<? extends Activity> target) {
        Intent intent = new Intent(activity, target);
        if (urls.size() == 1) {
            intent.putExtra(EXTRA_TYPE, 1);
            intent.putExtra(EXTRA_URL, urls.get(0));
            intent.putExtra(EXTRA_WIDTH, width);
            intent.putExtra(EXTRA_HEIGHT, height);
        } else {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(KEY_URLS, urls);
            bundle.putInt(KEY_POSITION, position);
            intent.putExtra(EXTRA_TYPE, 0);
            intent.putExtra(EXTRA_BUNDLE, bundle);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
