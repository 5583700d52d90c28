package com.valrono.prirenix.component.note.danmu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.comment.CommentBean;
import com.valrono.prirenix.bean.comment.CommentInfo;
import com.valrono.prirenix.utlis.BeanUtils;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Danmaku source of a video note: loadOnServer fetches the note's comments (only those of the
 * attachment when subObjectId is not 0), and parse turns each into a scrolling danmaku at its
 * axis time, drawn as avatar plus bubble. The avatar starts as the default icon; the video
 * controller swaps in the real one from userHash.
 */
public class XYDanmuParser extends BaseDanmakuParser {

    public interface DanmuLoadCallback {
        void onSuccess();

        void onFailed(int code, String msg);
    }

    private List<DanmuSource> sources = new ArrayList<DanmuSource>();

    public void loadOnServer(long noteId, final long subObjectId, final DanmuLoadCallback callback) {
        String url = CommonUrl.getCommentsById(noteId, 3, 0, 0);
        ClientUtils.get(url, new ClientUtils.RequestCallback<CommentBean>() {
            @Override
            public void onSuccess(CommentBean commentBean) {
                sources = commentBean == null || commentBean.getData() == null
                        ? new ArrayList<DanmuSource>() : BeanUtils.getDanmuSource(commentBean, subObjectId);
                callback.onSuccess();
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        }, CommentBean.class);
    }

    @Override
    protected List<BaseDanmaku> parse() {
        List<BaseDanmaku> danmakus = new ArrayList<BaseDanmaku>();
        PrireNixApp app = PrireNixApp.INSATNCE;
        Bitmap icon = BitmapFactory.decodeResource(app.getResources(), R.drawable.default_user_icon);
        for (DanmuSource source : sources) {
            CommentInfo commentInfo = source.getCommentInfo();
            boolean isZan = commentInfo.getMood() == 1;
            String text = commentInfo.getDecodeContent() == null ? "" : commentInfo.getDecodeContent();
            BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
            danmaku.text = createSpannable(new HeadImgDrawable(app, icon, isZan), new TextDrawable(app, text, isZan), text);
            danmaku.time = commentInfo.getAxisTime();
            danmaku.isGuest = isZan;
            danmaku.userHash = source.getUserExtInfo().getCircleHeadUrl();
            danmakus.add(danmaku);
        }
        return danmakus;
    }

    /**
     * Two placeholder characters and the text: the first shows the avatar, the rest (a space and
     * the text) shows the bubble, which draws the text itself. Dropping the first two characters
     * gives the text back.
     */
    public static SpannableString createSpannable(Drawable head, Drawable bubble, String text) {
        SpannableString spannable = new SpannableString("  " + text);
        head.setBounds(0, 0, head.getIntrinsicWidth(), head.getIntrinsicHeight());
        bubble.setBounds(0, 0, bubble.getIntrinsicWidth(), bubble.getIntrinsicHeight());
        spannable.setSpan(new ImageSpan(head), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ImageSpan(bubble), 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
