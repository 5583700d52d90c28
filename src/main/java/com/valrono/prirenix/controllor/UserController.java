/*
 * Handles user-related server calls: fetching profiles and counts, following and blocking users,
 * verification codes, login, registration, password reset, profile edits, online/offline reporting
 * and finding friends from contacts or Weibo. Each request goes through ClientUtils with a
 * callback, and results are written into the shared UserExtInfoCache and UserInfoCache before
 * listeners hear about them; getData and getInfoData later read those caches. The Uri-taking
 * methods read their inputs from query parameters, and most of them also look up a callback object
 * with ObjectConfig.getObject under the "callback" key. Login, registration and the registration
 * code first wait on a background thread until AccountManager reports an available account, then
 * continue on the main thread. Follow and block results also update StateManager, DataNotifier
 * data and the recommendation list, then call notifyDataSetChange.
 */
package com.valrono.prirenix.controllor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountInfo;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.bean.sumrecord.SumRecord;
import com.valrono.prirenix.bean.sumrecord.SumRecordBean;
import com.valrono.prirenix.bean.user.Banner;
import com.valrono.prirenix.bean.user.BannerBean;
import com.valrono.prirenix.bean.user.BlockListBean;
import com.valrono.prirenix.bean.user.ConfigureBean;
import com.valrono.prirenix.bean.user.CountBean;
import com.valrono.prirenix.bean.user.FindUserResult;
import com.valrono.prirenix.bean.user.LoginBean;
import com.valrono.prirenix.bean.user.OnLineBean;
import com.valrono.prirenix.bean.user.PhotoBean;
import com.valrono.prirenix.bean.user.RegisterBean;
import com.valrono.prirenix.bean.user.RelationBean;
import com.valrono.prirenix.bean.user.UpdateBannerBean;
import com.valrono.prirenix.bean.user.UserBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.bean.user.UserInfo;
import com.valrono.prirenix.cache.UserExtInfoCache;
import com.valrono.prirenix.cache.UserInfoCache;
import com.valrono.prirenix.data.UpdateUserInfoData;
import com.valrono.prirenix.database.core.CoreCache;
import com.valrono.prirenix.manager.CreditManager;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.utlis.BeanUtils;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.http.ClientUtils.RequestCallback;
import com.valrono.prirenix.utlis.http.HttpCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息控制器
 */
public class UserController extends Controller {
    private static final String TAG = "UserController";
    /**
     * Single shared instance, created lazily by getInstance; the private constructor leaves
     * getInstance as the only way to obtain a controller.
     */
    private static UserController userController;

    /**
     * Query-parameter keys: USERID and FOLLOW are read by followUser, USERID by blackUser;
     * TYPE_FOLLOWS and TYPE_FUNS are the two values getFollowsOrFuns compares its type argument
     * against to pick an endpoint; WEIBO is the sns type getSinaUids passes to getFindBySinaUids.
     */
    public static final String USERID = "id";
    public static final String TYPE = "type";
    public static final String TYPE_FOLLOWS = "follows";
    public static final String TYPE_FUNS = "funs";
    public static final String FOLLOW = "follow";
    public static final String QQ = "qq";
    public static final String WEIBO = "weibo";
    public static final String WEIXIN = "weixin";

    /**
     * Compared with the integer parsed from the "black" query parameter in blackUser; the parsed
     * value itself is also what goes into the block URL.
     */
    public static final int BLACK_REMOVE_BLACK = 0;
    public static final int BLACK_ADD_BLACK = 1;
    /**
     * Page size getFollowsOrFuns sends with every follows or fans page request.
     */
    public static final int PAGE_SIZE = 20;// 每页显示条数
    /**
     * Keys under which updateBanner and updatePhoto read the image URL and its bucket from the
     * Uri.
     */
    public static final String PARAM_BUCKET = "bucket";
    public static final String PARAM_IMG_URL = "bannerurl";
    public static final String CONFIGURE_PM = "pm";
    public static final String CONFIGURE_AT = "at";
    /**
     * Profile data is kept in two caches keyed by user id: UserInfo objects here, read back
     * through getInfoData, and UserExtInfo objects in userExtCache, read back through getData;
     * getUserById and getUserByName fill both.
     */
    private static UserInfoCache userInfoCache = UserInfoCache.getInstance();// 用户信息缓存
    private UserExtInfoCache userExtCache = UserExtInfoCache.getInstance();// 用户扩展信息缓存

    /**
     * Each of these strings is the name of one of the public (Context, Uri) methods in this class,
     * twelve in all.
     */
    public static final String FUNC_UPDATE_USERINFO = "updateUserInfo"; // 更新用户信息
    public static final String FUNC_UPDATE_PHOTO = "updatePhoto"; // 更换头像
    public static final String FUNC_UPDATE_BANNER = "updateBanner"; // 更换背景
    public static final String FUNC_GET_REGIST_VERIFY = "getRegistVerifyCode"; // 注册验证码
    public static final String FUNC_GET_RESET_PASSWORD_VERIFY = "getResetPasswordVerifyCode"; // 重置密码验证码
    public static final String FUNC_RESET_PASSWORD = "resetPassword"; // 重置密码
    public static final String FUNC_FOLLOW_USER = "followUser"; // 加关注
    public static final String FUNC_BLACK_USER = "blackUser"; // 加黑
    public static final String FUNC_REGIST = "regist"; // 注册
    public static final String FUNC_LOGIN = "login"; // 登陆
    public static final String FUNC_GET_BIND_VERIFY_CODE = "getBindPhoneVerifyCode"; // 绑定手机验证码
    public static final String FUNC_BIND_PHONE = "bindPhone"; // 绑定手机

    /**
     * Phone numbers and usernames read under these keys have spaces removed in most methods before
     * validation, so "12 34" and "1234" are treated the same.
     */
    public static final String PARAM_PHONE_NUMBER = "phone_number"; // phone
    public static final String PARAM_VERIFY_CODE = "verify_code"; // verify code
    public static final String PARAM_USER_NAME = "username";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_BLACK = "black";

    /**
     * Returns the lazily created instance, so every caller shares the same userExtCache and the
     * data cached by earlier requests.
     */
    public static UserController getInstance() {
        if (userController == null) {
            userController = new UserController();
        }
        return userController;
    }

    private UserController() {
    }

