package com.tencent.belnonor.apps.obterel.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.belnonor.service.background.NetworkStateManager;

import network.NetworkState;

/**
 * 接收网络状态改变的广播消息
 *
 */
public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = NetworkChangeBroadcastReceiver.class
			.getSimpleName();

	/**
	 * Runs for every delivered broadcast whatever its action, building a fresh snapshot of wifi
	 * and mobile state.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		new StringBuilder("onReceive :").append(intent.getAction());

		NetworkState newNetworkState = new NetworkState();
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null) {
				newNetworkState.wifiState = wifiInfo.getState();
			} else {
				// getNetworkInfo returns null when the device lacks this network type, so UNKNOWN
				// is reported instead.
				newNetworkState.wifiState = NetworkInfo.State.UNKNOWN;
			}

			NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo != null) {
				newNetworkState.mobileState = mobileInfo.getState();
			} else {
				newNetworkState.mobileState = NetworkInfo.State.UNKNOWN;
			}

		} catch (Throwable e) {
			e.printStackTrace();

			// Both fields are reset, so a partial read never mixes with defaults.
			newNetworkState.wifiState = NetworkInfo.State.UNKNOWN;
			newNetworkState.mobileState = NetworkInfo.State.UNKNOWN;
		}

		new StringBuilder("wifi:").append(newNetworkState.wifiState).append(
				" mobile:").append(newNetworkState.mobileState);

		// Reached on every path, so listeners are notified even when reading failed.
		NetworkStateManager.getInstance().onNetworkChanged(newNetworkState);
	}

}
