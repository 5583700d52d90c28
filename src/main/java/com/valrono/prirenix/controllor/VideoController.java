/*
 * Scans the device's shared video store, builds a VideoBean for each entry whose file still
 * exists, and reports the list through a ClientUtils callback. A single lazily created instance is
 * reached through getInstance. getVideoFile runs the whole query synchronously on the caller's
 * thread and reads each file's rotation with MediaMetadataRetriever before handing back the
 * result.
 */
package com.valrono.prirenix.controllor;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valrono.prirenix.bean.VideoBean;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoController extends Controller {

    private static final String TAG = "VideoController";
    private static final String NAME = VideoController.class.getName();


    public static final String EXTRA_VIDEO_PATH = "extra_video_path";
    public static final String EXTRA_VIDEO_TITLE = "extra_video_title";

    public static VideoController videoController;

    private VideoController() {
    }

    @Override
    protected void getDataFromServer(XAction action, OnDataCallback callback) {
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static VideoController getInstance() {
        if (videoController == null) {
            videoController = new VideoController();
        }
        return videoController;
    }

    /**
     * 查询本地视频文件
     *
     * @param callback 回调
     */
    public void getVideoFile(final Activity activity, final ClientUtils.RequestCallback<List<VideoBean>> callback) {
        List<VideoBean> videoList = new ArrayList<>();
        ContentResolver contentResolver = activity.getContentResolver();

        // Rows come back sorted by the display-name column.
        String order = MediaStore.Audio.Media.DISPLAY_NAME;

        // A null projection asks for every column, so each column read below must exist in the
        // video table or getColumnIndexOrThrow throws.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                order);

        try {
            //Cursor封装查询的结果集,需要放到if条件下面
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                    VideoBean videoBean = new VideoBean();
                    videoBean.setId(id);
                    videoBean.setTitle(title);
                    videoBean.setFilePath(path);
                    videoBean.setSize(size);
                    videoBean.setDuration(duration);


                    // Opening the file reads its rotation tag. An empty tag leaves the bean's
                    // default degrees untouched, and a tag that does not parse as an integer sets
                    // zero.
                    MediaMetadataRetriever r = new MediaMetadataRetriever();
                    try {
                        File file = new File(path);
                        if (file.isFile()) {
                            r.setDataSource(path);
                            String rotation = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                            if (!TextUtils.isEmpty(rotation)) {
                                videoBean.setDegrees(Integer.parseInt(rotation));
                            }
                        } else {
                            // Inside a do-while, continue jumps to the moveToNext check, so a row
                            // without a real file is skipped without being added, and the finally
                            // block still releases the retriever.
                            continue;
                        }
                    } catch (NumberFormatException exception) {
                        videoBean.setDegrees(0);
                    } catch (RuntimeException rex) {
                        rex.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            r.release();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    videoList.add(videoBean);
                } while (cursor.moveToNext());
                callback.onSuccess(videoList);
            } else {
                callback.onFailed(-1, "load err");
            }
        } finally {
            // Closing in finally frees the cursor even when a column lookup throws or the callback
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
