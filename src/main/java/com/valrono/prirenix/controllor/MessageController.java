package com.valrono.prirenix.controllor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.Message.Dynamic;
import com.valrono.prirenix.bean.Message.DynamicCountBean;
import com.valrono.prirenix.bean.Message.DynamicListBean;
import com.valrono.prirenix.bean.Message.Notice;
import com.valrono.prirenix.bean.Message.NoticeListBean;
import com.valrono.prirenix.bean.Message.PrivateMessage;
import com.valrono.prirenix.bean.Message.PrivateMessageListBean;
import com.valrono.prirenix.bean.Message.ReceivePmBean;
import com.valrono.prirenix.bean.Message.SendPmBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MessageController extends Controller {
    private static final String TAG = "MessageController";
    public static final int PAGESIZE = 20;

    public static final int OP_TYPE_NOTIFY = 1;
    public static final int OP_TYPE_FOLLOW = 2;
    public static final int OP_TYPE_AT = 3;
    public static final int OP_TYPE_COMMENT = 4;
    public static final int OP_TYPE_ZAN = 5;
    public static final int OP_TYPE_CAI = 6;
    public static final int OP_TYPE_TOPIC = 8;

    public static final String PARAM_OP_TYPE = "opType";
    public static final String PARAM_PRIVATE_MESSAGE_ID = "privateMessageid";
    public static final String PARAM_RECVUSER_ID = "receUserId";
    public static final String PARAM_CONTENT = "content";
    public static final String PARAM_DYNAMIC_ID = "dynamicId";
    public static final String PARAM_NOTICE_ID = "noticeId";

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_MINE = 1;

    public static final String METHOD_SENDPM = "sendPm";
    public static final String METHOD_DELETE_EXCHANGE_PM = "deleteExchangePm";
    public static final String METHOD_CLEAR_PM = "clearPm";
    public static final String METHOD_DELETE_DYNAMCI = "deleteDynamic";
    public static final String METHOD_DELETE_NOTICE = "deleteNotice";
    public static final String METHOD_CLEAR_DYNAMCI = "clearDynamic";

    private long pmTime;

    private boolean showDay;

    private int day;

    private List<DynamicObserver> dynamicObservers = new ArrayList<>();


    private List<PmDataObserver> pmDataObservers = new ArrayList<>();

    private Map<Long, PmReceiveObserver> pmRecvObserverMap = new HashMap<>();
    private PmReceiveObserver pmReceiveObserver;


    /**
     * 存储动态列表粉丝的信息
     */
    private Map<Long, UserExtInfo> userData = new HashMap<>();

    /**
     * 存储动态列表
     */
    private Map<Long, Dynamic> dynamicData = new HashMap<>();

    /**
     * 动态的数量统计相关
     */
    private DynamicCountBean dynamicBean = new DynamicCountBean();


    private Map<Long, PrivateMessage> lastExchangePmData = new HashMap<>();


    private Map<Long, PrivateMessage> pmData = new HashMap<>();

    private Map<Long, Notice> noticeData = new HashMap<>();

    private static MessageController instance = new MessageController();

    public static MessageController getInstance() {
        return instance;
    }

    private MessageController() {

    }

    @Override
    protected void getDataFromServer(XAction action, OnDataCallback callback) {

    }

    public void getDynamicsUnReadCount() {
        String url = CommonUrl.getRemindCount(new String[]{
                String.valueOf(OP_TYPE_NOTIFY),
                String.valueOf(OP_TYPE_FOLLOW),
                String.valueOf(OP_TYPE_AT),
                String.valueOf(OP_TYPE_COMMENT),
                String.valueOf(OP_TYPE_ZAN),
                String.valueOf(OP_TYPE_CAI),
                String.valueOf(OP_TYPE_TOPIC),
                "pm"
        });
        ClientUtils.get(url, new ClientUtils.RequestCallback<DynamicCountBean>() {
            @Override
            public void onSuccess(DynamicCountBean dynamicBean) {
                MessageController.this.dynamicBean = dynamicBean;
                notifyDynamics();
            }

            @Override
            public void onFailed(int code, String reason) {
                notifyDynamics();
            }
        }, DynamicCountBean.class);
    }


    public void getDynamic(int opType, int type, int pageNo, final ClientUtils.RequestCallback<List<Long>> callback) {
        String url = CommonUrl.getDynamicUrl(opType, type, pageNo, PAGESIZE);
        ClientUtils.get(url, new ClientUtils.RequestCallback<DynamicListBean>() {
            @Override
            public void onSuccess(DynamicListBean data) {
                List<UserExtInfo> userExtInfoList = data.getUserExts();
                List<Dynamic> dynamicList = data.getDynamics();
                if (userExtInfoList != null && dynamicList != null) {
                    List<Long> dataIds = new ArrayList<>();
                    for (UserExtInfo userExtInfo : userExtInfoList) {
                        putUserExt(userExtInfo);
                    }

                    for (Dynamic dynamic : dynamicList) {
                        putDynamic(dynamic);
                        dataIds.add(dynamic.getDynamicId());
                    }

                    callback.onSuccess(dataIds);

                } else {
                    callback.onFailed(-1, "数据错误");
                }
            }

            @Override
            public void onFailed(int code, String reason) {
                callback.onFailed(code, reason);
            }
        }, DynamicListBean.class);

    }

    public void reduceDynamicCount(String key) {
        dynamicBean.reduceCount(key);
        notifyDynamics();
    }


    public void clearDynamicCount(String key) {
        dynamicBean.clearByType(key);
        notifyDynamics();
    }

    public void reduceDynamicCount(String key, int count) {
        dynamicBean.reduceCount(key, count);
        notifyDynamics();
    }

    public void getLastExchangePm(final ClientUtils.RequestCallback<List<Long>> callback) {

        String url = CommonUrl.getLastExchangePm(1, Integer.MAX_VALUE);
        ClientUtils.get(url, new ClientUtils.RequestCallback<PrivateMessageListBean>() {
            @Override
            public void onSuccess(PrivateMessageListBean data) {
                List<PrivateMessage> privateMessageList = data.getPms();
                List<UserExtInfo> userExtInfoList = data.getUserExts();
                if (privateMessageList == null || userExtInfoList == null) {
                    callback.onFailed(-1, "数据错误");
                    return;
                }
                List<Long> dataIdList = new ArrayList<>();

                for (PrivateMessage privateMessage : privateMessageList) {
                    putLastExchangePm(privateMessage);
                    dataIdList.add(privateMessage.getPrivateMessageId());
                }
                for (UserExtInfo userExtInfo : userExtInfoList) {
                    putUserExt(userExtInfo);
                }
                callback.onSuccess(dataIdList);
            }

            @Override
            public void onFailed(int code, String reason) {
                callback.onFailed(code, reason);
            }
        }, PrivateMessageListBean.class);
    }

    public void clearState() {
        pmTime = 0;
        showDay = false;
        day = 0;
    }

    public void getExchangePm(final long recvUserId, int pageNo, final ClientUtils.RequestCallback<List<Long>> callback) {
        getDynamicsUnReadCount();
        String url = CommonUrl.getExchangesPMInfoUrl(pageNo, PAGESIZE, recvUserId);
        ClientUtils.get(url, new ClientUtils.RequestCallback<PrivateMessageListBean>() {
            @Override
            public void onSuccess(PrivateMessageListBean privateMessageListBean) {
                List<PrivateMessage> pmList = privateMessageListBean.getPms();
                List<UserExtInfo> userExtInfoList = privateMessageListBean.getUserExts();
                if (pmList == null || userExtInfoList == null) {
                    callback.onFailed(-1, "数据错误");
                    return;
                }

                LinkedList<Long> dataIdList = new LinkedList<>();
                for (int i = pmList.size() - 1; i >= 0; i--) {
                    PrivateMessage pm = pmList.get(i);
                    parseTime(pm);
                    putPm(pm);
                    dataIdList.addFirst(pm.getPrivateMessageId());
                }
                for (UserExtInfo userExtInfo : userExtInfoList) {
                    putUserExt(userExtInfo);
                }

                callback.onSuccess(dataIdList);
            }

            @Override
            public void onFailed(int code, String reason) {
                callback.onFailed(code, reason);
            }
        }, PrivateMessageListBean.class);
    }


    private void parseTime(PrivateMessage privateMessage) {
        long time = privateMessage.getLongTime();
        long currentTime = getCurrentTime();
        long dTime = Math.abs(currentTime - time);

        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        showDay = !dayFormat.format(new Date(time)).equals(dayFormat.format(new Date(currentTime)));

        if (Math.abs(pmTime - time) / 1000 / 60 > 5 || pmTime == 0) {
            String s = getStrTime(time);
            privateMessage.setStrTime(s);
        }
        pmTime = time;
    }

    private String getStrTime(long time) {
        String s;
        try {
            if (showDay) {
                showDay = false;
                s = new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(time));
            } else {
                s = new SimpleDateFormat("今天 HH:mm").format(new Date(time));
            }
        } catch (Exception e) {
            Log.e(TAG, "getStrTime error", e);
            s = "";
        }

        return s;
    }

    private long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public void sendPm(final Context context, Uri uri) {
        try {
            long recvUserId = Long.parseLong(uri.getQueryParameter(MessageController.PARAM_RECVUSER_ID));
            String content = uri.getQueryParameter(MessageController.PARAM_CONTENT);
            final long tempId = getTempId();
            if (!TextUtils.isEmpty(content)) {
                final PrivateMessage privateMessage = new PrivateMessage();
                privateMessage.setSendUserId(AccountManager.getInsatnce().getAccountInfo().getUserId());
                privateMessage.setContent(content);
                privateMessage.setRecvUserId(recvUserId);
                privateMessage.setTime(System.currentTimeMillis());
                privateMessage.setPrivateMessageId(tempId);
                putPm(privateMessage);
                notifyPmSending(tempId);

                String url = CommonUrl.getSendPMUrl();
                RequestParams requestParams = ParameterUtils.getSendPMParams(recvUserId, content);
                ClientUtils.post(url, requestParams, new ClientUtils.RequestCallback<SendPmBean>() {
                    @Override
                    public void onSuccess(SendPmBean sendPmBean) {
                        if (sendPmBean != null) {

                            if (pmData.containsKey(tempId)) {
                                pmData.remove(tempId);
                            }

                            long pmId = sendPmBean.getPmId();
                            privateMessage.setPrivateMessageId(pmId);
                            putPm(privateMessage);
                            notifyPmSendSuccess(tempId, pmId);

                        }
                    }

                    @Override
                    public void onFailed(int code, String reason) {
                        notifyPmSendFailed(tempId);
                    }
                }, SendPmBean.class);


            }

        } catch (Exception e) {
            Log.e(TAG, "sendPm error uri :" + uri.toString(), e);
        }


    }

    public void deleteExchangePm(final Context context, Uri uri) {
        try {
            ToastUtils.showProgress();
            final long privateMessageId = Long.parseLong(uri.getQueryParameter(PARAM_PRIVATE_MESSAGE_ID));
            PrivateMessage privateMessage = getLastExangePmData(privateMessageId);
            UserExtInfo userExtInfo = getUserExtData(privateMessage);
            if (userExtInfo == null) {
                ToastUtils.dismissProgress();
                return;
            }
            final long otherUserId = userExtInfo.getUserId();

            String url = CommonUrl.getDeleteExchangePMUrl();
            RequestParams params = ParameterUtils.getDeleteExchangesPMParams(otherUserId);
            ClientUtils.post(url, params, new ClientUtils.RequestCallback<CommonBean>() {
                @Override
                public void onSuccess(CommonBean commonBean) {
                    ToastUtils.dismissProgress();
                    ToastUtils.showSuccess(R.string.new_delete_success, Toast.LENGTH_SHORT);
                    deleteData(DataNotifier.TYPE_DELETE_EXANGE_PM, privateMessageId);
                    deleteLastExangePmData(privateMessageId);
                }

                @Override
                public void onFailed(int code, String reason) {
                    ToastUtils.dismissProgress();
                }
            }, CommonBean.class);


        } catch (Exception e) {
            ToastUtils.dismissProgress();
            Log.e(TAG, "deleteExchangePm error uri :" + uri.toString(), e);
        }

    }

    public void clearPm(final Context context, Uri uri) {
        try {
            ToastUtils.showProgress();
            String obgKey = uri.getQueryParameter("callback");
            final OnDataCallback<CommonBean> callback = (OnDataCallback<CommonBean>) ObjectConfig.getObject(obgKey);

            String url = CommonUrl.getClearPmUrl();
            ClientUtils.post(url, new ClientUtils.RequestCallback<CommonBean>() {
                @Override
                public void onSuccess(CommonBean commonBean) {
                    ToastUtils.dismissProgress();
                    ToastUtils.showSuccess(R.string.delete_success);
                    if (callback != null) {
                        callback.onSuccess(commonBean);
                    }
                }

                @Override
                public void onFailed(int code, String reason) {
                    ToastUtils.dismissProgress();
                    if (callback != null) {
                        callback.onFailed(code, reason);
                    }
                }
            }, CommonBean.class);

        } catch (Exception e) {
            ToastUtils.dismissProgress();
            ToastUtils.showSuccess(R.string.delete_failed, Toast.LENGTH_SHORT);
            Log.e(TAG, "clearPm error uri :" + uri.toString(), e);
        }
    }

    public void readDynamic(long dynamicId) {
        try {
            String url = CommonUrl.getReadDynamicUrl(dynamicId);
            ClientUtils.post(url, new ClientUtils.RequestCallback<CommonBean>() {
                @Override
                public void onSuccess(CommonBean commonBean) {

                }

                @Override
                public void onFailed(int code, String reason) {

                }
            }, CommonBean.class);

        } catch (Exception e) {
            Log.e(TAG, "readDynamic error ", e);
        } finally {
            System.gc();
        }
    }

    public void deleteDynamic(final Context context, Uri uri) {
        try {
            ToastUtils.showProgress();
            final long dynamicId = Long.parseLong(uri.getQueryParameter(PARAM_DYNAMIC_ID));

            String url = CommonUrl.getDelete(dynamicId);

            ClientUtils.post(url, new ClientUtils.RequestCallback<CommonBean>() {
                @Override
                public void onSuccess(CommonBean commonBean) {
                    ToastUtils.dismissProgress();
                    ToastUtils.showSuccess(R.string.new_delete_success, Toast.LENGTH_SHORT);
                    deleteData(DataNotifier.TYPE_DELETE_DYNAMIC, dynamicId);
                    EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, MessageController.METHOD_DELETE_NOTICE);
                }

                @Override
                public void onFailed(int code, String reason) {
                    ToastUtils.dismissProgress();
                }
            }, CommonBean.class);

        } catch (Exception e) {
            ToastUtils.dismissProgress();
            Log.e(TAG, "deleteDynamic error uri :" + uri.toString(), e);
        }


    }


    public void deleteNotice(final Context context, Uri uri) {
        try {
            ToastUtils.showProgress();
            final long dynamicId = Long.parseLong(uri.getQueryParameter(PARAM_NOTICE_ID));
            String objKey = uri.getQueryParameter("callback");
            final OnDataCallback<Long> callback = (OnDataCallback<Long>) ObjectConfig.getObject(objKey);

            String url = CommonUrl.getDelete(dynamicId);
            ClientUtils.post(url, new ClientUtils.RequestCallback<CommonBean>() {
                @Override
                public void onSuccess(CommonBean commonBean) {
                    ToastUtils.dismissProgress();
                    ToastUtils.showSuccess(R.string.delete_success, Toast.LENGTH_SHORT);
                    if (callback != null) {
                        callback.onSuccess(dynamicId);
                    }
                    EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, MessageController.METHOD_DELETE_NOTICE);
                }

                @Override
                public void onFailed(int code, String reason) {
                    ToastUtils.dismissProgress();
                    if (callback != null) {
                        callback.onFailed(code , reason);
                    }
                }
            }, CommonBean.class);

        } catch (Exception e) {
            ToastUtils.dismissProgress();
            Log.e(TAG, "deleteDynamic error uri :" + uri.toString(), e);
        }


    }

    public void getNoticeList(int pageNo, final ClientUtils.RequestCallback<List<Long>> callback) {

        String url = CommonUrl.getNoticeUrl(pageNo, PAGESIZE);
        ClientUtils.get(url, new ClientUtils.RequestCallback<NoticeListBean>() {
            @Override
            public void onSuccess(NoticeListBean data) {
                List<Notice> noticeList = data.getNotices();
                List<UserExtInfo> userExtInfoList = data.getUserExts();
                List<Dynamic> dynamicList = data.getDynamics();
                List<Long> ids = new ArrayList<Long>();

                if (noticeList != null) {
                    for (Notice notice : noticeList) {
                        putNotice(notice);
                    }
                }

                if (userExtInfoList != null) {
                    for (UserExtInfo userExtInfo : userExtInfoList) {
                        putUserExt(userExtInfo);
                    }
                }

                if (dynamicList != null) {
                    for (Dynamic dynamic : dynamicList) {
                        putDynamic(dynamic);
                        ids.add(dynamic.getDynamicId());
                    }
                }


                if (callback != null) {
                    callback.onSuccess(ids);
                }

            }

            @Override
            public void onFailed(int code, String reason) {
                if (callback != null) {
                    callback.onFailed(code, reason);
                }
            }
        }, NoticeListBean.class);

    }

    public void clearDynamic(final Context context, Uri uri) {
        try {
            ToastUtils.showProgress();
            int type = Integer.parseInt(uri.getQueryParameter(PARAM_OP_TYPE));

            String url = CommonUrl.getClearDynamicUrl(type);

            ClientUtils.post(url, new ClientUtils.RequestCallback<CommonBean>() {
                @Override
                public void onSuccess(CommonBean commonBean) {
                    ToastUtils.dismissProgress();
                    ToastUtils.showSuccess(R.string.delete_success);
                    deleteData(DataNotifier.TYPE_CLEAR_DYNAMIC, null);
                    EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "clearNotice");
                }

                @Override
                public void onFailed(int code, String reason) {
                    ToastUtils.dismissProgress();
                }
            }, CommonBean.class);

        } catch (Exception e) {
            ToastUtils.dismissProgress();
            Log.e(TAG, "deleteDynamic error uri :" + uri.toString(), e);
        }
    }

    public void readClean() {


        try {
            String url = CommonUrl.getReadCleanUrl();
            ClientUtils.post(url, new ClientUtils.RequestCallback<CommonBean>() {
                @Override
                public void onSuccess(CommonBean commonBean) {

                }

                @Override
                public void onFailed(int code, String reason) {

                }
            }, CommonBean.class);

            cleanCount();
            notifyDynamics();
        } catch (Exception e) {
            Log.e(TAG, "readClean error", e);
        } finally {
            System.gc();
        }
    }

    private long getTempId() {
        return System.currentTimeMillis();
    }


    public void receivedDynamic(String type) {
        dynamicBean.addCount(type);
        notifyDynamics();
    }

    public void receivedPm(long sendUserId, long pmId) {

        if (shouldNotifyCount(sendUserId)) {
            dynamicBean.addCount("pm");
            notifyDynamics();
        }

        if (pmReceiveObserver != null) {
            pmReceiveObserver.onReceive(pmId);
        }

        if (pmRecvObserverMap.containsKey(sendUserId)) {
            String url = CommonUrl.getPmByIdUrl(pmId);
            ClientUtils.get(url, new ClientUtils.RequestCallback<ReceivePmBean>() {
                @Override
                public void onSuccess(ReceivePmBean receivePmBean) {
                    if (receivePmBean != null) {
                        PrivateMessage pm = receivePmBean.getPm();
                        UserExtInfo fans = receivePmBean.getUserExt();
                        putPm(pm);
                        putUserExt(fans);
                        notifyRecv(sendUserId, pmId);

                    }
                }

                @Override
                public void onFailed(int code, String reason) {

                }
            }, ReceivePmBean.class);

        }

    }

    private void cleanCount() {
        if (dynamicBean != null) {
            dynamicBean.clean();
        }

    }

    /**
     * 正在与该用户聊天时不提示；没有聊天界面时仅在后台提示；
     * 正在与其他用户聊天时提示
     */
    public boolean shouldNotifyPm(long sendUserId) {
        boolean flag = true;
        if (pmRecvObserverMap.size() == 0 || pmRecvObserverMap.containsKey(sendUserId)) {
            if (pmRecvObserverMap.containsKey(sendUserId)) {
                flag = false;
            } else if (!CommonUtils.isBackground(PrireNixApp.INSATNCE)) {
                flag = false;
            }
        }

        return flag;
    }

    public boolean shouldNotifyCount(long sendUserId) {
        if (pmRecvObserverMap.containsKey(sendUserId)) {
            return false;
        }

        return true;
    }

    public void addDynamicObserver(DynamicObserver dynamicObserver) {
        if (dynamicObserver == null) {
            return;
        }
        if (!dynamicObservers.contains(dynamicObserver)) {
            dynamicObservers.add(dynamicObserver);
            notifyDynamic(dynamicObserver);
        }
    }

    public void removeDynamicObserver(DynamicObserver dynamicObserver) {
        if (dynamicObservers.contains(dynamicObserver)) {
            dynamicObservers.remove(dynamicObserver);
        }
    }

    public void addPmDataObserver(PmDataObserver pmDataObserver) {

        if (pmDataObserver == null) {
            return;
        }

        if (!pmDataObservers.contains(pmDataObserver)) {
            pmDataObservers.add(pmDataObserver);
        }
    }

    public void removePmDataObserver(PmDataObserver pmDataObserver) {
        if (pmDataObservers.contains(pmDataObserver)) {
            pmDataObservers.remove(pmDataObserver);
        }
    }

    public void addPmRecvObserver(long userId, PmReceiveObserver pmReceiveObserver) {
        if (pmReceiveObserver != null) {
            pmRecvObserverMap.put(userId, pmReceiveObserver);
        }
    }

    public void removePmRecvObserver(long userId) {
        if (pmRecvObserverMap.containsKey(userId)) {
            pmRecvObserverMap.remove(userId);
        }
    }


    public void setPmReceiveObserver(PmReceiveObserver pmReceiveObserver) {
        this.pmReceiveObserver = pmReceiveObserver;
    }

    private void notifyDynamic(DynamicObserver dynamicObserver) {
        dynamicObserver.onDynamicChanged(dynamicBean);
    }

    public void notifyDynamics() {
        for (DynamicObserver dynamicObserver : dynamicObservers) {
            notifyDynamic(dynamicObserver);
        }
    }

    private void notifyPmSending(long tempId) {
        for (PmDataObserver pmDataObserver : pmDataObservers) {
            pmDataObserver.onSending(tempId);
        }
    }

    private void notifyPmSendSuccess(long tempId, long pmId) {
        for (PmDataObserver pmDataObserver : pmDataObservers) {
            pmDataObserver.onSendSuccess(tempId, pmId);
        }
    }

    private void notifyPmSendFailed(long tempId) {
        for (PmDataObserver pmDataObserver : pmDataObservers) {
            pmDataObserver.onSendFailed(tempId);
        }
    }

    private void notifyRecv(long sendUserId, long pmId) {
        if (pmRecvObserverMap.containsKey(sendUserId)) {
            pmRecvObserverMap.get(sendUserId).onReceive(pmId);
        }
    }

    public Dynamic getDynamicData(long dynamicId, boolean isMyOperate) {
        Dynamic dynamic = dynamicData.get(dynamicId);
        dynamic.setIsMyOperate(isMyOperate);
        return dynamic;
    }

    public UserExtInfo getUserExtData(Dynamic dynamic) {
        if (dynamic == null) {
            return null;
        }
        if (dynamic.isMyOperate()) {
            return userData.get(dynamic.getObjectUserId());
        }

        return userData.get(dynamic.getOperationUserId());
    }

    public UserExtInfo getUserExtData(PrivateMessage privateMessage) {
        if (privateMessage == null) {
            return null;
        }
        long userId = AccountManager.getInsatnce().getAccountInfo().getUserId();
        long recvUserId = privateMessage.getRecvUserId();
        if (recvUserId == userId) {
            recvUserId = privateMessage.getSendUserId();
        }
        return userData.get(recvUserId);
    }

    public UserExtInfo getUserExtData(long userId) {
        return userData.get(userId);
    }

    private void putUserExt(UserExtInfo userExtInfo) {
        userData.put(userExtInfo.getUserId(), userExtInfo);
    }

    private void putDynamic(Dynamic dynamic) {
        dynamicData.put(dynamic.getDynamicId(), dynamic);
    }

    private void putLastExchangePm(PrivateMessage privateMessage) {
        lastExchangePmData.put(privateMessage.getPrivateMessageId(), privateMessage);
    }

    private void putPm(PrivateMessage pm) {
        pmData.put(pm.getPrivateMessageId(), pm);
    }

    public PrivateMessage getPm(long pmId) {
        return pmData.get(pmId);
    }

    public PrivateMessage getLastExangePmData(long privateMessageId) {
        return lastExchangePmData.get(privateMessageId);
    }

    public void deleteLastExangePmData(long privateMessageId) {
        if (lastExchangePmData.containsKey(privateMessageId)) {
            lastExchangePmData.remove(privateMessageId);
        }

    }


    private void putNotice(Notice notice) {
        noticeData.put(notice.getNoticeId(), notice);
    }

    public Notice getNotice(long noticeId) {
        return noticeData.get(noticeId);
    }

    public void clearCache() {
        userData = new HashMap<>();
        dynamicData = new HashMap<>();
        dynamicBean = new DynamicCountBean();
        lastExchangePmData = new HashMap<>();
        pmData = new HashMap<>();
        noticeData = new HashMap<>();
    }

    public interface DynamicObserver {
        public void onDynamicChanged(DynamicCountBean dynamicBean);
    }

    public interface PmDataObserver {
        public void onSending(long tempId);

        public void onSendSuccess(long tempId, long pmId);

        public void onSendFailed(long tempId);
    }

    public interface PmReceiveObserver {
        public void onReceive(long pmId);
    }


}
