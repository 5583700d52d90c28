/*
 * Runs a uri-triggered note action as a template: run parses the request, may refuse the caller's
 * own note, applies the subclass's local change, and only then posts the subclass's URL and
 * params. Subclasses supply the abstract steps and react to the reply through handSuccess and
 * handFailed. setParams must be called before run, and each run replaces onDataCallback.
 */
package com.valrono.prirenix.controllor.note;

import android.content.Context;
import android.net.Uri;

import com.lidroid.xutils.http.RequestParams;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.StateChanger;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for note state changes driven by a URI: it reads the callback, id and state query
 * parameters, changes local data first, then posts to the server. Subclasses may fill eventCode and
 * eventMap, which are sent only after a successful post, and only when eventCode is set.
 */
public abstract class NoteStateChanger implements StateChanger {

    /**
     * Set by setParams; run reads uri, so a missing setParams call throws inside the try and run
     * ends with no change and no callback.
     */
    protected Context context;

    protected Uri uri;

    /**
     * Captured once at construction from the StateManager singleton for subclasses to use.
     */
    protected StateManager stateManager = StateManager.getInstance();

    protected OnDataCallback onDataCallback;


    /**
     * 注册事件标示
     */
    protected String eventCode;

    /**
     * 事件map容器
     */

    protected Map<String, Object> eventMap = new HashMap<>();


    /**
     * Must precede run; calling it again retargets the next run.
     */
    public void setParams(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;

    }

    @Override
    public void run() {
        try {
            String callbackStr = uri.getQueryParameter("callback");
            // The callback query value is a key passed to ObjectConfig; the result is cast, so an
            // object of another type throws and run stops here.
            onDataCallback = (OnDataCallback) ObjectConfig.getObject(callbackStr);

            String idStr = uri.getQueryParameter("id");
            // A missing or non-numeric id or state makes the parse throw, the catch below swallows
            // it, and nothing changes locally or remotely.
            long id = Long.parseLong(idStr);


            String stateStr = uri.getQueryParameter("state");
            int state = Integer.parseInt(stateStr);


            // Short-circuit: isSelfNote is consulted only for subclasses whose checkSelfNote
            // returns true; a refused note reports status -1 to the callback.
            if (checkSelfNote() && isSelfNote(id)) {
                ToastUtils.showFail(getSelfNoteMsg(state));
                if (onDataCallback != null) {
                    onDataCallback.onFailed(-1, getSelfNoteMsg(state));
                }
                return;
            }
            //本地改数据 处理成功才去请求接口
            if (changeDataState(id, state)) {
                sendSate(id);
            }
        } catch (Exception e) {

        }

    }

    /**
     * True only when the note is cached, has noteInfo, and its owner id equals the logged-in user
     * id; uncached notes are never treated as the caller's own.
     */
    private boolean isSelfNote(long id) {
        long currentLoginId = AccountManager.getInsatnce().getAccountInfo().getUserId();
        NoteData data = NoteController.getInstance().getNoteData(id);
        return data != null && data.getNoteInfo() != null && data.getNoteInfo().getUserId() == currentLoginId;
    }

    protected abstract boolean checkSelfNote();

    /**
     * Returns whether the local change succeeded; false skips the server request.
     */
    protected abstract boolean changeDataState(long id, int state);

    protected abstract String getSelfNoteMsg(int state);

    protected abstract String getUrl();

    protected abstract RequestParams getParams(long id);

    /**
     * 发送事件
     */
    protected void handleNoteEvent(String action, Map<String, Object> param) {
        // Events go out at LEVEL_NECESSARY.
        EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, action, param);

    }

    /**
     * The reply is parsed as CommonBean; on success handSuccess runs before the event, and on
     * failure only handFailed runs, so the base class never reverts the local change.
     */
    private void sendSate(long id) {

        ClientUtils.post(getUrl(), getParams(id), new ClientUtils.RequestCallback<CommonBean>() {

            @Override
            public void onSuccess(CommonBean commonBean) {
                handSuccess(commonBean);
                //发消息更新
                if (eventCode != null) {
                    handleNoteEvent(eventCode, eventMap);
                }
            }

            @Override
            public void onFailed(int status, String msg) {
                handFailed(status, msg);
            }
        }, CommonBean.class);

    }

    /**
     * Default hooks do nothing; subclasses override them to react to the reply.
     */
    protected void handSuccess(CommonBean commonBean) {

    }

    protected void handFailed(int status, String msg) {

    }


    /**
     * Lets subclasses tell NoteController's listeners that note data changed.
     */
    protected void notifyDataChange() {
        NoteController.getInstance().notifyDataSetChange();
    }

}
