/*
 * Builds a white list row 100dp tall that shows a GlRaider's title, one picture and a video badge.
 * Tapping the row opens GlDetailActivity with the raider's id passed as "data_id". setData first
 * removes the click listener and adds it back only for non-null data, so a row given null is not
 * clickable, although its views keep their earlier content. The action URL is built once in
 * setData and stored in a field for onClick.
 */
package com.valrono.prirenix.component.gl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.GlDetailActivity;
import com.valrono.prirenix.bean.gl.GlRaider;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.utlis.camera.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class GlRaiderItem1 extends RelativeLayout implements View.OnClickListener{

	private Context context;

	private TextView textView;

	private PictureView imageView;

	/**
	 * Video badge. setData shows it only when hasVedio is true and removes it from the layout
	 * otherwise.
	 */
	private ImageView vedioIcon;

	private String action;

	public GlRaiderItem1(Context context) {
		super(context);
		init(context);
	}

	public GlRaiderItem1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GlRaiderItem1(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public GlRaiderItem1(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		initView();
	}

	private void initView(){
		inflate(context, R.layout.gl_raider_item_layout_1, this);
		setBackgroundColor(0xffffffff);
		// AbsListView.LayoutParams lets an adapter-backed list such as ListView size the row. The
		// row is 100dp tall and as wide as the list.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 100)));
		textView = (TextView) findViewById(R.id.text);
		imageView = (PictureView) findViewById(R.id.img);
		vedioIcon = (ImageView) findViewById(R.id.vedio_icon);
	}

	public void setData(GlRaider raider){
		// The listener is removed first so that a recycled row given null data cannot open the
		// previous raider's page.
		setOnClickListener(null);
		if(raider != null){
			textView.setText(raider.getAbstitle());
			String url;
			// When hasSummary is true, the first thumbnail is used. Otherwise the single absImage
			// is used. default_pic_small is passed to PictureView with the chosen URL.
			if(raider.hasSummary()){
				url = raider.getThumbnail().get(0);
			}else{
				url = raider.getAbsImage();
			}
			imageView.setData(url, R.drawable.default_pic_small);
			vedioIcon.setVisibility(raider.hasVedio()?View.VISIBLE : View.GONE);
			String action =getActivityAction(raider.getAbsId());
			setAction(action);
		}
	}

	/**
	 * Wraps the id in a map under "data_id" and turns it into the activity action URL that
	 * ActionUtils.runAction later runs.
	 */
	private String getActivityAction(String glId) {
		Map<String, String> map = new HashMap<>();
		map.put("data_id", glId);
		return ActivityOperateAction.getActivityActionUrl(
				GlDetailActivity.class.getName(), map);
	}

	/**
	 * The action string and the listener are set together, so onClick always finds the action of
	 * the current data.
	 */
	private void setAction(String action){
		this.action = action;
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ActionUtils.runAction(context, action);
	}
}
