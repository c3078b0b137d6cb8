/*
 * Base for the per-app handlers that BackgroundClient looks up by app id and hands incoming
 * messages to.
 */
package com.tencent.wscl.wsframework.services.sys.background;

import android.os.Message;
import android.os.Messenger;

public abstract class ServerMessageHandler {

	protected Messenger messenger = null;
	private int id = -1;

	protected abstract void handleMessage(Message msg);
}
