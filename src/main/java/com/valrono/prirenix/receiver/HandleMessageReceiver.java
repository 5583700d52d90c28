/*
 * Turns pushed messages into app actions and notifications. A broadcast with a title, content and
 * message id is parsed on a background AsyncTask. The content is JSON mapped to a PushMessage, and
 * the title is copied onto it. Back on the main thread, the message type picks a handler. The
 * handler may update credit, record a dynamic or private message through MessageController, and
 * post a notification whose open action returns to this receiver with the page to run.
 */
package com.valrono.prirenix.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.bean.Message.PushMessage;
import com.valrono.prirenix.controllor.MessageController;
import com.valrono.prirenix.manager.CreditManager;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.NotificationUtil;

public class HandleMessageReceiver extends BroadcastReceiver {

    public static final String EXTRA_ACTION = "action";

    private static final String TAG = "HandleMessageReceiver";

    public static final String ACTION_HANDLE_MESSAGE = "com.valrono.prirenix.action.handlemessage";

    public static final String ACTION_NOTIFICATION_OPENED = "com.valrono.prirenix.action.NOTIFICATION_OPENED";

    public static final String ACTION_NOTIFICATION_REMOVED = "com.valrono.prirenix.action.NOTIFICATION_REMOVED";

    /**
     * Overwritten on every broadcast and read later by nitify in onPostExecute, so a notification
     * uses the context of the most recent broadcast.
     */
    private Context context;
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Fetched once, then reused for later broadcasts handled by this receiver instance.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        String action = intent.getAction();
        if (ACTION_HANDLE_MESSAGE.equals(action)) {
            resolveMessage(intent);
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            // nitify stores the page under EXTRA_ACTION in the bundle it passes with this action,
            // so the same key is read back here.
            String page = intent.getStringExtra(EXTRA_ACTION);
            ActionUtils.runAction(context, page);
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
        }
    }

    private void resolveMessage(Intent intent) {
        String title = intent.getStringExtra(MMessageReceiver.EXTRA_TITLE);
        String content = intent.getStringExtra(MMessageReceiver.EXTRA_CONTENT);
        String messageId = intent.getStringExtra(MMessageReceiver.EXTRA_MESSAGEID);
        // Parsing runs off the main thread and handling happens in onPostExecute. The values keep
        // this order because doInBackground reads the title at index 0 and the JSON content at
        // index 1.
        new HandleMessageTask().execute(title, content, messageId);
    }

    private void handleMessage(PushMessage pushMessage) {
        String type = pushMessage.getType();
        // Type strings are matched exactly; any other value is only logged and nothing is shown.
        if (type.equals("notify")) {
            handleNotify(pushMessage);
        } else if (type.equals("dynamic")) {
            handleDymic(pushMessage);
        } else if (type.equals("chat")) {
            handlePm(pushMessage);
        } else if (type.equals("creditLevel")) {
            handleUpgrade(pushMessage);
        } else {
            Log.i(TAG, "====unhandle message==type :  " + type);
        }

    }

    private void handleUpgrade(PushMessage pushMessage) {
        long userId = pushMessage.getUserId();
        int credit = pushMessage.getCredit();
        // Credit is applied only when the message concerns the signed-in user; changes for other
        // users are dropped.
        if (AccountManager.getInsatnce().isSelf(userId)) {
            CreditManager.getInstance().setCredit(credit);
        }
    }

    private void handleNotify(PushMessage pushMessage) {
        nitify(pushMessage,1);
    }

    private void handleDymic(PushMessage pushMessage) {
        String dynamicType = pushMessage.getDynamicType();
        // The key is the dynamic type with an opType prefix: a type of like gives opTypelike, and
        // a null type gives opTypenull.
        MessageController.getInstance().receivedDynamic("opType" + dynamicType);
        nitify(pushMessage,0);
    }

    private void handlePm(PushMessage pushMessage) {
        long sendUserId = pushMessage.getSendUserId();
        // A sender id of 0 skips both the record and the notification. The message is recorded
        // before shouldNotifyPm decides whether to show it.
        if (sendUserId != 0) {
            MessageController.getInstance().receivedPm(sendUserId, pushMessage.getPmId());
            boolean show = MessageController.getInstance().shouldNotifyPm(sendUserId);
            if (show) {
                nitify(pushMessage,0);
            }
        }
    }

    private void nitify(PushMessage pushMessage,int sound) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTION, pushMessage.getPage());
        Notification notification = NotificationUtil.getNotification(context, R.drawable.app_icon, pushMessage.getTitle(), pushMessage.getContent(), sound, ACTION_NOTIFICATION_OPENED, bundle);
        // The id comes from the pushed message, so a later message with the same id replaces the
        // earlier notification. handleNotify passes 1 as the sound argument; the other handlers
        // pass 0.
        notificationManager.notify(pushMessage.getMessageId(), notification);
    }

    private class HandleMessageTask extends AsyncTask<String, Integer, PushMessage> {
        @Override
        protected PushMessage doInBackground(String... params) {
            try {
                // At least three values must be given; otherwise, or if parsing throws, the result
                // is null and onPostExecute does nothing.
                if (params != null && params.length > 2) {
                    PushMessage pushMessage = JSON.parseObject(params[1], PushMessage.class);
                    pushMessage.setTitle(params[0]);
                    return pushMessage;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(PushMessage pushMessage) {
            if (pushMessage != null) {
                handleMessage(pushMessage);
            }
        }
    }


}
