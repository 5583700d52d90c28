/*
 * Lets the user pick a date on three wheels: year, month shown as 1 to 12, and day. Changing the
 * year or month calls updateDays, which sets the day wheel's maximum to that month's length. On
 * confirm, selected builds a Calendar from the wheels at midnight local time and passes its Date
 * to the listener.
 */
package com.valrono.prirenix.view.pickerview.popupwindow;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker window with year, month and day wheels. It opens on today; years run from 1900 to
 * the current year and the day wheel follows the length of the chosen month.
 */
public class TimePopupWindow extends PickerWindow {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private OnTimeSelectListener listener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        // One Calendar read gives both the year range's upper end and the starting values.
        Calendar today = Calendar.getInstance();
        yearWheel = addWheel();
        yearWheel.setMinValue(1900);
        yearWheel.setMaxValue(today.get(Calendar.YEAR));
        yearWheel.setValue(today.get(Calendar.YEAR));
        monthWheel = addWheel();
        monthWheel.setMinValue(1);
        monthWheel.setMaxValue(12);
        // Calendar months run 0 to 11, so one is added to show 1 to 12.
        monthWheel.setValue(today.get(Calendar.MONTH) + 1);
        dayWheel = addWheel();
        dayWheel.setMinValue(1);
        // The day maximum is set before the day value, so today's day lies inside the range rather
        // than being clamped.
        updateDays();
        dayWheel.setValue(today.get(Calendar.DAY_OF_MONTH));
        // Shared by both wheels; if 31 is selected and the month changes to February, the maximum
        // drops to 28 or 29 and the selected day is lowered with it.
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearWheel.setOnValueChangedListener(onChange);
        monthWheel.setOnValueChangedListener(onChange);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    private Calendar selected(int day) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time fields, so the result falls at midnight instead of carrying the
        // current time.
        calendar.clear();
        calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, day);
        return calendar;
    }

    private void updateDays() {
        // For example, 2024 and month 2 give 29, and 2023 and month 2 give 28.
        dayWheel.setMaxValue(selected(1).getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onConfirm() {
        if (listener != null) {
            listener.onTimeSelect(selected(dayWheel.getValue()).getTime());
        }
    }
}
