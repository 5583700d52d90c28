package com.valrono.prirenix.utlis;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.utlis.http.HttpCode;

/**
 * Text to show for a reply or a failed request, by the same rules as ClientUtils: the HttpCode
 * text of the code, else the server's message. Shows nothing itself.
 */
public class ErrorHelper {

	public static String getErrorMsg(Context context, CommonBean bean) {
		String msg = HttpCode.getMsg(HttpCode.getIntCode(bean.getCode()));
		return TextUtils.isEmpty(msg) ? bean.getMessage() : msg;
	}

	public static String getErrorMsg(Context context, HttpException e) {
		int code = e.getExceptionCode();
		if (code == HttpCode.CODE_HAS_SENSITIVE_WORD) {
			return context.getResources().getString(R.string.has_sensitive_word, e.getMessage());
		}
		String msg = HttpCode.getMsg(code);
		return TextUtils.isEmpty(msg) ? e.getMessage() : msg;
	}
}
