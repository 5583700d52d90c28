package com.valrono.prirenix.utlis;

import com.valrono.prirenix.data.CommentData;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记状态（赞/踩、弹幕开关、收藏）变化时通知各个监听者。
 */
public class NoteHelper {

	private static NoteHelper helper = new NoteHelper();

	private List<NoteStateChangeListener> listeners = new ArrayList<NoteStateChangeListener>();

	private NoteHelper() {

	}

	public static NoteHelper getInstance() {
		return helper;
	}

	public void addNoteStateChangeListener(NoteStateChangeListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeNoteStateChangeListener(NoteStateChangeListener listener) {
		listeners.remove(listener);
	}

	public void sendToggleChange(long noteId) {
		for (NoteStateChangeListener listener : listeners) {
			listener.onToggleChange(noteId);
		}
	}

	public void sendNoteStateChange(long noteId, int zan, int cai) {
		for (NoteStateChangeListener listener : listeners) {
			listener.onStateChange(noteId, zan, cai);
		}
	}

	public void sendNoteCollectionChange(long noteId, int type) {
		for (NoteStateChangeListener listener : listeners) {
			listener.onCollectionChange(noteId, type);
		}
	}

	public interface NoteStateChangeListener {
		void onToggleChange(long noteId);

		void onStateChange(long noteId, int zan, int cai);

		void onCommentAdd(long noteId, CommentData data, boolean post);

		void onCommentDelete(long noteId, CommentData data);

		void onCollectionChange(long noteId, int type);
	}
}
