/*
 * Likes a comment given by the "id" and "state" query values of a Uri. If the cached comment is
 * already liked, run shows a toast and sends nothing. Otherwise it posts to a URL that carries
 * both values. On success, or on the server's repeat code, changeData records the new state,
 * raises the like count by one, marks the comment in the changed-state set and refreshes note
 * views.
 */
package com.valrono.prirenix.controllor.note;

import android.content.Context;
import android.net.Uri;

import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.comment.CommentInfo;
import com.valrono.prirenix.bean.comment.CommentLikeBean;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.StateChanger;
import com.valrono.prirenix.data.CommentData;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.http.HttpCode;

public class CommentLikeStateChanger implements StateChanger {
	protected Context context;
	protected Uri uri;

	public void setParams(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;
	}

	@Override
	public void run() {
		// Parse failures, and a null result from getCommentData, end here as a logged exception,
		// so no request is sent.
		try {
			String idStr = uri.getQueryParameter("id");
			String stateStr = uri.getQueryParameter("state");
			final long id = Long.parseLong(idStr);
			final int state = Integer.parseInt(stateStr);
			CommentData data = NoteController.getInstance().getCommentData(id);
			if (data.isLike()) {
				ToastUtils.showSuccess(context.getString(R.string.already_like));
				return;
			}
			sendState(id, state);
		} catch (Exception e) {
			Log.i("CommentLikeStateChanger", "comment like failed!", e);
		}
	}
	
	private void sendState(final long id, final int state) {
		String url = CommonUrl.getCommentsLike(id, state);
		ClientUtils.post(url, new ClientUtils.RequestCallback<CommentLikeBean>() {

			@Override
			public void onSuccess(CommentLikeBean commentLikeBean) {
				changeData(id, state);
			}

			@Override
			public void onFailed(int code, String msg) {
				// CODE_LIKE_HATE_COMMENT_REPEAT gets the same local update as success. Other failures are ignored.
				if (code == HttpCode.CODE_LIKE_HATE_COMMENT_REPEAT) {
					changeData(id, state);
				}
			}
		}, CommentLikeBean.class);
	}
	
	/**
	 * Expects the comment to still be cached; the like count is raised only when comment info is
	 * attached.
	 */
	private void changeData(long id, int state) {
		CommentData data = NoteController.getInstance().getCommentData(id);
		data.setState(state);
		CommentInfo info = data.getCommentInfo();
		if (info != null) {
			info.setLikeCount(info.getLikeCount() + 1);
		}
		StateManager.getInstance().addChangedState("commentLike", id);
		NoteController.getInstance().notifyDataSetChange();
	}

}
