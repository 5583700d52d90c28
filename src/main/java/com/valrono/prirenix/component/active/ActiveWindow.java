/*
 * Shows a promotional popup whose banner is downloaded first; the dialog appears only after the
 * file decodes into a bitmap. show builds the AlertView and sets three ways out: the close button
 * and the back key dismiss the dialog and then run the level-up check, while a tap elsewhere on
 * the content runs the recommendation's link. A successful display stores the current time in
 * preferences. The shared alertView field connects show, the download callback and dismissWindow.
 * If dismissWindow runs before the download finishes, it nulls the field and the later callback
 * shows nothing.
 */
package com.valrono.prirenix.component.active;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.activity.BaseActivity;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.manager.CreditManager;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.alertview.AlertView;
import com.valrono.prirenix.view.alertview.OnBackPressListener;

import java.io.File;

public class ActiveWindow {
	private AlertView alertView;

	public void show(final BaseActivity activity, final RecommendInfo recommendInfo) {
		alertView = new AlertView(null, null, null, null, activity, AlertView.Style.Alert, null);
		View view = LayoutInflater.from(activity).inflate(R.layout.active_window_layout, null);
		ImageView image = (ImageView) view.findViewById(R.id.active_img);
		View.OnClickListener close = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertView.dismiss();
				CreditManager.getInstance().checkShowLevelUp();
			}
		};
		view.findViewById(R.id.close).setOnClickListener(close);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the content does not dismiss the dialog; only the close button and the
				// back key do.
				ActionUtils.runAction(activity, recommendInfo.getLink());
			}
		});
		alertView.addExtViewWithBackground(view);
		alertView.setOnBackPressListener(new OnBackPressListener() {

			@Override
			public boolean onBackPress() {
				alertView.dismiss();
				CreditManager.getInstance().checkShowLevelUp();
				// Returning true marks the back press as consumed.
				return true;
			}
		});
		setImage(image, recommendInfo.getBannerImageUrl());
	}

	private void setImage(final ImageView image, String imageUrl) {
		ClientUtils.downLoadFile(imageUrl, new ClientUtils.RequestCallback<File>() {

			@Override
			public void onSuccess(File file) {
				// A null file, a failed download or an undecodable image leaves the dialog
				// unshown. After a bad decode the field is cleared, so a later showWindow or
				// dismissWindow does nothing.
				if (file != null) {
					Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
					if (bmp != null) {
						image.setImageBitmap(bmp);
						showWindow();
					} else {
						alertView = null;
					}
				}
			}

			@Override
			public void onFailed(int errorCode, String messages) {

			}
		});

	}

	private void showWindow() {
		if (alertView == null) {
			return;
		}
		alertView.show();
		// Records the display time in epoch milliseconds.
		PreferenceUtils.setShouldShowActiveWindow(PrireNixApp.INSATNCE, System.currentTimeMillis());
	}

	public void dismissWindow() {
		if (alertView != null) {
			alertView.dismiss();
			alertView = null;
		}
	}
}
