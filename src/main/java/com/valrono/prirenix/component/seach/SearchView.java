/*
 * Search bar with two states: a prompt view showing an icon and hint, and an input layout with an
 * edit field, delete icon and cancel button. showSearchInput switches between them, and the bar
 * starts in the prompt state. The host can supply an OnSearchListener that decides on prompt
 * clicks whether to enter the input state and receives search, delete and cancel events. The host
 * can also add a TextWatcher that receives every text change forwarded from the edit field. An
 * optional background area, enabled by setBgSearchAction, runs a stored link instead.
 */
package com.valrono.prirenix.component.seach;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.utlis.CommonUtils;

public class SearchView extends FrameLayout implements View.OnClickListener {
	private View promptView;
	private ImageView promptImageView;
	private TextView promptTextView;
	private LinearLayout searchLayout;
	private ImageView searchIcon;
	private EditText searchInput;
	private ImageView searchDelete;
	private TextView searchCancel;
	private View searchBgView;
	private OnSearchListener listener;
	private TextWatcher watcher;
	/**
	 * Serves both as the IME option shown on the keyboard and as the action id that triggers a
	 * search; setImeAction keeps the two in step.
	 */
	private int imeAction=EditorInfo.IME_ACTION_SEARCH;
	private View bgSearch;
	private String action;

