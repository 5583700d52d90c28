/*
 * One search-list row serves five kinds of entry: notes, search history, topic history,
 * suggestions, and guide-search history. Each setData overload writes the text, shows or hides the
 * delete icon, and attaches MyOnClick listeners. Each listener holds an action string built
 * through ActivityOperateAction or ControllerAction and runs it with ActionUtils. The row body and
 * the delete icon get separate actions, so one entry can both open or search and delete.
 */
package com.valrono.prirenix.component.note;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.bean.gl.RaidersHistory;
import com.valrono.prirenix.bean.search.History;
import com.valrono.prirenix.bean.search.Note;
import com.valrono.prirenix.bean.search.Topic;
import com.valrono.prirenix.controllor.RaidersController;
import com.valrono.prirenix.controllor.SearchController;
import com.valrono.prirenix.view.prirenix.PrireNixTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索列表上的item
 */
public class SearchNoteItem extends LinearLayout {
	/**
	 * Root of the row; every overload puts its main click action on it.
	 */
	private LinearLayout llytParent;
	private PrireNixTextView tvContent;
	private ImageView ivDelete;
	private ImageView ivSearch;
	/**
	 * Context passed to the constructor; it is kept for inflating the layout.
	 */
	private Context context;

	public SearchNoteItem(Context context) {
		super(context);
		init(context);
	}

	public SearchNoteItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchNoteItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("NewApi")
	public SearchNoteItem(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		View mainView = inflate(this.context, R.layout.search_note_item_layout, this);
		llytParent = (LinearLayout)mainView.findViewById(R.id.llyt_parent);
		tvContent = (PrireNixTextView)mainView.findViewById(R.id.tv_content);
		ivDelete = (ImageView)mainView.findViewById(R.id.iv_delete);
		ivSearch = (ImageView)mainView.findViewById(R.id.iv_search);
	}

	/**
	 * Note results treat their content as HTML, hide the delete icon, and open the note detail
	 * screen with the note id as "data_id".
	 */
	public void setData(Note note){
	    ivDelete.setVisibility(View.GONE);
		tvContent.setText(Html.fromHtml(note.getContent()));
		Map<String, String> params = new HashMap<>();
		params.put("data_id", String.valueOf(note.getId()));
		String action = ActivityOperateAction.getActivityActionUrl(NoteDetailActivity.class.getName(), params);
		llytParent.setOnClickListener(new MyOnClick(action));
	}

	/**
	 * 搜索：设置历史搜索记录的数据
     */
	public void setData(History history){
		// The same params map, with the history id under "extra_historyId", feeds both the
		// deleteHistory action and the doSearch action.
		tvContent.setText(Html.fromHtml(history.getContent()));
		ivDelete.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<>();
		params.put("extra_historyId", String.valueOf(history.getId()));
		String action = ControllerAction.getActionUri(SearchController.class.getName(), "deleteHistory", params);
		ivDelete.setOnClickListener(new MyOnClick(action));
		String action2 = ControllerAction.getActionUri(SearchController.class.getName(), "doSearch", params);
		llytParent.setOnClickListener(new MyOnClick(action2));
	}

	/**
	 * 搜索：设置话题搜索记录的数据
     */
	public void setData(Topic topic){
		tvContent.setText(topic.getTopic());
		ivDelete.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<>();
		// The topic id is stored under "extra_topic" and shared by the delete action and the
		// getItemTopic action.
		params.put("extra_topic", String.valueOf(topic.getId()));
		String action = ControllerAction.getActionUri(SearchController.class.getName(), "deleteTopicHistory", params);
		ivDelete.setOnClickListener(new MyOnClick(action));
		String action2 = ControllerAction.getActionUri(SearchController.class.getName(), "getItemTopic", params);
		llytParent.setOnClickListener(new MyOnClick(action2));
	}

	/**
	 * 搜索：设置联想字符串数据
     */
	public void setData(String data, int position) {
		// Of all the overloads, only the suggestion one changes the search icon's visibility; the
		// others leave it as it was.
		tvContent.setText(data);
		ivDelete.setVisibility(View.GONE);
		ivSearch.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<>();
		// Only the list position is sent, so onSuggestItemClick has to find the suggestion text
		// from its own data.
		params.put("position", String.valueOf(position));
		String action = ControllerAction.getActionUri(SearchController.class.getName(), "onSuggestItemClick", params);
		llytParent.setOnClickListener(new MyOnClick(action));
	}

	/**
	 * 攻略搜索：设置历史搜索记录的数据
	 */
	public void setData(RaidersHistory raiderHistory) {
		tvContent.setText(raiderHistory.getSearchContent());
		ivDelete.setVisibility(View.VISIBLE);

		/** 设置删除历史记录触发 */
		Map<String, String> params = new HashMap<>();
		// One map, keyed "extra_history_id", serves both the delete action and the
		// RaidersController doSearch action below.
		params.put("extra_history_id", String.valueOf(raiderHistory.getId()));
		String action = ControllerAction.getActionUri(RaidersController.class.getName(), "deleteRaidersHistoryById", params);
		ivDelete.setOnClickListener(new MyOnClick(action));

		/** 设置点击触发 */
		String action2 = ControllerAction.getActionUri(RaidersController.class.getName(), "doSearch", params);
		llytParent.setOnClickListener(new MyOnClick(action2));
	}

	/**
	 * Click listener bound to one action string; a new instance is made for each view and each
	 * setData call.
	 */
	class MyOnClick implements OnClickListener{
		private String action;

		public MyOnClick(String action){
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			// The action runs only for clicks on the row root or the delete icon; a click on a
			// view with any other id does nothing.
			switch (v.getId()){
				case R.id.llyt_parent:
					ActionUtils.runAction(getContext(), action);
					break;
				case R.id.iv_delete:
					ActionUtils.runAction(getContext(), action);
					break;
			}
		}
	}
}
