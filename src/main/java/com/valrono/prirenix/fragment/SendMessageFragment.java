/*
 * Shows a private-message conversation with one other user and lets the current user send to them.
 * Creating the view looks up the other user's nickname for the title, then pulls pages of message
 * ids from MessageController into the inner adapter, which stores only ids and fetches each
 * message and its sender's info when a row is drawn. Sending goes out as an action URI, and the
 * adapter, registered as a MessageController observer, appends or swaps ids as sending and
 * receiving callbacks arrive. setOtherUserId must be called before the view is created, because
 * observer registration and every request use that id.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.SendMessageActivity;
import com.valrono.prirenix.bean.Message.PrivateMessage;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.message.SendPmMineItem;
import com.valrono.prirenix.component.message.SendPmOthersItem;
import com.valrono.prirenix.controllor.MessageController;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.PmListView;
import com.valrono.prirenix.view.prirenix.PrireNixEditext;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SendMessageFragment extends BaseStateFragment implements View.OnClickListener {
    private static final String TAG = "SendMessageFragment";
    @ViewInject(R.id.listview)
    private PmListView listView;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.clear_btn)
    private View clearBtn;
    @ViewInject(R.id.pm_input)
    private PrireNixEditext input;
    @ViewInject(R.id.send_btn)
    private TextView sendBtn;
    private ListAdapter adapter;
    /**
     * Stays 0 until setOtherUserId is called; observer registration and all requests are keyed by
     * it.
     */
    private long otherUserId;
    /**
     * Async callbacks check this before touching views, since a reply can arrive after the
     * fragment is detached.
     */
    private boolean isAttached;
    /**
     * Next page to request, starting at 1; it advances only after a successful load.
     */
    private int pageNum = 1;
    private SendMessageActivity activity;
    /**
     * Only the first loaded page jumps to the newest message; later (older) pages keep the
     * reader's place instead.
     */
    private boolean isFirshLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.send_pm_list_layout, null);
        // Must run before initView, because it fills the @ViewInject fields and binds the @OnClick
        // back handler.
        ViewUtils.inject(this, view);
        initView();
        // Starts the chain: user lookup first, then the first page of messages from its success
        // callback.
        load();
        return view;
    }

    private void initView() {
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new PmListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPmData();
            }
        });
        clearBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        // The same adapter receives both send-progress and incoming-message callbacks; the receive
        // registration is keyed by otherUserId, so that value must already be set.
        MessageController.getInstance().addPmDataObserver(adapter);
        MessageController.getInstance().addPmRecvObserver(otherUserId, adapter);
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String msg = s.toString();
                // Only the button colour reacts to the text; clicks still reach sendPm either way.
                if (msg.length() > 0) {
                    sendBtn.setTextColor(Color.BLUE);
                } else {
                    sendBtn.setTextColor(Color.parseColor("#afafaf"));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        // Undoes the registrations from initView; the receive observer is removed by user id, not
        // by adapter.
        MessageController.getInstance().removePmDataObserver(adapter);
        MessageController.getInstance().removePmRecvObserver(otherUserId);
        MessageController.getInstance().clearState();
    }

    private void load() {
        UserController.getInstance().getUserById(otherUserId,
                new ClientUtils.RequestCallback<Long>() {
                    @Override
                    public void onSuccess(Long userId) {
                        UserExtInfo userExtInfo = UserController.getInstance()
                                .getData(userId);
                        // The title is skipped when detached, but messages are still requested.
                        if (isAttached) {
                            title.setText(CommonUtils.decode(userExtInfo
                                    .getNickName()));
                        }
                        // Messages load only after the user lookup succeeds; on failure the title
                        // and list both stay empty.
                        loadPmData();
                    }

                    @Override
                    public void onFailed(int code, String msg) {

                    }
                });
    }

    private void loadPmData() {
        MessageController.getInstance().getExchangePm(otherUserId, pageNum,
                new ClientUtils.RequestCallback<List<Long>>() {
                    @Override
                    public void onSuccess(List<Long> data) {
                        if (isAttached) {
                            adapter.addData(data);
                            // Because this runs only on success, a failed request leaves pageNum
                            // unchanged and the next load-more retries the same page.
                            pageNum++;
                            if (isFirshLoad) {
                                listView.scrollToBottom();
                                isFirshLoad = false;
                            } else {
                                int size = data.size();
                                // The new page was prepended, so the row that was at the top
                                // before now sits at index size; for example, after 20 older ids
                                // are added, the old first row is row 20, and selecting it keeps
                                // the view still.
                                listView.setSelection(size);
                            }
                            // A full page of 20 is taken to mean more may exist; a page of 13 ends
                            // paging.
                            listView.setLoadMoreComplete(data.size() == 20);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {

                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves activity null, yet the back handler and row creation both use it.
        if (activity instanceof SendMessageActivity) {
            this.activity = (SendMessageActivity) activity;
        }
        isAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.clear_btn:
                clearInput();
                break;
            case R.id.send_btn:
                sendPm();
                break;
            default:
                break;
        }
    }

    /**
     * Bound through the xUtils annotation by ViewUtils.inject, not through onClick below.
     */
    @OnClick(R.id.title_back_btn_v1)
    public void onBackClicked(View view) {
        hideSoftInput();
        activity.onBackClicked();
    }

    private void hideSoftInput() {
        CommonUtils.hideSoftInput(activity, input);
    }

    private void clearInput() {
        input.setText("");
    }

    /**
     * The message is not sent here directly: an action URI naming MessageController's sendPm with
     * the receiver id and encoded content is run, and progress comes back through the adapter's
     * observer methods.
     */
    private void sendPm() {
        String content = input.getText().toString();
        String enContent = CommonUtils.encode(content);
        Map<String, String> map = new HashMap<String, String>();
        map.put("receUserId", String.valueOf(otherUserId));
        map.put("content", enContent);
        String action = ControllerAction.getActionUri(
                MessageController.class.getName(), "sendPm", map);
        ActionUtils.runAction(activity, action);
        // The input is cleared right after dispatch, before any result is known.
        clearInput();
    }

    /**
     * Keeps message ids in display order, oldest at the top and newest at the bottom; message
     * bodies are looked up from MessageController on demand.
     */
    private class ListAdapter extends BaseAdapter implements
            MessageController.PmDataObserver, MessageController.PmReceiveObserver {
        private LinkedList<Long> dataList = new LinkedList<Long>();
        private final int TYPE_OTHERS = 0;
        private final int TYPE_MINE = 1;

        /**
         * Replaces the content, with the same reversal as addData.
         */
        public void setData(List<Long> datas) {
            dataList.clear();
            addData(datas);
        }

        // Older pages are prepended so the newest messages stay at the bottom
        public void addData(List<Long> datas) {
            // Each id goes to the head in turn, so the page's order is reversed: a newest-first
            // page [5, 4, 3] becomes [3, 4, 5] ahead of the existing rows.
            for (Long id : datas) {
                dataList.addFirst(id);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // A row is "mine" when its sender equals the logged-in user's id; every other sender
            // is drawn as the other party.
            long id = (long) dataList.get(position);
            long loginUserId = AccountManager.getInsatnce().getAccountInfo()
                    .getUserId();
            PrivateMessage pm = MessageController.getInstance().getPm(id);
            return loginUserId == pm.getSendUserId() ? TYPE_MINE : TYPE_OTHERS;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Both getItem and getItemId return the position, not the message id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            long id = (long) dataList.get(position);
            PrivateMessage pm = MessageController.getInstance().getPm(id);
            UserExtInfo userExtInfo = MessageController.getInstance()
                    .getUserExtData(pm.getSendUserId());
            int type = getItemViewType(position);
            // A recycled convertView is reused as-is; since getViewTypeCount returns 2, the list
            // only hands back a view of the same type, so the casts below match.
            if (convertView == null) {
                if (TYPE_MINE == type) {
                    convertView = new SendPmMineItem(activity);
                } else if (type == TYPE_OTHERS) {
                    convertView = new SendPmOthersItem(activity);
                }
            }
            if (TYPE_MINE == type) {
                ((SendPmMineItem) convertView).setData(pm, userExtInfo);
            } else if (type == TYPE_OTHERS) {
                ((SendPmOthersItem) convertView).setData(pm, userExtInfo);
            }
            return convertView;
        }

        @Override
        public void onSending(long tempId) {
            // A pending message gets a temporary id appended at the bottom, so it shows at once
            // and the list scrolls to it.
            dataList.add(tempId);
            notifyDataSetChanged();
            listView.scrollToBottom();
        }

        // Replaces the temporary id with the server-assigned id in place
        @Override
        public void onSendSuccess(long tempId, long pmId) {
            // tempId must be present: otherwise location is -1 and add throws. Long.valueOf makes
            // remove pick remove(Object) rather than remove(int index).
            int location = dataList.indexOf(tempId);
            dataList.remove(Long.valueOf(tempId));
            dataList.add(location, pmId);
            notifyDataSetChanged();
        }

        @Override
        public void onSendFailed(long tempId) {

        }

        @Override
        public void onReceive(long pmId) {
            // Incoming messages are appended, as the newest, and scrolled into view.
            dataList.add(pmId);
            notifyDataSetChanged();
            listView.scrollToBottom();
        }

    }

    /**
     * Must be called before onCreateView, which registers observers and loads with this id.
     */
    public void setOtherUserId(long otherUserId) {
        this.otherUserId = otherUserId;
    }

}
