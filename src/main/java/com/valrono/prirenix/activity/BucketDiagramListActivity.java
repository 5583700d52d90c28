/*
 * Shows a screen with a white title bar and a title taken from a string resource, reports an entry
 * event to the shared event handler, and closes when the back control is clicked.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.appstate.Event.EventHandler;

public class BucketDiagramListActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_bucket_activity_layout);
		ViewUtils.inject(this);
		EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "fightpic_enter");
		// setTitle must run after ViewUtils.inject, because the title field is only filled in by
		// injection.
		setTitle();
	}

	@Override
	protected boolean isWhiteTitleBg() {
		return true;
	}

	private void setTitle() {
		title.setText(R.string.back_diagram_text);
	}

	@OnClick(R.id.back)
	public void onBackClick(View view) {
		finish();
	}
}
