/*
 * Fetches the current advert from the server and keeps it in two places: its JSON in preferences,
 * and its image in a file named by the advert code under the advert directory. getAdvert hands the
 * server result to checkAdvert, which compares it with getCachedAdvert and downloads the image
 * only when it is needed. hasAdvert needs both the cached record and its image file.
 * shouldShowOnAppForground adds a once-per-calendar-day check against a stored show time.
 * startAdvert opens the advert activity through an action URL that carries a key for the cached
 * advert.
 */
package com.valrono.prirenix.controllor;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.AdvertActivity;
import com.valrono.prirenix.activity.BaseActivity;
import com.valrono.prirenix.activity.GuideActivity;
import com.valrono.prirenix.activity.LoginRegistActivity;
import com.valrono.prirenix.bean.advert.Advert;
import com.valrono.prirenix.bean.advert.AdvertBean;
import com.valrono.prirenix.data.AdvertData;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.storage.FileUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告控制
 * 
 */
public class AdvertController {
	/**
	 * 广告缓存目录
	 */
	private static final String ADVERT_DIRECTORY = FileUtils.getAdvertPath().getPath();

	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private AdvertController() {
	}

	/**
	 * 获取当前广告（单独处理，不通过Controller）
	 */
	public static void getAdvert() {
		String url = CommonUrl.getCurrent();
		// The callback runs only on a response, and a failure leaves the cached advert and image
		// untouched, so a network error never clears a working advert.
		ClientUtils.get(url, new ClientUtils.RequestCallback<AdvertBean>() {

			@Override
			public void onSuccess(AdvertBean data) {
				Advert advert = data.getAdvert();
				if (advert != null) {
					// 检测数据
					checkAdvert(advert);
				} else {
					// Storing an empty string makes getCachedAdvert return null through its
					// isEmpty check, so hasAdvert turns false at once.
					PreferenceUtils.setAdvertJson(PrireNixApp.INSATNCE, "");
					// 删除图片缓存
					deleteCachedImg();
				}
			}

			@Override
			public void onFailed(int code, String message) {
				// 广告获取失败，不处理
			}
		}, AdvertBean.class);
	}

	/**
	 * 删除缓存的广告图片
	 */
	private static void deleteCachedImg() {
		FileUtils.deleteFilesByDirectory(new File(ADVERT_DIRECTORY));
	}

	/**
	 * 检测广告
	 * 
	 * @param newInfo
	 */
	private static void checkAdvert(Advert newInfo) {
		try {
			// 取出缓存的广告
			Advert cache = getCachedAdvert();
			// Anything Advert.equals does not accept, including a missing cache, takes the else
			// branch and replaces the whole cache.
			if (newInfo.equals(cache)) {
				// 广告和缓存是同一个，判断是否需要重新下载图片
				if (!hasImage(newInfo)) {
					// The same advert is only re-downloaded when its file is missing, for example
					// after a failed earlier download.
					downloadImg(newInfo);
				}
			} else {
				// 重新缓存广告数据，下载新的图片
				PreferenceUtils.setAdvertJson(PrireNixApp.INSATNCE, JSON.toJSONString(newInfo));
				deleteCachedImg();
				downloadImg(newInfo);
			}
		} catch (Exception e) {
			Log.e("AdvertController.checkAdvert", e.toString());
		}
	}

	/**
	 * 是否有图片缓存
	 * 
	 * @param certainAdvert
	 * @return
	 */
	private static boolean hasImage(Advert certainAdvert) {
		// This path must match the download target built in downloadImg, ADVERT_DIRECTORY plus
		// separator plus advert code.
		File imgFile = new File(ADVERT_DIRECTORY, certainAdvert.getAdvertCode());
		return imgFile.exists();
	}

