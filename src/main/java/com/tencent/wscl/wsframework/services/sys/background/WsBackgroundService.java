/*
 * Bound Android service that receives messages through a Messenger and passes each one to a
 * ServerMessageCenter. The center is created lazily when the first message arrives and dropped in
 * onDestroy. When the center reports that it has finished, the service sends it a request whose
 * what is 260.
 */
package com.tencent.wscl.wsframework.services.sys.background;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.tencent.wscl.wsframework.services.sys.backgroundservice.ServerMessageCenter;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;

/**
 * 后台服务，用于和客户端交互
 */
public class WsBackgroundService extends Service {

	private static final String TAG = WsBackgroundService.class.getSimpleName() + " wtf";

	/**
	 * Clients reach the service only through this messenger's binder, which onBind returns.
	 */
	final Messenger messenger = new Messenger(new IncomingHandler(this));

	static class IncomingHandler extends Handler {
		/**
		 * The reference is weak so queued messages do not keep a destroyed service alive; once it
		 * is collected, messages are ignored.
		 */
		WeakReference<WsBackgroundService> serviceRef;

		IncomingHandler(WsBackgroundService service) {
			serviceRef = new WeakReference<WsBackgroundService>(service);
		}

		@Override
		public void dispatchMessage(Message msg) {
			FileLog.logInfo(TAG, "receive background msg what = " + msg.what + " arg1 = " + msg.arg1 + " arg2 = " + msg.arg2);
			WsBackgroundService service = serviceRef.get();
			if (null == service) {
				return;
			}
			// Creating the center here guarantees it exists before any message is handed to it,
			// including the very first.
			if (null == service.server) {
				service.server = new ServerMessageCenter(service.serverCallback);
			}
			service.server.onReceiveMessage(msg);
		}
	}

	private ServerMessageCenter server;

	private final ServerMessageCenter.FinishCallback serverCallback = new ServerMessageCenter.FinishCallback() {
		@Override
		public void onFinished() {
			FileLog.logInfo(TAG, "onNoServerRun()");
			Message request = Message.obtain();
			request.what = 260;
			server.sendMessage(request);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		FileLog.logDebug(TAG, "onBind");
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		FileLog.logDebug(TAG, "onCreate");

		super.onCreate();
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		FileLog.logDebug(TAG, "onStart");

		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Returns START_NOT_STICKY without calling super, so the system does not recreate the
		// service after killing it unless new start requests are pending.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		FileLog.logDebug(TAG, "onUnbind");

		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		FileLog.logDebug(TAG, "onDestroy");
		server = null;
		super.onDestroy();
	}
}
