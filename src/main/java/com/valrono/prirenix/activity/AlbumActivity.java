/*
 * Lets the user pick photos or videos from local galleries and passes the selection to
 * PublishActivity. loadData reads isVideoAlbum and isHaveContent from the launch URI and asks
 * VideoController for video files. Success and failure both lead to initAndShowFragment, which
 * builds the albums map and an AlbumFragment. In photo mode a catalog list switches the fragment
 * between albums keyed by paths, while video mode shows a single "videopath" album. The select
 * callback keeps selectPhotosTag, the counter and AlbumShowHelper in step, and onResume reads the
 * count back from AlbumShowHelper.
 */
package com.valrono.prirenix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.VideoBean;
import com.valrono.prirenix.controllor.VideoController;
import com.valrono.prirenix.data.Album;
import com.valrono.prirenix.data.PhotoItem;
import com.valrono.prirenix.fragment.AlbumFragment;
import com.valrono.prirenix.utlis.ActivityMgr;
import com.valrono.prirenix.utlis.AlbumShowHelper;
import com.valrono.prirenix.utlis.ImageUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.PublishNoteFigureHelper;
import com.valrono.prirenix.utlis.PublishNoteHelper;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.camera.CameraFileUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumActivity extends BaseCameraActivity {

	/**
	 * Intent extra, true when absent, passed to ImageUtils.findGalleries.
	 */
	public final static String EXTRA_SHOW_CAMERA = "extra_show_camera";
	private static final String TAG = AlbumActivity.class.getSimpleName();

	/**
	 * One Album per key. Photo mode uses the entries of paths as keys; video mode uses
	 * "videopath".
	 */
	private Map<String, Album> albums;
	/**
	 * Ordered album keys filled by ImageUtils.findGalleries. Catalog row i and showPosition(i)
	 * both read paths.get(i).
	 */
	private List<String> paths = new ArrayList<String>();

	/**
	 * mode is MODE_LIST while the catalog overlay is open and MODE_GRID while it is closed. It
	 * only picks the mode icon.
	 */
	private static final int MODE_LIST = 0;
	private static final int MODE_GRID = 1;

	@ViewInject(R.id.lv_album_catalog)
	private ListView lv_album_catalog;
	@ViewInject(R.id.rl_album_catalog)
	private RelativeLayout rl_album_catalog;
	@ViewInject(R.id.mode_image)
	private ImageView modeImage;
	private int rlTopCatalogHeight;

	private Animation showAnimt;
	private Animation hideAnimt;

	@ViewInject(R.id.title)
	private TextView titleView;

	@ViewInject(R.id.tv_next)
	private  TextView tv_next;

	@ViewInject(R.id.tv_select_num)
	private  TextView tv_select_num;

	private boolean showCamera;
	private int mode = MODE_GRID;
	/**
	 * Count of checked items shown in tv_select_num, changed by one on each select callback.
	 */
	private int selectNum = 0;
	/**
	 * Index of the catalog row drawn with the selection mark.
	 */
	private int albumSelectNum = 0;
	private AlbumFragment fragment;
	/**
	 * Items checked so far, sent to PublishActivity. A new list is made in initAndShowFragment,
	 * then replaced by the helper's list when isHaveContent is set.
	 */
	private List<PhotoItem> selectPhotosTag;

	private boolean isVideoAlbum=false;
	private boolean isHaveContent=false;

	private List<VideoBean> albumVideoBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		ViewUtils.inject(this);
		initIntentParams();
		loadData();
		ActivityMgr.getActivityMgr().add(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		PreferenceUtils.setShouldShowPostGuide(getApplicationContext(), false);
	}

	private void initIntentParams() {
		if (PublishNoteHelper.getInstance().getGame() != null) {
			PublishNoteHelper.getInstance().getGame().getGameId();
		}
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to true when the extra is missing.
			showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		}
	}


	/**
	 * 初始化fragment
	 */
	private void initAndShowFragment() {
		selectPhotosTag = new ArrayList<PhotoItem>();

		if (isVideoAlbum){
			if (isHaveContent){
				albums = ImageUtils.setVideoConvertBean(albumVideoBeans, PublishNoteFigureHelper.getInstance().getSelectPhotos());
				selectPhotosTag=PublishNoteFigureHelper.getInstance().getSelectPhotos();
				// The shared selection is reset and then seeded with the earlier picks, so
				// onResume counts them.
				AlbumShowHelper.getInstance().destroyContent();
				AlbumShowHelper.getInstance().setSelectPhotos(PublishNoteFigureHelper.getInstance().getSelectPhotos());
			}else {
				albums = ImageUtils.setVideoConvertBean(albumVideoBeans);
			}
			// Video mode shows only the "videopath" album. No catalog adapter or animations are
			// set up, and the mode icon is hidden.
			fragment = AlbumFragment.newInstance(albums.get("videopath").getPhotos(),0, select);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_root,fragment);
			transaction.show(fragment).commit();

			setAlbumsTile(0);
			modeImage.setVisibility(View.GONE);
			titleView.setText("视频文件");
		}else{
			if (isHaveContent){
				albums = ImageUtils.findGalleries(this,paths,0,showCamera, PublishNoteFigureHelper.getInstance().getSelectPhotos());
				selectPhotosTag=PublishNoteFigureHelper.getInstance().getSelectPhotos();
				AlbumShowHelper.getInstance().destroyContent();
				AlbumShowHelper.getInstance().setSelectPhotos(PublishNoteFigureHelper.getInstance().getSelectPhotos());
				if (albumVideoBeans!=null&&albumVideoBeans.size()>0) {
					// Videos are merged into the gallery map only when the fetch returned some.
					ImageUtils.setVideoContent(paths, albums, albumVideoBeans, PublishNoteFigureHelper.getInstance().getSelectPhotos());
				}
			}else {
				albums = ImageUtils.findGalleries(this, paths, 0, showCamera);
				if (albumVideoBeans!=null&&albumVideoBeans.size()>0) {
					ImageUtils.setVideoContent(paths, albums, albumVideoBeans);
				}
			}
			// Opens the first album key, so paths must hold at least one entry after
			// findGalleries.
			fragment = AlbumFragment.newInstance(albums.get(paths.get(0)).getPhotos(),0, select);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_root, fragment);
			transaction.show(fragment).commit();

			setAlbumsTile(0);
			// Posting waits for layout so the height is measured. Until this runs, showAnimt and
			// hideAnimt are still null.
			rl_album_catalog.post(new Runnable() {
				@Override
				public void run() {
					AlbumActivity.this.rlTopCatalogHeight = rl_album_catalog.getHeight();
					initAnimation();
				}
			});
			final AlbumAdapter adapter = new AlbumAdapter();
			lv_album_catalog.setAdapter(adapter);
			lv_album_catalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, android.view.View view, int i, long l) {
					// Shows the tapped album, closes the catalog, then moves the row mark and
					// redraws the list.
					showPosition(i);
					checkShowMode();
					albumSelectNum = i;
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	private void setAlbumsTile(int position) {
		titleView.setText(getTitleByPosition(position));
	}

	public String getTitleByPosition(int position) {
		String title="";
		if (isVideoAlbum){
			title="视频文件";
		}else{
		// The modulo keeps the index in range, so position 7 with 5 paths reads album 2.
		Album album = albums.get(paths.get(position % paths.size()));
		String str = album.getTitle();
		// The system photo folder gets the localized album title instead of its own name.
		if (CameraFileUtils.getInst().getSystemPhotoPath().equalsIgnoreCase(album.getAlbumUri())) {
			title = getString(R.string.album);
		} else {
			// Names over 13 characters become their first 11 plus "...", so a 15-character name
			// shows 14 characters.
			if (str.length() > 13) {
				title = str.substring(0,11) + "...";
			} else {
				title = str;
			}
		}
		}
		return title;
	}
	public void showPosition(int position) {
		setAlbumsTile(position);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.show(fragment).commit();
		// The same fragment instance is reused and only its photo list is swapped.
		fragment.setPhotos(albums.get(paths.get(position)).getPhotos(),position);
	}


	@OnClick(R.id.rl_title)
	public void onTitleClick(View v) {
		// Video mode has no catalog, so title taps are ignored.
		if (!isVideoAlbum){
			checkShowMode();
		}
	}
	  @OnClick(R.id.iv_back)
	    public void onBackClick(View v) {
		  PreferenceUtils.setShouldShowPostGuide(getApplicationContext(), false);
		  finish();
	    }

	  @OnClick(R.id.tv_next)
	    public void onNextClick(View v) {

		 startPublish();

	    }

	private void startPublish() {
		// At least one item must be selected; otherwise a photo_select_no toast is shown and
		// nothing opens.
		if(selectPhotosTag!=null&&selectPhotosTag.size()>0){
			Intent intent = new Intent(this, PublishActivity.class);
			// The list goes as a Serializable extra, so its runtime type must implement
			// Serializable.
			intent.putExtra("extra_list_album", (Serializable) selectPhotosTag);
			startActivity(intent);
		}else{
			ToastUtils.showSuccess(R.string.photo_select_no);
		}
	}


	private void checkShowMode() {
		if (rl_album_catalog.getVisibility() == android.view.View.VISIBLE) {
			rl_album_catalog.startAnimation(hideAnimt);
			rl_album_catalog.setVisibility(android.view.View.GONE);
			mode = MODE_GRID;
		} else {
			// The event is logged only when the catalog opens, not when it closes.
			EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE,"more_click_albumlist");
			rl_album_catalog.startAnimation(showAnimt);
			rl_album_catalog.setVisibility(android.view.View.VISIBLE);
			mode = MODE_LIST;
		}
		setModeImage();
	}

	private void setModeImage() {
		if (mode == MODE_GRID) {
			modeImage.setImageResource(R.drawable.album_grid);
		} else {
			modeImage.setImageResource(R.drawable.album_list);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared selection when this screen is destroyed.
		AlbumShowHelper.getInstance().destroyContent();
	}

	private void initAnimation(){
		showAnimt = AnimationUtils.loadAnimation(AlbumActivity.this, R.anim.album_list_in);
		hideAnimt = AnimationUtils.loadAnimation(AlbumActivity.this, R.anim.album_list_out);

	}


	private void loadData(){
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// The URI must be non-null. parseBoolean gives false for a missing value or anything other
		// than "true", ignoring case.
		isVideoAlbum= Boolean.parseBoolean(uri.getQueryParameter("isVideoAlbum"));
		isHaveContent= Boolean.parseBoolean(uri.getQueryParameter("isHaveContent"));
		// Because run() is called directly, the body runs on the calling thread during onCreate.
		new Thread()
		{
			public void run(){
				VideoController.getInstance().getVideoFile(AlbumActivity.this, new ClientUtils.RequestCallback<List<VideoBean>>() {
					@Override
					public void onSuccess(List<VideoBean> data) {
						// A null or empty result is handled as a failure.
						if (data==null||data.isEmpty()||data.size()==0){
							onFailed(-1,"load err");
							return;
						}
						albumVideoBeans=data;
						initAndShowFragment();

					}

					@Override
					public void onFailed(int errorCode, String errorMsg) {
						// Failure still builds the screen with albumVideoBeans left null, so photo
						// galleries show without videos.
						initAndShowFragment();
					}
				});

			}

		}.run();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The count is read from the shared helper so selections made elsewhere show up on return.
		if (AlbumShowHelper.getInstance().getSelectPhotos() != null
				&& AlbumShowHelper.getInstance().getSelectPhotos().size() > 0) {
			selectNum = AlbumShowHelper.getInstance().getSelectPhotos().size();
			tv_select_num.setText(String.valueOf(selectNum));
			// Opaque white marks Next as active; 0x4bffffff is translucent white, used when
			// nothing is selected.
			tv_next.setTextColor(0xffffffff);
			fragment.setSelectNum(selectNum);
		} else {
			selectNum = 0;
			tv_select_num.setText(String.valueOf(selectNum));
			tv_next.setTextColor(0x4bffffff);
		}
	}

	/**
	 * Called by AlbumFragment each time an item is checked or unchecked.
	 */
	AlbumFragment.SelectNumInterface select = new AlbumFragment.SelectNumInterface() {
		@Override
		public void setNum(boolean isChecked,PhotoItem photoItem) {
			try {
				if (isChecked) {
					selectPhotosTag.add(photoItem);
					selectNum++;
					tv_next.setTextColor(0xffffffff);
				}else{
					// remove matches the item by equals, and the counter drops even when no match
					// is found.
					selectPhotosTag.remove(photoItem);
					selectNum--;
					if (selectNum==0){
						// Next turns dim only when the counter reaches exactly zero.
						tv_next.setTextColor(0x4bffffff);
					}
				}
				AlbumShowHelper.getInstance().setSelectPhotos(selectPhotosTag);
				tv_select_num.setText(String.valueOf(selectNum));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Row count follows paths, so the catalog lists one row per album key.
			return paths == null ? 0 : paths.size();
		}

		@Override
		public Object getItem(int i) {
			return paths.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			Holder holder = null;
			if (view == null) {
				view = View.inflate(AlbumActivity.this, R.layout.album_list_item, null);
				holder = new Holder();
				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.name = (TextView) view.findViewById(R.id.album_name);
				holder.count = (TextView) view.findViewById(R.id.album_num);
				holder.iv_album_select = (ImageView) view.findViewById(R.id.iv_album_select);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			// Only the row at albumSelectNum shows the selection mark.
			if (albumSelectNum == i) {
				holder.iv_album_select.setVisibility(View.VISIBLE);
			} else {
				holder.iv_album_select.setVisibility(View.GONE);
			}
			final String key = (String) getItem(i);
			Album album = albums.get(key);
			List<PhotoItem> photos = album.getPhotos();
			final String name = getTitleByPosition(i);

			// The item at index 1 serves as the cover. Albums with one item or fewer set no icon,
			// so a reused row keeps its old image.
			if (photos.size() > 1) {
				ImageGetter.fetchLocalBitmapAndUseDefault(AlbumActivity.this,holder.icon,photos.get(1).getImageUri(),R.drawable.default_pic_small);
			}
			holder.name.setText(name);
			// The count text shows every item in the album's list.
			holder.count.setText(getResources().getString(R.string.album_count, photos.size()));
			return view;
		}

		class Holder {
			ImageView icon;
			TextView name;
			TextView count;
			ImageView iv_album_select;
		}
	}
}
