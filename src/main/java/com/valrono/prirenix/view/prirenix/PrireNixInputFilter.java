package com.valrono.prirenix.view.prirenix;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Length limit that counts an ASCII character as 1 and any other character as 2, so max 280 holds
 * 280 Latin letters or 140 Chinese characters. Input past the limit is cut; the listener hears
 * the new length after every edit and is told when the limit cut the input.
 */
public class PrireNixInputFilter implements InputFilter {

    public interface OnTextLengthChangeListener {
        void OnTextLengthChange(int max, int len);

        void OnTextToMaxLength();
    }

    private final int max;
    private final OnTextLengthChangeListener listener;

    public PrireNixInputFilter(int max) {
        this(max, null);
    }

    public PrireNixInputFilter(int max, OnTextLengthChangeListener listener) {
        this.max = max;
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int kept = length(dest, 0, dstart) + length(dest, dend, dest.length());
        int keepEnd = start;
        while (keepEnd < end) {
            int next = keepEnd + (Character.isHighSurrogate(source.charAt(keepEnd)) && keepEnd + 1 < end ? 2 : 1);
            int add = length(source, keepEnd, next);
            if (kept + add > max) {
                break;
            }
            kept += add;
            keepEnd = next;
        }
        if (listener != null) {
            listener.OnTextLengthChange(max, kept);
        }
        if (keepEnd == end) {
            return null;
        }
        if (listener != null) {
            listener.OnTextToMaxLength();
        }
        // subSequence keeps the spans of a Spanned source.
        return source.subSequence(start, keepEnd);
    }

    private static int length(CharSequence text, int from, int to) {
        int len = 0;
        for (int i = from; i < to; i++) {
            len += text.charAt(i) < 128 ? 1 : 2;
        }
        return len;
    }
}
