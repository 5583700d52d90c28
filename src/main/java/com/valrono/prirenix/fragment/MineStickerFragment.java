/*
 * Inflating with container as root attaches the layout there and returns container, not the
 * inflated view, when container is non-null.
 */
package com.valrono.prirenix.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrono.prirenix.R;

/**
 * 我的表情
 */
public class MineStickerFragment extends BaseNoDataFragment {

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.mine_sticker_fragment_layout, container);
	}

}
