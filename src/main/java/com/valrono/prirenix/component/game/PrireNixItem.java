/*
 * Builds its child views in code, with init called from every constructor, so icon, mark and name
 * exist before setData or setFollow is called. setData fills the icon and name from a Game.
 * setFollow switches the selected state and the check mark together, so the two always agree.
 */
package com.valrono.prirenix.component.game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.utlis.CommonUtils;

/**
 * Cell of the first-run game grid: icon and name, with a check mark on the icon while the game is
 * chosen for following. The grid's item click toggles it.
 */
public class PrireNixItem extends LinearLayout {

	private PictureView icon;
	private TextView name;
	private TextView mark;

	public PrireNixItem(Context context) {
		super(context);
		init(context);
	}

	public PrireNixItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PrireNixItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// dp truncates toward zero, so at a density of 2.625 this 60 becomes 157 pixels, not 158.
		int size = dp(60);
		// The FrameLayout lets the mark sit on the icon. The mark is added after the icon so that
		// it draws above it.
		FrameLayout iconFrame = new FrameLayout(context);
		icon = new PictureView(context);
		iconFrame.addView(icon, new FrameLayout.LayoutParams(size, size));
		mark = new TextView(context);
		mark.setText("\u2713");
		mark.setTextColor(Color.WHITE);
		mark.setGravity(Gravity.CENTER);
		GradientDrawable markBg = new GradientDrawable();
		markBg.setShape(GradientDrawable.OVAL);
		markBg.setColor(Color.parseColor("#1fb178"));
		mark.setBackground(markBg);
		// The mark stays hidden until setFollow(true), so a new cell shows no check.
		mark.setVisibility(GONE);
		iconFrame.addView(mark, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.RIGHT | Gravity.BOTTOM));
		addView(iconFrame);

		name = new TextView(context);
		name.setTextColor(Color.parseColor("#474747"));
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// A single line with an ellipsis at the end keeps a long game name from making the cell
		// taller.
		name.setSingleLine();
		name.setEllipsize(TextUtils.TruncateAt.END);
		name.setPadding(0, dp(4), 0, 0);
		addView(name);
	}

	public void setData(Game game) {
		// The icon address is built from the game's icoBucket and icoUrl, and
		// R.drawable.default_pic_small is passed along with it to PictureView.setData.
		icon.setData(CommonUtils.getNotePicUrl(game.getIcoBucket(), game.getIcoUrl()), R.drawable.default_pic_small);
		name.setText(game.getName());
	}

	public void setFollow(boolean follow) {
		// The selected state is set together with the mark, so any state-based drawing in the cell
		// matches the check.
		setSelected(follow);
		mark.setVisibility(follow ? VISIBLE : GONE);
	}

	private int dp(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
