/*
 * Keeps a map from command id to handler, one handler per id. All four methods lock on the
 * registry instance, so registration, lookup and removal from different threads do not interleave.
 */
package com.tencent.qqpim.cloud.cmd.dispatch;

import com.tencent.qqpim.cloud.push.handler.CmdHandler;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.HashMap;
import java.util.Map;

public class GalroDorObserverRegistry {
	
	private static final String TAG = GalroDorObserverRegistry.class.getSimpleName();
	
	
	/**
	* 命令观察者注册表
	*/
	private Map<Integer, CmdHandler> observers = new HashMap<Integer, CmdHandler>();
	
	
	/**
	 * 注册
	 * 
	 * @param cmdId  cmdId
	 * @param handler handler
	 */
	public synchronized void register(int cmdId, CmdHandler handler) {
		Logger.i(TAG, "register cmdId = " + cmdId);
		if (observers == null) {
			observers = new HashMap<Integer, CmdHandler>();
		}
		// A later registration for the same id replaces the earlier one. A null handler makes
		// isRegistered return true while getObserver returns null.
		observers.put(Integer.valueOf(cmdId), handler);
	}
	
	/**
	 * 反注册
	 * 
	 * @param cmdId  cmdId
	 */
	public synchronized void unregister(int cmdId) {
		Logger.i(TAG, "unregister cmdId = " + cmdId);
		if (observers != null) {
			// Removing an id that is not registered does nothing.
			observers.remove(Integer.valueOf(cmdId));
		}
	}
	
	/**
	 * 是否已注册
	 * 
	 * @param cmdId  cmdId
	 * @return 是否已注册
	 */
	public synchronized boolean isRegistered(int cmdId) {
		if (observers == null) {
			return false;
		}
		return observers.containsKey(cmdId);
	}
	
	/**
	 * 获取
	 * 
	 * @param cmdId  cmdId
	 * @return 对应的观察者
	 */
	public synchronized CmdHandler getObserver(int cmdId) {
		Logger.i(TAG, "getBusinessObsv() cmdId = " + cmdId);
		return observers != null ? observers.get(cmdId) : null;
	}
	
}
