/*
 * String result codes: "1" means success, "0" means failure, and the four-digit values mark
 * specific error cases for accounts, passwords, tokens, role binding and repeated operations.
 * Callers compare against these constants rather than raw literals.
 */
package com.valrono.prirenix.bean;

public class Code {
	public static final String SUCCESS = "1";
	public static final String FAILED = "0";

	// 手机号不存在
	public static final String ACCOUNT_UNEXIST = "4201";

	// 手机号已存在
	public static final String ACCOUNT_EXIST = "4023";

	public static final String PSWD_ERROR = "4202";
	
	public static final String TOKEN_INVALID = "4001";

	// 该角色已经绑定
	public static final String CODE_ALREADY_BIND = "4210";
	// 该角色已经被其他账号绑定
	public static final String CODE_ALREADY_BIND_OTHER = "4211";
	// 该角色还没被绑定
	public static final String CODE_ALREADY_UNBIND = "4212";

	// 已经收藏过该笔记
	public static final String CODE_NOTE_COLLECTION_REPEAT = "4321";

	// 已经执行过该操作
	public static final String CODE_REPEAT = "7200";
}
