/*
 * Keeps a list of activities so they can all be finished at once; getActivityMgr lazily creates
 * one shared instance, though the public constructor also allows separate ones.
 */
package com.valrono.prirenix.utlis;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityMgr {

	private ArrayList<Activity> arr;
	private static ActivityMgr activityMgr =null;
	
	public ActivityMgr(){
		arr = new ArrayList<Activity>();
	}
	
	public static ActivityMgr getActivityMgr(){
		if(activityMgr == null){
			activityMgr = new ActivityMgr();
		}
		return activityMgr;
	}
	
	public void clear(){
		arr.clear();
	}
	public boolean finishAll(){
		for(Activity act: arr){
			if(act != null){
				act.finish();
			}
		}
		arr.clear();
		return true;
	}
	
	public void add(Activity act){
		this.arr.add(act); 
	}
	
	public void remove(Activity act){
		this.arr.remove(act);
	}
}
