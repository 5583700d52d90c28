/*
 * Shows VideoFullScreenFragment in a window with the full-screen flag set. The fragment is added
 * only on first creation, and a recreated activity relies on the fragment manager to bring it
 * back. Every touch that reaches the activity is consumed. The public constants are key names for
 * this video screen.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.lidroid.xutils.ViewUtils;
import com.valrono.prirenix.R;
import com.valrono.prirenix.fragment.VideoFullScreenFragment;

/**
 * 类名：VideoFullScreenActivity.java
 * @description 视频全屏播放界面
 */
public class VideoFullScreenActivity extends BaseActivity {
	
	public static final String VIDEO_FINISH_CALLBACK = "finishCallback";
	public static final String COMMENT_STATE = "commentState";
	public static final String DATA_ATTAHCE_ID = "attacheId";
	public static final String VIDEO_HOLDER = "viewholder";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_full_screen_activity);
		ViewUtils.inject(this);
		// The full-screen window flag is added before the fragment is attached.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (savedInstanceState == null) {
			setFragment();
		}
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every touch the activity itself receives, so none falls through to the
        // base behaviour.
        return true;
    }
	
	private void setFragment(){
		VideoFullScreenFragment fragment = new VideoFullScreenFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_root, fragment).show(fragment);
		transaction.commit();
		// Called right after commit, which is asynchronous, so onShow may run before the fragment
		// is attached.
		fragment.onShow();
	}
}
