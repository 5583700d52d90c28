/*
 * Holds a single, lazily created memory cache of video thumbnails keyed by video path. loadImage
 * shows a cached bitmap at once or starts a LoadVideoImageTask, which builds the bitmap and stores
 * it back here through addBitmapToCache.
 */
package com.valrono.prirenix.utlis.video;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class VideoImageLoader {
    private static VideoImageLoader imageLoader;
    private static VideoImageCache memoryChche;
    private static int maxSize;

    private VideoImageLoader() {
    }

    public static VideoImageLoader getInstance() {
        if (imageLoader == null) {
            imageLoader = new VideoImageLoader();

            int maxMemory = (int) Runtime.getRuntime().maxMemory();
            // The cache gets one eighth of the heap limit; for example a 256 MB limit gives
            // 268435456 / 8 = 33554432.
            maxSize = maxMemory / 8;
            memoryChche = new VideoImageCache(maxSize);
        }
        return imageLoader;
    }

    //从缓存中去加载图片，这里只从内存加载
    public void loadImage(String videoPath, int degrees, final ImageView imageView, RelativeLayout parent) {
        // Only the path is the cache key, so the same video asked for with another rotation gets
        // the bitmap cached first.
        Bitmap bitmap = getBitmapFromCache(videoPath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            parent.setVisibility(View.VISIBLE);
        } else {
            LoadVideoImageTask task = new LoadVideoImageTask(imageView, parent);
            task.execute(videoPath, String.valueOf(degrees));
        }
    }

    /**
     * memoryChche is created only in getInstance, so getInstance must run before this static
     * method is called.
     */
    public static Bitmap getBitmapFromCache(String videoPath) {
        return memoryChche.get(videoPath);
    }

    public void addBitmapToCache(String videoPath, Bitmap bitmap) {
        // The first bitmap stored for a path is kept and later ones for that path are dropped.
        if (getBitmapFromCache(videoPath) == null) {
            if (bitmap != null)
                memoryChche.put(videoPath, bitmap);
        }
    }
}
