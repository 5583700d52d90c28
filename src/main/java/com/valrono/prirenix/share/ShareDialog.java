/*
 * Alert dialog that shows share_dialog_layout and, when text was given, puts it in the view with
 * id text. The public constructors take the text directly or as a string resource id, while the
 * protected one leaves it null.
 */
package com.valrono.prirenix.share;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.valrono.prirenix.R;

/**
 * 分享 提示 dialog
 * 
 */
public class ShareDialog extends AlertDialog {

	private String text;

	protected ShareDialog(Context context) {
		super(context);
	}

	public ShareDialog(Context context, String text) {
		this(context);
		this.text = text;
	}

	public ShareDialog(Context context, int resId) {
		this(context);
		this.text = context.getResources().getString(resId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_dialog_layout);
		// Null or empty text leaves whatever the layout itself shows in that view.
		if (!TextUtils.isEmpty(text)) {
			TextView tvText = (TextView) findViewById(R.id.text);
			tvText.setText(text);
		}

	}
}
