/*
 * Shows one web page inside a WebView and connects it to native features. The starting URL comes
 * from the EXTRA_URL extra, and its host becomes startHost. Links on that host load in place;
 * other links go to ActionUtils, to DownloadManager or to an external viewer. When a page on the
 * start host finishes loading, the activity injects the account id, token and login data through
 * javascript: URLs. The page calls back through the "android" JsInterface to save images, share or
 * quick-publish, and share outcomes are reported back by calling the page's shareCallback. A
 * file-chooser callback waits in mUploadMessage until onActivityResult delivers the picked Uri.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountInfo;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.share.ShareInfoBean;
import com.valrono.prirenix.controllor.ShareController;
import com.valrono.prirenix.data.QuickPublishData;
import com.valrono.prirenix.data.SharePicData;
import com.valrono.prirenix.data.WebShareData;
import com.valrono.prirenix.data.WebUserData;
import com.valrono.prirenix.share.ShareUtils;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.storage.FileUtils;
import com.valrono.prirenix.utlis.storage.StorageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Web视图
 */
public class WebViewActivity extends BaseActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Intent extra key for the page to open; showWeb writes it and initData reads it.
     */
    public static final String EXTRA_URL = "extra_url";
    /**
     * Query parameter read from the start URL; only the exact value "false" stops page titles from
     * replacing the header text.
     */
    public static final String SHOW_TITLE = "showTitle";


    /**
     * Request code that lets onActivityResult tell file-chooser results apart from share SDK
     * results, which arrive under every other code.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    @ViewInject(R.id.web_view)
    private WebView webView;
    @ViewInject(R.id.progress)
    private ProgressBar progressBar;
    @ViewInject(R.id.title)
    private TextView titleView;
    /**
     * Pending WebView upload callback set by each openFileChooser overload; a newer request
     * overwrites an older one, and onActivityResult clears it after delivering a value.
     */
    private ValueCallback<Uri> mUploadMessage;
    private boolean showTitle = true;
    private ShareUtils shareUtils;

    /**
     * Last non-http link passed to ActionUtils; onResume resets it to "", so showLink only replays
     * a link followed since the activity last resumed.
     */
    private String linkUrl;
    /**
     * Host of the start URL, or null when no URL was passed; it decides which links stay in the
     * WebView and which pages receive user data.
     */
    private String startHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        // Injection must come before setWebView, because webView, progressBar and titleView stay
        // null until ViewUtils fills them.
        ViewUtils.inject(this);
        setWebView();
        // Runs after setWebView so both clients and the JS bridge are installed before the first
        // page load.
        initData();
        // Paired with unRegisteReceiver in onDestroy.
        registeDownLoadCompleteReceiver();
    }

    @OnClick(R.id.layout_title_back)
    public void onBackClick(View v) {
        finish();
    }

    private void setWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            // 网页选择文件时由 WebView 回调
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // Stores the callback so onActivityResult can answer it; the one-argument form
                // limits the picker to images.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                // createChooser always shows a picker, and its result returns to onActivityResult
                // under FILECHOOSER_RESULTCODE.
                WebViewActivity.this.startActivityForResult(Intent.createChooser(
                        i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }

            // These overloads carry no @Override because WebChromeClient does not declare them
            // publicly. This form accepts any MIME type, and acceptType is ignored.
            public void openFileChooser(ValueCallback uploadMsg,
                                        String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                WebViewActivity.this.startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }


            // Three-argument form; capture is ignored and the picker is again limited to images.
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                WebViewActivity.this.startActivityForResult(Intent.createChooser(
                        i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // When the start URL had showTitle=false, the header text is left unchanged.
                if (showTitle) {
                    titleView.setText(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown and reset at every page start; onPageFinished hides it again.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true means the WebView will not load the URL itself. A non-http link
                // is handed to ActionUtils and remembered for showLink. An http APK link is
                // downloaded. A link to a host other than startHost, or any link when startHost is
                // null, opens through ACTION_VIEW. For example, with startHost "a.b", a link whose
                // host is "A.B" stays inside, while host "c.d" leaves the app.
                boolean intercepted = true;
                if (!CommonUtils.isHttpUrl(url)) {
                    ActionUtils.runAction(WebViewActivity.this, url);
                    linkUrl = url;
                } else {
                    if (CommonUtils.isApk(url)) {
                        downLoadApk(url);
                    } else if (startHost == null || !startHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        // The base WebViewClient returns false here, so the WebView loads
                        // same-host pages itself.
                        intercepted = super.shouldOverrideUrlLoading(webView, url);
                    }
                }
                return intercepted;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // Only pages on the start host receive the account data; a null url or a null
                // startHost skips injection.
                if (url != null && startHost != null && startHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    AccountInfo accountInfo = AccountManager.getInsatnce().getAccountInfo();
                    StringBuilder sb = new StringBuilder();
                    // Calls the page function loadImage with the user id and token as two string
                    // arguments.
                    sb.append("javascript:loadImage('").append(accountInfo.getUserId()).append("','").append(accountInfo.getToken()).append("')");
                    view.loadUrl(sb.toString());
                    // Sent after loadImage, so the page receives the id and token before the login
                    // object.
                    setUserInfo(view);
                }
            }


            @Override
            public void onLoadResource(WebView view, String url) {


            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the injected javascript: calls and the "android" bridge to
        // work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);
        webSettings.setLoadWithOverviewMode(true);
        // Every load skips the cache and goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // The mixed-content setting exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.requestFocus();
        // Exposes JsInterface to page scripts as window.android; on API 17 and later, pages can
        // call only its @JavascriptInterface methods.
        webView.addJavascriptInterface(new JsInterface(this), "android");
    }

    /**
     * Without a usable network, the download is not queued and only a failure toast shows.
     * Otherwise the file name is the text from the last "/", slash included: a URL ending in
     * "/files/app.apk" saves as "/app.apk" inside the public directory named by
     * FileUtils.getApkPath(). The system notification stays visible after completion, and
     * downLoadComplete takes over from there.
     */
    private void downLoadApk(String url) {
        if (!CommonUtils.isNetworkCanUse(this)) {
            ToastUtils.showFail(R.string.network_instability);
        } else {
            ToastUtils.showSuccess(R.string.download_app_start);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            StorageInfo apkPath = FileUtils.getApkPath();
            String path = apkPath.getPath();
            request.setDestinationInExternalPublicDir(path, url.substring(url.lastIndexOf("/")));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);
        }

    }

    private void registeDownLoadCompleteReceiver() {
        IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downLoadComplete, completeFilter);
    }

    private void unRegisteReceiver() {
        unregisterReceiver(downLoadComplete);
    }

    /**
     * On a completion broadcast, it shows the success toast first and then checks the id. The id
     * defaults to -1 when the extra is missing, and only a non-negative id leads to fetching the
     * file Uri and launching the package installer. FLAG_ACTIVITY_NEW_TASK is set because the
     * launch goes through the receiver's context.
     */
    private BroadcastReceiver downLoadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                ToastUtils.showSuccess(R.string.download_app_success);
                long extra = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                if (extra > -1) {
                    Uri uri = dm.getUriForDownloadedFile(extra);
                    Intent installIntent = new Intent();
                    installIntent.setAction(Intent.ACTION_VIEW);
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    context.startActivity(installIntent);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        linkUrl = "";
    }

    /**
     * Methods here run on the WebView's JavaBridge thread, not the UI thread. So share, sharePic
     * and quickPublish post their work with runOnUiThread, while saveImage, showProgress and
     * showLink call straight through.
     */
    public class JsInterface{
        Context mContxt;
        public JsInterface(Context c) {
            mContxt = c;
        }
        @JavascriptInterface
        public void saveImage(final String base64){
            try{
                ToastUtils.showProgress();
                int startIndex = base64.indexOf(",");
                String parseStr = base64.substring(startIndex + 1);
                byte[] data = Base64.decode(parseStr.getBytes(), Base64.DEFAULT);
                String fileName = System.currentTimeMillis() + ".jpg";
                String imgFilePath = FileUtils.getDownloadPath().getPath() + File.separator + fileName;
                OutputStream stream = new FileOutputStream(imgFilePath);
                try {
                    stream.write(data);
                    stream.flush();
                } finally {
                    // Closing in finally releases the file even when write throws; the exception
                    // still reaches the outer catch.
                    stream.close();
                }
                ToastUtils.dismissProgress();
                // Runs only after the stream is closed, so saveOriginImage sees the complete file.
                FileUtils.saveOriginImage(WebViewActivity.this, imgFilePath, fileName);
                ToastUtils.showBucketSuccess(R.string.download_success);
                EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE,"bucket_save_picture");
            } catch (Exception e) {
                ToastUtils.dismissProgress();
                ToastUtils.showBucketSuccess(R.string.download_failed);
            }
        }

        @JavascriptInterface
        public void showProgress(){
            ToastUtils.showProgress();
        }

        @JavascriptInterface
        public void showLink() {
            // Replays the last non-http link the page tried to open; right after onResume this
            // passes "".
            ActionUtils.runAction(mContxt,linkUrl);
        }

        @JavascriptInterface
        public void share(final String shareType, final String title, final String content, final String imageUrl, final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareUtils = new ShareUtils(WebViewActivity.this);
                    if ("qq".equals(shareType)) {
                        boolean installedQQ = shareUtils.isInstalledQQ();
                        if(!installedQQ){
                            ToastUtils.showBucketSuccess(R.string.qq_toast_text);
                        }else{
                            shareUtils.shareToQQ(title, content, url, imageUrl);
                        }

                    } else if ("weibo".equals(shareType)) {
                        boolean installedSina = shareUtils.isInstalledSina();
                        if(!installedSina){
                            ToastUtils.showBucketSuccess(R.string.sina_toast_text);
                        }else{
                            shareUtils.shareToWeibo(title, content, url, imageUrl);
                        }
                    } else if ("weixin".equals(shareType)) {
                        boolean installedWeiXin = shareUtils.isInstalledWeiXin();
                        if(!installedWeiXin){
                            ToastUtils.showBucketSuccess(R.string.weixin_toast_text);
                        }else{
                            shareUtils.shareToWeixin(title, content, url, imageUrl);
                        }

                    } else if ("weixin_pyq".equals(shareType)) {
                        boolean installedWeiXin = shareUtils.isInstalledWeiXin();
                        if(!installedWeiXin){
                            ToastUtils.showBucketSuccess(R.string.weixin_toast_text);
                        }else{
                            shareUtils.shareToFriendsCircle(title, content, url, imageUrl);
                        }

                    } else if ("qq_zone".equals(shareType)) {
                        boolean installedQQ = shareUtils.isInstalledQQ();
                        if(!installedQQ){
                            ToastUtils.showBucketSuccess(R.string.qq_toast_text);
                        }else{
                            shareUtils.shareToQzone(title, content, url, imageUrl);
                        }

                    } else if ("txweibo".equals(shareType)) {
                        boolean installedQQ = shareUtils.isInstalledQQ();
                        if(!installedQQ){
                            ToastUtils.showBucketSuccess(R.string.qq_toast_text);
                        }else{
                            shareUtils.shareToQQWb(title, content, url, imageUrl);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void share(final String jsonStr) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareUtils = new ShareUtils(WebViewActivity.this);
                    try {
                        WebShareData shareData = JSON.parseObject(jsonStr, WebShareData.class);
                        if (shareUtils.canShare(shareData.getShareType())) {
                            shareUtils.share(shareData.getTitle(), shareData.getContent(), shareData.getUrl(),shareData.getImageUrl().replace("http:","https:"), shareData.getType(), new MShareListener(shareData));
                        }
                    } catch (Exception e) {
                        Log.e(WebViewActivity.class.getName(), e.toString());
                        ToastUtils.showFail(R.string.share_failed);
                    }
                }
            });

        }

        @JavascriptInterface
        public void sharePic(final String jsonStr) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareUtils = new ShareUtils(WebViewActivity.this);
                    try {
                        SharePicData shareData = JSON.parseObject(jsonStr, SharePicData.class);
                        if (shareUtils.canShare(shareData.getShareType())) {
                            shareUtils.share(shareData.getTitle(), shareData.getContent(), shareData.getUrl(),shareData.getImageUrl().replace("http:","https:"), shareData.getType(), new MSharePicListener(shareData));
                        }
                    } catch (Exception e) {
                        Log.e(WebViewActivity.class.getName(), e.toString());
                        ToastUtils.showFail(R.string.share_failed);
                    }
                }
            });

        }

        @JavascriptInterface
        public void quickPublish(final String jsonStr) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean loginUser = AccountManager.getInsatnce().getAccountInfo().isLoginUser();
                        if(!loginUser){
                            CommonUtils.openLoginRegisteActiviy(WebViewActivity.this);
                        }else{
                            QuickPublishData data = JSON.parseObject(jsonStr, QuickPublishData.class);
                            ToastUtils.showProgress();
                            String base64 = data.getImg();
                            byte[] bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
                            String fileName = System.currentTimeMillis() + ".jpg";
                            String imgFilePath = FileUtils.getDownloadPath().getPath() + File.separator + fileName;
                            OutputStream stream = new FileOutputStream(imgFilePath);
                            try {
                                stream.write(bytes);
                                stream.flush();
                            } finally {
                                stream.close();
                            }
                            ToastUtils.dismissProgress();
                            PublishActivity.bucketImageToPublishing(WebViewActivity.this,imgFilePath,data.getNoteContent());
                        }
                    } catch (Exception e) {
                        Log.e(WebViewActivity.class.getName(), e.toString());
                        ToastUtils.showFail(R.string.unkonwn_error);
                        // Dismissed in the catch too, because the failure may come after
                        // showProgress.
                        ToastUtils.dismissProgress();
                    }
                }
            });

        }

        /**
         * On success, it logs the "share_fightpic" event with the page's extra parameters and
         * tells the page the request result through shareCallback. Error and cancel only show a
         * toast, and the page gets no callback for them.
         */
        private class MSharePicListener implements UMShareListener {

            private final SharePicData data;

            public MSharePicListener(SharePicData data) {
                this.data = data;
            }

            @Override
            public void onResult(SHARE_MEDIA shareMedia) {
                ToastUtils.showBucketSuccess(R.string.share_success);
                EventHandler.instance.handleEvent(new ClientUtils.RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        shareCallback(true);

                    }

                    @Override
                    public void onFailed(int i, String s) {
                        shareCallback(false);

                    }
                },EventHandler.LEVEL_POSSIBLE,"share_fightpic",data.getExtParams());
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {
                ToastUtils.showFail(R.string.share_failed);
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia) {
                ToastUtils.showFail(R.string.share_cancel);
            }
        }

        /**
         * On success, it asks ShareController for share content using the object id and share
         * type, then reports 1 or 0 to the page depending on that request. Error and cancel only
         * show a toast.
         */
        private class MShareListener implements UMShareListener {

            private final WebShareData data;

            public MShareListener(WebShareData data) {
                this.data = data;
            }

            @Override
            public void onResult(SHARE_MEDIA shareMedia) {
                ToastUtils.showBucketSuccess(R.string.share_success);
                ShareController.getInstance().getShareContent(data.getObjectId(), data.getShareType(), 5, new ClientUtils.RequestCallback<ShareInfoBean>() {
                    @Override
                    public void onSuccess(ShareInfoBean shareInfoBean) {
                        shareCallback(true);
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        shareCallback(false);
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {
                ToastUtils.showFail(R.string.share_failed);
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia) {
                ToastUtils.showFail(R.string.share_cancel);
            }
        }
    }

    private void setUserInfo(WebView webView) {
        // param is placed in the call verbatim, so it must already be a valid JavaScript
        // expression such as a JSON object.
        String param = WebUserData.getParam(this.getApplicationContext());
        StringBuffer sb = new StringBuffer();
        sb.append("javascript:").append("DeviceJS.setLoginUser(").append(param).append(")");
        webView.loadUrl(sb.toString());
    }

    private void initData() {
        Intent intent = getIntent();
        // startHost and showTitle are set only when a URL extra exists; without one, startHost
        // stays null and every http link leaves the app.
        if (intent != null) {
            String url = intent.getStringExtra(EXTRA_URL);
            if (url != null) {
                Uri parse = Uri.parse(url);
                startHost = parse.getHost();
                String showTitleParam = parse.getQueryParameter(SHOW_TITLE);
                if ("false".equals(showTitleParam)) {
                    showTitle = false;
                }
            }
            // Called even when url is null; loadUrl then does nothing and the page stays blank.
            loadUrl(url);
        }
    }

    private void loadUrl(String url) {
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // A cancelled pick or missing data still delivers null, so the page's file input is
            // answered and can be used again.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so a later chooser result cannot reach an already answered callback.
            mUploadMessage = null;

        } else {
            // Forwarded so the share SDK can finish flows that return through activity results.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the activity only when there is no page
        // to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed and its field cleared before super.onDestroy; the receiver
            // is unregistered afterwards.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        unRegisteReceiver();
    }

    /**
     * 传递url 跳转到 WebvView 显示
     *
     * @param url 跳转的url
     */
    public static void showWeb(Context context, String url) {
        // A non-Activity context has no task to join, so FLAG_ACTIVITY_NEW_TASK is added for it.
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Calls the page's shareCallback with 1 after a successful follow-up request and 0 after a
     * failed one.
     */
    private void shareCallback(boolean flag) {
        StringBuffer sb = new StringBuffer();
        sb.append("javascript:").append("shareCallback(");
        if(flag){
            sb.append("1");
        }else{
            sb.append("0");
        }
        sb.append(")");
        webView.loadUrl(sb.toString());
    }

}
