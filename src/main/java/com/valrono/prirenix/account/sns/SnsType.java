/*
 * Holds the string keys that name each supported social platform type.
 */
package com.valrono.prirenix.account.sns;

public class SnsType {
	/** 新浪微博 */
	public static final String SNSTYPE_WEIBO = "weibo";
	/** qq账号 */
	public static final String SNSTYPE_QQ = "qq";
	/** 微信账号 */
	public static final String SNSTYPE_WEIXIN = "weixin";
}
