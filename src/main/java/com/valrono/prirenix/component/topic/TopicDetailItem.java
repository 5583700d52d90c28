/*
 * Shows one topic's header: icon, name, subscriber and note counts, and a follow button whose
 * selected state and label reflect the follow flag. setData binds a TopicInfo, points the icon at
 * a note detail action and attaches the button listener. onClick then sends a setFollowTopic
 * controller action that asks for the opposite of the current flag. currentState remembers the
 * last requested state, so repeated taps before the next setData do not send the same request
 * twice.
 */
package com.valrono.prirenix.component.topic;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.controllor.TopicController;
import com.valrono.prirenix.view.SelectableLayout;

import java.util.HashMap;
import java.util.Map;

public class TopicDetailItem extends RelativeLayout implements View.OnClickListener {
    private PictureView topicIcon;
    private TextView topicNameTv;
    private TextView subscribeCountTv;
    private TextView noteCountTv;
    private SelectableLayout followBtn;
    private TextView subscribeText;
    private TopicInfo topicInfo;
    /**
     * -1 matches neither FOLLOWED nor UNFOLLOWED, so the first click after setData always sends a
     * request.
     */
    private int currentState = -1;

    public TopicDetailItem(Context context) {
        super(context);
        init();
    }

    public TopicDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicDetailItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopicDetailItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.topic_detail_item, this);

        topicIcon = (PictureView) findViewById(R.id.topic_icon);
        topicIcon.setOnlyDrawBorder(false);
        topicNameTv = (TextView) findViewById(R.id.topic_name);
        subscribeCountTv = (TextView) findViewById(R.id.subscribe_count);
        noteCountTv = (TextView) findViewById(R.id.note_count);
        followBtn = (SelectableLayout) findViewById(R.id.follow_btn);
        subscribeText = (TextView) findViewById(R.id.subscribe_text);
    }

    public void setData(TopicInfo info) {
        topicInfo = info;
        // Reset so that a newly bound TopicInfo can send a request again.
        currentState = -1;
        topicIcon.setData(info.getImageUrl(), R.drawable.default_pic_small);
        topicNameTv.setText(info.getDecodeTopic());
        String subscribe = getResources().getString(R.string.topic_subscribe_count, info.getFunsCount());
        subscribeCountTv.setText(subscribe);

        String noetText = getResources().getString(R.string.topic_note_count, info.getNoteCount());
        noteCountTv.setText(noetText);
        // The button's selected state and its label both come from getIsFollow, so the look and
        // the text stay in step.
        followBtn.setSelected(info.getIsFollow());
        if (info.getIsFollow()) {
            subscribeText.setText(R.string.attentioned);
        } else {
            subscribeText.setText(R.string.attention);
        }
        // The icon opens the note detail screen for info's note id, not the topic detail screen.
        topicIcon.setAction(getActivityAction(info.getNoteId()));
        // The listener is attached only here, so taps before the first setData do nothing, and
        // onClick also checks topicInfo for null.
        followBtn.setOnClickListener(this);
    }

    public String getActivityAction(long id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("data_id", String.valueOf(id));
        return ActivityOperateAction.getActivityActionUrl(NoteDetailActivity.class.getName(), params);
    }
    
    /**
     * Encodes a call to TopicController.setFollowTopic with the topic id and the requested state
     * as string params.
     */
    public String getControllerAction(long id,int state) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        params.put("state", String.valueOf(state));
        return ControllerAction.getActionUri(TopicController.class.getName(), "setFollowTopic", params);
    }

    @Override
    public void onClick(View v) {
        if(topicInfo != null){
            int state;
            // Requests the opposite of the current follow flag: UNFOLLOWED unfollows, FOLLOWED follows.
            if(topicInfo.getIsFollow()){
                state = TopicInfo.UNFOLLOWED;
            }else{
                state = TopicInfo.FOLLOWED;
            }
            // For example, if isFollow is false then state is FOLLOWED. The first tap stores it
            // and sends the request; a second tap finds currentState equal and sends nothing,
            // because topicInfo's flag is not changed here.
            if(currentState != state){
                currentState = state;
                String action = getControllerAction(topicInfo.getTopicId(),state);
                ActionUtils.runAction(getContext(), action);
            }
        }
    }
}
