/*
 * Holds process-wide static state shared between screens around login: the tab to open afterwards,
 * a result code and a current TimeFilter item. SyncEntryHelper sets the tab before starting login;
 * 0 means no tab.
 */
package com.tencent.qqpim.ui.util;

import com.tencent.belnonor.ui.object.TimeFilter;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 进入登陆界面个登陆界面的跳转关系类
 * 
 *
 */
public class UITaskManager {
	private static TimeFilter currentItem = null;
	
	private static int activityResultTask = 0;
	private static int resultCode = 0;
	/**
	 * 设置跳转目标菜单栏
	 * @param task
	 */
	public static synchronized void setTask(int task){
		Logger.d("UITaskManager", "setTask task="+task);
		activityResultTask = task;
	}
	/**
	 * 清除本地和菜单栏缓存
	 */
	public static synchronized void clearTask(){
		
		// Clears the item as well as the tab, whereas removeTask resets only the tab.
		clearCurrentItem();
		Logger.e("UITaskManager", "removeTask 这里");
		resetTask();
	}
	
	/**
	 * 删除菜单栏缓存
	 */
	public static synchronized void removeTask() {
		Logger.d("UITaskManager", "removeTask");
		resetTask();
	}
	private static void resetTask(){
		activityResultTask = 0;
	}

	
	/**
	 * Returns 0 when no tab was set, or after clearTask or removeTask.
	 */
	public static int getTask(){
		Logger.d("UITaskManager", "getTask mActivityResultTask="+activityResultTask);
		return activityResultTask;
	}
	public static void setResultCode(int code){
		resultCode = code;
	}
	public static int getResultCode(){
		return resultCode;
	}
	public static TimeFilter getCurrentItem() {
		return currentItem;
	}
	
	
	public static void clearCurrentItem() {
		currentItem = null;
	}
	
	
	public static void setCurrentItem(TimeFilter cItem) {
		currentItem = cItem;
	}
	
	
	

	
	
}
