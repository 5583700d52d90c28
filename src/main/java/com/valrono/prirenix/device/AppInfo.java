/*
 * Reads this app's version, first signing signature and market channel once, and keeps them in a
 * singleton that is created lazily. getAppInfo runs init on the first call. init fills the fields
 * in this order: version, signature, short name, channel. Later calls return the same object,
 * whatever Context they pass.
 */
package com.valrono.prirenix.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppInfo {

	/** 默认渠道  */
	private static final String DF_CHANNEL = "specified";
	
	/** 单例  */
	private static AppInfo appInfo;
	
	/** 版本号 */
	private int versionCode;
	
	/** 客户端版本名称 */
	private String versionName;
	
	/** 客户端签名 */
	private String sign;
	
	/** 客户端渠道 */
	private String channel;
	
	/** 客户端版本的短名称 */
	private String shortVersionName;

	/**
	 * The instance is stored before the try block. If any lookup throws, the exception is dropped
	 * and callers still get an object whose later fields stay 0 or null, with getChannel() falling
	 * back to the default.
	 */
	private static void init(Context context){
		appInfo = new AppInfo();
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			appInfo.versionCode = packageInfo.versionCode;
			appInfo.versionName = packageInfo.versionName;
			appInfo.modifyVersionName();
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signature is kept, in its character-string form.
			appInfo.sign = packageInfo.signatures[0].toCharsString();
			if(!TextUtils.isEmpty(appInfo.versionName) && appInfo.versionName.length() > 4){
				// Keeps the first four characters, e.g. "2.10.201604292038" becomes "2.10". A name
				// of four characters or fewer leaves the short name null.
				appInfo.shortVersionName = appInfo.versionName.substring(0, 4);
			}
			appInfo.channel = getChannel(context);
		} catch (Exception e) {
		}
	}
	
	private void modifyVersionName(){
		// An empty name, or one containing the listed build string, is replaced by the fixed name.
		// This runs before init cuts the short name from it.
		if(TextUtils.isEmpty(versionName) || versionName.contains("2.10.20160503")){
			versionName = "2.10.201604292038";
		}
	}
	
	private static String getChannel(Context context){
		String channel = PackerNg.getMarket(context.getApplicationContext());
		// A missing market value, or any of the four listed names, maps to DF_CHANNEL, so those
		// channels are reported as the default.
		if(TextUtils.isEmpty(channel) || "youyi".equals(channel) || "muzhiwan".equals(channel) 
				|| "yingyonghui".equals(channel) 
				|| "liqu".equals(channel)){
			channel = DF_CHANNEL;
		}
		return channel;
	}
	
	public static AppInfo getAppInfo(Context context) {
		if(appInfo == null){
			init(context);
		}
		return appInfo;
	}
	
	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}
	
	public String getChannel() {
		return channel == null ? DF_CHANNEL : channel; // 默认渠道
	}

	public String getShortVersionName() {
		return shortVersionName;
	}

	public String getSign() {
		return sign;
	}
	
	public void setSign(String sign) {
		this.sign = sign;
	}
}
