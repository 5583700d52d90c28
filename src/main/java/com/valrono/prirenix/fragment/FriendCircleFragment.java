/*
 * Hosts a NoteLayout with the logged-in account's notes and a danmu animation, and routes its
 * clicks to the note detail, game detail and search screens. Danmu runs between onResume/onShow
 * and onPause/onHidden. The layout is marked attached when the view is built and detached in
 * onDetach. A delayed auto refresh runs on the first resume with network, then again only after a
 * resume that found the network unusable.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.activity.GameDetialActivity;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.activity.SearchActivity;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.view.NoteLayout;

public class FriendCircleFragment extends BaseStateFragment implements NoteLayout.NoteClickListener{

    @ViewInject(R.id.note_layout)
    private NoteLayout friendNoteLayout;
    /**
     * Set after a refresh is scheduled and reset after a resume without network. E.g. online
     * resume: refresh, flag false. Later offline resume: flag true. Next online resume: refresh
     * again.
     */
    private boolean shouldRefresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.friend_circle_fragment_layout, null);
        ViewUtils.inject(this,rootView);
        setFriendView();
        setNoteLayoutAttach(true);
        return rootView;

    }

    private void setFriendView(){
        friendNoteLayout.setNoteClickListener(this);
        friendNoteLayout.setUserId(AccountManager.getInsatnce().getAccountInfo().getUserId());
    }

    /**
     * A running danmu is left alone. A stopped one restarts if it has started before, and starts
     * fresh otherwise.
     */
    private void freindLayoutStartDanmu(){
        if (!friendNoteLayout.isDanmuRunning()){
            if (friendNoteLayout.isDanmuStarted()){
                friendNoteLayout.reStartDanmu();
            }else{
                friendNoteLayout.startDanmu();
            }
        }
    }

    private void friendLayoutStopDanmu(){
        if (friendNoteLayout.isDanmuRunning()){
            friendNoteLayout.stopDanmu();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void setNoteLayoutAttach(boolean isAttached){
        friendNoteLayout.setAttached(isAttached);
    }

    @Override
    public void onResume() {
        super.onResume();
        autoRefreshDelay();
        startDanmu();
    }

    private void autoRefreshDelay(){
        if(shouldRefresh&&CommonUtils.isNetworkCanUse(getActivity())){
            // The Handler is built during onResume on the main thread, so the refresh runs there
            // 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoRefreshNote();
                }
            }, 1000);
            shouldRefresh=false;
        }else if(!CommonUtils.isNetworkCanUse(getActivity())){
            shouldRefresh=true;
        }
    }

    private void autoRefreshNote() {
        friendNoteLayout.autoRefreshNote();
    }

    public void startDanmu(){
        freindLayoutStartDanmu();
    }

    public void stopDanmu(){
        friendLayoutStopDanmu();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopDanmu();
    }

    @Override
    public void onShow() {
        super.onShow();
        startDanmu();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        stopDanmu();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        setNoteLayoutAttach(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDanmuViewClick(int width, int height, NoteData data) {
        // The image tap passes the tapped view's size with "action_img"; the comment tap passes 0,
        // 0 with "action_btn".
        NoteDetailActivity.startNoteDetailActivity(getActivity(),data,width,height,"action_img");
    }

    @Override
    public void onCommentViewClick(NoteData data) {
        NoteDetailActivity.startNoteDetailActivity(getActivity(),data,0,0,"action_btn");
    }

    @Override
    public void onPraiseViewClick(NoteData data, boolean canClick) {

    }

    @Override
    public void onGameViewClick(NoteData data) {
        // Notes without note info open nothing.
        if(data.getNoteInfo()!=null){
            GameDetialActivity.toGameDetial(getActivity(),data.getNoteInfo().getGameId());
        }
    }

    @Override
    public void onUserClick(NoteData data) {

    }

    @OnClick(R.id.search_layout)
    public void onSearchClick(View v){
        SearchActivity.toSearchActivity(getActivity());
    }
}
