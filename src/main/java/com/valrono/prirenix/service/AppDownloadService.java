/*
 * Runs app downloads as a started service, one AppDownloader per link. Callers send an intent
 * through startService with a link and a state code, and onStartCommand starts, resumes, stops or
 * cancels the downloader stored for that link. Each downloader callback posts a Message to
 * DownLoadManager's handler with the link as listener key. Unless the PrireNix flag was set, it
 * also updates a per-link progress notification built from a custom layout. A failed download's
 * notification becomes clickable and sends a broadcast, which the receiver registered in onCreate
 * turns into a retry through DownLoadManager.
 */
package com.valrono.prirenix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.valrono.prirenix.R;
import com.valrono.prirenix.task.TaskManager;
import com.valrono.prirenix.task.download.AppDownloader;
import com.valrono.prirenix.task.download.DownLoadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * app下载服务
 */
public class AppDownloadService extends Service {

    public static final String ACTION = "com.valrono.prirenix.APP.UPDATE";

    public static final String EXTRA_LINK = "extra_link";

    public static final String EXTRA_STATE = "extra_state";

    public static final String EXTRA_PRIRENIX = "extra_prirenix";

    /**
     * State codes carried in EXTRA_STATE; START, STOP, RESUM and CANCEL are the cases
     * doActionWithState handles.
     */
    public static final int STOP = 1;

    public static final int RESUM = 2;

    public static final int START = 0;

    public static final int CANCEL = 3;

    /**
     * Base added to the link hash when sendNotification derives a notification id.
     */
    private int id = 500;
    //cache notify
    private Map<String, NotifyInfo> notifications = new HashMap<>();
    //cache downloader
    private Map<String, AppDownloader> downloaderMap = new HashMap<>();

    private DownLoadManager manager = DownLoadManager.getInstance();

    /**
     * Service-wide: the first notification posted at 0 or 100 percent gets full defaults and
     * clears this flag. Nothing in this class sets it back, so later notifications only use
     * lights.
     */
    private boolean notitfyAll = true;

