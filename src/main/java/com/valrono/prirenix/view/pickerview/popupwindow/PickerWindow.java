/*
 * Builds the shared popup: a white, full-width panel with a bar holding cancel, a stretching gap
 * and confirm, and below it a centred row that takes the wheels subclasses add with addWheel.
 * Confirm dismisses the window and then calls onConfirm, where a subclass reads its wheels.
 * setTexts relabels a wheel from a list of strings, and dp turns density-independent sizes into
 * pixels for margins and padding.
 */
package com.valrono.prirenix.view.pickerview.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Common part of the picker windows: a bar with cancel and confirm over a row of wheels. The
 * cancel view carries this window as its tag and dismisses it unless a caller sets another
 * listener.
 */
abstract class PickerWindow extends PopupWindow {

    /**
     * Used by addWheel, newButton and dp, and by subclasses.
     */
    protected final Context context;
    private final TextView cancelView;
    /**
     * Every wheel from addWheel goes into this row, and setCenterRectWidth walks its children.
     */
    private final LinearLayout wheels;

    PickerWindow(Context context) {
        super(context);
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        cancelView = newButton(android.R.string.cancel, Color.parseColor("#8e8e8e"));
        cancelView.setTag(this);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView confirmView = newButton(android.R.string.ok, Color.parseColor("#1fb178"));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheels keep their values after dismiss, so onConfirm can still read them.
                dismiss();
                onConfirm();
            }
        });
        bar.addView(cancelView);
        // A zero-width child with weight 1 takes all free width, which pushes confirm to the right
        // edge.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirmView);
        root.addView(bar);

        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    protected abstract void onConfirm();

    /**
     * Callers can replace the cancel listener through this view.
     */
    public View getCancelView() {
        return cancelView;
    }

    /**
     * Minimum width in pixels of each wheel column.
     */
    public void setCenterRectWidth(int width) {
        // Only wheels already added are changed, so call this after the subclass constructor has
        // added its wheels.
        for (int i = 0; i < wheels.getChildCount(); i++) {
            wheels.getChildAt(i).setMinimumWidth(width);
        }
    }

    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        // Keeps the NumberPicker's inner text field from taking focus, so a tap does not open the
        // value for typing.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The wheel stops at its first and last entries instead of wrapping around.
        wheel.setWrapSelectorWheel(false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = dp(8);
        wheels.addView(wheel, lp);
        return wheel;
    }

    /**
     * Shows the texts on the wheel; an empty list shows one blank row.
     */
    protected static void setTexts(NumberPicker wheel, List<String> texts) {
        String[] values = texts == null || texts.isEmpty() ? new String[]{""} : texts.toArray(new String[0]);
        // Cleared first so that while the range changes, the wheel never pairs a new range with an
        // older, shorter label array.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // For example, three texts give the range 0 to 2, and an empty list gives 0 to 0 with an
        // empty label.
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
    }

    private TextView newButton(int text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = dp(14);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    private int dp(float dp) {
        // Scales by screen density, so 8 dp at density 2 gives 16 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
