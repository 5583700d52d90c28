/*
 * Produces a device identifier by trying the telephony device ID, then the Wi-Fi MAC address, then
 * FileUtils.getUUID(). It stops at the first non-empty value and caches it in a static field.
 */
package com.valrono.prirenix.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valrono.prirenix.utlis.storage.FileUtils;

public class Identify {

	private static String identify;

	public static String getIdentify(Context context){
		// The cached value is reused only once a non-empty one was found. While every source is
		// empty, each call queries all three again.
		if(TextUtils.isEmpty(identify)){
			identify = getIMEI(context);
		}
		
		if(TextUtils.isEmpty(identify)){
			identify = getMacAddress(context);
		}
		
		if(TextUtils.isEmpty(identify)){
			identify = getUuid();
		}
		
		return identify;
	}
	
	public static String getUuid(){
		return FileUtils.getUUID();
	}

	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Without connection info the empty string is returned, so getIdentify moves on to the
		// UUID.
		return (info != null) ? info.getMacAddress() : "";
	}
}