    public static void startService(Context context, String link, int state, boolean isFromPrireNix) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_LINK, link);
        intent.putExtra(EXTRA_STATE, state);
        intent.putExtra(EXTRA_PRIRENIX, isFromPrireNix);
        intent.setClass(context, AppDownloadService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerRetryReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION.equals(action)) {
                String link = intent.getStringExtra(EXTRA_LINK);
                // A missing state reads as -1, which matches no case and is ignored.
                int state = intent.getIntExtra(EXTRA_STATE, -1);
                boolean isFromPrireNix = intent.getBooleanExtra(EXTRA_PRIRENIX, false);
                doActionWithState(link, state, isFromPrireNix);
            }
        }
        // The base Service implementation returns START_STICKY, so a restarted service can receive
        // a null intent, which the check above skips.
        return super.onStartCommand(intent, flags, startId);
    }

    private void doActionWithState(String link, int state, boolean isFromPrireNix) {
        AppDownloader downloader;
        switch (state) {
            case START:
                downLoadApp(link, isFromPrireNix);
                break;
            case RESUM:
                // Resume falls back to a new download when no downloader is stored for the link or
                // its resume returns false.
                downloader = downloaderMap.get(link);
                boolean result = false;
                if (downloader != null) {
                    result = downloader.resume();
                }
                if (!result) {
                    downLoadApp(link, isFromPrireNix);
                }
                break;
            case STOP:
                downloader = downloaderMap.get(link);
                if (downloader != null) {
                    downloader.stop();
                }
                break;
            case CANCEL:
                downloader = downloaderMap.get(link);
                if (downloader != null) {
                    downloader.cancle();
                }
                // The entry is removed even when no downloader was found, so a later RESUM for
                // this link starts a fresh download.
                downloaderMap.remove(link);
                break;
        }
    }

    private void downLoadApp(final String link, final boolean isFromPrireNix) {
        // An empty or null link is ignored. A new downloader replaces any one stored earlier for
        // the same link.
        if (!TextUtils.isEmpty(link)) {
            final AppDownloader downloader = new AppDownloader(this);
            downloaderMap.put(link, downloader);
            downloader.downloadApp(link, new AppDownloader.AppDownloadCallback() {
                @Override
                public void onSuccess(File file) {
                    handSuccess(file, link);
                    doSuccess(link, isFromPrireNix);
                }

                @Override
                public void onStart() {
                    doStart(link, isFromPrireNix);
                    handMsg(link, TaskManager.START);
                }

                @Override
                public void onFailure(String msg) {
                    handFailure(msg, link);
                    doFailure(link, isFromPrireNix);
                }

                @Override
                public void onLoading(long total, long run) {
                    // Integer percent from long byte counts, truncated: 512 of 2048 gives 51200 /
                    // 2048 = 25.
                    int progress = (int) (run * 100 / total);
                    doLoading(link, progress, isFromPrireNix);
                    handProgress(link, total, run);
                }

                @Override
                public void onStop() {
                    handMsg(link, TaskManager.STOP);
                }

                @Override
                public void onResume() {
                    handMsg(link, TaskManager.RESUME);
                }

                @Override
                public void onCancel() {
                    doCancel(link, isFromPrireNix);
                    handMsg(link, TaskManager.CANCEL);
                }
            });
        }
    }

    private void doStart(String link, boolean isFromPrireNix) {
    }

    private void doSuccess(String link, boolean isFromPrireNix) {
        // With the PrireNix flag set, the notification helpers do nothing; only the handler
        // messages report the download.
        if (isFromPrireNix) {

        } else {
            // Drops the cached notification info and the downloader; the posted notification stays
            // as last shown.
            notifications.remove(link);
            downloaderMap.remove(link);
        }
    }

    private void doFailure(String link, boolean isFromPrireNix) {
        if (isFromPrireNix) {

        } else {
            String failedStr = getResources().getString(R.string.down_load_failed);
            // Progress 0 with isFailed hides the bar and attaches the retry click. Removing the
            // entry afterwards makes the next update for this link build fresh views under the
            // same id, since the id depends only on the link.
            sendNotification(link, failedStr, 0, true);
            notifications.remove(link);
        }
    }

    private void doLoading(String link, int progress, boolean isFromPrireNix) {
        if (isFromPrireNix) {

        } else {
            String downLoadingStr = getResources().getString(R.string.down_loading, progress + "%");
            sendNotification(link, downLoadingStr, progress, false);
        }
    }

    private void doCancel(String link, boolean isFromPrireNix) {
        if (isFromPrireNix) {

        } else {
            // Only a link with a cached notification gets its notification cancelled.
            NotifyInfo info = notifications.remove(link);
            if (info != null) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(info.id);
            }
        }
    }

    private void handSuccess(File file, String link) {
        // The info object from DownLoadManager is filled in with the link as listenerKey, so
        // listeners registered for that link get SUCCESS on the manager's handler.
        DownLoadManager.DownLoadProgressInfo progressInfo = manager.getProgressInfo();
        progressInfo.link = link;
        progressInfo.file = file;
        progressInfo.listenerKey = link;
        Message message = Message.obtain();
        message.obj = progressInfo;
        message.what = TaskManager.SUCCESS;
        manager.getmHandler().sendMessage(message);
    }

    /**
     * Carries only the link and a TaskManager code (START, STOP, RESUME or CANCEL) to the same
     * handler.
     */
    private void handMsg(String link, int msgCode) {
        DownLoadManager.DownLoadProgressInfo progressInfo = manager.getProgressInfo();
        progressInfo.link = link;
        progressInfo.listenerKey = link;
        Message message = Message.obtain();
        message.obj = progressInfo;
        message.what = msgCode;
        manager.getmHandler().sendMessage(message);
    }


    private void handProgress(String link, long total, long run) {
        DownLoadManager.DownLoadProgressInfo progressInfo = manager.getProgressInfo();
        progressInfo.current = run;
        progressInfo.total = total;
        // Same truncated percent as onLoading: 300 of 1200 gives 25.
        progressInfo.progress = (int) (100 * run / total);
        progressInfo.link = link;
        progressInfo.listenerKey = link;
        Message message = Message.obtain();
        message.what = TaskManager.PROGRESS;
        message.obj = progressInfo;
        manager.getmHandler().sendMessage(message);
    }

    private void handFailure(String msg, String link) {
        DownLoadManager.DownLoadProgressInfo progressInfo = manager.getProgressInfo();
        progressInfo.link = link;
        progressInfo.msg = msg;
        progressInfo.listenerKey = link;
        Message message = Message.obtain();
        message.obj = progressInfo;
        message.what = TaskManager.FAILED;
        manager.getmHandler().sendMessage(message);
    }

    //显示notification
    private void sendNotification(String link, String processText, int process, boolean isFailed) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotifyInfo currentInfo = notifications.get(link);
        if (currentInfo == null) {
            // The id comes from the link hash: a hash of 1000 gives (500 + 1000) / 3 = 500, and a
            // hash of -2000 gives -500. The sum uses int arithmetic, which wraps for hashes near
            // Integer.MAX_VALUE.
            int cureentId = (id + link.hashCode()) / 3;
            currentInfo = buildNewNotification(cureentId);
            notifications.put(link, currentInfo);
        }
        // Only the endpoints 0 and 100 can get full defaults; intermediate updates always set
        // lights only.
        if (process == 0 || process == 100) {
            if (notitfyAll) {
                currentInfo.notification.defaults = Notification.DEFAULT_ALL;
                notitfyAll = false;
            } else {
                currentInfo.notification.defaults = Notification.DEFAULT_LIGHTS;
            }
        } else {
            currentInfo.notification.defaults = Notification.DEFAULT_LIGHTS;
        }
        RemoteViews remoteView = currentInfo.remoteView;
        remoteView.setTextViewText(R.id.update_tvProcess, processText);
        // The bar's maximum is 100, matching the percent passed in.
        remoteView.setProgressBar(R.id.update_pbDownload, 100, process, false);
        if (isFailed) {
            remoteView.setViewVisibility(R.id.update_pbDownload, View.GONE);
            // On failure the whole item becomes a retry button through getPendingIntent.
            remoteView.setOnClickPendingIntent(R.id.download_parent, getPendingIntent(link));
        } else {
            remoteView.setViewVisibility(R.id.update_pbDownload, View.VISIBLE);
        }
        // Reposting under the same id updates the existing notification in place.
        notificationManager.notify(currentInfo.id, currentInfo.notification);
    }


    private PendingIntent getPendingIntent(String link) {
        // 点击通知重新开始下载
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_LINK, link);
        intent.setPackage(getPackageName());
        // The link hash as request code keeps one PendingIntent per link, and FLAG_UPDATE_CURRENT
        // refreshes its extras. The broadcast goes to mReceiver, not onStartCommand, so it needs
        // no state extra.
        return PendingIntent.getBroadcast(getApplicationContext(), link.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION.equals(action)) {
                String link = intent.getStringExtra(EXTRA_LINK);
                if (!TextUtils.isEmpty(link)) {
                    // The retry goes through DownLoadManager, not through this service's
                    // downloaderMap.
                    DownLoadManager.getInstance().startFailedTask(context, link, false, null);
                }
            }
        }
    };


    /**
     * 注册下载失败重试广播。
     * 使用情景：在通知栏中用户点击广播，重试下载
     */
    private void registerRetryReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        // Registered in onCreate and unregistered in onDestroy. These calls must stay paired,
        // because unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(mReceiver, filter);
    }

    /**
     * 取消注册重试广播
     */
    private void unRegisterRetryReceiver() {
        unregisterReceiver(mReceiver);
    }

    /**
     * 新建通知
     *
     * @param id 通知id
     * @return 通知实例
     */
    public NotifyInfo buildNewNotification(int id) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        Notification notification = builder.build();
        notification.icon = R.drawable.app_icon;
        // The custom download_view layout replaces the builder's content. The same RemoteViews
        // object is kept so sendNotification can change its text and bar and repost it.
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.download_view);
        notification.contentView = remoteView;
        NotifyInfo notifyInfo = new NotifyInfo();
        notifyInfo.id = id;
        notifyInfo.notification = notification;
        notifyInfo.remoteView = remoteView;
        return notifyInfo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterRetryReceiver();
    }

    /**
     * notification info
     */
    class NotifyInfo {
        /**
         * One per link in notifications: the posted notification, its custom view and the id it is
         * posted under.
         */
        Notification notification;
        RemoteViews remoteView;
        int id;
    }


}
