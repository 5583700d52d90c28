/*
 * Groups the user id, token and image file needed to change a user's head photo, on top of the
 * CommonBean fields. userId and token are kept as strings here, while UserExtInfo keeps its userId
 * as a long.
 */
package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

import java.io.File;

/**
 * @desc 修改用户头像参数实体类
 */
public class HeadPhotoBean extends CommonBean {
    private String userId;
    private String token;
    //头像图片文件
    private File headPhoto;

    public HeadPhotoBean() {
    }

    public HeadPhotoBean(String userId, String token, File headPhoto) {
        this.userId = userId;
        this.token = token;
        this.headPhoto = headPhoto;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public File getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(File headPhoto) {
        this.headPhoto = headPhoto;
    }

    @Override
    public String toString() {
        // The label printed is UpdateHeadPhoto rather than the class name; the file prints through
        // File.toString, which gives its path.
        return "UpdateHeadPhoto{" +
                "userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", headPhoto=" + headPhoto +
                '}';
    }
}
