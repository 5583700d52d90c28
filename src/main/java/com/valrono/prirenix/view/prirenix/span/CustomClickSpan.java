/*
 * A ClickableSpan that draws its text in a set colour without underline and records its start and
 * end for callers. A subclass names its target through getClassName, and getAction turns a name
 * into an action URL with ActivityOperateAction, passing the name as the single data_name
 * parameter.
 */
package com.valrono.prirenix.view.prirenix.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.valrono.prirenix.action.action.operate.ActivityOperateAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Coloured, not underlined, clickable text over [start, end). A click opens the screen named by
 * getClassName with the clicked name as data_name.
 */
public abstract class CustomClickSpan extends ClickableSpan {

    protected Context context;
    /**
     * Only stored and returned; where the span is attached is up to the caller.
     */
    private final int start;
    private final int end;
    private final int color;

    public CustomClickSpan(Context context, int start, int end, int color) {
        this.context = context;
        this.start = start;
        this.end = end;
        this.color = color;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    protected abstract String getClassName();

    protected String getAction(String name) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("data_name", name);
        return ActivityOperateAction.getActivityActionUrl(getClassName(), param);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        // Turns off the underline ClickableSpan would otherwise draw.
        ds.setUnderlineText(false);
    }
}
