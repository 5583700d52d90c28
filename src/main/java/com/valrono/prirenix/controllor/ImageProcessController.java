/*
 * Drives an image-picking flow through a single shared controller: the album, user-background
 * album or camera entry points read mode flags and a callback key from the incoming Uri's query
 * parameters, store them in instance fields, and open the matching activity through an action URL.
 * startCrop later opens the crop screen and remembers the output Uri. cropSuccess then reads the
 * stored flags to either jump to another screen or hand the output Uri to the callback registered
 * under the stored key. The calls are expected in that order, since each step relies on fields
 * left by the one before.
 */
package com.valrono.prirenix.controllor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.AlbumActivity;
import com.valrono.prirenix.activity.CameraActivity;
import com.valrono.prirenix.activity.PublishActivity;
import com.valrono.prirenix.activity.UserBgAlbumActivity;
import com.valrono.prirenix.utlis.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片相关控制器，用于控制流程等
 * 
 *
 */
public class ImageProcessController extends Controller{
	private static final String TAG = "ImageProcessController";
	/**
	 * Created lazily by getInstance, so every caller shares one object and one set of state
	 * fields.
	 */
	private static ImageProcessController instance; 
	private ImageProcessController() {
		
	}
	/**
	 * Set by startCrop or setOutputUri and read by cropSuccess, which passes it to the callback
	 * and to the publish screen.
	 */
	private String outputUri;
	public static final String PARAM_IMG_CLICK_ACTION = "imgClickAction";
	public static final String PARAM_IMG_URI = "imguri";
	public static final String PARAM_OUTPUT_URI = "outputUri";
	
	/************funs******************/
	public static final String FUNS_START_ALBUM= "startAlbum";
	public static final String FUNS_START_USER_BG_ALBUM= "startUserBgAlbum";
	public static final String FUNS_START_CROP= "startCrop";
	public static final String FUNS_START_CAMERA = "startCamera";
	public static final String FUNS_CROP_SUCCESS = "cropSuccess";
	
	public static final String PARAM_IS_PUBLISH = "isPublish";
	public static final String PARAM_IS_HEADPHOTO = "isHeadPhoto";
	public static final String PARAM_IS_GAME_PUBLISH = "isGamePublish";
	/**
	 * Mode flags parsed from the Uri by the start methods and consulted later by cropSuccess and
	 * isHeadPhoto.
	 */
	private boolean isPublish;
	private boolean isHeadPhoto;
	private boolean isGamePublish;
	/**
	 * Key used by cropSuccess to look up the OnDataCallback in ObjectConfig; it is taken from the
	 * "callback" query parameter.
	 */
	private String callbackKey;
	
	public static final String PARAM_IS_HAVE_CONTENT = "isHaveContent";
	public static final String PARAM_IS_VIDOE_ALBUM = "isVideoAlbum";
	/**
	 * Class name of the activity startCrop opens when its own Uri has no click-action parameter.
	 */
	private String activityName;
	
	/**
	 * Kept as the raw query string rather than a boolean, because it is passed on unchanged as a
	 * parameter to the album activity.
	 */
	private String ifHaveContent;
	
