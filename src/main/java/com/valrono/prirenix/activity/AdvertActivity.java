/*
 * Shows a cached advert image full screen for a countdown, then leaves by finishing or by routing
 * to the main screen. onCreate records the show time and copies the non-empty query parameters of
 * the launch URI into param. The advert_key parameter selects an AdvertData from ObjectConfig.
 * When an advert and its cached image exist, a CountDownTimer updates the skip button text and
 * closes the screen when it runs out, and tapping the image follows the advert link. Whether param
 * holds the "guide" key decides if each exit goes through MainActivity, which receives the
 * collected parameters.
 */
package com.valrono.prirenix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.bean.advert.Advert;
import com.valrono.prirenix.data.AdvertData;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdvertActivity extends BaseActivity{

    /**
     * A guide query parameter with a non-empty value makes every exit open MainActivity before
     * finishing.
     */
    public static final String PARAM_GUIDE_OPEN = "guide";
    /**
     * Key under which the tapped advert link is added to param before MainActivity is opened.
     */
    public static final String PARAM_ADVERT_LINK = "advertLink";
    /**
     * Query key whose value is passed to ObjectConfig.getObject to fetch the AdvertData.
     */
    public static final String PARAM_ADVERT = "advert_key";

    @ViewInject(R.id.img)
    private ImageView pictureView;

    @ViewInject(R.id.btn)
    private TextView stepOverBtn;

    /**
     * Created only when an advert with a cached image is shown and stays null otherwise, so
     * onResume and stopTimer check it before use.
     */
    private CountDownTimer countDownTimer;
    private boolean backPressed;
    /**
     * Set when the countdown ends; after that the skip button ignores clicks.
     */
    private boolean countFinish;

    /**
     * Holds only non-empty query values, and is forwarded whole into the MainActivity action URL.
     */
    private Map<String,String> param = new HashMap<String,String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advert_activity);
        ViewUtils.inject(this);
        setFullScreen(true);
        // The show time is stored before the advert data is checked, so it is saved even when the
        // screen closes at once.
        PreferenceUtils.setAdvertShowTime(this,System.currentTimeMillis());
        initData();
    }

    private void initData(){
        Uri uri = getIntent().getData();
        if (uri != null) {
            Set<String> set = uri.getQueryParameterNames();
            for (String key : set) {
                String val = uri.getQueryParameter(key);
                // Empty values are dropped, so "?guide=" does not count as guide mode in
                // isGuideOpen.
                if (!TextUtils.isEmpty(val)) {
                    param.put(key,val);
                }
            }
        }

        AdvertData advertData = uri != null ? (AdvertData)ObjectConfig.getObject(uri.getQueryParameter(PARAM_ADVERT)) : null;
        if(advertData != null){
            advertData.unRegist();
            setImg(advertData);
        } else {
            // With no advert data the screen closes at once, first opening main when guide mode is
            // on.
            finishOrShowMain();
        }
    }

    private void setImg(AdvertData advertData){
        final Advert advert = advertData.getAdvert();
        String path = advertData.getCachedImgPath();
        // Needs both the advert and a non-empty cached path. Otherwise it exits without a timer,
        // leaving countDownTimer null.
        if ((advert == null)||(TextUtils.isEmpty(path))) {
            finishOrShowMain();
        } else {
            ImageGetter.loadBitmap(this,pictureView,advertData.getCachedImgPath());
            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                showMainOrLink(advert.getLink());
                }
            });
            setCountDownTimer(advert);
        }
    }

    private void setCountDownTimer(final Advert advert){
        // The duration is in seconds, so 5 gives 5000 ms with 1000 ms ticks. The timer is only
        // built here; onResume starts it.
        countDownTimer = new CountDownTimer(advert.getDuration() * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining time is truncated to whole seconds, so 4999 ms shows as 4.
                String txt = getString(R.string.step_over,millisUntilFinished/1000);
                stepOverBtn.setText(txt);
                stepOverBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            }

            @Override
            public void onFinish() {
                if (!backPressed) {
                    countFinish = true;
                    finishOrShowMain();
                }
            }
        };

        stepOverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!countFinish){
                    finishOrShowMain();
                }
            }
        });
    }

    /**
     * In guide mode the link goes to MainActivity as the advertLink parameter. Otherwise the link
     * itself runs as an action on the application context. Either way the timer stops and this
     * screen finishes.
     */
    private void showMainOrLink(String link){
        if (isGuideOpen()) {
            param.put(PARAM_ADVERT_LINK,link);
            String className = MainActivity.class.getName();
            String showMainUrl = ActivityOperateAction.getActivityActionUrl(className, param);
            ActionUtils.runAction(AdvertActivity.this, showMainUrl);
        } else {
            ActionUtils.runAction(PrireNixApp.INSATNCE, link);
        }

        stopTimer();
        AdvertActivity.this.finish();
    }

    private boolean isGuideOpen(){
        return param.containsKey(PARAM_GUIDE_OPEN);
    }

    private void stopTimer(){
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void finishOrShowMain(){
        // Without guide mode the screen just finishes, returning to whatever lay beneath it.
        if (isGuideOpen()) {
            String className = MainActivity.class.getName();
            String showMainUrl = ActivityOperateAction.getActivityActionUrl(className, param);
            ActionUtils.runAction(AdvertActivity.this, showMainUrl);
        }
        AdvertActivity.this.finish();
    }

    private void setFullScreen(boolean fullScreen){
        if (fullScreen){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    protected void onResume(){
        backPressed = false;
        if (countDownTimer != null){
            // start() begins again from the full duration, so pausing with 2 of 5 seconds left and
            // resuming counts from 5 again.
            countDownTimer.start();
        }
        super.onResume();
    }

    @Override
    protected void onPause(){
        // Cancelling on pause stops ticks and the timeout exit while the screen is not in front.
        stopTimer();
        super.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // The flag is set before super finishes the activity, so a late onFinish will not route to
        // main.
        backPressed = true;
        stopTimer();
        super.onBackPressed();
    }
}
