package com.valrono.prirenix.utlis;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * 推送消息的通知
 */
public class NotificationUtil {

	private static final String CHANNEL_SOUND = "push";
	private static final String CHANNEL_SILENT = "push_silent";

	/**
	 * 构建通知: 点击时发出广播 action (限本应用), 携带 extras; sound 为 1 时响铃
	 */
	public static Notification getNotification(Context context, int icon, String title, String content, int sound,
			String action, Bundle extras) {
		String channelId = sound == 1 ? CHANNEL_SOUND : CHANNEL_SILENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8.0 起通知必须属于一个渠道, 是否响铃由渠道的重要性决定
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
			manager.createNotificationChannel(new NotificationChannel(channelId, name, sound == 1
					? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
		}
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtras(extras);
		// requestCode 各不相同, 每条通知的 PendingIntent 保留自己的 extras
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(content)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		if (sound == 1) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		return builder.build();
	}
}