    /**
     * 根据用户ID获取用户信息：调用接口获取用户的扩展信息和用户信息，按照ID缓存在本地，再获取各项计数
     *
     * @param userId
     * @param onDataCallback
     */
    public void getUserById(final long userId, final RequestCallback<Long> onDataCallback) {

        // Fetches the profile, caches both parts under userId, then chains to getAllCount; the
        // caller's onSuccess fires only after the counts arrive and receives just the id, so it
        // must read the data back with getData or getInfoData. Exceptions thrown while setting up
        // the request are printed and the callback is not invoked.
        try {
            String url = CommonUrl.getUserInfoUrl(userId);
            ClientUtils.get(context, url, new RequestCallback<UserBean>() {
                @Override
                public void onSuccess(UserBean userBean) {
                    UserExtInfo userExtInfo = userBean.getUserExt();
                    UserInfo userInfo = userBean.getUser();

                    // The extended info must be in the cache before getAllCount runs, because
                    // getAllCount reads this same entry back to merge the counts into it.
                    userExtCache.add(userId, userExtInfo);
                    userInfoCache.add(userId, userInfo);

                    getAllCount(userId, onDataCallback);
                }

                @Override
                public void onFailed(int statusCode, String errMsg) {
                    onDataCallback.onFailed(statusCode, errMsg);
                }
            }, UserBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as getUserById, but the caller only has a name, so the id used for caching and
     * counting comes from the returned UserInfo.
     */
    public void getUserByName(String userName, final RequestCallback<Long> onDataCallback) {
        String url = CommonUrl.getUserInfoUrl(userName);
        ClientUtils.get(url, new RequestCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                UserExtInfo userExtInfo = userBean.getUserExt();
                UserInfo userInfo = userBean.getUser();
                long userId = userInfo.getUserId();

                userExtCache.add(userId, userExtInfo);
                userInfoCache.add(userId, userInfo);

                getAllCount(userId, onDataCallback);
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                onDataCallback.onFailed(statusCode, errMsg);
            }
        }, UserBean.class);
    }

    /**
     * Merges the collection count and followed-game count into the cached UserExtInfo and then
     * reports success with the id. If no entry is cached for userId, the counts are dropped and
     * neither onSuccess nor onFailed is called.
     */
    private void getAllCount(final long userId, final RequestCallback<Long> onDataCallback) {
        String url = CommonUrl.getAllCountUrl(userId);
        ClientUtils.get(url, new RequestCallback<CountBean>() {

            @Override
            public void onSuccess(CountBean data) {
                // Reads the entry stored by getUserById or getUserByName just before this request
                // was sent.
                UserExtInfo userExtInfo = userExtCache.get(userId);

                if (userExtInfo != null) {
                    userExtInfo.setCollectionCount(data.getCollectionNoteCount());
                    userExtInfo.setFollowsGameCount(data.getFollowsGameCount());

                    onDataCallback.onSuccess(userId);
                }
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                onDataCallback.onFailed(statusCode, errMsg);
            }
        }, CountBean.class);
    }

    /**
     * 获取 关注 或者 粉丝
     *
     * @param type            关注 or 粉丝
     * @param pageNum         页号
     * @param userId          用户ID
     * @param requestCallback 结果回调函数
     */
    public void getFollowsOrFuns(String type, final int pageNum, long userId,
                                 final RequestCallback<List<Long>> requestCallback) {

        // With a null callback nothing is requested at all. The type must equal TYPE_FOLLOWS or
        // TYPE_FUNS for an endpoint to be chosen, and each page holds up to PAGE_SIZE entries.
        if (requestCallback != null) {
            try {
                String url = "";
                if (TYPE_FOLLOWS.equals(type)) {
                    url = CommonUrl.getFollowsUrl(userId, pageNum, PAGE_SIZE);
                } else if (TYPE_FUNS.equals(type)) {
                    url = CommonUrl.getFunsUrl(userId, pageNum, PAGE_SIZE);
                }
                ClientUtils.get(context, url, new RequestCallback<RelationBean>() {

                    @Override
                    public void onSuccess(RelationBean relationBean) {
                        // Every returned user is cached first, then only its id is collected; the
                        // callback receives the ids in server order and resolves them through
                        // getData, which also applies the current follow flag.
                        List<UserExtInfo> userExtInfos = relationBean.getUserExts();
                        List<Long> ids = new ArrayList<Long>(userExtInfos.size());
                        for (UserExtInfo userExtInfo : userExtInfos) {
                            addToCache(userExtInfo);
                            long userId = userExtInfo.getUserId();
                            ids.add(userId);
                        }
                        requestCallback.onSuccess(ids);
                    }

                    @Override
                    public void onFailed(int statusCode, String errMsg) {
                        requestCallback.onFailed(statusCode, errMsg);
                    }
                }, RelationBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 加关注或取消关注
     *
     * @param uri
     */
    public void followUser(final Context context, Uri uri) {
        // When nobody is logged in, the login screen is opened and no request is sent. Otherwise
        // the Uri supplies the target id and the follow flag; Boolean.parseBoolean yields false
        // for anything other than "true" in any case, so a missing follow parameter means
        // unfollow. A missing or non-numeric id makes Long.parseLong throw, which is logged below.
        AccountManager accMgr = AccountManager.getInsatnce();

        if (!accMgr.getAccountInfo().isLoginUser()) {
            CommonUtils.openLoginRegisteActiviy(context);
        } else {
            try {
                final long userId = Long.parseLong(uri.getQueryParameter(USERID));
                final boolean follow = Boolean.parseBoolean(uri.getQueryParameter(FOLLOW));
                String url = CommonUrl.getAddOrCancleFollowUrl(userId, follow);
                ClientUtils.post(url, new RequestCallback<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean bean) {
                        followSuccess();
                    }

                    @Override
                    public void onFailed(int statusCode, String errMsg) {
                        // A failure with this status code is handled exactly like a success; any
                        // other failure is dropped without a toast or callback.
                        if (statusCode == 4221
                                || statusCode == 4221) {
                            followSuccess();
                        }
                    }

                    // Applies the follow change locally once the server accepts it: the
                    // DataNotifier entry, the "userFollow" state, the logged-in user's follow
                    // count and the target's fans count. Example: following a user whose cached
                    // funsCount is 10 while the viewer's followCount is 3 leaves 11 and 4;
                    // unfollowing takes them back to 10 and 3. Counts are only changed for users
                    // already present in userExtCache.
                    private void followSuccess() {
                        UserExtInfo loginUser = userExtCache.get(AccountManager.getInsatnce().getAccountInfo()
                                .getUserId());
                        UserExtInfo extInfo = userExtCache.get(userId);
                        if (follow) {
                            addData(DataNotifier.TYPE_ATTENTION_USER, userId);
                            // getData rebuilds each user's isFollow flag from this "userFollow"
                            // state, so updating it here keeps every later getData result in step
                            // with the follow.
                            StateManager.getInstance().addChangedState("userFollow", userId);
                            if (loginUser != null) {
                                loginUser.setFollowCount(loginUser.getFollowCount() + 1);
                            }
                            if (extInfo != null) {
                                extInfo.setFunsCount(extInfo.getFunsCount() + 1);
                            }
                            ToastUtils.showSuccess(R.string.usre_followed_success);
                            // 统计关注
                            EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY,
                                    "followUser");
                        } else {
                            deleteData(DataNotifier.TYPE_ATTENTION_USER, userId);
                            StateManager.getInstance().removeChangedState("userFollow", userId);
                            if (loginUser != null) {
                                loginUser.setFollowCount(loginUser.getFollowCount() - 1);
                            }
                            if (extInfo != null) {
                                extInfo.setFunsCount(extInfo.getFunsCount() - 1);
                            }
                            ToastUtils.showSuccess(R.string.usre_unfollowed_success);
                        }
                        // Listeners of this controller are told first, then the discovery list is
                        // adjusted through checkNotifyDiscovery.
                        notifyDataSetChange();
                        checkNotifyDiscovery(userId, follow);
                    }

                    private void checkNotifyDiscovery(long userId, boolean follow) {
                        // Looks up this user's entry in the recommendation data kept by
                        // CommonController under the "recommend_3" key; its fans count moves by
                        // one in the same direction as the follow, and CommonController's
                        // listeners are notified only when an entry exists.
                        RecommendInfo info = CommonController.getInstance().getRecommendInfo("recommend_3", userId);
                        if (info != null) {
                            if (follow) {
                                info.setFunsCount(info.getFunsCount() + 1);
                            } else {
                                info.setFunsCount(info.getFunsCount() - 1);
                            }
                        }

                        if (info != null) {
                            CommonController.getInstance().notifyDataSetChange();
                        }
                    }
                }, CommonBean.class);
            } catch (Exception e) {
                Log.i(TAG, "followUser failed", e);
            }
        }
    }

    /**
     * <pre>
     * 绑定手机需要的验证码接口
     * </pre>
     *
     * @param context
     * @param uri
     */
    public void getBindPhoneVerifyCode(final Context context, final Uri uri) {
        // The progress indicator is shown before validation. An empty or badly formatted number
        // stops here with a toast, and a registered callback gets onFailed with -1 and an empty
        // message. Here the number is used as given, with no space removal.
        try {
            ToastUtils.showProgress();
            String phoneNum = uri.getQueryParameter(PARAM_PHONE_NUMBER);
            String url = CommonUrl.getBindIdenCodeUrl();

            // The caller registers its callback object with ObjectConfig and passes only its key
            // in the Uri; when nothing is found under that key, callback stays null and only
            // toasts report the outcome.
            final OnDataCallback callback = (OnDataCallback) ObjectConfig.getObject(uri
                    .getQueryParameter("callback"));

            // TextUtils.isEmpty is true for both null and "", so a missing phone_number parameter
            // also ends here.
            if (TextUtils.isEmpty(phoneNum)) {
                if (callback != null)
                    callback.onFailed(-1, "");
                ToastUtils.showFail(R.string.user_name_not_null);
                return;
            }

            if (!CommonUtils.isPhoneNum(phoneNum)) {
                if (callback != null)
                    callback.onFailed(-1, "");
                ToastUtils.showFail(R.string.phone_number_format_error);
                return;
            }

            RequestParams params = ParameterUtils.getIdenCodeParams(phoneNum);
            ClientUtils.post(url, params, new RequestCallback<CommonBean>() {

                @Override
                public void onSuccess(CommonBean commonBean) {
                    if (callback != null) {
                        callback.onSuccess(commonBean);
                    }
                    ToastUtils.dismissProgress();
                }

                @Override
                public void onFailed(int statusCode, String errMsg) {
                    Log.i(TAG, "getBindPhoneVerifyCode failed code:" + statusCode + "msg:" + errMsg);
                    if (callback != null) {
                        callback.onFailed(statusCode, errMsg);
                    }
                }
            }, CommonBean.class);
        } catch (Exception e) {
            Log.i(TAG, "getBindPhoneVerifyCode failed", e);
            ToastUtils.dismissProgress();
        }
    }

    /**
     * When AccountManager does not report an available account yet, a background thread blocks in
     * join() until it settles, then hands control back to the main thread to retry. If the account
     * is still unavailable, the callback (when present) gets -1 with the get_verify_code_fail text
     * and the progress indicator is dismissed.
     */
    public void getRegistVerifyCode(final Context context, final Uri uri) {
        final OnDataCallback callback = (OnDataCallback) ObjectConfig.getObject(uri
                .getQueryParameter("callback"));
        ToastUtils.showProgress();
        boolean available = AccountManager.getInsatnce().getAccountInfo().isAvailable();
        if (available) {
            doGetVerifyCode(context, uri, callback);
        } else {
            new Thread() {
                @Override
                public void run() {
                    // join() blocks, which is why it runs on its own thread rather than on the
                    // caller's thread.
                    AccountManager.getInsatnce().join();

                    // Posting to the main-thread handler puts the availability recheck, the toasts
                    // and the request back on the main thread.
                    CommonUtils.getMainThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            boolean available = AccountManager.getInsatnce().getAccountInfo().isAvailable();
                            if (available) {
                                doGetVerifyCode(context, uri, callback);
                            } else {
                                // The callback may be null, as on the other paths in this method.
                                if (callback != null)
                                    callback.onFailed(-1, context.getString(R.string.get_verify_code_fail));
                                ToastUtils.dismissProgress();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Removes spaces from the number, checks it is non-empty and in phone format, then posts it to
     * the registration code endpoint. Validation failures toast and give a registered callback -1
     * with an empty message; a success also records a "verification_code_click" event before the
     * progress indicator is dismissed.
     */
    private void doGetVerifyCode(final Context context, final Uri uri, final OnDataCallback callback) {
        try {
            String phoneNum = uri.getQueryParameter(PARAM_PHONE_NUMBER);
            if (null != phoneNum) {
                phoneNum = phoneNum.replaceAll(" ", "");
            }
            String url = CommonUrl.getRegisterIdenCodeUrl();
            RequestParams params = ParameterUtils.getIdenCodeParams(phoneNum);

            if (TextUtils.isEmpty(phoneNum)) {
                if (callback != null)
                    callback.onFailed(-1, "");
                ToastUtils.showFail(R.string.user_name_not_null);
                return;
            }

            if (!CommonUtils.isPhoneNum(phoneNum)) {
                if (callback != null)
                    callback.onFailed(-1, "");
                ToastUtils.showFail(R.string.phone_number_format_error);
                return;
            }

            ClientUtils.post(url, params, new RequestCallback<CommonBean>() {

                @Override
                public void onSuccess(CommonBean commonBean) {
                    if (callback != null)
                        callback.onSuccess(commonBean);
                    // 统计获取验证码
                    EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE,
                            "verification_code_click");
                    ToastUtils.dismissProgress();
                }

                @Override
                public void onFailed(int statusCode, String errMsg) {
                    Log.i(TAG, "getRegistVerifyCode failed code:" + statusCode + "msg:" + errMsg);
                    if (callback != null)
                        callback.onFailed(statusCode, errMsg);
                }
            }, CommonBean.class);
        } catch (Exception e) {
            Log.i(TAG, "getBindPhoneVerifyCode failed", e);
        }
    }

    /*
     * 获取重置密码验证码
     */
    public void getResetPasswordVerifyCode(Context context, final Uri uri) {
        // Same steps as doGetVerifyCode but against the reset-password endpoint and without
        // waiting for the account; the progress indicator is shown before validation and the
        // callback comes from the Uri's "callback" key.
        try {
            ToastUtils.showProgress();
            String phoneNum = uri.getQueryParameter(PARAM_PHONE_NUMBER);
            if (null != phoneNum) {
                phoneNum = phoneNum.replaceAll(" ", "");
            }
            String url = CommonUrl.getResetPwdIdenCodeUrl();
            RequestParams params = ParameterUtils.getIdenCodeParams(phoneNum);
            final OnDataCallback callback = (OnDataCallback) ObjectConfig.getObject(uri
                    .getQueryParameter("callback"));

            if (TextUtils.isEmpty(phoneNum)) {
                if (callback != null)
                    callback.onFailed(-1, "");
                ToastUtils.showFail(R.string.user_name_not_null);
                return;
            }

            if (!CommonUtils.isPhoneNum(phoneNum)) {
                if (callback != null)
                    callback.onFailed(-1, "");
                ToastUtils.showFail(R.string.phone_number_format_error);
                return;
            }

            ClientUtils.post(url, params, new RequestCallback<CommonBean>() {

                @Override
                public void onSuccess(CommonBean commonBean) {
                    if (callback != null)
                        callback.onSuccess(commonBean);
                    ToastUtils.dismissProgress();
                    // 统计获取验证码
                    EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE,
                            "verification_code_click");
                }

                @Override
                public void onFailed(int statusCode, String errMsg) {
                    Log.i(TAG, "getRegistVerifyCode failed code:" + statusCode + "msg:" + errMsg);
                    if (callback != null)
                        callback.onFailed(statusCode, errMsg);
                }
            }, CommonBean.class);
        } catch (Exception e) {
            Log.i(TAG, "getBindPhoneVerifyCode failed", e);
            ToastUtils.dismissProgress();
        }
    }

    /**
     * 绑定手机接口
     *
     * @param context
     * @param uri
     */
    public void bindPhone(final Context context, final Uri uri) {
        // Sends the space-stripped number and verification code without local validation and
        // without any caller callback. Success shows a toast; on failure the status code is mapped
        // through HttpCode.getMsg, and the generic bind_phone_fail text is used when that gives
        // nothing.
        try {
            ToastUtils.showProgress();
            String phoneNum = uri.getQueryParameter(PARAM_PHONE_NUMBER);
            if (null != phoneNum) {
                phoneNum = phoneNum.replaceAll(" ", "");
            }
            String verifyCode = uri.getQueryParameter(PARAM_VERIFY_CODE);

            String url = CommonUrl.getUpdatePhoneNumUrl();
            RequestParams params = ParameterUtils.getUpdatePhoneNumParams(phoneNum, verifyCode);
            ClientUtils.post(url, params, new RequestCallback<CommonBean>() {

                @Override
                public void onSuccess(CommonBean commonBean) {
                    ToastUtils.showSuccess(R.string.bind_phone_text);
                }

                @Override
                public void onFailed(int statusCode, String errMsg) {
                    Log.i(TAG, "bindPhone failed code:" + statusCode + "msg:" + errMsg);
                    String msg = HttpCode.getMsg(statusCode);
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showFail(msg);
                    } else {
                        ToastUtils.showFail(R.string.bind_phone_fail);
                    }
                }
            }, CommonBean.class);
        } catch (Exception e) {
            Log.i(TAG, "bindPhone failed", e);
            ToastUtils.dismissProgress();
        }
    }

    /**
     * Reads the credentials, validates them, obtains a device id and then hands off to appLogin,
     * which may wait for the account before doLogin posts the request. Both the caller's callback
     * and toasts report the outcome.
     */
    public void login(final Context context, final Uri uri) {
        try {
            ToastUtils.showProgress();
            String loginUrl = CommonUrl.getLoginUrl();
            String username = uri.getQueryParameter(PARAM_USER_NAME);
            if (null != username) {
                username = username.replaceAll(" ", "");
            }
            final String password = uri.getQueryParameter(PARAM_PASSWORD);

            final LoginCallback callback;
            // The instanceof check turns a missing key or an object of another type into a null
            // callback rather than a ClassCastException.
            Object obj = ObjectConfig.getObject(uri.getQueryParameter("callback"));
            if (obj instanceof LoginCallback) {
                callback = (LoginCallback) obj;
            } else {
                callback = null;
            }
            // The checks report a failure to the callback only when one is registered; the toast
            // is shown either way.
            boolean canLogin = checkLonginParams(context, username, password, callback);

            if (canLogin) {
                // The device id is taken from preferences when present; when empty, initOneSDK is
                // asked for one asynchronously and the login continues from its callback, or fails
                // with the network message if none can be obtained.
                String deviceId = PreferenceUtils.getDeviecId(context);
                if (!TextUtils.isEmpty(deviceId)) {
                    RequestParams params = ParameterUtils.getLoginParams(username, password, deviceId);
                    appLogin(loginUrl, params, username, callback);
                } else {
                    // username is reassigned above, so it cannot be captured directly by the
                    // anonymous class; these final copies carry the values into it.
                    final String finalPassword = password;
                    final String finalUsername = username;
                    final LoginCallback finalCallback = callback;
                    PrireNixApp.INSATNCE.initOneSDK(new PrireNixApp.DeviceIdCallback() {
                        @Override
                        public void onSuccess(String deviceId) {
                            RequestParams params = ParameterUtils.getLoginParams(finalUsername, finalPassword,
                                    deviceId);
                            appLogin(loginUrl, params, finalUsername, finalCallback);
                        }

                        @Override
                        public void onFailed() {
                            if (finalCallback != null)
                                finalCallback.onFailed(context.getString(R.string.network_failed_msg));
                            ToastUtils.showFail(R.string.login_fail);
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "login error ", e);
        }
    }

    /**
     * Sends the login at once when the account is available; otherwise waits in
     * AccountManager.join() on a background thread, rechecks on the main thread, and on failure
     * only tells the callback, using the login_error text.
     */
    private void appLogin(final String url, final RequestParams params, final String phone,
                          final LoginCallback callback) {
        boolean available = AccountManager.getInsatnce().getAccountInfo().isAvailable();
        if (!available) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AccountManager.getInsatnce().join();

                    CommonUtils.getMainThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            boolean available = AccountManager.getInsatnce().getAccountInfo().isAvailable();

                            if (available) {
                                doLogin(url, params, phone, callback);
                            } else {
                                if (callback != null) {
                                    callback.onFailed(PrireNixApp.INSATNCE.getResources().getString(
                                            R.string.login_error));
                                }
                            }
                        }
                    });
                }
            }).start();
        } else {
            doLogin(url, params, phone, callback);
        }
    }

    /**
     * On success the callback runs first, then the token and extended info become the current
     * account, so callback code that reads AccountManager still sees the state from before this
     * login. After that the follow and collection sets are seeded, the user is cached and the
     * credit is set.
     */
    private void doLogin(String url, RequestParams params, final String phone, final LoginCallback callback) {
        ClientUtils.post(url, params, new RequestCallback<LoginBean>() {

            @Override
            public void onSuccess(LoginBean loginBean) {
                if (callback != null)
                    callback.onSuccess();
                // 加载账户
                AccountManager.getInsatnce().setAccountInfo(loginBean.getToken(), loginBean.getUserExt());
                AccountManager.getInsatnce().setPhone(phone);

                // 设置关注话题，用户
                StateManager stateManager = StateManager.getInstance();
                // These four sets come from the login response; "userFollow" is the state getData
                // and followUser read and update, so it must be filled before any user list is
                // shown.
                stateManager.addChangedState("topicFollow", loginBean.getTopicFollows());
                stateManager.addChangedState("userFollow", loginBean.getUserFollows());
                stateManager.addChangedState("gameFollow", loginBean.getGameFollows());
                stateManager.addChangedState("noteCollection", loginBean.getNoteCollections());

                UserExtInfoCache.getInstance().add(loginBean.getUserId(), loginBean.getUserExt());
                CreditManager.getInstance().setCredit(loginBean.getUserExt().getCredit());
                // 统计登录
                EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY,
                        "phone_num_login");
                ToastUtils.dismissProgress();
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                if (callback != null)
                    callback.onFailed(errMsg);
                // A known status code is turned into its message through HttpCode.getMsg; when
                // that yields an empty string the generic login_fail text is shown.
                String msg = HttpCode.getMsg(statusCode);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showFail(msg);
                } else {
                    ToastUtils.showFail(R.string.login_fail);
                }
            }

        }, LoginBean.class);
    }

    /**
     * Follows the same path as login, adding the verification code to the checks and to the
     * request, and continuing through appRegist and doRegist.
     */
    public void regist(final Context context, final Uri uri) {
        try {
            ToastUtils.showProgress();
            String registerUrl = CommonUrl.getRegisterUrl();
            String username = uri.getQueryParameter(PARAM_USER_NAME);
            if (null != username) {
                username = username.replaceAll(" ", "");
            }
            final String password = uri.getQueryParameter(PARAM_PASSWORD);
            String verifyCode = uri.getQueryParameter(PARAM_VERIFY_CODE);
            final LoginCallback callback;
            Object obj = ObjectConfig.getObject(uri.getQueryParameter("callback"));
            if (obj instanceof LoginCallback) {
                callback = (LoginCallback) obj;
            } else {
                callback = null;
            }
            // Fails on the first problem in the order username, password, then verification code;
            // only that one problem is toasted and passed to the callback.
            boolean canRegist = checkRegistParams(context, username, password, verifyCode, callback);

            if (canRegist) {
                String deviceId = PreferenceUtils.getDeviecId(context);
                if (!TextUtils.isEmpty(deviceId)) {
                    RequestParams params = ParameterUtils.getRegisterParams(username, password, verifyCode, deviceId);
                    appRegist(registerUrl, params, username, callback);
                } else {
                    final LoginCallback finalCallback = callback;
                    final String finalUsername = username;
                    PrireNixApp.INSATNCE.initOneSDK(new PrireNixApp.DeviceIdCallback() {
                        @Override
                        public void onSuccess(String device) {
                            RequestParams params = ParameterUtils.getRegisterParams(finalUsername, password,
                                    verifyCode, device);
                            appRegist(registerUrl, params, finalUsername, finalCallback);
                        }

                        @Override
                        public void onFailed() {
                            if (finalCallback != null)
                                finalCallback.onFailed(context.getString(R.string.network_failed_msg));
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "regist", e);
        }
    }

    /**
     * Same wait-for-account pattern as appLogin; when the account is still unavailable after
     * join(), the callback gets the regist_fail text.
     */
    private void appRegist(final String registerUrl, final RequestParams params, final String phone,
                           final LoginCallback callback) {
        boolean available = AccountManager.getInsatnce().getAccountInfo().isAvailable();
        if (!available) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AccountManager.getInsatnce().join();

                    CommonUtils.getMainThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {

                            boolean available = AccountManager.getInsatnce().getAccountInfo().isAvailable();

                            if (available) {
                                doRegist(registerUrl, params, phone, callback);
                            } else {
                                if (callback != null) {
                                    callback.onFailed(PrireNixApp.INSATNCE.getResources().getString(
                                            R.string.regist_fail));
                                }
                            }
                        }
                    });
                }
            }).start();
        } else {
            doRegist(registerUrl, params, phone, callback);
        }
    }

    /**
     * On success the callback fires, the returned token and extended info become the current
     * account, the joined user is cleared, the user is cached, the progress indicator is
     * dismissed, the phone is stored and a "phone_num_registe" event is recorded. On failure the
     * server's own errMsg is toasted, or regist_fail when it is empty.
     */
    private void doRegist(final String registerUrl, final RequestParams params, final String phone,
                          final LoginCallback callback) {
        ClientUtils.post(registerUrl, params, new RequestCallback<RegisterBean>() {
            @Override
            public void onSuccess(RegisterBean registerBean) {
                if (callback != null)
                    callback.onSuccess();
                AccountManager.getInsatnce().setAccountInfo(registerBean.getToken(), registerBean.getUserExt());
                AccountManager.getInsatnce().clearJoinUser();
                UserExtInfoCache.getInstance().add(registerBean.getUserId(), registerBean.getUserExt());
                ToastUtils.dismissProgress();
                AccountManager.getInsatnce().setAccountInfo(registerBean.getToken(), registerBean.getUserExt());
                AccountManager.getInsatnce().setPhone(phone);

                // 统计注册
                EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, "phone_num_registe");
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                if (callback != null)
                    callback.onFailed(errMsg);
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showFail(errMsg);
                } else {
                    ToastUtils.showFail(R.string.regist_fail);
                }
            }
        }, RegisterBean.class);
    }


    /**
     * Runs checkLonginParams first, so a username or password error is reported there and the
     * verification code is not checked at all.
     */
    private boolean checkRegistParams(final Context context, String username, final String password,
                                      String verifyCode, final LoginCallback callback) {
        boolean result = false;
        if (checkLonginParams(context, username, password, callback)) {
            if (TextUtils.isEmpty(verifyCode)) {
                if (callback != null)
                    callback.onFailed(context.getString(R.string.verify_code_not_null));
                ToastUtils.showFail(R.string.verify_code_not_null);
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Checks in this order: username present, username in phone format, password present, password
     * at least 6 characters, password accepted by CommonUtils.isPswd. Only the first failure is
     * reported. Example: username "abc" fails the format check and the password is never looked
     * at; a valid username with password "12345" fails the length check.
     */
    private boolean checkLonginParams(final Context context, final String username, final String password,
                                      final LoginCallback callback) {
        boolean result = false;
        if (TextUtils.isEmpty(username)) {
            if (callback != null)
                callback.onFailed(context.getString(R.string.user_name_not_null));
            ToastUtils.showFail(R.string.user_name_not_null);
        } else if (!CommonUtils.isPhoneNum(username)) {
            if (callback != null)
                callback.onFailed(context.getString(R.string.user_name_format_error));
            ToastUtils.showFail(R.string.user_name_format_error);
        } else if (TextUtils.isEmpty(password)) {
            if (callback != null)
                callback.onFailed(context.getString(R.string.password_not_null));
            ToastUtils.showFail(R.string.password_not_null);
        } else if (password.length() < 6) {
            if (callback != null)
                callback.onFailed(context.getString(R.string.password_too_short));
            ToastUtils.showFail(R.string.password_too_short);
        } else if (!CommonUtils.isPswd(password)) {
            if (callback != null)
                callback.onFailed(context.getString(R.string.password_format_error));
            ToastUtils.showFail(R.string.password_format_error);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 获得黑名单
     *
     * @param requestCallback
     */
    public void getBlackList(final RequestCallback<List<Long>> requestCallback) {
        // A null callback means no request is sent. Every returned user is flagged as blocked
        // before caching, so getData reports the flag for these users, and the callback receives
        // only their ids in server order.
        if (requestCallback != null) {
            String url = CommonUrl.getBlocksUrl();
            ClientUtils.get(context, url, new RequestCallback<BlockListBean>() {
                @Override
                public void onSuccess(BlockListBean blockListBean) {
                    List<UserExtInfo> blackList = BeanUtils.getBlockData(blockListBean);
                    List<Long> ids = new ArrayList<Long>(blackList.size());
                    for (UserExtInfo userExtInfo : blackList) {
                        userExtInfo.setIsBlack(true);
                        addToCache(userExtInfo);
                        ids.add(userExtInfo.getUserId());
                    }

                    requestCallback.onSuccess(ids);
                }

                @Override
                public void onFailed(int statusCode, String errMsg) {
                    requestCallback.onFailed(statusCode, errMsg);
                }
            }, BlockListBean.class);
        }
    }

    /**
     * Passes the banner list straight through without caching it; a null callback means no request
     * is made.
     */
    public void getBanners(final RequestCallback<List<Banner>> callback) {
        if (callback != null) {
            String url = CommonUrl.getBannerUrl();
            ClientUtils.get(url, new RequestCallback<BannerBean>() {
                @Override
                public void onSuccess(BannerBean bannerBean) {
                    callback.onSuccess(bannerBean.getBanners());
                }

                @Override
                public void onFailed(int statusCode, String errMsg) {
                    callback.onFailed(statusCode, errMsg);
                }
            }, BannerBean.class);
        }
    }

    /**
     * The parsed black value goes into the URL unchanged. On success, 1 shows the added toast and
     * flags the cached user as blocked, 0 shows the removed toast and clears the flag, and any
     * other value changes nothing locally; listeners are notified in every case. Failures are only
     * logged.
     */
    public void blackUser(final Context context, Uri uri) {
        try {
            final long userId = Long.parseLong(uri.getQueryParameter(USERID));
            final int black = Integer.parseInt(uri.getQueryParameter(PARAM_BLACK));
            String url = CommonUrl.getAddOrCancleBlockUrl(userId, black);
            ClientUtils.post(url, new RequestCallback<CommonBean>() {

                @Override
                public void onSuccess(CommonBean commonBean) {
                    // getData returns null for a user never cached, in which case only the toast
                    // appears.
                    UserExtInfo userExtInfo = getData(userId);
                    if (BLACK_ADD_BLACK == black) {
                        ToastUtils.showSizeSuccess(R.string.add_black_list_success);
                        if (userExtInfo != null) {
                            userExtInfo.setIsBlack(true);
                        }
                    }
                    if (black == BLACK_REMOVE_BLACK) {
                        ToastUtils.showSuccess(R.string.delete_black_list_success);
                        if (userExtInfo != null) {
                            userExtInfo.setIsBlack(false);
                        }
                    }
                    notifyDataSetChange();
                }

                @Override
                public void onFailed(int statusCode, String errMsg) {
                    Log.i(TAG, "blackUser failed code:" + statusCode + "msg:" + errMsg);
                }
            }, CommonBean.class);
        } catch (Exception e) {
            Log.i(TAG, "blackUser failed", e);
        }
    }

    /**
     * The caller's callback is handed to ClientUtils unchanged, so it receives the parsed
     * ConfigureBean directly.
     */
    public void getConfigure(final RequestCallback<ConfigureBean> requestCallback) {
        try {
            String url = CommonUrl.getUserConfigUrl();
            ClientUtils.get(url, requestCallback, ConfigureBean.class);
        } catch (Exception e) {
            Log.i(TAG, "getConfiger failed", e);
        }
    }

    /**
     * Posts one configuration switch, named by type, with its isOn value encoded in the URL; the
     * caller's callback receives the CommonBean result directly.
     */
    public void userConfigure(String type, int isOn, final RequestCallback<CommonBean> requestCallback) {
        try {
            String url = CommonUrl.getUpdateConfigure(type, isOn);
            ClientUtils.post(url, requestCallback, CommonBean.class);
        } catch (Exception e) {
            Log.e(TAG, "userConfigure failed ", e);
        }
    }

    /**
     * 更新用户信息
     *
     * @param context
     * @param uri
     */
    public void updateUserInfo(final Context context, Uri uri) {
        // The Uri carries two ObjectConfig keys: "obj" for the UpdateUserInfoData to send and
        // "callback" for the listener. useData.unRegist() is called after either outcome, and only
        // after the callback has run.
        try {

            String objKey = uri.getQueryParameter("obj");
            String callbackKey = uri.getQueryParameter("callback");
            final UpdateUserInfoData useData = (UpdateUserInfoData) ObjectConfig.getObject(objKey);
            final OnDataCallback<CommonBean> callback = (OnDataCallback<CommonBean>) ObjectConfig
                    .getObject(callbackKey);
            String url = CommonUrl.getUpdateUserInfoUrl();
            RequestParams params = ParameterUtils.getupdateUserIfonParam(useData);
            ClientUtils.post(url, params, new RequestCallback<CommonBean>() {

                @Override
                public void onSuccess(CommonBean commonBean) {
                    // Only the nickname is copied into the cached object for the logged-in user;
                    // the full UserExtInfo held in useData is what gets written to CoreCache.
                    UserExtInfo userExtInfo = AccountManager.getInsatnce().getCurrentUserExtInfo();
                    UserExtInfo cacheUser = getData(userExtInfo.getUserId());
                    cacheUser.setNickName(useData.getUserExtInfo().getNickName());
                    AccountManager.getInsatnce().updateUserInfo(cacheUser);// 修改本地用户信息缓存
                    CoreCache.getInstance(context).addUserExt(useData.getUserExtInfo(),
                            0);// 修改持久化存储


                    notifyDataSetChange();

                    ToastUtils.showSuccess(R.string.update_success);

                    if (callback != null) {
                        callback.onSuccess(commonBean);
                    }
                    useData.unRegist();
                }

                @Override
                public void onFailed(int statusCode, String errMsg) {
                    if (callback != null)
                        callback.onFailed(statusCode, errMsg);
                    useData.unRegist();
                }
            }, CommonBean.class);
        } catch (Exception e) {
            Log.e(TAG, "upDateUserInfo failed uri : " + uri.toString(), e);
        }
    }

    /**
     * 上传 背景
     *
     * @param context
     * @param uri
     */
    public void updateBanner(final Context context, Uri uri) {
        // Unlike updatePhoto, the banner lives on UserInfo, so it is applied through getInfoData.
        // When no UserInfo is cached for the logged-in user, the server change still stands but
        // the callback gets onFailed with -1 and no notification is sent.
        try {
            final String bannerUrl = uri.getQueryParameter(PARAM_IMG_URL);
            final String bucket = uri.getQueryParameter(PARAM_BUCKET);
            String objKey = uri.getQueryParameter("callback");
            final OnDataCallback<UpdateBannerBean> callback = (OnDataCallback<UpdateBannerBean>) ObjectConfig
                    .getObject(objKey);

            String url = CommonUrl.getUpdateBannerUrl();
            RequestParams params = ParameterUtils.getUpdateBannerParams(bannerUrl, bucket);

            ClientUtils.post(url, params, new RequestCallback<UpdateBannerBean>() {

                @Override
                public void onSuccess(UpdateBannerBean bannerBean) {
                    long loginUserId = AccountManager.getInsatnce().getAccountInfo().getUserId();
                    UserInfo userInfo = getInfoData(loginUserId);
                    if (userInfo != null) {
                        userInfo.setBucket(bucket);
                        userInfo.setBanner(bannerUrl);
                        if (callback != null) {
                            callback.onSuccess(bannerBean);
                        }
                        notifyDataSetChange();
                    } else {
                        if (callback != null) {
                            callback.onFailed(-1, "UserController.updateBanner －－ > 数据错误");
                        }
                    }

                }

                @Override
                public void onFailed(int statusCode, String errMsg) {
                    if (callback != null) {
                        callback.onFailed(statusCode, errMsg);
                    }
                }
            }, UpdateBannerBean.class);
        } catch (Exception e) {
            Log.e(TAG, "updateBanner failed uri : " + uri.toString(), e);
        }
    }

    /**
     * 更换头像
     *
     * @param context
     * @param uri
     */
    public void updatePhoto(final Context context, Uri uri) {
        // The cached user is first given the requested URL and bucket, then its head photo is
        // overwritten with the value the server returns; both lookups return the same cached
        // entry, so the server's value is the one kept and persisted. Failures produce no toast,
        // log or callback.
        try {
            final String photoUrl = uri.getQueryParameter(PARAM_IMG_URL);
            final String bucket = uri.getQueryParameter(PARAM_BUCKET);
            String url = CommonUrl.getUpdateHeadPhotoUrl();
            RequestParams params = ParameterUtils.getupdateUserPhotoParam(photoUrl, bucket);
            ClientUtils.post(url, params, new RequestCallback<PhotoBean>() {

                @Override
                public void onSuccess(PhotoBean photoBean) {
                    long loginUserId = AccountManager.getInsatnce().getAccountInfo().getUserId();
                    UserExtInfo userInfo = getData(loginUserId);
                    if (userInfo != null) {
                        userInfo.setBucket(bucket);
                        userInfo.setHeadPhoto(photoUrl);
                    }

                    UserExtInfo userExtInfo = getData(loginUserId);
                    if (userExtInfo != null) {
                        userExtInfo.setHeadPhoto(photoBean.getHeadPhoto());
                        CoreCache.getInstance(context).addUserExt(userExtInfo,
                                0);
                    }
                    notifyDataSetChange();
                    // 统计更换头像
                    EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "change_avatar");

                }

                @Override
                public void onFailed(int statusCode, String errMsg) {

                }
            }, PhotoBean.class);
        } catch (Exception e) {
            Log.e(TAG, "updatePhoto failed uri : " + uri.toString(), e);
        }
    }

    /**
     * <pre>
     * 重置密码
     * </pre>
     *
     * @param context
     * @param uri
     */
    public void resetPassword(final Context context, final Uri uri) {
        // Validates with checkResetPasswordParam and posts only when everything passes. The
        // callback is cast directly, so an object of another type under the key throws
        // ClassCastException, which is caught and logged below. Failure toasts the server's errMsg
        // unchanged.
        try {
            String phoneNum = uri.getQueryParameter(PARAM_PHONE_NUMBER);
            if (null != phoneNum) {
                phoneNum = phoneNum.replaceAll(" ", "");
            }
            String verifyCode = uri.getQueryParameter(PARAM_VERIFY_CODE);
            String password = uri.getQueryParameter(PARAM_PASSWORD);
            String objKey = uri.getQueryParameter("callback");
            final LoginCallback callback = (LoginCallback) ObjectConfig.getObject(objKey);

            boolean canReset = checkResetPasswordParam(password, phoneNum, verifyCode, callback);

            if (canReset) {
                String url = CommonUrl.getResetPwdUrl();
                RequestParams params = ParameterUtils.getResetPwdParams(phoneNum, password, verifyCode);
                ClientUtils.post(url, params, new RequestCallback<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean commonBean) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        ToastUtils.showSuccess(R.string.reset_password_success, Toast.LENGTH_SHORT);
                        // 统计修改密码
                        EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "change_pswd");
                    }

                    @Override
                    public void onFailed(int statusCode, String errMsg) {
                        if (callback != null) {
                            callback.onFailed(errMsg);
                        }
                        ToastUtils.showFail(errMsg, Toast.LENGTH_SHORT);
                    }
                }, CommonBean.class);
            }
        } catch (Exception e) {
            Log.e(TAG, "resetPassword error", e);
        }
    }

    /**
     * Unlike checkLonginParams, both checks always run. Example: an invalid password and an
     * invalid number give two toasts but only one onFailed call with the same fixed message; if
     * only one is invalid, one toast and the same message.
     */
    private boolean checkResetPasswordParam(String password, String phoneNum, String verifyCode,
                                            LoginCallback callback) {
        boolean result = true;
        if (!CommonUtils.isPswd(password)) {
            ToastUtils.showFail(R.string.password_error, Toast.LENGTH_SHORT);
            result = false;
        }
        if (!CommonUtils.isPhoneNum(phoneNum)) {
            ToastUtils.showFail(R.string.phone_number_format_error, Toast.LENGTH_SHORT);
            result = false;
        }

        if (!result && callback != null) {
            callback.onFailed("格式不正确");
        }
        return result;
    }

    /**
     * Null entries are skipped; otherwise the entry is stored under its own user id, replacing any
     * earlier entry for that id.
     */
    private void addToCache(UserExtInfo userExtInfo) {
        if (userExtInfo != null) {
            userExtCache.add(userExtInfo.getUserId(), userExtInfo);
        }
    }

    /**
     * Refreshes isFollow from the "userFollow" state on every call, so an entry cached from an
     * older response still shows the current follow status; returns null when the user has never
     * been cached.
     */
    public UserExtInfo getData(long userId) {
        UserExtInfo extInfo = userExtCache.get(userId);
        if (extInfo != null) {
            boolean follow = StateManager.getInstance().isChangedState("userFollow", extInfo.getUserId());
            extInfo.setIsFollow(follow ? UserExtInfo.FOLLOWED : UserExtInfo.NOT_FOLLOW);
        }
        return extInfo;
    }

    /**
     * <pre>
     * 获得当前用户关注的用户
     * </pre>
     *
     * @param pageNum
     * @param callback
     */
    public void getFriends(final int pageNum, final OnDataCallback callback) {
        // Requests the logged-in user's follows, passing 127 as the page size instead of
        // PAGE_SIZE; the raw RelationBean goes to the callback without caching, and the callback
        // must not be null.
        long userId = AccountManager.getInsatnce().getAccountInfo().getUserId();
        String url = CommonUrl.getFollowsUrl(userId, pageNum, 127);

        ClientUtils.get(url, new RequestCallback<RelationBean>() {
            @Override
            public void onSuccess(RelationBean data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                callback.onFailed(statusCode, errMsg);
            }
        }, RelationBean.class);
    }

    /**
     * Plain cache lookup with none of the follow-state handling getData applies; null when absent.
     */
    public UserInfo getInfoData(long userId) {
        return userInfoCache.get(userId);
    }

    /*
     * 用户在线
     */
    public void onLine() {
        // Sends only when the network is usable and the account is available; the response's
        // credit value updates CreditManager, and failures are ignored.
        AccountInfo info = AccountManager.getInsatnce().getAccountInfo();
        if (CommonUtils.isNetworkCanUse(context) && info.isAvailable()) {
            String url = CommonUrl.getOnlineVerifyUrl();
            ClientUtils.post(url, new RequestCallback<OnLineBean>() {
                                 @Override
                                 public void onSuccess(OnLineBean bean) {
                                     CreditManager.getInstance().setCredit(bean.getCredit());
                                 }

                                 @Override
                                 public void onFailed(int statusCode, String errMsg) {
                                 }
                             }
                    , OnLineBean.class);
        }
    }

    /*
     * offline
     */
    public void offLine(long onLineTime, Long onLineTimeTotal) {
        // Reports both online durations under the same network and account conditions as onLine;
        // the response is not used.
        AccountInfo info = AccountManager.getInsatnce().getAccountInfo();
        if (CommonUtils.isNetworkCanUse(context) && info.isAvailable()) {
            RequestParams params = ParameterUtils.getOffLineVerifyParams(onLineTime, onLineTimeTotal);
            String url = CommonUrl.getOfflineVerifyUrl();
            ClientUtils.post(url, params, new RequestCallback<OnLineBean>() {
                                 @Override
                                 public void onSuccess(OnLineBean bean) {
                                 }

                                 @Override
                                 public void onFailed(int statusCode, String errMsg) {
                                 }
                             }
                    , OnLineBean.class);
        }
    }

    /**
     * 手机通讯录, find mob users
     *
     * @param phoneNums
     * @param callback
     */
    public void getFindByContacts(String phoneNums,
                                  final RequestCallback<List<UserExtInfo>> callback) {
        // The phone numbers go into the URL built by CommonUrl.getFindByContacts. With a null
        // callback the result is discarded, because the redirected onFailed also does nothing in
        // that case.
        String url = CommonUrl.getFindByContacts(phoneNums);
        ClientUtils.post(url, new RequestCallback<FindUserResult>() {

            @Override
            public void onSuccess(FindUserResult findUserResult) {
                if (callback != null) {
                    callback.onSuccess(findUserResult.getList());
                } else {
                    onFailed(-1, "load err");
                }

            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                if (callback != null) {
                    callback.onFailed(statusCode, errMsg);
                }
            }

        }, FindUserResult.class);
    }

    /**
     * 微博好友, find sina users
     *
     * @param access_token
     * @param uid
     * @param context
     * @param callback
     */
    public void getSinaUids(String access_token, String uid, Context context,
                            final RequestCallback<List<UserExtInfo>> callback) {
        // Asks Weibo for the friend id list, joins the ids with commas and looks them up on the
        // app server through getFindBySinaUids. An empty list, missing "ids" or unparsable JSON
        // gives onFailed(-1, "load err"). A non-numeric uid makes Long.parseLong throw before any
        // request is sent, and the callback must be non-null.
        String url = CommonUrl.getSinaUids();
        AsyncWeiboRunner runner = new AsyncWeiboRunner(context);
        WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
        params.put("access_token", access_token);
        params.put("uid", Long.parseLong(uid));
        runner.requestAsync(url, params, "GET", new RequestListener() {

            @Override
            public void onComplete(String response) {
                JSONArray arr;
                try {
                    // getJSONArray throws JSONException when "ids" is missing, which the catch
                    // below reports as a failure.
                    arr = (new JSONObject(response)).getJSONArray("ids");
                    if (arr.length() <= 0) {
                        callback.onFailed(-1, "load err");
                    } else {
                        StringBuffer uids = new StringBuffer();
                        for (int x = 0; x < arr.length(); x++) {
                            String id = arr.getString(x);
                            uids.append(id);
                            uids.append(",");
                        }
                        // Each id is followed by a comma, so the last character is always a
                        // trailing comma: [11, 22, 33] builds "11,22,33," and trimming it leaves
                        // "11,22,33".
                        if (uids.length() > 0) {
                            uids = uids.deleteCharAt(uids.length() - 1);
                            getFindBySinaUids(WEIBO, uids.toString(), callback);
                        } else {
                            callback.onFailed(-1, "load err");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(-1, "load err");
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                Log.d("Tag", e.toString());
                callback.onFailed(-1, e.getMessage());
            }
        });
    }

    /**
     * Posts the comma-separated ids with the sns type and returns the matched users' list
     * unchanged to the callback, without caching it.
     */
    public void getFindBySinaUids(String snsType, String uids,
                                  final RequestCallback<List<UserExtInfo>> callback) {
        String url = CommonUrl.getFindBySinaUids(snsType, uids);
        ClientUtils.post(url, new RequestCallback<FindUserResult>() {

            @Override
            public void onSuccess(FindUserResult findUserResult) {
                if (callback != null) {
                    callback.onSuccess(findUserResult.getList());
                } else {
                    onFailed(-1, "load err");
                }

            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                if (callback != null) {
                    callback.onFailed(statusCode, errMsg);
                }
            }

        }, FindUserResult.class);
    }

    /**
     * 获取汇总记录
     *
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public void getSummaryRecords(int pageNo, int pageSize,
                                  final RequestCallback<List<SumRecord>> callback) {
        // Requests one page of summary records and passes the list straight through; with a null
        // callback the result is discarded.
        String url = CommonUrl.getSummaryRecords(pageNo, pageSize);
        ClientUtils.get(url, new RequestCallback<SumRecordBean>() {

            @Override
            public void onSuccess(SumRecordBean recordBean) {
                if (callback != null) {
                    List<SumRecord> list = recordBean.getSummaryRecords();
                    callback.onSuccess(list);
                } else {
                    onFailed(-1, "load err");
                }

            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                if (callback != null) {
                    callback.onFailed(statusCode, errMsg);
                }
            }

        }, SumRecordBean.class);
    }

    /**
     * Listener for login, regist and resetPassword. Failures carry only a message: validation
     * errors use localized strings, or a fixed text in resetPassword, and server failures pass on
     * errMsg.
     */
    public interface LoginCallback extends ObjectConfig.Configable {
        public void onSuccess();

        public void onFailed(String errMsg);
    }

    @Override
    protected void getDataFromServer(XAction xAction, OnDataCallback callback) {
    }
}
