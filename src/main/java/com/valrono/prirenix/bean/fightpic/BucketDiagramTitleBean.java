/*
 * Response bean holding a nested Data with a title and its timestamp, both kept as strings.
 */
package com.valrono.prirenix.bean.fightpic;

import com.valrono.prirenix.bean.CommonBean;

/**
 * 桶图标题
 */
public class BucketDiagramTitleBean extends CommonBean {

    /**
     * Null until setData runs; getData returns it without any check.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each Data instance belongs to an enclosing
     * BucketDiagramTitleBean and code outside needs one to create it.
     */
    public class Data {
        /**
         * 桶图标题
         */
        private String fight_pic_title;
        /**
         * 时间戳
         */
        private String fight_pic_timestamp;

        public String getFight_pic_title() {
            return fight_pic_title;
        }

        public void setFight_pic_title(String fight_pic_title) {
            this.fight_pic_title = fight_pic_title;
        }

        public String getFight_pic_timestamp() {
            return fight_pic_timestamp;
        }

        public void setFight_pic_timestamp(String fight_pic_timestamp) {
            this.fight_pic_timestamp = fight_pic_timestamp;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "fight_pic_title='" + fight_pic_title + '\'' +
                    ", fight_pic_timestamp='" + fight_pic_timestamp + '\'' +
                    '}';
        }
    }
}
