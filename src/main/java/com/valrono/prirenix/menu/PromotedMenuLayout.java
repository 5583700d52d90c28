/*
 * A RelativeLayout with a main button at the bottom center that opens a popup menu of video,
 * camera and album items over a dimmed background. init adds a full-size background view and the
 * inflated menu; addMainItem must be called before layout, opening, closing or rect queries, since
 * they all use mainImageButton. Tapping the main button toggles the menu, unless an upload is
 * running, and reports id -1; item taps report the tapped view's id. isMenuOpened drives
 * visibility in onLayout, touch consumption and the toggle.
 */
package com.valrono.prirenix.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.utlis.PublishUploadHelper;
import com.valrono.prirenix.utlis.ToastUtils;

public class PromotedMenuLayout extends RelativeLayout implements View.OnClickListener {

	/**
	 * 动画参数
	 */
	private static final int ANIMATION_TIME = 300;

	private View cameraIcon;
	private View albumIcon;
	private View videoIcon;
	private View cameraText;
	private View albumText;
	private View videoText;

	/**
	 * Full-size view behind the menu that catches touches outside it while open.
	 */
	private View bgView;

	/**
	 * Built on first open or close and reused afterwards.
	 */
	private AnimationSet openMenuAnim;
	private AnimationSet closeMenuAnim;

	private AlphaAnimation menuOpenBgAnim;
	private AlphaAnimation menuCloseBgAnim;
	

	/**
	 * Set by addMainItem; null until then.
	 */
	private ImageView mainImageButton;

	private boolean isMenuOpened;

	/**
	 * Gap in pixels between the bottom edge and the main button.
	 */
	private int menuMarginBottom;

	private View menuView;

	private OnMenuItemClickListener menuListener;
	private OnMenuOpenListener openListener;
	private boolean touchOutsideCancleable;

	/**
	 * Start alpha of the close fade; only setMenuOpenBgAlpha also applies it to the background
	 * color.
	 */
	private float menuOpenBgAlpha = 0.15f ;
	
	public PromotedMenuLayout(Context context) {
		super(context);
		init() ;
	}

