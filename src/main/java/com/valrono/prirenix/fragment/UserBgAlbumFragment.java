/*
 * Shows the photos passed in the arguments as a square-cell grid, sorted by PhotoItem's natural
 * order. Tapping a camera item opens CameraActivity. Tapping a photo whose file still exists
 * starts a crop through ImageProcessController using an action URI, and the output goes to a new
 * timestamped file. setPhotos replaces the grid contents later, and onResume notifies the adapter
 * so the cells rebind.
 */
package com.valrono.prirenix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.CameraActivity;
import com.valrono.prirenix.controllor.ImageProcessController;
import com.valrono.prirenix.data.PhotoItem;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.camera.DistanceUtil;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.utlis.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserBgAlbumFragment extends BaseStateFragment {
    private GridView albums;
    private GalleryAdapter adapter;
    private int position;

    public UserBgAlbumFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The photos travel as a Serializable under "photos" with the index under "pos", which are the
     * keys onCreateView reads back.
     */
    public static UserBgAlbumFragment newInstance(ArrayList<PhotoItem> photos, int position) {
        UserBgAlbumFragment fragment = new UserBgAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("photos", photos);
        bundle.putInt("pos", position);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * adapter is created in onCreateView, so this must be called after the view exists. Unlike
     * onCreateView, it does not sort the photos.
     */
    public void setPhotos(ArrayList<PhotoItem> photos, int position) {
        adapter.setDatas(photos);
        this.position=position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_album, null);
        ArrayList<PhotoItem> photos = (ArrayList<PhotoItem>) getArguments().getSerializable("photos");
        position = getArguments().getInt("pos");
        // Sorts the list taken from the arguments in place, using PhotoItem's own ordering.
        Collections.sort(photos);
        albums = (GridView) root.findViewById(R.id.albums);
        albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This position is the tapped index in the adapter's list and hides the fragment
                // field of the same name.
                PhotoItem photo = (PhotoItem) adapter.getItem(position);
                if (photo.isCamera()) {
                    showCamera();
                } else {
                    String imgUrl = photo.getImageUri();
                    File file = new File(imgUrl);
                    // The photo list can be out of date, so a file that is gone shows the
                    // img_delete failure toast instead of starting a crop.
                    if (file.exists() && file.isFile()) {
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("imguri", photo.getImageUri());
                        // The output is a new file in the crop directory named by the current time
                        // in milliseconds, for example <cropdir>/<millis>.jpg, so each crop gets
                        // its own file.
                        param.put("outputUri", FileUtils.cropFile().getPath() + "/" + System.currentTimeMillis() + ".jpg");
                        String action = ControllerAction.getActionUri(ImageProcessController.class.getName(), "startCrop", param);
                        ActionUtils.runAction(getActivity(), action);
                    } else {
                        ToastUtils.showFail(R.string.img_delete);
                    }
                }
            }
        });
        // The adapter exists before the view is returned, so the click listener set above can read
        // it.
        adapter = new GalleryAdapter();
        albums.setAdapter(adapter);
        //展示之前需要设置好图片数据
        adapter.setDatas(photos);
        return root;
    }

    private void showCamera() {
        String action = ActivityOperateAction.getActivityActionUrl(CameraActivity.class.getName(), null);
        ActionUtils.runAction(getActivity(), action);
    }

    //界面恢复时刷新图片列表
    @Override
    public void onResume() {
        super.onResume();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    class GalleryAdapter extends BaseAdapter {
        public GalleryHolder holder;
        private List<PhotoItem> values;

        public GalleryAdapter() {
            values = new ArrayList<PhotoItem>();
        }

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
        public Object getItem(int index) {
            return values.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // The same value is used for width and height, which makes every cell square.
            int width = DistanceUtil.getCameraAlbumWidth();
            GalleryHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_user_bg_gallery, null);
                holder = new GalleryHolder();
                holder.sample = (ImageView) convertView.findViewById(R.id.gallery_sample_image);
                // The size is set only when a view is inflated; recycled views keep it.
                holder.sample.setLayoutParams(new AbsListView.LayoutParams(width, width));
                convertView.setTag(holder);
            } else {
                holder = (GalleryHolder) convertView.getTag();
            }
            PhotoItem gallery = (PhotoItem) getItem(index);
            if (gallery.isCamera()) {
                // Views are recycled between camera and photo items, so each branch sets its own
                // scale type, image and background.
                holder.sample.setScaleType(ImageView.ScaleType.CENTER);
                holder.sample.setImageResource(gallery.getCameraIcon());
                holder.sample.setBackgroundColor(getResources().getColor(R.color.theme_color));
            } else {
                holder.sample.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.sample.setBackgroundResource(R.drawable.default_pic_small);
                // Loads the local file into the cell and uses the small default picture in its
                // place.
                ImageGetter.fetchLocalBitmapAndUseDefault(getActivity(), holder.sample,
                        gallery.getImageUri(), R.drawable.default_pic_small);
            }
            return convertView;
        }

        class GalleryHolder {
            ImageView sample;
        }
    }
}
