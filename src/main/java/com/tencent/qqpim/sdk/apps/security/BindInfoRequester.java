/*
 * Queries the login state for the current account through SecurityProtectProtocol and, when the
 * reply's kind is 0, copies its name, value, flag and label into the BindInfo singleton.
 * requestBindInfoAsync does this on the normal thread pool and reports the outcome to an optional
 * Handler as a message code. requestBindInfo does it on the calling thread and returns a boolean.
 * cancel only suppresses Handler messages; the query and the BindInfo update still run.
 */
package com.tencent.qqpim.sdk.apps.security;

import com.tencent.belnonor.sdk.apps.security.SecurityProtectProtocol;
import android.os.Handler;

import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.belnonor.sdk.apps.account.AccountObjectFactory;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.model.ItemMeta;
import com.tencent.wscl.wslib.platform.Logger;
import network.NetworkChecker;

public class BindInfoRequester {
	private static final String TAG = BindInfoRequester.class.getSimpleName();
	private SecurityProtectProtocol service = null;
	/**
	 * Checked just before each Handler send and never reset, so after cancel this requester sends
	 * no further messages.
	 */
	private boolean cancelled = false;

	public BindInfoRequester() {
		service = new SecurityProtectProtocol();
	}
	
	public void cancel() {
		cancelled = true;
	}
	
	public boolean requestBindInfoAsync(final Handler handler) {
		Runnable task = new Runnable() {
			

			public void run() {
				AccInfoObject acc = AccountObjectFactory.create();
				
				ItemMeta item = service.queryLoginState(acc);
				Logger.i(TAG, "RequestBindInfor level = " + (int) item.getFlag());
				switch (item.getKind()) {
				case 0:
					Logger.i(TAG, "RequestBindInfor _RESULT_SUCC " + item.getName());
					BindInfo bindInfo = BindInfo.getInstance();
					bindInfo.setBound(true);
					bindInfo.setBindKey(item.getName());
					bindInfo.setBindToken(item.getValue());
					bindInfo.setLevel(item.getFlag());
					bindInfo.setExtraInfo(item.getLabel());
					// Kind 0 counts as bound even with an empty name, but in that case it sends
					// 36878 instead of 36877.
					if (item.getName() == null || item.getName().equals("")) {
						if (!cancelled && handler != null) {
							handler.sendEmptyMessage(36878);
						}
					} else {
						if (!cancelled && handler != null) {
							handler.sendEmptyMessage(36877);
						}
					}
					break;
				case 2:
					if (!cancelled && handler != null) {
						handler.sendEmptyMessage(36888);
					}
					break;
				default:
					if (!cancelled && handler != null) {
						handler.sendEmptyMessage(36886);
					}
					break;
				}
				
			}
			
		};
		ThreadPoolManager.getInstance().postNormal(task);
		// Always false, whatever the query gives; its result arrives only through the Handler.
		return false;
	}
	
	/**
	 * Blocks on the network. With a connection, true means kind 0 and a non-empty name.
	 */
	public boolean requestBindInfo() {
		if (NetworkChecker.isNetworkAvailable(ContextHolder.context)) {
			AccInfoObject acc = AccountObjectFactory.create();
			
			ItemMeta item = service.queryLoginState(acc);
			Logger.i(TAG, "RequestBindInfor level = " + (int) item.getFlag());
			if (item.getKind() == 0) {
				Logger.i(TAG, "RequestBindInfor _RESULT_SUCC " + item.getName());
				BindInfo bindInfo = BindInfo.getInstance();
				bindInfo.setBound(true);
				bindInfo.setBindKey(item.getName());
				bindInfo.setBindToken(item.getValue());
				bindInfo.setLevel(item.getFlag());
				bindInfo.setExtraInfo(item.getLabel());
				if (item.getName() == null || item.getName().equals("")) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
		return true;
	}

}
