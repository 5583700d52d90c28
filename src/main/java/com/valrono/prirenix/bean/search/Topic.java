/*
 * Describes a topic with its id, text and type, an image location split into bucket and
 * attachmentUrl, participation counts and its creator. It implements Parcelable so Android can
 * pass it between components. writeToParcel and the Parcel constructor handle the same ten fields
 * in the same order, and the platform reaches that constructor through CREATOR. getAttachmentUrl
 * is the only getter that derives its result; the other getters return fields as they were set.
 */
package com.valrono.prirenix.bean.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrono.prirenix.utlis.CommonUtils;

public class Topic implements Parcelable {



        /**
         * Every field is written to and read from the Parcel. A new field must be added to both
         * writeToParcel and the Parcel constructor at the same position, or later reads get
         * shifted values.
         */
        private long id;
        private String topic;
        private int type;
        private String bucket;
        private String attachmentUrl;
        private int noteCount;// 笔记数
        private int userCount;// 参与用户数
        private int funsCount;// 用户关注数
        private long creator;
        private String creatorNickName;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        /**
         * Returns attachmentUrl unchanged when CommonUtils.isHttpUrl accepts it; otherwise it
         * builds a URL with CommonUtils.getAvatarUrl from bucket and attachmentUrl. toString and
         * writeToParcel use the raw field instead, so a parcelled copy rebuilds the URL the same
         * way.
         */
        public String getAttachmentUrl() {
            return CommonUtils.isHttpUrl(attachmentUrl) ? attachmentUrl : CommonUtils.getAvatarUrl(bucket, attachmentUrl);
        }

        public void setAttachmentUrl(String attachmentUrl) {
            this.attachmentUrl = attachmentUrl;
        }

        public int getNoteCount() {
            return noteCount;
        }

        public void setNoteCount(int noteCount) {
            this.noteCount = noteCount;
        }

        public int getUserCount() {
            return userCount;
        }

        public void setUserCount(int userCount) {
            this.userCount = userCount;
        }

        public long getCreator() {
            return creator;
        }

        public void setCreator(long creator) {
            this.creator = creator;
        }

        public int getFunsCount() {
            return funsCount;
        }

        public void setFunsCount(int funsCount) {
            this.funsCount = funsCount;
        }

        public String getCreatorNickName() {
            return creatorNickName;
        }

        public void setCreatorNickName(String creatorNickName) {
            this.creatorNickName = creatorNickName;
        }

        @Override
        public String toString() {
            return "Topic{" +
                    "id=" + id +
                    ", topic='" + topic + '\'' +
                    ", type=" + type +
                    ", bucket='" + bucket + '\'' +
                    ", attachmentUrl='" + attachmentUrl + '\'' +
                    ", noteCount=" + noteCount +
                    ", userCount=" + userCount +
                    ", funsCount=" + funsCount +
                    ", creator=" + creator +
                    ", creatorNickName='" + creatorNickName + '\'' +
                    '}';
        }

        /**
         * Zero declares that the flattened form has no special contents such as file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes id first and creatorNickName last, and ignores the flags argument.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.topic);
            dest.writeInt(this.type);
            dest.writeString(this.bucket);
            dest.writeString(this.attachmentUrl);
            dest.writeInt(this.noteCount);
            dest.writeInt(this.userCount);
            dest.writeInt(this.funsCount);
            dest.writeLong(this.creator);
            dest.writeString(this.creatorNickName);
        }

        /**
         * Leaves every field at its default of 0 or null.
         */
        public Topic() {
        }

        /**
         * Reads in exactly the order writeToParcel wrote: long, string, int, string, string, int,
         * int, int, long, string. Any mismatch in type or order reads wrong values.
         */
        protected Topic(Parcel in) {
            this.id = in.readLong();
            this.topic = in.readString();
            this.type = in.readInt();
            this.bucket = in.readString();
            this.attachmentUrl = in.readString();
            this.noteCount = in.readInt();
            this.userCount = in.readInt();
            this.funsCount = in.readInt();
            this.creator = in.readLong();
            this.creatorNickName = in.readString();
        }

        /**
         * Android requires this static CREATOR field to rebuild Topic objects. createFromParcel
         * delegates to the Parcel constructor, and newArray returns an array of nulls.
         */
        public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
            @Override
            public Topic createFromParcel(Parcel source) {
                return new Topic(source);
            }

            @Override
            public Topic[] newArray(int size) {
                return new Topic[size];
            }
        };

}
