/*
 * Shows a grid of photos, videos and camera entries, from which the user can tick up to nine
 * items. The list arrives in the fragment arguments, is sorted, and is copied into GalleryAdapter.
 * The tick overlay flips an item's checked flag, updates selectNum and reports the change through
 * SelectNumInterface. Tapping a tile opens the camera, or, if the file still exists, hands the
 * whole list to AlbumShowHelper and opens the preview at that index. setPhotos and
 * notifyDataSetChanged need onCreateView to have created the adapter first.
 */
package com.valrono.prirenix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.CameraActivity;
import com.valrono.prirenix.activity.ImagePreviewActivity;
import com.valrono.prirenix.data.PhotoItem;
import com.valrono.prirenix.utlis.AlbumShowHelper;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.camera.DistanceUtil;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.utlis.video.VideoImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumFragment extends BaseStateFragment {

	/**
	 * Count of ticked items, kept in step by the tick handler. Once it reaches 9, new ticks are
	 * refused; setSelectNum lets the host set it.
	 */
	public int selectNum = 0;
	private List<PhotoItem> photos;
	private GridView albums;
	private GalleryAdapter adapter;
	private int position;
	/**
	 * Set only by the one-argument constructor. A fragment built with the empty constructor has no
	 * callback, and the tick handler then skips it.
	 */
	private SelectNumInterface selectInterface;

	public interface SelectNumInterface {

		public void setNum(boolean isChecked, PhotoItem gallery);

	}

	public AlbumFragment() {

	}

	@SuppressLint("ValidFragment")
	public AlbumFragment(SelectNumInterface selectInterface) {
		this.selectInterface = selectInterface;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The list and start index travel in the arguments bundle under "photos" and "pos". The
	 * callback is held only in a field.
	 */
	public static AlbumFragment newInstance(ArrayList<PhotoItem> photos, int position, SelectNumInterface selectInterface) {
		AlbumFragment fragment = new AlbumFragment(selectInterface);
		Bundle bundle = new Bundle();
		bundle.putSerializable("photos", photos);
		bundle.putInt("pos", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Replaces the shown list. The adapter keeps its own list of the items, so adding or removing
	 * entries later needs another setPhotos call.
	 */
	public void setPhotos(ArrayList<PhotoItem> photos, int position) {
		this.photos = photos;
		adapter.setDatas(photos);
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_album, null);
		photos = (ArrayList<PhotoItem>) getArguments().getSerializable("photos");
		position = getArguments().getInt("pos");
		// Sorting happens before the adapter copies the list. Adapter positions and indexes into
		// photos therefore name the same item, which the tick handler and the preview index rely
		// on.
		Collections.sort(photos);
		albums = (GridView) view.findViewById(R.id.albums);
		albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				PhotoItem gallery = (PhotoItem) adapter.getItem(position);
				if (gallery.isCamera()) {
					showCamera(position);
				} else {
					String imgUrl = gallery.getImageUri();
					File imgFile = new File(imgUrl);
					// A missing file, e.g. one deleted after the list was built, only shows a
					// toast.
					if (imgFile.exists() && imgFile.isFile()) {
						Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
						// The preview reads the list from the AlbumShowHelper singleton and the
						// start index from the "num" extra.
						AlbumShowHelper.getInstance().setAlbums(photos);
						intent.putExtra("num", position);
						startActivity(intent);
					} else {
						ToastUtils.showFail(R.string.img_delete);
					}
				}
			}
		});

		adapter = new GalleryAdapter();
		albums.setAdapter(adapter);
		adapter.setDatas(photos);
		return view;
	}

	private void showCamera(int position) {
		String action = ActivityOperateAction.getActivityActionUrl(CameraActivity.class.getName(), null);
		ActionUtils.runAction(getActivity(), action);
	}

	public void setSelectNum(int selectNum) {
		this.selectNum = selectNum;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes ticks and thumbnails on return, e.g. from the preview.
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	class GalleryAdapter extends BaseAdapter {

		private List<PhotoItem> values = new ArrayList<PhotoItem>();



		public void setDatas(List<PhotoItem> values) {
			this.values.clear();
			this.values.addAll(values);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public Object getItem(int position) {
			return values.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public GalleryHolder holder;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int width = DistanceUtil.getCameraAlbumWidth();
			GalleryHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_gallery, null);
				holder = new GalleryHolder();
				holder.rl_photo = (RelativeLayout) convertView.findViewById(R.id.rl_photo);
				holder.sample = (ImageView) convertView.findViewById(R.id.gallery_sample_image);
				holder.rl_photo_selected = (RelativeLayout) convertView.findViewById(R.id.rl_photo_selected);
				holder.iv_photo_selected = (ImageView) convertView.findViewById(R.id.iv_photo_selected);
				holder.iv_photo_video_pause = (ImageView) convertView.findViewById(R.id.iv_photo_video_pause);
				// Each tile is a square whose side is the width from DistanceUtil.
				holder.rl_photo.setLayoutParams(new AbsListView.LayoutParams(width, width));

				convertView.setTag(holder);
			} else {
				holder = (GalleryHolder) convertView.getTag();
			}

			// 取出图片信息
			final PhotoItem gallery = (PhotoItem) getItem(position);

			// 设置显示信息
			if (gallery.isCamera()) {
				// Views are recycled, so both branches set the image, background and overlay
				// visibility every time. Camera tiles get an icon on the theme colour with no tick
				// or play badge.
				holder.sample.setScaleType(ImageView.ScaleType.CENTER);
				holder.sample.setImageResource(gallery.getCameraIcon());
				holder.sample.setBackgroundColor(getResources().getColor(R.color.theme_color));
				holder.rl_photo_selected.setVisibility(View.GONE);
				holder.iv_photo_video_pause.setVisibility(View.GONE);
			} else {
				holder.rl_photo_selected.setVisibility(View.VISIBLE);
				holder.sample.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.sample.setBackgroundResource(R.drawable.default_pic_small);

				// 获取视频帧作为图片
				if (gallery.getImageUri().contains(".mp4")) {
					// Any path containing ".mp4" counts as a video: a frame is loaded as the
					// thumbnail and the play badge is shown.
					VideoImageLoader.getInstance().loadImage(gallery.getImageUri(), (int) gallery.getDate(), holder.sample, holder.rl_photo);
					holder.iv_photo_video_pause.setVisibility(View.VISIBLE);
				} else {
					ImageGetter.fetchLocalBitmapAndUseDefault(getActivity(), holder.sample, gallery.getImageUri(), R.drawable.default_pic_small);
					holder.iv_photo_video_pause.setVisibility(View.GONE);
				}

				if (gallery.isChecked()) {
					holder.iv_photo_selected.setImageDrawable(getResources().getDrawable(R.drawable.photo_selected));
				} else {
					holder.iv_photo_selected.setImageDrawable(getResources().getDrawable(R.drawable.photo_not_selected));
				}
			}
			// The listener is replaced on every bind, so it captures this row's item and position,
			// not those of the recycled view's earlier row.
			holder.rl_photo_selected.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Unticking always succeeds, while ticking is refused with a toast once 9 are
					// selected. The flag is set on both the adapter item and photos at the same
					// index. On ticking, the item also records its position through setAlbumNum.
					if (gallery.isChecked()) {
						gallery.setChecked(false);
						photos.get(position).setChecked(false);
						selectNum--;
						if (selectInterface != null) {
							selectInterface.setNum(false, gallery);
						}
					} else if (selectNum == 9) {
						ToastUtils.showSuccess(R.string.photo_select_num);
					} else {
						gallery.setChecked(true);
						photos.get(position).setChecked(true);
						selectNum++;
						gallery.setAlbumNum(position);
						if (selectInterface != null) {
							selectInterface.setNum(true, gallery);
						}
					}
					// Rebinds the grid so the tick images follow the new flags.
					adapter.notifyDataSetChanged();

				}
			});
			return convertView;
		}

		class GalleryHolder {

			RelativeLayout rl_photo;

			ImageView sample;

			RelativeLayout rl_photo_selected;

			ImageView iv_photo_selected;

			ImageView iv_photo_video_pause;
		}
	}

}
