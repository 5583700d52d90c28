package com.valrono.prirenix.view.alertview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog drawn inside the activity's own window: a centred card (Alert) or a sheet at the bottom
 * (ActionSheet) over a dimmed screen. Buttons report their position to the listener: the cancel
 * button is -1, the others are their index in the others array. Any button click dismisses the
 * view before the listener runs. Extra views go into the card; the card gets its white background
 * when it holds built-in content (title, message, buttons) or when the view is added with
 * addExtViewWithBackground, so a view added alone with addExtView shows its own background.
 */
public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    private static final int TEXT_COLOR = Color.parseColor("#474747");
    private static final int OTHER_COLOR = Color.parseColor("#1fb178");
    private static final int CANCEL_COLOR = Color.parseColor("#8e8e8e");
    private static final int DIVIDER_COLOR = Color.parseColor("#e0e0e0");

    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    private final LinearLayout card;
    private final LinearLayout extContainer;
    private final int gravity;
    private boolean hasContent;
    private boolean showing;
    private boolean cancelable;
    private boolean clickCancelable;
    private OnDismissListener onDismissListener;
    private OnBackPressListener onBackPressListener;

    public AlertView(int title, int msg, int cancel, int others, Context context, Style style,
                     OnItemClickListener onItemClickListener) {
        this(context.getString(title), context.getString(msg), context.getString(cancel),
                context.getResources().getStringArray(others), context, style, onItemClickListener);
    }

    public AlertView(String title, String msg, String cancel, String[] others, Context context, Style style,
                     OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        gravity = style == Style.Alert ? Gravity.CENTER : Gravity.BOTTOM;

        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x66000000);
        rootView.setFocusableInTouchMode(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable || clickCancelable) {
                    dismiss();
                }
            }
        });
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK || !showing) {
                    return false;
                }
                boolean handled = onBackPressListener != null || cancelable;
                if (handled && event.getAction() == KeyEvent.ACTION_UP) {
                    if (onBackPressListener != null) {
                        onBackPressListener.onBackPress();
                    } else {
                        dismiss();
                    }
                }
                return handled;
            }
        });

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setClickable(true);
        int margin = dp(style == Style.Alert ? 40 : 10);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        lp.setMargins(margin, margin, margin, style == Style.Alert ? margin : dp(10));
        rootView.addView(contentContainer, lp);

        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        contentContainer.addView(card);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = newText(title, TEXT_COLOR, 17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            card.addView(titleView);
        }
        if (!TextUtils.isEmpty(msg)) {
            card.addView(newText(msg, TEXT_COLOR, 14));
        }
        extContainer = new LinearLayout(context);
        extContainer.setOrientation(LinearLayout.VERTICAL);
        card.addView(extContainer);
        hasContent = card.getChildCount() > 1;

        int otherCount = others == null ? 0 : others.length;
        if (style == Style.Alert) {
            int buttonCount = otherCount + (cancel == null ? 0 : 1);
            if (buttonCount > 0) {
                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(buttonCount > 2 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                if (cancel != null) {
                    addButton(buttons, cancel, CANCEL_COLOR, -1);
                }
                for (int i = 0; i < otherCount; i++) {
                    addButton(buttons, others[i], OTHER_COLOR, i);
                }
                addDivider(card);
                card.addView(buttons);
                hasContent = true;
            }
        } else if (otherCount > 0) {
            LinearLayout items = new LinearLayout(context);
            items.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < otherCount; i++) {
                addButton(items, others[i], OTHER_COLOR, i);
            }
            card.addView(items);
            hasContent = true;
        }
        if (style == Style.ActionSheet && cancel != null) {
            LinearLayout cancelCard = new LinearLayout(context);
            cancelCard.setBackground(cardBackground());
            addButton(cancelCard, cancel, CANCEL_COLOR, -1);
            LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cancelLp.topMargin = dp(8);
            contentContainer.addView(cancelCard, cancelLp);
            hasContent = true;
        }
        if (hasContent) {
            card.setBackground(cardBackground());
        }
    }

    public void addExtView(View view) {
        extContainer.addView(view);
    }

    public void addExtViewWithBackground(View view) {
        card.setBackground(cardBackground());
        extContainer.addView(view);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setClickCancelable(boolean clickCancelable) {
        this.clickCancelable = clickCancelable;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setOnBackPressListener(OnBackPressListener onBackPressListener) {
        this.onBackPressListener = onBackPressListener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing || !(context instanceof Activity)) {
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        if (decor == null) {
            return;
        }
        showing = true;
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        decor.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.requestFocus();
        int anim = AlertAnimateUtil.getAnimationResource(gravity, true);
        if (anim != -1) {
            contentContainer.startAnimation(AnimationUtils.loadAnimation(context, anim));
        }
    }

    /**
     * isShowing turns false at once; the view leaves the window when the out animation ends.
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        int anim = AlertAnimateUtil.getAnimationResource(gravity, false);
        if (anim == -1) {
            removeRoot();
            return;
        }
        Animation out = AnimationUtils.loadAnimation(context, anim);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        removeRoot();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentContainer.startAnimation(out);
    }

    private void removeRoot() {
        // A show() during the out animation keeps the view.
        if (!showing && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            if (onDismissListener != null) {
                onDismissListener.onDismiss(this);
            }
        }
    }

    private void addButton(LinearLayout parent, String text, int color, final int position) {
        if (parent.getChildCount() > 0) {
            addDivider(parent);
        }
        TextView button = newText(text, color, 17);
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(DIVIDER_COLOR));
        button.setBackground(bg);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
            }
        });
        boolean row = parent.getOrientation() == LinearLayout.HORIZONTAL;
        parent.addView(button, new LinearLayout.LayoutParams(row ? 0 : ViewGroup.LayoutParams.MATCH_PARENT,
                dp(48), row ? 1 : 0));
    }

    private void addDivider(LinearLayout parent) {
        View divider = new View(context);
        divider.setBackgroundColor(DIVIDER_COLOR);
        boolean row = parent.getOrientation() == LinearLayout.HORIZONTAL;
        parent.addView(divider, new LinearLayout.LayoutParams(row ? 1 : ViewGroup.LayoutParams.MATCH_PARENT,
                row ? ViewGroup.LayoutParams.MATCH_PARENT : 1));
    }

    private TextView newText(String text, int color, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        int padding = dp(12);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private GradientDrawable cardBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        return bg;
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
