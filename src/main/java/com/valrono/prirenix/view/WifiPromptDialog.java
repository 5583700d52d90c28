/*
 * A dialog that shows the dialog_wifi_prompt layout with two close controls and a play button;
 * both close controls just dismiss it, while the play button first calls the listener given to the
 * constructor and then dismisses.
 */
package com.valrono.prirenix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valrono.prirenix.R;

public class WifiPromptDialog extends Dialog implements android.view.View.OnClickListener {
	private Context context;
	private Dialog dialog = this;
	private ImageView iv_wifi_prompt_close;
	private Button bt_wifi_prompt_close;
	private Button bt_wifi_prompt_playing;
	private startPlayingClickListener startplayinglistener;

	/**
	 * 定义接口，设置继续播放按钮的点击事件由外部传入
	 *
	 */
	public interface startPlayingClickListener {
		void startPlaying();
	}
	
	public WifiPromptDialog(Context context) {
		super(context);
	}

	/**
	 * Only this constructor stores the listener that the play button calls.
	 */
	public WifiPromptDialog(Context context, int theme, startPlayingClickListener startplayinglistener) {
		super(context, theme);
		this.startplayinglistener = startplayinglistener;
	}

	protected WifiPromptDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content must be set before the findViewById calls, which look up views in this layout.
		setContentView(R.layout.dialog_wifi_prompt);
		iv_wifi_prompt_close = (ImageView) findViewById(R.id.iv_wifi_prompt_close);
		iv_wifi_prompt_close.setOnClickListener(this);
		bt_wifi_prompt_close = (Button) findViewById(R.id.bt_wifi_prompt_close);
		bt_wifi_prompt_close.setOnClickListener(this);
		bt_wifi_prompt_playing = (Button) findViewById(R.id.bt_wifi_prompt_playing);
		bt_wifi_prompt_playing.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_wifi_prompt_close:
			dialog.dismiss();
			break;
		case R.id.bt_wifi_prompt_close:
			dialog.dismiss();
			break;
		case R.id.bt_wifi_prompt_playing:
			// The callback runs before dismiss, so it can still act while the dialog is showing.
			startplayinglistener.startPlaying();
			dialog.dismiss();
			break;
		}
	}

}
