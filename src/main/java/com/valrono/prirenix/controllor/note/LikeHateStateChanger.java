/*
 * Likes or hates a note locally, recording the new state for getParams to send. changeDataState
 * first works out the previous mood from the changed-state flags. It then swaps the flags, adjusts
 * the cached like and hate counts and fills the event data. Repeating the current mood shows an
 * "already" toast and returns false.
 */
package com.valrono.prirenix.controllor.note;

import com.lidroid.xutils.http.RequestParams;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.cache.NoteInfoCache;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.ToastUtils;

public class LikeHateStateChanger extends NoteStateChanger {
	private int state;

	@Override
	protected boolean changeDataState(long id, int state) {
		if (context == null)
			return false;
		this.state = state;
		if (!setPraised(id, state))
			return false;
		notifyDataChange();
		return true;
	}

	/** Whether the mood changed; repeating the current one changes nothing. */
	private boolean setPraised(long id, int state) {
		// 3 = no mood, 1 = liked, 0 = hated
		int oldState = 3;
		// The like flag is checked first, so a note carrying both flags counts as liked.
		if (stateManager.isChangedState("noteLIke", id)) {
			oldState = 1;
		} else if (stateManager.isChangedState("noteHate", id)) {
			oldState = 0;
		}

		if (oldState == state) {
			if (state == 1) {
				ToastUtils.showFail(R.string.already_like2);
			} else if (state == 0) {
				ToastUtils.showFail(R.string.already_hate2);
			}
			return false;
		}

		NoteInfo noteBean = NoteInfoCache.getInstance().get(id);

		int zanAdd = 0;
		int caiAdd = 0;
		if (state == 1) {
			zanAdd = 1;

			stateManager.addChangedState("noteLIke", id);
			stateManager.removeChangedState("noteHate", id);

			// Moving from hate to like also takes one hate away, so 4 likes and 2 hates become 5
			// and 1. The count > 0 check keeps the count from going below zero.
			if (noteBean != null && oldState == 0 && noteBean.getHateCount() > 0) {
				caiAdd = -1;
			}
			eventCode = "praise_click";
		} else if (state == 0) {
			caiAdd = 1;

			stateManager.addChangedState("noteHate", id);
			stateManager.removeChangedState("noteLIke", id);

			if (noteBean != null && oldState == 1 && noteBean.getLikeCount() > 0) {
				zanAdd = -1;
			}
			eventCode = "cancel_praised";
		}

		// Counts and event data change only when the note is in NoteInfoCache.
		if (noteBean != null) {
			noteBean.setLikeCount(noteBean.getLikeCount() + zanAdd);
			noteBean.setHateCount(noteBean.getHateCount() + caiAdd);
			setEventMap(zanAdd, caiAdd, noteBean.getGameId());
		}

		if (onDataCallback != null) {
			onDataCallback.onSuccess(state);
		}
		return true;
	}

	private void setEventMap(int zanAdd, int caiAdd, long gameId) {
		// Cleared first so that no key from an earlier call remains.
		eventMap.clear();
		eventMap.put("like", zanAdd);
		eventMap.put("hate", caiAdd);
		eventMap.put("gameId", gameId);
	}

	@Override
	protected String getUrl() {
		return CommonUrl.getLikeNoteUrl();
	}

	@Override
	protected RequestParams getParams(long id) {
		return ParameterUtils.getLikeNoteParams(id, state);
	}

	@Override
	protected boolean checkSelfNote() {
		return true;
	}

	@Override
	protected String getSelfNoteMsg(int state) {
		// State 1 picks the like wording; every other value picks the hate wording.
		int id = state == 1 ? R.string.can_not_like_self_note : R.string.can_not_hate_self_note;
		return context.getResources().getString(id);
	}
}
