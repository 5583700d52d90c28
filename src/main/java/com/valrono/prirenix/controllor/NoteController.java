/*
 * Loads note feeds and comments from the server and splits each response into per-type memory
 * caches keyed by id, so callers receive only lists of ids. Callers then rebuild a full NoteData
 * or CommentData on demand through getNoteData and getCommentData, which join those caches with
 * the like, hate, collection, danmu and follow flags held by StateManager. A feed type string
 * selects a NoteControllerAction that supplies the request URL and can save each page to the
 * NoteCache database, which showCachedData later reads back. Parsing and caching run on a new
 * background thread, and each result is posted back through runOnUiThread. The Uri-driven actions
 * read their arguments from query parameters, adjust note, game, topic and recommend counts held
 * by other controllers, and notify listeners.
 */
package com.valrono.prirenix.controllor;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.lidroid.xutils.http.RequestParams;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.comment.CommentBean;
import com.valrono.prirenix.bean.comment.CommentInfo;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.bean.note.NoteBean;
import com.valrono.prirenix.bean.note.NoteGeoInfo;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.note.NoteInfoListBean;
import com.valrono.prirenix.bean.note.PostNoteBean;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.cache.CommentInfoCache;
import com.valrono.prirenix.cache.GeoInfoCache;
import com.valrono.prirenix.cache.NoteAttacheCache;
import com.valrono.prirenix.cache.NoteInfoCache;
import com.valrono.prirenix.cache.UserExtInfoCache;
import com.valrono.prirenix.controllor.note.AttentionAction;
import com.valrono.prirenix.controllor.note.CollectionAction;
import com.valrono.prirenix.controllor.note.CollectionStateChanger;
import com.valrono.prirenix.controllor.note.CommentLikeStateChanger;
import com.valrono.prirenix.controllor.note.CommentSender;
import com.valrono.prirenix.controllor.note.DanmuToggleChanger;
import com.valrono.prirenix.controllor.note.GameAction;
import com.valrono.prirenix.controllor.note.HotAction;
import com.valrono.prirenix.controllor.note.HotTopicNoteAction;
import com.valrono.prirenix.controllor.note.LikeHateStateChanger;
import com.valrono.prirenix.controllor.note.LookTopicAction;
import com.valrono.prirenix.controllor.note.NewTopicAction;
import com.valrono.prirenix.controllor.note.NoteControllerAction;
import com.valrono.prirenix.controllor.note.NoteStateChanger;
import com.valrono.prirenix.controllor.note.PublishAction;
import com.valrono.prirenix.controllor.note.SubscribeAction;
import com.valrono.prirenix.controllor.note.TopicAction;
import com.valrono.prirenix.data.CommentData;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.data.TopicData;
import com.valrono.prirenix.database.NoteCache;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.utlis.BeanUtils;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.PublishNoteHelper;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton, so every screen shares the same caches and database handle.
 */
public class NoteController extends Controller {

    public static final String TAG = "NoteController";
    /**
     * Serves as the page size in the comment URL and as the starting capacity of the id lists
     * built from a response.
     */
    public static final int PAGESZIE = 21;

    /**
     * Feed keys accepted by getServerData and showCachedData and mapped to actions in
     * getActionByType.
     */
    public static final String HOT_NOTE = "hotNote";
    public static final String PUBLISH_NOTE = "publishNote";
    public static final String COLLECTION_NOTE = "collectionNote";
    public static final String SUBSCRIBE_NOTE = "subscribeNote";
    public static final String ATTENTION_NOTE = "attentionNote";
    public static final String TOPIC_NOTE = "topicNote";
    public static final String GAME_NOTE = "gameNote";
    public static final String TOPIC_HOT_NOTE = "topicHotNote";
    public static final String TOPIC_NEW_NOTE = "topicNewNote";
    public static final String TOPIC_LOOK_NOTE = "topicLookNote";

    public static final String NEW_NOTE = "newNote";

