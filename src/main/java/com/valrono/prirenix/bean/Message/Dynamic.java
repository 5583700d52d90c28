/*
 * Model of one activity entry that turns its numeric operationType into display text and an in-app
 * navigation URL. The fields are filled through setters. getShowContent and getAction then branch
 * on operationType, and getShowTime reformats the stored time string. getShowContent also reads
 * isMyOperate, so that flag must be set before reading the text for types 5 and 6, or its false
 * default picks the other-user wording.
 */
package com.valrono.prirenix.bean.Message;

import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.activity.TopicDetailActivity;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.utlis.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Dynamic {
    public static final int OBJECT_TYPE_NO_NOTICE = 0;
    public static final int OBJECT_TYPE_HAS_NOTICE = 1;

    /**
     * 对象类型 电玩类型 1:用户 2:笔记 3:评论
     */
    public static final int OBJECT_USER = 1;
    public static final int OBJECT_NOTE = 2;
    public static final int OBJECT_COMMENT = 3;

    /**
     * 是否已读 0未读, 1 已读
     */
    public static final int UN_READED = 0;
    public static final int READED = 1;

    private long dynamicId;
    /**
     * 用户Id
     */
    private long userId;

    /**
     * 电玩操作类型 1:发笔记 2:关注 3:@ 4:评论 5:赞 6:踩
     */
    private int operationType;

    /**
     * 电玩操作用户Id
     */
    private long operationUserId;

    /**
     * 对象类型 电玩类型 1:用户 2:笔记 3:评论
     */
    private int objectType;

    /**
     * 对象Id
     */
    private long objectId;

    /**
     * 用户Id
     */
    private long objectUserId;

    /**
     * 电玩内容
     */
    private String content;

    /**
     * 电玩时间
     */
    private String time;

    /**
     * 是否已读 0未读, 1 已读
     */
    private int readed;

    /**
     * Stored and printed by toString; no other method in this class reads it.
     */
    private int state;

    /**
     * Picks between the mine and other wording in getShowContent for types 5 and 6; defaults to
     * false.
     */
    private boolean isMyOperate; //操作用户是否是当前登录用户

    public long getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(long dynamicId) {
        this.dynamicId = dynamicId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public long getOperationUserId() {
        return operationUserId;
    }

    public void setOperationUserId(long operationUserId) {
        this.operationUserId = operationUserId;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public long getObjectUserId() {
        return objectUserId;
    }

    public void setObjectUserId(long objectUserId) {
        this.objectUserId = objectUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Parses time as a 14-digit yyyyMMddHHmmss stamp and reformats it as two-digit month and day,
     * each followed by 月 and 日, dropping the year and clock time. A null or unparsable time throws
     * inside the try, the stack trace is printed and the empty string is returned.
     */
    public String getShowTime() {
        // This local shadows the field, which is why the parse below reads this.time.
        String time = "";

        try {
            Date data = new SimpleDateFormat("yyyyMMddHHmmss").parse(this.time);
            time = new SimpleDateFormat("MM月dd日").format(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;
    }

    public boolean isMyOperate() {
        return isMyOperate;
    }

    public void setIsMyOperate(boolean isMyOperate) {
        this.isMyOperate = isMyOperate;
    }

    /**
     * Chooses text by operationType: 1 returns content as stored, 4 and 8 pass it through
     * CommonUtils.decode, and 2 and 3 use fixed followed-me and at-me strings. Types 5 and 6 use
     * zan or cai strings in the other or mine variant picked by isMyOperate. Any other type, such
     * as 0 or 7, returns the empty string.
     */
    public String getShowContent() {
        String showContent = "";

        if (1 == operationType) {
            showContent = this.content;
        } else if (4 == operationType || 8 == operationType) {
            showContent = CommonUtils.decode(this.content);
        } else if (2 == operationType) {
            showContent = PrireNixApp.INSATNCE.getString(R.string.followed_me_text);
        } else if (3 == operationType) {
            showContent = PrireNixApp.INSATNCE.getString(R.string.at_me_text);
        } else if (!isMyOperate) {
            if (5 == operationType) {
                showContent = PrireNixApp.INSATNCE.getString(R.string.zan_note_other);
            } else if (6 == operationType) {
                showContent = PrireNixApp.INSATNCE.getString(R.string.cai_note_other);
            }
        } else {
            if (5 == operationType) {
                showContent = PrireNixApp.INSATNCE.getString(R.string.zan_note_mine);
            } else if (6 == operationType) {
                showContent = PrireNixApp.INSATNCE.getString(R.string.cai_note_mine);
            }
        }

        return showContent;
    }

    /**
     * Builds a URL through ActivityOperateAction with one data_id parameter set to objectId. Types
     * 3, 4, 5 and 6 target NoteDetailActivity, 2 targets UserCenterActivity and 8 targets
     * TopicDetailActivity. Type 1 and any unlisted type return the empty string. For example, type
     * 2 with objectId 42 passes UserCenterActivity's class name and {data_id=42}.
     */
    public String getAction() {
        String url = "";

        if (4 == operationType || 3 == operationType) {
            Map<String, String> params = new HashMap<>();

            params.put("data_id", String.valueOf(objectId));
            url = ActivityOperateAction.getActivityActionUrl(NoteDetailActivity.class.getName(), params);
        } else if (2 == operationType) {
            Map<String, String> params = new HashMap<>();

            params.put("data_id", String.valueOf(objectId));
            url = ActivityOperateAction.getActivityActionUrl(UserCenterActivity.class.getName(), params);
        } else if (8 == operationType) {
            Map<String, String> params = new HashMap<>();

            params.put("data_id", String.valueOf(objectId));
            url = ActivityOperateAction.getActivityActionUrl(TopicDetailActivity.class.getName(), params);
        } else if (5 == operationType || 6 == operationType) {
            Map<String, String> params = new HashMap<>();

            params.put("data_id", String.valueOf(objectId));
            url = ActivityOperateAction.getActivityActionUrl(NoteDetailActivity.class.getName(), params);
        }

        return url;
    }

    @Override
    public String toString() {
        return "Dynamic{" +
                "dynamicId=" + dynamicId +
                ", userId=" + userId +
                ", operationType=" + operationType +
                ", operationUserId=" + operationUserId +
                ", objectType=" + objectType +
                ", objectId=" + objectId +
                ", objectUserId=" + objectUserId +
                ", content='" + content + '\'' +
                ", time='" + time + '\'' +
                ", readed=" + readed +
                ", state=" + state +
                ", isMyOperate=" + isMyOperate +
                '}';
    }
}
