/*
 * Shows centered success and failure toasts built once from a shared layout, plus progress
 * overlays added straight to the window manager. A static initializer builds all views and toasts
 * from the application instance the first time the class is used, so that instance must exist
 * before any call. Every success and failure method first calls dismissProgress, which removes the
 * spinner and clears the flag that recoveryProgress checks. hideProgress removes the spinner but
 * keeps the flag, so recoveryProgress can put it back. The upload overlay has its own add and
 * remove pair, and the toast methods never touch it.
 */
package com.valrono.prirenix.utlis;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;

/**
 * Toast展示工具类
 *
 */
public class ToastUtils {

    /**
     * The success and failure toasts and their text views are single shared instances, so each
     * call reuses the same toast and only sets its duration and text again.
     */
    private static Toast successToast;
    private static Toast failedToast;
    private static Toast promptToast;
    /**
     * Both overlay views are inflated once and added or removed as needed; getParent being null is
     * how the methods below tell that a view is off screen.
     */
    private static View progressView;
    private static View progressVideoUploadView;
    private static ImageView successIcon;
    private static ImageView failedIcon;
    private static TextView successText;
    private static TextView failedText;
    private static TextView tv_progressMessage;

    private static int successIconRes = R.drawable.toast_success;
    private static int failedIconRes = R.drawable.toast_failed;
    private static WindowManager mWindowManager;
    /**
     * Set by showProgress and cleared by dismissProgress, but left alone by hideProgress, so it
     * records whether the spinner is meant to be shown even while it is hidden.
     */
    private static boolean isProgressShow;
    private static WindowManager.LayoutParams mWindowParams;

    static {
        // Runs once when the class loads; initProgress must have run before any show method,
        // because each of them calls dismissProgress, which reads progressView and mWindowManager.
        initSuccess();
        initFailed();
        initProgress();
        initPrommptToast();
    }

    /**
     * 初始化Toast通用UI
     */
    private static void initSuccess() {
        successToast = new Toast(PrireNixApp.INSATNCE);
        View view = View.inflate(PrireNixApp.INSATNCE, R.layout.toast_layout, null);
        successText = (TextView) view.findViewById(R.id.text);
        successIcon = (ImageView) view.findViewById(R.id.img);
        successIcon.setImageResource(successIconRes);
        successToast.setGravity(Gravity.CENTER, 0, 0);
        successToast.setView(view);
    }

    private static void initFailed() {
        failedToast = new Toast(PrireNixApp.INSATNCE);
        View view = View.inflate(PrireNixApp.INSATNCE, R.layout.toast_layout, null);
        failedText = (TextView) view.findViewById(R.id.text);
        failedIcon = (ImageView) view.findViewById(R.id.img);
        failedIcon.setImageResource(failedIconRes);
        failedToast.setGravity(Gravity.CENTER, 0, 0);
        failedToast.setView(view);
    }

    private static void initProgress() {
        mWindowManager = (WindowManager) PrireNixApp.INSATNCE.getSystemService(Context.WINDOW_SERVICE);
        mWindowParams = getParams();
        progressView = View.inflate(PrireNixApp.INSATNCE, R.layout.progress_toast_layout, null);
        progressVideoUploadView = View.inflate(PrireNixApp.INSATNCE, R.layout.progress_toast_upload_layout, null);
        tv_progressMessage = (TextView) progressVideoUploadView.findViewById(R.id.tv_progressMessage);
    }

    private static WindowManager.LayoutParams getParams(){
        // The overlay takes neither touches nor focus, so the screen beneath still gets input, and
        // it keeps the screen on while attached; both overlays share this one params object.
        WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowParams.alpha = 1.0f;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.gravity = Gravity.CENTER;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        return mWindowParams;
    }

    private static void initPrommptToast(){
        promptToast = new Toast(PrireNixApp.INSATNCE);
    }

    /**
     * 显示成功Toast
     * @param text 提示信息
     * @param duration 展示时常
     */
    public static void showSuccess(String text, int duration) {
        dismissProgress();
        successToast.setDuration(duration);
        successText.setText(text);
        successToast.show();
    }