	public SearchView(Context context) {
		super(context);
		init();
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Runs from every constructor after super, when field initializers such as imeAction have
	 * already been applied, so setSearchView starts with the search action.
	 */
	private void init() {
		View view = inflate(getContext(), R.layout.search_view, this);
		promptView = view.findViewById(R.id.prompt_parent);
		promptView.setOnClickListener(this);
		promptImageView = (ImageView) view.findViewById(R.id.prompt_search_icon);
		promptTextView = (TextView) view.findViewById(R.id.prompt_text);
		bgSearch=view.findViewById(R.id.bg_search);
		searchLayout = (LinearLayout) view.findViewById(R.id.search_parent);
		searchIcon = (ImageView) view.findViewById(R.id.search_icon);
		searchInput = (EditText) view.findViewById(R.id.input_editText);
		searchBgView = view.findViewById(R.id.search_bg);
		searchDelete = (ImageView) view.findViewById(R.id.delete);
		searchDelete.setOnClickListener(this);

		searchCancel = (TextView) view.findViewById(R.id.cancel_btn);
		searchCancel.setOnClickListener(this);
		setSearchView();
	}

	private void setSearchView() {
		searchInput.setImeOptions(imeAction);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean actionFlag = false;
				// Other editor actions return false and are left to default handling.
				if (actionId == imeAction) {
					doSearch();
					actionFlag = true;
				}
				return actionFlag;
			}
		});
		// Start in the prompt state: the prompt is visible and the input layout is gone.
		showSearchInput(false);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (watcher != null) {
					watcher.beforeTextChanged(s, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (watcher != null) {
					watcher.onTextChanged(s, start, before, count);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon shows only while there is text, and it is updated before the
				// host watcher sees the change.
				chechkDeleteIconShow(!TextUtils.isEmpty(s));
				if (watcher != null) {
					watcher.afterTextChanged(s);
				}
			}
		});
	}

	private void chechkDeleteIconShow(boolean show) {
		if (show) {
			searchDelete.setVisibility(View.VISIBLE);
		} else {
			searchDelete.setVisibility(View.GONE);
		}
	}

	/**
	 * Icon, hint, hint color and text size are each applied to both the edit field and the prompt,
	 * so the two states match; text color, below, affects only the edit field.
	 */
	public void setSearchIcon(int res) {
		searchIcon.setImageResource(res);
		promptImageView.setImageResource(res);
	}

	public void setSearchInputTextHint(int hint) {
		searchInput.setHint(hint);
		promptTextView.setText(hint);
	}

	public void setSearchInputHintTextColor(int hintCorlor) {
		searchInput.setHintTextColor(hintCorlor);
		promptTextView.setTextColor(hintCorlor);
	}

	public void setSearchInputTextColor(int color) {
		searchInput.setTextColor(color);
	}

	public void setSearchInputText(int resId) {
		searchInput.setText(resId);
	}

	public void setSearchInputText(CharSequence charSequence) {
		searchInput.setText(charSequence);
	}

	public void setSearchOnputTextSize(float size) {
		searchInput.setTextSize(size);
		promptTextView.setTextSize(size);
	}

	public void clearText() {
		searchInput.setText("");
	}

	public void setSearchBackgroundResource(int resId) {
		searchBgView.setBackgroundResource(resId);
	}

	public void setOnSearchListener(OnSearchListener listener) {
		this.listener = listener;
	}
	
	public void setTextChangedListener(TextWatcher watcher){
		this.watcher=watcher;
	}

	public void setCancleText(int text) {
		searchCancel.setText(text);
	}

	public void setCancelText(String text) {
		searchCancel.setText(text);
	}

	public void setCancelTextSize(float size) {
		searchCancel.setTextSize(size);
	}

	public void setSearchCancelTextColor(int color) {
		searchCancel.setTextColor(color);
	}

	public void setSearchCancelBackgroundResource(int resId) {
		searchCancel.setBackgroundResource(resId);
	}

	public void setDeleteIcon(int resId) {
		searchDelete.setImageResource(resId);
	}
	
	private void doSearch(){
		// Without a listener nothing happens, not even hiding the keyboard. The text is trimmed
		// first, so input "  abc " is reported as "abc" and blank input as an empty string.
		if(listener != null){
			String text=searchInput.getText().toString().trim();
			listener.onSearch(text);
			CommonUtils.hideSoftInput(getContext(), searchInput);
		}
	}
	
	public void setImeAction(int imeAction){
		this.imeAction = imeAction;
		searchInput.setImeOptions(imeAction);
	}
	
	public void setSearchInputDefaultShow(boolean show){
		showSearchInput(show);
	}
	
	/**
	 * 设置背景透明的搜索框跳转地址
	 * @param action
	 */
	public void setBgSearchAction(String action){
		// The background search area stays hidden and unclickable until this is called; after
		// that, taps run the link through ActionUtils.
		this.action=action;
		bgSearch.setVisibility(View.VISIBLE);
		bgSearch.setOnClickListener(this);
	}
	
	/**
	 * 是否显示光标
	 * @param visible
	 */
	public void setCursorVisible(boolean visible){
		searchInput.setCursorVisible(visible);
		//输入框获得焦点 光标显示 ，弹出虚拟键盘，点击输入框 再次弹出虚拟键盘
		if(!visible){
			searchInput.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Action 1 is MotionEvent.ACTION_UP: on the first finger lift the cursor comes
					// back and the listener removes itself, so this runs once per
					// setCursorVisible(false) call. Returning false lets the edit field handle the
					// touch as usual.
					if (1 == event.getAction()) {
                        searchInput.setCursorVisible(true);
                        searchInput.setOnTouchListener(null);
                    }
                    //open key board
					return false;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.prompt_parent:
			onPromptParentClick();
			break;
		case R.id.delete:
			onDeleteClick();
			break;
		case R.id.cancel_btn:
			onCancelClick();
			break;
		case R.id.bg_search:
			ActionUtils.runAction(getContext(), action);
			break;
		default:
			break;
		}
	}

	/**
	 * The listener's return value picks the state: true shows the input layout, false keeps the
	 * prompt. With no listener the click does nothing.
	 */
	private void onPromptParentClick() {
		if(listener != null){
			showSearchInput(listener.onSearchInputClick());
		}
	}

	public EditText getSearchInput() {
		return searchInput;
	}

	/**
	 * Both branches hide the soft keyboard; the input branch first moves focus to the edit field.
	 */
	private void showSearchInput(boolean show) {
		int promptViewVisibility = View.VISIBLE;
		int searchLayoutVisibility = View.GONE;
		if (show) {
			promptViewVisibility = View.GONE;
			searchLayoutVisibility = View.VISIBLE;
			searchInput.requestFocus();
			CommonUtils.hideSoftInput(getContext(), searchInput);
		} else {
			CommonUtils.hideSoftInput(getContext(), searchInput);
		}
		promptView.setVisibility(promptViewVisibility);
		searchLayout.setVisibility(searchLayoutVisibility);
	}

	private void onDeleteClick() {
		// The text is cleared first, so afterTextChanged hides the delete icon and the host
		// watcher sees the empty text before onDelete is called.
		clearText();
		if (listener != null) {
			listener.onDelete();
		}
	}

	private void onCancelClick() {
		// Cancel calls showSearchInput(true), showing the input layout, before it notifies the
		// listener.
		showSearchInput(true);
		if (listener != null) {
			listener.onCancel();
		}
	}

	/**
	 * Trimmed the same way as the text passed to onSearch.
	 */
	public String getText() {
		return searchInput.getText().toString().trim();
	}

	public interface OnSearchListener {
		boolean onSearchInputClick();

		void onSearch(String keyword);

		void onDelete();

		void onCancel();
	}
}
