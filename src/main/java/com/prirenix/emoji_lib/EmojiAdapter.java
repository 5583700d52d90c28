package com.prirenix.emoji_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirenix.emoji_lib.emoji.Emojicon;

import java.util.List;

/**
 * Cells of an emoji grid page: each real emoji as large text, the last cell, which is not real, as
 * the backspace key, and other placeholders empty. The list is shared, so changes to it show after
 * notifyDataSetChanged.
 */
public class EmojiAdapter extends ArrayAdapter<Emojicon> {

	private static final String BACKSPACE = "\u232B";

	public EmojiAdapter(Context context, List<Emojicon> data) {
		super(context, 0, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(getContext());
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			cell.setTextColor(Color.DKGRAY);
			int padding = (int) (6 * getContext().getResources().getDisplayMetrics().density);
			cell.setPadding(0, padding, 0, padding);
		}
		Emojicon emojicon = getItem(position);
		if (emojicon.isRealEmoji()) {
			cell.setText(emojicon.getEmoji());
		} else {
			cell.setText(position == getCount() - 1 ? BACKSPACE : "");
		}
		return cell;
	}
}
