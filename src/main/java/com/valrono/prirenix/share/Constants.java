/*
 * Weibo OAuth settings for authorization: the callback page, the comma-separated scope the app
 * requests, and the app key sent with the request.
 */
package com.valrono.prirenix.share;

public interface Constants {
	/**
	 * 微博授权回调页。
	 */
	public static final String REDIRECT_URL = "http://www.sina.com";

	/**
	 * 微博 OAuth2.0 授权时申请的 Scope 权限，多个权限用逗号分隔。
	 */
	public static final String SCOPE = "email," + "direct_messages_read," + "direct_messages_write,"
			+ "friendships_groups_read," + "friendships_groups_write," + "statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	/**
	 * 新浪微博开放平台分配的 App_Key
	 */
	public static final String APP_KEY = "YOUR_WEIBO_APPSECRET";

}
