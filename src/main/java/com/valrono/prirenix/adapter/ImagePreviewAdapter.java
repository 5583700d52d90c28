/*
 * Shows a list of photo items as pager pages, one per item. An item whose path contains ".mp4"
 * gets a video view with a media controller, and any other item is loaded from its local file
 * through ImageLoader. Pages are built by getIView and kept in a slot array of at most four views,
 * which the constructor fills for the first items. instantiateItem then overwrites a slot with
 * position % 4, and destroyItem reads that slot back to remove the page. Taps on a page report the
 * item and its index to the StartImageContentShowListener. The view of the last started video is
 * remembered so that stopVideo can pause it.
 */
package com.valrono.prirenix.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrono.prirenix.R;
import com.valrono.prirenix.data.PhotoItem;
import com.valrono.prirenix.video.IjkVideoView;
import com.valrono.prirenix.video.XYMediaController;

import java.io.File;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ImagePreviewAdapter extends PagerAdapter {
	private Context context;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private List<PhotoItem> photos;
	private View[] views;
	private StartImageContentShowListener showlistener;

	public ImagePreviewAdapter(Context context, List<PhotoItem> photos,
			StartImageContentShowListener showlistener) {
		this.context = context;
		this.showlistener = showlistener;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.considerExifParams(true).cacheOnDisk(true) 
				.build();
		this.photos = photos;
		// Only the first four items are prebuilt. With six photos, views 0 to 3 are built; with
		// two photos, the array has length 2.
		if (photos.size() >= 4) {
			views = new View[4];
			for (int i = 0; i < 4; i++) {
				PhotoItem item = photos.get(i);
				View view = getIView(item,i);
				views[i] = view;
			}
		} else {
			views = new View[photos.size()];
			for (int i = 0; i < photos.size(); i++) {
				PhotoItem item = photos.get(i);
				View view = getIView(item,i);
				views[i] = view;
			}
		}

	}

	@Override
	public int getCount() {
		// The page count is the full list size, not the number of slots.
		return photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page View itself, so a plain identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 页面视图按 position % 4 循环复用槽位
		int i = position % 4;
		// Each call inflates a fresh page rather than reusing the slot's earlier view, so position
		// 5 replaces whatever slot 1 held.
		views[i] = getIView(photos.get(position),position);
		container.addView(views[i]);
		return views[i];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view removed is the one currently stored in slot position % 4, not the object
		// argument.
		int i = position % 4;
		View view = views[i];
		container.removeView(view);

	}

	private View getIView(final PhotoItem itemContent, final int num) {

		// 由pageradapter的instantiateItem方法进行调用
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_image_preview_show, null);

		ImageView iv_item_pager = (ImageView) view
				.findViewById(R.id.iv_item_pager);
		ImageView iv_video_pause = (ImageView) view
				.findViewById(R.id.iv_video_pause);
		RelativeLayout video_layout_parent = (RelativeLayout) view
				.findViewById(R.id.video_layout_parent);
		IjkVideoView videoView = (IjkVideoView) view
				.findViewById(R.id.video_view);
		XYMediaController videoController = (XYMediaController) view
				.findViewById(R.id.video_controller);
		// This is a substring match on the path, so ".mp4" anywhere in it selects the video
		// branch.
		if (itemContent.getImageUri().contains(".mp4")) {
			video_layout_parent.setVisibility(View.VISIBLE);
			iv_item_pager.setVisibility(View.GONE);
			iv_video_pause.setVisibility(View.GONE);
			initVideoView(videoView, videoController,
					itemContent.getImageUri());

		} else {
			iv_video_pause.setVisibility(View.GONE);
			// The path is treated as a local file path and turned into a file URI string for
			// ImageLoader.
			Uri uri = Uri.fromFile(new File(itemContent.getImageUri()));
			imageLoader.displayImage(uri + "", iv_item_pager, options); // 将这里的图片换成加载完毕的图片
		}
		// Both listeners report the item and the index it was built with, not the pager's current
		// position.
		videoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showlistener.startImageShow(itemContent, num);
			}
		});
		iv_item_pager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showlistener.startImageShow(itemContent, num);
			}
		});
		return view;
	}

	/**
	 * Only the most recently started video is tracked; ifupdate records that it has started and
	 * has not yet been paused through stopVideo.
	 */
	private IjkVideoView playVideo; // ---正在播放的视频
	private boolean ifupdate = false;

	public void stopVideo() {
		if (ifupdate) {
			// Pausing clears the flag, so a second stopVideo call does nothing until another video
			// starts.
			playVideo.pause();
			ifupdate = false;
		}
	}

	private ImageView videoPause;

	private void initVideoView(final IjkVideoView videoView,
			XYMediaController videoController, String imageUrl) {


		// The controller is attached before the path is set, with its title view turned off.
		videoView.setMediaController(videoController);
		videoController.setShowTitleView(false);
		videoView.setVideoViewCallback(new IjkVideoView.VideoViewCallback() {

			@Override
			public void onStart(IMediaPlayer mp) {
				
				playVideo = videoView;
				ifupdate = true;

			}

			@Override
			public void onPause(IMediaPlayer mp) {

			}

			@Override
			public void onBufferingStart(IMediaPlayer mp) {

			}

			@Override
			public void onBufferingEnd(IMediaPlayer mp) {

			}

			@Override
			public void onScaleChange(boolean isFullscreen) {

			}
		});
		// The same path is passed both as the video source and to setLocalImg.
		videoView.setVideoPath(imageUrl);
		videoView.setLocalImg(imageUrl);
	

	}

	public interface StartImageContentShowListener {
		void startImageShow(PhotoItem itemContent, int num);
	}
}
