/*
 * Shows one hot guide entry, inflated from hot_raiders_item: a picture, a text line, a corner
 * label chosen by flag, and a video icon chosen by tag. Either setData overload fills these child
 * views and stores a link string through setAction. setAction also registers this view as the
 * click listener of the inner parent layout, so a tap on that inner layout passes the stored link
 * to ActionUtils.runAction.
 */
package com.valrono.prirenix.component.raiders;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.bean.gl.RecommendRaiderInfo;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.component.PictureView;

/**
 * 热门攻略单个item
 * 
 */
public class HotRaidersItem extends LinearLayout implements View.OnClickListener {
	private PictureView raidersImage;
	private ImageView raidersLabel;
	private TextView raidersText;
	private ImageView videoIcon;
	private String action;
	private LinearLayout parent;

	public HotRaidersItem(Context context) {
		super(context);
		init(context);
	}

	public HotRaidersItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HotRaidersItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@TargetApi(21)
	public HotRaidersItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		View view = View.inflate(context, R.layout.hot_raiders_item, this);
		raidersImage = (PictureView) view.findViewById(R.id.raiders_img);
		raidersLabel = (ImageView) view.findViewById(R.id.raiders_label);
		raidersText = (TextView) view.findViewById(R.id.raiders_text);
		videoIcon=(ImageView)findViewById(R.id.video_icon);
		parent=(LinearLayout)findViewById(R.id.parent);
	}
	
	/**
	 * 设置数据
	 * @param info
	 */
	public void setData(RecommendInfo info){
		// A null entry makes the item INVISIBLE rather than GONE, so it keeps its layout space,
		// and it is also disabled.
		if(info == null){
			setVisibility(View.INVISIBLE);
			setEnabled(false);
		}else {
			setVisibility(View.VISIBLE);
			setEnabled(true);
			raidersImage.setData(info.getActiveImageUrl(), R.drawable.default_pic_small);
			
			// Empty content leaves whatever text the view held before, for example from an earlier
			// bind.
			if(!TextUtils.isEmpty(info.getDecodeContent())){
			raidersText.setText(info.getDecodeContent());
			}
			setRaidersLabel(info.getFlag());
			// Only tags 0 and 1 change the video icon; any other tag keeps the icon's previous
			// visibility.
			if (info.getTag() == 0) {
				videoIcon.setVisibility(View.GONE);
			} else if (info.getTag() == 1) {
				videoIcon.setVisibility(View.VISIBLE);
			}
			setAction(info.getLink());
		}
	}

	/**
	 * 设置单个攻略view
	 * 
	 * @param raiders
	 */
	public void setData(RecommendRaiderInfo raiders) {
		// Unlike the RecommendInfo overload, null input changes nothing here: visibility, enabled
		// state and old content all stay as they were. The text is also set even when it is empty.
		if (raiders != null) {
			String imgUrl = raiders.getImageUrl();
			raidersImage.setData(imgUrl, R.drawable.default_pic_small);
			raidersText.setText(raiders.getDecodeContent());
			setRaidersLabel(raiders.getFlag());
			if (raiders.getTag() == 0) {
				videoIcon.setVisibility(View.GONE);
			} else if (raiders.getTag() == 1) {
				videoIcon.setVisibility(View.VISIBLE);
			}
			setAction(raiders.getLink());
		}
	}
	/**
	 * 设置攻略标签
	 * @param flag
	 */

	private void setRaidersLabel(int flag) {
		// Flag 2 picks the hot drawable, 1 picks the new drawable, and any other value picks the
		// transparent one, which clears a label left by an earlier bind.
		int res = R.drawable.transparent;
		if (flag == 2) {
			res = R.drawable.recomend_hot;
		} else if (flag == 1) {
			res = R.drawable.recomend_new;
		}
		raidersLabel.setImageResource(res);
	}

	private void setAction(String action) {
		this.action = action;
		parent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ActionUtils.runAction(getContext(), action);
	}
}
