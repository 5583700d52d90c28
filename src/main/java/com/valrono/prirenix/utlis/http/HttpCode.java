/*
 * Maps the app's request result codes to short user-facing messages and parses codes from text.
 * Most codes are four-digit values grouped by subject in blocks of a hundred or so (users at 4200,
 * posts at 4300, comments at 4400, private messages at 4500, gifts at 4900, verification codes at
 * 7000). Beside these sit 200 for success and three negative values. A static table filled once at
 * class load backs getMsg, which turns any code without an entry into an empty string. getIntCode
 * goes the other way, turning the text form of a code into an int and falling back to -1.
 */
package com.valrono.prirenix.utlis.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpCode {

    public static final int CODE_SERVER_ERROR = 4000;// 服务器繁忙，请求受理成功，但处理请求异常

    public static final int CODE_TIMEOUT = 4002;// 请求超时

    public static final int CODE_NONCE_USE = 4003; // nonce重复访问

    public static final int CODE_PARAMS_ERROR = 4004; // ErrorCode=4004参数错误

    public static final int CODE_SIGNATURE_ERROR = 4005;// 签名较对失败

    /**
     * Unlike most codes, 400 has no entry in the message table, so getMsg(400) returns an empty
     * string.
     */
    public static final int CODE_SIGNATURE_FAILED = 400;// 400签名验证失败

    public static final int CODE_TOKEN_INVALID = 4001;// 会话已失效

	public static final int CODE_NO_RIGHT = 4009;// 未登录，重新请求token

	public static final int CODE_HAS_NO_RIGHT =5002;// 无权执行这个操作

	/**
	 * 4010 is not put in the table either, so getMsg gives an empty string for it.
	 */
	public static final int CODE_HAS_SENSITIVE_WORD = 4010;// 内容含有敏感词
    
    /**
     * Success has no table entry, so getMsg(CODE_SUCCESS) yields an empty string rather than a
     * message.
     */
    public static final int CODE_SUCCESS = 200;// 成功

    public static final int CODE_NETWORK_UNABLE = -3;// 网络连接异常

    public static final int CODE_DATA_FORMAT_ERROR = -2;// 数据格式异常

    /**
     * -1 is also what getIntCode returns for null, empty or non-numeric text, so a real -1 and
     * unreadable input can't be told apart.
     */
    public static final int CODE_UNKNOWN = -1;// 未知错误

    public static final int CODE_USER_NOTE_EXIST = 4200;// 用户不存在

    public static final int CODE_PHONE_NUM_NOT_EXIST = 4201;// 手机号不存在

    public static final int CODE_PSWD_ERROR = 4202;// 用户名或密码不正确

    public static final int CODE_PHONE_ALRRADY_REGISTED = 4203;// 手机号已经注册

	public static final int CODE_NICK_NAME_EXIST = 4204;// 昵称已存在
    
    public static final int CODE_BIND_REPEAT = 4210;// 请勿重复绑定第三方

    public static final int CODE_ACCOUNT_BIND = 4211;// 账号已绑定

    public static final int CODE_ACCOUNT_UNBIND = 4212;// 该账号未绑定

    public static final int CODE_NOT_REGIST_USER = 4208;// 该用户未注册

    public static final int CODE_FOLLOW_USER_UNEXIST = 4220;// 要关注的人不存在

    public static final int CODE_FOLLOW_USER_REPEAT = 4221;// 您已经关注过该用户

    public static final int CODE_UNFOLLOW_REPEAT = 4222;// 您的关注列表里面没有该用户

    public static final int CODE_ADD_BLACKLIST_USER_UNEXIST = 4230;// 要添加为黑名单的用户不存在

    public static final int CODE_ADD_BLACKLIST_REPEAT = 4231;// 您已经把该用户添加为黑名单了

    public static final int CODE_UNION_UNEXIST = 5000;// 工会不存在

    public static final int CODE_UNION_MEMBER_UNEXIST = 5001;// 不是工会成员

    public static final int CODE_NOTE_UNEXIST = 4300;// 帖子不存在

    public static final int CODE_NOTE_DELETED = 4301;// 帖子已经删除

    public static final int CODE_LIKE_HATE_SELF_NOTE = 4310;// log Post MarkInfo Failed.Can Not
    // Mark OneSelf's Post

    public static final int CODE_LIKE_HATE_NOTE_REPEAT = 4311;// Mark Info Repeat.

    public static final int CODE_COMMENT_UNEXIST = 4400;// 评论不存在

    public static final int CODE_COMMENT_DELETE = 4401;// 评论已经删除

    public static final int CODE_LIKE_HATE_SELF_COMMENT = 4410;// Add LikeorHate info Can Not Mark
    // One Self's Comment.

    public static final int CODE_LIKE_HATE_COMMENT_REPEAT = 4411;// Mark Info Repeat.

    public static final int CODE_PRIVATE_MSG_UNEXIST = 4500;// 私信不存在

    public static final int CODE_PRIVATE_MSG_DELETE = 4501;// 私信已经删除

    public static final int CODE_PRIVATE_MSG_RECEVER_UNEXIST = 4502;// 私信没有接收者或者接收者不存在
    
    /**
     * Neither collection code (4320 and 4321 below) is put in the table, so both map to an empty
     * string.
     */
    public static final int CODE_COLLECTION_SELF_NOTE = 4320;// 不能收藏自己的帖子

	public static final int CODE_COLLECTION_NOTE_REPEAT = 4321;// 您已经收藏过改帖子

    public static final int CODE_GAME_UNEXIST = 4600;// 游戏不存在
    public static final int CODE_DEVICE_INFO_UNEXIST=4601;//设备信息不存在
    public static final int CODE_GAME_FOLLOW_REPEAT = 4621;// 您已经关注过改游戏


    public static final int CODE_MANUCTRE_UNEXIST =4700;// 厂商不存在；

    public static final int CODE_ACTIVE_UNEXIST =4800;// 活动不存在；

    public static final int CODE_GIFT_UNEXIST =4900;// 礼物不存在；

	public static final int CODE_GIFT_NOT_ENOUGH =4902;//礼包不足

	public static final int CODE_GIFT_RECEIVE_REPEAT =4901;//礼包已经领过

	public static final int CODE_TOPIC_UNEXIST =5100;//话题不存在；

    public static final int CODE_TOPIC_REPEAT=5121;//话题已被关注；

    public static final int CODE_FEEDBAC_REPEAT =6000;//已举报过

	public static final int CODE_IDENCOD_UNEXIST =7000;//请重新发送验证码

	public static final int CODE_IDENCOD_ERROR =7001;//验证码错误

	public static final int CODE_IDENCOD_TIMEOUT =7002;//验证码已过期

	public static final int CODE_IDENCOD_GET_ERROR =7003;//获取验证码过于频繁



    /**
     * Lookup table filled once by the static block below and only read afterwards; a code missing
     * from it and a code stored with an empty string both reach callers as empty text.
     */
    private static Map<Integer, String> map = new HashMap<Integer, String>();
    static {
        map.put(CODE_NETWORK_UNABLE, "网络不可用");
        // Server busy, nonce reuse, bad parameters and signature mismatch all share one generic
        // data-error message, so the user can't tell these four apart.
        map.put(CODE_SERVER_ERROR, "数据异常");
        map.put(CODE_TIMEOUT, "请求超时");
        map.put(CODE_NONCE_USE, "数据异常");
        map.put(CODE_PARAMS_ERROR, "数据异常");
        map.put(CODE_SIGNATURE_ERROR, "数据异常");
        map.put(CODE_TOKEN_INVALID, "会话已实效");
        map.put(CODE_NOT_REGIST_USER, "请先注册");
        // Not-logged-in (4009) shares the please-register message with unregistered user (4208).
        map.put(CODE_NO_RIGHT, "请先注册");
        map.put(CODE_USER_NOTE_EXIST, "用户不存在");
        map.put(CODE_PHONE_NUM_NOT_EXIST, "手机号不存在");
        map.put(CODE_PSWD_ERROR, "密码不正确");
        map.put(CODE_PHONE_ALRRADY_REGISTED, "手机号已注册");
		map.put(CODE_NICK_NAME_EXIST, "昵称已存在");
        // Repeat-action codes like this one are stored with an empty message, which getMsg returns
        // exactly as it does for unmapped codes.
        map.put(CODE_BIND_REPEAT, "");
        map.put(CODE_ACCOUNT_BIND, "账号已经绑定");
        map.put(CODE_ACCOUNT_UNBIND, "账号未绑定");
        map.put(CODE_FOLLOW_USER_UNEXIST, "用户不存在");
        map.put(CODE_FOLLOW_USER_REPEAT, "");
        map.put(CODE_UNFOLLOW_REPEAT, "");
        map.put(CODE_ADD_BLACKLIST_USER_UNEXIST, "用户不存在");
        map.put(CODE_ADD_BLACKLIST_REPEAT, "");
        map.put(CODE_NOTE_UNEXIST, "帖子不存在");
        map.put(CODE_NOTE_DELETED, "帖子已经删除");
        map.put(CODE_LIKE_HATE_SELF_NOTE, "不能赞或者踩自己的帖子");
        map.put(CODE_LIKE_HATE_NOTE_REPEAT, "");
        map.put(CODE_COMMENT_UNEXIST, "评论不存在");
        map.put(CODE_COMMENT_DELETE, "评论已经删除");
        map.put(CODE_LIKE_HATE_SELF_COMMENT, "不能赞或者踩自己的评论");
        map.put(CODE_LIKE_HATE_COMMENT_REPEAT, "");
        map.put(CODE_PRIVATE_MSG_UNEXIST, "私信不存在");
        map.put(CODE_PRIVATE_MSG_DELETE, "私信已经删除");
        map.put(CODE_PRIVATE_MSG_RECEVER_UNEXIST, "无效的接收者");
        map.put(CODE_HAS_NO_RIGHT, "权限不够");
        map.put(CODE_UNION_UNEXIST, "工会不存在");
        map.put(CODE_UNION_MEMBER_UNEXIST, "不是工会成员");
		map.put(CODE_GAME_UNEXIST, "游戏不存在");
        map.put(CODE_GAME_FOLLOW_REPEAT,"");
        map.put(CODE_DEVICE_INFO_UNEXIST,"");
        map.put(CODE_MANUCTRE_UNEXIST,"");
        map.put(CODE_ACTIVE_UNEXIST,"活动已结束");
        map.put(CODE_GIFT_UNEXIST,"礼包已过时");
        map.put(CODE_GIFT_RECEIVE_REPEAT,"");
        map.put(CODE_GIFT_NOT_ENOUGH,"没有礼包啦");
        map.put(CODE_TOPIC_UNEXIST,"话题不存在");
        map.put(CODE_TOPIC_REPEAT,"");
        map.put(CODE_FEEDBAC_REPEAT,"已经举报过啦");
        map.put(CODE_IDENCOD_UNEXIST,"请重新发送验证码");
        map.put(CODE_IDENCOD_ERROR,"验证码错误,请重新获取");
        // An expired verification code gets the same text as a wrong one, so the user sees one
        // prompt to fetch a new code for both cases.
        map.put(CODE_IDENCOD_TIMEOUT,"验证码错误,请重新获取");
        map.put(CODE_IDENCOD_GET_ERROR,"请勿平获取验证码");
    }

    /**
     * A null from the map (no entry) is turned into an empty string, so callers never receive
     * null. For example, getMsg(4300) gives the post-not-found text and getMsg(12345) gives "".
     */
    public static String getMsg(int errCode) {
        String result = map.get(errCode);
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Parses the text form of a code; for example, "4004" gives 4004. Null or empty text skips
     * parsing. Any text Integer.parseInt rejects, such as " 4004" with a space or "abc", is caught
     * and leaves the default.
     */
    public static int getIntCode(String err) {
        // Default equals CODE_UNKNOWN.
        int errCode = -1;
        if (!TextUtils.isEmpty(err)) {
            try {
                errCode = Integer.parseInt(err);
            } catch (Exception e) {
            }
        }
        return errCode;
    }


}
