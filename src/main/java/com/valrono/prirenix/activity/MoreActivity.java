/*
 * Presents the option sheet for a single note whose id arrives in the intent, and lets a signed-in
 * user add that note to their collection. onCreate builds a configured HttpUtils, reads the id,
 * and shows the collection option only when the account is available. Tapping it posts a
 * collection request and closes the sheet when success is "1". Other results show the server
 * message, defer to token-invalid handling, or show a generic failure. Opening and every close use
 * bottom slide animations.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.TokenInvalidUtils;
import com.valrono.prirenix.utlis.http.ConfigHttp;

public class MoreActivity extends BaseActivity {
    private static final String EXTRA_NOTEID = "noteid";

    /**
     * This screen's own client instance; ConfigHttp configures it in init before any request is
     * sent.
     */
    private HttpUtils httpUtils;
    private long noteid;

    @ViewInject(R.id.collection)
    private View collectionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_layout);
        ViewUtils.inject(this);
        init();
        getNoteid();
        setView();
    }

    private void init() {
        httpUtils = new HttpUtils();
        ConfigHttp.config(httpUtils);
    }

    private void setView() {
        if (AccountManager.getInsatnce().getAccountInfo().isAvailable()) {
            collectionView.setVisibility(View.VISIBLE);
        } else {
            collectionView.setVisibility(View.GONE);
        }
    }

    private void getNoteid() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1. With no intent at all, the id stays at its default of 0.
            noteid = intent.getLongExtra(EXTRA_NOTEID, -1);
        }
        Log.i("name", "=======more=======activity========noteid" + noteid);
    }

    @OnClick(R.id.more_root)
    private void onMoreRootClick(View view) {
        finish();
    }

    @OnClick(R.id.collection)
    private void onCollectionClick(View view) {
        collection();
    }

    @OnClick(R.id.more_report)
    private void onReportClick(View view) {

    }

    @OnClick(R.id.more_cancle)
    private void onCancleClick(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path, including a successful collection, slides the sheet out toward the
        // bottom.
        overridePendingTransition(0, R.anim.activity_bottom_out);
    }

    //收藏便签
    private void collection() {
        if (!CommonUtils.isNetworkCanUse(this)) {
            showToast(getResources().getString(R.string.network_instability));
            return;
        }
        RequestParams params = ParameterUtils.getCollectionNoteParams(noteid, "", "1");
        httpUtils.send(HttpRequest.HttpMethod.POST, CommonUrl.getCollectionNoteUrl(), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                boolean flag = false;
                CommonBean bean = null;
                // A result counts as success only with HTTP 200, a non-null body and success equal
                // to "1". For example, a 200 reply whose success is "0" falls into the failure
                // branch.
                if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null) {
                    bean = JSON.parseObject(responseInfo.result, CommonBean.class);
                    if ("1".equals(bean.getSuccess())) {
                        flag = true;
                        // The sheet is closed before the success toast is shown.
                        finish();
                    }
                }

                if(flag){
                    showToast(getResources().getString(R.string.collection_success));
                }else {
                    if(bean!=null&& !TextUtils.isEmpty(bean.getMessage())){
                        // When TokenInvalidUtils handles the error code, the server message is not
                        // shown; otherwise it is.
                        if(!TokenInvalidUtils.checkTokenInvalid(MoreActivity.this,bean.getCode())){
                            showToast(bean.getMessage());
                        }
                    }else{
                        // If there is no parsed bean, or its message is empty, the generic
                        // collection-failed text is shown.
                        showToast(getResources().getString(R.string.collection_failed));
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Transport failures show the error string passed in by the HTTP library.
                showToast(s);
            }
        });
    }


    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示更多选项
     *
     * @param activity
     * @param noteid
     */
    public static void showMore(Activity activity, long noteid) {
        Intent intent = new Intent();
        intent.setClass(activity, MoreActivity.class);
        intent.putExtra(EXTRA_NOTEID, noteid);
        activity.startActivity(intent);
        // The sheet slides in from the bottom, and the calling activity leaves without an exit
        // animation.
        activity.overridePendingTransition(R.anim.activity_bottom_in, 0);
    }
}
