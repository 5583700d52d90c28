/*
 * Reports analytics events to the point URL as multipart POST requests. The public handleEvent
 * overloads filter each event by the global handleLevel and by shouldHandEvent, and replace null
 * params with an empty map. The private overload then posts the form built by getParams and passes
 * success or failure to an optional callback. init supplies the application context that getParams
 * later hands to AppInfo and Identify.
 */
package com.valrono.prirenix.appstate.Event;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.valrono.prirenix.account.AccountInfo;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.device.AppInfo;
import com.valrono.prirenix.device.DeviceInfo;
import com.valrono.prirenix.device.DeviceInfoBuilder;
import com.valrono.prirenix.device.Identify;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.HashMap;
import java.util.Map;

public class EventHandler
{
	public static final int LEVEL_NECESSARY = 1;
	public static final int LEVEL_POSSIBLE = 2;
	
	public static EventHandler instance = new EventHandler();
	
	private Context context;
	
	private static final String PRODUCTID = "PrireNix";
	
	/**
	 * An event passes when its level is less than or equal to this value. The default
	 * LEVEL_POSSIBLE (2) admits levels 1 and 2, while setting LEVEL_NECESSARY (1) drops level-2
	 * events.
	 */
	private static int handleLevel = LEVEL_POSSIBLE;
	
	public void init(Context context)
	{
		this.context = context.getApplicationContext();
	}
	
	public static void setHanlderLevel(int level)
	{
		handleLevel = level;
	}
	
	/**
	 * Returns true when the account info is available or the id is neither ONLINE nor OFFLINE.
	 * Without an available account, only those two ids are dropped; for example, "logout" still
	 * passes.
	 */
	private static boolean shouldHandEvent(String eventId)
	{
		return
				AccountManager.getInsatnce().getAccountInfo().isAvailable()
				||
				!(EventCode.OFFLINE.equals(eventId) ||
				EventCode.ONLINE.equals(eventId));
	}
	
	public void handleEvent(ClientUtils.RequestCallback callback, int eventLevel, String eventId, Map<String, Object> params)
	{
		if (shouldHandEvent(eventId) && eventLevel <= handleLevel)
		{
			if (params == null)
			{
				params = new HashMap<String, Object>();
			}
			handleEvent(callback, eventId, params);
		}
	}
	
	public void handleEvent(int eventLevel, String eventId, Map<String, Object> params)
	{
		handleEvent(null, eventLevel, eventId, params);
	}
	
	public void handleEvent(int eventLevel, String eventId)
	{
		handleEvent(null, eventLevel, eventId);
	}
	
	/**
	 * The same check runs again inside the four-argument overload, together with the level test
	 * and the null-params default.
	 */
	public void handleEvent(ClientUtils.RequestCallback callback, int eventLevel, String eventId)
	{
		if (shouldHandEvent(eventId))
		{
			handleEvent(callback, eventLevel, eventId, null);
		}
	}
	
	/**
	 * Any exception thrown while building the params or starting the post is swallowed, and the
	 * caller's callback is not told.
	 */
	private void handleEvent(final ClientUtils.RequestCallback callback, final String eventId, Map<String, Object> params)
	{
		try
		{
			Log.i("EventHandler", "=====handleEvent======="+eventId);
			// The anonymous callback only logs each outcome and forwards it, so a null callback
			// makes the request fire-and-forget.
			ClientUtils.post(CommonUrl.getPrireNixPoint(), getParams(eventId, params), new ClientUtils.RequestCallback<CommonBean>()
			{
				@Override
				public void onSuccess(CommonBean commonBean)
				{
					Log.i("EventHandler", "=====handleEvent=====onSuccess=="+eventId);
					if (callback != null)
					{
						callback.onSuccess(commonBean);
					}
				}
				
				@Override
				public void onFailed(int errorCode, String errorDes)
				{
					Log.i("EventHandler", "=====handleEvent=====Failed== code = "+errorCode);
					if (callback != null)
					{
						callback.onFailed(errorCode, errorDes);
					}
				}
			}, CommonBean.class);
		}
		catch (Exception ex)
		{
			// 事件上报失败时忽略
		}
	}
	
	private RequestParams getParams(String eventId, Map<String, Object> params)
	{
		RequestParams requestParams = ParameterUtils.getEventParams();
		// If the entity returned here is not a MultipartEntity, this cast throws
		// ClassCastException, which the catch in the private handleEvent absorbs.
		MultipartEntity multipartEntity = (MultipartEntity) requestParams.getEntity();
		multipartEntity.addPart("eventId", getBody(eventId));
		multipartEntity.addPart("productId", getBody(PRODUCTID));
		
		//渠道
		AppInfo appInfo = AppInfo.getAppInfo(context);
		String channel = appInfo.getChannel();
		if (channel == null)
		{
			// A null channel becomes an empty string so the channelId part always receives a
			// string value.
			channel = "";
		}
		multipartEntity.addPart("channelId", getBody(channel));
		//设备标识
		String deviceIdentify = Identify.getIdentify(context);
		multipartEntity.addPart("deviceId", getBody(deviceIdentify));
		//userId
		AccountInfo accountInfo = AccountManager.getInsatnce().getAccountInfo();
		multipartEntity.addPart("userId", getBody(String.valueOf(accountInfo.getUserId())));
		//userType
		int userType = accountInfo.isLoginUser() ? 0 : -1;
		multipartEntity.addPart("userType", getBody(String.valueOf(userType)));

		DeviceInfo deviceInfo = DeviceInfoBuilder.getDeviceInfo();
		//生产厂商
		multipartEntity.addPart("manufacturer", getBody(deviceInfo.getManufacturer()));
		//设备型号
		multipartEntity.addPart("model", getBody(deviceInfo.getModel()));
		//版本信息
		multipartEntity.addPart("osVersion", getBody(deviceInfo.getVersion()));
		//参数
		String jsonParams = JSON.toJSONString(params);
		// fastjson serializes the map, so the empty default map from the public overloads is sent
		// as "{}".
		multipartEntity.addPart("params", getBody(jsonParams));
		Log.i("EventHandler", "=====params======="+jsonParams);
		return requestParams;
	}
	
	private StringBody getBody(String stringBody)
	{
		// Any exception from the StringBody constructor is logged, and null is returned in place
		// of a body.
		StringBody body = null;
		try
		{
			body = new StringBody(stringBody);
		}
		catch (Exception ex)
		{
			Log.i("EventHandler", "Failed to get StringBody!", ex);
		}
		return body;
	}
	
}
