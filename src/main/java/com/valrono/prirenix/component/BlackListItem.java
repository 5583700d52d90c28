/*
 * Row for one user in a block list. setData fills in the name, the head icon and a button whose
 * label and action depend on whether the user is currently blocked. A tap on the row runs whatever
 * action string was given through setAction. The button instead gets its own controller action
 * built from the user id and the requested block state, so the two taps lead to different
 * handlers.
 */
package com.valrono.prirenix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.inter.ActionView;
import com.valrono.prirenix.controllor.UserController;

import java.util.HashMap;
import java.util.Map;

public class BlackListItem extends RelativeLayout implements View.OnClickListener, ActionView {

	private PictureView userIcon;

	private ClickableTextView userName;

	private ClickableTextView removeBtn;

	private String action;

	public BlackListItem(Context context) {
		super(context);
		init();
	}

	public BlackListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BlackListItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public BlackListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Inflates into this layout and keeps the three children, which setData and the helpers below
	 * rely on being present.
	 */
	private void init() {
		View view = View.inflate(getContext(), R.layout.black_list_item, this);
		userIcon = (PictureView) view.findViewById(R.id.user_icon);
		userName = (ClickableTextView) view.findViewById(R.id.user_name);
		removeBtn = (ClickableTextView) view.findViewById(R.id.remove_btn);
	}

	@Override
	public void setAction(String action) {
		this.action = action;
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ActionUtils.runAction(getContext(), action);
	}

	public void setData(UserExtInfo userExtInfo) {
		userName.setText(userExtInfo.getDecodeNickName());
		// The label follows the current state: a blocked user is shown the remove text, and any
		// other user is shown the add text.
		if (userExtInfo.isBlack()) {
			removeBtn.setText(R.string.remove_text);
		} else {
			removeBtn.setText(R.string.add_text);
		}
		setUserIcon(userExtInfo.isOssUrl(), userExtInfo.getCircleHeadUrl());
		setChildAction(userExtInfo);
	}

	/**
	 * Builds a UserController blackUser action with the user's id and the opposite state. A
	 * blocked user gets black=0 and any other user gets black=1, so each button press asks for the
	 * reverse of what the row shows.
	 */
	private void setChildAction(UserExtInfo userExtInfo) {
		Map<String, String> paraMap = new HashMap<>();
		paraMap.put("id", String.valueOf(userExtInfo.getUserId()));
		if (userExtInfo.isBlack()) {
			paraMap.put("black", String.valueOf(0));
		} else {
			paraMap.put("black", String.valueOf(1));
		}
		String action = ControllerAction.getActionUri(UserController.class.getName(), "blackUser", paraMap);
		setBtnAction(action);
	}

	/**
	 * The OSS flag goes to setOnlyDrawBorder before the image is set, and the default user icon
	 * drawable is passed along with the url.
	 */
	private void setUserIcon(boolean isOssUrl, String url) {
		userIcon.setOnlyDrawBorder(isOssUrl);
		userIcon.setData(url, R.drawable.default_user_icon);
	}

	private void setBtnAction(String action) {
		removeBtn.setAction(action);
	}
}