	/**
	 * Returns the shared instance, building it on the first call.
	 */
	public static ImageProcessController getInstance() {
		if(instance == null) {
			instance = new ImageProcessController();
		}
		return instance;
	}
	/**
	 * 打开图片浏览器
	 * @param context
	 * @param uri
	 */
	public void startAlbum(Context context,Uri uri) {
		try {
			// Flags are reset first so a missing parameter yields false instead of a value left
			// over from an earlier flow.
			isPublish = false;
			isHeadPhoto = false;
			isGamePublish = false;
			ifHaveContent = "false";
			String isPublishStr = uri.getQueryParameter(PARAM_IS_PUBLISH);
			String isheadPhotoStr = uri.getQueryParameter(PARAM_IS_HEADPHOTO);
			String isGamePublishStr = uri.getQueryParameter(PARAM_IS_GAME_PUBLISH);
			String isVideoAlbumStr = uri.getQueryParameter(PARAM_IS_VIDOE_ALBUM);
			String isHaveContent = uri.getQueryParameter(PARAM_IS_HAVE_CONTENT);
			// Only a non-empty value is parsed; for example "isPublish=TRUE" gives true,
			// "isPublish=yes" gives false, and an absent parameter leaves the reset false.
			if(!TextUtils.isEmpty(isPublishStr)) {
				isPublish = Boolean.parseBoolean(isPublishStr);
			}
			if(!TextUtils.isEmpty(isheadPhotoStr)) {
				isHeadPhoto = Boolean.parseBoolean(isheadPhotoStr);
			}
			if(!TextUtils.isEmpty(isGamePublishStr)) {
				isGamePublish = Boolean.parseBoolean(isGamePublishStr);
			}
			if(!TextUtils.isEmpty(isVideoAlbumStr)){
				Boolean.parseBoolean(isVideoAlbumStr);
			}
			if(!TextUtils.isEmpty(isHaveContent)){
				ifHaveContent = isHaveContent;
			}
			// Stored so the later startCrop call can fall back to it; this overwrites any earlier
			// value, with null when the parameter is absent.
			activityName = uri.getQueryParameter(PARAM_IMG_CLICK_ACTION);
			callbackKey = uri.getQueryParameter("callback");
			// Only the video-album flag and the content flag reach the album activity; the other
			// flags stay in this controller.
			Map<String,String> map = new HashMap<String,String>();
			map.put(PARAM_IS_VIDOE_ALBUM, isVideoAlbumStr);
			map.put(PARAM_IS_HAVE_CONTENT, ifHaveContent);
			String actionUrl = ActivityOperateAction.getActivityActionUrl(AlbumActivity.class.getName(),map);
			ActionUtils.runAction(context,actionUrl);
		} catch (Exception e) {
			// Any failure while parsing or launching is logged with the full Uri and not rethrown,
			// so the caller gets no signal that nothing opened.
			Log.e(TAG, "startAlbum error uri :" + uri.toString(), e);
		}
	}
	/**
	 * 打开图片浏览器
	 * @param context
	 * @param uri
	 */
	public void startUserBgAlbum(Context context,Uri uri) {
		try {
			isPublish = false;
			isHeadPhoto = false;
			isGamePublish = false;
			ifHaveContent = "false";
			String isPublishStr = uri.getQueryParameter(PARAM_IS_PUBLISH);
			String isheadPhotoStr = uri.getQueryParameter(PARAM_IS_HEADPHOTO);
			String isGamePublishStr = uri.getQueryParameter(PARAM_IS_GAME_PUBLISH);
			String isVideoAlbumStr = uri.getQueryParameter(PARAM_IS_VIDOE_ALBUM);
			String isHaveContent = uri.getQueryParameter(PARAM_IS_HAVE_CONTENT);
			if(!TextUtils.isEmpty(isPublishStr)) {
				isPublish = Boolean.parseBoolean(isPublishStr);
			}
			if(!TextUtils.isEmpty(isheadPhotoStr)) {
				isHeadPhoto = Boolean.parseBoolean(isheadPhotoStr);
			}
			if(!TextUtils.isEmpty(isGamePublishStr)) {
				isGamePublish = Boolean.parseBoolean(isGamePublishStr);
			}
			if(!TextUtils.isEmpty(isVideoAlbumStr)){
				Boolean.parseBoolean(isVideoAlbumStr);
			}
			if(!TextUtils.isEmpty(isHaveContent)){
				ifHaveContent = isHaveContent;
			}
			activityName = uri.getQueryParameter(PARAM_IMG_CLICK_ACTION);
			callbackKey = uri.getQueryParameter("callback");
			Map<String,String> map = new HashMap<String,String>();
			map.put(PARAM_IS_VIDOE_ALBUM, isVideoAlbumStr);
			map.put(PARAM_IS_HAVE_CONTENT, ifHaveContent);
			// Same parsing as startAlbum; only the activity that is launched differs.
			String actionUrl = ActivityOperateAction.getActivityActionUrl(UserBgAlbumActivity.class.getName(),map);
			ActionUtils.runAction(context,actionUrl);
		} catch (Exception e) {
			Log.e(TAG, "startAlbum error uri :" + uri.toString(), e);
		}
	}

