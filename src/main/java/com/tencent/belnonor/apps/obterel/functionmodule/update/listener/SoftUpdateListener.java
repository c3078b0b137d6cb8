package com.tencent.belnonor.apps.obterel.functionmodule.update.listener;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

/**
 * 软件更新接口
 */
public interface SoftUpdateListener {
	/**
	 * @param object 软件
	 * @param status 软件状态
	 */
	public void onSoftAction(SoftItem object, int status);
	
	/**
	 * @param index 软件索引
	 */
	public void onPause(int index);
	
	/**
	 * @param index 软件索引
	 */
	public void onResume(int index);
	
	/**
	 * @param index 软件索引
	 */
	public void onStart(int index);
}
