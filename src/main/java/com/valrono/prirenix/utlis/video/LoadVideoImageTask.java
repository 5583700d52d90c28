/*
 * Loads one video thumbnail off the UI thread for VideoImageLoader and shows it. doInBackground
 * builds and caches the bitmap; onPostExecute, on the UI thread, sets it or hides the parent
 * layout.
 */
package com.valrono.prirenix.utlis.video;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LoadVideoImageTask extends AsyncTask<String, Void, Bitmap> {
    private ImageView imageView;
    private RelativeLayout parent;

    public LoadVideoImageTask(ImageView imageView, RelativeLayout parent) {
        this.imageView = imageView;
        this.parent = parent;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        // params[0] is the video path and params[1] the rotation as a decimal string; a
        // non-integer rotation makes parseInt throw NumberFormatException.
        String videoPath = params[0];
        int degress = Integer.parseInt(params[1]);
        bitmap = VideoUtil.getVideoThumbnail(videoPath, degress);
        if (bitmap != null) {
            // Caching happens on the worker thread, so later loadImage calls for the same path
            // skip the task.
            VideoImageLoader.getInstance().addBitmapToCache(videoPath, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (result != null) {
            imageView.setImageBitmap(result);
            parent.setVisibility(View.VISIBLE);
        } else {
            // A missing thumbnail hides the whole parent layout instead of leaving an empty image.
            parent.setVisibility(View.GONE);
        }
    }
}
