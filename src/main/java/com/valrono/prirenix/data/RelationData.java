/*
 * One row of a contact selection list: a user's extended info with a checked flag, the name's
 * pinyin and an optional initial-letter heading. Equality and hash follow userExtInfo only, so it
 * must be set before rows are compared or hashed.
 */
package com.valrono.prirenix.data;

import com.valrono.prirenix.bean.user.UserExtInfo;

public class RelationData {

    /**
     * 是否选中
     */
    private boolean isChecked;

    /**
     * 联系人对象
     */
    private UserExtInfo userExtInfo;

    private String pinyinNamae;

    /**
     * 是否有首字母
     */
    private boolean isTitle;
    /**
     * 首字母
     */
    private char title;

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public UserExtInfo getUserExtInfo() {
        return userExtInfo;
    }

    public void setUserExtInfo(UserExtInfo userExtInfo) {
        this.userExtInfo = userExtInfo;
    }

    public String getPinyinNamae() {
        return pinyinNamae;
    }

    public void setPinyinNamae(String pinyinNamae) {
        this.pinyinNamae = pinyinNamae;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public String getTitle() {
        // Returns the stored char as a one-character string; before setTitle that char has value
        // 0.
        return String.valueOf(title);
    }

    public void setTitle(char title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        // Identical references are equal; null or another class is not; otherwise the two
        // userExtInfo values decide.
        return this == o ? true : o == null || getClass() != o.getClass() ? false : userExtInfo.equals(((RelationData) o).userExtInfo);
    }

    @Override
    public int hashCode() {
        return userExtInfo.hashCode();
    }
}
