/*
 * Shows one GlRaidersClassList entry as a white row 80dp tall, with an image and a title, and
 * opens GlClassActivity when the row is tapped. Every constructor goes through init, which
 * inflates the row layout and keeps references to the icon and text views. setData fills those
 * views or hides the row, and it saves the entry for the click handler. onClick wraps the saved
 * entry in a GlRaidersData and puts its config key under "objKey" in an activity action URL built
 * by ActivityOperateAction. It then passes that URL to ActionUtils to run.
 */
package com.valrono.prirenix.component.gl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.GlClassActivity;
import com.valrono.prirenix.bean.gl.GlRaidersClassList;
import com.valrono.prirenix.bean.gl.GlRaidersData;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.utlis.camera.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class GLRaiderClassItem extends RelativeLayout implements View.OnClickListener{

	private Context context;

	private PictureView icon;

	private TextView text;

	/**
	 * Entry saved by setAction for onClick to read. The click listener is registered only in the
	 * same step, so a tap can never reach onClick before this is set.
	 */
	private GlRaidersClassList raiderClass;

	public GLRaiderClassItem(Context context) {
		super(context);
		init(context);
	}

	public GLRaiderClassItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GLRaiderClassItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public GLRaiderClassItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		initView();
	}

	private void initView(){
		inflate(context, R.layout.gl_raider_class_item_layout, this);
		setBackgroundColor(0xffffffff);
		// The width fills the parent, and 80dp is converted to pixels for the current screen
		// density, so the row keeps the same physical height on every screen.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 80));
		setLayoutParams(params);
		icon = (PictureView) findViewById(R.id.icon);
		text = (TextView) findViewById(R.id.text);
	}

	/**
	 * A null entry sets the row to GONE so it takes no space. A non-null entry sets it back to
	 * VISIBLE, so a row hidden by an earlier call shows again.
	 */
	public void setData(GlRaidersClassList raidersClass){
		if(raidersClass == null){
			setVisibility(View.GONE);
		}else{
			setVisibility(View.VISIBLE);
			// The image comes from getAbsImage, and gl_loading is handed to PictureView together
			// with it as the drawable resource.
			icon.setData(raidersClass.getAbsImage(),R.drawable.gl_loading);
			text.setText(raidersClass.getAbstitle());
			setAction(raidersClass);
		}
	}

	private void setAction(GlRaidersClassList raidersClass){

		raiderClass = raidersClass;
		setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only the config key of the wrapped entry reaches the target activity, under the
		// parameter name "objKey".
		GlRaidersData data = new GlRaidersData(raiderClass);
		Map<String, String> param = new HashMap<>();
		param.put("objKey",data.getConfigKey());
		String action = ActivityOperateAction.getActivityActionUrl(
				GlClassActivity.class.getName(), param);
		ActionUtils.runAction(context, action);
	}
}