	public PromotedMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init() ;
	}

	public PromotedMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init() ;
	}

	public PromotedMenuLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init() ;
	}

	/**
	 * Adding order sets drawing order: background first, menu above it, and the main button from
	 * addMainItem on top.
	 */
	private void init() {
		bgView = new View(getContext());
		bgView.setVisibility(View.GONE);
		addView(bgView);
		bgView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Closes on finger lift, not on touch down.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					if (touchOutsideCancleable && isMenuOpened) {
						closeMenu() ;
					}
					
				}
				
				// Consumes every touch while open so views underneath get nothing; returns false
				// when closed.
				return isMenuOpened ;
			}
		}) ;
		
		// Inflated without a parent; onLayout sizes it to the whole view anyway.
		menuView = inflate(getContext(), R.layout.menu_layout, null);
		cameraIcon = menuView.findViewById(R.id.camera_icon);
		cameraIcon.setOnClickListener(this);
		albumIcon = menuView.findViewById(R.id.album_icon);
		albumIcon.setOnClickListener(this);
		videoIcon = menuView.findViewById(R.id.video_icon) ;
		videoIcon.setOnClickListener(this) ;
		// Video item and label are made visible whatever the layout file sets.
		videoIcon.setVisibility(View.VISIBLE);
		cameraText = menuView.findViewById(R.id.camera_text);
		albumText = menuView.findViewById(R.id.album_text);
		videoText = menuView.findViewById(R.id.video_text) ;
		videoText.setVisibility(View.VISIBLE);
		addView(menuView);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Any child other than the background and menu is placed like the main button: width 1080,
		// height 1920, button 200x200, margin 40 give left 440, top 1680, right 640, bottom 1880.
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView != bgView && childView != menuView) {
				int left = (width - mainImageButton.getMeasuredWidth()) / 2;
				int top = height - mainImageButton.getMeasuredHeight() - menuMarginBottom;
				int right = width / 2 + mainImageButton.getMeasuredWidth() / 2;
				int bottom = height - menuMarginBottom;
				childView.layout(left, top, right, bottom);
			} else {
				childView.layout(0, 0, width, height);
				// A layout pass shows the background and the menu only while the menu is open.
				childView.setVisibility(isMenuOpened ? VISIBLE : GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (menuListener != null) {
			// Reports the id of the tapped icon; labels have no listener.
			menuListener.onMenuItemClickListener(viewId,false);
		}
	}

	public void setMenuMarginBottom(int bottom) {
		this.menuMarginBottom = bottom;

	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuListener = listener;
	}

	public void setOnMenuOpenListener(OnMenuOpenListener listener) {
		this.openListener = listener;
	}
	
	public void setTouchOutsideCancleable(boolean touchOutsideCancleable) {
		this.touchOutsideCancleable = touchOutsideCancleable;
	}
	
	
	private ImageView getImageButton() {
		return new ImageView(getContext());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While open, every touch is consumed; otherwise RelativeLayout handles it.
		if (isMenuOpened) {
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	public void addMainItem(int drawable) {
		ImageView mainImageView = getImageButton();
		mainImageView.setImageResource(drawable);
		mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mainImageView);
		mainImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// During an upload only a toast shows: no toggle and no listener call.
				if (PublishUploadHelper.getInstance().isUpload()) {
					ToastUtils.showSuccess(R.string.not_be_sent_repeatedly);
				} else {
					if (isMenuOpened) {
						closeMenu();
					} else {
						openMenu();
					}
					if (menuListener != null) {
						// -1 marks the main button, sent after the toggle so isMenuOpened already
						// holds the new state.
						menuListener.onMenuItemClickListener(-1, true);
					}
				}

			}
		});
		mainImageButton = mainImageView;
	}

	public void closeMenu() {
		// Views are set to GONE before the close animations start.
		isMenuOpened = false;
		bgView.setVisibility(View.GONE);
		menuView.setVisibility(View.GONE);
		if (closeMenuAnim == null) {
			closeMenuAnim = new AnimationSet(false);
			closeMenuAnim.addAnimation(getMenuCloseScaleAnim());
			closeMenuAnim.addAnimation(getMenuCloseAlphaAnim());
			closeMenuAnim.setFillAfter(false);
		}

		if (menuCloseBgAnim == null) {
			menuCloseBgAnim = getMenuCloseBgAnim();
		}

		menuView.startAnimation(closeMenuAnim);
		bgView.startAnimation(menuCloseBgAnim);

		mainImageButton.setSelected(false);
	}

	public void openMenu() {

		isMenuOpened = true;
		if (openMenuAnim == null) {
			openMenuAnim = new AnimationSet(false);
			openMenuAnim.addAnimation(getMenuOpenScaleAnim());
			openMenuAnim.addAnimation(getMenuOpenAlphaAnim());
			openMenuAnim.setFillAfter(true);
		}

		if (menuOpenBgAnim == null) {
			menuOpenBgAnim = getMenuOpenBgAnim();
		}

		menuView.startAnimation(openMenuAnim);
		bgView.startAnimation(menuOpenBgAnim);

		// Made visible after the open animations have been started.
		bgView.setVisibility(View.VISIBLE);
		menuView.setVisibility(View.VISIBLE);

		mainImageButton.setSelected(true);
		
		if (openListener != null) {
			openListener.onMenuOpen();
		}
	}

	public void setMenuOpenBgAlpha(float menuOpenBgAlpha) {
		this.menuOpenBgAlpha = menuOpenBgAlpha ;
		// 0.15 gives 38.25, cast to 38, hex "26", color "#26000000"; 0.02 gives 5, "5", padded to
		// "05".
		String alpha = Integer.toHexString((int) (menuOpenBgAlpha*255f)) ;
		// the alpha channel needs two hex digits
		if (alpha.length() < 2) {
			alpha = "0" + alpha ;
		}
		int color = Color.parseColor("#"+alpha+"000000") ;
		bgView.setBackgroundColor(color);
	}
	
	public boolean isMenuOpened() {
		return isMenuOpened;
	}

	private AlphaAnimation getMenuOpenBgAnim() {
		// Fades to a fixed 0.8, whatever menuOpenBgAlpha is; this multiplies the alpha already in
		// the background color.
		AlphaAnimation anim = new AlphaAnimation(0f, 0.8f);
		anim.setDuration(ANIMATION_TIME);
		anim.setFillAfter(true);
		return anim;
	}

	private AlphaAnimation getMenuCloseBgAnim() {
		// menuOpenBgAlpha is read once, when closeMenu first builds this, so later
		// setMenuOpenBgAlpha calls do not change the cached close fade.
		AlphaAnimation anim = new AlphaAnimation(menuOpenBgAlpha, 0f);
		anim.setDuration(ANIMATION_TIME);
		anim.setFillAfter(true);
		return anim;
	}

	private AlphaAnimation getMenuOpenAlphaAnim() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(ANIMATION_TIME);
		alphaAnimation.setFillAfter(true);
		return alphaAnimation;
	}

	private ScaleAnimation getMenuOpenScaleAnim() {
		// Opening grows from half size around the parent's center, while closing shrinks around
		// the menu's own center.
		ScaleAnimation animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,
				ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
		animation.setDuration(ANIMATION_TIME);
		animation.setFillAfter(true);
		return animation;
	}

	private AlphaAnimation getMenuCloseAlphaAnim() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(ANIMATION_TIME);
		alphaAnimation.setFillAfter(true);
		return alphaAnimation;
	}

	private ScaleAnimation getMenuCloseScaleAnim() {
		ScaleAnimation animation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(ANIMATION_TIME);
		animation.setFillAfter(true);
		return animation;
	}


	
	public Rect getHighLightRect(){
		Rect rect = new Rect() ;
		// Screen coordinates of the visible part of the main button.
		mainImageButton.getGlobalVisibleRect(rect);
		return rect ;
	}
	
	

	
	public Rect[] getItemRects() {
        Rect rectCam = new Rect();
        cameraIcon.getGlobalVisibleRect(rectCam);
        Rect rectAlbum = new Rect();
        albumIcon.getGlobalVisibleRect(rectAlbum);
        Rect rectCamText = new Rect();
        cameraText.getGlobalVisibleRect(rectCamText);
        Rect rectAlbumText = new Rect();
        albumText.getGlobalVisibleRect(rectAlbumText);
        Rect rectVideo = new Rect() ;
        videoIcon.getGlobalVisibleRect(rectVideo) ;
        Rect rectVideoText = new Rect() ;
        videoText.getGlobalVisibleRect(rectVideoText) ;
        // Order is icon then label for video, camera and album.
        Rect[] arrays = {rectVideo,rectVideoText,rectCam,rectCamText,rectAlbum,rectAlbumText} ;
        return arrays ;
	}
	
	
	public interface OnMenuItemClickListener {
		
		/**
		 * id is the tapped view's id, or -1 when isMainButton is true.
		 */
		void onMenuItemClickListener(int id, boolean isMainButton);
	}
	
	public interface OnMenuOpenListener {
		void onMenuOpen() ;
	}

}
