/*
 * Publishes a note with video attachments as one JSON post. start stores the callback and calls
 * publishNote, which copies each task's size, tag, video url and path onto the attachment
 * collection held by PublishUploadHelper, builds the request body from the last task and posts it.
 * On success the note is recorded through NoteController, events are reported, the publishing
 * helpers are cleared and a share chain starts for the new note id. noteInfo and dataInfo are
 * rebuilt on each publish and carried into the response callback.
 */
package com.valrono.prirenix.task.upload;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.note.NoteAttaches;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.note.PostNoteBean;
import com.valrono.prirenix.bean.note.PostNoteRequestBody;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.data.ShareData;
import com.valrono.prirenix.share.ShareChain;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.PublishNoteFigureHelper;
import com.valrono.prirenix.utlis.PublishNoteHelper;
import com.valrono.prirenix.utlis.PublishUploadHelper;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class VideoUploader extends Uploader{
	/**
	 * Local copy of the note, filled in publishNote, completed with the server id and time in
	 * onSuccess, and read again by share.
	 */
	private NoteInfo noteInfo;
	private NoteData dataInfo;
	
	public VideoUploader(List<UploadTask> tasks) {
		super(tasks);
	}

	@Override
	public void start(UploadCallback callback) {
		// Stored first because publishNote reads callback right away for onStart.
		this.callback = callback;
		this.publishNote();
	}

	@Override
	public void stop() {
		
	}

	@Override
	public boolean resume() {
		return false;
	}

	@Override
	public void cancel() {
		
	}

	private void publishNote() {
		if (callback != null) {
			callback.onStart();
		}
		
		noteInfo = new NoteInfo();
		dataInfo = new NoteData();
		
		RequestParams params = new RequestParams("UTF-8");
		params.setContentType("application/json");
		// After the loop this holds the last task, so the body and the local note take game id,
		// content and size from that one task. With an empty task list it stays null, building the
		// body throws, and the catch reports failure.
		UploadTask task = null;
		try {
			for(int i=0; i<this.tasks.size(); i++){
				task = this.tasks.get(i);
				// The entry under the task's position tag is changed in place, so the same
				// collection sent as the body's attachments and later saved with dataInfo already
				// carries these values.
				NoteAttaches note = PublishUploadHelper.getInstance().getNoteAttaches().get(task.getPositionTag());
				note.setAttachmentHeight(task.getAttachmentHeight());
				note.setAttachmentWidth(task.getAttachmentWidth());
				note.setTag(task.getTag());
				note.setVideoUrl(task.getVideoUrl());
				note.setAttachmentUrl(task.getPath());
			}
			
			PostNoteRequestBody body = new PostNoteRequestBody();
			body.setGameId(task.getGameId());
			body.setContent(task.getEncodedContent());
			body.setVisible(task.getVisible());
			body.setNoteAttaches(PublishUploadHelper.getInstance().getNoteAttaches());
			String jsonStr = JSON.toJSONString(body);
			StringEntity entity = new StringEntity(jsonStr, "UTF-8");
			entity.setContentType("application/json");
			params.setBodyEntity(entity);
			
			noteInfo.setContent(task.getEncodedContent());
			noteInfo.setGameId(task.getGameId());
			
			noteInfo.setAttachmentHeight(task.getAttachmentHeight());
			noteInfo.setAttachmentWidth(task.getAttachmentWidth());
			// The locally kept note always gets TAG_VIDEO, whatever tag the tasks carry.
			noteInfo.setTag(NoteInfo.TAG_VIDEO);
			noteInfo.setVideoUrl(task.getVideoUrl());
			noteInfo.setAttachmentUrl(task.getPath());
			sendToServer(params);
		} catch (Exception e) {
			// Any exception while building, such as a missing attachment entry, becomes onFailure
			// with a fixed message, posted to the main-thread handler.
			CommonUtils.getMainThreadHandler().post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onFailure("data format error!");
					}
				}
			});
		}
	}

	private void sendToServer(RequestParams params){
		ClientUtils.post(CommonUrl.getPostNotUrl(), params, new ClientUtils.RequestCallback<PostNoteBean>() {
			@Override
			public void onSuccess(PostNoteBean postNoteBean) {
				Map<String, Object> map = new HashMap<String,Object>();
				// The event map and the at-friend check use the first task, while the body used
				// the last one.
				map.put("gameId", tasks.get(0).getGameId());
				
				if(tasks.get(0).isWithAt()){
					handleEvent(EventHandler.LEVEL_POSSIBLE, "publish_at_friend", map);
				}
				handleEvent(EventHandler.LEVEL_NECESSARY, "publish_note", map);
                		        	
        	 	noteInfo.setNoteId(postNoteBean.getData().getNoteId());
        	 	noteInfo.setTime(CommonUtils.getCurrTime());
        	 	dataInfo.setNoteInfo(noteInfo);
        	 	dataInfo.setNewNoteAttaches(PublishUploadHelper.getInstance().getNoteAttaches());
                NoteController.getInstance().addPostNote(dataInfo, postNoteBean);
                if (callback != null) {
					callback.onSuccess();
					// The helpers are reset only when a callback is present; without one the
					// shared attachments stay as they are.
					PublishUploadHelper.getInstance().Destory();
					PublishNoteHelper.getInstance().destoryGame();
					PublishNoteFigureHelper.getInstance().destroy();
				}
                // Runs whether or not a callback is set.
                share(postNoteBean.getData().getNoteId());
            }	
	
			@Override
			public void onFailed(int code, String msg) {
				if (callback != null) {
					// The server's message is passed through unchanged and is not posted to the
					// main-thread handler, unlike the failure in publishNote.
					callback.onFailure(msg);
				}
			}
		},PostNoteBean.class);
	}
	
	private void share(long noteId) {
		// The share settings come from ObjectConfig under the first task's key and are
		// unregistered before the chain is built from the note's content, image url, share type
		// and id.
		String key = this.tasks.get(0).getShareDataKey();
		ShareData shareData = (ShareData) ObjectConfig.getObject(key);
		shareData.unRegist();
		ShareChain chain = new ShareChain(ShareChain.ShareBean.build(noteInfo.getDecodedContent(), 
				noteInfo.getImageUrl(), shareData.getShareType(), noteId), shareData.getActivity());
		chain.start();
	}

	/**
	 * 处理事件
	 */
	private void handleEvent(int eventLevel, String eventCode, Map<String, Object> map) {

		EventHandler.instance.handleEvent(eventLevel, eventCode, map);
	}
}