	/**
	 * 打开拍照
	 * @param context
	 * @param uri
	 */
	public void startCamera(Context context,Uri uri) {
		try {
			// Only the three mode flags and the callback key are refreshed here; activityName and
			// ifHaveContent keep whatever earlier calls set.
			isPublish = false;
			isHeadPhoto = false;
			isGamePublish = false;
			String isPublishStr = uri.getQueryParameter(PARAM_IS_PUBLISH);
			String isheadPhotoStr = uri.getQueryParameter(PARAM_IS_HEADPHOTO);
			String isGamePublishStr = uri.getQueryParameter(PARAM_IS_GAME_PUBLISH);
			if(!TextUtils.isEmpty(isPublishStr)) {
				isPublish = Boolean.parseBoolean(isPublishStr);
			}
			if(!TextUtils.isEmpty(isheadPhotoStr)) {
				isHeadPhoto = Boolean.parseBoolean(isheadPhotoStr);
			}
			if(!TextUtils.isEmpty(isGamePublishStr)) {
				isGamePublish = Boolean.parseBoolean(isGamePublishStr);
			}
			callbackKey = uri.getQueryParameter("callback");
			// The camera activity is launched with no extra parameters.
			String actionUrl = ActivityOperateAction.getActivityActionUrl(CameraActivity.class.getName(),null);
			ActionUtils.runAction(context,actionUrl);
		} catch (Exception e) {
			Log.e(TAG, "startCamera error uri :" + uri.toString(), e);
		}
	}
	/**
	 * 打开图片剪切
	 * @param context
	 * @param uri
	 */
	public void startCrop(Context context,Uri uri) {
		try {
			String clickActionStr = uri.getQueryParameter(PARAM_IMG_CLICK_ACTION);
			String imgUri = uri.getQueryParameter(PARAM_IMG_URI);
			String outUri = uri.getQueryParameter(PARAM_OUTPUT_URI);
			// Remembered so cropSuccess can report where the cropped image was written.
			this.outputUri = outUri;
			Map<String,String> map = new HashMap<String,String>();
			map.put(PARAM_IMG_URI, imgUri);
			map.put(PARAM_OUTPUT_URI, outUri);
			// An explicit click action in this Uri wins; otherwise the activity name stored by the
			// album start methods is used.
			if(!TextUtils.isEmpty(clickActionStr)) {
				activityName = clickActionStr;
			}
			String actionUrl = ActivityOperateAction.getActivityActionUrl(activityName,map);
			ActionUtils.runAction(context,actionUrl);
		} catch (Exception e) {
			Log.e(TAG, "startCrop error uri :" + uri.toString(), e);
		}
	}
	
	/**
	 * 剪切成功
	 * @param context
	 * @param uri
	 */
	public void cropSuccess(Context context,Uri uri) {
		try {
			// Publish mode skips the callback and opens the activity named in the success Uri.
			if(isPublish) {	//跳转到发布界面
				String activityName = uri.getQueryParameter(PARAM_IMG_CLICK_ACTION);
				String actionUrl = ActivityOperateAction.getActivityActionUrl(activityName,null);
				ActionUtils.runAction(context,actionUrl);
			} else {	//回调
				//发布的话，跳转到发布页面
				if(isGamePublish){
					Map<String,String> map = new HashMap<String,String>();
					map.put("extra_url", ImageProcessController.getInstance().getOutputUri());
					String actionUrl = ActivityOperateAction.getActivityActionUrl(PublishActivity.class.getName(),map);
					ActionUtils.runAction(context,actionUrl);
				}
				// The object registered under callbackKey is cast without checking; a lookup that
				// returns an object of another type throws, and the exception is caught and logged
				// below.
				OnDataCallback<String> callback = (OnDataCallback<String>)ObjectConfig.getObject(callbackKey);
				// If no callback is registered, the crop result is not delivered.
				if(callback != null) {
					callback.onSuccess(outputUri);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "startCrop error uri :" + uri.toString(), e);
		}
		
	}
	public String getOutputUri() {
		return outputUri;
	}
	/**
	 * Lets other code set the Uri that cropSuccess will deliver without going through startCrop.
	 */
	public void setOutputUri(String outputUri) {
		this.outputUri = outputUri;
	}
	/**
	 * 是否需要发布
	 * @param isPublish
	 */
	public void setIsPublish(boolean isPublish) {
		this.isPublish = isPublish;
	}
	/**
	 * 是不是需要设置头像
	 * @return
	 */
	public boolean isHeadPhoto() {
		return this.isHeadPhoto;
	}
	@Override
	protected void getDataFromServer(XAction action, OnDataCallback onDataCallback) {
		
	}
	
}
