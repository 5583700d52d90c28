/*
 * Asks UserController for the banner list when created and fills a grid through BannerAdapter,
 * which serves as both the grid's adapter and its item click listener. A tap builds a controller
 * action URI that names UserController's update-banner function and carries the chosen banner's
 * URL and bucket. It then runs that action and closes the screen, so the update itself goes on in
 * UserController.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.bean.user.Banner;
import com.valrono.prirenix.component.user.BannerGridItem;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 背景库: lists the banners the server offers; a tap makes that banner the user's and closes.
 */
public class BannerKuActivity extends BaseActivity {

    @ViewInject(R.id.grid_view)
    private GridView gridView;
    /**
     * The adapter is created with the activity, so the grid has an empty adapter until the request
     * answers.
     */
    private BannerAdapter adapter = new BannerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner_ku_activity_layout);
        ViewUtils.inject(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
        UserController.getInstance().getBanners(new ClientUtils.RequestCallback<List<Banner>>() {
            @Override
            public void onSuccess(List<Banner> banners) {
                // The reply can arrive after the screen has closed; isDestroyed then keeps the
                // adapter untouched. A null list leaves the grid as it was.
                if (!isDestroyed && banners != null) {
                    adapter.setData(banners);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // The code and message are not shown, so every failure gives the same network
                // toast.
                ToastUtils.showFail(R.string.network_instability);
            }
        });
    }

    @Override
    protected boolean isWhiteTitleBg() {
        return true;
    }

    @OnClick(R.id.back)
    public void onBackClick(View view) {
        finish();
    }

    private class BannerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * This is the adapter's own list, refilled by setData, so later changes to the caller's
         * list do not reach the grid.
         */
        private List<Banner> banners = new ArrayList<Banner>();

        public void setData(List<Banner> datas) {
            banners.clear();
            banners.addAll(datas);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public Object getItem(int position) {
            return banners.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions themselves; no stable ids are kept.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a BannerGridItem is made only when the grid has no view to reuse.
            // Every row, new or reused, is then rebound to its banner.
            if (convertView == null) {
                convertView = new BannerGridItem(BannerKuActivity.this);
            }
            ((BannerGridItem) convertView).setData(banners.get(position));
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Banner banner = banners.get(position);
            Map<String, String> param = new HashMap<String, String>();
            // The URL and bucket go to UserController's update-banner function as action
            // parameters under its PARAM_ keys.
            param.put(UserController.PARAM_IMG_URL, banner.getBannerUrl());
            param.put(UserController.PARAM_BUCKET, banner.getBucket());
            String action = ControllerAction.getActionUri(UserController.class.getName(),
                    UserController.FUNC_UPDATE_BANNER, param);
            ActionUtils.runAction(BannerKuActivity.this, action);
            // The screen closes right after running the action and does not show the result of the
            // update.
            finish();
        }
    }
}
