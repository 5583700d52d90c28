/*
 * Shows a white row 80dp tall with a GlRecommend's type label and title. When tapped, it runs the
 * action string that comes with that entry. setData fills the two text views and stores the action
 * in the view's tag instead of a field. onClick reads the action back from the tag and passes it
 * to ActionUtils.
 */
package com.valrono.prirenix.component.gl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.bean.gl.GlRecommend;
import com.valrono.prirenix.utlis.camera.DensityUtil;

public class GLRecommendItem extends RelativeLayout implements View.OnClickListener{

	private Context context;

	private TextView type;

	private TextView title;

	public GLRecommendItem(Context context) {
		super(context);
		init(context);
	}

	public GLRecommendItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GLRecommendItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public GLRecommendItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		initView();
	}

	private void initView(){
		inflate(context, R.layout.gl_recommend_item_layout, this);
		setBackgroundColor(0xffffffff);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 80));
		setLayoutParams(params);
		type = (TextView) findViewById(R.id.type_text);
		title = (TextView) findViewById(R.id.title_text);
	}

	/**
	 * A null entry sets the row to GONE. The non-null branch does not change visibility, so the
	 * row keeps whatever visibility it had before.
	 */
	public void setData(GlRecommend recommend){
		if(recommend == null){
			setVisibility(View.GONE);
		}else{
			type.setText(recommend.getStrType());
			title.setText(recommend.getAbstitle());
			setAction(recommend.getAction());
		}

	}

	private void setAction(String action){
		// The tag holds the action string. onClick casts the tag to String, so any other setTag
		// call on this view would replace or break the action.
		setTag(action);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The tag is set in the same step as the listener, so it holds the action of the entry
		// given most recently.
		String action = (String) getTag();
		ActionUtils.runAction(context, action);
	}
}
