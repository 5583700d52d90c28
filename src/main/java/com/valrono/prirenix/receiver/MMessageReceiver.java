/*
 * Receives messages from the Alibaba push SDK and forwards them to HandleMessageReceiver.
 * onMessage copies the title, content and message id into a broadcast that setPackage limits to
 * this app. The extras are keyed by the EXTRA_ constants that the other receiver reads; the
 * notification callbacks here do nothing.
 */
package com.valrono.prirenix.receiver;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.valrono.prirenix.utlis.Log;

import java.util.Map;

/**
 * 推送消息接收
 * <p/>
 * 包含所有的回调
 */
public class MMessageReceiver extends MessageReceiver {

    public static final String TAG = "MMessageReceiver";

    /**
     * These three keys are shared with HandleMessageReceiver; changing one here changes what it
     * reads.
     */
    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_CONTENT = "content";

    public static final String EXTRA_MESSAGEID = "messageId";

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> map) {

    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        try {
            Intent intent = new Intent();
            intent.setAction(HandleMessageReceiver.ACTION_HANDLE_MESSAGE);
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_TITLE, cPushMessage.getTitle());
            intent.putExtra(EXTRA_CONTENT, cPushMessage.getContent());
            intent.putExtra(EXTRA_MESSAGEID, cPushMessage.getMessageId());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // A failure while building or sending the broadcast is only logged, and that message
            // is not forwarded.
            Log.i(TAG, e.toString());
        }
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {

    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
    }

}
