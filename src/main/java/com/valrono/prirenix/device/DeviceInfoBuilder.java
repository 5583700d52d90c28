/*
 * Builds two device descriptions on first request and caches each in a static field. DeviceInfo
 * carries the real manufacturer, model and SDK level from Build. DeviceAppInfo carries the fixed
 * value NORMAL in every field but the OS.
 */
package com.valrono.prirenix.device;

import android.os.Build;

public class DeviceInfoBuilder {
	public static final String OS_ANDROID 	= "android";
	private static final String NORMAL 		= "normal";

	private static DeviceInfo info;

	private static DeviceAppInfo appInfo;

	public static DeviceInfo getDeviceInfo() {
		if (info == null) {
			info = buildDeviceInfo();
		}
		return info;
	}

	private static DeviceInfo buildDeviceInfo() {
		DeviceInfo info = new DeviceInfo();
		info.setManufacturer(Build.MANUFACTURER);
		info.setModel(Build.MODEL);
		info.setOs(OS_ANDROID);
		// The SDK level is sent as a decimal string, e.g. API level 23 becomes "23".
		info.setVersion(String.valueOf(Build.VERSION.SDK_INT));
		return info;
	}

	/**
	 * 获取设备应用信息，除系统外各项均为固定值
	 */
	public static DeviceAppInfo getDeviceAppInfo() {
		if (appInfo == null) {
			appInfo = buildDeviceAppInfo();
		}
		return appInfo;
	}

	private static DeviceAppInfo buildDeviceAppInfo() {
		DeviceAppInfo info = new DeviceAppInfo();
		info.setManufacturer(NORMAL);
		info.setModel(NORMAL);
		info.setOs(OS_ANDROID);
		info.setOsVersion(NORMAL);

		return info;
	}
}
