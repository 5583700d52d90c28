package com.valrono.prirenix.utlis;

import com.valrono.prirenix.bean.Message.DynamicCountBean;
import com.valrono.prirenix.controllor.MessageController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * 消息计数: 各类动态和私信的未读数取自 MessageController, 变化时通知各个监听者。
 * 私信列表的观察者通过 Observable 注册。
 */
public class MessageHelper extends Observable implements MessageController.DynamicObserver {

	private static MessageHelper helper = new MessageHelper();

	private List<OnDymicsCountChangedListenner> listenners = new ArrayList<OnDymicsCountChangedListenner>();

	private int totleDymicsCount;

	private Map<String, String> dymicMap = new HashMap<String, String>();

	private MessageHelper() {
		MessageController.getInstance().addDynamicObserver(this);
	}

	public static MessageHelper getHelper() {
		return helper;
	}

	public void addOnDymicsCountChangedListenner(OnDymicsCountChangedListenner listenner) {
		if (listenner != null && !listenners.contains(listenner)) {
			listenners.add(listenner);
			listenner.onDymicsCountChanged(totleDymicsCount, dymicMap);
		}
	}

	public void removeOnDymicsCountChangedListenner(OnDymicsCountChangedListenner listenner) {
		listenners.remove(listenner);
	}

	public void clearDynamicsCount(String key) {
		MessageController.getInstance().clearDynamicCount(key);
	}

	/**
	 * count 为变化量, 负数表示减少
	 */
	public void changePmCount(int count) {
		MessageController.getInstance().reduceDynamicCount(DynamicCountBean.KEY_PM, -count);
	}

	/**
	 * count 为变化量, 负数表示减少; 下次计数更新时总数重新取自 MessageController
	 */
	public void changeTotleCount(int count) {
		totleDymicsCount = Math.max(0, totleDymicsCount + count);
		notifyListenners();
	}

	@Override
	public void onDynamicChanged(DynamicCountBean dynamicBean) {
		totleDymicsCount = dynamicBean.getCount();
		dymicMap.clear();
		if (dynamicBean.getData() != null) {
			for (Map.Entry<String, Integer> entry : dynamicBean.getData().entrySet()) {
				dymicMap.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		notifyListenners();
	}

	private void notifyListenners() {
		for (OnDymicsCountChangedListenner listenner : listenners) {
			listenner.onDymicsCountChanged(totleDymicsCount, dymicMap);
		}
	}

	public interface OnDymicsCountChangedListenner {
		void onDymicsCountChanged(int totleDymicsCount, Map<String, String> dymicMap);
	}
}
