/*
 * Holds the app keys and secrets for four share platforms as public static string constants, one
 * key and secret pair per platform, read directly by other code without creating an instance.
 */
package com.valrono.prirenix.share;

public class AppKey {
	// qq授权key
	public static final String QQ_APPKEY = "YOUR_QQ_APPKEY";
	// qq授权密钥
	public static final String QQ_APPSECRET = "YOUR_QQ_APPSECRET";
	
	
	// 微博授权key
	public static final String WEIBO_APPKEY = "YOUR_WEIBO_APPKEY";
	// 微博授权密钥
	public static final String WEIBO_APPSECRET = "YOUR_WEIBO_APPSECRET";
	
	// 微信授权key
	public static final String WEIXIN_APPKEY = "YOUR_WEIXIN_APPKEY";
	//微信授权密钥
	public static final String WEIXIN_APPSECRET = "YOUR_WEIXIN_APPSECRET";
	
	//秒拍授权key
	public static final String MIAOPAI_APPID = "YOUR_MIAOPAI_APPID";
	//秒拍授权密钥
	public static final String MIAOPAI_APPSECRET = "YOUR_MIAOPAI_APPSECRET";
}
