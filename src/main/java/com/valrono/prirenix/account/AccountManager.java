/*
 * Process-wide singleton holding the current account, which is either a logged-in user or a guest
 * ("join") user, and keeping it in sync with preferences. On first access it reads the stored user
 * type and loads the matching id, token and name into a single AccountInfo object. Later changes
 * update that same object. Login (setAccountInfo) and logout both clear user data through
 * PrireNixApp. Login saves the user's fields under the login preference keys, while logout falls
 * back to whatever guest credentials are stored. join fetches server time and then a new guest
 * account over the network and saves them as the guest identity.
 */
package com.valrono.prirenix.account;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.ResponseStream;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.bean.user.JoinBean;
import com.valrono.prirenix.bean.user.SysTimeBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.io.IOException;

public class AccountManager {
    private static AccountManager manager;
    /**
     * A single object for the object's whole life; initInfo updates it in place, so callers
     * holding it through getAccountInfo see later changes.
     */
    private AccountInfo info;
    /**
     * Read once at construction, so getInsatnce must not run before PrireNixApp.onCreate sets
     * INSATNCE.
     */
    private Context context = PrireNixApp.INSATNCE;
    private AccountManager(){
    }

    /**
     * Cached copy of the stored phone number; it is refreshed from preferences whenever initInfo
     * runs.
     */
    private String phone;

    /**
     * Synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized AccountManager getInsatnce(){
        if(manager == null){
            init();
        }
        return manager;
    }

    private static void init(){
        manager = new AccountManager();
        manager.initAccountInfo();
        // StateManager is initialized only here, after the account info has been loaded.
        StateManager.getInstance().init(PrireNixApp.INSATNCE);
    }

    /**
     * USER_JOIN (0) loads the guest credentials; any other stored value loads the logged-in user's
     * credentials.
     */
    private void initAccountInfo() {
        int userType = PreferenceUtils.getCurrentUserType(context);
        if (userType == USER_JOIN) {
            initJoinInfo();
        } else {
            initLoginUser();
        }
    }

    private void initLoginUser() {
        long userId = PreferenceUtils.getUserId(context);
        String token = PreferenceUtils.getToken(context);
        String userName = PreferenceUtils.getUserName(context);
        initInfo(userId, token, userName, true);
    }

    /**
     * isLoginUser decides which branch of getCurrentUserExtInfo later reads head photo and bucket
     * from.
     */
    private void initInfo(long userId, String token, String userName, boolean isLoginUser) {
        if (info == null) {
            info = new AccountInfo(userId, token, userName);
        } else {
            info.setUserId(userId);
            info.setToken(token);
            info.setUserName(userName);
        }
        info.setIsLoginUser(isLoginUser);
        phone = PreferenceUtils.getPhone(context);
    }

    private void initJoinInfo() {
        long userId = PreferenceUtils.getJoinUserId(context);
        String token = PreferenceUtils.getJoinToken(context);
        String userName = PreferenceUtils.getJoinNickName(context);
        initInfo(userId, token, userName, false);
    }

    /**
     * Resets only the guest id and token in preferences; the guest nickname, photo and bucket stay
     * stored.
     */
    public void clearJoinUser() {
        PreferenceUtils.setJoinUserId(context, 0);
        PreferenceUtils.setJoinToken(context, "");
    }

    /**
     * Clears the guest credentials first, then blanks the in-memory account and the stored login
     * id and token. It does not change the stored user type.
     */
    public void clearUserInfo() {
        clearJoinUser();
        info.setIsLoginUser(false);
        info.setToken("");
        info.setUserId(0);
        info.setUserName("");
        PreferenceUtils.setUserId(context, 0);
        PreferenceUtils.setToken(context, "");
    }

    public AccountInfo getAccountInfo(){
        return info;
    }

    /**
     * The fields of info are set before saveToPref because saveToPref reads id, token and name
     * back from info. clearUserData runs between the two steps, so user data is cleared before the
     * new login is saved.
     */
    public void setAccountInfo(String token, UserExtInfo userExtInfo) {
        PreferenceUtils.setShouldShowActiveWindow(context, System.currentTimeMillis());

        info.setUserId(userExtInfo.getUserId());
        info.setToken(token);
        info.setUserName(userExtInfo.getNickName());
        info.setIsLoginUser(true);

        clearUserData();
        saveToPref(userExtInfo);
    }

    public void setPhone(String phone){
        this.phone = phone;
        savePhone(phone);
    }

    public String getPhone(){
        return phone;
    }

    /**
     * Only the nickname changes in memory, but saveToPref also rewrites the stored id and token
     * from info and sets the user type to login.
     */
    public void updateUserInfo(UserExtInfo userExtInfo) {
        info.setUserName(userExtInfo.getNickName());
        saveToPref(userExtInfo);
    }

    /**
     * Switches the stored type to guest and reloads the guest credentials. If clearJoinUser ran
     * earlier, this loads id 0 and an empty token. It then clears user data and resets the local
     * timestamp to 0.
     */
    public void logout(){
        PreferenceUtils.setCurentUserType(context, USER_JOIN);
        initJoinInfo();
        clearUserData();
        PreferenceUtils.setLocalTimestamp(context, 0);
    }

