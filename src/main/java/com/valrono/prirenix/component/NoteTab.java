/*
 * A header bar that inflates a layout with a title and two icons, reports which icon was tapped as
 * a mode constant to a single registered listener, and shows the current mode by swapping the icon
 * images. Clicks from both icons and from the bar itself arrive at onClick, but only the two icon
 * ids produce a callback. Tapping does not change the highlighted icon by itself; the caller must
 * call setCureentMode, usually after handling onModeClick, for the icons to match.
 */
package com.valrono.prirenix.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;

public class NoteTab extends LinearLayout implements View.OnClickListener {

	public static final int MODE_GRID = 1;
	public static final int MODE_STAGGERED = 2;

	private TextView title;
	private ImageView gridBtn;
	private ImageView listBtn;

	private OnModeClickListener listener;

	public interface OnModeClickListener {
		public void onModeClick(int mode);
	}

	public NoteTab(Context context) {
		super(context);
		init(context);
	}

	public NoteTab(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context);
	}

	public NoteTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("NewApi")
	public NoteTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * Every constructor ends here. Inflating with this view as the root makes the layout's
	 * children children of the bar, and the three lookups rely on those ids being present in that
	 * layout.
	 */
	private void init(Context context) {
		View view = View.inflate(context, R.layout.hot_note_tab, this);
		title = (TextView) view.findViewById(R.id.hot_note_tab_text);
		gridBtn = (ImageView) view.findViewById(R.id.grid_icon);
		listBtn = (ImageView) view.findViewById(R.id.list_icon);
		gridBtn.setOnClickListener(this);
		listBtn.setOnClickListener(this);
		// Registering the bar itself sends taps outside the icons to onClick as well, where they
		// reach the default branch and are ignored.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.grid_icon:
			// With no listener set, icon taps do nothing.
			if (listener != null) {
				listener.onModeClick(MODE_GRID);
			}
			break;
		case R.id.list_icon:
			if (listener != null) {
				listener.onModeClick(MODE_STAGGERED);
			}
			break;
		default:
			break;
		}
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setTitle(int resId) {
		this.title.setText(resId);
	}

	public void setOnModeClickListener(OnModeClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Any value other than MODE_GRID or MODE_STAGGERED, for example 0, leaves both icons showing
	 * whatever they showed before.
	 */
	public void setCureentMode(int mode) {
		if (mode == MODE_GRID) {
			gridBtn.setImageResource(R.drawable.btn_nine_selected);
			listBtn.setImageResource(R.drawable.btn_list_normal);
		} else if (mode == MODE_STAGGERED) {
			gridBtn.setImageResource(R.drawable.btn_grid_normal);
			listBtn.setImageResource(R.drawable.btn_list_selected);
		}
	}
}
