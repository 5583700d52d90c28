/*
 * Album screen that opens in grid mode on the first album and can switch to a list of all albums.
 * albums is keyed by the entries of paths, so a position in paths selects both an album's title
 * and its photos. Both fragments share these, and clicking the title switches from grid to list.
 * showPosition switches back to grid for a chosen album and updates the title and mode icon.
 */
package com.valrono.prirenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.data.Album;
import com.valrono.prirenix.fragment.AlbumListFragment;
import com.valrono.prirenix.fragment.UserBgAlbumFragment;
import com.valrono.prirenix.utlis.ImageUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.camera.CameraFileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 相册展示
 */
public class UserBgAlbumActivity extends BaseCameraActivity
{
	public static final String EXTRA_SHOW_CAMERA = "extra_show_camera";
	private static final String TAG = AlbumActivity.class.getSimpleName();
	private static final int MODE_LIST = 0;// 列表模式，包含图片数量和缩略图
	private static final int MODE_GRID = 1;// 显示一张图片中所有缩略图模式
	@ViewInject(R.id.mode_image)
	private ImageView modeImage;
	@ViewInject(R.id.title)
	private TextView titleView;
	private AlbumListFragment listFragment;
	private List<String> paths = new ArrayList<>();
	private Map<String, Album> albums;
	private UserBgAlbumFragment fragment;
	private int mode = MODE_GRID;
	private boolean showCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_bg_album);
		ViewUtils.inject(this);
		initIntentParams();
		initAndShowFragment();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Set to false on the back key as well as in onBackClick, so both ways out turn the post
		// guide off.
		PreferenceUtils.setShouldShowPostGuide(getApplicationContext(), false);
	}

	/**
	 * 获取参数
	 */
	private void initIntentParams()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		}
	}

	/**
	 * fragment初始化
	 */
	private void initAndShowFragment()
	{
		// paths is empty before this call yet is indexed right after, so findGalleries is expected
		// to add the album keys; with no album, paths.get(0) throws.
		albums = ImageUtils.findGalleries(this, paths, 0, showCamera);
		listFragment = AlbumListFragment.newInstance(albums, paths);
		fragment = UserBgAlbumFragment.newInstance(albums.get(paths.get(0)).getPhotos(), 0);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace puts the list fragment in the container, add stacks the grid fragment over it,
		// and only the grid is shown, matching the initial MODE_GRID.
		transaction.replace(R.id.fragment_root, listFragment);
		transaction.add(R.id.fragment_root, fragment);
		transaction.show(fragment).hide(listFragment).commit();
		setAlbumsTile(0);
	}

	/**
	 * 相册标题
	 * 
	 * @param postion
	 */
	private void setAlbumsTile(int postion)
	{
		titleView.setText(getTitleByPosition(postion));
	}

	public String getTitleByPosition(int postion)
	{
		// The modulo wraps the position, e.g. position 4 with 3 albums picks index 1. The system
		// photo folder, compared case-insensitively, shows the album string. Other titles over 13
		// characters are cut to 11 plus "...", so a 20-character title becomes 14 characters and a
		// 13-character title stays whole.
		Album album = albums.get(paths.get(postion % paths.size()));
		String result = CameraFileUtils.getInst().getSystemPhotoPath().equalsIgnoreCase(album.getAlbumUri()) ? getString(R.string.album)
				: ((album.getTitle().length() > 13) ? (album.getTitle().substring(0, 11) + "...") : album.getTitle());
		return result;
	}

	/**
	 * 网格模式显示指定位置的相册
	 * 
	 * @param position
	 */
	public void showPosition(int position)
	{
		setAlbumsTile(position);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.show(fragment).hide(listFragment).commit();
		// Unlike getTitleByPosition, this index is not wrapped, so position must lie within paths.
		fragment.setPhotos(albums.get(paths.get(position)).getPhotos(), position);
		mode = MODE_GRID;
		setModeImage();
	}

	@OnClick(R.id.title_layout)
	public void onTitleClick(View view)
	{
		checkShowMode();
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	@OnClick(R.id.back)
	public void onBackClick(View view)
	{
		PreferenceUtils.setShouldShowPostGuide(getApplicationContext(), false);
		finish();
	}

	/**
	 * 检查并切换显示模式
	 */
	private void checkShowMode()
	{
		// Only grid to list is handled here: in list mode a title click does nothing, and
		// showPosition returns to grid.
		if (mode == MODE_GRID)
		{
			mode = MODE_LIST;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.show(listFragment).hide(fragment).commit();
			setModeImage();
		}
	}

	/**
	 * 设置显示模式
	 */
	private void setModeImage()
	{
		if (mode == MODE_GRID)
		{
			modeImage.setImageResource(R.drawable.album_grid);
		}
		else
		{
			modeImage.setImageResource(R.drawable.album_list);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
