/*
 * Shows one already selected photo in a CropImageView with cropping turned off. The photo is
 * chosen by the "selectNum" extra as an index into PublishNoteFigureHelper's list. Universal Image
 * Loader loads it from a file URI, honouring EXIF orientation and caching in memory and on disk.
 * When the helper has no list, the screen closes at once.
 */
package com.valrono.prirenix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.prirenix.common.simplecropview.CropImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrono.prirenix.R;
import com.valrono.prirenix.data.PhotoItem;
import com.valrono.prirenix.utlis.PublishNoteFigureHelper;

import java.io.File;
import java.util.List;

/**
 * 查看单张已选图片
 */
public class PublishSingleImageShowActivity extends BaseCameraActivity {
	@ViewInject(R.id.cropImageView)
	private CropImageView cropImageView;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	/** 保存已选择的图片路径*/
	private List<PhotoItem> selectPhotos;
	/** 查看图片在list当中的位置*/
	private int selectNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_image_show_activity_layout);
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		// Defaults to 0, the first photo; the index must lie within the helper's list.
		selectNum = getIntent().getIntExtra("selectNum", 0);
		if (PublishNoteFigureHelper.getInstance().getSelectPhotos() != null) {
			selectPhotos = PublishNoteFigureHelper.getInstance()
					.getSelectPhotos();
		} else {
			finish();
			// Returning skips all view setup, since there is no list to index.
			return;
		}
		// With cropping disabled the view only displays the image.
		cropImageView.setCropEnabled(false);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().considerExifParams(true)
				.cacheInMemory(true).cacheOnDisk(true).build();
		/** 初始化数据*/
		Uri uri = Uri.fromFile(new File(selectPhotos.get(selectNum).getImageUri()));
		imageLoader.displayImage(uri.toString(), cropImageView,
				options);
	}

	@OnClick(R.id.back)
	public void onBackClicked(View v) {
		finish();
	}
}
