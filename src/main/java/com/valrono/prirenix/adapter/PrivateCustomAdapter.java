/*
 * Backs a grid of selected photo items in which a trailing "add" cell is shown unless the list
 * holds exactly nine entries. setList mirrors each PhotoItem into a HashMap with the keys
 * item_image, album_num, original_url and video_title. That map list drives the count, the cell
 * views and reordering, while photoBeans is kept in step on removal. For drag support, setHideItem
 * hides the dragged cell. reorderItems moves an entry, rebuilds PhotoItem objects from the maps
 * and hands them to PublishNoteFigureHelper. getLoacalBitmap separately decodes a local file into
 * a Bitmap.
 */
package com.valrono.prirenix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrono.prirenix.R;
import com.valrono.prirenix.data.PhotoItem;
import com.valrono.prirenix.utlis.PublishNoteFigureHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PrivateCustomAdapter extends BaseAdapter implements
		DragGridBaseAdapter {
	/**
	 * A value of -1 means no cell is hidden; getView makes the cell at this position invisible.
	 */
	private int mHidePosition = -1;

	private LayoutInflater mInflater;
	private List<PhotoItem> photoBeans;

	private List<HashMap<String, Object>> list;
	private Context context;

	private boolean mNeedShake = false;

	private Handler myDelayHandler = new Handler();

	private static final int ANIMATION_DURATION = 80;
	private static final float DEGREE_0 = 1.8f;
	private static final float DEGREE_1 = -2.0f;
	private static final float DEGREE_2 = 2.0f;
	private static final float DEGREE_3 = -1.5f;
	private static final float DEGREE_4 = 1.5f;

	private int mCount = 0;
	protected ImageLoader imageLoader;

	private DisplayImageOptions options;

	float mDensity;
	private static final int ICON_WIDTH = 80;
	private static final int ICON_HEIGHT = 94;

	public PrivateCustomAdapter(Context context, List<PhotoItem> beans) {
		imageLoader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader singleton with a default configuration built from
		// this context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic_small_origin) // 设置正在加载图片时显示的图片
				.showImageForEmptyUri(R.drawable.default_pic_small_origin) // 设置图片Uri为空时，显示的图片
				.considerExifParams(true) // 是否考虑JPEG的exif参数
				.cacheInMemory(true) // 设置图片下载后缓存到内存中
				.cacheOnDisk(true)// 设置图片下载后缓存到SD卡中
				.build();
		mInflater = LayoutInflater.from(context);
		setList(beans);
	}

	public void setList(List<PhotoItem> beans) {

		// photoBeans holds the caller's list reference, so removals made by the delete button also
		// change that list.
		photoBeans = beans;
		list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < beans.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("item_image", beans.get(i).getImageUri());
			map.put("album_num", beans.get(i).getAlbumNum());
			map.put("original_url", beans.get(i).getOriginalUrl());
			map.put("video_title", beans.get(i).getVideoTitle());
			list.add(map);
		}

	}

	public void setContent(List<PhotoItem> beans) {

		setList(beans);
		this.notifyDataSetChanged();
	}

	public int getCount() {

		// With three items there are four cells, the last being the add button; with nine items
		// there are nine cells and no add button.
		return list.size() == 9 ? list.size() : list.size() + 1;

	}

	@Override
	public Object getItem(int position) {
		// Valid positions run from 0 to list.size() - 1; the trailing add cell has no entry here.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call instead of recycling convertView.
		View view = mInflater.inflate(R.layout.publish_grid_item, null);
		ImageView mImageView = (ImageView) view.findViewById(R.id.item_image);
		ImageView iv_video = (ImageView) view.findViewById(R.id.iv_video);
		ImageView iv_little_reduce = (ImageView) view
				.findViewById(R.id.iv_little_reduce);
		iv_little_reduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At exactly nine entries no add cell exists, so every position is a real item and
				// is removed from both lists.
				if (list.size() == 9) {
					photoBeans.remove(position);
					list.remove(position);
				} else if (position != list.size()) {
					// 末尾的添加按钮不删除
					photoBeans.remove(position);

					list.remove(position);
				}
				notifyDataSetChanged();
			}
		});

		// Both branches load the file URI through ImageLoader and show the video badge when ".mp4"
		// appears in it.
		if (list.size() == 9) {
			// 末尾添加按钮不显示

			Uri uri = Uri.fromFile(new File(list.get(position).get("item_image")
					.toString()));
			imageLoader.displayImage(uri + "", mImageView, options);
			if (uri.toString().contains(".mp4")) {
				iv_video.setVisibility(View.VISIBLE);
			} else {
				iv_video.setVisibility(View.GONE);
			}
		} else {
			// When not full, position list.size() is the add cell: it shows the add drawable
			// instead of a photo.
			if (position == list.size()) {
				// 末尾添加按钮显示
				mImageView.setImageResource(R.drawable.publish_add_photo);
			} else {
				Uri uri = Uri.fromFile(new File(list.get(position)
						.get("item_image").toString()));
				imageLoader.displayImage(uri + "", mImageView, options);
				if (uri.toString().contains(".mp4")) {
					iv_video.setVisibility(View.VISIBLE);
				} else {
					iv_video.setVisibility(View.GONE);
				}
			}
			if (position == list.size()) {
				// The add cell also hides its delete icon, so the guard in the click handler is a
				// second check.
				iv_little_reduce.setVisibility(View.GONE);
			}

		}

		if (position == mHidePosition) {
			// The dragged cell keeps its place in the grid but is drawn invisible.
			view.setVisibility(View.INVISIBLE);
		}

		return view;

	}

	/**
	 * 重新排列数据
	 * 
	 * @param oldPosition
	 * @param newPosition
	 */
	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// The full and non-full branches perform the same move; the non-full branch refuses any
		// move whose start or end is the add cell's position.
		if (list.size() == 9) {
			HashMap<String, Object> temp = list.get(oldPosition);
			if (oldPosition < newPosition) {
				// Adjacent swaps slide the moved entry along the list. For old 1 and new 4 on
				// [A,B,C,D,E], the swaps at 1-2, 2-3 and 3-4 give [A,C,D,E,B].
				for (int i = oldPosition; i < newPosition; i++) {
					Collections.swap(list, i, i + 1);
				}
			} else if (oldPosition > newPosition) {
				for (int i = oldPosition; i > newPosition; i--) {
					Collections.swap(list, i, i - 1);
				}
			}
			// After the swaps, temp is already at newPosition, so this set leaves the order
			// unchanged.
			list.set(newPosition, temp);

			// New PhotoItem objects are built from the maps in the new order, and photoBeans is
			// pointed at this new list instead of the caller's.
			ArrayList<PhotoItem> tbeanss = new ArrayList<PhotoItem>();
			PhotoItem[] tbeans = new PhotoItem[list.size()];
			for (int i = 0; i < list.size(); i++) {
				PhotoItem tbean = new PhotoItem();
				tbean.setImageUri(list.get(i).get("item_image").toString());
				tbean.setAlbumNum((Integer) (list.get(i).get("album_num")));
				tbean.setOriginalUrl(list.get(i).get("original_url").toString());
				tbean.setVideoTitle(list.get(i).get("video_title").toString());
				tbeans[i] = tbean;
			}

			for (int i = 0; i < tbeans.length; i++) {

				tbeanss.add(tbeans[i]);
			}

			photoBeans = tbeanss;
			// The reordered selection is published to the shared helper so that code reading it
			// there sees the new order.
			PublishNoteFigureHelper.getInstance().setSelectPhotos(tbeanss);
		} else if (oldPosition != list.size() && newPosition != list.size()) {
			// 末尾的添加按钮不参与排序
			HashMap<String, Object> temp = list.get(oldPosition);
			// Same shift as in the full case, limited to positions before the add cell.
			if (oldPosition < newPosition) {
				for (int i = oldPosition; i < newPosition; i++) {
					Collections.swap(list, i, i + 1);
				}
			} else if (oldPosition > newPosition) {
				for (int i = oldPosition; i > newPosition; i--) {
					Collections.swap(list, i, i - 1);
				}
			}
			list.set(newPosition, temp);
			ArrayList<PhotoItem> tbeanss = new ArrayList<PhotoItem>();
			PhotoItem[] tbeans = new PhotoItem[list.size()];
			for (int i = 0; i < list.size(); i++) {
				PhotoItem tbean = new PhotoItem();
				tbean.setImageUri(list.get(i).get("item_image").toString());
				tbean.setAlbumNum((Integer) (list.get(i).get("album_num")));
				tbean.setOriginalUrl(list.get(i).get("original_url").toString());
				tbean.setVideoTitle(list.get(i).get("video_title").toString());
				tbeans[i] = tbean;
			}

			for (int i = 0; i < tbeans.length; i++) {

				tbeanss.add(tbeans[i]);
			}

			photoBeans = tbeanss;
			// As above, the new order replaces the helper's selected photos.
			PublishNoteFigureHelper.getInstance().setSelectPhotos(tbeanss);
		}
	}

	/**
	 * 隐藏被拖动的项
	 * 
	 * @param hidePosition
	 */
	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		// Redrawing makes getView hide the new position; passing -1 shows every cell again.
		notifyDataSetChanged();
	}

	public Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			// If the file cannot be opened, the exception is printed and null is returned;
			// decodeStream also yields null for data it cannot decode.
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on both the success and the failure path, and a failed close is
			// only printed.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
