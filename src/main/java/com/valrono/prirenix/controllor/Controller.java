package com.valrono.prirenix.controllor;

import android.content.Context;

import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.utlis.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据加载控制类
 * 
 * 负责管理android界面的所有数据的加载等操作。
 * 
 */
public abstract class Controller {

	/**
	 * 数据变更通知列表
	 */
	private List<DataNotifier> notifiers = new ArrayList<DataNotifier>();

	/** 应用上下文 */
	protected Context context = PrireNixApp.INSATNCE;

	/**
	 * 增加数据加载变更通知, 数据加载完成,通知View界面刷新
	 * 
	 * @param notifier
	 */
	public void  addDataNotifier(DataNotifier notifier){
		// A notifier is registered at most once, so repeated registration does not cause duplicate
		// notifications.
		if(!notifiers.contains(notifier)){
			notifiers.add(notifier);
		}
	}

	/**
	 * 通知数据变更 要求界面刷新
	 */
	public void notifyDataSetChange(){
		// Callbacks must not add or remove notifiers while this loop runs; the ArrayList iterator
		// would throw ConcurrentModificationException.
		for(DataNotifier notifier : notifiers){
			notifier.notifyDataChange();
		}
	}

	/**
	 * 删除指定的数据
	 * 
	 * @param type 数据类型
	 * @param ids  数据id
	 */
	public void deleteData(int type, long...ids){
		for(DataNotifier notifier : notifiers){
			notifier.deleteData(type, ids);
		}
	}
	
	/**
	 * 添加指定的数据
	 * 
	 * @param type 数据类型
	 * @param ids  数据id
	 */
	public void addData(int type, long...ids) {
		for (DataNotifier notifier : notifiers) {
			notifier.addData(type, ids);
		}
	}

	/**
	 * 移除数据变更通知
	 * 
	 * @param notifier
	 */
	public void removeDataNotifier(DataNotifier notifier){
		if(notifiers.contains(notifier)){
			notifiers.remove(notifier);
		}
	}

	/**
	 * 获取数据加载通知
	 * 
	 * @return
	 */
	protected List<DataNotifier> getNotifiers() {
		// Returns the live list, not a copy; changes to it affect later notifications.
		return notifiers;
	}

	/**
	 * 执行UI线程任务
	 * 
	 * @param task
	 *            任务
	 */
	public void runOnUiThread(Runnable task) {
		// Always posts, so the task runs later even when already called on the main thread.
		CommonUtils.getMainThreadHandler().post(task);
	}
	
	/**
	 * 执行Action
	 * 
	 * @param action 行为
	 */
	public void doAction(String action){
		// Runs with the application context held by this controller, not an Activity.
		ActionUtils.runAction(context, action);
	}
	
	/**
	 * 抽象方法:数据请求.XAction参数为抽象类，由实现类提供请求数据的Action对象
	 * 
	 * @param action
	 *            请求
	 * @param callback
	 *            回调
	 */
	protected abstract void getDataFromServer(XAction action,OnDataCallback callback);
}
