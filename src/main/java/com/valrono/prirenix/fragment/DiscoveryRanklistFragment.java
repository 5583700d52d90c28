/*
 * Shows the discovery ranking summary: three blocks of four slots each, for users, games and
 * notes, each under a tab whose action opens RankListActivity for that kind. Loading waits on the
 * parent's join. onViewCreated and joinFinish both go through doJoinFinish, which requests the
 * weekly rankings of all three kinds in one call and fills the slots from the returned map. The
 * fragment registers as a DataNotifier with CommonController when its view is built and
 * unregisters in onDestroyView. Between those two calls, each change notification redraws from the
 * last map.
 */
package com.valrono.prirenix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prirenix.common.overscroll.OverScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.RankListActivity;
import com.valrono.prirenix.bean.rank.RankInfo;
import com.valrono.prirenix.component.MoreTab;
import com.valrono.prirenix.component.game.RankListGameItem;
import com.valrono.prirenix.component.note.RankListNoteItem2;
import com.valrono.prirenix.component.user.DiscoveryRankListUserItem;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.OnDataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryRanklistFragment extends DiscoveryBaseFragment implements DataNotifier {

  @ViewInject(R.id.tab_rank_user)
  private MoreTab tabRankUser;

  /**
   * The slots are fixed by the layout; setLabel gives each one its rank badge.
   */
  @ViewInject(R.id.rank_user_item1)
  private DiscoveryRankListUserItem userItem1;
  @ViewInject(R.id.rank_user_item2)
  private DiscoveryRankListUserItem userItem2;
  @ViewInject(R.id.rank_user_item3)
  private DiscoveryRankListUserItem userItem3;
  @ViewInject(R.id.rank_user_item4)
  private DiscoveryRankListUserItem userItem4;

  @ViewInject(R.id.tab_rank_game)
  private MoreTab tabRankGame;

  @ViewInject(R.id.rank_game_item1)
  private RankListGameItem gameItem1;
  @ViewInject(R.id.rank_game_item2)
  private RankListGameItem gameItem2;
  @ViewInject(R.id.rank_game_item3)
  private RankListGameItem gameItem3;
  @ViewInject(R.id.rank_game_item4)
  private RankListGameItem gameItem4;

  @ViewInject(R.id.tab_rank_note)
  private MoreTab tabRankNote;

  @ViewInject(R.id.rank_list_note_item1)
  private RankListNoteItem2 noteItem1;
  @ViewInject(R.id.rank_list_note_item2)
  private RankListNoteItem2 noteItem2;
  @ViewInject(R.id.rank_list_note_item3)
  private RankListNoteItem2 noteItem3;
  @ViewInject(R.id.rank_list_note_item4)
  private RankListNoteItem2 noteItem4;

  @ViewInject(R.id.scrollView)
  private OverScrollView scrollView;

  /**
   * Parallel arrays indexed user, game, note: each kind asks for 4 entries under the weekly flag.
   * The setRank methods reuse flagX[0], so the info lookup uses the same flag as the request.
   */
  private int[] type = {CommonController.RANK_USER, CommonController.RANK_GAME, CommonController.RANK_NOTE};
  private int[] flagUser = {CommonController.RANK_FLAG_WEEK};
  private int[] flagGame = {CommonController.RANK_FLAG_WEEK};
  private int[] flagNote = {CommonController.RANK_FLAG_WEEK};
  private int[] limits = {4, 4, 4};

  /**
   * Last successful ranking map, kept so notifyDataChange can redraw without a request.
   */
  private Map<Integer, List<Long>> mapDatas;

  private boolean joinFinishSuccess;

  @Override
  public View getContentView(LayoutInflater inflater) {
    View contentView = inflater.inflate(R.layout.discovery_ranklist_fragment_layout, null);
    ViewUtils.inject(this, contentView);

    setView();
    setLabel();
    // Pull-to-refresh stays disabled; reloads come from onShow and from clicking the no-data view.
    setRefreshFlag(FLAG_UNABLE);
    setNodataPromptText(R.string.no_data_and_click_retry);

    // Paired with removeDataNotifier in onDestroyView.
    CommonController.getInstance().addDataNotifier(this);

    return contentView;
  }

  @Override
  public View getScrollableView() {
    return scrollView;
  }

  /**
   * Each tab's action carries its kind, "user", "game" or "note", through getActivityAction.
   */
  private void setView() {
    tabRankUser.setTitle(R.string.rank_list_user);
    tabRankUser.setAction(getActivityAction("user"));
    tabRankGame.setTitle(R.string.rank_list_game);
    tabRankGame.setAction(getActivityAction("game"));
    tabRankNote.setTitle(R.string.rank_list_note);
    tabRankNote.setAction(getActivityAction("note"));
  }

  private void setLabel() {
    userItem1.setUserLabel(R.drawable.rank_user_label1);
    userItem2.setUserLabel(R.drawable.rank_user_label2);
    userItem3.setUserLabel(R.drawable.rank_user_label3);
    userItem4.setUserLabel(R.drawable.rank_user_label4);

    gameItem1.setLabelIcon(R.drawable.discovery_rank_game_label1);
    gameItem2.setLabelIcon(R.drawable.discovery_rank_game_label2);
    gameItem3.setLabelIcon(R.drawable.discovery_rank_game_label3);
    gameItem4.setLabelIcon(R.drawable.discovery_rank_game_label4);

    noteItem1.setLabel(R.drawable.rank_note_label1);
    noteItem2.setLabel(R.drawable.rank_note_label2);
    noteItem3.setLabel(R.drawable.rank_note_label3);
    noteItem4.setLabel(R.drawable.rank_note_label4);
  }

  /**
   * Always rejoins through the parent; the data is reloaded when the result reaches joinFinish.
   */
  @Override
  public void onRefreshStart() {
    ((DiscoveryFragment) getParentFragment()).join();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs without a check: if no join has finished yet, joinFinishSuccess is still false, so the
    // no-data view is shown.
    doJoinFinish();
  }

  @Override
  public void joinFinish(boolean success) {
    joinFinishSuccess = success;
    doJoinFinish();
  }

  /**
   * Returns without effect when not attached. A failed join shows the no-data view and ends the
   * refresh.
   */
  private void doJoinFinish() {
    if (!isAttached) {
      return;
    }
    if (joinFinishSuccess) {
      loadData();
    } else {
      showNoDataView(true);
      setRefreshFinish();
    }
  }

  private void loadData() {
    // The flag list must be in the same order as type: user, game, note.
    List<int[]> flags = new ArrayList<int[]>();
    flags.add(flagUser);
    flags.add(flagGame);
    flags.add(flagNote);
    CommonController.getInstance().getRanking(type, flags, limits, new OnDataCallback<Map<Integer, List<Long>>>() {
      @Override
      public void onSuccess(Map<Integer, List<Long>> map) {
        super.onSuccess(map);
        if (!isAttached) {
          return;
        }
        // A kind absent from the map reaches its setRank method as a null list. The no-data view
        // shows only when the whole map is empty.
        mapDatas = map;
        setData(map);

        setRefreshFinish();
        showNoDataView(map.isEmpty());
      }

      @Override
      public void onFailed(int code, String msg) {
        super.onFailed(code, msg);
        if (!isAttached) {
          return;
        }
        setRefreshFinish();
        showNoDataView(true);
      }
    });
  }

  /**
   * The int constants are boxed to Integer keys to match the map.
   */
  private void setData(Map<Integer, List<Long>> map) {
    setRankUser(map.get(CommonController.RANK_USER));
    setRankGame(map.get(CommonController.RANK_GAME));
    setRankNote(map.get(CommonController.RANK_NOTE));
  }

  /**
   * Hides all four slots, then shows one per id. Example: 2 ids show slots 1 and 2 and leave 3 and
   * 4 hidden; a null list leaves all four hidden. Ids past the fourth are looked up but not shown.
   */
  private void setRankUser(List<Long> list) {
    userItem1.setVisibility(View.INVISIBLE);
    userItem2.setVisibility(View.INVISIBLE);
    userItem3.setVisibility(View.INVISIBLE);
    userItem4.setVisibility(View.INVISIBLE);

    for (int i = 0; list != null && i < list.size(); i++) {
      RankInfo info = null;
      if (i < list.size()) {
        info =
            CommonController.getInstance().getRankInfo(flagUser[0], CommonController.RANK_USER, list.get(i));
      }
      if (i == 0) {
        userItem1.setData(info);
        userItem1.setVisibility(View.VISIBLE);
      } else if (i == 1) {
        userItem2.setData(info);
        userItem2.setVisibility(View.VISIBLE);
      } else if (i == 2) {
        userItem3.setData(info);
        userItem3.setVisibility(View.VISIBLE);
      } else if (i == 3) {
        userItem4.setData(info);
        userItem4.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Always runs four times. Slots past the end of the list get null info and are still made
   * visible. Example: 2 ids fill slots 1 and 2, and slots 3 and 4 receive setData(null).
   */
  private void setRankGame(List<Long> list) {
    gameItem1.setVisibility(View.INVISIBLE);
    gameItem2.setVisibility(View.INVISIBLE);
    gameItem3.setVisibility(View.INVISIBLE);
    gameItem4.setVisibility(View.INVISIBLE);

    for (int i = 0; i < 4; i++) {
      RankInfo info = null;
      if (list != null && i < list.size()) {
        info = CommonController.getInstance().getRankInfo(flagGame[0], CommonController.RANK_GAME, list.get(i));
      }
      if (i == 0) {
        gameItem1.setData(info);
        gameItem1.setVisibility(View.VISIBLE);
      } else if (i == 1) {
        gameItem2.setData(info);
        gameItem2.setVisibility(View.VISIBLE);
      } else if (i == 2) {
        gameItem3.setData(info);
        gameItem3.setVisibility(View.VISIBLE);
      } else if (i == 3) {
        gameItem4.setData(info);
        gameItem4.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Leaves visibility untouched; positions without an id get null info.
   */
  private void setRankNote(List<Long> list) {
    for (int i = 0; i < 4; i++) {
      RankInfo info = null;
      if (list != null && i < list.size()) {
        info = CommonController.getInstance().getRankInfo(flagNote[0], CommonController.RANK_NOTE, list.get(i));
      }
      if (i == 0) {
        noteItem1.setData(info);
      } else if (i == 1) {
        noteItem2.setData(info);
      } else if (i == 2) {
        noteItem3.setData(info);
      } else if (i == 3) {
        noteItem4.setData(info);
      }
    }
  }

  /**
   * Builds the action URL that names RankListActivity, with the kind as its "type" parameter.
   */
  private String getActivityAction(String type) {
    Map<String, String> map = new HashMap<String, String>();
    map.put("type", type);
    return ActivityOperateAction.getActivityActionUrl(RankListActivity.class.getName(), map);
  }

  @Override
  public void onTabDoubleClick() {
    scrollView.scrollTo(0, 0);
  }

  @Override
  public void onShow() {
    if (isViewCreated) {
      onRefreshStart();
    }
  }

  /**
   * Redraws from the cached map. setData looks up each RankInfo again, so changed entries show
   * their current data.
   */
  @Override
  public void notifyDataChange() {
    // a change can be announced before the first ranking has loaded
    if (mapDatas != null) {
      setData(mapDatas);
    }
  }

  /**
   * Ignored, like addData; only notifyDataChange updates this screen.
   */
  @Override
  public void deleteData(int type, long... ids) {

  }

  @Override
  public void addData(int type, long... ids) {

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    CommonController.getInstance().removeDataNotifier(this);
  }

  @Override
  protected void onNoDataClick() {
    if (joinFinishSuccess) {
      doJoinFinish();
    } else {
      onRefreshStart();
    }
  }

}
