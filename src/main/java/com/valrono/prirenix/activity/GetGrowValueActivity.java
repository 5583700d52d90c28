/*
 * Builds a static list explaining how growth value is earned, with one GrowValueItem row per entry
 * of three parallel resource arrays (action names, values and caps), stacked in order under the
 * root layout.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.component.level.GrowValueItem;

/**
 * 我的等级 --> 如何获取成长值活动页面
 */
public class GetGrowValueActivity extends BaseActivity {

    @ViewInject(R.id.root_view)
    private LinearLayout rootView;
    @ViewInject(R.id.title)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_grow_value);
        // Injection must come after setContentView, because the annotated views are looked up in
        // the layout that call has just set.
        ViewUtils.inject(this);

        init();
    }

    @OnClick(R.id.back)
    public void onBackClick(View v) {
        finish();
    }

    private void init() {
        title.setText(R.string.get_grow_value);
        String[] actionNames = getResources().getStringArray(R.array.action_names);
        int[] growValues = getResources().getIntArray(R.array.grow_values);
        int[] maxValues = getResources().getIntArray(R.array.max_values);

        // The three arrays are read at the same index, so grow_values and max_values need at least
        // as many entries as action_names, or the loop throws ArrayIndexOutOfBoundsException.
        for (int x = 0; x < actionNames.length; x++) {
            GrowValueItem item = new GrowValueItem(this);
            String name = actionNames[x];
            String value = String.valueOf(growValues[x]);
            String maxValue = String.valueOf(maxValues[x]);
            item.setData(name, value, maxValue);
            // Only the final row hides its divider, so no line is drawn below the list; with one
            // name, that single row is the one without a line.
            if (x == actionNames.length - 1) {
                item.hideLine();
            }
            rootView.addView(item);
        }
    }

}
