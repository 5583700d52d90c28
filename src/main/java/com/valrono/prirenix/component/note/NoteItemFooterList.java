/*
 * Binds one note into the footer under each list item: like, dislike and comment counts, plus
 * like, dislike, collect, share, comment and more buttons. setData builds one action string per
 * button from the note id and passes it in through setAction. Votes and collecting become
 * ControllerAction URIs to NoteController; share, more and comment become ActivityOperateAction
 * URLs to AlertActivity or NoteDetailActivity. Vote buttons get an animation resource through
 * setAnim, and startZanAnim and startCaiAnim are empty. The collection and finish callbacks are
 * registered while the view is attached.
 */
package com.valrono.prirenix.component.note;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.AlertActivity;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.ScalePictureView;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.data.NoteData;

import java.util.HashMap;
import java.util.Map;

/**
 * 列表帖子底部栏
 */
public class NoteItemFooterList extends RelativeLayout implements HomeNoteItem.NoteItemFooter {
	private TextView zanCountTv;
	private TextView caiCountTv;
	private TextView pinglunCountTv;
	private ScalePictureView zanBtn;
	private ScalePictureView caiBtn;
	private PictureView pingLunBtn;
	private PictureView collectionBtn;
	private PictureView shareBtn;
	private PictureView moreBtn;

	private OnDataCallback zanCallBack = new OnDataCallback() {
		@Override
		public void onFailed(int code, String msg) {
		}
	};

	private OnDataCallback caiCallBack = new OnDataCallback() {
		@Override
		public void onFailed(int code, String msg) {
		}
	};

	private OnDataCallback collectionCallBcak = new OnDataCallback() {
		@Override
		public void onSuccess(Object data) {
		}

		@Override
		public void onFailed(int code, String msg) {
		}
	};

	/**
	 * Passed to the more action by key in getMoreMap. On success it finishes the host when that
	 * host is a NoteDetailActivity; for any other host it only calls the base onSuccess.
	 */
	private OnDataCallback finishCallBack = new OnDataCallback() {

		@Override
		public void onSuccess(Object data) {
			if (getContext() instanceof NoteDetailActivity) {
				((NoteDetailActivity) getContext()).finish();
			}
			super.onSuccess(data);
		}

		@Override
		public void onFailed(int code, String msg) {
			super.onFailed(code, msg);
		}
	};

	public NoteItemFooterList(Context context) {
		super(context);
		init();
	}

