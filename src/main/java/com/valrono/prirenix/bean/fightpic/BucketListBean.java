/*
 * Maps the hot fight-picture list reply: CommonBean fields plus a list of BuckentContent entries,
 * each holding an id, a title, a picture address and a link, all set and read through plain
 * accessors.
 */
package com.valrono.prirenix.bean.fightpic;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

/**
 * Reply of the hot fight-picture list.
 */
public class BucketListBean extends CommonBean {
    /**
     * Null until setList runs; callers iterating it must allow for that.
     */
    private List<BuckentContent> list;

    public List<BuckentContent> getList() {
        return list;
    }

    public void setList(List<BuckentContent> list) {
        this.list = list;
    }

    /**
     * One fight-picture entry.
     */
    public static class BuckentContent {
        /**
         * Kept as a long, so ids past the int range survive.
         */
        private long id;
        private String title;
        private String attachmentUrl;
        private String link;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAttachmentUrl() {
            return attachmentUrl;
        }

        public void setAttachmentUrl(String attachmentUrl) {
            this.attachmentUrl = attachmentUrl;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
