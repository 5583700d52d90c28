/*
 * Shows one note image full-screen, first the compressed copy or an original already on disk, and
 * lets the user fetch the original with a progress button or save an image to the download folder.
 * onCreate reads the image URLs and the original's byte size from the intent and the note data.
 * initView then labels the progress button with that size, asking the server on a worker thread
 * when the size is unknown, and wires the clicks. initData picks the local or remote image to
 * display. Worker-thread results reach the views only through myhandler's three message codes, and
 * localUrl, filePath and handler link the original download to the later save and cancel actions.
 */
package com.valrono.prirenix.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.utlis.storage.FileUtils;
import com.valrono.prirenix.video.OrientationDetector;
import com.valrono.prirenix.view.ProgressButton;
import com.valrono.prirenix.view.ZoomImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *@desc 查看原图页面
 */
public class NoteImageShowActivity extends BaseActivity implements OrientationDetector.OrientationChangeListener {

    /**
     * Message codes handled by myhandler: 1 carries the percent progress in arg1, 2 hides the
     * progress button, and 3 carries the size in megabytes under the bundle key imgNum.
     */
    public static final int ORIGINAL_DOWNLOAD_COMPLETE = 2; // 原图下载完成
    public static final int ORIGINAL_DOWNLOAD_ONLODING = 1; // 原图下载中
    public static final int UPDATE_IMAGE_NUM = 3; // 获取图片大小

    @ViewInject(R.id.rl_back_note_image_show)
    private RelativeLayout rl_back_note_image_show;
    @ViewInject(R.id.iv_back_note_image_show)
    private ImageView iv_back_note_image_show;
    @ViewInject(R.id.iv_note_show)
    private ZoomImageView iv_note_show;
    @ViewInject(R.id.rl_image_show_download)
    private RelativeLayout rl_image_show_download;

    /**
     * Original and compressed image URLs, read from the intent URI's query parameters named by
     * NOTE_IMAGE_URL and NOTE_COMPRESS_IMAGE_URL.
     */
    private String imageurl, imageCompressUrl;

    /**
     * Path of an original already on disk. While it is empty, the save button downloads the
     * compressed image instead; a value without .jpg is renamed into the download folder on save.
     */
    private String localUrl;
    /**
     * Handle of the running original download, kept so that closing the page can cancel it; it
     * stays null until the progress button is first clicked.
     */
    private HttpHandler<File> handler;
    /**
     * Destination of the original download. It is deleted on cancel while the progress button is
     * still visible, because that means the file is incomplete.
     */
    private String filePath;
    private OrientationDetector mOrientationDetector;

    /**
     * Cleared when an original download starts and set again only on failure, so after a success
     * further clicks on the progress button do nothing.
     */
    private boolean ifDownload = true; // 控制是否能点击下载
    /**
     * Original size in bytes from the note info; 0 makes initView ask the server for the
     * Content-Length instead.
     */
    private long originSize = 0;

    public static final String NOTE_IMAGE_URL = "note_image_url";
    public static final String NOTE_COMPRESS_IMAGE_URL = "note_compress_iamge_url";
    @ViewInject(R.id.pb_download)
    private ProgressButton pb_download;

