/*
 * Follows or unfollows a game given by the "state" and "id" query values of a Uri. setParamas must
 * be called before run, because run reads the stored Uri. run parses both values and posts them to
 * the attention-game endpoint. If the server accepts, or answers that the follow already exists,
 * the cached Game gets its follow flag and follow count changed, and the follow list and
 * changed-state set are updated. A toast and an analytics event fire, and both the game cache and
 * the recommend cache are told to refresh.
 */
package com.valrono.prirenix.controllor.game;

import android.content.Context;
import android.net.Uri;

import com.lidroid.xutils.http.RequestParams;
import com.valrono.prirenix.R;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.controllor.StateChanger;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.http.HttpCode;

import java.util.HashMap;
import java.util.Map;

public class GameStateChanger implements StateChanger {
	private Context context;
	private Uri uri;

	public void setParamas(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;
	}

	@Override
	public void run() {
		// A null Uri or a missing or non-numeric parameter throws inside this try and is swallowed
		// silently, so no request is sent and nothing is shown.
		try {
			String stateStr = uri.getQueryParameter("state");
			int state = Integer.parseInt(stateStr);
			String gameIdStr = uri.getQueryParameter("id");
			long id = Long.parseLong(gameIdStr);
			doChange(id, state);
		} catch (Exception e) {
		}
	}

	private void doChange(final long id, final int state) {
		RequestParams params = ParameterUtils.getAttentionGameParams(id, state);
		ClientUtils.post(CommonUrl.getAttentionGameUrl(), params, new ClientUtils.RequestCallback<CommonBean>() {

			@Override
			public void onSuccess(CommonBean commonBean) {
				changeFollow();
			}

			// This runs only when the game is in the controller's cache; otherwise no local data,
			// toast or event changes. The branch reads isFollow after setFollow(state), so how
			// state maps to followed is decided by Game.
			private void changeFollow() {
				Game game = GameController.getInstance().getData(id);
				if (game != null) {
					game.setFollow(state);
					if (game.isFollow()) {
						GameController.getInstance().addData(DataNotifier.TYPE_FOLLOW_GAME, id);
						StateManager.getInstance().addChangedState("gameFollow", id);
						game.setFollowCount(game.getFollowCount() + 1);
						ToastUtils.showSuccess(R.string.game_follow);
						handleEvent(game, EventHandler.LEVEL_NECESSARY, "game_attention");
					} else {
						GameController.getInstance().deleteData(DataNotifier.TYPE_FOLLOW_GAME, id);
						StateManager.getInstance().removeChangedState("gameFollow", id);
						ToastUtils.showSuccess(R.string.cancel_game_follow);
						game.setFollowCount(game.getFollowCount() - 1);
						handleEvent(game, EventHandler.LEVEL_NECESSARY, "delete_game_btn");
					}
					GameController.getInstance().notifyDataSetChange();
					checkNotifyDiscoveryOrHot(id, game.isFollow());
				}
			}

			@Override
			public void onFailed(int code, String msg) {
				// CODE_GAME_FOLLOW_REPEAT gets the same local update as success. Any other failure changes
				// nothing.
				if (code == HttpCode.CODE_GAME_FOLLOW_REPEAT) {
					changeFollow();
				}
			}

		}, CommonBean.class);
	}

	/**
	 * Applies the same follow count change to the "recommend_5" entry for this game, so a count of
	 * 10 becomes 11 on follow and 9 on unfollow. The common controller is notified only when that
	 * entry exists.
	 */
	private void checkNotifyDiscoveryOrHot(long gameId, boolean follow) {
		RecommendInfo info = CommonController.getInstance().getRecommendInfo("recommend_5", gameId);
		if (info != null) {
			if (follow) {
				info.setFollowCount(info.getFollowCount() + 1);
			} else {
				info.setFollowCount(info.getFollowCount() - 1);
			}
		}
		if (info != null) {
			CommonController.getInstance().notifyDataSetChange();
		}
	}
	
	private void handleEvent(Game game, int eventLevel, String eventCode) {
		Map<String, Object> map = null;
		if (game != null) {
			map = new HashMap<String, Object>();
			map.put("gameId", game.getGameId());
		}
		EventHandler.instance.handleEvent(eventLevel, eventCode, map);
	}

}
