/*
 * Remembers in memory which comment ids were praised, using an eagerly created singleton that
 * skips duplicate ids and keeps nothing across process restarts.
 */
package com.valrono.prirenix.manager;

import java.util.ArrayList;
import java.util.List;

public class CommentPraisedManager {
	private List<Long> praisedCommentIds;
	private static CommentPraisedManager manager = new CommentPraisedManager();

	private CommentPraisedManager() {
		praisedCommentIds = new ArrayList<Long>();

	}

	public static CommentPraisedManager getManager() {
		return manager;
	}

	public void addPraisedCommentId(long id) {
		if (!praisedCommentIds.contains(id)) {
			praisedCommentIds.add(id);
		}
	}

	public boolean isPraised(long id) {
		return praisedCommentIds.contains(id);

	}

	public void clear() {
		praisedCommentIds.clear();
	}

}