    /**
     * Created on the main thread along with the activity, so handleMessage runs on the UI thread
     * and may touch pb_download even when the messages come from the size probe or the download
     * callbacks.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ORIGINAL_DOWNLOAD_ONLODING:
                    int progress = msg.arg1;
                    pb_download.setProgress(progress);
                    break;

                case ORIGINAL_DOWNLOAD_COMPLETE:
                    pb_download.setVisibility(View.INVISIBLE);
                    break;
                case UPDATE_IMAGE_NUM:
                    Bundle bundle = msg.getData();
                    // Appends the float with its default formatting, so 2.34 shows as the label
                    // text followed by 2.34M.
                    pb_download.setText(getResources().getString(R.string.origin_img_show) + bundle.getFloat("imgNum") + "M");
                    pb_download.setPostInvalidate();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must run before initView() and initData(), which read imageurl, imageCompressUrl
        // and originSize from it.
        init();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.note_image_show_activity_layout);
        ViewUtils.inject(this);
        initView();
        initData();
        enableOrientationDetect();
    }

    private void initView() {

        // When the size is unknown, the bare label is shown now and the size is probed on a worker
        // thread, because Android does not allow network I/O on the main thread.
        if (originSize == 0) {
            pb_download.setText(getResources().getString(R.string.origin_img_show));
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    URL u;
                    try {
                        u = new URL(imageurl);
                        HttpURLConnection urlcon = (HttpURLConnection) u.openConnection();
                        int fileLength = urlcon.getContentLength();
                        urlcon.disconnect();
                        // Integer division drops the last four digits before rounding, which
                        // leaves hundredths of a megabyte of 10^6 bytes: 2,345,678 bytes gives
                        // 234, then 2.34. getContentLength returns -1 when the length is unknown,
                        // and that yields 0.0.
                        float num = fileLength / 10000;
                        int n = Math.round(num);
                        num = n / 100f;

                        Message msg = new Message();
                        msg.what = UPDATE_IMAGE_NUM;

                        Bundle bundle = new Bundle();
                        bundle.putFloat("imgNum", num);
                        msg.setData(bundle);
                        myhandler.sendMessage(msg);
                        System.out.println("大小为" + fileLength);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } else {
            // Same conversion as the probe: originSize 987,654 gives 98 by long division, then
            // 0.98M.
            float num = originSize / 10000;
            int n = Math.round(num);
            num = n / 100f;
            pb_download.setText(getResources().getString(R.string.origin_img_show) + num + "M");
            pb_download.setPostInvalidate();
        }

        // 原图按钮监听器,触发原图加载事件
        pb_download.setOnProgressButtonClickListener(new ProgressButton.OnProgressButtonClickListener() {

            @Override
            public void onClickListener() {
                // Starts the original download from imageurl; the button does nothing while
                // ifDownload is false.
                if (ifDownload) {
                    downloadCompressImg(imageurl);
                }
            }
        });

        // 关闭页面
        iv_back_note_image_show.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancels an unfinished original download. The progress button is hidden only
                // after the download reports completion, so a visible button means filePath holds
                // a partial file, which is removed.
                if (handler != null) {
                    if (!handler.isCancelled()) {
                        handler.cancel();
                        if (pb_download.getVisibility() == View.VISIBLE) {
                            FileUtils.deleteSDcardFile(filePath);
                        }
                    }
                }
                finish();
            }

        });
        // 下载事件,将从网上下载的原图,在SDcard目录下,转存到系统公共目录下
        rl_image_show_download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no original on disk, the compressed image is downloaded and saved through
                // FileUtils.saveOriginImage.
                if (TextUtils.isEmpty(localUrl)) {
                    downloadImg(imageCompressUrl);
                } else {
                    // A path containing .jpg was found by initData under its saved name, so only
                    // the toast is shown.
                    if (localUrl.contains(".jpg")) {
                        ToastUtils.showSuccess(R.string.download_success);
                    } else {
                        // 原图下载
                        File file = new File(localUrl);
                        // An original fetched by downloadCompressImg has no extension. Renaming
                        // gives it the last segment of imageurl, so .../pics/a1b2.png becomes
                        // a1b2.png in the download folder.
                        String newFileName = FileUtils.getDownloadPath().getPath() + "/" +
                                imageurl.substring(imageurl.lastIndexOf("/") + 1, imageurl.length());
                        file.renameTo(new File(newFileName));
                        ToastUtils.showSuccess(R.string.download_success);
                    }
                }
            }
        });
    }

    private void init() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        imageurl = uri.getQueryParameter(NOTE_IMAGE_URL);
        imageCompressUrl = uri.getQueryParameter(NOTE_COMPRESS_IMAGE_URL);

        String idStr = uri.getQueryParameter("data_id");
        // Long.parseLong throws NumberFormatException when data_id is missing or not a number. The
        // chained calls expect getNoteData to return a note with info for this id.
        Long noteId = Long.parseLong(idStr);
        NoteController.getInstance().getNoteData(noteId).getNoteInfo().getAttachmentWidth();
        NoteController.getInstance().getNoteData(noteId).getNoteInfo().getAttachmentHeight();
        originSize = NoteController.getInstance().getNoteData(noteId).getNoteInfo().getAttachmentOriginSize();
        // The page starts locked in portrait; onOrientationChanged later switches it to sensor
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void initData() {
        // 首先判断本地文件夹下是否缓存过此原图,如果缓存过,从本地把图片读出,否则加载压缩图
        if (!TextUtils.isEmpty(imageurl)) {
            // A cached original is looked up under the name between imageurl's last slash and last
            // dot, slash included, so .../img/p42.png gives /p42. The URL needs a dot after its
            // last slash, or substring throws.
            int lastIndex = imageurl.lastIndexOf("/");
            int endIndex = imageurl.lastIndexOf(".");
            String imageName = imageurl.substring(lastIndex, endIndex);
            // A file without an extension is one left by downloadCompressImg; a .jpg one matches
            // the name the save button gives to a .jpg original. In both cases the progress button
            // is hidden, because the original is already shown.
            if (FileUtils.existSDcardFile(FileUtils.getDownloadPath().getPath() + imageName)) {
                localUrl = FileUtils.getDownloadPath().getPath() + imageName;
                pb_download.setVisibility(View.INVISIBLE);
                Uri uri = Uri.fromFile(new File(localUrl));
                setLoadImageView(uri.toString());
            } else if (FileUtils.existSDcardFile(FileUtils.getDownloadPath().getPath() + imageName + ".jpg")) {
                localUrl = FileUtils.getDownloadPath().getPath() + imageName + ".jpg";
                pb_download.setVisibility(View.INVISIBLE);
                Uri uri = Uri.fromFile(new File(localUrl));
                setLoadImageView(uri.toString());
            } else {
                // With no original on disk, the compressed image is shown.
                setLoadImageView(imageCompressUrl);
            }
        }

    }

    /**
     * Reuses an existing detector and registers this activity as its listener before enabling it;
     * onDestroy disables it.
     */
    private void enableOrientationDetect() {
        if (mOrientationDetector == null) {
            mOrientationDetector = new OrientationDetector(this);
        }
        mOrientationDetector.setOrientationChangeListener(this);
        mOrientationDetector.enable();
    }

