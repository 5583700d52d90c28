/*
 * Shows one topic row with an icon, name, optional hot label, introduction, and note and follower
 * counts, filled from any of four data types. Each setData overload reads the same fields from its
 * own type. The RecommendInfo and RecommendTopicInfo overloads also set a click action that opens
 * the topic detail screen, while the TopicInfo and Topic overloads leave the action to a separate
 * setAction call. Every overload hides the introduction, which only showTopicContent can reveal.
 * setAddTopicFollow separately shows a follow button that sends a follow request through
 * TopicController.
 */
package com.valrono.prirenix.component.topic;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.TopicDetailActivity;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.bean.search.Topic;
import com.valrono.prirenix.bean.topic.RecommendTopicInfo;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.inter.ActionView;
import com.valrono.prirenix.controllor.TopicController;
import com.valrono.prirenix.view.SelectableLayout;

import java.util.HashMap;
import java.util.Map;

public class TopicItem extends RelativeLayout implements View.OnClickListener, ActionView {
    private PictureView topicIcon;
    private TextView topicName;
    private ImageView topicLabel;
    private TextView topicContent;
    private TextView noteCount;
    private TextView followCount;
    private String action;
    private Handler myTopicRefreshHandler;
    private SelectableLayout follow_btn;

    public TopicItem(Context context) {
        super(context);
        init();
    }

    public TopicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopicItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.topic_info_item, this);
        topicIcon = (PictureView) findViewById(R.id.topic_icon);
        topicName = (TextView) findViewById(R.id.topic_name);
        topicLabel = (ImageView) findViewById(R.id.topic_label_hot);
        topicContent = (TextView) findViewById(R.id.topic_content);
        noteCount = (TextView) findViewById(R.id.note_count);
        followCount = (TextView) findViewById(R.id.follow_count);
        follow_btn = (SelectableLayout) findViewById(R.id.follow_btn);
    }

    @Override
    public void setAction(String action) {
        this.action = action;
        // The row becomes clickable only once an action is set, and each call replaces the action
        // that the listener runs.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs whatever action was stored last, which on a reused row may come from an earlier
        // setData.
        ActionUtils.runAction(getContext(), action);
    }

    public void setData(TopicInfo info) {
        // Null info leaves the row unchanged. Unlike the other overloads, this one leaves
        // topicLabel as it is and sets no action, so the caller must handle both itself.
        if (info != null) {
            topicIcon.setData(info.getImageUrl(), R.drawable.default_pic_small);
            topicName.setText(info.getDecodeTopic());
            topicContent.setVisibility(View.GONE);
            String text = getResources().getString(R.string.topic_info_note_count, info.getNoteCount());
            noteCount.setText(text);
            text = getResources().getString(R.string.topic_follow_count, info.getFunsCount());
            followCount.setText(text);
        }
    }

    public void setData(RecommendInfo info) {
        if (info != null) {
            // The introduction text is filled in below but stays hidden until
            // showTopicContent(true) is called after this.
            topicContent.setVisibility(View.GONE);
            topicLabel.setVisibility(View.GONE);
            topicIcon.setData(info.getTopicImageUrl(), R.drawable.default_pic_small);
            topicName.setText(info.getDecodeTopic());
            topicContent.setText(info.getDecodedIntroduction());
            String text = getResources().getString(R.string.topic_info_note_count, info.getNoteCount());
            noteCount.setText(text);
            text = getResources().getString(R.string.topic_follow_count, info.getFunsCount());
            followCount.setText(text);
            setAction(getActivityAction(info.getTopicId()));
        }
    }

    public void setData(RecommendTopicInfo info) {
        // Needs a wrapped TopicInfo; without one, the row is left untouched.
        if (info != null && info.getTopic() != null) {
            topicContent.setVisibility(View.GONE);
            topicLabel.setVisibility(View.GONE);
            TopicInfo topicInfo = info.getTopic();
            topicIcon.setData(topicInfo.getImageUrl(), R.drawable.default_pic_small);
            topicName.setText(topicInfo.getDecodeTopic());
            String text = getResources().getString(R.string.topic_info_note_count, topicInfo.getNoteCount());
            noteCount.setText(text);
            text = getResources().getString(R.string.topic_follow_count, topicInfo.getFunsCount());
            followCount.setText(text);
            setAction(getActivityAction(topicInfo.getTopicId()));
        }
    }
    public void setData(Topic topic) {
        // Topic exposes its name as a plain string, which is shown as it is; this overload sets no
        // click action.
        if (topic != null && topic.getTopic() != null) {
            topicContent.setVisibility(View.GONE);
            topicLabel.setVisibility(View.GONE);
            topicIcon.setData(topic.getAttachmentUrl(), R.drawable.default_pic_small);
            topicName.setText(topic.getTopic());
            String text = getResources().getString(R.string.topic_info_note_count, topic.getNoteCount());
            noteCount.setText(text);
            text = getResources().getString(R.string.topic_follow_count, topic.getFunsCount());
            followCount.setText(text);
        }
    }

    public void showTopicContent(boolean show) {
        // Call this after setData, since every setData overload hides topicContent again whenever
        // it changes the row.
        if (show) {
            topicContent.setVisibility(View.VISIBLE);
        } else {
            topicContent.setVisibility(View.GONE);
        }
    }

    public void setTopicLabelVisibility(int visible) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE and passes it through
        // unchanged.
        topicLabel.setVisibility(visible);
    }

    /**
     * Packs the topic id as data_id into an action url that opens TopicDetailActivity.
     */
    private String getActivityAction(long id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("data_id", String.valueOf(id));
        return ActivityOperateAction.getActivityActionUrl(TopicDetailActivity.class.getName(), params);
    }

    /**
     * Shows the follow button. Its click always sends FOLLOWED for info and never an
     * unfollow. Each call replaces the previous listener.
     */
    public void setAddTopicFollow(final TopicInfo info) {
        follow_btn.setVisibility(View.VISIBLE);
        follow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String action = getControllerAction(info.getTopicId(), TopicInfo.FOLLOWED);
                ActionUtils.runAction(getContext(), action);
            }
        });
    }

    /**
     * Encodes a call to TopicController.setFollowTopic with id and state as string params, in the
     * same form TopicDetailItem builds.
     */
    public String getControllerAction(long id, int state) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        params.put("state", String.valueOf(state));
        return ControllerAction.getActionUri(TopicController.class.getName(), "setFollowTopic", params);
    }
}