    /**
     * 分段显示成功Toast
     * @param text 提示信息
     */
    public static void sizeShowSuccess(String text){
        dismissProgress();
        successToast.setDuration(Toast.LENGTH_LONG);
        SpannableString spannableString = new SpannableString(text);
        // Assumes the text is at least 22 characters long: characters 0 to 6 get style0 and 7 to
        // 21 get style1, and a shorter string makes setSpan throw IndexOutOfBoundsException.
        spannableString.setSpan(new TextAppearanceSpan(PrireNixApp.INSATNCE, R.style.style0), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(PrireNixApp.INSATNCE, R.style.style1),7,22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        successText.setText(spannableString, TextView.BufferType.SPANNABLE);
        successToast.show();
    }

    /**
     * 显示成功Toast
     * @param text 提示信息
     */
    public static void showSuccess(String text) {
        dismissProgress();
        // The delegate calls dismissProgress again, which then finds no spinner attached and only
        // clears the flag.
        showSuccess(text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示成功Toast
     * @param msgId 提示消息资源Id
     * @param druation 展示时常
     */
    public static void showSuccess(int msgId, int druation) {
        dismissProgress();
        String text = PrireNixApp.INSATNCE.getString(msgId);
        showSuccess(text, druation);
    }

    /**
     * 显示成功Toast
     * @param msgId 提示消息资源Id
     */
    public static void showSuccess(int msgId) {
        dismissProgress();
        String text = PrireNixApp.INSATNCE.getString(msgId);
        showSuccess(text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示水桶加成功Toast
     * @param msgId 提示消息资源Id
     */
    public static void showBucketSuccess(int msgId) {
        dismissProgress();
        String text = PrireNixApp.INSATNCE.getString(msgId);
        // Unlike the shared success toast, this builds a new Toast and inflates
        // share_dialog_layout on every call, so nothing here carries over to the next call.
        Toast toast = new Toast(PrireNixApp.INSATNCE);
        //初始化公用View
        View view = View.inflate(PrireNixApp.INSATNCE, R.layout.share_dialog_layout, null);
        TextView bucketText = (TextView) view.findViewById(R.id.text);//显示信息
        successIcon.setImageResource(successIconRes);//显示图标
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        bucketText.setText(text);
        toast.show();
    }

    /**
     * 显示成功Toast
     * @param msgId 提示消息资源Id
     */
    public static void showSizeSuccess(int msgId) {
        dismissProgress();
        String text = PrireNixApp.INSATNCE.getString(msgId);
        sizeShowSuccess(text);
    }

    /**
     * 显示失败Toast
     * @param text 提示信息
     * @param duration 展示时常
     */
    public static void showFail(String text, int duration) {
        dismissProgress();
        failedToast.setDuration(duration);
        failedText.setText(text);
        failedToast.show();
    }

    /**
     * 显示失败Toast
     * @param text 提示信息
     */
    public static void showFail(String text) {
        dismissProgress();
        showFail(text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示失败Toast
     * @param msgId 提示信息Id
     * @param duration 展示时常
     */
    public static void showFail(int msgId, int duration) {
        dismissProgress();
        String text = PrireNixApp.INSATNCE.getString(msgId);
        showFail(text, duration);
    }

    /**
     * 显示失败Toast
     * @param msgId 提示信息Id
     */
    public static void showFail(int msgId) {
        dismissProgress();
        String text = PrireNixApp.INSATNCE.getString(msgId);
        showFail(text, Toast.LENGTH_SHORT);
    }

    /**
     * 展示进度环
     */
    public static void showProgress() {
        // Adding a view that is already attached would make the window manager throw, so a second
        // showProgress while the spinner is up does nothing.
        if(progressView.getParent() == null) {
            isProgressShow = true;
            mWindowManager.addView(progressView, mWindowParams);
        }
    }

    /**
     * 移出进度环
     */
    public static void dismissProgress() {
        // The flag is cleared before removal, so even when the spinner is already hidden, a later
        // recoveryProgress will not bring it back.
        isProgressShow = false;
        if(progressView.getParent() != null) {
            mWindowManager.removeView(progressView);
        }
    }

    /**
     * 隐藏进度环
     */
    public static void hideProgress(){
        // Removes the spinner without clearing isProgressShow, for pausing it while it should come
        // back later through recoveryProgress.
        if(progressView.getParent() != null){
            mWindowManager.removeView(progressView);
        }
    }

    /**
     * 恢复进度环
     */
    public static void recoveryProgress(){
        // Re-adds only when the spinner is detached and the last call was showProgress with no
        // dismissProgress since; for example, hideProgress followed by recoveryProgress restores
        // it.
        if(progressView.getParent() == null && isProgressShow){
            mWindowManager.addView(progressView, mWindowParams);
        }
    }

    /**
     * 展示上传视频进度
     * @param id
     */
    public static void showProgressHaveMessage(int id){
        // The message is set only when the overlay is not showing, so a second call while it is up
        // keeps the first text.
        if(progressVideoUploadView.getParent() == null){
            String msg = PrireNixApp.INSATNCE.getString(id);
            tv_progressMessage.setText(msg);
            mWindowManager.addView(progressVideoUploadView, mWindowParams);
        }
    }

    /**
     * 移除上传视频进度的显示
     */
    public static void dismissProgressHaveMessage() {
        if (progressVideoUploadView.getParent() != null) {
            mWindowManager.removeView(progressVideoUploadView);
        }
    }

    /**
     * 显示提示信息
     * @param view 展示的view
     * @param offsetX x轴偏移量
     * @param offsetY y轴偏移量
     */
    public static void showPromptWindow(View view, int offsetX, int offsetY){
        // promptToast is shared, so each call replaces the view of the previous prompt;
        // Gravity.FILL with the given offsets sets where the toast is placed.
        promptToast.setView(view);
        promptToast.setDuration(Toast.LENGTH_SHORT);
        promptToast.setGravity(Gravity.FILL, offsetX, offsetY);
        promptToast.show();
    }
}
