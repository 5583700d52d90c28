/*
 * An image view that loads a picture from a URL with a fallback resource, runs a stored action
 * string when clicked and can also report an event. Clicks are handled only after setAction has
 * registered the listener; setEvent supplies the level and id that onClick reads. Loading is
 * either immediate through setData, or deferred: loadImageDelay shows the placeholder and stores
 * the URL, and a later loadImage fetches it.
 */
package com.valrono.prirenix.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.component.inter.ActionView;
import com.valrono.prirenix.component.inter.EventView;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.utlis.image.picasso.Callback;
import com.valrono.prirenix.view.shapeimageview.CustomShapeImageView;

public class PictureView extends CustomShapeImageView implements View.OnClickListener, ActionView, EventView {

	private Context context;
	private String action;
	private String url;
	private ImageView.ScaleType scaleType;
	private int eventLevel;
	private String eventId;

	public PictureView(Context context) {
		super(context);
		init(context);
	}

	public PictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		this.context = context;
		// The scale type set at construction, for example from XML, is kept so a successful load
		// can restore it after an empty URL has switched the view to FIT_XY.
		scaleType = getScaleType();
	}

	@Override
	public void setAction(String action) {
		this.action = action;
		setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		ActionUtils.runAction(context, action);
		// eventLevel starts at 0, so nothing is reported until setEvent is called. Any non-zero
		// level counts here, including a negative one, as long as the id is non-empty.
		if (eventLevel != 0 && !TextUtils.isEmpty(eventId)) {
			EventHandler.instance.handleEvent(eventLevel, eventId);
		}
	}

	public void setData(String url, int defaultImage) {
		// A null or empty URL shows the default image stretched and leaves the stored url
		// untouched, so a later loadImage still fetches whatever URL was stored before.
		if (TextUtils.isEmpty(url)) {
			setScaleType(ImageView.ScaleType.FIT_XY);
			setImageResource(defaultImage);
			return;
		}
		this.url = url;
		ImageGetter.fetchBitmapAndUseDefault(context, this, url, Integer.valueOf(defaultImage), new Callback() {

			@Override
			public void onSuccess() {
				// Restores the remembered scale type. On error the scale type is left unchanged.
				setScaleType(scaleType);
			}

			@Override
			public void onError() {
			}
		});
	}

	public void loadImageDelay(String url, int defaultImage) {
		setImageResource(defaultImage);
		// The URL is stored even when empty; in that case loadImage skips the fetch and the
		// placeholder stays.
		this.url = url;
	}

	public void loadImage() {
		if (!TextUtils.isEmpty(url)) {
			ImageGetter.fetchBitmap(context, this, url);
		}
	}

	@Override
	public void setEvent(int eventLevel, String eventId) {
		this.eventLevel = eventLevel;
		this.eventId = eventId;

	}
}
