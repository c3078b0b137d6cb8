/*
 * Groups the callbacks a background client raises; currently only changes in connection state.
 */
package com.tencent.wscl.wsframework.services.sys.background;

public interface ServerCallbacks {
	public interface ConnectionCallback {
		/**
		 * 当服务链接状态改变。
		 */
		public void onConnectionChanged(boolean connected);
	}
}
