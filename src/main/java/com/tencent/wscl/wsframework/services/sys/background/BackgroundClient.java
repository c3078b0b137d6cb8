/*
 * Client end of messaging with background servers under a single app id. Outgoing messages get
 * that id in what and are passed to WsBackground. Incoming messages arrive on localMessenger,
 * whose handler sends id 4096 to handleFrameMessage and any other id to the ServerMessageHandler
 * stored for it in handlers. A ServiceConnection sets serverMessenger when a service connects and
 * clears it on disconnect.
 */
package com.tencent.wscl.wsframework.services.sys.background;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.SparseArray;

import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;

/**
 * 1.监听WsBackgroundService状态
 * 2.WsBackgroundService服务接受消息进行分发。
 */
public class BackgroundClient implements ServerCallbacks {

	protected BackgroundClient() {

	}

	private WsBackground background = null;
	private int appId = -1;

	/**
	 * Called by WsBackground when the client is registered under its app id.
	 */
	final void bind(WsBackground background, int appId) {
		this.background = background;
		this.appId = appId;
	}

	/**
	 * Receives on the main thread what this app's server sent back.
	 */
	protected void handleBackgroundMessage(Message msg) {
	}

	/**
	 * Hands the message to this app's server on the background thread; false before the client is
	 * registered or while the background is not started.
	 */
	protected boolean sendMessageToServer(Message msg) {
		// background stays null until bind runs, so any send before registration returns false
		// here.
		if (background == null) {
			FileLog.logError("WsBackground", "sendMessageToServer client not registered");
			return false;
		}
		// Overwrites whatever what value the caller set with this client's app id.
		msg.what = appId;
		return background.sendToServer(msg);
	}

	protected boolean sendMessageToServer(int arg1) {
		Message msg = Message.obtain();
		msg.arg1 = arg1;
		return sendMessageToServer(msg);
	}

	protected boolean sendMessageToServer(int arg1, Object obj) {
		Message msg = Message.obtain();
		msg.arg1 = arg1;
		msg.obj = obj;
		return sendMessageToServer(msg);
	}

	protected boolean sendMessageToServer(int arg1, int arg2, Object obj) {
		Message msg = Message.obtain();
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		return sendMessageToServer(msg);
	}

	/**
	 * Keyed by app id; dispatchMessage looks handlers up here, and a message whose id has no entry
	 * is dropped silently.
	 */
	private final SparseArray<ServerMessageHandler> handlers = new SparseArray<ServerMessageHandler>();
	private Context context = null;
	private Context bindContext = null;
	private ConnectionCallback connectionCallback = null;

	private boolean bound = false;
	private Messenger serverMessenger;

	static class ClientHandler extends Handler {
		/**
		 * The reference is weak so that queued messages do not keep the client reachable; once the
		 * client is collected, messages are ignored.
		 */
		WeakReference<BackgroundClient> clientRef;

		ClientHandler(BackgroundClient client) {
			clientRef = new WeakReference<BackgroundClient>(client);
		}

		@Override
		public void dispatchMessage(Message msg) {
			int appId = msg.what;
			FileLog.logVerbose("WsBackground", "dispatchMessage appId:" + appId + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
			BackgroundClient client = clientRef.get();
			if (null == client) {
				return;
			}
			// Id 4096 is kept apart from app ids and handled by the client itself rather than by
			// any registered handler.
			if (4096 == appId) {
				client.handleFrameMessage(msg);
			} else {
				Message clientMsg = obtainMessage();
				clientMsg = msg;
				ServerMessageHandler handler = client.handlers.get(appId);
				if (null != handler) {
					handler.handleMessage(clientMsg);
				}
			}
		}
	}

	/**
	 * Only arg1 equal to 256 is recognised, and that case is just logged; every other value is
	 * ignored.
	 */
	private void handleFrameMessage(Message message) {
		switch (message.arg1) {
		case 256:
			FileLog.logDebug("WsBackground", "handleFrameMessage msgId = MSG_BACKGROUND_INNER_REGISTER_SERVER");
			break;
		default:
			break;
		}
	}

	private final ServiceConnection connection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Wraps the connected service's binder so messages can be sent to it; the wrapper is
			// replaced on every reconnect.
			serverMessenger = new Messenger(service);
			connectionCallback.onConnectionChanged(true);
			FileLog.logVerbose("WsBackground", "on Service is connected!");
		}

		public void onServiceDisconnected(ComponentName className) {
			// Unlike onServiceConnected, this does not notify connectionCallback.
			serverMessenger = null;
			FileLog.logVerbose("WsBackground", "on Service is disconnected!");
		}
	};

	/**
	 * Built during field initialisation, so its handler binds to the Looper of the thread
	 * constructing the client; that thread must have a Looper.
	 */
	private final Messenger localMessenger = new Messenger(new ClientHandler(this));
}
