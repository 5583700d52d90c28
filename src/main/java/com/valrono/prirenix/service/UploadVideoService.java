/*
 * Transcodes each video in a batch of upload tasks received by intent, then uploads them one at a
 * time through a bound uploader service and publishes the results. onStartCommand stores the list
 * and runs a background FFmpeg pass. When that pass completes, it selects task 0 and binds the
 * uploader, whose connection starts a token fetch that in turn starts the upload. Completion
 * broadcasts store the returned URLs and thumbnail size in the current task, then either advance
 * uploadNum and repeat, or after the last task hand the batch to PublishUploadHelper or
 * VideoUploader. Each asynchronous step relies on fields set by the step before it.
 */
package com.valrono.prirenix.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.yixia.upload.VUpload;
import com.yixia.upload.client.YixiaS3Client;
import com.yixia.upload.model.UploadAccess;
import com.yixia.upload.service.UploaderService;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.valrono.prirenix.Manifest;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.note.NoteAttaches;
import com.valrono.prirenix.task.upload.UploadTask;
import com.valrono.prirenix.task.upload.Uploader;
import com.valrono.prirenix.task.upload.VideoUploader;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.PublishNoteFigureHelper;
import com.valrono.prirenix.utlis.PublishNoteHelper;
import com.valrono.prirenix.utlis.PublishUploadHelper;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.jlog.JLog;
import com.valrono.prirenix.utlis.storage.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mabeijianxi.camera.VCamera;

/**
 * Holds the upload queue and its cursor for one start. A second START_ACTION while running
 * replaces videoUploadTasks but does not reset uploadNum.
 */
public class UploadVideoService extends Service {
    boolean isRun = false;
    /**
     * Index into videoUploadTasks of the task now uploading. It starts at 0 and is only increased
     * in onUploadComplete, after which setCurrentInfo must run so the path fields follow it.
     */
    private int uploadNum = 0;
    /**
     * Set once bindUploadService has both bound the uploader and registered the receiver, so
     * onDestroy only undoes those when they actually happened.
     */
    private boolean isUploaderBound = false;

    /**
     * Only intents carrying this action do any work in onStartCommand, and both uploadVideo
     * helpers set it.
     */
    public static final String START_ACTION = "com.valrono.prirenix.upload_start";
    /**
     * Extra key for the Serializable list of UploadTask that initInfo reads.
     */
    public static final String KEY_UPLOAD_INFO = "upload_info";

    /**
     * 视频上传服务
     */
    private UploaderService uploaderService;
    /**
     * 待上传视频信息集合
     */
    private List<UploadTask> videoUploadTasks;
    /**
     * 存储token的信息
     */
    private UploadAccess access;
    /**
     * Copy of the current task filled by setCurrentInfo: videoPath is its video file, capturePath
     * its thumbnail image, and filename the base name passed to the uploader.
     */
    private String filename, videoPath, capturePath;

