/*
 * A callback that registers itself with ObjectConfig under a random UUID key when built, and
 * unregisters once onSuccess or onFailed runs.
 */
package com.valrono.prirenix.controllor;

import com.valrono.prirenix.action.ObjectConfig;

import java.util.UUID;

public class OnDataCallback<T> implements ObjectConfig.Configable{
	private String key;
	
	public OnDataCallback(){
		key = UUID.randomUUID().toString();
		regist();
	}

	/**
	 * Subclasses that override this or onFailed without calling super skip the unregistration.
	 */
	public void onSuccess(T data){
		unRegist();
	}
	
	public void onFailed(int errorCode, String errorMsg){
		unRegist();
	}

	@Override
	public void regist() {
		ObjectConfig.registerObj(this);
	}

	@Override
	public void unRegist() {
		ObjectConfig.unRegisterObj(this);
	}

	@Override
	public String getConfigKey() {
		return key;
	}
}
