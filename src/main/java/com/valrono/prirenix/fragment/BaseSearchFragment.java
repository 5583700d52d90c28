package com.valrono.prirenix.fragment;

import android.widget.TextView;

public class BaseSearchFragment extends BaseNoDataRefreshFragment {

    protected TextView textView;

    /** Numbers each search request, so that a reply to an older one is dropped. */
    protected int requestSeq;

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Empty by default. Subclasses override it to search for keyWord.
     */
    public void doSearch(String keyWord) {

    }

}