    private UploadTask uploadTask;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as a restart of the service delivers, yields a null action and skips all
        // work.
        String action = intent != null ? intent.getAction() : null;
        if (START_ACTION.equals(action)) {
            // The task list must be stored before concatVideoParts runs, because its background
            // loop reads it.
            initInfo(intent);
            try {
                // A missing native library is only logged, so start-up continues; the transcoding
                // loop catches the same error again for each task.
                VCamera.initialize(this);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
            JLog.v("上传开始-------");
            concatVideoParts();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initInfo(Intent intent) {
        // Unchecked cast of whatever list the uploadVideo helpers put in the extra. A missing
        // extra leaves the field null.
        videoUploadTasks = (List<UploadTask>) intent.getSerializableExtra(KEY_UPLOAD_INFO);
    }

    /**
     * Bridges binding to uploading: as soon as the uploader service is connected, the first token
     * fetch and upload begin.
     */
    private ServiceConnection uploaderConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploaderService = ((UploaderService.LocalBinder) service).getService();
            // startUpload relies on setCurrentInfo having already run, which concatVideoParts does
            // before binding.
            startUpload();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            uploaderService = null;
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that was never registered, so the flag guards
        // both the unregister and the unbind.
        if (isUploaderBound) {
            isUploaderBound = false;
            unregisterReceiver(uploadReceiver);
            unbindService(uploaderConnection);
        }
    }

    /**
     * 绑定UploaderService
     */
    private void bindUploadService() {
        // Binding is asynchronous; work continues in uploaderConnection.onServiceConnected.
        bindService(new Intent(this, UploaderService.class), uploaderConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter("com.yixia.vcamera.upload.broadcast");
        // From API 33 the receiver is registered as not exported, so only this app's own
        // broadcasts reach it. On older versions, senders must hold the app's upload broadcast
        // permission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uploadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadReceiver, filter, Manifest.permission.UPLOAD_BROADCAST, null);
        }
        isUploaderBound = true;
    }

    /**
     * 接收上传进度广播
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null)
                return;
            String action = intent.getAction();

            // The filter already restricts the action; this check keeps progress from ever seeing
            // anything else.
            if ("com.yixia.vcamera.upload.broadcast".equals(action)) {
                progress(intent);
            }

        }
    };

    /**
     * Copies the task at uploadNum into the path fields. It throws IndexOutOfBoundsException if
     * the list is empty or uploadNum is past its end.
     */
    private void setCurrentInfo() {
        uploadTask = videoUploadTasks.get(uploadNum);
        videoPath = uploadTask.getVideoUrl();
        capturePath = uploadTask.getPath();
        filename = uploadTask.getVideoTitle();
        // The file name is the video path's last segment minus its final four characters; for
        // example, /sdcard/v/clip.mp4 gives clip.
        filename = uploadTask.getVideoUrl().substring(uploadTask.getVideoUrl().lastIndexOf("/") + 1, uploadTask.getVideoUrl().length() - 4);
    }

    /**
     * 处理上传广播
     *
     * @param intent 广播Intent
     */
    private void progress(Intent intent) {
        // Decodes one broadcast: type picks the handler, ext carries the progress value used for
        // type 101, and the completion extras carry the uploaded thumbnail and media URLs.
        int type = intent.getIntExtra("type", 0);
        long now = intent.getLongExtra("ext", 0);
        String path = intent.getStringExtra("path");
        int speed = intent.getIntExtra("size", 0);
        isUploadFaith(intent, path);
        // Types other than 100, 101 and 103 are ignored.
        switch (type) {
            case 100:
                onUploadStart();
                break;
            case 101:
                // The long progress value is narrowed to int before being passed on.
                int per = (int) now;
                onUploadProgerss(per);
                break;
            case 103:
                String img = intent.getStringExtra("upload_thumb");
                String media = intent.getStringExtra("media_url");
                onUploadComplete(img, media);
                break;
        }
    }

    protected void onUploadStart() {
    	Log.d("Tag", "start--");
    }

    protected void onUploadProgerss(int persent) {
    }

    /**
     * Handles one finished upload. The branch taken depends on whether uploadNum is the last index
     * and, for the last task, on PublishUploadHelper's counter.
     */
    protected void onUploadComplete(String img, String media) {
        JLog.v("上传完成------");
        // Removes the uploader's local record for the file just sent, keyed by its video path.
        uploaderService.deleteLocUploadRecord(videoPath);

        // Last task: the service is told to stop, but the code below still runs in this call
        // because stopSelf only schedules destruction.
        if (videoUploadTasks.size() - 1 == uploadNum) {
            stopSelf();
            // When the shared counter is not 1, it is decremented, and every task in this batch is
            // appended to the helper's attachment list instead of being published here.
            if (PublishUploadHelper.getInstance().getNum() != 1) {
                PublishUploadHelper.getInstance().setNum(PublishUploadHelper.getInstance().getNum() - 1);
                videoUploadTasks.get(uploadNum).setVideoUrl(media);
                videoUploadTasks.get(uploadNum).setPath(img);
                // inJustDecodeBounds reads only the local thumbnail's width and height, without
                // decoding pixels, and these become the attachment size.
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(capturePath, bitmapOptions);
                videoUploadTasks.get(uploadNum).setAttachmentWidth(bitmapOptions.outWidth);
                videoUploadTasks.get(uploadNum).setAttachmentHeight(bitmapOptions.outHeight);
                // Appends one attachment per task, in queue order, using the URLs and sizes stored
                // as each task completed.
                for (int i = 0; i < videoUploadTasks.size(); i++) {
                    UploadTask uploadTask = videoUploadTasks.get(i);
                    NoteAttaches noteAttaches = new NoteAttaches();
                    noteAttaches.setAttachmentHeight(uploadTask.getAttachmentHeight());
                    noteAttaches.setAttachmentWidth(uploadTask.getAttachmentWidth());
                    noteAttaches.setTag(uploadTask.getTag());
                    noteAttaches.setVideoUrl(uploadTask.getVideoUrl());
                    noteAttaches.setAttachmentUrl(uploadTask.getPath());
                    PublishUploadHelper.getInstance().getNoteAttaches().add(noteAttaches);
                }
            } else {
                // Counter equal to 1: the same result is recorded, then VideoUploader publishes
                // the whole batch.
                videoUploadTasks.get(uploadNum).setVideoUrl(media);
                videoUploadTasks.get(uploadNum).setPath(img);
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(capturePath, bitmapOptions);
                videoUploadTasks.get(uploadNum).setAttachmentWidth(bitmapOptions.outWidth);
                videoUploadTasks.get(uploadNum).setAttachmentHeight(bitmapOptions.outHeight);
                // On success, clears the shared publishing helpers, deletes temporary video images
                // and resets the upload flag. On failure, only shows a toast and resets the flag.
                new VideoUploader(videoUploadTasks).start(new Uploader.UploadCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.showSuccess(R.string.publish_success);
                        PrireNixApp.INSATNCE.postNoteSuccess();
                        PublishNoteHelper.getInstance().destoryGame();
                        PublishNoteHelper.getInstance().destroyTopic();
                        PublishNoteFigureHelper.getInstance().destroy();
                        FileUtils.deleteVideoImg();//删除临时文件
                        PublishUploadHelper.getInstance().setUpload(false);
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.showFail(R.string.publish_failed);
                        PublishUploadHelper.getInstance().setUpload(false);
                    }

                    @Override
                    public void onProgress(long total, long current) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onResume() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        } else {
            // Not the last task: decrements the shared counter, records this task's result, then
            // moves on to the next task, which fetches a fresh token before uploading.
            PublishUploadHelper.getInstance().setNum(PublishUploadHelper.getInstance().getNum() - 1);
            videoUploadTasks.get(uploadNum).setVideoUrl(media);
            videoUploadTasks.get(uploadNum).setPath(img);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(capturePath, bitmapOptions);
            videoUploadTasks.get(uploadNum).setAttachmentWidth(bitmapOptions.outWidth);
            videoUploadTasks.get(uploadNum).setAttachmentHeight(bitmapOptions.outHeight);
            // The increment must come before setCurrentInfo so the path fields point at the next
            // task.
            ++uploadNum;
            setCurrentInfo();
            startUpload();
        }


    }

    /**
     * 是否上传成功
     *
     * @param intent Intent
     * @param path   String
     */
    private void isUploadFaith(Intent intent, String path) {
        if (intent.hasExtra("status")) {
            int status = intent.getIntExtra("status", 3);
            switch (status) {
                case 3:
                    intent.getIntExtra("size", 0);
                    break;
            }
        }
    }

    /**
     * 开始上传
     */
    protected final void startUpload() {
        // Each upload fetches a new access token first; the upload itself starts from this task's
        // onPostExecute on the main thread.
        GetAccessAsyncTask tsk = new GetAccessAsyncTask();
        tsk.execute();
    }

    /**
     * Fetches upload access on a background thread using fixed user fields, then hands the result
     * to upload or to onTokenError.
     */
    private class GetAccessAsyncTask extends AsyncTask<Void, Void, UploadAccess> {
        String userId = "03030303", weiboId = "",
                nickName = "nickName", icon = "icon", appID = "YOUR_APP_ID",
                appSecret = "YOUR_APP_SECRET",
                area = "anhui";
        int sex = 1;

        @Override
        protected UploadAccess doInBackground(Void... arg0) {
            return YixiaS3Client.getUploadAccess(PrireNixApp.INSATNCE, userId, weiboId, nickName, sex, icon, appID, appSecret, area);
        }

        @Override
        protected void onPostExecute(UploadAccess result) {
            super.onPostExecute(result);
            isRun = false;
            // Only status 200 counts as success. A non-null failure passes on its own message and
            // status, and a null result reports -1.
            if (null != result && result.status == 200) {
                access = result;
                upload(filename, capturePath, videoPath);
            } else if (null != result)
                onTokenError(result.msg, result.status);
            else
                onTokenError("获取token失败", -1);
        }

    }

    /**
     * 获取token异常回调
     *
     * @param msg    String
     * @param status int
     */
    protected void onTokenError(String msg, int status) {
        // Token failures take the same path as upload failures.
        onUploadError(msg, status);
    }

    /**
     * Any failure ends the whole batch: the remaining tasks are not uploaded and the service
     * stops.
     */
    protected void onUploadError(String msg, int status) {
    	Log.d("Tag", msg + "," + status);
        ToastUtils.showFail(R.string.publish_failed);
        PublishUploadHelper.getInstance().setUpload(false);
        stopSelf();
    }

    //上传
    private void upload(String fileName, String thumb, String url) {
        // Rechecks the token, since upload reads access directly.
        if (this.access == null || this.access.status != 200) {
            onTokenError("获取token失败", -1);
            return;
        }
        // The token must be set globally before the uploader service starts.
        VUpload.setUserToken(access.token);
        File thFile = new File(thumb);
        // Both files are checked before starting; a missing thumbnail or a missing video aborts
        // the batch through onUploadError.
        if (!thFile.exists()) {
            onUploadError("视频截图文件不存在", -1);
            return;
        }
        File vFile = new File(url);
        if (!vFile.exists()) {
            onUploadError("视频不存在", -1);
            return;
        }
        boolean isImportVieo = false;
        String strSrcVideoPath = "";
        // Starts the upload; its progress comes back as the broadcasts handled in progress.
        uploaderService.start(fileName, url, thumb, 10, "", 2, "", "", "", "title", isImportVieo, strSrcVideoPath);
    }

    /**
     * 启动上传
     *
     * @param context   Activity
     * @param uploadTask UploadTask
     */
    public static void uploadVideo(Activity context, UploadTask uploadTask) {
        // Wraps the single task in an ArrayList so it can travel as a Serializable extra.
        Intent intent = new Intent(START_ACTION);
        intent.setClass(context, UploadVideoService.class);
        ArrayList<UploadTask> uploadTasks = new ArrayList<>();
        uploadTasks.add(uploadTask);
        intent.putExtra(KEY_UPLOAD_INFO, uploadTasks);
        context.startService(intent);

    }

    /**
     * 启动上传
     *
     * @param context   Activity
     * @param uploadTasks List
     */
    public static void uploadVideo(Activity context, List<UploadTask> uploadTasks) {
        Intent intent = new Intent(START_ACTION);
        intent.setClass(context, UploadVideoService.class);
        // The list itself is cast to Serializable, so the caller must pass a serializable List
        // such as ArrayList; any other list makes the cast throw ClassCastException.
        intent.putExtra(KEY_UPLOAD_INFO, (Serializable) uploadTasks);
        context.startService(intent);
    }

    /**
     * Transcodes every task's video separately in the background, then starts the upload chain on
     * the main thread.
     */
    protected void concatVideoParts() {
        AsyncTask<Void, Void, Boolean> concatTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean transcodingFlag = true;
                // Processes tasks in order; each output file goes to the capture directory under a
                // millisecond timestamp name.
                for (int index = 0; index < videoUploadTasks.size(); index++)
                {
                    //生成转码后的文件路径
                    String afterTranscodingVideoPath = FileUtils.getVideoImageCapturePath().getFile().toString()
                            + File.separator + System.currentTimeMillis() + ".mp4";

                    //读取截图尺寸
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // Only the thumbnail's bounds are read, and the output size is a quarter of
                    // its width and height.
                    bitmapOptions.inJustDecodeBounds=true;
                    BitmapFactory.decodeFile(videoUploadTasks.get(index).getPath(), bitmapOptions);
                    int videoMinLength;
                    int videoMaxLength;
                    int videoWidth=bitmapOptions.outWidth/4;
                    int videoHeight=bitmapOptions.outHeight/4;
                    String cmd_transcoding;
                    // Both branches write the larger quarter-dimension first in -s and -aspect.
                    // For example, a 1280x720 thumbnail gives -s 320x180 -aspect 320:180, and a
                    // 720x1280 thumbnail gives the same.
                    if(videoWidth>videoHeight)
                    {
                        videoMaxLength=videoWidth;
                        videoMinLength=videoHeight;

                        // Re-encodes the video with x264 at the ultrafast preset and CRF 24, and
                        // the audio as AAC stereo at 44100 Hz and 96k.
                        cmd_transcoding="ffmpeg -i "+
                                videoUploadTasks.get(index).getVideoUrl()+
                                " -strict -2 -vcodec libx264 -preset ultrafast -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k -s "+
                                videoMaxLength+"x"+videoMinLength+
                                " -aspect "+ videoMaxLength+":"+videoMinLength+
                                " "+afterTranscodingVideoPath;
                    }
                    else
                    {
                        videoMaxLength=videoHeight;
                        videoMinLength=videoWidth;
                        cmd_transcoding="ffmpeg -i "+
                                videoUploadTasks.get(index).getVideoUrl()+
                                " -strict -2 -vcodec libx264 -preset ultrafast -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k -s "+
                                videoMaxLength+"x"+videoMinLength+
                                " -aspect "+ videoMaxLength+":"+videoMinLength+
                                " "+afterTranscodingVideoPath;
                    }

                    //转码
                    transcodingFlag = false;
                    try {
                        // A zero return counts as success. Any other code, or a missing native
                        // library, leaves the task's original video URL in place.
                        int transFlag = UtilityAdapter.FFmpegRun("", cmd_transcoding);
                        if (transFlag == 0) {
                            transcodingFlag = true;
                        } else {
                            transcodingFlag = false;
                        }
                    } catch (UnsatisfiedLinkError e) {
                    }

                    if(transcodingFlag)
                        //修改url
                        videoUploadTasks.get(index).setVideoUrl(afterTranscodingVideoPath);

                }
                return transcodingFlag;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the main thread once every task is transcoded: it selects task 0 and
                // binds the uploader, which starts the first upload once connected.
                setCurrentInfo();
                bindUploadService();
            }
        };
        concatTask.execute();
    }

}
