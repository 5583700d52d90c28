/*
 * Copies the editable profile fields of a user out of a UserBean into one object that the update
 * request reads through getters. Only the static factory can build it, and the factory registers
 * the object with ObjectConfig before returning it, so the caller gets it already findable under
 * getConfigKey. The caller must call unRegist once it no longer needs the object.
 */
package com.valrono.prirenix.data;

import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.bean.user.UserBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.bean.user.UserInfo;

import java.util.UUID;

/**
 * Profile changes being sent with user/update, registered with ObjectConfig until the reply.
 */
public class UpdateUserInfoData implements ObjectConfig.Configable {
    private String key;
    // encoded
    private String nickname;
    // encoded
    private String mood;
    private int sex;
    private String province;
    private String city;
    private int constellation;
    // yyyyMMdd
    private String birthday;
    private long skilledGameId;
    private UserExtInfo userExtInfo;

    /**
     * Private, so every instance is made by getUpdateUserInfo and is registered there; the UUID
     * key is set once here and never changes.
     */
    private UpdateUserInfoData() {
        key = UUID.randomUUID().toString();
    }

    /**
     * Takes the changes from the user and ext info of userBean and registers the result.
     */
    public static UpdateUserInfoData getUpdateUserInfo(UserBean userBean) {
        UpdateUserInfoData data = new UpdateUserInfoData();
        // Both parts must be present in userBean: a missing user or ext info throws
        // NullPointerException on the reads below.
        UserInfo user = userBean.getUser();
        UserExtInfo userExt = userBean.getUserExt();
        // The ext info object itself is kept, not a copy, next to the nickname and mood read from
        // it; the remaining fields come from the user info.
        data.userExtInfo = userExt;
        data.nickname = userExt.getNickName();
        data.mood = userExt.getMood();
        data.sex = user.getSex();
        data.province = user.getProvince();
        data.city = user.getCity();
        data.constellation = user.getConstellation();
        data.birthday = user.getBirthday();
        data.skilledGameId = user.getSkilledGameId();
        // Registered only after every field is set, so ObjectConfig never holds a half-filled
        // object.
        data.regist();
        return data;
    }

    @Override
    public void regist() {
        ObjectConfig.registerObj(this);
    }

    @Override
    public void unRegist() {
        ObjectConfig.unRegisterObj(this);
    }

    @Override
    public String getConfigKey() {
        return key;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMood() {
        return mood;
    }

    public int getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public int getConstellation() {
        return constellation;
    }

    public String getBirthday() {
        return birthday;
    }

    public long getSkilledGameId() {
        return skilledGameId;
    }

    public UserExtInfo getUserExtInfo() {
        return userExtInfo;
    }
}
