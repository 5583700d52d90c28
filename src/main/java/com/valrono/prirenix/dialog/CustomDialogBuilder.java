/*
 * Collects a dialog's title, message, up to two buttons with click listeners, lifecycle listeners
 * and cancel flags, then build inflates custom_dialog_layout into a Dialog with the CustomDialog
 * style and applies them. Setters return the builder so calls can be chained, and the int
 * overloads resolve string resources through the context. build chooses the dividers and button
 * backgrounds from which button texts are non-null. A button click calls its listener with the
 * dialog and the button's view id, then dismisses the dialog when clickDismiss is set.
 */
package com.valrono.prirenix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnShowListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrono.prirenix.R;

/**
 * Class to build {@link android.app.Dialog}
 */
public class CustomDialogBuilder {

    /**
     * Used both to resolve string resources and to create the dialog.
     */
    private Context context;

    // TITLE部分的Text
    private String titleText;

    // 左边按钮的文字
    private String leftBtnText;

    // 右边按钮的文字
    private String rightBtnText;

    // 内容的文字
    private String contentText;

    // 是否点击按钮，对话框自动消失
    private boolean clickDismiss = true;

    /**
     * Both flags default to false, so a dialog built without setCancleable is not cancelled by the
     * back key and is not cancelled by touches outside it.
     */
    private boolean cancleable;

    private boolean cancleableOnTouchOutside;

    /**
     * Kept as a field so the button click handlers can reach the dialog created by the most recent
     * build.
     */
    private Dialog dialog;

    private OnClickListener lBtnListener;
    private OnClickListener rBtnListener;
    private OnDismissListener dismissListener;
    private OnCancelListener cancleListener;
    private OnShowListener showListener;
    private OnKeyListener keyListener;

    public CustomDialogBuilder(Context context) {
        this.context = context;
    }

    public CustomDialogBuilder setTitle(String title) {
        titleText = title;
        return this;
    }

    /**
     * The int overloads need a valid string resource id; Resources.getString throws for an unknown
     * one.
     */
    public CustomDialogBuilder setTitle(int title) {
        setTitle(getResString(title));
        return this;
    }

    public CustomDialogBuilder setLeftBtn(String text, OnClickListener l) {
        leftBtnText = text;
        lBtnListener = l;
        return this;
    }

    public CustomDialogBuilder setLeftBtn(int text, OnClickListener l) {
        setLeftBtn(getResString(text), l);
        return this;
    }

    public CustomDialogBuilder setRightBtn(String text, OnClickListener l) {
        rightBtnText = text;
        rBtnListener = l;
        return this;
    }

    public CustomDialogBuilder setRightBtn(int text, OnClickListener l) {
        setRightBtn(getResString(text), l);
        return this;
    }

    public CustomDialogBuilder setMessage(String text) {
        contentText = text;
        return this;
    }

    public CustomDialogBuilder setMessage(int text) {
        setMessage(getResString(text));
        return this;
    }

    private String getResString(int res) {
        return context.getResources().getString(res);
    }

    public CustomDialogBuilder setOnCancleListener(OnCancelListener listener) {
        this.cancleListener = listener;
        return this;
    }

    public CustomDialogBuilder setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public CustomDialogBuilder setOnShow(OnShowListener listener) {
        this.showListener = listener;
        return this;
    }

    public CustomDialogBuilder setOnKeyListener(OnKeyListener listener) {
        this.keyListener = listener;
        return this;
    }

    public CustomDialogBuilder setCancleable(boolean cancleable) {
        this.cancleable = cancleable;
        return this;
    }

    public CustomDialogBuilder setCancleableOnTouchOutside(boolean cancleableOnTouchOutside) {
        this.cancleableOnTouchOutside = cancleableOnTouchOutside;
        return this;
    }

    public CustomDialogBuilder setClickDismiss(boolean clickDismiss) {
        this.clickDismiss = clickDismiss;
        return this;
    }

    /**
     * Each call creates a new Dialog from the current settings and replaces the stored one.
     */
    public Dialog build() {
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.custom_dialog_layout);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        // A null or empty title hides the title view. A null or empty message leaves the content
        // view's text as the layout defines it.
        if (TextUtils.isEmpty(titleText)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(titleText);
        }
        if (!TextUtils.isEmpty(contentText)) {
            TextView content = (TextView) dialog.findViewById(R.id.content);
            content.setText(contentText);
        }
        View dividerV = dialog.findViewById(R.id.divider_vertical);
        View dividerH = dialog.findViewById(R.id.divider_horizontal);
        View contentView = dialog.findViewById(R.id.dialog_content);
        final TextView leftBtn = (TextView) dialog.findViewById(R.id.left_button);
        final TextView rightBtn = (TextView) dialog.findViewById(R.id.right_button);

        // The vertical divider shows only when both buttons are set. The horizontal divider shows
        // when at least one is set. Example: with only a left button, the vertical divider is
        // gone, the horizontal one is visible, and the left button gets the full-width background.
        if (leftBtnText == null || rightBtnText == null) {
            dividerV.setVisibility(View.GONE);
        } else {
            dividerV.setVisibility(View.VISIBLE);
        }
        if (leftBtnText == null && rightBtnText == null) {
            dividerH.setVisibility(View.GONE);
        } else {
            dividerH.setVisibility(View.VISIBLE);
        }

        contentView.setBackgroundResource(R.drawable.dialog_content_bg);
        // A button appears for any non-null text. An empty string still shows a button, because
        // this checks for null, not for TextUtils.isEmpty.
        if (leftBtnText != null) {
            leftBtn.setText(leftBtnText);
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (lBtnListener != null) {
                        // The listener receives the button's view id as its second argument.
                        lBtnListener.onClick(dialog, leftBtn.getId());
                    }
                    // With clickDismiss false the dialog stays open after a click, so the listener
                    // has to dismiss it.
                    if (clickDismiss) {
                        dialog.dismiss();
                    }
                }
            });
            if (rightBtnText != null) {
                leftBtn.setBackgroundResource(R.drawable.dialog_left_btn_bg);
            } else {
                leftBtn.setBackgroundResource(R.drawable.dialog_full_btn_bg);
            }
        } else {
            leftBtn.setVisibility(View.GONE);
        }

        if (rightBtnText != null) {
            rightBtn.setText(rightBtnText);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (rBtnListener != null) {
                        rBtnListener.onClick(dialog, rightBtn.getId());
                    }
                    if (clickDismiss) {
                        dialog.dismiss();
                    }
                }
            });
            if (leftBtnText != null) {
                rightBtn.setBackgroundResource(R.drawable.dialog_right_btn_bg);
            } else {
                rightBtn.setBackgroundResource(R.drawable.dialog_full_btn_bg);
            }
        } else {
            rightBtn.setVisibility(View.GONE);
        }

        // Listeners are set only when provided; a null one leaves the dialog's default in place.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        if (cancleListener != null) {
            dialog.setOnCancelListener(cancleListener);
        }
        if (showListener != null) {
            dialog.setOnShowListener(showListener);
        }
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        // Both flags are applied on every build with their stored values, which default to false.
        dialog.setCancelable(cancleable);
        dialog.setCanceledOnTouchOutside(cancleableOnTouchOutside);
        return dialog;
    }
}
