/*
 * Shows recently used emojis as one grid of PAGE_COUNT + 1 cells read from EmojiconRecentsManager:
 * real recents first, placeholders after them, and a backspace cell last. The adapter is built
 * over the same list object that flushRecents clears and refills. addRecentEmoji pushes to the
 * manager, rebuilds that list and notifies the adapter to redraw. Tap handling mirrors
 * EmojiFragment, with listeners resolved the same way in onAttach.
 */
package com.valrono.prirenix.fragment.emoji;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.prirenix.emoji_lib.EmojiAdapter;
import com.prirenix.emoji_lib.EmojiconRecents;
import com.prirenix.emoji_lib.EmojiconRecentsManager;
import com.prirenix.emoji_lib.emoji.Emojicon;
import com.valrono.prirenix.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiRecentFragment extends Fragment implements EmojiconRecents {

	private EmojiFragment.OnEmojiconClickedListener emojiconClickedListener;

	private EmojiFragment.OnEmojiconBackspaceClickedListener backspaceClickedListener;

	/**
	 * Rebuilt in place and never reassigned, so emojiAdapter keeps seeing the current contents.
	 */
	private List<Emojicon> list = new ArrayList<Emojicon>();

	private EmojiAdapter emojiAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Refilled before the adapter is built so the grid starts from the manager's current
		// recents.
		flushRecents();
		View view = inflater.inflate(R.layout.emojicon_grid, null);
		GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
		emojiAdapter = new EmojiAdapter(getActivity(), list);
		gridView.setAdapter(emojiAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Emojicon emojicon = list.get(position);
				// 20 equals EmojiFragment.PAGE_COUNT, the index of the backspace cell.
				if (position == 20) {
					backspaceClickedListener.onEmojiconBackspaceClicked(view);
				} else {
					if (emojicon.isRealEmoji()) {
						emojiconClickedListener.onEmojiconClicked(emojicon);
						// Picking a recent pushes it to the manager again and refreshes the grid.
						addRecentEmoji(getActivity(), emojicon);
					}
				}
			}
		});
		return view;
	}

	private void flushRecents() {
		flushRecents(getActivity());
	}

	private void flushRecents(Context context) {
		list.clear();
		EmojiconRecentsManager mRecentsManager = EmojiconRecentsManager.getInstance(context);
		// With 3 recents, cells 0 to 2 hold them, 3 to 19 are placeholders and 20 is backspace.
		// With more than 20 recents, only the first 20 are shown.
		for (int i = 0; i <= EmojiFragment.PAGE_COUNT; i++) {
			if (i == EmojiFragment.PAGE_COUNT) {
				Emojicon emo = Emojicon.fromChar('b');
				emo.setRealEmoji(false);
				list.add(emo);
			} else if (i < mRecentsManager.size()) {
				list.add( mRecentsManager.get(i));
			} else {
				Emojicon emo = Emojicon.fromChar('b');
				emo.setRealEmoji(false);
				list.add(emo);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Same lookup as EmojiFragment: the activity first, then the parent fragment, otherwise
		// IllegalArgumentException.
		if (activity instanceof EmojiFragment.OnEmojiconClickedListener) {
			emojiconClickedListener = (EmojiFragment.OnEmojiconClickedListener) activity;
		} else if (getParentFragment() instanceof EmojiFragment.OnEmojiconClickedListener) {
			emojiconClickedListener = (EmojiFragment.OnEmojiconClickedListener) getParentFragment();
		} else {
			throw new IllegalArgumentException(activity + " must implement interface " + EmojiFragment.OnEmojiconClickedListener.class.getSimpleName());
		}

		if (activity instanceof EmojiFragment.OnEmojiconBackspaceClickedListener) {
			backspaceClickedListener = (EmojiFragment.OnEmojiconBackspaceClickedListener) activity;
		} else if (getParentFragment() instanceof EmojiFragment.OnEmojiconBackspaceClickedListener) {
			backspaceClickedListener = (EmojiFragment.OnEmojiconBackspaceClickedListener) getParentFragment();
		} else {
			throw new IllegalArgumentException(activity + " must implement interface " + EmojiFragment.OnEmojiconBackspaceClickedListener.class.getSimpleName());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		emojiconClickedListener = null;
		backspaceClickedListener = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without the adapter, addRecentEmoji still updates the manager and the list but skips the
		// notify; the next onCreateView rebuilds from the manager anyway.
		emojiAdapter = null;
	}

	@Override
	public void addRecentEmoji(Context context, final Emojicon emojicon) {
		EmojiconRecentsManager mRecentsManager = EmojiconRecentsManager.getInstance(context);
		mRecentsManager.push(emojicon);
		flushRecents(context);
		if (emojiAdapter != null) {
			emojiAdapter.notifyDataSetChanged();
		}
	}
}
