/*
 * Shows pictures full screen in one of two modes, chosen by an int intent extra. In single mode an
 * exit-transition helper drives the photo view and its background, and back press plays the exit
 * animation before finishing. In multi mode a ViewPagerFragment is placed in the mulit_toot
 * container. finish is overridden so that no window switch animation plays.
 */
package com.valrono.prirenix.preview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.activity.BaseActivity;
import com.valrono.prirenix.preview.widget.PhotoView;

public class PictureDetailsActivity extends BaseActivity {
	private PhotoView mImageView;
	private RelativeLayout mBackgroudnView;
	private ActivityTransitionExitHelper transitionExitHelper;
	private RelativeLayout mulitRoot;
	private int type;
	private ViewPagerFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_info);

		mImageView = (PhotoView) findViewById(R.id.imageView);
		mImageView.touchEnable(true);
		mBackgroudnView = (RelativeLayout) findViewById(R.id.topLevelLayout);
		mulitRoot = (RelativeLayout) findViewById(R.id.mulit_toot);
		cheShowUI(savedInstanceState);

	}

	private void cheShowUI(Bundle savedInstanceState) {
		Intent intent = getIntent();

		if (intent != null) {
			// 1: 单张图片，0: 多张图片
			type = intent.getIntExtra("ActivityTransitionEnterHelper.type", 1);
			// 界面转换
			if (type == 1) {
				// The multi-picture container is hidden so that only the single PhotoView shows.
				mulitRoot.setVisibility(View.GONE);
				transitionExitHelper = ActivityTransitionExitHelper.with(intent).toView(mImageView)
						.background(mBackgroudnView).start(savedInstanceState);
			} else if (type == 0) {
				// After recreation the fragment manager has already restored the fragment, so
				// adding it again would stack a second copy; the existing one is looked up
				// instead.
				if (savedInstanceState == null) {
					fragment = ViewPagerFragment
							.getInstance(intent.getBundleExtra("ActivityTransitionEnterHelper.bundle"));
					getSupportFragmentManager().beginTransaction().add(R.id.mulit_toot, fragment).commit();
				} else {
					fragment = (ViewPagerFragment) getSupportFragmentManager().findFragmentById(R.id.mulit_toot);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// transitionExitHelper is set only in single mode, and this branch runs only then. For
		// type 0 or any other value this override neither calls super nor finishes.
		if (type == 1) {
			transitionExitHelper
					.runExitAnimation(
							new Runnable() {

								@Override
								public void run() {
									PictureDetailsActivity.this.finish();
								}
							});
		} else if (type == 0) {
		}

	}

	@Override
	public void finish() {
		super.finish();
		// 去除ativity 切换的动画
		overridePendingTransition(0, 0);
	}

}
