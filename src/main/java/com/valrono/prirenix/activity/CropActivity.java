/*
 * Lets the user crop, rotate and mirror a local image, and writes the result to an output file.
 * onCreate reads the input and output URIs from the launching Intent, reads only the image bounds,
 * and may finish early. The bitmap itself is decoded in onWindowFocusChanged once the
 * CropImageView has a size; EXIF rotation is applied there and the fitted on-screen size is
 * computed. Menu clicks switch between a crop panel with five aspect ratios and a rotate panel,
 * and boolean arrays stop repeated selections from doing anything. Rotation is animated on the
 * view itself and only applied to the pixels when the complete action encodes and saves the image,
 * then launches a success action.
 */
package com.valrono.prirenix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirenix.common.simplecropview.CropImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.controllor.GuideProcessControllor;
import com.valrono.prirenix.controllor.ImageProcessController;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.image.BitmapUtils;
import com.valrono.prirenix.utlis.storage.FileUtils;
import com.valrono.prirenix.view.guide.GuideWindow;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class CropActivity extends BaseCameraActivity {
	private static final String TAG = "CropActivity";
	// 输出文件
	private Uri outputUri;
	// 图片文件
	private Uri imgUri;
	@ViewInject(R.id.title)
	private TextView title;
	// 完成按钮
	@ViewInject(R.id.complete)
	private View completeBtn;
	// 是否启用完成按钮
	private boolean isEnable = true;
	// 菜单类型选中状态，用来避免重复点击
	private boolean[] typeSel = { false, false };
	// 菜单比例选中状态，用来避免重复点击
	private boolean[] ratioSel = { false, false, false, false, false };
	// 一屏下图片的宽
	private float displayWidth;
	// 一屏下图片的高
	private float displayHeight;
	// CropImageView的宽
	private int viewWidth;
	// CropImageView的高
	private int viewHeight;
	// 图片宽
	private int imgWidth;
	// 图片高
	private int imgHeight;
	// 图片宽的限制大小
	private int maxWidth = 1080;
	// 图片高的限制大小
	private int maxHeight = 1920;
	// 是否可以执行旋转或缩放动画
	private boolean canAnimator = true;
	// 当前缩放比例
	private float currentScale = 1;
	// 当前旋转角度
	private float currentRotation;
	// 设置图片框最小可以裁剪的大小
	private float frameSize = maxWidth / 2;
	// 旋转动画对象
	private ObjectAnimator rotateAnimator;
	// X轴缩放动画对象
	private ObjectAnimator scaleXAnimator;
	// Y轴缩放动画对象
	private ObjectAnimator scaleYAnimator;
	// 是否是第一次打开该Activity
	private boolean isFirstOpen = true;
	/**
	 * Plays the rotation and both scale animators together for animDuration; its end listener
	 * reopens canAnimator.
	 */
	private AnimatorSet animatorSet;
	/**
	 * Shared by two steps: getImageInfo uses it to fill outWidth and outHeight with a bounds-only
	 * decode, and onWindowFocusChanged reuses it with a sample size for the real decode.
	 */
	private BitmapFactory.Options options;
	// 旋转动画时间
	private long animDuration = 350;
	// 是否可以进行裁剪
	private boolean canCrop = true;
	private ProgressDialog dialog;
	// 输出文件写入是否失败
	private boolean writeFailed;
	@ViewInject(R.id.cropImageView)
	private CropImageView cropImageView;
	@ViewInject(R.id.crop_layout)
	private View cropLayout;
	@ViewInject(R.id.rotate_layout)
	private View rotateLayout;
	@ViewInject(R.id.type_crop)
	private RelativeLayout cropBtn;
	@ViewInject(R.id.type_rotate)
	private RelativeLayout rotateBtn;
	@ViewInject(R.id.btn_9_16)
	private RelativeLayout btn_9_16;
	@ViewInject(R.id.btn_3_4)
	private RelativeLayout btn_3_4;
	@ViewInject(R.id.btn_1_1)
	private RelativeLayout btn_1_1;
	@ViewInject(R.id.btn_4_3)
	private RelativeLayout btn_4_3;
	@ViewInject(R.id.btn_16_9)
	private RelativeLayout btn_16_9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_activity_layout);
		ViewUtils.inject(this);
		// initData must run first because getImageInfo reads imgUri; if the image path is missing
		// or the image is rejected, the activity finishes before any view setup.
		initData();
		boolean isSuccess = getImageInfo();
		if (!isSuccess) {
			finish();
		} else {
			// Only the crop view and the animators are prepared here; the bitmap is loaded later,
			// in onWindowFocusChanged, once the view has been measured.
			initCropView();
			initAnimtor();
		}
	}

	/**
	 * 初始化动画
	 */
	private void initAnimtor() {
		// One animator per property, all aimed at the CropImageView itself, so rotation and scale
		// change how the whole view is drawn rather than the bitmap; their values are set on each
		// click in the rotate handlers.
		rotateAnimator = new ObjectAnimator();
		rotateAnimator.setPropertyName("rotation");
		rotateAnimator.setTarget(cropImageView);
		scaleXAnimator = new ObjectAnimator();
		scaleXAnimator.setPropertyName("scaleX");
		scaleXAnimator.setTarget(cropImageView);
		scaleYAnimator = new ObjectAnimator();
		scaleYAnimator.setPropertyName("scaleY");
		scaleYAnimator.setTarget(cropImageView);
		animatorSet = new AnimatorSet();
		animatorSet.play(rotateAnimator).with(scaleXAnimator)
				.with(scaleYAnimator);
		animatorSet.setDuration(animDuration);
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Reopens the rotate buttons only after the whole animation, so clicks during the
				// 350 ms run are ignored.
				canAnimator = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * 初始化裁剪界面
	 */
	private void initCropView() {
		selectCrop();
		// This call takes effect because canCrop starts true, so the change is forwarded and the
		// frame stays off until a ratio is picked.
		setCropEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted with a 300 ms delay so the complete button has been laid out before its on-screen
		// rectangle is read.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Rect completeRect = new Rect();
				completeBtn.getGlobalVisibleRect(completeRect);
				Rect[] highLightRect = new Rect[] { completeRect };
				Bitmap tipBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.yd_qr);// 引导提示图片
				Rect tipRect = new Rect();
				// The tip image sits just below and to the left of the complete button: its right
				// edge on the button's left edge, and its top on the button's bottom.
				tipRect.right = completeRect.left;
				tipRect.top = completeRect.bottom;
				tipRect.bottom = tipRect.top + tipBitmap.getHeight();
				tipRect.left = tipRect.right - tipBitmap.getWidth();
				Bitmap closeBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.btn_cancle);// 关闭按钮图片
				Rect closeRect = GuideProcessControllor
						.getPostCloseRect2(getApplicationContext(),
								closeBitmap);// 关闭按钮位置
				GuideProcessControllor.showPostGuide(CropActivity.this,
						highLightRect, tipBitmap, tipRect, closeBitmap,
						closeRect, "guide_crop",
						new GuideWindow.OnDismissListener() {

							@Override
							public void onDismiss(boolean clickHighLight,
									boolean clickClose, int highLightIndex) {
								// Dismissing the guide any way other than the close button runs
								// the same completion path as tapping complete.
								if (!clickClose) {
									onCompleteClicked();
								}
							}
						});
			}
		}, 300);
	}

	// 点击裁剪菜单
	@OnClick(R.id.type_crop)
	public void onCropClicked(View view) {
		selectCrop();
	}

	// 点击旋转菜单
	@OnClick(R.id.type_rotate)
	public void onRotateClicked(View view) {
		selectRotate();
	}

	// 选择9:16
	@OnClick(R.id.btn_9_16)
	public void onRatio9_16Clicked(View view) {
		select9_16();
	}

	// 选择3:4
	@OnClick(R.id.btn_3_4)
	public void onRatio3_4Clicked(View view) {
		select3_4();
	}

	// 选择1:1
	@OnClick(R.id.btn_1_1)
	public void onRatio1_1Clicked(View view) {
		select1_1();
	}

	// 选择4:3
	@OnClick(R.id.btn_4_3)
	public void onRatio4_3Clicked(View view) {
		select4_3();
	}

	// 选择16:9
	@OnClick(R.id.btn_16_9)
	public void onRatio16_9Clicked(View view) {
		select16_9();
	}

	@OnClick(R.id.iv_right_rotate)
	public void onRightRotateClicked(View view) {
		if (canAnimator) {
			canAnimator = false;
			// getScale receives the angle before this turn, which gives the scale needed after it:
			// from 0 it returns the quarter-turn zoom, and from 90 it returns 1. The scale
			// keyframes run from the current scale down to 0.8 of the target and then up to the
			// target.
			float scale = getScale(currentRotation);
			float normalScale = scale * 0.8f;
			rotateAnimator.setFloatValues(currentRotation,
					currentRotation + 90);
			scaleXAnimator.setFloatValues(currentScale, normalScale, scale);
			scaleYAnimator.setFloatValues(currentScale, normalScale, scale);
			currentRotation += 90;
			currentScale = scale;
			animatorSet.start();
		}
	}

	@OnClick(R.id.iv_left_rotate)
	public void onLeftRotateClicked(View view) {
		if (canAnimator) {
			canAnimator = false;
			// Same as the right rotation but turning by -90, with the middle keyframe at 0.8 of
			// the current scale rather than of the target.
			float scale = getScale(currentRotation);
			rotateAnimator.setFloatValues(currentRotation,
					currentRotation - 90);
			scaleXAnimator.setFloatValues(currentScale, currentScale * 0.8f,
					scale);
			scaleYAnimator.setFloatValues(currentScale, currentScale * 0.8f,
					scale);
			currentRotation -= 90;
			currentScale = scale;
			animatorSet.start();
		}
	}

	/**
	 * 获取当前缩放比例
	 * 
	 * @param rotate
	 * @return
	 */
	private float getScale(float rotate) {
		// Returns 1 when the angle is an odd multiple of 90, so the next turn brings the image
		// upright. Otherwise it returns the zoom that scales the image's long side to the view's
		// other dimension after a quarter turn. Example: a 1080x1500 view showing a 1080x810 image
		// at angle 0 gives 1500 / 1080 ≈ 1.39. Negative angles also work, since -90 / 90 % 2 is
		// -1, not 0.
		float result = 1;
		if (displayWidth >= displayHeight) {
			if (rotate / 90 % 2 == 0) {// 不旋转或者旋转180度的情况下
				result = viewHeight / displayWidth;
			}
		} else {
			if (rotate / 90 % 2 == 0) {
				result = viewWidth / displayHeight;
			}
		}
		return result;
	}

	// 水平翻转
	@OnClick(R.id.iv_mirror_h)
	public void onMirrorHClicked(View view) {
		// While the image is turned by an odd multiple of 90 degrees the on-screen axes are
		// swapped, so the flag passed to mirrorImage is inverted.
		if (currentRotation / 90 % 2 == 0) {
			cropImageView.mirrorImage(true);
		} else {
			cropImageView.mirrorImage(false);
		}
	}

	// 垂直翻转
	@OnClick(R.id.iv_mirror_v)
	public void onMirrorVClicked(View view) {
		// Same axis swap as the horizontal flip, with the flags reversed.
		if (currentRotation / 90 % 2 == 0) {
			cropImageView.mirrorImage(false);
		} else {
			cropImageView.mirrorImage(true);
		}
	}

	/**
	 * 点击裁剪按钮时调用
	 */
	private void selectCrop() {
		title.setText(R.string.crop_title);
		selectBtn(cropBtn, true);
		selectBtn(rotateBtn, false);
		initCropState();
		showMenuLayout(true);
	}

	/**
	 * 设置裁剪状态，都为未触发裁剪状态
	 */
	private void initCropState() {
		// Clearing every ratio flag lets the next ratio tap apply again, even if it matches the
		// ratio chosen last time.
		for (int i = 0, len = ratioSel.length; i < len; i++) {
			ratioSel[i] = false;
		}
	}

	/**
	 * 点击旋转按钮时调用
	 */
	private void selectRotate() {
		title.setText(R.string.crop_title);
		selectBtn(cropBtn, false);
		selectBtn(rotateBtn, true);
		showMenuLayout(false);
		// 取消所有比例按钮的选中状态
		selectBtn(btn_9_16, false);
		selectBtn(btn_3_4, false);
		selectBtn(btn_1_1, false);
		selectBtn(btn_4_3, false);
		selectBtn(btn_16_9, false);
	}

	private void showMenuLayout(boolean isCrop) {
		// typeSel[0] marks the crop panel and typeSel[1] the rotate panel, and reselecting the
		// panel already shown does nothing. Switching to rotate also turns the crop frame off, so
		// getResultBitmap keeps the whole image.
		if (!typeSel[isCrop ? 0 : 1]) {
			if (isCrop) {
				cropLayout.setVisibility(View.VISIBLE);
				rotateLayout.setVisibility(View.GONE);
				typeSel[0] = true;
				typeSel[1] = false;
			} else {
				cropLayout.setVisibility(View.GONE);
				rotateLayout.setVisibility(View.VISIBLE);
				typeSel[1] = true;
				typeSel[0] = false;
				setCropEnabled(false);
			}
		}
	}

	private void setCropEnabled(boolean enabled) {
		// Forwards to the view only when the value changes; canCrop also decides in
		// getResultBitmap whether the cropped area or the whole image is saved.
		if (enabled != canCrop) {
			canCrop = enabled;
			cropImageView.setCropEnabled(enabled);
		}
	}

	/**
	 * 选择比例为9:16时，如果当前并未选择9:16则触发。 如果图片处于旋转状态，则翻转设置图片比例
	 */
	private void select9_16() {
		setCropEnabled(true);
		selectBtn(btn_9_16, true);
		selectBtn(btn_3_4, false);
		selectBtn(btn_1_1, false);
		selectBtn(btn_4_3, false);
		selectBtn(btn_16_9, false);
		// ratioSel indexes 0 to 4 stand for 9:16, 3:4, 1:1, 4:3 and 16:9, and a ratio is resent
		// only when it changes. After a quarter turn the frame is set in the swapped ratio,
		// because the rotation applies to the whole view; for example, at 90 degrees 9:16 is set
		// as 16:9.
		if (!ratioSel[0]) {
			for (int i = 0; i < ratioSel.length; i++) {
				ratioSel[i] = false;
			}
			ratioSel[0] = true;
			if (currentRotation / 90 % 2 != 0) {
				cropImageView.setCustomRatio(16, 9);
			} else {
				cropImageView.setCustomRatio(9, 16);
			}
		}
	}

	/**
	 * 选择比例为3:4时，如果当前并未选择3:4则触发。 如果图片处于旋转状态，则翻转设置图片比例
	 */
	private void select3_4() {
		setCropEnabled(true);
		selectBtn(btn_9_16, false);
		selectBtn(btn_3_4, true);
		selectBtn(btn_1_1, false);
		selectBtn(btn_4_3, false);
		selectBtn(btn_16_9, false);
		if (!ratioSel[1]) {
			for (int i = 0; i < ratioSel.length; i++) {
				ratioSel[i] = false;
			}
			ratioSel[1] = true;
			if (currentRotation / 90 % 2 != 0) {
				cropImageView.setCustomRatio(4, 3);
			} else {
				cropImageView.setCustomRatio(3, 4);
			}
		}
	}

	/**
	 * 选择比例为1:1时，如果当前并未选择1:1则触发。
	 */
	private void select1_1() {
		setCropEnabled(true);
		selectBtn(btn_9_16, false);
		selectBtn(btn_3_4, false);
		selectBtn(btn_1_1, true);
		selectBtn(btn_4_3, false);
		selectBtn(btn_16_9, false);
		if (!ratioSel[2]) {
			for (int i = 0; i < ratioSel.length; i++) {
				ratioSel[i] = false;
			}
			ratioSel[2] = true;
			// A square ratio needs no swap under rotation.
			cropImageView.setCustomRatio(1, 1);
		}
	}

	/**
	 * 选择比例为4:3时，如果当前并未选择4:3则触发。 如果图片处于旋转状态，则翻转设置图片比例
	 */
	private void select4_3() {
		setCropEnabled(true);
		selectBtn(btn_9_16, false);
		selectBtn(btn_3_4, false);
		selectBtn(btn_1_1, false);
		selectBtn(btn_4_3, true);
		selectBtn(btn_16_9, false);
		if (!ratioSel[3]) {
			for (int i = 0; i < ratioSel.length; i++) {
				ratioSel[i] = false;
			}
			ratioSel[3] = true;
			if (currentRotation / 90 % 2 != 0) {
				cropImageView.setCustomRatio(3, 4);
			} else {
				cropImageView.setCustomRatio(4, 3);
			}
		}
	}

	/**
	 * 选择比例为16:9时，如果当前并未选择16:9则触发。 如果图片处于旋转状态，则翻转设置图片比例
	 */
	private void select16_9() {
		setCropEnabled(true);
		selectBtn(btn_9_16, false);
		selectBtn(btn_3_4, false);
		selectBtn(btn_1_1, false);
		selectBtn(btn_4_3, false);
		selectBtn(btn_16_9, true);
		if (!ratioSel[4]) {
			for (int i = 0; i < ratioSel.length; i++) {
				ratioSel[i] = false;
			}
			ratioSel[4] = true;
			if (currentRotation / 90 % 2 != 0) {
				cropImageView.setCustomRatio(9, 16);
			} else {
				cropImageView.setCustomRatio(16, 9);
			}
		}
	}

	/**
	 * 设置选中状态
	 * 
	 * @param btn
	 * @param isSelect
	 */
	private void selectBtn(View btn, boolean isSelect) {
		// For a group, the selected state goes to each direct child rather than to the group
		// itself.
		if (btn instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) btn;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				group.getChildAt(i).setSelected(isSelect);
			}
		} else {
			btn.setSelected(isSelect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
			// Decoding waits for the first focus gain because the view's width and height are only
			// known after layout; isFirstOpen keeps this to a single run.
			if (hasFocus && isFirstOpen) {
				isFirstOpen = false;
				// options still holds the bounds from getImageInfo; setOption switches it to a
				// real, downsampled decode.
				setOption(imgWidth, imgHeight, options);
				Bitmap bitmap = BitmapFactory.decodeFile(imgUri.getPath(),
						options);
				ExifInterface exif = new ExifInterface(imgUri.getPath());
				int exiforientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				//对图片进行角度处理
				exifDegrees = readPictureDegree(exiforientation);
				exifTranslation = exifToTranslation(exiforientation);
				if (exifDegrees != 0 && bitmap != null) {
					bitmap = rotaingImageView(exifDegrees, bitmap);
				}
				// For 90 or 270 degrees the stored bounds are swapped so imgWidth and imgHeight
				// describe the upright image; they remain full-size values, not the sampled
				// bitmap's size.
				if ((exifDegrees / 90) % 2 != 0) {
					int temp = imgHeight;
					imgHeight = imgWidth;
					imgWidth = temp;
				}
				if (bitmap == null) {
					finish();
				} else {
					cropImageView.setImageBitmap(bitmap);
					viewWidth = cropImageView.getWidth();
					viewHeight = cropImageView.getHeight();
					// Fits the image inside the view: a relatively wider image fills the width,
					// otherwise the height does. Example: a 1080x1500 view (ratio about 1.39) and
					// a 4000x3000 image (0.75) fill the width, so displayWidth is 1080 and
					// displayHeight is 3000 * 1080 / 4000 = 810.
					float ratio = (float) viewHeight / viewWidth;
					//原图比例
					float imgRatio = (float) imgHeight / imgWidth;
					//如果原图比例比CropImageView小
					if (imgRatio < ratio) {
						//图片宽度等于CropImageView宽度
						displayWidth = viewWidth;
						//图片高度等于缩放比例*图片原高
						displayHeight = (float) imgHeight * viewWidth / imgWidth;
					} else {
						//图片高度等于CropImageView高度
						displayHeight = viewHeight;
						//图片宽度等于缩放比例*图片原宽
						displayWidth = (float) imgWidth * viewHeight / imgHeight;
					}
					setCropFrame(displayWidth, displayHeight);
				}
			}
		} catch (Exception e) {
			// Any failure here is logged and the activity is closed.
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Rotation in degrees, read from the EXIF orientation during the first decode.
	 */
	private int exifDegrees;
	/**
	 * -1 for the flipped, transposed or transversed EXIF orientations, and 1 otherwise.
	 */
	private int exifTranslation;

	/**
	 * 设置框用来裁剪最小的宽度和高度
	 */
	private void setCropFrame(float width, float height) {
		int minFrameSize;
		// Converts the 540-pixel minimum crop size (frameSize, half of maxWidth) from image pixels
		// into screen pixels along the shorter displayed side. Example: a 4000x3000 image shown at
		// 1080x810 gives 540 * 810 / 3000 = 145.8, truncated to 145 px.
		if (displayWidth >= displayHeight) {
			//如果原图比CropImageView宽，则用原图的高度比例计算裁剪框大小
			minFrameSize = (int) (frameSize * height / imgHeight);
		} else {
			//如果原图比CropImageView高，则用原图的宽度比例计算裁剪框大小
			minFrameSize = (int) (frameSize * width / imgWidth);
		}
		//设置裁剪框的最小尺寸
		cropImageView.setMinFrameSizeInPx(minFrameSize);
	}

	/**
	 * 设置BitmapFactory.Options
	 * 
	 * @param width
	 *            图片宽
	 * @param height
	 *            图片高
	 * @param options2
	 */
	private void setOption(int width, int height, BitmapFactory.Options options2) {
		// inSampleSize starts at 1 so small images decode at full size. Only the longer side is
		// checked, against 1080 for landscape and 1920 otherwise, so a square image takes the 1920
		// branch. The division is rounded to the nearest whole number: an image 4000 wide gives
		// 4000 / 1080 + 0.5 = 4.2, so 4, and one 4000 high gives 2.08 + 0.5 = 2.58, so 2.
		options2.inSampleSize = 1;
		if (width > height) {
			if (width > maxWidth) {
				options2.inSampleSize = (int) ((float) width / maxWidth + 0.5);
			}
		} else {
			if (height > maxHeight) {
				options2.inSampleSize = (int) ((float) height / maxHeight + 0.5);
			}
		}
		// Clears the bounds-only flag set in getImageInfo so that decodeFile returns pixels.
		options2.inJustDecodeBounds = false;
	}

	/**
	 * 初始化获取数据
	 */
	private void initData() {
		// 得到启动该 Activity 的 Intent
		Intent intent = getIntent();
		// A share Intent is handled by handleSend; any other launch reads both URIs from the
		// imguri and outputUri query parameters of the Intent data.
		String action = intent.getAction();
		if (Intent.ACTION_SEND.equals(action)) {
			handleSend(intent);
		} else {
			Uri uri = intent.getData();
			imgUri = Uri.parse(uri.getQueryParameter("imguri"));
			outputUri = Uri.parse(uri.getQueryParameter("outputUri"));
		}
	}

	private void handleSend(Intent intent) {
		// The output file gets a timestamp name in the crop directory, and the controller is given
		// its path and told the flow is publishing.
		outputUri = Uri.parse(FileUtils.cropFile().getPath() + "/"
				+ System.currentTimeMillis() + ".jpg");
		ImageProcessController.getInstance().setOutputUri(outputUri.getPath());
		ImageProcessController.getInstance().setIsPublish(true);
        Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared content URI is turned into a file path so it can later be decoded by path.
        String real = CommonUtils.getRealFilePath(this, uri);
        File file = new File(real);
        imgUri = Uri.fromFile(file);
	}

	/**
	 * 获取图片尺寸信息
	 * 
	 * @return 如果图片有效则返回true，无效返回false
	 */
	private boolean getImageInfo() {
		boolean isSuccess = true;
		options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without loading pixels.
		options.inJustDecodeBounds = true;
		if (imgUri != null && !TextUtils.isEmpty(imgUri.getPath())) {
			BitmapFactory.decodeFile(imgUri.getPath(), options);
			imgWidth = options.outWidth;
			imgHeight = options.outHeight;
			// An image is rejected for having either side below frameSize (540 pixels) only in
			// head-photo mode; a missing path is always rejected.
			if ((imgHeight < frameSize || imgWidth < frameSize)
					&& ImageProcessController.getInstance().isHeadPhoto()) {
				Toast.makeText(this, R.string.img_too_small, Toast.LENGTH_LONG)
						.show();
				isSuccess = false;
			}
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@OnClick(R.id.back)
	public void onBackClicked(View view) {
		finish();
	}

	@OnClick(R.id.complete)
	public void onCompleteClicked(View view) {
		onCompleteClicked();
	}

	private void onCompleteClicked() {
		if (isEnable) {
			// writeFailed is reset first and set in writeToFile's catch, so a failed save returns
			// before setting the result or running the success action.
			writeFailed = false;
			getResultBitmap();
			if (writeFailed) {
				return;
			}
			setResult(RESULT_OK);
			Map<String, String> param = new HashMap<>();
			// The action URI targets cropSuccess on ImageProcessController, with
			// SelectGameActivity's class name as the imgClickAction parameter; ActionUtils runs it
			// with this activity as the context.
			param.put("imgClickAction", SelectGameActivity.class.getName());
			String actionUri = ControllerAction.getActionUri(
					ImageProcessController.class.getName(),
					"cropSuccess", param);
			ActionUtils.runAction(this, actionUri);
		}
	}

	/**
	 * 获取编辑后的图片
	 */
	private void getResultBitmap() {
		Bitmap bitmap = null;
		// The cropped area is used only when the crop panel is active and cropping is enabled; in
		// rotate mode, or before any ratio is picked, the whole image is taken.
		if (!typeSel[1] && canCrop) {
			bitmap = cropImageView.getCroppedBitmap();
		} else {
			bitmap = cropImageView.getImageBitmap();
		}
		// The animated rotation only changed how the view was drawn, so it is applied to the
		// pixels here; currentRotation may be negative or beyond 360, and the matrix rotation
		// takes it as is.
		if (currentRotation != 0) {
			bitmap = rotaingImageView((int) currentRotation, bitmap);
		}
		byte[] data = BitmapUtils.getOriginData(bitmap);
		writeToFile(data, new File(outputUri.getPath()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showDialog() {
		if (dialog != null) {
			dialog.show();
		} else {
			dialog = new ProgressDialog(this, 0);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			String msg = getResources().getString(R.string.doing_crop);
			dialog.setMessage(msg);
			dialog.show();
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 读取照片exif信息中的旋转角度
	 * 
	 * @param exiforientation
	 *            exif方向值
	 * @return 角度
	 */
	public int readPictureDegree(int exiforientation) {
		// Maps the EXIF orientation to the turn applied on load: ROTATE_90 and TRANSPOSE give 90,
		// ROTATE_180 and FLIP_VERTICAL give 180, ROTATE_270 and TRANSVERSE give 270, and anything
		// else gives 0.
		int degree = 0;
		switch (exiforientation) {
		case ExifInterface.ORIENTATION_TRANSPOSE:
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		}
		return degree;
	}

	public int exifToTranslation(int exifOrientation) {
		int translation = 1;
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
		case ExifInterface.ORIENTATION_TRANSPOSE:
		case ExifInterface.ORIENTATION_TRANSVERSE:
			translation = -1;
		}
		return translation;
	}

	/**
	 * 旋转图片
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// Builds a new filtered bitmap through the rotation matrix; for 90 or 270 degrees its
		// width and height come out swapped.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	private void writeToFile(byte[] data, File outFile) {
		BufferedOutputStream outputStream = null;
		try {
			// The data passes through an in-memory stream and is then written into the buffered
			// file stream.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(data);

			outputStream = new BufferedOutputStream(
					new FileOutputStream(outFile));
			baos.writeTo(outputStream);

			baos.flush();
			baos.close();

			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			// Any failure sets writeFailed, which onCompleteClicked checks so that it stops before
			// reporting success.
			writeFailed = true;
			e.printStackTrace();
		} finally {
			// Closes the file stream again in case the try block exited before its own close.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
