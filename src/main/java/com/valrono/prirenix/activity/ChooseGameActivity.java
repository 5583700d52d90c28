package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.fragment.CircleFragment;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

/**
 * 选择游戏界面
 */
public class ChooseGameActivity extends BaseActivity {
	public static String GAME_EXTRA = "game_extra";

	private CircleFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_activity_layout);
		// The fragment transaction is committed before views are injected. The commit runs
		// asynchronously.
		initFragmemt();
		ViewUtils.inject(this);
	}

	private void initFragmemt() {
		fragment = new CircleFragment();
		fragment.setType(2);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_root, fragment).commit();
	}

	@OnClick(2131558551)
	private void onBackClicked(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@OnClick(R.id.next_btn)
	private void onNextClicked(View v) {
		// Null when nothing is checked; the screen stays open and shows a hint.
		Game game = fragment.getCheckedGame();
		if (game == null) {
			SVProgressHUD.showInfoWithStatus(ChooseGameActivity.this, R.string.game_name_note_checked);
		} else {
			Intent intent = new Intent();
			// The caller reads the game back under GAME_EXTRA; only RESULT_OK carries it.
			intent.putExtra(GAME_EXTRA, game);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * The back button returns RESULT_CANCELED with no data, so callers must check the result code
	 * first.
	 */
	public static void toChoosegameActivity(Activity context, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(context, ChooseGameActivity.class);
		context.startActivityForResult(intent, requestCode);
	}
}
