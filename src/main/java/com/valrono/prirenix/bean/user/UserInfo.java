/*
 * Holds a user's profile as plain fields with getters and setters, plus one derived getter,
 * getShowBirthday, that reformats birthday for display. No setter checks its input: sex,
 * constellation and birthday keep whatever they are given. Bad or missing birthday text is
 * absorbed only in getShowBirthday.
 */
package com.valrono.prirenix.bean.user;

import java.text.SimpleDateFormat;

/**
 * Profile of a user. birthday is yyyyMMdd; banner is the object name in bucket.
 */
public class UserInfo {
    private long userId;
    // 1 male, 2 female, 0 unset
    private int sex;
    private String birthday;
    // index into R.array.constellation
    private int constellation;
    private String introduction;
    private String phone;
    private String email;
    private String country;
    private String province;
    private String city;
    private String address;
    /**
     * skilledGameId is a game id, and it is 0 until it is set.
     */
    private long skilledGameId;
    private String bucket;
    private String banner;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getConstellation() {
        return constellation;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getSkilledGameId() {
        return skilledGameId;
    }

    public void setSkilledGameId(long skilledGameId) {
        this.skilledGameId = skilledGameId;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    /**
     * The birthday as yyyy-MM-dd; empty when there is none or it does not parse.
     */
    public String getShowBirthday() {
        try {
            // Parses birthday with yyyyMMdd and prints the result with yyyy-MM-dd, so 20010215
            // becomes 2001-02-15. New formatters are made on each call, because a SimpleDateFormat
            // is not thread-safe to share. Parsing is lenient by default, so 20011340 does not
            // fail: month 13 of 2001 rolls into January 2002 and day 40 into February 9, giving
            // 2002-02-09. Text after a full date is ignored.
            return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyyMMdd").parse(birthday));
        } catch (Exception e) {
            return "";
        }
    }
}