	public NoteItemFooterList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NoteItemFooterList(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public NoteItemFooterList(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Uses the list footer layout; zan and cai are ScalePictureView here, and the comment
		// count is shown as a plain number.
		inflate(getContext(), R.layout.home_note_item_list_footer, this);
		zanCountTv = (TextView) findViewById(R.id.zan_count);
		caiCountTv = (TextView) findViewById(R.id.cai_count);
		pinglunCountTv = (TextView) findViewById(R.id.ping_lun_count);

		zanBtn = (ScalePictureView) findViewById(R.id.zan_btn);
		caiBtn = (ScalePictureView) findViewById(R.id.cai_btn);
		pingLunBtn = (PictureView) findViewById(R.id.ping_lun_btn);
		collectionBtn = (PictureView) findViewById(R.id.collection_btn);
		shareBtn = (PictureView) findViewById(R.id.share_btn);
		moreBtn = (PictureView) findViewById(R.id.more_btn);
	}

	@Override
	public void setData(NoteData data) {
		NoteInfo noteInfo = data.getNoteInfo();

		// Runs before the null check, so the collect button's selected state updates even without
		// NoteInfo, while every other view keeps its earlier value.
		collectionBtn.setSelected(data.isCollection());
		if (noteInfo != null) {
			zanCountTv.setText(String.valueOf(noteInfo.getLikeCount()));
			zanBtn.setAction(getControllerAction("changeLikeHateState",
					1, noteInfo.getNoteId(),
					zanCallBack));
			zanBtn.setSelected(data.isLike());

			caiCountTv.setText(String.valueOf(noteInfo.getHateCount()));
			caiBtn.setAction(getControllerAction("changeLikeHateState",
					0, noteInfo.getNoteId(),
					caiCallBack));
			caiBtn.setSelected(data.isHate());
			pinglunCountTv.setText(String.valueOf(noteInfo.getCommentCount()));

            long noteId = data.getNoteInfo().getNoteId();
            // Asks for the opposite of the current flag: a collection of 1 gives 0, and 0 gives 1.
            int state = (data.getCollection() + 1) % 2;
            collectionBtn.setAction(getControllerAction(NoteController.class, "changeCollectionState",state, noteId,
                    collectionCallBcak));

            shareBtn.setAction(getShareAction(AlertActivity.class, data,
                    AlertActivity.NOTE_SHARE_TYPE));
			// More opens AlertActivity with extra_type "2" and finishCallBack's key, where share
			// uses extra_type "1" and no callback.
			moreBtn.setAction(getMoreAction(AlertActivity.class, data));

			// 0: 单图, 1: 单个视频, 2: 多图
			int noteTypeKey;
			// Example: a single image that is a video gives 1, a single plain image gives 0, and a
			// note that is not a single image gives 2, even if it has a video.
			if(data.isSingleImage()){
				if(noteInfo.isVideo()){
					noteTypeKey = 1;
				}else{
					noteTypeKey = 0;
				}
			}else{
				noteTypeKey = 2;
			}
			// Comment opens the detail page with startType "pinglun" and the note_type worked out
			// above.
			pingLunBtn.setAction(getActivityAction(NoteDetailActivity.class,
					noteInfo.getNoteId(), "pinglun",noteTypeKey));

			// Both vote buttons get the same zan_anim resource, set again on each bind.
			zanBtn.setAnim(R.anim.zan_anim);
			caiBtn.setAnim(R.anim.zan_anim);
		}
	}

	/***
	 * 获取Controller Action
	 * 
	 * @param funcName
	 * @param state
	 * @param id
	 * @param callback
	 * @return
	 */
	private String getControllerAction(String funcName, int state, long id,
			OnDataCallback callback) {
		return ControllerAction.getActionUri(NoteController.class.getName(),
				funcName, getControllerMap(state, id, callback));
	}

	/**
	 * Same as the four-argument version, but takes the controller class; the collect button uses
	 * it.
	 */
	private String getControllerAction(Class tClass, String funcName,
			int state, long id, OnDataCallback callback) {
		return ControllerAction.getActionUri(tClass.getName(), funcName,
				getControllerMap(state, id, callback));
	}

	private String getShareAction(Class activityClass, NoteData data,
			int shareType) {
		return ActivityOperateAction.getActivityActionUrl(activityClass.getName(),getShareMap(data,shareType));
	}

	private Map<String, String> getShareMap(NoteData data, int shareType) {
		long noteId = data.getNoteInfo().getNoteId();
		Map<String, String> paramsShare = new HashMap<>();
		paramsShare.put("extra_type", "1");
		paramsShare.put("extra_note_id", String.valueOf(noteId));
		paramsShare.put("extra_share_type",String.valueOf(shareType));
		return paramsShare;
	}

	private String getMoreAction(Class activityClass, NoteData data) {
		return ActivityOperateAction.getActivityActionUrl(activityClass.getName(),getMoreMap(data));
    }
    /**
     * The callback goes in as finishCallBack's getConfigKey string, as in getControllerMap.
     */
    private Map<String, String> getMoreMap(NoteData data) {
        long noteId = data.getNoteInfo().getNoteId();
        Map<String, String> paramsMore = new HashMap<>();
        paramsMore.put("extra_type", "2");
        paramsMore.put("extra_note_id", String.valueOf(noteId));
        paramsMore.put("callback", finishCallBack.getConfigKey());
        return paramsMore;
    }

	private Map<String, String> getControllerMap(int state, long id,
			OnDataCallback callback) {
		Map<String, String> map = new HashMap<>();
		map.put("id", String.valueOf(id));
		map.put("state", String.valueOf(state));
		map.put("callback", callback.getConfigKey());
		return map;
	}

	private String getActivityAction(Class mClass, long id, String type) {
		return ActivityOperateAction.getActivityActionUrl(mClass.getName(),
				getActivityMap(id, type));
	}

	private Map<String, String> getActivityMap(long id, String type) {
		Map<String, String> map = new HashMap<>();
		map.put("data_id", String.valueOf(id));
		map.put("startType", type);
		return map;
	}

	/**
	 * Adds note_type to the data_id and startType pair; the comment button uses this version.
	 */
	private String getActivityAction(Class mClass, long id, String type,
			int noteTypeKey) {
		return ActivityOperateAction.getActivityActionUrl(mClass.getName(),
				getActivityMap(id, type, noteTypeKey));
	}

	private Map<String, String> getActivityMap(long id, String type,
			int noteTypeKey) {
		Map<String, String> map = new HashMap<>();
		map.put("data_id", String.valueOf(id));
		map.put("startType", type);
		map.put("note_type", String.valueOf(noteTypeKey));
		return map;
	}

	@Override
	protected void onAttachedToWindow() {
		// Registered on attach, matching the unRegist calls in onDetachedFromWindow.
		super.onAttachedToWindow();
		collectionCallBcak.regist();
		finishCallBack.regist();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		zanCallBack.unRegist();
		caiCallBack.unRegist();
		collectionCallBcak.unRegist();
		finishCallBack.unRegist();
	}

	/**
	 * Left empty; this footer sets R.anim.zan_anim on the vote buttons in setData instead.
	 */
	@Override
	public void startZanAnim() {

	}

	@Override
	public void startCaiAnim() {

	}
}
