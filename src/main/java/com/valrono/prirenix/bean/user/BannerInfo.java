/*
 * Collects the data for a space-background update: a user id, a token and an image file.
 */
package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

import java.io.File;

/**
 * @Description: 设置空间背景
 */
public class BannerInfo extends CommonBean {
	private String userId;
	private String token;
	private File bannerFile;
	
	public BannerInfo() {
		super();
	}
	
	/**
	 * Fills all three fields at once; the no-argument constructor leaves them null so setters can
	 * fill them later.
	 */
	public BannerInfo(String userId, String token, File bannerFile) {
		super();
		this.userId = userId;
		this.token = token;
		this.bannerFile = bannerFile;
	}
	
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public File getBannerFile() {
		return bannerFile;
	}
	
	public void setBannerFile(File bannerFile) {
		this.bannerFile = bannerFile;
	}
	
	
	@Override
	public String toString() {
		// The printed label is UpdateBanner, not the class name, and the file prints through
		// File.toString, which gives its path.
		return "UpdateBanner{" +
				"userId='" + userId + '\'' +
				", token='" + token + '\'' +
				", bannerFile=" + bannerFile +
				'}';
	}
	
	
}
