/*
 * Application subclass that starts third-party services when the process starts and tracks live
 * activities so the app can close them in bulk. onCreate first publishes the static instance,
 * which other code such as AccountManager reads. It then sets up event handling, social platform
 * keys, the Alibaba SDK with push registration (results come back through callbacks), OSS, the
 * uploader database and service, and a one-time game database wipe. BaseActivity instances
 * register through addActivity and removeActivity, and that list drives getCurrentActivity,
 * tokenInvalid, restartApp and isClosedAll. Camera activities sit in a separate set that
 * postNoteSuccess and finishPostNoteActivity finish together.
 */
package com.valrono.prirenix;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDexApplication;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.Environment;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.umeng.socialize.PlatformConfig;
import com.yixia.upload.VUpload;
import com.yixia.upload.client.YixiaS3Client;
import com.yixia.upload.provider.UploaderProvider;
import com.yixia.upload.service.UploaderService;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.BaseActivity;
import com.valrono.prirenix.activity.BaseCameraActivity;
import com.valrono.prirenix.activity.LoginRegistActivity;
import com.valrono.prirenix.activity.MainActivity;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.cache.CommentInfoCache;
import com.valrono.prirenix.cache.CommonCache;
import com.valrono.prirenix.cache.GeoInfoCache;
import com.valrono.prirenix.cache.NoteInfoCache;
import com.valrono.prirenix.cache.TopicCache;
import com.valrono.prirenix.cache.UserExtInfoCache;
import com.valrono.prirenix.cache.UserInfoCache;
import com.valrono.prirenix.controllor.MessageController;
import com.valrono.prirenix.database.GameDB;
import com.valrono.prirenix.database.SearchHistoryCache;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.oss.OSSServiceFactory;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PrireNixApp extends MultiDexApplication {
    /**
     * Static handle to the running application, assigned as the first step after super.onCreate;
     * it stays null until then.
     */
    public static PrireNixApp INSATNCE;
    /**
     * Activities in the order they were added, without duplicates; the last entry counts as the
     * current activity.
     */
    private ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();
    private boolean isMainActivityShow;
    private MainActivity mainActivity;
    /**
     * A set rather than a list, so adding the same camera activity twice keeps one entry.
     */
    private Set<BaseCameraActivity> cameraActivities = new HashSet<BaseCameraActivity>();
    private static final String TAG = "PrireNixApp";

    private boolean isInited = false;
    /**
     * Static, so the helper is built once per process even if initDB is called again with another
     * context.
     */
    private static UploaderProvider.DatabaseHelper mDB;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the init calls below, because initOneSDK passes INSATNCE to the SDK and
        // AccountManager reads it.
        INSATNCE = this;
        EventHandler.instance.init(this);
        setUMPlatformConfig();
        initOneSDK();
        OSSServiceFactory.initOSSService(this);
        initStrictMode();

        initDB(this);
        initUploader();

        checkGameDB();
    }

    /**
     * Runs the wipe only while the preference flag is false: it deletes all games, clears the
     * stored game version, then sets the flag so later launches skip it.
     */
    private void checkGameDB() {
        if (!PreferenceUtils.getGameDBChecked(this)) {
            final GameDB gameDB = GameDB.getInstance(this);
            gameDB.deleteAllGames();
            PreferenceUtils.setGameVersion(this, null);
            PreferenceUtils.setGameDBChecked(this, true);
        }
    }

    /**
     * Creates the uploader's videos table and an index on its _data column.
     */
    public void initDB(Context context) {
        if (mDB == null) {
            mDB = new UploaderProvider.DatabaseHelper(context);
        }
        SQLiteDatabase db = mDB.getWritableDatabase();
        // CREATE INDEX has no IF NOT EXISTS, so once the index exists the statement throws on
        // every later call. The empty catch absorbs that error. If the table statement throws, the
        // index statement is skipped.
        try {
            db.execSQL(UploaderProvider.SQL_CREATE_TABLE);
            db.execSQL("CREATE INDEX index_videos_data ON videos(_data);");
        } catch (Exception ignored) {
        }
    }

    /**
     * The isInited guard makes repeated calls on the same instance do nothing. Upload type, paths
     * and debug mode are set before initialize, and the uploader service is started last.
     */
    private void initUploader() {
        if (!isInited) {
            isInited = true;
            VUpload.setUploadType(1);
            VUpload.setUploadLogPath(getCacheDir().getPath());
            VUpload.setUploadTempPath(getCacheDir().getPath());
            VUpload.setDebugMode(false);
            VUpload.initialize(this, "");
            YixiaS3Client.setOs("android");
            Intent mUploaderIntent = new Intent(this, UploaderService.class);
            startService(mUploaderIntent);
        }
    }

    private static void setUser() {

    }

    public void setUMPlatformConfig() {
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //新浪微博 appkey appsecret
        PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET");

        //QQ qq appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    public void initOneSDK() {
        initOneSDK(null);
    }

    /**
     * Selects the online environment, then initializes the SDK. On success it goes on to register
     * the push channel. On failure it only logs and calls callback.onFailed. callback may be null,
     * as in the no-argument overload used by onCreate.
     */
    public void initOneSDK(final DeviceIdCallback callback) {
        AlibabaSDK.setEnvironment(Environment.ONLINE);
        AlibabaSDK.asyncInit(INSATNCE, new InitResultCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "init onesdk success");
                initCloudChannel(INSATNCE, callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Log.e(TAG, "init onesdk failed : " + errorMessage);
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * On success, reads the push device id, stores it in preferences, then passes it to the
     * callback. On failure it only logs and reports onFailed. Both paths check callback for null.
     */
    private void initCloudChannel(final Context applicationContext, final DeviceIdCallback callback) {
        final CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess() {
                String deviceId = pushService.getDeviceId();
                Log.i(TAG, "init cloudchannel success" + deviceId);
                PreferenceUtils.setDeviceId(applicationContext, deviceId);

                if (callback != null) {
                    callback.onSuccess(deviceId);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.i(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);

                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    private void initStrictMode() {
    }

    /**
     * Marks the main screen as shown and remembers it when a MainActivity arrives. The contains
     * check keeps a repeated call from adding a second entry.
     */
    public void addActivity(BaseActivity activity) {
        if (activity instanceof MainActivity) {
            isMainActivityShow = true;
            mainActivity = (MainActivity) activity;
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Clears only the shown flag for a MainActivity; the mainActivity field keeps its last value,
     * so getMainActivity can still return it.
     */
    public void removeActivity(BaseActivity activity) {
        if (activity instanceof MainActivity) {
            isMainActivityShow = false;
        }
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * Returns the most recently added activity still in the list, or null when none are
     * registered.
     */
    public BaseActivity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Both request callbacks are empty, so tokenInvalid runs right after the post call whatever
     * the request's outcome.
     */
    public void logout() {
        ClientUtils.post(CommonUrl.getLogoutUrl(), new ClientUtils.RequestCallback<CommonBean>() {
            @Override
            public void onSuccess(CommonBean commonBean) {
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        }, CommonBean.class);
        tokenInvalid();
    }

    /**
     * Does nothing for a guest account. For a logged-in user it switches the account to guest.
     * Only when MainActivity is shown does it then open the login screen without a back option and
     * finish every tracked activity except login screens.
     */
    public void tokenInvalid() {
        if (AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
            AccountManager.getInsatnce().logout();
            if (isMainActivityShow) {
                CommonUtils.openLoginRegisteActiviy(this, LoginRegistActivity.UNSHOW_BACK, true);
                for (BaseActivity activity : activities) {
                    if (!(activity instanceof LoginRegistActivity)) {
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * 重启app
     */
    public void restartApp() {
        // Finishes every tracked activity, then opens MainActivity through the app's action-URL
        // mechanism built from its class name.
        for (BaseActivity activity : activities) {
            activity.finish();
        }
        String action = ActivityOperateAction.getActivityActionUrl(MainActivity.class.getName(), null);
        ActionUtils.runAction(this, action);
    }

    /**
     * Result of the push registration started by initOneSDK: the device id on success, or a bare
     * failure signal from either the SDK init step or the push step.
     */
    public interface DeviceIdCallback {
        void onSuccess(String deviceId);

        void onFailed();
    }

    /**
     * Camera activities stay here until removeCamerActivity or until they are finished in bulk.
     */
    public void keepCameraActivity(BaseCameraActivity activity) {
        cameraActivities.add(activity);
    }

    public void removeCamerActivity(BaseCameraActivity activity) {
        cameraActivities.remove(activity);
    }

    /**
     * Same as finishPostNoteActivity, and also dismisses both kinds of progress indicator.
     */
    public void postNoteSuccess() {
        for (BaseCameraActivity activity : cameraActivities) {
            activity.finish();
        }
        ToastUtils.dismissProgress();
        ToastUtils.dismissProgressHaveMessage();
    }

    public void finishPostNoteActivity() {
        for (BaseCameraActivity activity : cameraActivities) {
            activity.finish();
        }
    }

    /**
     * Clears search and topic history, StateManager state, the stored phone number and the message
     * cache. AccountManager calls this on login and logout.
     */
    public void clearUserDatas() {
        SearchHistoryCache.getInstance(this).deleteAllHistory();
        StateManager.getInstance().clear(this);
        SearchHistoryCache.getInstance(this).deleteAllTopicHistory();
        PreferenceUtils.setPhone(this, "");
        MessageController.getInstance().clearCache();
    }

    /**
     * Empties the in-memory caches of users, notes, comments, geo data, topics and common data. It
     * leaves preferences and databases alone.
     */
    public void clearCacheData() {
        UserExtInfoCache.getInstance().clear();
        NoteInfoCache.getInstance().clear();
        CommentInfoCache.getInstance().clear();
        GeoInfoCache.getInstance().clear();
        TopicCache.getInstance().clear();
        UserInfoCache.getInstance().clear();
        CommonCache.getInstance().clear();
    }

    /**
     * True once every tracked activity has been removed.
     */
    public boolean isClosedAll() {
        return activities.isEmpty();
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }
}
