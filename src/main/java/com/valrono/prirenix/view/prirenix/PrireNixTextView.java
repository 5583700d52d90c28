/*
 * Shows text with user and topic spans and trims it to a line limit after drawing. Any non-empty
 * text is rebuilt into spans by PrireNixSpanHelper2 using the two colors, and the shared
 * LocalLinkMovementMethod is installed. Touches pass through that movement method, which sets
 * linkHit when a ClickableSpan is under the finger, so the view consumes only link touches. The
 * isChecked flag links setText, setMaxLines and the padding setters to onDraw: each of those
 * clears it, and the next onDraw checks the line count once and sets it.
 */
package com.valrono.prirenix.view.prirenix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.prirenix.emoji_lib.EmojiconTextView;
import com.valrono.prirenix.R;

public class PrireNixTextView extends EmojiconTextView {

    /**
     * Both colors start from the same span_color resource in init; the setters only affect spans
     * built by the next setText.
     */
    private int topicColor;
    private int userColor;

    public PrireNixTextView(Context context) {
        super(context);
        init();
    }

    public PrireNixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrireNixTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    /**
     * Mirrors the value given to setMaxLines so onDraw can compare line counts; it stays 0 until
     * set, and onDraw then never trims.
     */
    private int maxLines;
    /**
     * True once onDraw has checked the current text against maxLines; cleared by anything that can
     * change how lines wrap.
     */
    private boolean isChecked;
    private boolean isEndGone;
    /**
     * Written by LocalLinkMovementMethod during super.onTouchEvent and read back right after it to
     * decide the return value.
     */
    private boolean linkHit;
    /**
     * One instance is shared by every view, so its pressed-link and down-position state is shared
     * too.
     */
    private LocalLinkMovementMethod linkMovementMethod = LocalLinkMovementMethod.getInstance();

    private void init() {
        topicColor = getResources().getColor(R.color.span_color);
        userColor = getResources().getColor(R.color.span_color);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        isChecked = false;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text goes straight to super without spans and without installing the
        // movement method.
        if (!TextUtils.isEmpty(text)) {
            // toString drops any spans the caller passed in; the helper rebuilds them from plain
            // text.
            SpannableString str = update(text.toString());
            setMovementMethod(linkMovementMethod);
            text = str;
        }
        super.setText(text, type);
        isChecked = false;
    }

    public void setEndGone(boolean flag) {
        isEndGone = flag;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        isChecked = false;
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        isChecked = false;
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        super.setCompoundDrawablePadding(pad);
        isChecked = false;
    }

    private SpannableString update(String
                                           text) {
        return PrireNixSpanHelper2.getSpannedString(getContext(), text, userColor, topicColor);
    }

    /**
     * Link movement method that tints a pressed span gray, clears the tint on release, slop-sized
     * moves or cancel, and reports link hits to PrireNixTextView.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        static LocalLinkMovementMethod sInstance;
        ClickableSpan[] oldLink;
        ViewConfiguration configuration;
        float downY;

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null)
                sInstance = new LocalLinkMovementMethod();

            return sInstance;
        }

        private void initConfig(TextView widget) {
            configuration = ViewConfiguration.get(widget.getContext());
        }

        @Override
        public boolean onTouchEvent(TextView widget,
                                    Spannable buffer, MotionEvent event) {
            // Converts the touch point to layout coordinates by removing total padding and adding
            // the scroll offset, then maps it to a character offset.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            boolean handled;
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            int action = event.getAction();

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Only the first span found at the offset is clicked; color 0 is fully
                    // transparent, so adding it hides the gray tint.
                    link[0].onClick(widget);
                    setClickBg(buffer, link, 0);
                    if (oldLink != null) {
                        setClickBg(buffer, oldLink, 0);
                    }
                    oldLink = null;
                } else if (action == MotionEvent.ACTION_DOWN) {
                    setClickBg(buffer, link, Color.GRAY);
                    // Records the raw y so later moves can be measured against the touch slop.
                    downY = event.getY();
                    oldLink = link;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (configuration == null) {
                        initConfig(widget);
                    }
                    // A vertical move at least the touch slop away clears the tint and forgets the
                    // pressed spans.
                    if (Math.abs(downY - event.getY()) >= configuration.getScaledTouchSlop()) {
                        setClickBg(buffer, link, 0);
                        oldLink = null;
                    }
                } else {
                    // Any other action, such as cancel, just clears the tint.
                    setClickBg(buffer, link, 0);
                }
                if (widget instanceof PrireNixTextView) {
                    ((PrireNixTextView) widget).linkHit = true;
                }
                handled = true;
            } else {
                // The touch is off every link, so any span pressed earlier loses its tint before
                // normal scrolling takes over.
                if (oldLink != null && oldLink.length > 0) {
                    for (int i = 0; i < oldLink.length; i++) {
                        setClickBg(buffer, oldLink, 0);
                    }
                    oldLink = null;
                }

                handled = Touch.onTouchEvent(widget, buffer, event);
            }

            return handled;
        }

        /**
         * Tints the first span's range by adding a new BackgroundColorSpan; nothing is added if
         * the span is no longer in the buffer (start -1) or covers no characters.
         */
        private void setClickBg(Spannable buffer, ClickableSpan[] link, int colorId) {
            int start = buffer.getSpanStart(link[0]);
            int end = buffer.getSpanEnd(link[0]);
            if (start >= 0 && end > start) {
                BackgroundColorSpan span = new BackgroundColorSpan(colorId);
                buffer.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    // Only consumes the touch when it landed on a link span
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset before dispatch so a stale value from an earlier touch cannot be returned.
        linkHit = false;
        super.onTouchEvent(event);
        return linkHit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cut the text down to maxLines once per text/layout change
        if (!isChecked) {
            int lineCount = getLineCount();
            if (maxLines > 1 && lineCount > maxLines) {
                int lineEnd = getLayout().getLineEnd(maxLines - 1);
                if (getEllipsize() == TextUtils.TruncateAt.END) {
                    String texts = "" + getText().subSequence(0, lineEnd - 3) + "...";
                    setText(texts);
                } else {
                    String texts = "" + getText().subSequence(0, lineEnd);
                    setText(texts);
                }
            }
            isChecked = true;
        }
    }

    /**
     * Takes effect at the next setText.
     */
    public void setTopicTextColor(int color) {
        topicColor = color;
    }

    public void setUserTextColor(int color) {
        userColor = color;
    }
}
