/*
 * Shows guide overlays built on GuideWindow, each gated by preference flags and each passing the
 * window's dismiss event on to an optional caller listener, and computes where a close-button
 * bitmap sits on screen. Every show method returns without a window when its flags say no, and
 * otherwise writes at least one flag false before calling show(), so the stored flags rather than
 * the caller decide whether a guide appears again. The post guides need both a global flag and a
 * flag for the "from" screen, and differ in when the global one is cleared. The rect helpers give
 * a zero-size rect at the anchor point when the bitmap is null.
 */
package com.valrono.prirenix.controllor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.view.guide.GuideWindow;
import com.valrono.prirenix.view.guide.GuideWindow.OnDismissListener;

/**
 * 控制所有引导操作
 */
public class GuideProcessControllor {

    /**
     * 主页的下一步引导气泡，展示需要高亮的区域，其余部分模糊处理
     * @param context
     */
    public static void showMainGuide(final Context context, Rect highLightRect, Bitmap tipBitmap, Rect bitmapRect,
            Bitmap closeBitmap, Rect closeRect, final OnDismissListener listener) {
        boolean show = PreferenceUtils.getShouldShowMainGuide(context);
        if (show) {
            GuideWindow mPopTipWindow = new GuideWindow(context, tipBitmap, bitmapRect, closeBitmap, closeRect,
                    highLightRect);
            // Wraps the caller's listener so a null listener is tolerated; the three dismiss
            // values are forwarded unchanged.
            mPopTipWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(boolean highLight, boolean close, int position) {
                    if (listener != null) {
                        listener.onDismiss(highLight, close, position);
                    }
                }
            });
            // Cleared before show() rather than on dismiss, so the guide is not offered again
            // whether or not the user ever dismisses it.
            PreferenceUtils.setShouldShowMainGuide(context, false);
            mPopTipWindow.show();
        }
    }

    /**
     * 发布动态区域，显示引导提示
     * @param context
     */
    public static void showPostGuide(final Context context, Rect[] highLightRect, Bitmap tipBitmap, Rect bitmapRect,
            final Bitmap closeBitmap, Rect closeRect, String from, final OnDismissListener listener) {
        // Both flags must be true; e.g. with the global flag true but this "from" flag already
        // false, nothing is shown.
        boolean shown = PreferenceUtils.getShouldShowPostGuide(context) && PreferenceUtils.getPostGuideFlag(context, from);
        if (shown) {
            GuideWindow mPopTipWindow = new GuideWindow(context, tipBitmap, bitmapRect, closeBitmap, closeRect,
                    highLightRect);
            mPopTipWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(boolean highLight, boolean close, int position) {
                    // Only a dismissal through the close button clears the global flag; other
                    // dismissals leave it set so guides for other "from" screens can still appear.
                    if (close) {
                        PreferenceUtils.setShouldShowPostGuide(context, false);

                    }
                    if (listener != null) {
                        listener.onDismiss(highLight, close, position);
                    }
                }
            });
            // This screen's own flag is cleared at once, so it will not see this guide again even
            // if the global flag stays true.
            PreferenceUtils.setPostGuideFlag(context, from, false);
            mPopTipWindow.show();
        }
    }

    /**
     * 发布动态区域，显示引导提示
     * @param context
     */
    public static void showPostGuide(final Context context, Rect[] highLightRect, int[] roundRadius, Bitmap tipBitmap,
            Rect bitmapRect, final Bitmap closeBitmap, Rect closeRect, String from, final OnDismissListener listener) {
        boolean shown = PreferenceUtils.getShouldShowPostGuide(context) && PreferenceUtils.getPostGuideFlag(context, from);
        if (shown) {
            GuideWindow mPopTipWindow = new GuideWindow(context, tipBitmap, bitmapRect, closeBitmap, closeRect,
                    highLightRect);
            // Same gating as the overload above plus corner radii for the highlight areas, but
            // here both flags are cleared before show() whatever way the window is dismissed.
            mPopTipWindow.setRoundRadius(roundRadius);
            mPopTipWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(boolean highLight, boolean close, int position) {
                    if (listener != null) {
                        listener.onDismiss(highLight, close, position);
                    }
                }
            });
            PreferenceUtils.setPostGuideFlag(context, from, false);
            PreferenceUtils.setShouldShowPostGuide(context, false);
            mPopTipWindow.show();
        }
    }

    /**
     * 发布器显示引导
     * @param context
     * @param from
     */
    public static void showPostGuideFinish(final Context context, Rect[] highLightRect, int[] roundRadius, Bitmap tipBitmap,
            Rect bitmapRect, final Bitmap closeBitmap, Rect closeRect, String from, final OnDismissListener listener) {
        boolean shown = PreferenceUtils.getShouldShowPostGuide(context) && PreferenceUtils.getPostGuideFlag(context, from);
        if (shown) {
            GuideWindow mPopTipWindow = new GuideWindow(context, tipBitmap, bitmapRect, closeBitmap, closeRect,
                    highLightRect);
            mPopTipWindow.setRoundRadius(roundRadius);
            mPopTipWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(boolean highLight, boolean close, int position) {
                    if (listener != null) {
                        listener.onDismiss(highLight, close, position);
                    }
                }
            });
            // Only the per-screen flag is cleared; the global flag stays as it was so other
            // screens' post guides remain possible.
            PreferenceUtils.setPostGuideFlag(context, from, false);
            mPopTipWindow.show();
        }
    }

    /**
     * 显示等级引导
     * 
     * @param context
     * @param tipBitmap
     *            显示的文本提示图
     */
    public static void showLevelGuide(Context context, Rect highLightRect, Bitmap tipBitmap, Rect bitmapRect,
            Bitmap closeBitmap, Rect closeRect, final OnDismissListener listener) {
        boolean show = PreferenceUtils.getShouldShowLevelGuide(context);
        if (show) {
            // Flag is cleared before the window is even built, so one call uses up the guide.
            PreferenceUtils.setShouldShowLevelGuide(context, false);
            GuideWindow mPopTipWindow = new GuideWindow(context, tipBitmap, bitmapRect, closeBitmap, closeRect,
                    highLightRect);
            mPopTipWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(boolean highLight, boolean close, int position) {
                    if (listener != null) {
                        listener.onDismiss(highLight, close, position);
                    }
                }
            });
            mPopTipWindow.show();
        }
    }

    /**
     * 显示等级说明的引导
     * 
     * @param context
     * @param tipBitmap
     */
    public static void showLevelIntroduceGuide(Context context, Rect highLightRect, Bitmap tipBitmap, Rect bitmapRect,
            Bitmap closeBitmap, Rect closeRect, final OnDismissListener listener) {
        boolean show = PreferenceUtils.getShouldShowLevelIntroduceGuide(context);
        if (show) {
            // Same one-time pattern as the level guide, with its own flag so the two guides are
            // tracked separately.
            PreferenceUtils.setShouldShowLevelIntroduceGuide(context, false);
            GuideWindow mPopTipWindow = new GuideWindow(context, tipBitmap, bitmapRect, closeBitmap, closeRect,
                    highLightRect);
            mPopTipWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(boolean highLight, boolean close, int position) {
                    if (listener != null) {
                        listener.onDismiss(highLight, close, position);
                    }
                }
            });
            mPopTipWindow.show();
        }
    }

    /**
     * 显示等级成长值引导
     * 
     * @param context
     * @param tipBitmap
     */
    public static void showGrowValueGuide(Context context, Rect highLightRect, Bitmap tipBitmap, Rect bitmapRect,
            Bitmap closeBitmap, Rect closeRect, final OnDismissListener listener) {
        boolean show = PreferenceUtils.getShouldShowGrowValueGuide(context);
        if (show) {
            // Independent flag again: this guide can appear even after the level guides have been
            // used up.
            PreferenceUtils.setShouldShowGrowValueGuide(context, false);
            GuideWindow mPopTipWindow = new GuideWindow(context, tipBitmap, bitmapRect, closeBitmap, closeRect,
                    highLightRect);
            mPopTipWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(boolean highLight, boolean close, int position) {
                    if (listener != null) {
                        listener.onDismiss(highLight, close, position);
                    }
                }
            });
            mPopTipWindow.show();
        }

    }

    /**
     * 获取关闭按钮位置
     * 
     * @param context
     * @return
     */
    public static Rect getCloseRect(Context context, Bitmap closeBitmap) {
        Rect closeRect = new Rect();
        int width = 0, heigit = 0;
        // A null bitmap leaves width and height at zero, giving an empty rect at the anchor point.
        if (closeBitmap != null) {
            width = closeBitmap.getWidth();
            heigit = closeBitmap.getHeight();
        }
        // Centred horizontally and placed 140 dip above the screen bottom; e.g. a 1080-px-wide
        // screen and a 200x80 bitmap give left 440, right 640, and top 80 px above the computed
        // bottom.
        closeRect.left = (DensityUtil.getScreenWidth(context) - width) / 2;
        closeRect.right = closeRect.left + width;
        closeRect.bottom = DensityUtil.getScreenHeight(context) - DensityUtil.dip2px(context, 140);
        closeRect.top = closeRect.bottom - heigit;
        return closeRect;
    }

    /**
     * 获取关闭按钮位置
     * 
     * @param context
     * @param closeBitmap
     * @return
     */
    public static Rect getPostCloseRect(Context context, Bitmap closeBitmap) {
        Rect closeRect = new Rect();
        int width = 0, heigit = 0;
        if (closeBitmap != null) {
            width = closeBitmap.getWidth();
            heigit = closeBitmap.getHeight();
        }
        // Anchored to the top-right corner, inset 44 dip from the right edge and 44 dip from the
        // top, growing left and down by the bitmap size.
        closeRect.right = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 44);
        closeRect.left = closeRect.right - width;
        closeRect.top = DensityUtil.dip2px(context, 44);
        closeRect.bottom = closeRect.top + heigit;
        return closeRect;
    }

    public static Rect getPostCloseRect2(Context context, Bitmap closeBitmap) {
        Rect closeRect = new Rect();
        int width = 0, heigit = 0;
        if (closeBitmap != null) {
            width = closeBitmap.getWidth();
            heigit = closeBitmap.getHeight();
        }
        // Mirror of getPostCloseRect: inset 44 dip from the left edge and the top, growing right
        // and down.
        closeRect.left = DensityUtil.dip2px(context, 44);
        closeRect.right = closeRect.left + width;
        closeRect.top = DensityUtil.dip2px(context, 44);
        closeRect.bottom = closeRect.top + heigit;
        return closeRect;
    }

    public static Rect getPostCloseRect3(Context context, Bitmap closeBitmap) {
        Rect closeRect = new Rect();
        int width = 0, heigit = 0;
        if (closeBitmap != null) {
            width = closeBitmap.getWidth();
            heigit = closeBitmap.getHeight();
        }
        // Right edge inset 20 dip from the screen's right side, with the top a fixed 600 dip from
        // the top of the screen rather than measured from the bottom.
        closeRect.right = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 20);
        closeRect.left = closeRect.right - width;
        closeRect.top = DensityUtil.dip2px(context, 600);
        closeRect.bottom = closeRect.top + heigit;
        return closeRect;
    }
}
