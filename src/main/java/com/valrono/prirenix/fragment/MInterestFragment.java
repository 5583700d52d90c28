/*
 * Shows the first discovery page: a note feed in NoteLayout that can switch between list and grid,
 * with note clicks routed to detail screens. setSelect is the one place that changes mode. It
 * records isListViewShow, flips the selected state of the two toggle icons and tells NoteLayout
 * which view to show. The icon click handlers call it only when the mode actually changes. Feed
 * data loads on the first onResume, guarded by shouldRefresh.
 */
package com.valrono.prirenix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.activity.GameDetialActivity;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.view.NoteLayout;

/**
 * 该类是发现模块的两个子页面的第一个
 */
public class MInterestFragment extends BaseFragment implements NoteLayout.NoteClickListener{

	/**
	 * True while the list view is shown, false while the grid is shown.
	 */
	private boolean isListViewShow;

	@ViewInject(R.id.note_layout) private NoteLayout noteLayout;

	@ViewInject(R.id.loading_view) private View loadingView;
	@ViewInject(R.id.liebiao_btn) private View listIcon;
	@ViewInject(R.id.gongge_btn) private View gridIcon;

	/**
	 * Starts true so the first onResume loads the feed, and is then cleared so later resumes keep
	 * the data already loaded.
	 */
	private boolean shouldRefresh = true;

	@Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.m_interest_fragment_layout,null);
		ViewUtils.inject(this,contentView);

		initNoteLayout();
		initState();
		return contentView;
	}

	/**initState 初始化：选中列表状态*/
	private void initState(){
		// Each view creation starts in list mode.
		setSelect(true);
	}

	/**initNoteLayout 初始化：发现页listview*/
	private void initNoteLayout() {
		noteLayout.setAttached(true);
		noteLayout.setNoteClickListener(this);
	}

	/**点击宫格按钮*/
	@OnClick(R.id.gongge_btn) private void onGridIconClicked(View v)
	{
		// Ignored when the grid is already shown, so the view is not switched again for nothing.
		if(isListViewShow){
			setSelect(false);
		}
	}

	/**点击列表按钮*/
	@OnClick(R.id.liebiao_btn) private void onListIconClicked(View v)
	{
		if(!isListViewShow){
			setSelect(true);
		}
	}

	@Override public void onResume()
	{
		super.onResume();
		if(shouldRefresh)
		{
			noteLayout.getData();
			shouldRefresh = false;
		}
	}

	/**setSelect 设置按钮选中状态*/
	private void setSelect(boolean select){
		isListViewShow = select;
		listIcon.setSelected(select);
		gridIcon.setSelected(!select);
		if(select){
			noteLayout.showListView();
		}else {
			noteLayout.showGridView();
		}
	}

	@Override public void onDanmuViewClick(int startX, int startY, NoteData data)
	{
		// Forwards the tap coordinates with the "action_img" tag, while onCommentViewClick passes
		// 0, 0 and "action_btn" instead.
		NoteDetailActivity.startNoteDetailActivity(getActivity(), data, startX, startY, "action_img");
	}

	@Override public void onPraiseViewClick(NoteData data, boolean isLiked)
	{

	}

	@Override public void onCommentViewClick(NoteData data)
	{
		NoteDetailActivity.startNoteDetailActivity(getActivity(), data, 0, 0, "action_btn");
	}

	@Override public void onGameViewClick(NoteData data)
	{
		// A note without note info has no game id to open, so the tap does nothing.
		if(data.getNoteInfo() != null)
		{
			GameDetialActivity.toGameDetial(getActivity(),data.getNoteInfo().getGameId());
		}

	}

	@Override public void onUserClick(NoteData data)
	{

	}
}
