/*
 * Pairs a TopicInfo with a list of NoteInfo notes, so an entry carries its topic and notes
 * together. Both stay null until they are set.
 */
package com.valrono.prirenix.bean.topic;

import com.valrono.prirenix.bean.note.NoteInfo;

import java.util.List;

/**
 * An entry of the "more topics" list.
 */
public class RecommendTopicInfo {
    private TopicInfo topic;

    public TopicInfo getTopic() {
        return topic;
    }

    public void setTopic(TopicInfo topic) {
        this.topic = topic;
    }

    private List<NoteInfo> notes;

    public List<NoteInfo> getNotes() {
        return notes;
    }

    public void setNotes(List<NoteInfo> notes) {
        this.notes = notes;
    }
}
