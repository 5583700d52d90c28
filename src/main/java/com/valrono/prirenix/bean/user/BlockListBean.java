/*
 * Carries two lists from a block-list response, BlocksInfo entries and UserExtInfo entries, on top
 * of the CommonBean fields. They are set independently, and nothing here ties an entry in one list
 * to an entry in the other.
 */
package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

/**
 * @desc 用户屏蔽的信息Info列表实体类
 */
public class BlockListBean extends CommonBean {
    private List<BlocksInfo> blocks;
    private List<UserExtInfo> userExts;

    public List<BlocksInfo> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<BlocksInfo> blocks) {
        this.blocks = blocks;
    }

    public List<UserExtInfo> getUserExts() {
        return userExts;
    }

    public void setUserExts(List<UserExtInfo> userExts) {
        this.userExts = userExts;
    }

    @Override
    public String toString() {
        return "BlockList{" +
                "blocks=" + blocks +
                ", userExts=" + userExts +
                '}';
    }
}
