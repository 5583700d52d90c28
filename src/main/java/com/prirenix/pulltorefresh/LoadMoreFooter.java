package com.prirenix.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer of the load-more lists, and their load-more state. It shows "loading" while a page
 * loads, "failed, tap to retry" after a failed load, and "no more" at the end only when footer
 * always-show is on; otherwise it has no height. The list asks startLoad() when its end comes
 * into view.
 */
public class LoadMoreFooter extends LinearLayout {

	public final ImageView noMoreDataImageView;
	public final TextView loadMoreTextView;
	private final ProgressBar progressBar;
	private final LinearLayout content;

	private boolean enable = true;
	private boolean hasMore = true;
	private boolean loading;
	private boolean failed;
	private boolean alwaysShow;

	/**
	 * retry runs when the failed footer is tapped; it should start a load the way reaching the end
	 * does.
	 */
	public LoadMoreFooter(Context context, final Runnable retry) {
		super(context);
		setOrientation(VERTICAL);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		content.setPadding(padding, padding, padding, padding);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		noMoreDataImageView = new ImageView(context);
		loadMoreTextView = new TextView(context);
		loadMoreTextView.setTextColor(Color.GRAY);
		loadMoreTextView.setPadding(padding / 2, 0, 0, 0);
		content.addView(progressBar);
		content.addView(noMoreDataImageView);
		content.addView(loadMoreTextView);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (failed) {
					failed = false;
					hasMore = true;
					retry.run();
				}
			}
		});
		update();
	}

	/**
	 * Returns true and marks a load as running when one may start now.
	 */
	public boolean startLoad() {
		if (!enable || !hasMore || loading || failed) {
			return false;
		}
		loading = true;
		update();
		return true;
	}

	public void complete(boolean hasMore, boolean success) {
		loading = false;
		this.hasMore = hasMore;
		failed = !success;
		update();
	}

	/**
	 * Ends the running load and keeps whether more may follow.
	 */
	public void complete() {
		complete(hasMore, true);
	}

	public void reset() {
		complete(true, true);
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
		update();
	}

	public void setAlwaysShow(boolean alwaysShow) {
		this.alwaysShow = alwaysShow;
		update();
	}

	private void update() {
		boolean noMore = !hasMore && !failed;
		content.setVisibility(enable && (loading || failed || (noMore && alwaysShow)) ? VISIBLE : GONE);
		progressBar.setVisibility(loading ? VISIBLE : GONE);
		noMoreDataImageView.setVisibility(noMore ? VISIBLE : GONE);
		content.setClickable(failed);
		if (loading) {
			loadMoreTextView.setText("加载中…");
		} else if (failed) {
			loadMoreTextView.setText("加载失败，点击重试");
		} else if (noMore) {
			loadMoreTextView.setText("没有更多了");
		}
	}
}
