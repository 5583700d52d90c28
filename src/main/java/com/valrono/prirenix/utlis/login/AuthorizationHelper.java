/*
 * Runs third-party login through the Umeng social SDK. startAuthorization picks the QQ, SINA or
 * WEIXIN platform from a type string and calls getPlatformInfo. That platform's UMAuthListener
 * then copies the returned data map into a fresh userInfo map under this class's common keys. Once
 * an id is found the listener first gets onStartGetPlatformInfo, then onSuccess or onFailed; a
 * null map or missing id goes straight to onFailed. The helper keeps the Activity it was built
 * with.
 */
package com.valrono.prirenix.utlis.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valrono.prirenix.utlis.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录授权
 */
public class AuthorizationHelper {

    /**
     * These are the codes handed to onFailed: 0 for failure, 1 for cancel.
     */
    public static final int CODE_ERROE = 0;
    public static final int CODE_CANCEL = 1; //取消
    public static final int CODE_UNKNOWN = 2; //未知

    /**
     * Common keys of the userInfo map handed to onSuccess, the same for every platform.
     */
    public static final String NICKNAME = "nickname";
    public static final String HEADPHOTO = "headphoto";
    public static final String OPENID = "openid";
    public static final String UID = "uid";
    public static final String ACCESS_TOKEN="token";

    /**
     * Keys read from the Weibo data map; the QQ keys below are the same strings.
     */
    public static final String WEIBO_NICKNAME = "screen_name";
    public static final String WEIBO_HEADPHOTO = "profile_image_url";
    public static final String WEIBO_UID="uid";
    public static final String WEIBO_ACCESS_TOKEN="accessToken";

    /**
     * Keys read from the WeChat data map; the UNIONID string is used both to read the data map and
     * to write userInfo.
     */
    public static final String WEIXIN_NICKNAME = "nickname";
    public static final String WEIXIN_HEADPHOTO = "headimgurl";
    public static final String UNIONID = "unionid";

    public static final String QQ_NICKNAME = "screen_name";
    public static final String QQ_HEADPHOTO = "profile_image_url";

    private static final String TAG="AuthorizationHelper";

    private Activity activity;
    private UMShareAPI umShareAPI;

    public AuthorizationHelper(Activity activity){
        this.activity=activity;
        umShareAPI=UMShareAPI.get(activity);
    }

    /**
     * 开始授权
     *
     * @param type     platform 名字
     * @param listener 监听
     */
    public void startAuthorization(String type, AuthorizationListener listener) {
        // A null listener or an unmatched type does nothing and calls no callback; matching is
        // exact and case-sensitive.
        if (listener != null) {
            if ("qq".equals(type)) {
                startQQ(listener);
            } else if ("weibo".equals(type)) {
                startWeibo(listener);
            } else if ("weixin".equals(type)) {
                startWeixin(listener);
            }
        }
    }

