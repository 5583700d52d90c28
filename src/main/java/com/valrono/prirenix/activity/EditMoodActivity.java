/*
 * Edits either a mood line or a nickname and returns it to the caller. toEditMoodActivity starts
 * the page for a result with a type and the current text, and initData reads them. initView then
 * sets the title, the length limit and the counter. Complete validates a nickname and returns the
 * type and text with RESULT_OK, while back returns RESULT_CANCELED.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.user.UserBean;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.view.prirenix.PrireNixInputFilter;

/**
 * Title:修改心情页面
 */
public class EditMoodActivity extends BaseActivity {

    private static final String TAG = EditMoodActivity.class.getSimpleName();

    public static int TYPE_MOOD = 1;
    public static int TYPE_NICKNAME = 2;
    public static String PARAM_TYPE = "type";
    public static String PARAM_TEXT = "text";

    /**
     * Length limits shown in the counter: 30 for a mood, 8 for a nickname.
     */
    private final int NUM_MOOD = 30;

    private final int NUM_NICKNAME = 8;

    /**
     * Stays 0 if the type is neither mood nor nickname.
     */
    private int maxNum;

    @ViewInject(R.id.text_count)
    private TextView textNum;

    @ViewInject(R.id.text_input)
    private TextView input;

    @ViewInject(R.id.title)
    private TextView title;

    private UserBean userBean;

    private int type;

    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_mood_activity_layout);
        ViewUtils.inject(this);
        initData();
    }

    @Override
    protected boolean isWhiteTitleBg() {
        return true;
    }

    private void initData() {
        try {
            Intent intent = getIntent();
            type = intent.getIntExtra(PARAM_TYPE, 0);
            text = intent.getStringExtra(PARAM_TEXT);
        } catch(Exception e) {
            // On failure, type stays 0 and text stays null; initView still runs.
            Log.e(TAG, EditMoodActivity.class.getName() + " initData error ", e);
        }

        initView();
    }

    private void initView() {
        if(TYPE_NICKNAME == type) {
            maxNum = NUM_NICKNAME;
            title.setText(R.string.nick_name_text);
        } else if(TYPE_MOOD == type) {
            maxNum = NUM_MOOD;
            title.setText(R.string.mood_text);
            // A mood clears the hint, while a nickname keeps the layout's hint.
            input.setHint("");
        }
        input.setText(text == null ? "" : text);
        // The initial counter counts the trimmed characters of the starting text.
        String num = getString(R.string.edit_mood_text_count, input.getText().toString().trim().length(), maxNum);
        textNum.setText(num);
        // The filter is given twice maxNum, and the length it reports is halved for the counter.
        // For example, a reported 14 for a nickname shows 7 of 8.
        input.setFilters(new InputFilter[] {new PrireNixInputFilter(maxNum * 2, new PrireNixInputFilter.OnTextLengthChangeListener() {

            @Override
            public void OnTextLengthChange(int max, int len) {
                textNum.setText(getString(R.string.edit_mood_text_count, len / 2, maxNum));
            }

            @Override
            public void OnTextToMaxLength() {

            }
        }) });
    }

    @OnClick(R.id.back)
    public void onBackClicked(View view) {
        CommonUtils.hideSoftInput(this, (EditText) input);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.complete)
    public void onCompleteClicked(View view) {

        String username = input.getText().toString().trim();

        if(TYPE_NICKNAME == type) {
            // A nickname must be non-empty after trimming and pass CommonUtils.isUserName. Each
            // failure shows a message and keeps the page open.
            if(TextUtils.isEmpty(username)) {
                ToastUtils.showFail(R.string.edit_nickname_not_null);
                return;
            }
            if(!CommonUtils.isUserName(username)) {
                ToastUtils.showFail(R.string.nick_name_format_error);
                return;
            }

        }

        CommonUtils.hideSoftInput(this, (EditText) input);
        Intent intent = new Intent();
        intent.putExtra(PARAM_TYPE, type);
        // A nickname is returned trimmed, as validated. A mood is returned as entered.
        intent.putExtra(PARAM_TEXT, TYPE_NICKNAME == type ? username : input.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard shows 200 ms after resume, posted on a Handler bound to the main thread's
        // looper.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                CommonUtils.showSoftInput(EditMoodActivity.this, (EditText) input);
            }
        }, 200);

    }

    /**
     * Starts this page for a result. The result reaches the caller's onActivityResult with
     * requestCode and carries the type and text extras.
     */
    public static void toEditMoodActivity(Activity act, int type, String oldmood, int requestCode) {
        Intent intent = new Intent(act, EditMoodActivity.class);
        intent.putExtra(PARAM_TYPE, type);
        intent.putExtra(PARAM_TEXT, oldmood);

        act.startActivityForResult(intent, requestCode);
    }

}
