/*
 * Fetches one batch of comments for a note over HTTP, converts them to danmu entries and hands
 * them to a DanmuHandler. The hasNewData flag limits this to one fetch per loader after any
 * success response. A failed request leaves the flag set, so the next load call tries again.
 * removeHandler detaches the handler, so a late response is dropped instead of delivered.
 */
package com.valrono.prirenix.component.danmu;

import com.valrono.prirenix.bean.comment.CommentBean;
import com.valrono.prirenix.utlis.BeanUtils;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 弹幕加载类
 *
 */
public class DanmuLoader {
    private final static String TAG = "DanmuLoader";
    private long subObjectId;
    private DanmuHandler danmuHander; 

    /**
     * Neither paging value is changed anywhere in this class, so both go into every request as 0.
     */
    private int pageSize = 0;
    private long pageNextId = 0;

    private boolean hasNewData = true; 
    private long noteId;

    public DanmuLoader(DanmuHandler danmuHander) {
        this.danmuHander = danmuHander;
    }

    public void load(long noteId, long subObjectId) {
        // The ids are updated even when no request follows; the callback reads subObjectId when
        // the response arrives, so it uses the latest value.
        this.noteId = noteId;
        this.subObjectId = subObjectId;

        if (hasNewData) {
            loadOnServer(noteId);
        }
    }

    private void loadOnServer(long noteId) {
        String url = CommonUrl.getCommentsById(noteId, 3, pageNextId, pageSize);
        ClientUtils.get(url, new ClientUtils.RequestCallback<CommentBean>() {
            @Override
            public void onSuccess(CommentBean commentBean) {
                // A null bean, or a missing or empty comment list, still delivers an empty list,
                // so the handler receives a list on every success.
                if (commentBean == null || commentBean.getData().getComments() == null || commentBean.getData().getComments().size() == 0) {
                    setDanmuData(new ArrayList<IDanmuData>());
                } else {
                    List<IDanmuData> list = BeanUtils.getDanmuData(commentBean, subObjectId);
                    Iterator<IDanmuData> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        IDanmuData data = iterator.next();
                        float[] position = data.getPosition();
                        // Entries with no position, or with a negative first or second coordinate,
                        // are dropped before delivery.
                        if (position == null || position[0] < 0 || position[1] < 0) {
                            iterator.remove();
                        }
                    }
                    setDanmuData(list);
                }

                hasNewData = false;
            }

            @Override
            public void onFailed(int errorCode, String errorResult) {

            }
        }, CommentBean.class);
    }

    private void setDanmuData(List<IDanmuData> data) {
        // After removeHandler the field is null and the results are discarded.
        if (danmuHander != null) {
            danmuHander.setData(data);
        }
    }


    public void removeHandler(DanmuHandler danmuHander) {
        // Only the handler currently registered can detach itself; passing any other instance
        // changes nothing.
        if (this.danmuHander == danmuHander) {
            this.danmuHander = null;
        }
    }
}
