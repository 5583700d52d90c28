/*
 * Holds the fields sent to post a note: the target game id, the text, a visible setting and the
 * list of attachments, all set and read through plain accessors with no checks.
 */
package com.valrono.prirenix.bean.note;

import java.util.List;

/**
 * JSON body of note/post.
 */
public class PostNoteRequestBody {
    private long gameId;
    private String content;
    /**
     * An int as given by the caller; no range is enforced here.
     */
    private int visible;
    private List<NoteAttaches> noteAttaches;

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public List<NoteAttaches> getNoteAttaches() {
        return noteAttaches;
    }

    public void setNoteAttaches(List<NoteAttaches> noteAttaches) {
        this.noteAttaches = noteAttaches;
    }
}
