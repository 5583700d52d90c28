package com.valrono.prirenix.utlis;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.valrono.prirenix.bean.VideoBean;
import com.valrono.prirenix.data.Album;
import com.valrono.prirenix.data.PhotoItem;
import com.valrono.prirenix.utlis.camera.CameraFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地相册: 按目录把图片和视频分成相册, key 为目录路径
 */
public class ImageUtils {

	/** 只有视频的相册的 key */
	private static final String VIDEO_KEY = "videopath";

	public static Map<String, Album> findGalleries(Context context, List<String> paths, int albumNum, boolean showCamera) {
		return findGalleries(context, paths, albumNum, showCamera, null);
	}

	/**
	 * 查询系统图库中的图片, 按所在目录分组. paths 被清空后按顺序填入各相册的 key, 系统相机目录总在第一个.
	 * showCamera 时每个相册的第一项是拍照入口. 在 selected 中的图片标为选中.
	 */
	public static Map<String, Album> findGalleries(Context context, List<String> paths, int albumNum, boolean showCamera,
			List<PhotoItem> selected) {
		paths.clear();
		Map<String, Album> albums = new LinkedHashMap<String, Album>();
		String cameraPath = CameraFileUtils.getInst().getSystemPhotoPath();
		getOrAddAlbum(paths, albums, cameraPath, showCamera);
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path == null) {
						continue;
					}
					PhotoItem item = new PhotoItem(path, cursor.getLong(1), path);
					item.setAlbumNum(albumNum);
					item.setChecked(selected != null && selected.contains(item));
					String dir = new File(path).getParent();
					getOrAddAlbum(paths, albums, cameraPath.equalsIgnoreCase(dir) ? cameraPath : dir, showCamera)
							.getPhotos().add(item);
				}
			} finally {
				cursor.close();
			}
		}
		return albums;
	}

	public static Map<String, Album> setVideoConvertBean(List<VideoBean> videos) {
		return setVideoConvertBean(videos, null);
	}

	/**
	 * 所有视频放在 key 为 VIDEO_KEY 的一个相册中, videos 为 null 时相册为空
	 */
	public static Map<String, Album> setVideoConvertBean(List<VideoBean> videos, List<PhotoItem> selected) {
		ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
		if (videos != null) {
			for (VideoBean video : videos) {
				photos.add(getVideoItem(video, selected));
			}
		}
		Map<String, Album> albums = new LinkedHashMap<String, Album>();
		albums.put(VIDEO_KEY, new Album("", VIDEO_KEY, photos));
		return albums;
	}

	public static void setVideoContent(List<String> paths, Map<String, Album> albums, List<VideoBean> videos) {
		setVideoContent(paths, albums, videos, null);
	}

	/**
	 * 把视频加入所在目录的相册 (没有时新建, 与已有相册一样带不带拍照入口)
	 */
	public static void setVideoContent(List<String> paths, Map<String, Album> albums, List<VideoBean> videos,
			List<PhotoItem> selected) {
		List<PhotoItem> first = albums.get(paths.get(0)).getPhotos();
		boolean showCamera = !first.isEmpty() && first.get(0).isCamera();
		String cameraPath = CameraFileUtils.getInst().getSystemPhotoPath();
		for (VideoBean video : videos) {
			String dir = new File(video.getFilePath()).getParent();
			getOrAddAlbum(paths, albums, cameraPath.equalsIgnoreCase(dir) ? cameraPath : dir, showCamera).getPhotos()
					.add(getVideoItem(video, selected));
		}
	}

	/**
	 * 视频项: date 中放的是视频的旋转角度, 显示缩略图时用它
	 */
	private static PhotoItem getVideoItem(VideoBean video, List<PhotoItem> selected) {
		PhotoItem item = new PhotoItem(video.getFilePath(), video.getDegrees(), video.getFilePath());
		item.setVideoTitle(video.getTitle());
		item.setChecked(selected != null && selected.contains(item));
		return item;
	}

	private static Album getOrAddAlbum(List<String> paths, Map<String, Album> albums, String dir, boolean showCamera) {
		Album album = albums.get(dir);
		if (album == null) {
			ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
			if (showCamera) {
				PhotoItem camera = new PhotoItem();
				camera.setIsCamera(true);
				camera.setCameraIcon(android.R.drawable.ic_menu_camera);
				photos.add(camera);
			}
			album = new Album(new File(dir).getName(), dir, photos);
			albums.put(dir, album);
			paths.add(dir);
		}
		return album;
	}
}
