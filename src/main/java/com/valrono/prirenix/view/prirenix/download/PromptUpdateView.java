/*
 * Update prompt built from the prompt_update_view layout. setUpdateInfo fills the title and
 * content from an AppInfo. The progress bar also acts as the confirm button. Clicks on it or on
 * the cancel view are forwarded to the PromptUpdateListener. The host reports download progress
 * through setProgress and setMax.
 */
package com.valrono.prirenix.view.prirenix.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.appversion.AppInfo;

public class PromptUpdateView extends RelativeLayout implements View.OnClickListener {

    private TextView updateTitle;
    private TextView updateContent;
    private ProgressBar progressBar;
    private PromptUpdateListener listener;

    public PromptUpdateView(Context context) {
        super(context);
        init();
    }

    public PromptUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PromptUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PromptUpdateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The layout must contain every id looked up here, or the lookups or the click setup fail
        // with a null reference.
        inflate(getContext(), R.layout.prompt_update_view, this);
        updateTitle = (TextView) findViewById(R.id.update_title);
        updateContent = (TextView) findViewById(R.id.update_msg);
        progressBar = (ProgressBar) findViewById(R.id.ensure_update);
        findViewById(R.id.cancel_update).setOnClickListener(this);
        progressBar.setOnClickListener(this);
        // Defaults to a 0-to-100 scale until setMax changes it.
        progressBar.setMax(100);
        progressBar.setProgress(0);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set; the view passed on is the same one that was
        // clicked.
        switch (v.getId()){
            case R.id.ensure_update:
                if (listener != null) {
                    listener.onStartUpdate(findViewById(R.id.ensure_update));
                }
                break;
            case R.id.cancel_update:
                if (listener != null) {
                    listener.onCancelUpdate(findViewById(R.id.cancel_update));
                }
                break;
        }
    }

    public void setPromptUpdateListener(PromptUpdateListener listener) {
        this.listener = listener;
    }

    public void setUpdateInfo(AppInfo appInfo) {
        // A null AppInfo leaves the current title and content unchanged.
        if (appInfo != null) {
            String versionName = appInfo.getShortVersion();
            // The title string resource is formatted with the short version name.
            String title = getResources().getString(R.string.update_title, versionName);
            updateTitle.setText(title);
            updateContent.setText(appInfo.getContent());
        }
    }

    public void setProgress(int progress){
        progressBar.setProgress(progress);
    }

    public void setMax(int max){
        progressBar.setMax(max);
    }

    /**
     * Toggles the bar's selected state so its drawable can switch appearance.
     */
    public void setUpdateSelected(boolean selected){
        progressBar.setSelected(selected);
    }

    public interface PromptUpdateListener {
        void onStartUpdate(View view);
        void onCancelUpdate(View view);
    }
}
