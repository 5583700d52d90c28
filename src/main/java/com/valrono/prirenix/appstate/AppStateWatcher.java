/*
 * Tracks whether the app is in the foreground and reports each change to one listener, along with
 * how long the app was online. A single shared instance holds the application context. Activities
 * drive it through onActivityResume and onActivityStop, which query CommonUtils.isBackground only
 * when the cached flag could change. After registerReceiver, screen on and off broadcasts fire the
 * same callbacks without touching that flag. onlineTime is reset on every foreground report, and
 * each background report passes the milliseconds elapsed since then.
 */
package com.valrono.prirenix.appstate;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.utlis.CommonUtils;

public class AppStateWatcher extends BroadcastReceiver
{
	//单例
	private static AppStateWatcher watcher;
	
	//应用上下文
	private Context context;
	
	//记录产品程序是否处于活动状态
	private boolean isForeGroundRunning;
	
	//记录屏幕广播是否注册
	private boolean receiverRegisted;
	
	//系统管理器
	private ActivityManager manager;
	
	//listener
	private AppStateListener listener;
	
	//上线时间
	private long onlineTime;
	
	//离线时间
	private long offLineTime;
	
	
	/**
	 * 应用状态监听器接口，包括应用上线和下线两种状态
	 *
	 */
	public interface AppStateListener
	{
			
		/**
		 * 当应用从屏幕息屏，应用界面变成不可见导致应用处于后台挂起状态
		 * @param durationTime 应用上线的时间
		 */
		void onAppBackground(long durationTime);
		
		/**
		 * 当应用界面从不可见状态变成可见导致应用处于前台交互状态时才算有效
		 */
		void onAppForground();
	}

	/**
	 * 构造函数私有化
	 * @param context 上下文
	 */
	private AppStateWatcher(Context context)
	{
		// This is the application context chosen in getInstance, so the long-lived singleton does
		// not keep an Activity alive.
		this.context = context;
		manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	/**
	 * 获取单例
	 * @param context 上下文
	 * @return 单例AppStateWatcher
	 */
	public static AppStateWatcher getInstance(Context context)
	{
		// Only the first caller's context is used; later calls ignore their argument and get the
		// same instance.
		if (watcher == null)
		{
			watcher = new AppStateWatcher(context.getApplicationContext());
		}
		return watcher;
	}
	
	/**
	 * 注册广播监听，为了监听屏幕开关广播，可以得知手机息屏状态
	 * 注意要在activity的生命周期内调用该方法
	 */
	public void registerReceiver()
	{
		// The flag stops the same receiver from being registered twice when several activities
		// call this.
		if (!receiverRegisted)
		{
			// 注册屏幕开关广播
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			context.registerReceiver(this, filter);
			receiverRegisted = true;
		}
	}
	
	/**
	 * 当APP从后台回到前台时调用的方法
	 * 注意要在activity的生命周期内调用该方法
	 */
	public void onActivityResume()
	{
		// Foreground is only re-queried while the cached flag says background, so moving between
		// this app's own activities does not report a second foreground.
		if (!isForeGroundRunning)
		{
			isForeGroundRunning = isForeGroundRunning();
			if (isForeGroundRunning)
			{
				onAppForground();
			}
		}
	}
	
	/**
	 * Activity停止时调用该方法，判断APP是否已转入后台
	 * 注意要在activity的生命周期内调用该方法
	 */
	public void onActivityStop()
	{
		// This is the mirror of onActivityResume: if another activity of the app is still visible,
		// the query returns foreground and nothing is reported.
		if(isForeGroundRunning)
		{
			isForeGroundRunning = isForeGroundRunning();
			if (!isForeGroundRunning)
			{
				onAppBackground();
			}
		}
	}
	
	/**
	 * 反注册广播监听器，防止内存泄露
	 * 注意要在activity的生命周期内调用该方法
	 */
	public void unRegisterReceiver()
	{
		// Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the flag guards every call after the first.
		if (receiverRegisted)
		{
			receiverRegisted = false;
			context.unregisterReceiver(this);
		}
	}
	
	/**
	 * 设置监听器
	 * @param listener 应用状态监听器
	 */
	public void setAppStateListener(AppStateListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 清除监听器，防止内存泄露
	 */
	public void removeAppStateListener()
	{
		// The listener is kept unless PrireNixApp reports that everything is closed.
		if(PrireNixApp.INSATNCE.isClosedAll())
		{
			listener =null;
		}
	}
	
	/**
	 * 有效的上线
	 */
	private void onAppForground()
	{
		// A SCREEN_ON broadcast also resets this timestamp, so durations are measured from the
		// latest foreground or screen-on event.
		onlineTime = System.currentTimeMillis();
		if (listener != null)
		{
			listener.onAppForground();
		}
	}
	
	/**
	 * 应用下线
	 */
	private void onAppBackground()
	{
		if (listener != null)
		{
			// The duration is the current time minus onlineTime; for example, 61000 minus 1000
			// gives 60000 ms. If no foreground report has happened yet, onlineTime is still 0 and
			// the whole current epoch time is passed.
			listener.onAppBackground(System.currentTimeMillis() - onlineTime);
		}
	}
	
	/**判断前台是否运行本应用程序 */
	private boolean isForeGroundRunning()
	{
		return !CommonUtils.isBackground(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Screen events skip both the foreground check and the isForeGroundRunning flag, so they
		// report whichever app is on screen.
		if (Intent.ACTION_SCREEN_ON.equals(action))
		{
			onAppForground();
		}
		else if (Intent.ACTION_SCREEN_OFF.equals(action))
		{
			onAppBackground();
		}
	}
}
