/*
 * Shows a ranked list of user ids for one period (week, month or total), fetched with
 * CommonController.getRanking and drawn by an inner adapter whose rows look up each user's
 * RankInfo for that period. The period string is set by getFragment both on the instance and in
 * the arguments bundle, and getContentView reapplies it from the bundle so it survives
 * re-creation. getContentView injects the views, builds the adapter, registers it with
 * UserController as a DataNotifier and starts the first load. A pull-to-refresh reloads the same
 * way, and onDestroyView unregisters the adapter. The first three rows show a drawable label and
 * later rows show their 1-based rank as text.
 */
package com.valrono.prirenix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.common.overscroll.OverScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.rank.RankInfo;
import com.valrono.prirenix.component.user.UserInfoItem2;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.UserController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRankListFragment extends BaseNoDataRefreshFragment {
	/**
	 * Hidden until the adapter first receives data in UserAdapter.setData.
	 */
	@ViewInject(R.id.bottom_text)
	private View bottomText;
	@ViewInject(R.id.list_view)
	private OverScrollListView listView;
	private UserAdapter adapter;

	/**
	 * One-element arrays, because getRanking takes arrays. Type RANK_USER must match
	 * rankBean.get(RANK_USER) in onSuccess and the type passed to getRankInfo. Limit asks for 15
	 * entries.
	 */
	private int[] type = new int[] { CommonController.RANK_USER };
	private int[] limit = new int[] { 15 };
	public static final String FLAG_WEEK = "week";
	public static final String FLAG_MONTH = "month";
	public static final String FLAG_TOTAL = "total";
	private static final String ARG_FLAG = "flag";

	/**
	 * The flag is stored twice. The field is used until the view is built, and the bundle copy is
	 * what getContentView reads when the framework re-creates the fragment from its arguments.
	 */
	public static UserRankListFragment getFragment(String flag) {
		final UserRankListFragment fragment = new UserRankListFragment();
		fragment.setType(flag);
		final Bundle args = new Bundle();
		args.putString(ARG_FLAG, flag);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Defaults to week. getFragment overrides it. The map below turns week, month and total into
	 * 1, 2 and 3. Any other flag makes getCurrentFlag throw a NullPointerException.
	 */
	private String flag = FLAG_WEEK;
	/**
	 * Built per instance by the initializer block below. Each value is a one-element array, so
	 * getCurrentUseFlags can hand it straight to getRanking and getCurrentFlag can read element 0.
	 */
	private Map<String, int[]> flags = new HashMap<String, int[]>();
	{
		final int[] week = new int[] { CommonController.RANK_FLAG_WEEK };
		flags.put(FLAG_WEEK, week);
		final int[] mouth = new int[] { CommonController.RANK_FLAG_MONTH };
		flags.put(FLAG_MONTH, mouth);
		final int[] totle = new int[] { CommonController.RANK_FLAG_TOTAL };
		flags.put(FLAG_TOTAL, totle);
	}

	private void setType(final String flag) {
		this.flag = flag;
	}

	/**
	 * Items are user ids. Implementing DataNotifier lets UserController trigger notifyDataChange,
	 * which redraws the rows with fresh RankInfo lookups.
	 */
	class UserAdapter extends BaseAdapterInject<Long> implements DataNotifier {
		public UserAdapter(final Context context) {
			super(context);
		}

		class Holder extends BaseHolderInject<Long> {
			@ViewInject(R.id.user_info_item)
		    UserInfoItem2 userInfoItem;
			@ViewInject(R.id.rank_icon1)
			ImageView rankIcon1;
			@ViewInject(R.id.rank_icon2)
			TextView rankIcon2;

			@Override
			public void loadData(final Long model, final int position) {
				// Rank info is looked up by period number, RANK_USER and the user id at this row.
				final RankInfo info = CommonController.getInstance().getRankInfo(getCurrentFlag(), CommonController.RANK_USER, model);
				userInfoItem.setData(info, flag);
				// The same value means a drawable id for positions 0 to 2 and a plain rank number
				// from position 3 on, so the branch below must test the same bound as getRankIcon.
				final int rankIcon = getRankIcon(position);
				if (position < 3) {
					rankIcon1.setImageResource(rankIcon);
					rankIcon1.setVisibility(View.VISIBLE);
					rankIcon2.setVisibility(View.GONE);
				} else {
					rankIcon1.setVisibility(View.GONE);
					rankIcon2.setVisibility(View.VISIBLE);
					rankIcon2.setText(String.valueOf(rankIcon));
				}
			}
		}

		@Override
		public BaseHolderInject<Long> getNewHolder(final int position) {
			return new Holder();
		}

		@Override
		public int getConvertViewId(final int position) {
			return R.layout.user_ranklist_item;
		}

		@Override
		public void addData(final int type, final long... ids) {
		}

		@Override
		public void deleteData(final int type, final long... ids) {
		}

		@Override
		public void setData(final List<Long> list) {
			super.setData(list);
			// The bottom text stays visible from the first non-empty load onward, because nothing
			// here hides it again.
			bottomText.setVisibility(View.VISIBLE);
		}

		@Override
		public void notifyDataChange() {
			notifyDataSetChanged();
		}
	}

	@Override
	public View getContentView(final LayoutInflater inflater) {
		final Bundle args = getArguments();
		// A flag in the arguments overrides both the default and any value set directly.
		if (args != null && args.getString(ARG_FLAG) != null) {
			setType(args.getString(ARG_FLAG));
		}
		// Injection must run before setupView, which uses the injected listView.
		final View root = inflater.inflate(R.layout.user_ranklist_fragment_layout, null);
		ViewUtils.inject(this, root);
		setupView();
		// loadData runs after setupView because its callback fills the adapter created there.
		loadData();
		return root;
	}

	private void setupView() {
		adapter = new UserAdapter(getActivity());
		listView.setAdapter(adapter);
		UserController.getInstance().addDataNotifier(adapter);
	}

	@Override
	public View getScrollableView() {
		return listView;
	}

	@Override
	public void onRefreshStart() {
		loadData();
	}

	private void loadData() {
		final List<int[]> flags = new ArrayList<int[]>();
		flags.add(getCurrentUseFlags());
		// Arguments are parallel: one rank type, one period array and one limit. The result map is
		// keyed by rank type and read back with RANK_USER.
		CommonController.getInstance().getRanking(type, flags, limit, new OnDataCallback<Map<Integer, List<Long>>>() {
			@Override
			public void onSuccess(final Map<Integer, List<Long>> rankBean) {
				super.onSuccess(rankBean);
				// Results that arrive after the fragment has detached are dropped without touching
				// any views.
				if (isAttached) {
					final List<Long> rankData = rankBean.get(CommonController.RANK_USER);
					setData(rankData);
					// The no-data view follows the adapter, not the response. For example, if a
					// refresh returns an empty list after earlier rows, setData keeps the old rows
					// and the no-data view stays hidden.
					showNoDataView(adapter.isEmpty());
					setRefreshFinish();
				}
			}

			@Override
			public void onFailed(final int code, final String msg) {
				super.onFailed(code, msg);
				if (isAttached) {
					// On failure the no-data view is shown even if rows from an earlier load are
					// still in the adapter.
					showNoDataView(true);
					setRefreshFinish();
				}
			}
		});
	}

	private int[] getCurrentUseFlags() {
		return flags.get(flag);
	}

	private int getCurrentFlag() {
		return flags.get(flag)[0];
	}

	private void setData(final List<Long> list) {
		if (list != null && !list.isEmpty()) {
			adapter.setData(list);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with addDataNotifier in setupView, so UserController stops calling an adapter
		// whose view is gone.
		UserController.getInstance().removeDataNotifier(adapter);
	}

	/**
	 * Example: position 0 gives the first label drawable, and position 4 gives 5, which the holder
	 * shows as the text "5".
	 */
	private int getRankIcon(final int position) {
		if (position == 0) {
			return R.drawable.rank_user_label1;
		} else if (position == 1) {
			return R.drawable.rank_user_label2;
		} else if (position == 2) {
			return R.drawable.rank_user_label3;
		} else {
			return position + 1;
		}
	}
}