    /**
     * Each FUN_ value equals the name of a public method of this class that takes a Context and a
     * Uri.
     */
    public static final String FUN_CHANGE_LIKE_HATE_STATE = "changeLikeHateState";
    public static final String FUN_CHANGE_DANMU_TOGGLE_STATE = "changeDanmuToggleState";
    public static final String FUN_CHANGE_COLLECTION_STATE = "changeCollectionState";
    public static final String FUN_DELETE_COMMENT = "deleteComment";

    public static final String FUN_SEND_COMMENT = "sendComment";
    public static final String FUN_DELETE_NOTE = "deleteNote";
    public static final String FUN_REPORT_NOTE = "reportNote";
    public static final String FUN_SEND_COMMENT_LIKE = "sendCommentLike";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static NoteController controller = null;

    /**
     * Five id-keyed stores filled from server and database data and joined again in getNoteData
     * and getCommentData.
     */
    private NoteInfoCache noteCache;
    private NoteAttacheCache attacheCache;
    private UserExtInfoCache userExtCache;
    private GeoInfoCache geoCache;
    private CommentInfoCache commentCache;

    private StateManager stateManager;

    private NoteCache dbCache;

    /**
     * Written by showCachedData on its worker thread just before it posts the success callback.
     */
    protected boolean isEmptyCahcedData;

    private NoteController() {
        noteCache = NoteInfoCache.getInstance();
        attacheCache = NoteAttacheCache.getInstance();
        userExtCache = UserExtInfoCache.getInstance();
        geoCache = GeoInfoCache.getInstance();
        commentCache = CommentInfoCache.getInstance();

        stateManager = StateManager.getInstance();

        // Database store that actions receive through setParams and use to save and load cached
        // pages.
        dbCache = new NoteCache(context);
    }

    public static NoteController getInstance() {
        if (controller == null) {
            controller = new NoteController();
        }
        return controller;
    }

    /**
     * Cursor form: pageNextId goes to the action with no owner id. An unknown type yields no
     * action, so the call does nothing and the callback never fires.
     */
    public void getServerData(final String type, final long pageNextId, final OnDataCallback callback) {
        final NoteControllerAction action = getActionByType(type);
        if (action != null) {
            action.setParams(pageNextId, dbCache);
            getDataFromServer(action, callback);
        }
    }

    /**
     * Same as the cursor form, but also passes an id to the action, ahead of the cursor.
     */
    public void getServerData(final String type, final long pageNextId, long id, final OnDataCallback callback) {
        final NoteControllerAction action = getActionByType(type);
        if (action != null) {
            action.setParams(id, pageNextId, dbCache);
            getDataFromServer(action, callback);
        }
    }

    /**
     * Page-number form: pageNo reaches setParams as an int, not as the long cursor used by the
     * overload above.
     */
    public void getServerData(final String type, final int pageNo, long id, final OnDataCallback callback) {
        final NoteControllerAction action = getActionByType(type);
        if (action != null) {
            action.setParams(id, pageNo, dbCache);
            getDataFromServer(action, callback);
        }
    }

    /**
     * Builds a new action on every call, so no request state is shared between calls. Only the ten
     * listed type strings produce an action; any other string, NEW_NOTE included, gives null.
     */
    private NoteControllerAction getActionByType(final String type) {
        return HOT_NOTE.equals(type) ? new HotAction() :
                PUBLISH_NOTE.equals(type) ? new PublishAction() :
                        COLLECTION_NOTE.equals(type) ? new CollectionAction() :
                                SUBSCRIBE_NOTE.equals(type) ? new SubscribeAction() :
                                        ATTENTION_NOTE.equals(type) ? new AttentionAction() :
                                                TOPIC_NOTE.equals(type) ? new TopicAction() :
                                                        GAME_NOTE.equals(type) ? new GameAction() :
                                                                TOPIC_HOT_NOTE.equals(type) ? new HotTopicNoteAction() :
                                                                        TOPIC_NEW_NOTE.equals(type) ? new NewTopicAction() :
                                                                                TOPIC_LOOK_NOTE.equals(type) ? new LookTopicAction() : null;
    }

