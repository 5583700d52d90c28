/*
 * Turns an app-internal URL into an activity-launch action. doAction joins the URL's authority and
 * path into a key and looks up the target activity class name in a static table. It also collects
 * the query parameters that route needs. The class name and parameters go to
 * ActivityOperateAction.getActivityActionUrl, and the resulting URL, with the inherited context,
 * is handed to the action ActionConfig returns for "activity/ActivityOperateAction". That action
 * is kept in the inherited action field, which ProtocolAction.getAction returns after calling run.
 */
package com.valrono.prirenix.action.action.protocol;

import android.net.Uri;
import android.text.TextUtils;

import com.valrono.prirenix.action.ActionConfig;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.activity.GlDetailActivity;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.activity.NoticeActivity;
import com.valrono.prirenix.activity.SendMessageActivity;
import com.valrono.prirenix.activity.TopicDetailActivity;
import com.valrono.prirenix.activity.UserCenterActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：自有协议SchemeAction
 * <p/>
 * 关系:
 * <p/>
 * 1.note/noteDetail-->NoteDetailActivity
 * <p/>
 * 2.game/gameDetail-->GameDetailActivity
 * <p/>
 * 3.dynamic/dynamicDetail-->NoticeActivity
 * <p/>
 * 4.user/userDetail-->UserCenterActivity
 * <p/>
 * 5.topic/topicDetail-->TopicDetailActivity
 * <p/>
 * 6.chat/chatDetail-->SendMessageActivity
 * <p/>
 * 7.game/gameRaidersDetail-->GlDetailActivity
 */
public class PrireNixProtocolAction extends ProtocolAction {

    /**
     * Names of query parameters read from the incoming URL; the outgoing map uses the keys data_id
     * and data_name instead.
     */
    private final String key_id = "id";
    private final String key_name = "name";
    private final String send_user_id = "sendUserId";

    /**
     * Keys must equal authority plus path exactly, so the trailing slash matters: the note, game,
     * user and topic keys end in a slash, while the dynamic, chat and raiders keys do not.
     */
    private static final String NOTE_DETAIL_KEY = "note/noteDetail/";

    private static final String GAME_DETAIL_KEY = "game/gameDetail/";

    private static final String DYNAMIC_DETAIL_KEY = "dynamic/dynamicDetail";

    private static final String USER_DETAIL_KEY = "user/userDetail/";

    private static final String TOPIC_DETAIL_KEY = "topic/topicDetail/";

    private static final String CHAT_DETAIL_KEY = "chat/chatDetail";

    // GL的Key
    private static final String GAME_RAIDERS_KEY = "game/gameRaidersDetail";

    private static Map<String, String> map = new HashMap<String, String>();

    static {
        map.put(NOTE_DETAIL_KEY, NoteDetailActivity.class.getName());

        map.put(GAME_DETAIL_KEY, GameDetailActivity.class.getName());

        map.put(USER_DETAIL_KEY, UserCenterActivity.class.getName());

        map.put(TOPIC_DETAIL_KEY, TopicDetailActivity.class.getName());

        map.put(DYNAMIC_DETAIL_KEY, NoticeActivity.class.getName());

        map.put(CHAT_DETAIL_KEY, SendMessageActivity.class.getName());

        map.put(GAME_RAIDERS_KEY, GlDetailActivity.class.getName());
    }

    @Override
    public void doAction() {
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();
        String path = uri.getPath();
        // Example: authority "note" with path "/noteDetail/" gives "note/noteDetail/", which maps
        // to NoteDetailActivity; path "/noteDetail" would give "note/noteDetail", which is not in
        // the table.
        String key = authority + path;
        String className = map.get(key);
        Map<String, String> paramsByKey = getParamsByKey(key);
        String activityActionUrl = ActivityOperateAction.getActivityActionUrl(className, paramsByKey);
        action = ActionConfig.getActionName("activity/ActivityOperateAction");
        action.setParameters(context, activityActionUrl);
    }

    /**
     * Detail routes take id and data_name, chat takes sendUserId, and dynamic or any other key
     * gets an empty map.
     */
    private Map<String, String> getParamsByKey(String key) {
        Map<String, String> params;

        if (NOTE_DETAIL_KEY.equals(key) || GAME_DETAIL_KEY.equals(key) || USER_DETAIL_KEY.equals(key) || TOPIC_DETAIL_KEY.equals(key) || GAME_RAIDERS_KEY.equals(key)) {
            params = getMap();
        } else if (CHAT_DETAIL_KEY.equals(key)) {
            params = getChatParam();
        } else {
            params = new HashMap<String, String>();
        }

        return params;
    }

    private Map<String, String> getChatParam() {
        Map<String, String> params = new HashMap<String, String>();
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter(send_user_id);
        params.put("data_id", id);

        return params;
    }

    private Map<String, String> getMap() {
        Map<String, String> params = new HashMap<String, String>();
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter(key_id);

        // A missing or empty value is left out of the map rather than stored as an empty string.
        if (!TextUtils.isEmpty(id)) {
            params.put("data_id", id);
        }

        String name = uri.getQueryParameter("data_name");

        if (!TextUtils.isEmpty(name)) {
            params.put("data_name", name);
        }

        return params;
    }

}
