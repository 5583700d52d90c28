/*
 * Shows the constellation picker layout for the personal center. onCreate only sets the content
 * view, and this class adds nothing else.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;

/**个人中心-编辑星座*/
public class PersonalCenterSelectConstellationPopupWindowActivity extends BaseActivity {
	
	@ViewInject(R.id.pop_center_layout) private LinearLayout layout_center;
	@ViewInject(R.id.constellation_cancle_btn) private Button cancle;
	@ViewInject(R.id.constellation_complete_btn) private Button complete;

	/**
	 * Annotated for binding by id; nothing in this class reads these fields.
	 */
	@ViewInject(R.id.btn_constellation_shuiping) private Button shuiPingZuo;
	@ViewInject(R.id.btn_constellation_tianxie) private Button tianXieZuo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_edit_constellation);
	}
}
