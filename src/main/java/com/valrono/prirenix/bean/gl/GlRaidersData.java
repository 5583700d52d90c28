/*
 * Wraps a GlRaidersClassList under a random UUID key and registers itself with ObjectConfig as
 * soon as it is built, so the data can be reached through that key. getData reads without changing
 * the registration, while getDataAndUnRegist removes it before returning the data.
 */
package com.valrono.prirenix.bean.gl;

import com.valrono.prirenix.action.ObjectConfig;

import java.util.UUID;

public class GlRaidersData implements ObjectConfig.Configable {

    private String key;
    private GlRaidersClassList data;
	
	public GlRaidersData(GlRaidersClassList data){
	    // A fresh UUID per instance gives each wrapper its own key, even for the same data.
	    this.key = UUID.randomUUID().toString();
	    this.data = data;
	    regist();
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
	
	/**
	 * Leaves the data registered.
	 */
	public GlRaidersClassList getData() {
	    return data;
	}

	/**
	 * Unregisters first and then returns the data, which this object still holds afterwards.
	 */
	public GlRaidersClassList getDataAndUnRegist() {
	    unRegist();
	    return data;
	}
}
