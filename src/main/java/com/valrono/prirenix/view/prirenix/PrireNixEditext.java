/*
 * Emoji-capable edit text that re-marks "@name" mentions and "#topic#" tags as clickable spans
 * after every text change. It does this through PrireNixSpanHelper2.setClickSpan, which also sets
 * the hasUser and hasTopic flags kept here. Adding mentions or topics inserts plain text at the
 * cursor, also through PrireNixSpanHelper2. The two getters for earlier mentions and topics
 * instead read AtSpan and TopicSpan objects through PrireNixSpanHelper. Colour setters only take
 * effect at the next text change, because spans are rebuilt there.
 */
package com.valrono.prirenix.view.prirenix;

import android.content.Context;
import android.util.AttributeSet;

import com.prirenix.emoji_lib.EmojiconEditText;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;

import java.util.ArrayList;
import java.util.List;

public class PrireNixEditext extends EmojiconEditText {
    private boolean hasTopic;
    private boolean hasUser;

    public PrireNixEditext(Context context) {
        super(context);
        init();
    }

    public PrireNixEditext(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrireNixEditext(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Both colours start from the same resource, so mentions and topics look alike until a setter
     * changes one of them.
     */
    private void init() {
        topicColor = getResources().getColor(R.color.span_color);
        userColor = getResources().getColor(R.color.span_color);
    }

    public void addAt(List<UserExtInfo> ats) {
        PrireNixSpanHelper2.addAts(this, ats);
    }

    /**
     * Collects the info object of every AtSpan in the text, in the order the Editable returns the
     * spans.
     */
    public List<UserExtInfo> getOldAts() {
        return PrireNixSpanHelper.getOldAtsExtInfo(this);
    }

    public List<TopicInfo> getOldTopics() {
        return PrireNixSpanHelper.getOldTopics(this);
    }

    public void addTopic(List<TopicInfo> topics) {
        // Inserts at the cursor, skipping entries that would push the text past half of a
        // PrireNixInputFilter limit.
        PrireNixSpanHelper2.addTpoics(this, topics);

    }

    /**
     * Wraps the single topic in a list so that it passes through the same length check as a batch.
     */
    public void addTopic(TopicInfo topicInfo) {
        List<TopicInfo> topicInfos = new ArrayList<TopicInfo>();
        topicInfos.add(topicInfo);
        addTopic(topicInfos);
    }

    /**
     * Only trims surrounding whitespace; spans are not expanded into tag form as they are in
     * PrireNixSpanHelper.getRealText.
     */
    public String getRealText() {
        return getText().toString().trim();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Runs after every edit and rescans the whole text, so click spans and the hasUser and
        // hasTopic flags always match the current content and colours.
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        PrireNixSpanHelper2.setClickSpan(getContext(), this, userColor, topicColor);
    }

    /**
     * Colours passed to setClickSpan; they are read at each text change, not cached in existing
     * spans.
     */
    private int topicColor;
    private int userColor;

    public void setTopicTextColor(int color) {
        topicColor = color;
    }

    public void setUserTextColor(int color) {
        userColor = color;
    }

    /**
     * Set by PrireNixSpanHelper2.setClickSpan: true when the last scan found at least one
     * "#topic#" match.
     */
    public boolean hasTopic() {
        return hasTopic;
    }

    public void setHasTopic(boolean hasTopic) {
        this.hasTopic = hasTopic;
    }

    public boolean hasUser() {
        return hasUser;
    }

    public void setHasUser(boolean hasUser) {
        this.hasUser = hasUser;
    }
}
