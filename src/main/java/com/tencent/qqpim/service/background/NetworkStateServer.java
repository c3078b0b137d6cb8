/*
 * Filters network change messages (what 8210, arg1 1) and sends one on as message 0 only if its
 * new or old State differs from the last forwarded change. The first valid change is always
 * forwarded and becomes the baseline for later comparisons.
 */
package com.tencent.qqpim.service.background;

import android.net.NetworkInfo;
import android.os.Message;

import com.tencent.qqpim.service.background.model.NetworkStateChange;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;

public class NetworkStateServer extends BaseBackServer {
	/**
	 * Last forwarded change; it is replaced only when a message is actually sent.
	 */
	private NetworkStateChange lastNetworkInfo;

	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
			case 8210 : {
				switch (msg.arg1) {
					case 1 : {
						NetworkStateChange info = null;
						// A wrong obj type or a null obj ends handling without touching the
						// baseline.
						try {
							info = (NetworkStateChange) msg.obj;
						} catch (Exception ex) {
							ex.printStackTrace();
							break;
						}
						if (info == null) {
							break;
						}
						// only forward the state when it differs from the last one
						if (lastNetworkInfo != null) {
							// Example: if the last change was DISCONNECTED to CONNECTED, an
							// identical pair is dropped, while CONNECTED to DISCONNECTED differs
							// and is sent.
							boolean isSameNewState = isSameState(lastNetworkInfo.newState, info.newState);
							boolean isSameOldState = isSameState(lastNetworkInfo.oldState, info.oldState);
							if (!isSameNewState || !isSameOldState) {
								lastNetworkInfo = info;
								sendWithObject(0, lastNetworkInfo);
							}
						} else {
							lastNetworkInfo = info;
							sendWithObject(0, lastNetworkInfo);
						}
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * A null on either side counts as different, so a change with a missing state is always
	 * forwarded.
	 */
	private boolean isSameState(NetworkInfo.State state1, NetworkInfo.State state2) {
		if (state1 == null || state2 == null) {
			return false;
		}
		return state1 == state2;
	}
}
