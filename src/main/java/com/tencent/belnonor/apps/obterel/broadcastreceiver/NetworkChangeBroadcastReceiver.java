/*
 * Reacts to a broadcast by reading the Wi-Fi and mobile connection states from ConnectivityManager
 * and passing them, packed in one NetworkChangeObject, to the background service client. No state
 * is kept between broadcasts, since each call builds a fresh object. If reading fails, both states
 * become UNKNOWN and the notification is still sent.
 */
package com.tencent.belnonor.apps.obterel.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.service.background.obj.NetworkChangeObject;

/**
 * 接收网络状态改变的广播消息
 *
 */
public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = NetworkChangeBroadcastReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		new StringBuilder("onReceive :").append(intent.getAction());

		NetworkChangeObject newNetworkState = new NetworkChangeObject();
		// The reads sit in a try so that a missing service or any thrown error still ends in a
		// notification rather than aborting the receiver.
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null) {
				// The Wi-Fi state goes into previousState. A null NetworkInfo, which is returned
				// for a network type the device lacks, maps to UNKNOWN.
				newNetworkState.previousState = wifiInfo.getState();
			} else {
				newNetworkState.previousState = NetworkInfo.State.UNKNOWN;
			}

			NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo != null) {
				// The mobile state goes into currentState, with the same null-to-UNKNOWN rule.
				newNetworkState.currentState = mobileInfo.getState();
			} else {
				newNetworkState.currentState = NetworkInfo.State.UNKNOWN;
			}

		} catch (Throwable e) {
			e.printStackTrace();

			// Both fields are reset, overwriting any state already read before the failure.
			newNetworkState.previousState = NetworkInfo.State.UNKNOWN;
			newNetworkState.currentState = NetworkInfo.State.UNKNOWN;
		}

		new StringBuilder("wifi:").append(newNetworkState.previousState).append(
				" mobile:").append(newNetworkState.currentState);

		// Called once per broadcast, whatever states were gathered.
		BackgroundServiceClient.getInstance().notifyNetworkStateChange2(newNetworkState);
	}

}
