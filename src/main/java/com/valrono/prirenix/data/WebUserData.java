/*
 * Builds one JSON string that describes the current user and device. getParam reads user info from
 * AccountManager, app info from AppInfo and device details from DeviceInfoBuilder and Identify. It
 * fills a WebUserData and a nested WebDeviceData and serializes them with fastjson. The fields and
 * accessors are the shape of that JSON.
 */
package com.valrono.prirenix.data;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.device.AppInfo;
import com.valrono.prirenix.device.DeviceInfoBuilder;
import com.valrono.prirenix.device.Identify;
import com.valrono.prirenix.utlis.CommonUtils;

public class WebUserData {

	private String userId;
	private String userType;
	private String bucket;
	private String headPhoto;
	private String nickName;
	private String token;
	private WebDeviceData device;

	public static String getParam(Context context) {
		// Requires a current user ext info, because its fields are read without a null check.
		UserExtInfo extInfo = AccountManager.getInsatnce().getCurrentUserExtInfo();
		AppInfo appInfo = AppInfo.getAppInfo(context);
		// Only the nickname passes through CommonUtils.decode; bucket and head photo are copied as
		// they are.
		String NICKNAME = CommonUtils.decode(extInfo.getNickName());
		String BUCKET = extInfo.getBucket();
		String HEADPHOTO = extInfo.getHeadPhoto();
		WebUserData data = new WebUserData();
		WebDeviceData deviceData = new WebDeviceData();
		// The device object is attached before its fields are filled. This works because data
		// holds the same reference, so the setters below still reach the serialized output.
		data.setDevice(deviceData);
		data.setUserId(String.valueOf(extInfo.getUserId()));
		// "0" for a logged-in user, "-1" otherwise.
		data.setUserType(String.valueOf(AccountManager.getInsatnce().getAccountInfo().isLoginUser() ? 0 : -1));
		data.setBucket(BUCKET);
		data.setHeadPhoto(HEADPHOTO);
		data.setNickName(NICKNAME);
		data.setToken(AccountManager.getInsatnce().getAccountInfo().getToken());
		deviceData.setChannelId(appInfo.getChannel());
		deviceData.setDeviceType(DeviceInfoBuilder.getDeviceInfo().getOs());
		deviceData.setDeviceId(Identify.getIdentify(context));
		deviceData.setManufacturer(DeviceInfoBuilder.getDeviceInfo().getManufacturer());
		deviceData.setModel(DeviceInfoBuilder.getDeviceInfo().getModel());
		deviceData.setOsVersion(DeviceInfoBuilder.getDeviceInfo().getVersion());
		deviceData.setAppVersion(appInfo.getVersionName());
		// fastjson serializes through the getters, so a field without a getter would not appear in
		// the output.
		return JSON.toJSONString(data);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public WebDeviceData getDevice() {
		return device;
	}

	public void setDevice(WebDeviceData device) {
		this.device = device;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
