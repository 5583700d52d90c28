/*
 * Shares one note to several platforms in turn, one platform at a time. The constructor turns each
 * ShareBean into a ChainNode in a queue, and start runs the first node, which hands the title,
 * content, URL and image to ShareUtils. A single listener receives the result of each share and
 * calls nextShare, so the next node only starts once the previous one finishes, fails or is
 * cancelled. The chain stops and clears itself when the queue runs out or the app is in the
 * background, so an instance can run only once.
 */
package com.valrono.prirenix.share;

import android.app.Activity;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.bean.share.ShareInfoBean;
import com.valrono.prirenix.controllor.ShareController;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.http.SignatureHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ShareChain {
	public static final String SINA = "weibo";
	public static final String QQ = "qq";
	public static final String WEIXIN = "weixin";

	/**
	 * FIFO queue of pending shares, in the order of the list given to the constructor; reset sets
	 * it to null, after which start only resets again.
	 */
	private LinkedList<ChainNode> chain = new LinkedList<ChainNode>();

	/**
	 * Node whose share is in progress; onResult reads it to find which note and platform just
	 * finished.
	 */
	private ChainNode node;

	private ShareUtils shareUtils;
	private Activity activity;
	/**
	 * One listener is shared by every node, so a callback from any platform advances this same
	 * chain.
	 */
	private UMShareListener umShareListener = new MShareListener();

	public ShareChain(List<ShareChain.ShareBean> shareBeanList, Activity activity) {
		shareUtils = new ShareUtils(activity);
		this.activity = activity;
		
		for (ShareChain.ShareBean shareBean : shareBeanList) {
            ChainNode node = new ChainNode(shareBean,umShareListener);
            addNode(node);
        }
	}


	public void start() {
		nextShare();
	}

	/**
	 * An empty queue or a backgrounded app ends the chain and drops any nodes still queued.
	 */
	private void nextShare() {
		if (chain == null || chain.size() <= 0 || !canShare()) {
			reset();
			return;
		}
		
		node = chain.removeFirst();
		node.run();
	}
	
	private boolean canShare() {
		return !CommonUtils.isBackground(PrireNixApp.INSATNCE);
	}

	/**
	 * Releases the helper and the queue, so later callbacks cannot start another share.
	 */
	private void reset() {
		shareUtils = null;
		chain = null;
	}

	private void addNode(ChainNode chainNode) {
		chain.add(chainNode);
	}
	
	private class ChainNode implements Runnable {
	    private ShareBean shareBean;
        private UMShareListener shareListener;


		public ChainNode(ShareBean shareBean, UMShareListener shareListener) {
			this.shareBean = shareBean;
			this.shareListener = shareListener;
		}

	    @Override
	    public void run() {

	        SHARE_MEDIA shareType = shareBean.getShareType();
	        // TENCENT goes through the dedicated shareToQQWb call; every other platform uses the
	        // generic share with its type.
	        if (SHARE_MEDIA.TENCENT == shareType) {
	    		shareUtils.shareToQQWb(shareBean.getTitle(shareType), shareBean.getContent(shareType), shareBean.getShareUrl(), shareBean.getImg(), shareListener);
	        } else {
	    		shareUtils.share(shareBean.getTitle(shareType), shareBean.getContent(shareType), shareBean.getShareUrl(), shareBean.getImg(), shareBean.getShareType(), shareListener);
	        }

	    }

	}
	
	private class MShareListener implements UMShareListener {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			// 记下刚完成的节点，nextShare 会替换 node
			ChainNode sharedNode = node;
			// The next share is started before the toast and the report, so the next platform is
			// not held up by them.
			nextShare();
			
			ToastUtils.showSuccess(R.string.share_success);
			String type;
			
			// Maps the platform to the report label: SINA gives "weibo", QZONE gives "qq", and
			// anything else gives "weixin". These labels differ from the "from" values that
			// getType puts in the URL.
			SHARE_MEDIA shareType = sharedNode.shareBean.getShareType();
			if (shareType == SHARE_MEDIA.SINA){
				type = SINA;
			}else if (shareType == SHARE_MEDIA.QZONE){
				type = QQ;
			}else{
				type = WEIXIN;
			}
			// Reports the completed share for the note with type 3; both callbacks are empty, so
			// the outcome is ignored.
			ShareController.getInstance().getShareContent(sharedNode.shareBean.noteId, type, 3, new ClientUtils.RequestCallback<ShareInfoBean>() {
				
				@Override
				public void onSuccess(ShareInfoBean t) {
					
				}
				
				@Override
				public void onFailed(int status, String error) {
					
				}
			});
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			// A failed or cancelled share does not abort the chain; the remaining platforms still
			// run.
			nextShare();
			ToastUtils.showFail(R.string.share_failed);
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			nextShare();
			ToastUtils.showFail(R.string.share_cancel);
		}
	}
	
	

	// 要分享内容相关信息都在此bean
	public static class ShareBean {

		private String noteContent;
		private String noteUrl;
		private String img;
		private SHARE_MEDIA shareType;
		private long noteId;

		/**
		 * Private, so instances come only from build.
		 */
		private ShareBean() {
		}

		/**
		 * 构造 分享bean
		 * 
		 * @param noteContent
		 *            分享文字
		 * @param img
		 *            分享图片
		 * @param shareTypes
		 *            分享类型
		 * @param noteId
		 *            分享内容id
		 * @return 分享bean list
		 */
		public static List<ShareBean> build(String noteContent, String img, List<SHARE_MEDIA> shareTypes, long noteId) {
			// Builds one bean per share type, each carrying the same text, image and note id. A
			// null or empty type list gives an immutable empty list, and a chain built from it
			// ends as soon as it starts.
			List<ShareBean> beenList;
			if (null != shareTypes && 0 != shareTypes.size()) {
				beenList = new ArrayList<ShareBean>();
				for (SHARE_MEDIA shareType : shareTypes) {
					ShareBean shareBean = new ShareBean();
					shareBean.noteContent = noteContent;
					shareBean.noteUrl = ShareUtils.getBaseNoteShareUrl();
					shareBean.img = img;
					shareBean.noteId = noteId;
					shareBean.shareType = shareType;

					beenList.add(shareBean);
				}
			} else {
				beenList = Collections.emptyList();
			}

			return beenList;
		}

		public String getShareUrl() {
			// The URL is rebuilt on every call, so the time and signature are fresh each time.
			return buildUrl(noteUrl, shareType);
		}

		/**
		 * 拼接 分享url链接
		 * 
		 * @param url
		 *            baseurl of note
		 * @param shareType
		 *            分享类型
		 * @return share url
		 */
		private String buildUrl(String url, SHARE_MEDIA shareType) {
			// Builds the URL from the base URL, the note id, then the user, a fixed type 3, the
			// platform and the server time. For example, user 42, note 7, SINA and time T give the
			// base URL followed by "7&userId=42&type=3&from=weibo&time=T&signature=" plus the
			// signature.
			long userId = AccountManager.getInsatnce().getAccountInfo().getUserId();
			String from = getType(shareType);
			String time = CommonUtils.getServerTime();

			StringBuilder builder = new StringBuilder(url);
			builder.append(noteId).append("&"); // 添加请求参数
			builder.append("userId=").append(userId).append("&");
			builder.append("type=").append(3).append("&");
			builder.append("from=").append(from).append("&");
			builder.append("time=").append(time).append("&");
			// The signature covers the same values; the note id goes in as noteId, after the base URL.
			builder.append("signature=").append(getSign(userId, 3, noteId, from, time));

			return builder.toString();
		}

		private String getSign(long userId, int type, long objectId, String from, String time) {
			StringBuilder builder = new StringBuilder();
			builder.append("userId=").append(userId).append("&");
			builder.append("type=").append(type).append("&");
			builder.append("objectId=").append(objectId).append("&");
			builder.append("from=").append(from).append("&");
			builder.append("time=").append(time);

			// Signs userId, type, objectId, from and time in that order, with "&" passed as the
			// separator.
			return SignatureHelper.getSignUrl(builder.toString(), "&");
		}

		/**
		 * Only SINA, WEIXIN_CIRCLE and QZONE have labels; any other platform, such as TENCENT,
		 * yields an empty "from=" in the URL and the signature.
		 */
		private String getType(SHARE_MEDIA shareType) {
			if (SHARE_MEDIA.SINA == shareType) {
				return "weibo";
			}

			if (SHARE_MEDIA.WEIXIN_CIRCLE == shareType) {
				return "weixin_pyq";
			}

			if (SHARE_MEDIA.QZONE == shareType) {
				return "qq_zone";
			}
			return "";
		}

		public String getImg() {
			return img;
		}

		public SHARE_MEDIA getShareType() {
			return shareType;
		}

		public String getTitle(SHARE_MEDIA shareType) {
			// Only WeChat moments and QZONE use the note text as their title; Weibo and every
			// other platform get an empty title.
			if (SHARE_MEDIA.SINA == shareType) {
				return "";
			}

			if (SHARE_MEDIA.WEIXIN_CIRCLE == shareType) {
				return noteContent;
			}

			if (SHARE_MEDIA.QZONE == shareType) {
				return noteContent;
			}
			
			return "";
		}

		public String getContent(SHARE_MEDIA shareType) {
			// Weibo gets the note text plus a closing string, while WeChat moments and QZONE get
			// fixed string resources instead of the note text.
			if (SHARE_MEDIA.SINA == shareType) {
				return noteContent + PrireNixApp.INSATNCE.getString(R.string.sina_content_end);
			}

			if (SHARE_MEDIA.WEIXIN_CIRCLE == shareType) {
				return PrireNixApp.INSATNCE.getString(R.string.weixin_content);
			}

			if (SHARE_MEDIA.QZONE == shareType) {
				return PrireNixApp.INSATNCE.getString(R.string.qzone_content_end);
			}
			
			return "";
		}

	}
}
