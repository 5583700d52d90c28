/*
 * Converts between chip-style drawable spans in an EditText and a tagged string form,
 * "<at><id>ID</id><name>NAME</name></at>" or the same shape with "<topic>". getRealText turns
 * AtSpan and TopicSpan chips into tags. getSpannableString parses tags back into display text
 * carrying click spans. addTopics and addAts bring the chips in line with a target list: chips
 * whose info is not in the list lose their text, and new entries are inserted at the cursor as
 * spans holding their info object. List membership uses List.contains, so it depends on the equals
 * of TopicInfo and UserExtInfo.
 */
package com.valrono.prirenix.view.prirenix;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.view.prirenix.span.AtClickSpan;
import com.valrono.prirenix.view.prirenix.span.AtSpan;
import com.valrono.prirenix.view.prirenix.span.CustomClickSpan;
import com.valrono.prirenix.view.prirenix.span.CustomDynamicDrawableSpan;
import com.valrono.prirenix.view.prirenix.span.TopicClickSpan;
import com.valrono.prirenix.view.prirenix.span.TopicSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrireNixSpanHelper {

    private static final String AT_START = "<at>";
    private static final String AT_END = "</at>";

    private static final String ID_STATR = "<id>";
    private static final String ID_END = "</id>";

    private static final String TOPIC_START = "<topic>";
    private static final String TOPIC_END = "</topic>";


    private static final String NAME_START = "<name>";
    private static final String NAME_END = "</name>";


    /**
     * Builds the tagged form of the text: each AtSpan or TopicSpan range is replaced by its tag,
     * while other CustomDynamicDrawableSpan subclasses keep their visible text. With no spans, the
     * plain text is returned.
     */
    public static String getRealText(final EditText editText) {

        String result = "";

        Editable editable = editText.getEditableText();
        CustomDynamicDrawableSpan[] spans = editable.getSpans(0, editable.length(), CustomDynamicDrawableSpan.class);

        if (spans.length > 0) {
            // Spans are replaced from the last start to the first, so each replacement in builder
            // leaves the offsets of earlier spans valid. Example: for spans at 2–5 and 10–14,
            // replacing 10–14 first keeps 2–5 correct.
            sortDynamicDrawableSpan(spans, editable);
            StringBuilder builder = new StringBuilder(editable.toString());
            int length = spans.length;
            for (int i = 0; i < length; i++) {
                CustomDynamicDrawableSpan span = spans[i];
                if (span instanceof AtSpan) {
                    changeSpanToText(editable, builder, (AtSpan) span);
                } else if (span instanceof TopicSpan) {
                    changeSpanToText(editable, builder, (TopicSpan) span);
                }
            }
            result = builder.toString();
        } else {
            result = editable.toString();
        }

        return result;

    }


    /**
     * Offsets come from editable, so builder must still match editable up to the end of this span;
     * the descending sort ensures this. The nickname is decoded before it goes into the name tag.
     */
    public static void changeSpanToText(Editable editable, StringBuilder builder, AtSpan span) {

        StringBuilder stringBuilder = new StringBuilder(AT_START);
        stringBuilder.append(ID_STATR).append(span.getExtInfo().getUserId()).append(ID_END);
        stringBuilder.append(NAME_START).append(CommonUtils.decode(span.getExtInfo().getNickName())).append(NAME_END);
        stringBuilder.append(AT_END);
        String str = stringBuilder.toString();
        builder.replace(editable.getSpanStart(span), editable.getSpanEnd(span), str);
    }

    /**
     * Same as the AtSpan version, using the topic id and decoded topic name inside "<topic>" tags.
     */
    public static void changeSpanToText(Editable editable, StringBuilder builder, TopicSpan span) {

        StringBuilder stringBuilder = new StringBuilder(TOPIC_START);
        stringBuilder.append(ID_STATR).append(span.getTopicInfo().getTopicId()).append(ID_END);
        stringBuilder.append(NAME_START).append(CommonUtils.decode(span.getTopicInfo().getTopic())).append(NAME_END);
        stringBuilder.append(TOPIC_END);
        String str = stringBuilder.toString();
        builder.replace(editable.getSpanStart(span), editable.getSpanEnd(span), str);
    }


    private static void sortDynamicDrawableSpan(CustomDynamicDrawableSpan[] spans, final Editable editable) {

        Arrays.sort(spans, new Comparator<CustomDynamicDrawableSpan>() {
            @Override
            public int compare(CustomDynamicDrawableSpan lhs,CustomDynamicDrawableSpan rhs) {
                // Subtraction orders spans by descending start; span offsets are non-negative text
                // positions, so the difference cannot overflow.
                return editable.getSpanStart(rhs) - editable.getSpanStart(lhs);
            }
        });
    }


    public static void addTopics(Context context, EditText editText, List<TopicInfo> topics) {

        //如果新的列表中没有这个topic，那么删除DrawableSpan
        List<TopicInfo> oldTopics = getOldTopics(editText);
        // Removal runs first, so a chip missing from the new list has its text deleted before new
        // chips are inserted. Only the first span with a matching id is removed.
        for (int i = 0; i < oldTopics.size(); i++) {
            TopicInfo topicInfo = oldTopics.get(i);
            if (!topics.contains(topicInfo)) {
                deleteDrawableSpanById(editText, topicInfo.getTopicId(), TopicSpan.class);
            }
        }

        //如果当前没有这个话题，那么在光标处添加DrawableSpan
        for (int i = 0; i < topics.size(); i++) {
            TopicInfo topicInfo = topics.get(i);
            // Entries already present as chips are left where they are; only new ones are
            // inserted.
            if (!oldTopics.contains(topicInfo)) {
                int pos = editText.getSelectionStart();

                // With no selection the method returns at once, skipping this and every later
                // topic.
                if (pos == -1) {
                    return;
                }

                Editable editable = editText.getEditableText();
                String text = CommonUtils.decode(topicInfo.getTopic());


                int start = pos;
                editable.insert(pos, text);
                int end = start + text.length();
                // The span gets the decoded text and the field's text size. EXCLUSIVE_EXCLUSIVE
                // keeps text typed at either edge outside the chip.
                TopicSpan topicSpan = new TopicSpan(context, text, editText.getTextSize());
                topicSpan.setTopicInfo(topicInfo);
                editable.setSpan(topicSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Recording the topic stops a duplicate later in topics from being inserted a
                // second time.
                oldTopics.add(topicInfo);
            }
        }
    }


    public static List<TopicInfo> getOldTopics(EditText editText) {

        List<TopicInfo> topics = new ArrayList<TopicInfo>();
        Editable editable = editText.getText();
        TopicSpan[] spans = editable.getSpans(0, editable.length(), TopicSpan.class);
        for (TopicSpan topicSpan : spans) {
            TopicInfo info = topicSpan.getTopicInfo();
            topics.add(info);
        }

        return topics;

    }


    /**
     * Same sync as addTopics, for mention chips. Here an entry with no selection is skipped and
     * the loop continues.
     */
    public static void addAts(Context context, EditText editText, List<UserExtInfo> ats) {

        List<UserExtInfo> userInfos = getOldAtsExtInfo(editText);

        for (int i = 0; i < userInfos.size(); i++) {
            UserExtInfo extInfo = userInfos.get(i);
            if (!ats.contains(extInfo)) {
                deleteDrawableSpanById(editText, extInfo.getUserId(), AtSpan.class);
            }
        }


        for (int i = 0; i < ats.size(); i++) {
            UserExtInfo info = ats.get(i);
            if (!userInfos.contains(info)) {
                String nick = "@" + CommonUtils.decode(info.getNickName());
                int pos = editText.getSelectionStart();
                if (pos != -1) {
                    // This changes the caller's object: its nickname becomes the encoded form of
                    // "@name", which changeSpanToText later decodes into the name tag.
                    info.setNickName(CommonUtils.encode(nick));
                    Editable editable = editText.getEditableText();
                    editable.insert(pos, nick);

                    int start = pos;
                    int end = start + nick.length();
                    AtSpan atSpan = new AtSpan(context, nick, editText.getTextSize());
                    atSpan.setUserExtInfo(info);
                    editable.setSpan(atSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    userInfos.add(info);
                }
            }
        }
    }


    /**
     * Deletes the span's whole text range from the Editable; nothing happens when no span of that
     * class has the id.
     */
    private static <T extends CustomDynamicDrawableSpan> void deleteDrawableSpanById(EditText editText, long id, Class<T> tClass) {
        Editable editable = editText.getEditableText();
        CustomDynamicDrawableSpan span = findDrawableSpanById(editText, id, tClass);
        if (span != null) {
            editable.delete(editable.getSpanStart(span), editable.getSpanEnd(span));
        }
    }

    /**
     * Linear search returning the first span of the class whose getId equals id, or null when
     * there is none.
     */
    @SuppressWarnings({"unchecked"})
    private static <T extends CustomDynamicDrawableSpan> T findDrawableSpanById(EditText editText, long id, Class<T> tClass) {

        T span = null;

        List<T> oldSpans = getOldDrawableSpans(editText, tClass);

        for (int i = 0; i < oldSpans.size(); i++) {
            span = oldSpans.get(i);
            if (span.getId() == id) {
                return span;
            }
        }
        return null;

    }


    public static List<UserExtInfo> getOldAtsExtInfo(EditText editText) {

        List<UserExtInfo> ats = new ArrayList<UserExtInfo>();

        Editable editable = editText.getText();
        AtSpan[] spans = editable.getSpans(0, editable.length(), AtSpan.class);
        for (AtSpan atSpan : spans) {
            UserExtInfo info = atSpan.getExtInfo();
            ats.add(info);
        }

        return ats;
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so callers can read it but not
     * add to it.
     */
    public static <T extends CustomDynamicDrawableSpan> List<T> getOldDrawableSpans(EditText editText, Class<T> tClass) {
        Editable editable = editText.getText();
        @SuppressWarnings("unchecked")
        T[] spans = editable.getSpans(0, editable.length(), tClass);
        return Arrays.asList(spans);
    }


    /**
     * Non-greedy, so adjacent tags match one at a time: "<at>a</at>x<at>b</at>" yields two
     * matches. "." does not cross line breaks, so a tag split over lines is not matched.
     */
    private static final String pattern_clickspan = "<at>.*?</at>|<topic>.*?</topic>";

    /**
     * Turns tagged text into display text. Each parsable tag becomes its raw name, and an
     * AtClickSpan or TopicClickSpan covers that name. A tag whose id or name is missing, or whose
     * id is not a long, stays in the text as is, with no span.
     */
    public static SpannableString getSpannableString(Context context, String text, int atColor, int topicColor) {


        Pattern pattern = Pattern.compile(pattern_clickspan);
        // The matcher keeps scanning the original string even though text is reassigned below, so
        // matches are never affected by the swaps.
        Matcher matcher = pattern.matcher(text);

        List<CustomClickSpan> clickSpans = new ArrayList<CustomClickSpan>();

        while (matcher.find()) {

            String clickStr = matcher.group(0);


            // The offset is searched in the rewritten text, so it already matches the display
            // string. Example: the 34-character "<at><id>1</id><name>Al</name></at>" becomes "Al",
            // moving every later tag 32 characters left.
            int start = text.indexOf(clickStr);

            if (clickStr.startsWith(AT_START)) {
                String useStr = clickStr.replace(AT_START, "").replace(AT_END, "");
                UserExtInfo extInfo = getUserExtinfo(useStr);
                if (extInfo != null) {
                    // The name is used as parsed, not decoded as in changeSpanToText, so the span
                    // covers exactly the inserted characters.
                    String showStr = extInfo.getNickName();
                    int end = start + showStr.length();
                    // Only the copy at start is swapped, so identical later tags are found in turn.
                    text = text.substring(0, start) + showStr + text.substring(start + clickStr.length());
                    AtClickSpan clickSpan = new AtClickSpan(context, extInfo, start, end, atColor);
                    clickSpans.add(clickSpan);
                }

            } else if (clickStr.startsWith(TOPIC_START)) {
                String useStr = clickStr.replace(TOPIC_START, "").replace(TOPIC_END, "");
                TopicInfo topicInfo = getTopicInfo(useStr);
                if (topicInfo != null) {
                    String showStr = topicInfo.getTopic();
                    int end = start + showStr.length();
                    text = text.substring(0, start) + showStr + text.substring(start + clickStr.length());
                    TopicClickSpan clickSpan = new TopicClickSpan(context, topicInfo, start, end, topicColor);
                    clickSpans.add(clickSpan);
                }
            }

        }


        // Spans are applied only after every swap, because the recorded ranges refer to the fully
        // rewritten text.
        SpannableString spannableString = new SpannableString(text);
        for (int i = 0; i < clickSpans.size(); i++) {
            CustomClickSpan span = clickSpans.get(i);
            spannableString.setSpan(span, span.getStart(), span.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        return spannableString;
    }


    /**
     * Returns null when either tag is missing or empty, or when parsing the id throws. Example:
     * "<id>x</id><name>a</name>" gives null.
     */
    private static UserExtInfo getUserExtinfo(String str) {
        UserExtInfo userExtInfo;
        try {
            String name = getName(str);
            String id = getId(str);
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
                userExtInfo = new UserExtInfo();
                userExtInfo.setNickName(name);
                userExtInfo.setUserId(Long.parseLong(id));
            } else {
                userExtInfo = null;
            }

        } catch (Exception e) {
            userExtInfo = null;
        }
        return userExtInfo;
    }

    /**
     * Same rules as getUserExtinfo, producing a TopicInfo; only the first id and name tags are
     * used.
     */
    private static TopicInfo getTopicInfo(String str) {
        TopicInfo topicInfo = null;
        try {
            String name = getName(str);
            String id = getId(str);
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
                topicInfo = new TopicInfo();
                topicInfo.setTopic(name);
                topicInfo.setTopicId(Long.parseLong(id));
            } else {
                topicInfo = null;
            }

        } catch (Exception e) {
            topicInfo = null;
        }
        return topicInfo;
    }

    /**
     * Returns the content of the first "<id>…</id>" pair, or "" when there is none; the empty
     * result makes the callers return null.
     */
    private static String getId(String text) {

        String result = "";

        String pattern_id = "<id>.*?</id>";

        Pattern pattern = Pattern.compile(pattern_id);
        Matcher matcher = pattern.matcher(text);

        if (matcher.find()) {
            result = matcher.group(0);
            result = result.replace("<id>", "");
            result = result.replace("</id>", "");
        }

        return result;
    }

    /**
     * Same extraction as getId, for the first "<name>…</name>" pair.
     */
    private static String getName(String text) {

        String result = "";

        String pattern_name = "<name>.*?</name>";

        Pattern pattern = Pattern.compile(pattern_name);
        Matcher matcher = pattern.matcher(text);

        if (matcher.find()) {
            result = matcher.group(0);
            result = result.replace("<name>", "");
            result = result.replace("</name>", "");
        }
        return result;
    }
}
