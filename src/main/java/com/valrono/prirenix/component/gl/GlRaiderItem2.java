/*
 * Builds a white list row whose height fits its content. It shows a GlRaider's title above a strip
 * of at most three thumbnail images that share the width equally. setData first removes the click
 * listener, then sets the title and rebuilds the strip through setImg, and registers the listener
 * again only for non-null data. Each image is created new, shows a placeholder, and is handed to
 * ImageGetter with its URL. newLayoutParams chooses margins by position so the strip has wider
 * outer edges.
 */
package com.valrono.prirenix.component.gl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.gl.GlRaider;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.utlis.image.ImageGetter;

import java.util.List;

public class GlRaiderItem2 extends RelativeLayout implements View.OnClickListener{

	private Context context;

	private TextView textView;

	private LinearLayout imgParent;

	public GlRaiderItem2(Context context) {
		super(context);
		init(context);
	}

	public GlRaiderItem2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GlRaiderItem2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public GlRaiderItem2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		initView();
	}

	private void initView(){
		inflate(context, R.layout.gl_raider_item_layout_2, this);
		setBackgroundColor(0xffffffff);
		// AbsListView.LayoutParams lets an adapter-backed list size the row. WRAP_CONTENT lets the
		// height follow the title and the image strip.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		textView = (TextView) findViewById(R.id.text);
		imgParent = (LinearLayout) findViewById(R.id.img_parent);
	}

	public void setData(GlRaider raider){
		setOnClickListener(null);
		if(raider != null){
			textView.setText(raider.getAbstitle());
			setImg(raider.getThumbnail());
			setAction();
		}
	}

	private void setImg(List<String> imgs){

		// The strip is cleared only when a list is given, so a null thumbnail list leaves any
		// earlier images in place.
		if(imgs != null){
			imgParent.removeAllViews();
			int count = imgs.size();
			// Caps the strip at three images. For example, five thumbnails show the first three,
			// and two thumbnails show both.
			if(count >= 3){
				count = 3;
			}

			for(int i = 0;i<count;i++){
				ImageView iv = new ImageView(context);
				ViewGroup.LayoutParams params = newLayoutParams(i);
				iv.setLayoutParams(params);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				String url = imgs.get(i);
				// The placeholder is set before fetchBitmap receives the view and URL. A newly
				// created image never starts with another row's picture.
				iv.setImageResource(R.drawable.default_pic_small);
				ImageGetter.fetchBitmap(context, iv, url);
				imgParent.addView(iv);
			}
		}


	}

	/**
	 * Each image gets weight 1, so all of them share the strip equally. Index 0 gets 10dp on the
	 * left and 2dp on the right, index 1 gets 2dp on each side, and any later index gets 2dp on
	 * the left and 10dp on the right. With three images, the outer edges get 10dp and each gap is
	 * 4dp. With two images, the second one uses the index 1 margins, so the right edge gets only
	 * 2dp.
	 */
	private ViewGroup.LayoutParams newLayoutParams(int index){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.weight = 1;
		if(index == 0){
			params.leftMargin = DensityUtil.dip2px(context, 10);
			params.rightMargin = DensityUtil.dip2px(context, 2);
		}else if(1 == index){
			params.leftMargin = DensityUtil.dip2px(context, 2);
			params.rightMargin = DensityUtil.dip2px(context, 2);
		}else{
			params.leftMargin = DensityUtil.dip2px(context, 2);
			params.rightMargin = DensityUtil.dip2px(context, 10);
		}

		return  params;
	}

	private void setAction(){

		setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

	}
}
