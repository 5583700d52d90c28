/*
 * Shows a placeholder page of an image, a line of text and one button, whose content callers can
 * set before or after the view exists. Each setter writes straight to the view when it has been
 * injected, and otherwise keeps the value in a field. onCreateView then injects the views and
 * setData copies any kept values onto them.
 */
package com.valrono.prirenix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;

public class GuestEmptyFragment extends BaseStateFragment{
	public static final String EXTRA_="extra_";
	@ViewInject(R.id.empty_img)
	private ImageView imageView;
	@ViewInject(R.id.content_text)
	private TextView contentTextView;
	@ViewInject(R.id.empty_btn)
	private Button button;
	/**
	 * Pending values for the views, kept only while the setters run before onCreateView.
	 */
	private String contentText;
	private String btnText;
	private View.OnClickListener clickListener;
	/**
	 * Zero means no image was requested, so setData leaves the layout's own image in place.
	 */
	private int imageRes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.guest_empty_fragment_layout, null);
		ViewUtils.inject(this, view);
		setData();
		return view;
	}
	
	/**
	 * Applies only the values that were set: a null text or listener, or a non-positive image id,
	 * leaves the layout default unchanged.
	 */
	private void setData(){
		if(imageRes>0){
			imageView.setImageResource(imageRes);
		}
		if(contentText!=null){
			contentTextView.setText(contentText);
		}
		if(btnText!=null){
			button.setText(btnText);
		}
		if(clickListener!=null){
			button.setOnClickListener(clickListener);
		}
	}
	
	public void setImageRes(int resId){
		if(imageView!=null){
			imageView.setImageResource(resId);
		}else{
			imageRes=resId;
		}
	}
	
	public void setContentText(int resId){
		setContentText(PrireNixApp.INSATNCE.getString(resId));
	}
	
	public void setContentText(String text){
		if(contentTextView!=null){
			contentTextView.setText(text);
		}else{
			contentText=text;
		}
	}
	
	public void setButton(int text,View.OnClickListener clickListener){
		setButton(PrireNixApp.INSATNCE.getString(text), clickListener);
	}
	
	/**
	 * Before the view exists, both the text and the listener are stored, even a null listener.
	 * After it exists, a null listener keeps whatever listener the button already has.
	 */
	public void setButton(String text,View.OnClickListener clickListener){
		if(button!=null){
			button.setText(text);
			if(clickListener!=null){
				button.setOnClickListener(clickListener);
			}
		}else{
			this.btnText=text;
			this.clickListener=clickListener;
		}
	}
	
	
}
