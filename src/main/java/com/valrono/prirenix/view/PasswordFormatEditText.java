/*
 * Plain EditText subclass whose constructors only pass their arguments to the matching EditText
 * constructors, adding no behaviour.
 */
package com.valrono.prirenix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasswordFormatEditText extends EditText {

	public PasswordFormatEditText(Context context) {
		super(context);
	}

	public PasswordFormatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasswordFormatEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The four-argument EditText constructor exists only from API level 21, so lint's newer-API
	 * check is suppressed.
	 */
	@SuppressLint("NewApi")
	public PasswordFormatEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
}
