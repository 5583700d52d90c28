/*
 * Tracks the user's level derived from credit and shows a level-up dialog when it rises above the
 * level saved in preferences. setCredit turns credit into a level and compares it with the saved
 * one; on a rise it posts a delayed task through the Handler created at class load. If the current
 * screen must not be interrupted, the task only sets shouldShowLevelUp, and a later
 * checkShowLevelUp shows the dialog. The level field is shared by both paths, and the level is
 * saved only when a dialog is shown or on the very first call.
 */
package com.valrono.prirenix.manager;

import android.app.Activity;
import android.os.Handler;

import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.activity.AlertActivity;
import com.valrono.prirenix.activity.BaseActivity;
import com.valrono.prirenix.activity.GuideActivity;
import com.valrono.prirenix.activity.LoginRegistActivity;
import com.valrono.prirenix.activity.UserLevelActivity;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Level;
import com.valrono.prirenix.utlis.PreferenceUtils;

public class CreditManager {

	private static CreditManager manager;
	
	private static Handler mHandler = new Handler() ;
	
	/**
	 * Set when a level-up was held back by the current screen; checkShowLevelUp reads it and
	 * clears it.
	 */
	private boolean shouldShowLevelUp ;
	
	/**
	 * Last level computed by setCredit, so a newer call replaces a level still waiting to be
	 * shown.
	 */
	private int level ;
	
	private CreditManager(){
		
	}
	
	public static CreditManager getInstance() {
		if (manager == null) {
			manager = new CreditManager() ;
		}
		return manager ;
	}
	
	public void setCredit(int _credit) {
		// Nothing happens, and nothing is saved, for a non-logged-in user or while the app is in
		// the background.
		if (AccountManager.getInsatnce().getAccountInfo().isLoginUser() && !CommonUtils.isBackground(PrireNixApp.INSATNCE)) {
			this.level = Level.getLevel(_credit) ;
			int oldLevel = getOldLevel(); 
			// A negative saved level means none is stored yet, so the first level is saved without
			// a dialog.
			if (oldLevel < 0) {
				saveLevel(level) ;
			} else {
				// An equal or lower level saves nothing, so the stored level never drops.
				if (level > oldLevel) {
					showLevelUp(_credit,level) ;
				}
			}
		}
	}
	
	private void showLevelUp(final int _credit,final int level) {
		// The screen is checked 1000 ms later, when the task runs, not when credit arrives.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				BaseActivity activity = PrireNixApp.INSATNCE.getCurrentActivity() ;
				if (levelNotShowNow(activity)) {
					shouldShowLevelUp = true ;
				}else {
					shouldShowLevelUp = false;
					// Saving only here means a held-back level stays unsaved, and a repeat
					// setCredit with the same level posts again.
					saveLevel(level) ;
					Level.showAddLevelDialog(activity, level) ;
				}
			}
		}, 1000) ;
		// Runs at once, before the delayed dialog.
		notifyLevelUp(_credit) ;
	}
	
	private boolean levelNotShowNow(Activity activity) {
		return activity instanceof GuideActivity 
				|| activity instanceof LoginRegistActivity 
				|| activity instanceof AlertActivity 
				|| activity instanceof UserLevelActivity
				|| PreferenceUtils.getShouldShowPostGuide(activity) ;
	}
	
	
	private void notifyLevelUp(int _credit) {
		long id = AccountManager.getInsatnce().getAccountInfo().getUserId() ;
		// If no cached info exists for the user, no update or notification happens.
		UserExtInfo info = UserController.getInstance().getData(id);
		if (info != null) {
			info.setCredit(_credit) ;
			UserController.getInstance().notifyDataSetChange();
		}
	}
	
	public void checkShowLevelUp() {
		BaseActivity activity = PrireNixApp.INSATNCE.getCurrentActivity() ;
		if (!levelNotShowNow(activity) && shouldShowLevelUp) {
			saveLevel(level) ;
			Level.showAddLevelDialog(activity, level) ;
			shouldShowLevelUp = false ;
		}
		
	}
	
	
	private int getOldLevel(){
		return PreferenceUtils.getLevel(PrireNixApp.INSATNCE) ;
	}
	
	private void saveLevel(int level) {
		PreferenceUtils.setLevel(PrireNixApp.INSATNCE, level);
	}
	
	
}
