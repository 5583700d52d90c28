package com.valrono.prirenix.utlis;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具类, 结果为32位小写十六进制串
 */
public class MD5Utils {

	/**
	 * 字符串(UTF-8)的MD5
	 */
	public static String getStringMD5(String str) {
		MessageDigest digest = newDigest();
		return toHex(digest.digest(str.getBytes(Charset.forName("UTF-8"))));
	}

	/**
	 * 同 getStringMD5, 用于由路径生成文件名
	 */
	public static String getMD5(String str) {
		return getStringMD5(str);
	}

	/**
	 * 流内容的MD5, 读取失败时返回 ""
	 */
	public static String getMD5(InputStream is) {
		MessageDigest digest = newDigest();
		byte[] buffer = new byte[8192];
		try {
			int len;
			while ((len = is.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} catch (IOException e) {
			Log.e("MD5Utils", "getMD5 read failed", e);
			return "";
		}
		return toHex(digest.digest());
	}

	public static String fastGetMD5(InputStream is) {
		return getMD5(is);
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return builder.toString();
	}
}
