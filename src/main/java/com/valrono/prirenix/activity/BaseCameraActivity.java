package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valrono.prirenix.PrireNixApp;

/**
 * Base of the screens of the picture and video posting flow. PrireNixApp keeps them while they
 * live, so that a posted note can close the whole flow at once.
 */
public class BaseCameraActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrireNixApp.INSATNCE.keepCameraActivity(this);
    }

    @Override
    protected void onDestroy() {
        PrireNixApp.INSATNCE.removeCamerActivity(this);
        super.onDestroy();
    }
}