	/**
	 * 下载广告图片
	 * 
	 * @param info
	 */
	public static void downloadImg(Advert info) {
		String url = info.getImgUrl();
		ClientUtils.downLoadFile(url, ADVERT_DIRECTORY + File.separator + info.getAdvertCode(), new ClientUtils.RequestCallback<File>() {

			@Override
			public void onSuccess(File data) {
				// 下载完毕，不作任何处理
			}

			@Override
			public void onFailed(int code, String message) {
				// 广告图片下载失败，只记录日志
				Log.e("AdvertController.downloadImg", "msg=>" + message);
			}
		});
	}

	/**
	 * 判断是否有广告（有广告数据，并且下载了图片）
	 * 
	 * @return
	 */
	public static boolean hasAdvert() {
		try {
			Advert cache = getCachedAdvert();
			// Both parts are needed: a record whose image never arrived counts as no advert.
			return cache != null && hasImage(cache);
		} catch (Exception e) {
			Log.e("AdvertController.hasAdvert", e.toString());
			return false;
		}
	}

	/**
	 * 获取缓存的广告
	 * 
	 * @return
	 */
	private static Advert getCachedAdvert() {
		try {
			String advertJson = PreferenceUtils.getAdvertJson(PrireNixApp.INSATNCE);
			if (!TextUtils.isEmpty(advertJson)) {
				return JSON.parseObject(advertJson, Advert.class);
			}
		} catch (Exception e) {
			Log.e("AdvertController.getCachedAdvert", e.toString());
		}
		return null;
	}

	/**
	 * 启动广告展示页
	 * @param param 广告展示页参数
	 */
	public static void startAdvert(Context context,Map<String, String> param) {
		if(param == null){
			param = new HashMap<String, String>();
		}
		AdvertData advertData = new AdvertData();
		advertData.setAdvert(AdvertController.getCachedAdvert());
		// Only the AdvertData key travels in the action parameters, under advert_key; the advert
		// object itself is not put in the map.
		param.put("advert_key", advertData.getConfigKey());
		
		Class<? extends Context> gc = context.getClass();
		// This is an exact class match, so a subclass of GuideActivity does not get the guide
		// flag.
		if(GuideActivity.class == gc){
			param.put("guide", "guide");
		}
		String action = ActivityOperateAction.getActivityActionUrl(AdvertActivity.class.getName(), param);
		ActionUtils.runAction(context, action);
	}

	/**
	 * 检测是否展示广告
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean shouldShowOnAppForground(BaseActivity activity) {
		// The cheap checks run first; hasAdvert, which reads preferences and the disk, runs only
		// when all the others pass.
		return activity != null && checkAdvertTime() && activity.getClass() != GuideActivity.class && activity.getClass() != AdvertActivity.class
				&& activity.getClass() != LoginRegistActivity.class && hasAdvert();
	}

	/**
	 * 判断广告展示时间（上次展示后已到新的一天）
	 * 
	 * @return
	 */
	private static boolean checkAdvertTime() {
		long currentTimeMillis = System.currentTimeMillis();
		long advertShowTime = PreferenceUtils.getAdvertShowTime(PrireNixApp.INSATNCE);
		// If no positive show time is stored, the method falls through and returns false.
		if (advertShowTime > 0) {
			Calendar current = Calendar.getInstance();
			current.setTime(new Date(currentTimeMillis));
			Calendar last = Calendar.getInstance();
			last.setTime(new Date(advertShowTime));
			// For example, a last show on day 365 of one year and now on day 1 of the next gives
			// true because the year is greater. Day 40 last and day 40 now in the same year gives
			// false. Both calendars use the default time zone.
			if (current.get(Calendar.YEAR) > last.get(Calendar.YEAR)
					|| (current.get(Calendar.YEAR) == last.get(Calendar.YEAR)
					&& current.get(Calendar.DAY_OF_YEAR) > last.get(Calendar.DAY_OF_YEAR))) {
				return true;
			}
		}
		// This is also reached when the current date is on or before the last show date, for
		// example after the clock is moved back.
		return false;
	}
}
