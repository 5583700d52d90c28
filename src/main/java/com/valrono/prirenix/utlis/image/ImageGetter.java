package com.valrono.prirenix.utlis.image;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valrono.prirenix.utlis.camera.DistanceUtil;
import com.valrono.prirenix.utlis.image.picasso.Callback;
import com.valrono.prirenix.utlis.image.picasso.Picasso;

import java.io.File;

/**
 * 获取图片的路由器
 */
public class ImageGetter {
    @SuppressWarnings("unused")
    private static final String TAG = ImageGetter.class.getSimpleName();

    /**
     * 下载图片
     * @param context 上下文
     * @param imgView 用来显示的ImageView
     * @param url url
     */
    public static void fetchBitmap(Context context, final View imgView, String url) {
        if (!TextUtils.isEmpty(url)) {
            // The cast selects the Integer overload; a bare null would be ambiguous between it and
            // the Callback overload.
            fetchBitmapAndUseDefault(context, imgView, url, (Integer) null);
        }
    }

    /**
     * 下载图片
     *
     * @param context   上下文
     * @param imgView         进行显示的ImageView
     * @param url       下载地址
     * @param defaultImage 默认图片
     */
    public static void fetchBitmap(Context context, View imgView, String url, Integer defaultImage) {
        if (!TextUtils.isEmpty(url)) {
            fetchBitmapAndUseDefault(context, imgView, url, defaultImage);
        }
    }

    /**
     * 下载图片
     *
     * @param context   上下文
     * @param imgView         进行显示的ImageView
     * @param url       下载地址
     * @param callback 下载图片监听
     */
    public static void fetchBitmap(Context context, final View imgView, String url, Callback callback) {
        if (!TextUtils.isEmpty(url)) {
            fetchBitmapAndUseDefault(context, imgView, url, (Integer) null, callback);
        }
    }

    /**
     * @param context           activity上下文
     * @param defaultImgRes     图片设置
     * @param url               数据
     * @param imgView           控件
     */
    public static void fetchBitmapAndUseDefault(Context context, final View imgView, String url,
                                                Integer defaultImgRes) {
        // The default is shown first so the view has content while the load runs. A null default
        // leaves whatever the view already shows.
        if (defaultImgRes != null) {
            setImage(defaultImgRes, imgView);
        }
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(context).load(url).into(imgView);
            }
        }
    }

    /**
     * @param context           activity上下文
     * @param defaultImgRes     图片设置
     * @param url               数据
     * @param imgView           控件
     * @param callback          下载图片监听
     */
    public static void fetchBitmapAndUseDefault(Context context, final View imgView, String url,
                                                Integer defaultImgRes, Callback callback) {
        if (defaultImgRes != null) {
            setImage(defaultImgRes, imgView);
        }
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(context).load(url).into(imgView, callback);
            }
        }
    }

    /**
     * 设置图片控件图片
     * @param imgRes 图片资源
     * @param view 图片控件
     */
    private static void setImage(int imgRes, View view) {
        // An ImageView gets the resource as its image. Any other view gets it as its background.
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(imgRes);
        } else {
            view.setBackgroundResource(imgRes);
        }
    }

    /**
     * 直接显示本地图片
     * @param context
     * @param imgView 图片控件
     * @param url 不能为空
     */
    public static void fetchLocalBitmap(Context context, View imgView, String url) {
        if (!TextUtils.isEmpty(url)) {
            // Null skips the placeholder step.
            fetchLocalBitmapAndUseDefault(context, imgView, url, null);
        }
    }

    /**
     * 直接显示本地图片
     * @param context
     * @param imgView 图片控件
     * @param url 不能为空
     */
    public static void fetchLocalBitmapAndUseDefault(Context context, View imgView, String url,Integer defaultImgRes) {
        // An empty path does nothing, not even the placeholder. fetchBitmapAndUseDefault sets the
        // default before it checks the url.
        if (!TextUtils.isEmpty(url)) {
            if (defaultImgRes != null) {
                setImage(defaultImgRes, imgView);
            }
            // Both sides use the camera album width, so the result is square. For example, a width
            // of 360 gives a 360x360 image whatever the file's shape.
            int width=DistanceUtil.getCameraAlbumWidth();
            Picasso.with(context).load(new File(url)).resize(width,width).into(imgView);
        }
    }

    /**
     * 显示本地图片
     * @param context
     * @param imgView 图片控件
     * @param url 不能为空
     */
    public static void loadBitmap(Context context, View imgView, String url) {
        if (!TextUtils.isEmpty(url)) {
            // Unlike fetchLocalBitmapAndUseDefault, this shows no placeholder and does not resize
            // the image.
            Picasso.with(context).load(new File(url)).into(imgView);
        }
    }

}
