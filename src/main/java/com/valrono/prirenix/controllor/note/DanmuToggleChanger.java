/*
 * Toggles the "danmuToggle" flag for a note entirely in local state; it supplies no URL, no
 * request params and no self-note check.
 */
package com.valrono.prirenix.controllor.note;

import com.lidroid.xutils.http.RequestParams;
import com.valrono.prirenix.appstate.Event.EventHandler;

public class DanmuToggleChanger extends NoteStateChanger {

	@Override
	protected boolean changeDataState(long id, int state) {
		toggleDanmu(id, state);
		return false;
	}
	
	private void toggleDanmu(long id, int state) {
		// State 0 clears the flag. Any other value sets it and emits the "closeDanmu" event at the
		// possible level; either way views are refreshed and false is returned.
		if (state == 0) {
			stateManager.removeChangedState("danmuToggle", id);
		} else {
			stateManager.addChangedState("danmuToggle", id);
			EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "closeDanmu");
		}
		notifyDataChange();
	}

	@Override
	protected String getUrl() {
		return null;
	}

	@Override
	protected RequestParams getParams(long id) {
		return null;
	}

	@Override
	protected boolean checkSelfNote() {
		return false;
	}

	@Override
	protected String getSelfNoteMsg(int state) {
		return null;
	}

}
