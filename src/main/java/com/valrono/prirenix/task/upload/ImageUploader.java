/*
 * Uploads a list of images to OSS one at a time and, when the shared attachment counter in
 * PublishUploadHelper says the last image is done, posts the note to the server. start stores the
 * callback and hands the first task to the handler's thread. Each OSS success fills the attachment
 * slot at the task's positionTag, then either uploads the next task or, at the end of the list,
 * builds and sends the request. A server success fires publish events, caches the note through
 * NoteController, reports success and starts sharing, while uploadNum and task track the current
 * image for every callback.
 */
package com.valrono.prirenix.task.upload;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.model.OSSException;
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
import com.valrono.prirenix.oss.OSSClient;
import com.valrono.prirenix.oss.UploadTaskHandler;
import com.valrono.prirenix.share.ShareChain;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.PublishUploadHelper;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.jlog.JLog;
import com.valrono.prirenix.utlis.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ImageUploader extends  Uploader {

    /**
     * Used only to reach the OSSClient instance.
     */
    private Context context;


    /**
     * The first upload is posted to this handler, so it starts on the handler's thread and not on
     * the worker thread.
     */
    private Handler handler;
    /**
     * Note cached locally after a successful post; its content, game, size and url come from the
     * last task uploaded.
     */
    private NoteInfo noteInfo;
    private NoteData dataInfo;
    /**
     * Current task; the OSS and server callbacks read its path, positionTag, gameId and share key,
     * so it must be set before each upload begins.
     */
    private UploadTask task;
    /**
     * Index into tasks of the image being uploaded; it only advances in the OSS success callback,
     * so images go up strictly in list order.
     */
    private int uploadNum = 0;

    private List<NoteAttaches> noteAttachesList = new ArrayList<>();

    public ImageUploader(List<UploadTask> tasks, Handler handler, Context context) {
        super(tasks);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void start(UploadCallback callback) {
        // Stored before publishNote runs, because publishNote reports onStart through it.
        this.callback = callback;
        publishNote();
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

        // Replaced on each start; sendToServer fills in the note id and time only after the server
        // answers.
        dataInfo = new NoteData();
        noteInfo = new NoteInfo();

        // The worker thread only posts a runnable, so the first tasks.get and the uploadImage call
        // both run on the handler's thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned here because the OSS callbacks read task rather than the
                            // path passed in.
                            task = tasks.get(uploadNum);
                            uploadImage(tasks.get(uploadNum).getPath());
                        }
                    });
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure("data format error!");
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 上传图片
     *
     * @param path
     */
    private void uploadImage(String path) {

        // Built on every call but only filled and sent when this image is the final one.
        final RequestParams params = new RequestParams("UTF-8");
        params.setContentType("application/json");

        OSSClient.getInstance(context).uploadPic(path, new OSSClient.OSSCallback() {

            @Override
            public void onPrepare(UploadTaskHandler handler) {

            }

            @Override
            public void onSuccess(String name, String bucketName) {

                try {
                    // 判断上传的图片的个数是否在总数下,即最后一张上传成功后,再进行图片url组装
                    if ((tasks.size() - 1) == uploadNum) {

                        // The helper's counter is shared, so reaching the end of this list is not
                        // enough: the note is posted only when the counter reads 1 here. Example:
                        // three tasks and a counter of 3 go 3→2 after task 0, 2→1 after task 1,
                        // and task 2 then finds 1 and posts. With any other count the slot is
                        // filled, the counter drops by one and nothing is sent.
                        if(PublishUploadHelper.getInstance().getNum()!=1){
                            //进入循环中图片
                            JLog.i("上传-- 图片上传操作图片路径" + task.getPath() + "当前剩余个数" + PublishUploadHelper.getInstance().getNum()+"已经添加"+PublishUploadHelper.getInstance().getNoteAttaches().size()+"所在位置:"+task.getPositionTag());
                            PublishUploadHelper.getInstance().setNum(PublishUploadHelper.getInstance().getNum() - 1);//进入操作后减
                            // positionTag indexes the helper's attachment list, not tasks; a tag
                            // outside that list throws and ends in the catch below as "data format
                            // error!".
                            NoteAttaches noteAttaches = PublishUploadHelper.getInstance().getNoteAttaches().get(task.getPositionTag());
                            //组装数据
                            noteAttaches.setAttachmentHeight(task.getAttachmentHeight());
                            noteAttaches.setAttachmentWidth(task.getAttachmentWidth());
                            noteAttaches.setTag(task.getTag());
                            noteAttaches.setAttachmentUrl(name);
                            noteAttaches.setBucket(bucketName);
                            File image = new File(task.getPath());
                            // File.length gives the size in bytes, or 0 if the file no longer
                            // exists.
                            noteAttaches.setAttachmentOriginSize(image.length());
                        }else {
                            //最后一张
                            JLog.i("上传-- 图片路径" + task.getPath() + "当前上传剩余个数" + PublishUploadHelper.getInstance().getNum()+"已经添加"+PublishUploadHelper.getInstance().getNoteAttaches().size()+"所在位置:"+task.getPositionTag());
                            // The last image fills its slot the same way as the other branches but
                            // leaves the counter at 1.
                            NoteAttaches noteAttaches = PublishUploadHelper.getInstance().getNoteAttaches().get(task.getPositionTag());
                            //组装数据
                            noteAttaches.setAttachmentHeight(task.getAttachmentHeight());
                            noteAttaches.setAttachmentWidth(task.getAttachmentWidth());
                            noteAttaches.setTag(task.getTag());
                            noteAttaches.setAttachmentUrl(name);
                            noteAttaches.setBucket(bucketName);
                            File image = new File(task.getPath());
                            noteAttaches.setAttachmentOriginSize(image.length());
                            // noteInfo takes its content, game and size from this last task only;
                            // tag 0 equals UploadTask.TAG_IMG.
                            noteInfo.setContent(task.getEncodedContent());
                            noteInfo.setGameId(task.getGameId());
                            noteInfo.setAttachmentHeight(task.getAttachmentHeight());
                            noteInfo.setAttachmentWidth(task.getAttachmentWidth());
                            noteInfo.setTag(0);
                            PostNoteRequestBody request = new PostNoteRequestBody();
                            request.setContent(task.getEncodedContent());
                            request.setGameId(task.getGameId());
                            request.setVisible(task.getVisible());
                            // The body carries the helper's whole attachment list, so every slot
                            // filled by earlier callbacks is sent together, in positionTag order.
                            request.setNoteAttaches(PublishUploadHelper.getInstance().getNoteAttaches());
                            String jsonStr = JSON.toJSONString(request);
                            StringEntity stringEntity = new StringEntity(jsonStr, "UTF-8");
                            stringEntity.setContentType("application/json");
                            params.setBodyEntity(stringEntity);
                            // The cached note keeps the encoded object name, while the attachment
                            // keeps the raw one.
                            noteInfo.setAttachmentUrl(CommonUtils.encode(name));
                            noteInfo.setBucket(bucketName);
                            // Sent from inside the OSS callback; no further image upload follows
                            // it.
                            sendToServer(params);

                        }
                    } else {
                        JLog.i("上传-- 图片上传操作图片路径" + task.getPath() + "当前剩余个数" + PublishUploadHelper.getInstance().getNum()+"已经添加"+PublishUploadHelper.getInstance().getNoteAttaches().size()+"所在位置:"+task.getPositionTag());
                        PublishUploadHelper.getInstance().setNum(PublishUploadHelper.getInstance().getNum() - 1);//进入操作后减
                        NoteAttaches noteAttaches = PublishUploadHelper.getInstance().getNoteAttaches().get(task.getPositionTag());
                        //组装数据
                        noteAttaches.setAttachmentHeight(task.getAttachmentHeight());
                        noteAttaches.setAttachmentWidth(task.getAttachmentWidth());
                        noteAttaches.setTag(task.getTag());
                        noteAttaches.setAttachmentUrl(name);
                        noteAttaches.setBucket(bucketName);
                        File image = new File(task.getPath());
                        noteAttaches.setAttachmentOriginSize(image.length());
                        // Moving on only after this success keeps a single OSS upload in flight;
                        // the recursive call goes through this same callback path again.
                        uploadNum++;
                        task = tasks.get(uploadNum);
                        uploadImage(tasks.get(uploadNum).getPath());
                    }
                } catch (Exception e) {
                    // Any exception while filling slots or building the body ends up as this one
                    // generic message, and no further upload starts.
                    if (callback != null) {
                        callback.onFailure("data format error!");
                    }
                }
            }

            @Override
            public void onProgress(String name, int currentCount, int totalCount) {
                if (callback != null) {
                    // OSS gives current and total counts; they are passed on in the callback's
                    // total-then-current order.
                    callback.onProgress(totalCount, currentCount);
                }
            }

            @Override
            public void onFailure(String msg, OSSException ex) {
                // The chain stops at the failed image: uploadNum does not move and later tasks are
                // not uploaded. The local file at the failed task's path is then deleted.
                callback.onFailure(msg);
                FileUtils.deleteSDcardFile(task.getPath());
            }
        });
    }
    /**
     * 网络数据处理
     *
     * @param params
     */
    private void sendToServer(RequestParams params) {

        // The server's JSON answer is parsed into PostNoteBean before either callback runs.
        ClientUtils.post(CommonUrl.getPostNotUrl(), params, new ClientUtils.RequestCallback<PostNoteBean>() {
            @Override
            public void onSuccess(PostNoteBean postNoteBean) {

                // 发布事件
                Map<String, Object> map = new HashMap<String, Object>();
                // Both events carry only the game id.
                map.put("gameId",task.getGameId());
                // publish_at_friend fires only when isWithAt is true; publish_note fires in every
                // case, after it.
                if (task.isWithAt()) {
                    handleEvent(EventHandler.LEVEL_POSSIBLE, "publish_at_friend", map);
                }
                handleEvent(EventHandler.LEVEL_NECESSARY, "publish_note", map);

                // 本地缓存
                noteInfo.setNoteId(postNoteBean.getData().getNoteId());
                // The note id from the response and the current time complete the cache entry
                // before NoteController stores it.
                noteInfo.setTime(CommonUtils.getCurrTime());
                dataInfo.setNoteInfo(noteInfo);
                dataInfo.setNewNoteAttaches(PublishUploadHelper.getInstance().getNoteAttaches());
                NoteController.getInstance().addPostNote(dataInfo, postNoteBean);

                // PublishUploadHelper is reset only when a callback exists, after the callback has
                // seen success; sharing still runs without one, once the note id is known.
                if (callback != null) {
                    callback.onSuccess();
                    PublishUploadHelper.getInstance().Destory();
                }
                // 分享 动态
                share(postNoteBean.getData().getNoteId());
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }
        }, PostNoteBean.class);
    }

    private void share(long noteId) {
        // The task's share key selects ShareData stored in ObjectConfig; the entry is
        // unregistered, then a share chain starts with the note's text, image, share type, id and
        // the stored activity.
        String key = task.getShareDataKey();
        ShareData shareData = (ShareData) ObjectConfig.getObject(key);
        shareData.unRegist();
        new ShareChain(ShareChain.ShareBean.build(noteInfo.getDecodedContent(), noteInfo.getImageUrl(), shareData.getShareType(), noteId), shareData.getActivity()).start();
    }

    private void handleEvent(int eventLevel, String event, Map<String, Object> params) {
        EventHandler.instance.handleEvent(eventLevel, event, params);
    }
}
