/*
 * A background service owns one SharkNetworkClient and exposes it to bound callers through a
 * binder that wraps the service. onCreate runs startShark, which builds a client, writes
 * environment flags and the server address into the static SharkEnvConfig, initialises the client
 * with them, and then may request a cloud command and switch the half long connection.
 * setCallback, getNetworkInfo and releaseShark create a client when none exists, while the send
 * methods use the field directly and so rely on onCreate having run first. onStartCommand returns
 * START_STICKY, so the system may recreate the service after killing it.
 */
package com.tencent.qqpim.common.sharknetwork.proxy;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.protocol.data.struct.SharkRequestBody;
import com.tencent.qqpim.common.config.entity.cloudcmd.CloudCmdConfig;
import com.tencent.qqpim.common.config.global.GlobalParams;
import com.tencent.qqpim.common.sharknetwork.client.SharkCallback;
import com.tencent.qqpim.common.sharknetwork.client.SharkNetworkClient;
import com.tencent.qqpim.common.sharknetwork.client.SharkNetworkClientImpl;
import com.tencent.qqpim.common.sharknetwork.client.SharkResponseCallback;
import bratetec.AppContextHolder;
import com.tencent.qqpim.sdk.config.env.AppEnvironment;
import com.tencent.qqpim.sdk.config.env.EnvUtils;
import com.tencent.qqpim.service.background.BackgroundTaskManager;
import com.tencent.wscl.wslib.platform.Logger;

import pelmelix.common.f.h_2;

public class BelnoNorSharkService extends Service {

	private final static String TAG = BelnoNorSharkService.class.getSimpleName();

	/**
	 * The one client that every method below reads; startShark replaces it with a new instance
	 * each time it runs.
	 */
	private SharkNetworkClient sharkClient;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i(TAG, "onCreate()");
		startShark();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i(TAG, "onStartCommand()");
        // START_STICKY lets the system restart the service after it is killed for memory.
        return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.i(TAG, "onBind()");
		// A new binder is built on every bind, each holding this service instance.
		return new BelnoNorSharkBinder(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void startShark() {
		Logger.i(TAG, "doShark()");
		// Initialisation below always runs on this new instance, so any client made earlier by
		// setCallback or getNetworkInfo is replaced.
		sharkClient = new SharkNetworkClientImpl();
		// The application context from AppContextHolder is passed on, not this service.
		initEnvSharkNetwork(AppContextHolder.context);
		requestGalroDor2();
	}

	public void releaseShark() {
		// A client is created here when none exists, so release is always called on a non-null
		// instance.
		if (sharkClient == null) {
			sharkClient = new SharkNetworkClientImpl();
		}
		sharkClient.release();
	}

	private void initEnvSharkNetwork(Context context) {
		Logger.i(TAG, "initEnvSharkNetWork()");
		// The address is stored in SharkEnvConfig so the init call below reads the same value.
		SharkEnvConfig.serverAddress = ((AppEnvironment) AppEnvironment.getInstance())
				.getServerAddress();
		// The two flags are always set to opposite values, chosen by EnvUtils.isReleaseEnv.
		if (EnvUtils.isReleaseEnv()) {
			Logger.i(TAG, "release env");
			SharkEnvConfig.releaseEnv = true;
			SharkEnvConfig.debugEnv = false;
		} else {
			Logger.i(TAG, "debug env");
			SharkEnvConfig.releaseEnv = false;
			SharkEnvConfig.debugEnv = true;
		}
		// The proxy is cleared on every start.
		SharkEnvConfig.proxy = null;
		h_2.a(SharkEnvConfig.serverAddress);
		// Receives exactly the address and flags written just above.
		sharkClient.init(context, SharkEnvConfig.serverAddress,
				SharkEnvConfig.releaseEnv, SharkEnvConfig.debugEnv);
	}

	private void requestGalroDor2() {
		CloudCmdConfig cmdConfig = GlobalParams.getInstance().getGalroDorConfig();
		// The command is only requested, and the half long connection only toggled, when the
		// configured name matches cloud_quavavex_3_0, ignoring case. Any other name leaves the
		// connection state untouched.
		if (cmdConfig.cmdName.equalsIgnoreCase("cloud_quavavex_3_0")) {
			Logger.i(TAG, "requestGalroDor() GlobalParams.CLOUD_CMD_3_0");
			BackgroundTaskManager.getInstance().requestGalroDor(null, 8213);
			// A true halfConnection opens the connection and false closes it, so either way its
			// state is set explicitly.
			if (cmdConfig.halfConnection) {
				Logger.i(TAG, "openSharkNetworkHalfLongConnection");
				BackgroundTaskManager.getInstance().openHalfLongConnection();
			} else {
				BackgroundTaskManager.getInstance().closeHalfLongConnection();
			}
		}
	}

	/**
	 * setCallback
	 * 
	 * @param callback
	 *            callback
	 */
	public void setCallback(SharkCallback callback) {
		// A client made here is replaced by the next startShark, so the callback must be set again
		// after that.
		if (sharkClient == null) {
			sharkClient = new SharkNetworkClientImpl();
		}
		sharkClient.setCallback(callback);
	}

	/**
	 * getNetworkInfo
	 * 
	 * @return SharkNetwork getNetworkInfo
	 */
	public String getNetworkInfo() {
		if (sharkClient == null) {
			sharkClient = new SharkNetworkClientImpl();
		}
		// When the client is made here, init has not been called on it.
		return sharkClient.getNetworkInfo();
	}

	/**
	 * sendRequest
	 * 
	 * @param sharkRequestBody
	 *            body
	 * @param sharkResponseBody
	 *            body
	 * @param callback
	 *            callback
	 */
	public void sendRequest(int cmdId, int proto_version,
			SharkRequestBody sharkRequestBody, SharkRequestBody sharkResponseBody,
			SharkResponseCallback callback) {
		// No null check; the client from onCreate must exist, or this throws NullPointerException.
		sharkClient.sendRequest(cmdId, proto_version, sharkRequestBody, sharkResponseBody, callback);
	}

	/**
	 * sendRequestWithTimeout
	 */
	public void sendRequestWithTimeout(final int cmdId, final SharkRequestBody sharkRequestBody,
			final SharkRequestBody st, final SharkResponseCallback callback, final long timeout) {
		// All arguments, the timeout included, go to the client unchanged, so its unit is whatever
		// the client expects.
		sharkClient.sendRequestWithTimeout(cmdId, sharkRequestBody, st, callback, timeout);
	}

	/**
	 * sendRequestBatch
	 * 
	 * @param sharkRequestBody
	 *            body
	 * @param sharkResponseBody
	 *            body
	 * @param callback
	 *            callback
	 */
	public void sendRequestBatch(int cmdId, int proto_version,
			SharkRequestBody sharkRequestBody, SharkRequestBody sharkResponseBody,
			SharkResponseCallback callback) {
		// Same pass-through as sendRequest, using the client's batch call.
		sharkClient.sendRequestBatch(cmdId, proto_version, sharkRequestBody, sharkResponseBody, callback);
	}

	/**
	 * sendSimpleRequest
	 */
	public void sendSimpleRequest(final int cmdId, final SharkRequestBody sharkRequestBody,
			final SharkResponseCallback callback) {
		// Takes only a command id, a request body and a callback, with no protocol version or
		// response body.
		sharkClient.sendSimpleRequest(cmdId, sharkRequestBody, callback);
	}

}