    @Override
    public void onOrientationChanged(int screenOrientation, OrientationDetector.Direction direction) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected void onDestroy() {
        if (mOrientationDetector != null) {
            mOrientationDetector.disable();
        }
        super.onDestroy();
    }

    /**
     * Any failure from ImageGetter.fetchBitmap is logged and rethrown as a RuntimeException, so it
     * propagates out of onCreate.
     */
    private void setLoadImageView(String path) {
        try {
            ImageGetter.fetchBitmap(this, iv_note_show, path);
        } catch (Exception e) {
            Log.i("NoteImageShowActivity", "init data failed!", e);
            throw new RuntimeException("NoteImageShowActivity initData error");
        }
    }

    /**
     *@desc 将从网上下载的原图,在SDcard目录下,转存到系统公共目录下
     */
    public void downloadImg(String imageurl) {
        // The file is saved under a millisecond timestamp name, so each save gets a new name
        // unless two saves start in the same millisecond. The progress toast is dismissed on both
        // outcomes.
        ToastUtils.showProgress();
        HttpUtils httpUtils = new HttpUtils();
        final String fileName = System.currentTimeMillis() + ".jpg";
        final String filePath = FileUtils.getDownloadPath().getPath() + "/" + fileName;
        // 通过Xutils框架来下载图片
        httpUtils.download(imageurl, filePath, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                ToastUtils.dismissProgress();
                try {
                    // A FileNotFoundException from saveOriginImage is only printed, and the
                    // success toast still shows.
                    FileUtils.saveOriginImage(NoteImageShowActivity.this, filePath, fileName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                ToastUtils.showSuccess(R.string.download_success);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.dismissProgress();
                ToastUtils.showSuccess(R.string.download_failed);
            }
        });

    }

    /**
     *@desc 下载原图,并展现在页面上
     */
    public void downloadCompressImg(String imgCompressUrl) {

        // Further clicks are blocked first, so a second tap cannot start a parallel download to
        // the same file.
        ifDownload = false;
        HttpUtils httpUtils = new HttpUtils();
        int lastIndex = imgCompressUrl.lastIndexOf("/");
        int endIndex = imgCompressUrl.lastIndexOf(".");
        // Uses the same name rule as initData, for example /p42 with no extension, so a finished
        // download is found there on the next visit.
        String imageName = imgCompressUrl.substring(lastIndex, endIndex);

        filePath = FileUtils.getDownloadPath().getPath() + imageName;

        handler = httpUtils.download(imgCompressUrl, filePath,
                new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // Setting localUrl switches the save button from downloading the
                        // compressed image to renaming this file.
                        localUrl = filePath;
                        Uri uri = Uri.fromFile(new File(filePath));
                        ImageGetter.fetchBitmap(NoteImageShowActivity.this, iv_note_show, uri.toString());
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ifDownload = true;
                        ToastUtils.showSuccess(R.string.origin_img_show_failed);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Percent as an int: current 512 of total 2048 gives 25. With total and
                        // current both 0, the float division gives NaN, which casts to 0, and the
                        // complete message is still sent because the two values are equal.
                        int progress = (int) ((float) current / total * 100);

                        Message msg = new Message();
                        msg.what = ORIGINAL_DOWNLOAD_ONLODING;
                        msg.arg1 = progress;
                        myhandler.sendMessage(msg);
                        if (total == current) {
                            myhandler.sendEmptyMessage(ORIGINAL_DOWNLOAD_COMPLETE);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels an unfinished download and removes its partial file, in the same way as the back
        // icon's click handler.
        if (handler != null) {
            if (!handler.isCancelled()) {
                handler.cancel();
                if (pb_download.getVisibility() == View.VISIBLE) {
                    FileUtils.deleteSDcardFile(filePath);
                }
            }
        }
    }
}