    // 开始授权qq
    private void startQQ(final AuthorizationListener listener) {
        // A new map per request, captured by the callback, so separate authorizations do not share
        // results.
        final Map<String, String> userInfo = new HashMap<>();
        umShareAPI.getPlatformInfo(activity, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                if(data==null){ // 授权失败
                    listener.onFailed(CODE_ERROE, "授权失败！");
                }else {
                    String openid = data.get(OPENID);
                    if(!TextUtils.isEmpty(openid)) {
                        userInfo.put(OPENID, openid); // openid
                        listener.onStartGetPlatformInfo();
                        boolean isSuccess = false;
                        // Profile fields are read only when action is 2; any other action ends in
                        // onFailed right after onStartGetPlatformInfo.
                        if (action == 2&&data != null) {
                            String nickname = data.get(QQ_NICKNAME);
                            String headphoto = data.get(QQ_HEADPHOTO);
                            // For QQ a missing nickname becomes "" and only the head photo decides
                            // success. Example: openid "a", no screen_name, profile_image_url "u",
                            // action 2 gives userInfo {openid:a, nickname:"", headphoto:u} and
                            // onSuccess.
                            nickname=TextUtils.isEmpty(nickname) ? "":nickname; // nickname
                            if(!TextUtils.isEmpty(headphoto)) {
                                userInfo.put(NICKNAME, nickname);
                                userInfo.put(HEADPHOTO, headphoto);
                                isSuccess = true;
                                listener.onSuccess(userInfo);
                            }
                        }
                        if(!isSuccess){
                            listener.onFailed(CODE_ERROE, "授权失败！");
                        }
                    }else{
                        listener.onFailed(CODE_ERROE, "授权失败！");
                    }
                }
            }
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                listener.onFailed(CODE_ERROE, "授权失败！");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                listener.onFailed(CODE_CANCEL, "授权取消！");
                // Logs the cancelled action at info level.
                Log.i("name","==222=="+action);
            }
        });
    }

    // 开始授权微博
    private void startWeibo(final AuthorizationListener listener) {
        final Map<String, String> userInfo = new HashMap<>();
        umShareAPI.getPlatformInfo(activity, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                if(data==null){ // 授权失败
                    listener.onFailed(CODE_ERROE, "授权失败！");
                }else {
                    // openid and uid are both read from the WEIBO_UID key, so they hold the same
                    // value. Success also needs a non-empty accessToken.
                    String openid = data.get(WEIBO_UID); // uid
                    String access_token = data.get(WEIBO_ACCESS_TOKEN); // accessToken
                    String uid = data.get(WEIBO_UID); // uid
                    if(!TextUtils.isEmpty(openid)&&!TextUtils.isEmpty(access_token)&&!TextUtils.isEmpty(uid)) {
                        userInfo.put(OPENID, openid);
                        userInfo.put(ACCESS_TOKEN, access_token);
                        userInfo.put(UID, uid);
                        listener.onStartGetPlatformInfo();
                        boolean isSuccess = false;
                        if (action == 2&&data != null) {
                            // Any exception in this block is swallowed. If it is thrown before
                            // isSuccess is set, onFailed follows; if it is thrown from onSuccess
                            // itself, no further callback is made.
                            try {
                                String nickname = data.get(WEIBO_NICKNAME); // nickname
                                String headphoto = data.get(WEIBO_HEADPHOTO); //headphoto
                                // Unlike QQ, Weibo needs both nickname and head photo to succeed.
                                if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(headphoto)) {
                                    userInfo.put(NICKNAME, nickname);
                                    userInfo.put(HEADPHOTO, headphoto);
                                    isSuccess = true;
                                    listener.onSuccess(userInfo);
                                }
                            }catch(Exception e){}
                        }
                        if(!isSuccess){
                            listener.onFailed(CODE_ERROE, "授权失败！");
                        }
                    }else{
                        listener.onFailed(CODE_ERROE, "授权失败！");
                    }
                }
            }
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                listener.onFailed(CODE_ERROE, "授权失败！");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                listener.onFailed(CODE_CANCEL, "授权取消！");
            }
        });
    }

    // 开始授权微信
    private void startWeixin(final AuthorizationListener listener) {
        final Map<String, String> userInfo = new HashMap<>();
        umShareAPI.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                if(data==null){ // 授权失败
                    listener.onFailed(CODE_ERROE, "授权失败！");
                }else {
                    String openid = data.get(OPENID); // openid
                    if(!TextUtils.isEmpty(openid)) {
                        userInfo.put(OPENID, openid);
                        // The unionid is copied even when absent, so that key may map to null in
                        // userInfo.
                        userInfo.put(UNIONID, data.get(UNIONID));
                        listener.onStartGetPlatformInfo();
                        boolean isSuccess = false;
                        if (action == 2&&data != null) {
                            String nickname = data.get(WEIXIN_NICKNAME); // nickname
                            String headphoto = data.get(WEIXIN_HEADPHOTO); //headphoto
                            // WeChat needs both nickname and head photo; either one empty leads to
                            // onFailed.
                            if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(headphoto)) {
                                userInfo.put(NICKNAME, nickname);
                                userInfo.put(HEADPHOTO, headphoto);
                                isSuccess = true;
                                listener.onSuccess(userInfo);
                            }
                        }
                        if(!isSuccess){
                            listener.onFailed(CODE_ERROE, "授权失败！");
                        }
                    }else{
                        listener.onFailed(CODE_ERROE, "授权失败！");
                    }
                }
            }
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                listener.onFailed(CODE_ERROE, "授权失败！");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                listener.onFailed(CODE_CANCEL, "授权取消！");
            }
        });
    }

    /**
     * Passes the Activity result on to UMShareAPI, which delivers the outcome of an authorization
     * started from this helper to its UMAuthListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        umShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 成功，失败，取消回调
     */
    public interface AuthorizationListener {
        /**
         * Receives the request's userInfo map, filled under the common keys.
         */
        void onSuccess(Map<String, String> userInfo);

        /**
         * code is CODE_ERROE or CODE_CANCEL, each with a fixed message.
         */
        void onFailed(int code, String msg);

        /**
         * Called once the platform has returned an id and before onSuccess or onFailed, for
         * example to show progress.
         */
        void onStartGetPlatformInfo();
    }

}
