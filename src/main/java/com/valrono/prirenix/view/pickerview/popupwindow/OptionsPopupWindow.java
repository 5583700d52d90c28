/*
 * Shows one or two NumberPicker wheels from PickerWindow and reports what the user confirmed.
 * setPicker stores the lists and fills the wheels, setSelectOptions positions them, and onConfirm
 * reads them back. list2 picks the second wheel's list, which is options2Items at the first
 * wheel's position with linkage and at position 0 without it. setPicker must run before confirm
 * reports anything, because onConfirm returns early while the first list is null or empty.
 */
package com.valrono.prirenix.view.pickerview.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * Picker window with one wheel, or two when a second list is given. With linkage the second
 * wheel shows the list that belongs to the first wheel's entry (a province and its cities);
 * without it the second wheel keeps the first entry's list. Confirm reports the positions and the
 * texts; the unused columns report 0 and null.
 */
public class OptionsPopupWindow extends PickerWindow {

    /**
     * On confirm, the int method gets the positions and then the String method gets the texts; the
     * third argument is always 0 or null.
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);

        void onOptionsSelect(String options1, String option2, String options3);
    }

    private final NumberPicker wheel1;
    /**
     * Hidden until setPicker gets a non-null second list.
     */
    private final NumberPicker wheel2;
    private ArrayList<String> options1Items;
    private ArrayList<ArrayList<String>> options2Items;
    /**
     * Read by list2 and by setSelectOptions(int) to decide whether the second wheel follows the
     * first.
     */
    private boolean linkage;
    private OnOptionsSelectListener listener;

    public OptionsPopupWindow(Context context) {
        super(context);
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel2.setVisibility(View.GONE);
    }

    public void setPicker(ArrayList<String> options1Items) {
        setPicker(options1Items, null, false);
    }

    public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.linkage = linkage;
        setTexts(wheel1, options1Items);
        // Drops any listener from an earlier call, so a later call without linkage stops
        // rebuilding the second wheel.
        wheel1.setOnValueChangedListener(null);
        if (options2Items == null) {
            wheel2.setVisibility(View.GONE);
            return;
        }
        wheel2.setVisibility(View.VISIBLE);
        // Without linkage this is always options2Items.get(0); an empty options2Items gives null,
        // shown as one blank row.
        setTexts(wheel2, list2());
        if (linkage) {
            wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    setTexts(wheel2, list2());
                    // The new list can be shorter than the old one, so the second wheel restarts
                    // at its first entry.
                    wheel2.setValue(0);
                }
            });
        }
    }

    /**
     * A programmatic setValue does not call the change listener, so the linkage refresh of the
     * second wheel is repeated here.
     */
    public void setSelectOptions(int option1) {
        wheel1.setValue(option1);
        if (linkage && options2Items != null) {
            setTexts(wheel2, list2());
            wheel2.setValue(0);
        }
    }

    public void setSelectOptions(int option1, int option2) {
        // The first wheel is set first because list2 reads its position to pick the second wheel's
        // list.
        wheel1.setValue(option1);
        if (options2Items != null) {
            setTexts(wheel2, list2());
            wheel2.setValue(option2);
        }
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    private ArrayList<String> list2() {
        // With linkage and the first wheel at 2, this returns options2Items.get(2); a position
        // past the end returns null.
        int index = linkage ? wheel1.getValue() : 0;
        return index < options2Items.size() ? options2Items.get(index) : null;
    }

    @Override
    protected void onConfirm() {
        if (listener == null || options1Items == null || options1Items.isEmpty()) {
            return;
        }
        int option1 = wheel1.getValue();
        int option2 = 0;
        String text2 = null;
        if (options2Items != null) {
            option2 = wheel2.getValue();
            ArrayList<String> list = list2();
            // text2 stays null when there is no list or option2 is past its end, such as the blank
            // row of an empty list.
            text2 = list != null && option2 < list.size() ? list.get(option2) : null;
        }
        listener.onOptionsSelect(option1, option2, 0);
        listener.onOptionsSelect(options1Items.get(option1), text2, null);
    }
}
