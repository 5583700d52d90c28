/*
 * Full-screen pager over a note's attachments, opened with a URI whose attaches parameter is the
 * key of an AttachesData object held in ObjectConfig. initData copies that object's attachment
 * list and starting index. initFragment builds one preview fragment per attachment, either video
 * or image. initView hands the fragments to a FragmentPagerAdapter and keeps the 1-based position
 * counter in step with page changes. The calls in onCreate must keep this order, because each step
 * reads what the previous one filled in.
 */
package com.valrono.prirenix.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.data.AttachesData;
import com.valrono.prirenix.fragment.ImagePreviewFragment;
import com.valrono.prirenix.fragment.VideoPreviewFragment;
import com.valrono.prirenix.video.OrientationDetector;

import java.util.ArrayList;
import java.util.List;

/**
 *@desc 大图预览页
 */
public class NotePreviewActivity extends BaseActivity implements OrientationDetector.OrientationChangeListener {

    public static final String ATTACHES_KEY = "attaches";

    @ViewInject(R.id.current_index)
    private TextView currentIndexText;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    @ViewInject(R.id.totle_num)
    private TextView totleNumText;


    /**
     * Zero-based page index; the counter shows this value plus one.
     */
    private int currentIndex;
    private ImageAdapter adapter;
    /**
     * Prebuilt fragments in attachment order. The adapter returns these same instances, so page i
     * matches attacheInfoList entry i.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private OrientationDetector mOrientationDetector;

    private List<NoteAttacheInfo> attacheInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Orientation detection starts before the layout is set; the detector is disabled in
        // onDestroy.
        enableOrientationDetect();
        setContentView(R.layout.note_preview_activity_layout);
        ViewUtils.inject(this);
        initData();
        initFragment();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        String key = uri.getQueryParameter(ATTACHES_KEY);
        AttachesData data = (AttachesData) ObjectConfig.getObject(key);
        // When nothing is stored under the key, the list stays empty and the index stays 0, so the
        // pager has no pages and the counters read 1 and 0.
        if (data != null) {
            data.unRegist();
            List<NoteAttacheInfo> list = data.getAttacheInfoList();
            if (list != null) {
                attacheInfoList.addAll(list);
            }
            currentIndex = data.getCurrentIndex();
        }

        EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "more_click_home_thumbnail");
    }

    private void initFragment() {
        for (NoteAttacheInfo attacheInfo : attacheInfoList) {
            if(attacheInfo.isVideo()){
                VideoPreviewFragment videoPreviewFragment = new VideoPreviewFragment();
                videoPreviewFragment.setAttacheInfo(attacheInfo);
                fragments.add(videoPreviewFragment);
            }else{
                ImagePreviewFragment imageFragment = new ImagePreviewFragment();
                imageFragment.setAttacheInfo(attacheInfo);
                fragments.add(imageFragment);
            }
        }
    }

    private void initView() {
        setCurrentIndex();
        totleNumText.setText(attacheInfoList.size() + "");
        adapter = new ImageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // ViewPager raises any limit below 1 to 1, so the neighbouring page on each side is still
        // created.
        viewPager.setOffscreenPageLimit(0);
        // Passing false jumps straight to the starting page with no scroll animation; the counter
        // was already set from currentIndex by setCurrentIndex above.
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only a settled page selection updates the counter; scroll progress callbacks are
                // ignored.
                currentIndex = position;
                setCurrentIndex();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setCurrentIndex() {
        currentIndexText.setText(String.valueOf(currentIndex + 1));
    }

    @OnClick(R.id.back_image)
    public void onBackClicked(View v) {
        finish();
    }

    @Override
    public void onOrientationChanged(int screenOrientation, OrientationDetector.Direction direction) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void enableOrientationDetect() {
        if (mOrientationDetector == null) {
            mOrientationDetector = new OrientationDetector(this);
        }
        mOrientationDetector.setOrientationChangeListener(this);
        mOrientationDetector.enable();
    }

    @Override
    protected void onDestroy() {
        if (mOrientationDetector != null) {
            mOrientationDetector.disable();
        }
        super.onDestroy();
    }

    /**
     * FragmentPagerAdapter calls getItem only for positions the fragment manager has not stored
     * yet, and here getItem always returns the prebuilt instance; getCount follows
     * fragments.size().
     */
    private class ImageAdapter extends FragmentPagerAdapter {

        public ImageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
