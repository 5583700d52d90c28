/*
 * Empty-state placeholder made of an image, a message and a button-style text view, inflated from
 * one layout into this LinearLayout. Callers switch each part on or off and set its content
 * separately. The view keeps no state besides the three child references.
 */
package com.valrono.prirenix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;

public class NoDataView extends LinearLayout {

    private ImageView nothingImg;
    private TextView nothingText;
    private TextView noDataBtn;

    public NoDataView(Context context) {
        super(context);
        init(context);
    }

    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NoDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    /**
     * The three children are looked up once here, and every setter works on these references, so
     * all three ids must be present in the inflated layout.
     */
    private void init(Context context){
        View view = View.inflate(context, R.layout.no_data_layout, this);
        nothingImg = (ImageView) view.findViewById(R.id.nothing_imageView);
        nothingText = (TextView) view.findViewById(R.id.nothing_textView);
        noDataBtn = (TextView) view.findViewById(R.id.no_data_btn_text);

    }

    /**
     * Hides with GONE, so a hidden image frees its space in the layout.
     */
    public void setNothingImgFlag(boolean flag){
        if(flag){
            nothingImg.setVisibility(VISIBLE);
        }else{
            nothingImg.setVisibility(GONE);
        }
    }

    public void setNothingImgSrc(int resId){
        nothingImg.setImageResource(resId);
    }

    public void setNothingTextFlag(boolean flag){
        if(flag){
            nothingText.setVisibility(VISIBLE);
        }else{
            nothingText.setVisibility(GONE);
        }
    }

    public void setNothingTextContent(int resId){
        nothingText.setText(resId);
    }

    /**
     * The String and resource-id overloads both end in TextView.setText, so either one can replace
     * text set by the other.
     */
    public void setNothingTextContent(String text){
        nothingText.setText(text);
    }

    public void setNoDataBtnFlag(boolean flag){
        if(flag){
            noDataBtn.setVisibility(VISIBLE);
        }else{
            noDataBtn.setVisibility(GONE);
        }
    }

    public void setNoDataBtnText(int resId){
        noDataBtn.setText(resId);
    }

    public void setNoDataBtnText(String text){
        noDataBtn.setText(text);
    }
}
