/*
 * Shows a single notice as a one-row list, where the row is a SendPmOthersItem filled with the
 * notice and its sender's extended user info. initData reads the id from the URI's data_id
 * parameter and looks it up first as a notice. If no notice is stored, it looks the id up as a
 * dynamic and copies the content, id, time and operating user into a new Notice. The sender's
 * nickname becomes the title. initView must run first, because initData refreshes the adapter that
 * initView creates.
 */
package com.valrono.prirenix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.Message.Dynamic;
import com.valrono.prirenix.bean.Message.Notice;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.message.SendPmOthersItem;
import com.valrono.prirenix.controllor.MessageController;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.view.PmListView;

public class NoticeDetailActivity extends BaseActivity {

    private static final String TAG = "NoticeDetailActivity";

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.listview)
    private PmListView listView;

    private ListAdapter adapter;

    private Notice notice;
    private UserExtInfo userExtInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noticy_detail_layout);
        ViewUtils.inject(this);
        initView();
        initData();
    }

    private void initView() {
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setLoadMoreEnable(false);
    }

    private void initData() {
        // Any exception in this block, such as from a missing or non-numeric data_id, is logged
        // and closes the page.
        try {
            Uri uri = getIntent().getData();
            String dataId = uri.getQueryParameter("data_id");
            long id = Long.parseLong(dataId);
            notice = MessageController.getInstance().getNotice(id);
            if (notice == null) {
                notice = new Notice();
                Dynamic dynamic = MessageController.getInstance().getDynamicData(id, true);
                notice.setContent(dynamic.getContent());
                notice.setNoticeId(dynamic.getDynamicId());
                notice.setTime(dynamic.getTime());
                notice.setUserId(dynamic.getOperationUserId());
            }
            userExtInfo = MessageController.getInstance().getUserExtData(notice.getUserId());
            title.setText(userExtInfo.getDecodeNickName());
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "initData error", e);
            finish();
        }
    }

    @OnClick(R.id.back_image)
    public void onBackClicked(View v) {
        finish();
    }

    /**
     * Always reports one row. getView builds a new item on every call without reusing convertView,
     * and fills it only when both notice and userExtInfo are loaded, so the row stays empty until
     * initData succeeds.
     */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SendPmOthersItem sendPmOthersItem;
            sendPmOthersItem = new SendPmOthersItem(NoticeDetailActivity.this);
            if(notice != null && userExtInfo != null){
                sendPmOthersItem.setData(notice,userExtInfo);
            }
            return  sendPmOthersItem;
        }
    }
}
