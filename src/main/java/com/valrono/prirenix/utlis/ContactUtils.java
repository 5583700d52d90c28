package com.valrono.prirenix.utlis;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 读取通讯录中的手机号
 */
public class ContactUtils {

	private static ContactUtils instance;
	private Context context;

	private ContactUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ContactUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ContactUtils(context);
		}
		return instance;
	}

	/**
	 * 通讯录中所有号码, 只留数字并去掉 86 国家码, 去重后以逗号分隔; 没有号码或没有通讯录权限时返回 ""
	 */
	public String getPhoneNums() {
		Set<String> nums = new LinkedHashSet<String>();
		Cursor cursor;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		} catch (SecurityException e) {
			Log.e("ContactUtils", "no permission to read contacts", e);
			return "";
		}
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String num = cursor.getString(0);
					if (num == null) {
						continue;
					}
					num = num.replaceAll("[^0-9]", "");
					if (num.startsWith("86") && num.length() == 13) {
						num = num.substring(2);
					}
					if (num.length() > 0) {
						nums.add(num);
					}
				}
			} finally {
				cursor.close();
			}
		}
		StringBuilder builder = new StringBuilder();
		for (String num : nums) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(num);
		}
		return builder.toString();
	}
}
