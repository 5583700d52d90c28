package com.valrono.prirenix.utlis;

import com.valrono.prirenix.R;
import com.valrono.prirenix.activity.BaseActivity;
import com.valrono.prirenix.view.alertview.AlertView;

/**
 * 用户等级: 由成长值(credit)换算等级, 升级提示
 */
public class Level {

	/**
	 * 各等级的起始成长值, 下标即等级 (LV0 - LV10)
	 */
	public static final int[] lvValues = { 0, 100, 300, 600, 1000, 1500, 2100, 2800, 3600, 4500, 5500 };

	/**
	 * 成长值所在的等级: 最后一个起始值不大于 credit 的下标
	 */
	public static int getLevel(int credit) {
		int level = 0;
		while (level + 1 < lvValues.length && credit >= lvValues[level + 1]) {
			level++;
		}
		return level;
	}

	/**
	 * 升级提示框
	 */
	public static void showAddLevelDialog(BaseActivity activity, int level) {
		if (activity.isFinishing()) {
			return;
		}
		new AlertView(activity.getString(R.string.user_level), "LV" + level, activity.getString(android.R.string.ok),
				null, activity, AlertView.Style.Alert, null).show();
	}
}
