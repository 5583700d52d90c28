/*
 * Error code and HTTP status OSS returns for an invalid access key.
 */
package com.valrono.prirenix.oss;

public class OSSCode {
	/**
	 * AK凭据不合法
	 */
	public static final String CODE_INVALID_ACCESS_KEY = "InvalidAccessKeyId";

	/**
	 * AK凭据是否无效的http状态码
	 */
	public static final int INVALID_ACCESS_KEY_STATUS = 403;
}
