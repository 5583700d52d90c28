/*
 * Shows a share panel over the calling screen and sends either a note or an app invitation to QQ,
 * weixin, weibo or the weixin friends circle through ShareUtils. The two showShare launchers set
 * an intent flag that picks which of two panels is visible, and the note launcher also passes a
 * parcelable NoteData. The chosen panel animates in on create, and every close goes through finish
 * with a fade-out. Title, content and link depend on whether NoteData arrived, not on the flag.
 * Each target first checks that its app is installed and otherwise shows a not-installed toast.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.share.ShareUtils;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.view.SimpleTableView;

public class ShareActivity extends BaseActivity {
	private final static String EXTRA_FLAG = "flag";
	/**
	 * Link shared when no NoteData was received, as on the settings path.
	 */
	private final static String APP_URL = "http://www.app-publisher.example/app/install/index.html";
	@ViewInject(R.id.simple_table)
	private SimpleTableView tableView;
	/**
	 * Parallel arrays: index i gives the icon and label of table cell i, and that index is the tag
	 * onShareItemClick switches on (0 QQ, 1 weixin, 2 weibo, 3 friends circle).
	 */
	private int[] drawableRes = new int[] { R.drawable.fenxiang_qq, R.drawable.fenxiang_weixin, R.drawable.fenxiang_weibo, R.drawable.fenxiang_pengyouquan };
	private int[] strings = new int[] { R.string.share_qq, R.string.share_weixin, R.string.share_weibo, R.string.pengyou_quan };
	private ShareUtils shareUtils;

	@ViewInject(R.id.note_share_layout)
	private View noteShareView;
	private NoteData data;
	private static String EXTRA_DATA = "data";

	private View currentView;

	@ViewInject(R.id.setting_share_layout)
	private View settingShareView;
	/**
	 * Default when the intent has no flag, so a launch without EXTRA_FLAG shows the note panel.
	 */
	private final static int flag_note = 0;
	private final static int flag_setting = 1;
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		ViewUtils.inject(this);

		// The table cells depend only on the fixed arrays, so they are built before the intent is
		// read.
		setTableView();
		init();
		showView();
	}

	private void init() {
		shareUtils = new ShareUtils(this);
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			flag = intent.getIntExtra(EXTRA_FLAG, flag_note);
			// Null on the settings path, since that launcher puts no data; the share texts test
			// this field.
			data = intent.getParcelableExtra(EXTRA_DATA);
		}
	}

	private void showView() {
		if (flag == flag_note) {
			noteShareView.setVisibility(View.VISIBLE);
			settingShareView.setVisibility(View.GONE);
			currentView = noteShareView;
		} else {
			noteShareView.setVisibility(View.GONE);
			settingShareView.setVisibility(View.VISIBLE);
			currentView = settingShareView;
		}

		// Only the visible panel is animated.
		currentStartAnim(translateIn());
	}

	private void currentStartAnim(Animation anim) {
		currentView.startAnimation(anim);
	}

	private void setTableView() {
		// Four columns by one row hold the four share cells.
		tableView.setColsAndRows(4, 1);
		tableView.setAutoFitColsRows(false);
		tableView.setHorizontalDividerWidth(0);
		addChild();
	}

	private void addChild() {
		for (int i = 0; i < drawableRes.length; i++) {
			View view = getChildView();
			ImageView img = (ImageView) view.findViewById(R.id.share_icon);
			img.setImageResource(drawableRes[i]);
			TextView text = (TextView) view.findViewById(R.id.share_text);
			text.setText(strings[i]);
			// Binds this activity's @OnClick handlers inside the inflated item, so each cell's
			// share_item_root calls onShareItemClick.
			ViewUtils.inject(this, view);
			// The tag carries the array index to the click handler.
			view.setTag(i);
			tableView.addView(view);
		}
	}

	private View getChildView() {
		return getLayoutInflater().inflate(R.layout.share_item, null);
	}

	@OnClick(R.id.share_root)
	private void onShareRootClick(View view) {
		finish();
	}

	@OnClick(R.id.cancel_share_btn)
	private void onCancelClick(View view) {
		finish();
	}

	// 分享item的点击
	@OnClick(R.id.share_item_root)
	private void onShareItemClick(View view) {
		// A null tag or a value outside 0..3 does nothing.
		if (view.getTag() != null) {
			int pos = (Integer) view.getTag();
			switch (pos) {
			case 0:
				shareToQQ();
				break;
			case 1:
				shareToWeixin();
				break;

			case 2:
				shareToWeibo();
				break;
			case 3:
				shareToPengyouquan();
				break;
			default:
				break;
			}
		}
	}

	// 微博分享
	@OnClick(R.id.share_weibo)
	private void onClickShareToWeibo(View view) {
		shareToWeibo();
	}

	// QQ好友分享
	@OnClick(R.id.share_qq)
	private void onClickShareToQQ(View view) {
		shareToQQ();
	}

	// 微信好友分享
	@OnClick(R.id.share_weixin)
	private void onClickShareToWeixin(View view) {
		shareToWeixin();
	}

	// 朋友圈分享
	@OnClick(R.id.share_weixin_fired)
	private void onClickShareToWeixinCircle(View view) {
		shareToPengyouquan();
	}

	@OnClick(R.id.share_cancel)
	private void onClickShareCancel(View view) {
		finish();
	}

	private void shareToQQ() {
		// The package is checked through CommonUtils.isInstalled; a missing app gives a toast and
		// nothing is shared.
		if (isAppInstall("com.tencent.mobileqq")) {
			shareUtils.shareToQQ(getShareTitle(), getShareContent(), getShareUrl(AlertActivity.QQ), null);
		} else {
			showToast(R.string.share_qq);
		}
	}

	private void shareToWeixin() {
		if (isAppInstall("com.tencent.mm")) {
			shareUtils.shareToWeixin(getShareTitle(), getShareContent(), getShareUrl(AlertActivity.WEIXIN), null);
		} else {
			showToast(R.string.share_weixin);
		}
	}

	private void shareToWeibo() {
		if (isAppInstall("com.sina.weibo")) {
			shareUtils.shareToWeibo(getShareTitle(), getShareContent(), getShareUrl(AlertActivity.SINA), null);
		} else {
			showToast(R.string.share_weibo);
		}
	}

	private void shareToPengyouquan() {
		// Friends circle uses the weixin app, so it checks the same package and names weixin in
		// the toast.
		if (isAppInstall("com.tencent.mm")) {
			shareUtils.shareToFriendsCircle(getShareTitle(), getShareContent(), getShareUrl(AlertActivity.FRIEND_CIRCLE), null);
		} else {
			showToast(R.string.share_weixin);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		shareUtils.authorizeCallBack(requestCode, resultCode, data);
	}

	private void showToast(int resId) {
		// The toast text is the not_install template filled with the target's label, e.g. the
		// share_qq text.
		Toast.makeText(this, getToastStr(getResources().getString(resId)), Toast.LENGTH_SHORT).show();
	}

	private String getToastStr(String str) {
		return getResources().getString(R.string.not_install, str);
	}

	public static void showShare(Activity activity, NoteData noteData) {
		Intent i = new Intent();
		i.setClass(activity, ShareActivity.class);
		// noteData may be null; the flag then still selects the note panel, but the invitation
		// texts and APP_URL are used.
		i.putExtra(EXTRA_DATA, noteData);
		i.putExtra(EXTRA_FLAG, flag_note);
		activity.startActivity(i);
		// Fade-in on entry; finish pairs it with the fade-out.
		activity.overridePendingTransition(R.anim.activity_alpha_in, 0);
	}

	public static void showShare(Activity activity) {
		Intent i = new Intent();
		i.setClass(activity, ShareActivity.class);
		i.putExtra(EXTRA_FLAG, flag_setting);
		activity.startActivity(i);
		activity.overridePendingTransition(R.anim.activity_alpha_in, 0);
	}

	@Override
	public void finish() {
		super.finish();
		// Every close path (background tap, cancel buttons, back) ends here, so each one fades
		// out.
		overridePendingTransition(0, R.anim.activity_alpha_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A note shares its own page and text; the settings panel invites friends to the app, with the
	 * texts of the recommend screen.
	 */
	private String getShareTitle() {
		// The invitation title puts the decoded account user name between the start and end
		// strings.
		return data != null ? getString(R.string.app_name) : getString(R.string.recommend_weixin_title_start)
				+ CommonUtils.decode(AccountManager.getInsatnce().getAccountInfo().getUserName()) + getString(R.string.recommend_weixin_title_end);
	}

	private String getShareContent() {
		// The note content is passed through CommonUtils.decode before sharing.
		return data != null ? CommonUtils.decode(data.getNoteInfo().getContent()) : getString(R.string.recommend_weixin_content);
	}

	private String getShareUrl(String from) {
		// The note link is built from the share type, the target constant passed in, the note id
		// and the current user id; without a note the fixed APP_URL is used.
		return data != null ? ShareUtils.getShareUrl(AlertActivity.NOTE_SHARE_TYPE, from, data.getNoteInfo().getNoteId(), AccountManager.getInsatnce().getAccountInfo().getUserId()) : APP_URL;
	}

	private boolean isAppInstall(String packageName) {
		return CommonUtils.isInstalled(this, packageName);
	}

	private Animation translateIn() {
		return AnimationUtils.loadAnimation(this, R.anim.share_translate_in);
	}

	private Animation translateOut() {
		return AnimationUtils.loadAnimation(this, R.anim.share_translate_out);
	}

}
