/*
 * Marks mentions and topics in plain text rather than in drawable chips. A regex finds "@word" and
 * "#word#" runs and wraps each in an AtClickSpan or TopicClickSpan with the given colour.
 * setClickSpan does this in place on a PrireNixEditext: it clears old click spans first and
 * reports whether any mention or topic was found. getSpannedString does the same into a new
 * SpannableString. addAts and addTpoics insert text at the cursor, each insertion guarded by
 * canAdd.
 */
package com.valrono.prirenix.view.prirenix;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.EditText;

import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.view.prirenix.span.AtClickSpan;
import com.valrono.prirenix.view.prirenix.span.CustomClickSpan;
import com.valrono.prirenix.view.prirenix.span.TopicClickSpan;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrireNixSpanHelper2 {

    // Matches "@name" mentions and "#topic#" tags
    private static final String pattern_span = "@([\\w\\d\\_\\-\\u4e00-\\u9fa5\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]+)|#([\\w\\d\\_\\-\\u4e00-\\u9fa5\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]+)#";

    private static final Pattern pattern = Pattern.compile(pattern_span);


    public static void setClickSpan(Context context, PrireNixEditext edit, int atColor, int topicColor) {

        boolean hasTopic = false;
        boolean hasUser = false;

        Editable editable = edit.getEditableText();

        if (editable != null) {

            // Every existing click span is removed first, so ranges left from before the edit
            // cannot cover the wrong text.
            CustomClickSpan[] spans = editable.getSpans(0, editable.length(), CustomClickSpan.class);

            for (CustomClickSpan span : spans) {
                editable.removeSpan(span);
            }


            String text = editable.toString();


            Matcher matcher = pattern.matcher(text);

            int indexStart = 0;

            while (matcher.find()) {
                String useStr = matcher.group();
                // The search starts from the end of the previous match, so repeated identical
                // mentions get separate ranges. Example: "@a @a" gives 0–2, then 3–5.
                int start = text.indexOf(useStr, indexStart);
                int end = start + useStr.length();
                indexStart = end;

                CustomClickSpan span = null;

                if (useStr.startsWith("@")) {
                    span = new AtClickSpan(context, useStr, start, end, atColor);
                    hasUser = true;
                } else if (useStr.startsWith("#")) {
                    span = new TopicClickSpan(context, useStr, start, end, topicColor);
                    hasTopic = true;
                }

                if (span != null) {
                    editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }


            }

            // Set on every scan, so they turn false again once the last mention or topic is
            // deleted.
            edit.setHasUser(hasUser);
            edit.setHasTopic(hasTopic);

        }


    }

    /**
     * Uses the same matching as setClickSpan but on a new string, so there are no old spans to
     * clear and no flags to set.
     */
    public static SpannableString getSpannedString(Context context, String text, int atColor, int topicColor) {


        SpannableString spannableString = new SpannableString(text);
        int indexStart = 0;


        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {


            String useStr = matcher.group();

            int start = text.indexOf(useStr, indexStart);
            int end = start + useStr.length();
            indexStart = end;

            CustomClickSpan span = null;

            if (useStr.startsWith("@")) {
                span = new AtClickSpan(context, useStr, start, end, atColor);
            } else if (useStr.startsWith("#")) {
                span = new TopicClickSpan(context, useStr, start, end, topicColor);
            }

            if (span != null) {
                spannableString.setSpan(span, span.getStart(), span.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        return spannableString;
    }

    public static void addAts(EditText edit, List<UserExtInfo> extInfos) {

        for (int i = 0; i < extInfos.size(); i++) {

            int selPos = edit.getSelectionStart();
            if (selPos >= 0) {
                String name = "@" + extInfos.get(i).getDecodeNickName() + " ";
                if (canAdd(edit, name.length())) {
                    Editable editable = edit.getText();
                    editable.insert(selPos, name);
                }
            }
        }
    }

    /**
     * Allows the insertion only while the new length is at most half the filter max. Example: max
     * 200 allows up to 100. With no PrireNixInputFilter this always returns true.
     */
    private static boolean canAdd(EditText edit, int len) {

        boolean canAdd = true;

        InputFilter[] filters = edit.getFilters();

        for (InputFilter inputFilter : filters) {
            if (inputFilter instanceof PrireNixInputFilter) {
                PrireNixInputFilter prireNixInputFilter = (PrireNixInputFilter) inputFilter;
                int old = edit.getText().length();
                int newLen = old + len;
                // The result of integer division is compared against the current length plus the
                // insertion. Example: max 201 allows a new length of up to 100, and text already
                // over half blocks every insertion.
                if (newLen > ( prireNixInputFilter.getMax() / 2 )) {
                    canAdd = false;
                    break;
                }

            }
        }

        return canAdd;
    }


    /**
     * Each topic is decoded and inserted at the cursor as is, with no space or "#" added, and only
     * when canAdd allows its length.
     */
    public static void addTpoics(EditText edit, List<TopicInfo> topicInfos) {
        for (int i = 0; i < topicInfos.size(); i++) {

            int selPos = edit.getSelectionStart();
            if (selPos >= 0) {
                String name = CommonUtils.decode(topicInfos.get(i).getTopic());
                if (canAdd(edit, name.length())) {
                    Editable editable = edit.getText();
                    editable.insert(selPos, name);
                }
            }
        }
    }

}