    @Override
    protected void getDataFromServer(final XAction action, final OnDataCallback callback) {
        // Only the URL comes from the action. The cast below requires the action passed in to be a
        // NoteControllerAction.
        ClientUtils.get(action.getUrl(), new ClientUtils.RequestCallback<NoteInfoListBean>() {
            @Override
            public void onSuccess(NoteInfoListBean data) {
                if (data != null) {
                    changeData(data, callback, (NoteControllerAction) action);
                } else {
                    // An empty body counts as success with no ids, so the caller can stop paging
                    // without taking the failure path.
                    callback.onSuccess(new ArrayList<Long>(0));
                }
            }

            @Override
            public void onFailed(int errorCode, String error) {
                callback.onFailed(errorCode, error);
            }
        }, NoteInfoListBean.class);
    }

    private void changeData(final NoteInfoListBean noteInfoListBean, final OnDataCallback callback,
                            final NoteControllerAction action) {
        // An empty page is reported on the calling thread, and no worker thread is started.
        if (noteInfoListBean.getData().getNotes() == null || noteInfoListBean.getData().getNotes().isEmpty()) {
            callback.onSuccess(new ArrayList<Long>(0));
        } else {
            // Cache writes and the optional database save run off the calling thread; only the
            // callback goes back to the UI thread.
            new Thread() {
                @Override
                public void run() {
                    List<Long> list = new ArrayList<Long>(PAGESZIE);
                    List<NoteInfo> noteInfos = noteInfoListBean.getData().getNotes();
                    List<UserExtInfo> extInfos = noteInfoListBean.getData().getUserExts();
                    List<NoteGeoInfo> geoInfos = noteInfoListBean.getData().getNoteGeos();
                    Map<Long, List<NoteAttacheInfo>> attacheInfos = BeanUtils.getNoteAttacheList(noteInfoListBean.getData().getNoteAttaches());

                    // The four lists are walked by one shared index and each is read only while it
                    // still has items. For example, 3 notes, 2 user exts, 0 geos and 1 attachment
                    // group give 3 passes: pass 2 stores only a note. The attachment map adds to
                    // the count but is copied in its own loop below.
                    int maxSize = Math.max(noteInfos.size(), Math.max(Math.max(extInfos.size(), geoInfos.size()), attacheInfos.size()));

                    for (int i = 0; i < maxSize; i++) {
                        if (i < noteInfos.size()) {
                            NoteInfo info = noteInfos.get(i);
                            Long noteId = info.getNoteId();
                            // Ids keep the server's note order, and that order is what the caller
                            // pages with.
                            list.add(noteId);

                            noteCache.add(noteId, info);
                        }
                        if (i < extInfos.size()) {
                            UserExtInfo extInfo = extInfos.get(i);
                            userExtCache.add(Long.valueOf(extInfo.getUserId()), extInfo);
                        }
                        if (i < geoInfos.size()) {
                            NoteGeoInfo geoInfo = geoInfos.get(i);
                            geoCache.add(Long.valueOf(geoInfo.getNoteId()), geoInfo);
                        }
                    }
                    for (Long noteId : attacheInfos.keySet()) {
                        attacheCache.add(noteId, attacheInfos.get(noteId));
                    }

                    // The callback is posted before the database save, so the screen does not wait
                    // on cachedNote, which keeps running on this worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(list);
                        }
                    });
                    if (action.shouldCachedData()) {
                        cachedNote(list, action);
                    }
                }
            }.start();
        }
    }

    /**
     * Rebuilds each note from the memory caches just filled. A note whose user ext is missing
     * gives null and is not saved.
     */
    private void cachedNote(final List<Long> list, final NoteControllerAction action) {
        Long noteId;
        NoteData wholeNote;
        for (int i = 0; i < list.size(); i++) {
            noteId = list.get(i);
            wholeNote = getNoteData(noteId.longValue());
            if (wholeNote != null) {
            	action.cachedNote(wholeNote);
            }
        }
    }

    /**
     * Builds a note only when both its NoteInfo and the author's UserExtInfo are cached; otherwise
     * it returns null. Game and geo may be null. The attachment list is copied into a new list, so
     * later changes to the NoteData list do not reach the cache's list.
     */
    public NoteData getNoteData(final long noteid) {
        NoteData wholeNote = null;
        NoteInfo info = noteCache.get(noteid);
        if (info != null) {
            UserExtInfo extInfo = userExtCache.get(info.getUserId());
            if (extInfo != null) {
                Game game = GameController.getInstance().getData(info.getGameId());

                NoteGeoInfo geoInfo = geoCache.get(noteid);

                wholeNote = new NoteData();
                List<NoteAttacheInfo> attacheInfoList = attacheCache.get(noteid);
                
                wholeNote.setExtInfo(extInfo);
                wholeNote.setGeoInfo(geoInfo);
                wholeNote.setNoteInfo(info);
                wholeNote.setGame(game);
                
                if (attacheInfoList != null) {
                	wholeNote.setNoteAttaches(new ArrayList<NoteAttacheInfo>(attacheInfoList));
                } else {
                	wholeNote.setNoteAttaches(new ArrayList<NoteAttacheInfo>());
                }
                
                setState(wholeNote);
            }
        }
        return wholeNote;
    }

    /**
     * Turns StateManager flags into display state. The key strings must match exactly the ones
     * recorded when a state changes.
     */
    private void setState(final NoteData wholeNote) {
        long noteId = wholeNote.getNoteInfo().getNoteId();
        boolean b;
        b = stateManager.isChangedState("danmuToggle", noteId);
        // A recorded danmuToggle means closed, so danmu is open by default.
        wholeNote.setDanmuOpen(b ? NoteData.DANMU_CLOSED : NoteData.DANMU_OPENED);

        int state = NoteData.STATE_NORMAL;
        // Hate is checked first, so a note flagged both hated and liked shows STATE_HATE.
        b = stateManager.isChangedState("noteHate", noteId);
        if (b) {
            state = NoteData.STATE_HATE;
        } else {
            b = stateManager.isChangedState("noteLIke", noteId);
            if (b) {
                state = NoteData.STATE_LIKE;
            }
        }
        wholeNote.setState(state);
        b = stateManager.isChangedState("noteCollection", noteId);
        wholeNote.setCollection(b ? NoteData.COLLECTED : NoteData.UNCLOOECTED);

        UserExtInfo extInfo = wholeNote.getExtInfo();
        long userId = extInfo.getUserId();
        b = stateManager.isChangedState("userFollow", userId);
        // The follow flag is written onto the UserExtInfo object held by this NoteData.
        extInfo.setIsFollow(b ? UserExtInfo.FOLLOWED : UserExtInfo.NOT_FOLLOW);
    }

    /**
     * When the note is already in memory, the callback runs at once on the calling thread;
     * otherwise it runs later, after the network request.
     */
    public void getNoteData(final long noteid, final OnDataCallback<NoteData> callback) {
        // 优化  先从内存中取
        NoteData noteData = getNoteData(noteid);
        if (noteData != null) {
            callback.onSuccess(noteData);
        } else {
            getNoteDataAsync(noteid, callback);
        }
    }

    /**
     * Fills the caches, answers the callback, and then notifies the listeners of this controller.
     */
    public void getNoteDataAsync(final long noteid, final OnDataCallback<NoteData> callback) {
        ClientUtils.get(CommonUrl.getNoteUrl(noteid), new ClientUtils.RequestCallback<NoteBean>() {
            @Override
            public void onSuccess(NoteBean bean) {
                setNoteBean(bean, callback);
                notifyDataSetChange();
            }

            @Override
            public void onFailed(int errorCode, String error) {
                callback.onFailed(errorCode, error);
            }
        }, NoteBean.class);
    }

    /**
     * The note and the user ext are read without a null check; a missing geo is skipped. The
     * callback gets the note rebuilt through getNoteData, so it carries the same state flags as a
     * note that was already cached.
     */
    private void setNoteBean(final NoteBean bean, final OnDataCallback<NoteData> callback) {
        NoteInfo info = bean.getData().getNote();
        Long noteId = info.getNoteId();
        noteCache.add(noteId, info);

        UserExtInfo extInfo = bean.getData().getUserExt();
        userExtCache.add(Long.valueOf(extInfo.getUserId()), extInfo);

        NoteGeoInfo geoInfo = bean.getData().getNoteGeo();
        if (geoInfo != null) {
            geoCache.add(Long.valueOf(geoInfo.getNoteId()), geoInfo);
        }

        List<NoteAttacheInfo> attacheInfoList = bean.getData().getNoteAttaches();
        attacheCache.add(noteId, attacheInfoList);

        NoteData noteData = getNoteData(noteId.longValue());

        callback.onSuccess(noteData);
    }

    /**
     * 显示缓存信息  先查询数据库获取缓存信息
     */
    public void showCachedData(final String key, final OnDataCallback<List<Long>> callback) {
        new Thread() {
            @Override
            public void run() {
                // The key must be one of the ten mapped types, because the action returned by
                // getActionByType is used without a null check.
                final List<NoteData> datas = getActionByType(key).getCachedNoteData();
                isEmptyCahcedData = datas.isEmpty();
                List<Long> useDatas = new ArrayList<Long>();

                Long noteId;
                NoteInfo noteInfo;
                for (int i = 0; i < datas.size(); i++) {
                    noteInfo = datas.get(i).getNoteInfo();
                    noteId = noteInfo.getNoteId();
                    useDatas.add(noteId);

                    noteCache.add(noteId, noteInfo);
                    // Rows from the database go back into the note, user ext and geo caches, so
                    // getNoteData can rebuild them without a network request.
                    userExtCache.add(Long.valueOf(noteInfo.getUserId()), datas.get(i).getExtInfo());
                    geoCache.add(noteId, datas.get(i).getGeoInfo());
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(useDatas);
                    }
                });
            }
        }.start();
    }

    /**
     * Read it inside the showCachedData callback to learn whether the last database read returned
     * nothing.
     */
    public boolean isEmptyCahcedData() {
        return isEmptyCahcedData;
    }

    /**
     * Each state call creates a new changer, reads its arguments from the Uri and runs it directly
     * on the calling thread.
     */
    public void changeLikeHateState(Context context, Uri uri) {
        NoteStateChanger changer = new LikeHateStateChanger();
        changer.setParams(context, uri);
        changer.run();
    }

    public void changeDanmuToggleState(Context context, Uri uri) {
        NoteStateChanger changer = new DanmuToggleChanger();
        changer.setParams(context, uri);
        changer.run();
    }

    public void changeCollectionState(Context context, Uri uri) {
        // A guest is sent to the login screen instead, and no state changes.
        if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
        	CommonUtils.openLoginRegisteActiviy(context);
        } else {
            NoteStateChanger changer = new CollectionStateChanger();
            changer.setParams(context, uri);
            changer.run();
        }
    }

    /**
     * creatTime, the fixed 3 and a page size of 21 go to the comment URL builder unchanged.
     */
    public void getComment(final long noteId, final long creatTime, final OnDataCallback callback) {
        String url = CommonUrl.getCommentsById(noteId, 3, creatTime, PAGESZIE);
        ClientUtils.get(url, new ClientUtils.RequestCallback<CommentBean>() {
            @Override
            public void onSuccess(CommentBean bean) {
                setComment(bean, callback, noteId);
            }

            @Override
            public void onFailed(int errorCode, String error) {
                callback.onFailed(errorCode, error);
            }
        }, CommentBean.class);
    }

    /**
     * Uses the same shared-index pattern as changeData. For example, 21 comments and 15 user exts
     * give 21 passes, and the last 6 passes store only comments. The ids keep the server's comment
     * order.
     */
    private void setComment(final CommentBean bean, final OnDataCallback callback, final long noteId) {
        new Thread() {
            @Override
            public void run() {
                List<Long> list = new ArrayList<Long>(PAGESZIE);
                List<UserExtInfo> extInfos = bean.getData().getUserExts();
                List<CommentInfo> commentInfos = bean.getData().getComments();

                int maxSize = Math.max(extInfos.size(), commentInfos.size());

                for (int i = 0; i < maxSize; i++) {
                    if (i < extInfos.size()) {
                        UserExtInfo extInfo = extInfos.get(i);
                        userExtCache.add(Long.valueOf(extInfo.getUserId()), extInfo);
                    }
                    if (i < commentInfos.size()) {
                        CommentInfo info = commentInfos.get(i);
                        long commentId = info.getCommentId();
                        list.add(commentId);

                        commentCache.add(commentId, info);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(list);
                    }
                });
            }
        }.start();
    }

    /**
     * The comment must already be in commentCache, because its user id is read with no null check.
     */
    public CommentData getCommentData(final long cmtid) {
        CommentData commentData = new CommentData();

        CommentInfo info = commentCache.get(cmtid);
        UserExtInfo extInfo = userExtCache.get(info.getUserId());

        commentData.setExtInfo(extInfo);
        commentData.setCommentInfo(info);

        boolean isLike = StateManager.getInstance().isChangedState("commentLike", cmtid);
        commentData.setState(isLike ? CommentData.STATE_LIKE : CommentData.STATE_NORMAL);

        return commentData;
    }

    public void sendComment(Context context, Uri uri) {
        CommentSender sender = new CommentSender();
        sender.setParams(context, uri);
        sender.run();
    }

    /**
     * Caches the comment first, so listeners told about the new id can build it through
     * getCommentData.
     */
    public void addComment(CommentInfo info) {
        long commentId = info.getCommentId();
        commentCache.add(commentId, info);
        // TYPE_COMMENT must match the type deleteComment passes to deleteData.
        addData(DataNotifier.TYPE_COMMENT, commentId);
    }

    /**
     * A missing or non-numeric extra_note_id is caught and logged below, and no request is sent.
     * The callback is an object stored in ObjectConfig under the key given in the callback
     * parameter. The context must be an Activity, because it is finished in both outcomes.
     */
    public void deleteNote(Context context, Uri uri) {
        try {
            String noteIdString = uri.getQueryParameter("extra_note_id");
            long noteId = Long.parseLong(noteIdString);
            String key = uri.getQueryParameter("callback");
            OnDataCallback callback = (OnDataCallback) ObjectConfig.getObject(key);
            String url = CommonUrl.getDeleteNotesUrl(noteId);
            ClientUtils.post(url, new ClientUtils.RequestCallback<CommonBean>() {
                @Override
                public void onSuccess(CommonBean bean) {
                    if (bean != null) {
                        // Listeners learn of the removal, the toast shows and the Activity closes
                        // before the game and topic counts are adjusted.
                        deleteData(DataNotifier.TYPE_DELETE_NOTE, noteId);
                        ToastUtils.showSuccess(bean.getMessage());
                        ((Activity)context).finish();
                        if (callback != null) {
                        	callback.onSuccess(bean);
                        }
                        NoteData noteData = getNoteData(noteId);
                        // The game id comes from the note still held in memory, and the game's
                        // note count drops by one only when GameController knows that game.
                        Game game = GameController.getInstance().getGameByid(noteData.getNoteInfo().getGameId());

                        if (game != null) {
                            game.setNoteCount(game.getNoteCount() - 1);
                            GameController.getInstance().notifyDataSetChange();
                        }

                        // Decrements the topic currently held by PublishNoteHelper when the
                        // deleted note names it. Unset or another topic: no topic count changes.
                        if (PublishNoteHelper.getInstance().getTopic() != null && noteData.getNoteInfo().getDecodedContent()
                                .contains(CommonUtils.decode(PublishNoteHelper.getInstance().getTopic().getTopic()))) {
                            // The topic count drops only when TopicController has that topic
                            // loaded with its info.
                            TopicData data = TopicController.getInstance().getDataById(PublishNoteHelper.getInstance().getTopic().getTopicId());
                            if (data != null && data.getTopicInfo() != null) {
                                data.getTopicInfo().setNoteCount(data.getTopicInfo().getNoteCount() - 1);
                                TopicController.getInstance().notifyDataSetChange();
                            }
                        }
                    } else {
                        // A null body takes the failure path, which shows a fail toast and
                        // finishes the Activity.
                        onFailed(-1, null);
                    }
                }

                @Override
                public void onFailed(int errorCode, String error) {
                    ToastUtils.showFail(error);
                    ((Activity)context).finish();
                }
            }, CommonBean.class);
        } catch (Exception e) {
            Log.i(TAG, "getBindPhoneVerifyCode failed", e);
        }
    }

    /**
     * Once the request is sent, the Activity finishes whatever the outcome. A parse error in
     * either parameter is only logged, and the Activity stays open.
     */
    public void reportNote(final Context context, final Uri uri) {
        try {
            String noteIdString = uri.getQueryParameter("extra_note_id");
            long noteId = Long.parseLong(noteIdString);

            String typeString = uri.getQueryParameter("extra_report_type");
            int type = Integer.parseInt(typeString);

            String url = CommonUrl.getReportNoteUrl(noteId, type);
            ClientUtils.post(url, new ClientUtils.RequestCallback<CommonBean>() {
                @Override
                public void onSuccess(CommonBean bean) {
                    if (bean != null) {
                        ToastUtils.showSuccess(bean.getMessage());
                        ((Activity)context).finish();
                    } else {
                        ((Activity)context).finish();
                    }
                }

                @Override
                public void onFailed(int errorCode, String error) {
                	((Activity)context).finish();
                }
            }, CommonBean.class);
        } catch (Exception e) {
            Log.i(TAG, "getBindPhoneVerifyCode failed", e);
        }
    }

    /**
     * The id is kept as text and parsed only after the server confirms the delete, so a bad id
     * cannot stop the request from going out.
     */
    public void deleteComment(final Context context, final Uri uri) {
        String id = uri.getQueryParameter("id");
        RequestParams params = ParameterUtils.getDeleteCommentsParams(id);
        String key = uri.getQueryParameter("callback");
        OnDataCallback callback = (OnDataCallback) ObjectConfig.getObject(key);

        String url = CommonUrl.getDeleteCommentsUrl();
        ClientUtils.post(url, params, new ClientUtils.RequestCallback<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                ToastUtils.showSuccess(R.string.comment_delete_success);
                if (callback != null) {
                    callback.onSuccess(data);
                }
                // After a confirmed delete, any failure while adjusting the local state is only
                // logged, so the toast, the callback and the event still happen.
                try {
                    long commentId = Long.parseLong(id);
                    CommentInfo info = commentCache.get(commentId);
                    // getObjectId is used as the parent note id, and that note's count drops by
                    // one, for example from 5 to 4.
                    NoteInfo noteInfo = noteCache.get(info.getObjectId());
                    noteInfo.setCommentCount(noteInfo.getCommentCount() - 1);
                    notifyDataSetChange();

                    deleteData(DataNotifier.TYPE_COMMENT, commentId);
                    // The cache entry is removed last, after listeners have been told to drop the
                    // id.
                    commentCache.delete(commentId);
                } catch (Exception e) {
                    Log.i(TAG, "delete   comment  failed !", e);
                }

                // Fired after every confirmed delete, whether or not the local update succeeded.
                EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "delete_self_comment");
            }

            @Override
            public void onFailed(int errorCode, String error) {
                if (callback != null) {
                    callback.onFailed(errorCode, error);
                }
                ToastUtils.showFail(R.string.comment_delete_failed);
            }
        }, CommonBean.class);
    }

    /**
     * Puts a note just posted by the signed-in user into the caches and notifies listeners about
     * it.
     */
    public void addPostNote(NoteData dataInfo, final PostNoteBean postNoteBean) {
        UserExtInfo userExtInfo = AccountManager.getInsatnce().getCurrentUserExtInfo();
        NoteInfo info = dataInfo.getNoteInfo();
        info.setUserId(userExtInfo.getUserId());

        // When no cached user ext exists, the account's object is stored as it is and its note
        // count is not changed. When one exists, the cached copy's count goes up by one, for
        // example from 7 to 8.
        if (userExtCache.get(userExtInfo.getUserId()) == null) {
            userExtCache.add(Long.valueOf(userExtInfo.getUserId()), userExtInfo);
        } else {
            userExtInfo = userExtCache.get(userExtInfo.getUserId());
            userExtInfo.setNoteCount(userExtInfo.getNoteCount() + 1);
        }

        noteCache.add(Long.valueOf(info.getNoteId()), info);
        attacheCache.add(Long.valueOf(info.getNoteId()), dataInfo.getNoteAttaches());

        // This is read before the game block below records the follow. The first post into an
        // unfollowed game therefore goes to TYPE_POST_NOTE, not TYPE_POST_NOTE_WITH_ATTENTION_GAME.
        boolean isFollowGame = StateManager.getInstance().isChangedState("gameFollow", info.getGameId());
        addData(isFollowGame ? DataNotifier.TYPE_POST_NOTE_WITH_ATTENTION_GAME : DataNotifier.TYPE_POST_NOTE, info.getNoteId());

        UserController.getInstance().notifyDataSetChange();

        // The game comes from PublishNoteHelper, but the counts are changed on GameController's
        // copy of it.
        if (PublishNoteHelper.getInstance().getGame() != null) {
            Game game = GameController.getInstance().getGameByid(PublishNoteHelper.getInstance().getGame().getGameId());
            boolean isNewFollow = false;
            if (game != null) {
                // Only the first post into a game not yet followed raises its follow count, for
                // example from 10 to 11, and records the follow. Every post raises its note count.
                if (!StateManager.getInstance().isChangedState("gameFollow", game.getGameId())) {
                    game.setFollowCount(game.getFollowCount() + 1);
                    StateManager.getInstance().addChangedState("gameFollow", game.getGameId());
                    isNewFollow = true;
                }
                game.setNoteCount(game.getNoteCount() + 1);

                GameController.getInstance().notifyDataSetChange();
            }

            if (game != null && isNewFollow) {
                checkNotifyDiscoveryOrHot(game.getGameId(), true);
            }
        }
    }

    /**
     * Changes the follow count of the game's entry in the recommend_5 list. Nothing changes if
     * that list has no entry for the game. The only call in this class passes true.
     */
    private void checkNotifyDiscoveryOrHot(final long gameId, boolean follow) {
        RecommendInfo info = CommonController.getInstance().getRecommendInfo("recommend_5", gameId);
        if (info != null) {
            if (follow)
                info.setFollowCount(info.getFollowCount() + 1);
            else
                info.setFollowCount(info.getFollowCount() - 1);

            CommonController.getInstance().notifyDataSetChange();
        }
    }

    /**
     * Uses the same pattern as the state changers above: a new CommentLikeStateChanger is set up
     * from the Uri and run on the calling thread.
     */
    public void sendCommentLike(Context context, Uri uri) {
        CommentLikeStateChanger changer = new CommentLikeStateChanger();
        changer.setParams(context, uri);
        changer.run();
    }
}
