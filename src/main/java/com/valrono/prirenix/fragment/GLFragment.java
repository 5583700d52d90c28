/*
 * Shows a game's guide content as a recommendation group and a category group inside a ScrollView
 * that is exposed to a scrollable container. When the view is built, init reads gameId from the
 * "data_id" query parameter of the launching intent's data URI. Nothing loads until the host calls
 * setInfoLoadFinish with success; that call stores the GlInfo and requests the list by its glId.
 */
package com.valrono.prirenix.fragment;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.gl.GlInfo;
import com.valrono.prirenix.bean.gl.GlRaidersClassList;
import com.valrono.prirenix.bean.gl.GlRecommend;
import com.valrono.prirenix.bean.gl.GlRecommendData;
import com.valrono.prirenix.component.gl.GLRecommendGroup;
import com.valrono.prirenix.component.gl.GlRaidersClassGroup;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.scrollable.ScrollableHelper;

import java.util.List;

public class GLFragment extends BaseNoDataFragment implements ScrollableHelper.ScrollableContainer {

	private static final String TAG = "GLFragment";
	@ViewInject(R.id.recommend_group)
	private GLRecommendGroup recommendGroup;
	@ViewInject(R.id.raiders_class_group)
	private GlRaidersClassGroup raidersClassGroup;
	@ViewInject(R.id.scrollView)
	private ScrollView scrollView;
	private long gameId;
	private GlInfo info;

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.game_gl_fragment_layout, container);
		ViewUtils.inject(this, view);
		setNodataPromptText(R.string.gl_no_data);
		init();
		return view;
	}

	/**
	 * Must be called after getContentView, since both branches touch the injected views; on
	 * failure no request is made.
	 */
	public void setInfoLoadFinish(GlInfo info, boolean isSuccess) {
		if (isSuccess) {

			this.info = info;
			load();
		} else {
			showNoDataView(true);
		}
	}

	private void init() {

		Uri uri = getActivity().getIntent().getData();
		try {
			// A missing URI, or a missing or non-numeric parameter, is caught and logged, and
			// gameId keeps its default of 0.
			gameId = Long.parseLong(uri.getQueryParameter("data_id"));
		} catch (Exception e) {
			Log.e(TAG, "GLFragment initData error " + uri, e);
		} finally {
			System.gc();
		}

	}

	private void load() {
		GameController.getInstance().getGlList(info.getGlId(), new ClientUtils.RequestCallback<GlRecommendData>() {

			@Override
			public void onSuccess(GlRecommendData glRecommendData) {
				List<GlRecommend> recommendList = glRecommendData.getRecommendList();
				List<GlRaidersClassList> raidersClassLists = glRecommendData.getRaidersClassList();
				// Stamps each category with gameId and the guide id before it reaches the group
				// view.
				if (raidersClassLists != null) {
					for (GlRaidersClassList raiders : raidersClassLists) {
						raiders.setGameId(gameId);
						raiders.setGlGameId(info.getGlId());
					}
				}

				// The no-data view shows only when both lists are null or empty; one non-empty
				// list is enough to hide it.
				if ((recommendList == null || recommendList.isEmpty()) && (raidersClassLists == null || raidersClassLists.isEmpty())) {
					showNoDataView(true);
				} else {
					showNoDataView(false);
				}
				recommendGroup.setData(recommendList);
				raidersClassGroup.setData(raidersClassLists);

			}

			@Override
			public void onFailed(int code, String msg) {
				// Both groups are given null on failure.
				recommendGroup.setData(null);
				raidersClassGroup.setData(null);
				showNoDataView(true);
			}
		});
	}

	@Override
	public View getScrollableView() {
		return scrollView;
	}
}
