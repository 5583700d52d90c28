/*
 * Shows one local image file, named by the "imageurl" extra, in a zoomable view and offers two
 * actions: go back, or use the photo. Using it appends a PhotoItem for that path to the photo list
 * held by PublishNoteFigureHelper, or to a fresh list when the helper has none. It then opens
 * PublishActivity with the whole list as the "extra_list_album" extra. The usedItem field
 * remembers the appended item so repeated taps do not add the same path again.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.data.PhotoItem;
import com.valrono.prirenix.utlis.ActivityMgr;
import com.valrono.prirenix.utlis.PublishNoteFigureHelper;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.ZoomImageView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewActivity extends Activity {
	private String iamgeurl;
	private List<PhotoItem> selectPhotosTag;
	/**
	 * The item this screen appended to selectPhotosTag; null until the first "use photo" tap.
	 */
	private PhotoItem usedItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);
		ActivityMgr.getActivityMgr().add(this);
		final ZoomImageView iv_note_show = (ZoomImageView) findViewById(R.id.iv_note_show);
		TextView tv_remake = (TextView) findViewById(R.id.tv_remake);
		TextView tv_use_photo = (TextView) findViewById(R.id.tv_use_photo);
		if (PublishNoteFigureHelper.getInstance().getSelectPhotos() != null) {
			selectPhotosTag = PublishNoteFigureHelper.getInstance()
					.getSelectPhotos();
		} else {
			// With no list in the helper, the item added below reaches PublishActivity only
			// through the intent extra.
			selectPhotosTag = new ArrayList<PhotoItem>();
		}
		iamgeurl = getIntent().getStringExtra("imageurl");
		// Uri.fromFile turns the plain path into a file URI string, the form handed to
		// ImageGetter.
		Uri uri = Uri.fromFile(new File(iamgeurl));
		ImageGetter.fetchBitmap(this, iv_note_show, uri.toString());
		/** 返回上一页*/
		tv_remake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/** 使用相片提交*/
		tv_use_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoPreviewActivity.this,
						PublishActivity.class);
				/** 文记图片提交*/
				if (usedItem == null || !selectPhotosTag.contains(usedItem)) {
					PhotoItem item = new PhotoItem(iamgeurl, 0L, iamgeurl);
					// The item is appended once; later taps reuse it while it is still in the list.
					selectPhotosTag.add(item);
					usedItem = item;
				}
				intent.putExtra("extra_list_album",
						(Serializable) selectPhotosTag);
				startActivity(intent);
			}
		});
	}
}
