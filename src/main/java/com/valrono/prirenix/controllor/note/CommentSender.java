/*
 * Posts a new comment whose payload and result callback are passed through ObjectConfig, under the
 * keys given by the Uri's "obj" and "callback" values. With no usable network it only shows a
 * toast, and the callback is never called. On success, changeState raises the note's comment count
 * and records any mood. addComment then builds the local comment from the server-given id and
 * hands it to the callback. On failure the callback, if one exists, receives the code and message.
 */
package com.valrono.prirenix.controllor.note;

import android.content.Context;
import android.net.Uri;

import com.lidroid.xutils.http.RequestParams;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.bean.comment.CommentInfo;
import com.valrono.prirenix.bean.comment.PostCommentBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.cache.UserExtInfoCache;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.data.CommentData;
import com.valrono.prirenix.data.CommentSendData;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;

public class CommentSender implements Runnable {
	private Context context;
	private Uri uri;

	public void setParams(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;
	}

	@Override
	public void run() {
		if (!CommonUtils.isNetworkCanUse(context)) {
			ToastUtils.showFail(R.string.network_instability);
		} else {
			String sendDataKey = uri.getQueryParameter("obj");
			String callbackKey = uri.getQueryParameter("callback");
			final CommentSendData sendData = (CommentSendData) ObjectConfig.getObject(sendDataKey);
			final OnDataCallback callback = (OnDataCallback) ObjectConfig.getObject(callbackKey);
			RequestParams params = ParameterUtils.getCommentPostParams(sendData);
			String url = CommonUrl.getCommentPostUrl(3);
			ClientUtils.post(url, params, new ClientUtils.RequestCallback<PostCommentBean>() {

				@Override
				public void onSuccess(PostCommentBean postCommentBean) {
					changeState(sendData);
					addComment(postCommentBean.getData().getCommentId(), sendData, callback);
				}

				@Override
				public void onFailed(int code, String msg) {
					if (callback != null) {
						callback.onFailed(code, msg);
					}
				}
			}, PostCommentBean.class);
		}
	}
	
	private void changeState(CommentSendData sendData) {
		long noteId = sendData.getObjectId();
		// Mood 3 records nothing, mood 0 records a hate, and any other value records a like; for
		// example, mood 1 adds the note id under "noteLIke".
		int state = sendData.getMood();
		NoteData data = NoteController.getInstance().getNoteData(noteId);
		// The comment count is raised only for a note that is in the controller's cache.
		if (data != null) {
			data.getNoteInfo().setCommentCount(data.getNoteInfo().getCommentCount() + 1);
		}
		if (state != 3) {
			String key = "noteLIke";
			if (state == 0) {
				key = "noteHate";
			}
			StateManager.getInstance().addChangedState(key, noteId);
		}
		NoteController.getInstance().notifyDataSetChange();
	}
	
	/**
	 * The new comment is credited to the signed-in account and added to the controller before the
	 * callback receives it.
	 */
	private void addComment(long id, CommentSendData sendData, OnDataCallback callback) {
		long userId = AccountManager.getInsatnce().getAccountInfo().getUserId();
		CommentInfo info = new CommentInfo(id, userId, sendData);
		NoteController.getInstance().addComment(info);

		CommentData data = new CommentData();
		data.setCommentInfo(info);
		UserExtInfo extInfo = UserExtInfoCache.getInstance().get(userId);
		// If the author's extended info is not cached yet, it is taken from the account manager
		// and cached, so later lookups for this user find it.
		if (extInfo == null) {
			extInfo = AccountManager.getInsatnce().getCurrentUserExtInfo();
			UserExtInfoCache.getInstance().add(userId, extInfo);
		}
		data.setExtInfo(extInfo);
		if (callback != null) {
			callback.onSuccess(data);
		}
	}

}
