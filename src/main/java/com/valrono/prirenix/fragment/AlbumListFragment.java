/*
 * Lists albums for UserBgAlbumActivity, one row per key in paths, with a cover, a title and a
 * photo count. newInstance puts the data straight into fields rather than into arguments, and
 * ViewUtils injects the list view. The host activity captured in onAttach supplies the titles and
 * handles row taps by position.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.activity.UserBgAlbumActivity;
import com.valrono.prirenix.data.Album;
import com.valrono.prirenix.data.PhotoItem;
import com.valrono.prirenix.utlis.image.ImageGetter;

import java.util.List;
import java.util.Map;

public class AlbumListFragment extends BaseStateFragment {

	private Map<String, Album> albums;
	private List<String> paths;
	@ViewInject(R.id.list_view)
	private ListView listView;
	private AlbumAdapter adapter;
	private UserBgAlbumActivity albumActivity;

	/**
	 * The map and key list live only in fields. A fragment recreated through the default
	 * constructor therefore has null paths, and the adapter shows zero rows.
	 */
	public static AlbumListFragment newInstance(Map<String, Album> albums, List<String> paths) {
		AlbumListFragment fragment = new AlbumListFragment();
		fragment.setData(albums, paths);
		return fragment;
	}

	private void setData(Map<String, Album> albums, List<String> paths) {
		this.albums = albums;
		this.paths = paths;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.album_list_fragment_layout, null);
		// Injection must run before setUpListView, which uses listView.
		ViewUtils.inject(this, view);
		setUpListView();
		return view;
	}

	private void setUpListView() {
		adapter = new AlbumAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the row position is passed; the activity works out which album it means.
				albumActivity.showPosition(position);
			}
		});
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null paths give an empty list instead of an exception.
			return paths == null ? 0 : paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.album_list_item, null);
				holder = new Holder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.album_name);
				holder.count = (TextView) convertView.findViewById(R.id.album_num);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String key = (String) getItem(position);
			// Each key in paths is expected in albums; a key missing from the map gives a null
			// album here.
			Album album = albums.get(key);

			List<PhotoItem> list = album.getPhotos();

			// Index 0 is left out: the cover comes from index 1 and the count is size minus one,
			// e.g. 5 entries show "4". With one entry or none the default icon is shown.
			if (list.size() > 1) {
				ImageGetter.fetchLocalBitmapAndUseDefault(getActivity(), holder.icon, list.get(1).getImageUri(), R.drawable.default_pic_small);
			} else {
				holder.icon.setImageResource(R.drawable.default_pic_small);
			}
			// The title comes from the activity by position, not from the map key.
			String text = albumActivity.getTitleByPosition(position);
			holder.name.setText(text);
			holder.count.setText(getResources().getString(R.string.album_count, list.size() - 1));
			return convertView;
		}

		class Holder {
			ImageView icon;
			TextView name;
			TextView count;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to UserBgAlbumActivity. The reference
		// is cleared again in onDetach.
		albumActivity = (UserBgAlbumActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		albumActivity = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreateView, so the adapter exists by this point.
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}
}
