/*
 * Shows a small area picker that closes on any choice or on a touch outside its panel. The panel
 * takes its own taps and shows a hint toast, so they never reach onTouchEvent. Every button,
 * including the two area buttons, just finishes the screen.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;

/**个人中心-编辑地区*/
public class PersonalCenterSelectAreaPopupWindowActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.pop_center_layout) private LinearLayout layout_center;
	@ViewInject(R.id.area_cancle_btn) private Button cancle;
	@ViewInject(R.id.area_complete_btn) private Button complete;

	@ViewInject(R.id.btn_area_beijing) private Button manButton;
	@ViewInject(R.id.btn_area_tianjin) private Button womanButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_edit_area);
		
		layout_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(PersonalCenterSelectAreaPopupWindowActivity.this, "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
			}
		});
		
		cancle.setOnClickListener(this);
		complete.setOnClickListener(this);
		manButton.setOnClickListener(this);
		womanButton.setOnClickListener(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes land here, so tapping outside the panel closes it.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		// The area cases do nothing before finish, so no choice is passed back.
		switch(v.getId()){
		case R.id.btn_area_beijing://北京
			break;
		case R.id.btn_area_tianjin://天津
			break;
		}
		finish();
	}
}