    /**
     * Persists the login identity and marks the current user type as USER_LOGIN, so the next
     * process start loads it through initLoginUser.
     */
    private void saveToPref(UserExtInfo userExtInfo) {
        PreferenceUtils.setUserId(context, info.getUserId());
        PreferenceUtils.setToken(context, info.getToken());
        PreferenceUtils.setUserName(context, info.getUserName());
        PreferenceUtils.setHeadPhoto(context, userExtInfo.getHeadPhoto());
        PreferenceUtils.setBucket(context, userExtInfo.getBucket());
        PreferenceUtils.setCurentUserType(context, USER_LOGIN);
    }

    private void savePhone(String phone){
        PreferenceUtils.setPhone(context, phone);
    }

    private void clearUserData() {
        PrireNixApp.INSATNCE.clearUserDatas();
    }

    public static final int USER_JOIN = 0;
    public static final int USER_LOGIN = 1;

    /**
     * Does nothing when the network is unavailable; otherwise fetches server time, then a guest
     * account, in that order.
     */
    public void join() {
        if (CommonUtils.isNetworkCanUse(context)) {
            joinSync();
        }
    }

    private void joinSync() {
        getSysTime();
        getJoinUser();
    }

    public void getJoinUser() {
        try {

            ResponseStream responseStream = ClientUtils.postSync(CommonUrl.getJoinUrl(), ParameterUtils.getJoinParams());
            // Only a 200 response is parsed. The guest info is saved to preferences first, then
            // reloaded into info with isLoginUser set to false. Any exception is logged and leaves
            // the account unchanged.
            if (responseStream != null && responseStream.getStatusCode() == 200) {
                String reponse = responseStream.readString();
                JoinBean bean = JSON.parseObject(reponse, JoinBean.class);
                saveGuestInfo(bean);
                initJoinInfo();
            }
        } catch (Exception e) {
            Log.e("join", "join failed!", e);
        }
    }

    /**
     * Stores the server timestamp together with the local clock reading taken right after the
     * response, so the pair records both clocks at the same moment.
     */
    public void getSysTime() {
        try {
            ResponseStream responseStream = ClientUtils.getSync(CommonUrl.getSysTimeUrl());
            if (responseStream != null && responseStream.getStatusCode() == 200) {
                String reponse = responseStream.readString();
                SysTimeBean bean = JSON.parseObject(reponse, SysTimeBean.class);
                long timestamp = bean.getLongTimestamp();
                long loclaTimestamp = System.currentTimeMillis();
                PreferenceUtils.setTimestamp(context, timestamp);
                PreferenceUtils.setLocalTimestamp(context, loclaTimestamp);
            }
        } catch (IOException e) {
            Log.e("join", "getSysTime failed!", e);
        }
    }

    /**
     * A null bean is skipped. The guest photo, bucket and nickname are read from getUserExt, so a
     * bean without that object throws, and that exception is caught in getJoinUser.
     */
    private void saveGuestInfo(JoinBean bean) {
        if (bean != null) {
            PreferenceUtils.setJoinUserId(context, bean.getUserId());
            PreferenceUtils.setJoinToken(context, bean.getToken());
            PreferenceUtils.setJoinBucket(context, bean.getUserExt().getBucket());
            PreferenceUtils.setJoinPhoto(context, bean.getUserExt().getHeadPhoto());
            PreferenceUtils.setJoinNickName(context, bean.getUserExt().getNickName());
            PreferenceUtils.setCurentUserType(context, USER_JOIN);
        }
    }

    /**
     * Compares with whichever account is current, guest or login. A cleared account has id 0, so
     * isSelf(0) returns true in that state.
     */
    public boolean isSelf(long userId) {
        return info.getUserId() == userId;
    }

    /**
     * nickName must not be null, since equals is called on it. A null stored name simply gives
     * false.
     */
    public boolean isSelf(String nickName) {
        return nickName.equals(info.getUserName());
    }

    /**
     * Builds a new object on every call from info plus preferences. Login users take photo and
     * bucket from the login keys, guests from the join keys.
     */
    public UserExtInfo getCurrentUserExtInfo() {
        return info.isLoginUser() ? getLoginUserExt() : getJoinExtInfo();
    }

    private UserExtInfo getLoginUserExt() {
        UserExtInfo extInfo = new UserExtInfo();
        extInfo.setUserId(info.getUserId());
        extInfo.setNickName(info.getUserName());
        extInfo.setHeadPhoto(PreferenceUtils.getHeadPhoto(context));
        extInfo.setBucket(PreferenceUtils.getBucket(context));
        return extInfo;
    }

    private UserExtInfo getJoinExtInfo() {
        UserExtInfo extInfo = new UserExtInfo();
        extInfo.setUserId(info.getUserId());
        extInfo.setNickName(info.getUserName());
        extInfo.setHeadPhoto(PreferenceUtils.getJoinPhoto(context));
        extInfo.setBucket(PreferenceUtils.getJoinBucket(context));
        return extInfo;
    }
}
