/*
 * Collects or uncollects a note for the signed-in user. changeDataState only records the id and
 * state, and getParams later sends that stored state, so both must belong to the same request. If
 * the server accepts, or reports the collection as already done, setCollected updates the user's
 * collection count, the changed-state set and the note collection list, then shows a toast and
 * refreshes views. Collecting also emits an event tagged with the note's game id.
 */
package com.valrono.prirenix.controllor.note;

import com.lidroid.xutils.http.RequestParams;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.rank.RankInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.cache.UserExtInfoCache;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.HttpCode;

import java.util.HashMap;
import java.util.Map;

public class CollectionStateChanger extends NoteStateChanger {
	private int state;
	private boolean isFollow;
	private long id;

	@Override
	protected boolean changeDataState(long id, int state) {
		this.state = state;
		this.id = id;
		// Only state 1 counts as collecting; every other value is handled as uncollecting.
		isFollow = (state == 1);
		return true;
	}

	private void setCollected() {
		// The count changes only if the current user's extended info is already cached; the toast,
		// state and list updates happen either way.
		UserExtInfo extInfo = UserExtInfoCache.getInstance().get(AccountManager.getInsatnce().getAccountInfo().getUserId());
		if (isFollow) {
			if (extInfo != null) {
				extInfo.setCollectionCount(extInfo.getCollectionCount() + 1);
				UserController.getInstance().notifyDataSetChange();
			}
			ToastUtils.showSuccess(R.string.collection_note_success);
			stateManager.addChangedState("noteCollection", id);
			NoteController.getInstance().addData(DataNotifier.TYPE_COLLECTION, id);
			handleEvent(getNoteGameId(), EventHandler.LEVEL_NECESSARY, "note_collection");
		} else {
			if (extInfo != null) {
				extInfo.setCollectionCount(extInfo.getCollectionCount() - 1);
				UserController.getInstance().notifyDataSetChange();
			}
			ToastUtils.showSuccess(R.string.cancel_collection_note_success);
			stateManager.removeChangedState("noteCollection", id);
			NoteController.getInstance().deleteData(DataNotifier.TYPE_COLLECTION, id);
		}
		notifyDataChange();
	}
	
	/**
	 * Looks for the note's game id in the note cache first, then in the weekly, monthly and total
	 * note rankings in that order. It returns 0 when none of them holds the note.
	 */
	private long getNoteGameId() {
		NoteData data = NoteController.getInstance().getNoteData(id);
		if (data != null && data.getNoteInfo() != null) {
			return data.getNoteInfo().getGameId();
		}
		RankInfo info = CommonController.getInstance().getRankInfo(CommonController.RANK_FLAG_WEEK, CommonController.RANK_NOTE, id);
		if (info != null) {
			return info.getGameId();
		}
		info = CommonController.getInstance().getRankInfo(CommonController.RANK_FLAG_MONTH, CommonController.RANK_NOTE, id);
		if (info != null) {
			return info.getGameId();
		}
		info = CommonController.getInstance().getRankInfo(CommonController.RANK_FLAG_TOTAL, CommonController.RANK_NOTE, id);
		if (info != null) {
			return info.getGameId();
		}
		return 0;
	}
	
	private void handleEvent(long gameId, int eventLevel, String eventCode) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("gameId", gameId);
		EventHandler.instance.handleEvent(eventLevel, eventCode, map);
	}

	@Override
	protected String getUrl() {
		return CommonUrl.getCollectionNoteUrl();
	}

	@Override
	protected RequestParams getParams(long id) {
		// The empty string fills the second parameter, and state is the value stored by
		// changeDataState, so collecting sends "1".
		return ParameterUtils.getCollectionNoteParams(id, "", String.valueOf(state));
	}

	@Override
	protected void handSuccess(CommonBean commonBean) {
		setCollected();
	}

	@Override
	protected void handFailed(int code, String msg) {
		// CODE_COLLECTION_NOTE_REPEAT gets the same local update as success.
		// CODE_COLLECTION_SELF_NOTE shows the self-note message, and anything else shows a generic
		// failure toast.
		if (code == HttpCode.CODE_COLLECTION_NOTE_REPEAT) {
			setCollected();
		} else if (code == HttpCode.CODE_COLLECTION_SELF_NOTE) {
			ToastUtils.showFail(getSelfNoteMsg(0));
		} else {
			ToastUtils.showFail(R.string.collection_note_failed);
		}
	}

	@Override
	protected boolean checkSelfNote() {
		return true;
	}

	@Override
	protected String getSelfNoteMsg(int state) {
		// The state argument is ignored; one message covers both directions.
		return context.getString(R.string.can_not_collection_self_note);
	}

}
