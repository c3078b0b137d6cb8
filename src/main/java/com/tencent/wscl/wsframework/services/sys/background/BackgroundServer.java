/*
 * Base for a server that answers one client. setClient records the MessageSender and the server
 * id. Every send then stamps the id into what and this server's messenger into replyTo before
 * passing the message to the sender. Subclasses implement handleMessage for incoming messages.
 */
package com.tencent.wscl.wsframework.services.sys.background;

import android.os.Message;
import android.os.Messenger;

import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageSender;
import com.tencent.wscl.wslib.platform.FileLog;

public abstract class BackgroundServer {

	protected MessageSender client = null;
	protected Messenger messenger = null;
	private int serverId = -1;

	public final void setClient(MessageSender client, int serverId) {
		this.client = client;
		this.serverId = serverId;
	}

	protected boolean sendToClient(Message message) {
		// Before setClient runs, sends return false instead of throwing.
		if (client == null) {
			FileLog.logError("BaseBackServer", "sendMessageToClient mClinetMessenger is null");
			return false;
		}

		message.what = serverId;
		message.replyTo = messenger;
		client.sendMessage(message);
		return true;
	}

	protected boolean sendToClient(int arg1, int arg2, Object obj) {
		Message message = Message.obtain();
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = obj;
		return sendToClient(message);
	}

	protected boolean sendArg(int arg) {
		Message message = Message.obtain();
		message.arg1 = arg;
		return sendToClient(message);
	}

	protected boolean sendArg(int arg, Object obj) {
		Message message = Message.obtain();
		message.arg1 = arg;
		message.obj = obj;
		return sendToClient(message);
	}

	protected boolean sendWithArgs(int arg1, int arg2, Object obj) {
		Message message = Message.obtain();
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = obj;
		return sendToClient(message);
	}

	/**
	 * Unlike ordinary sends, what is the fixed value 257 and the server id travels in arg1; with
	 * no client, the acknowledgement is skipped silently.
	 */
	protected void sendRegisterAck() {
		if (null == client) {
			return;
		}
		Message message = Message.obtain();
		message.what = 257;
		message.arg1 = serverId;
		message.replyTo = messenger;
		client.sendMessage(message);
	}

	public abstract void handleMessage(Message message);


	public void setMessenger(Messenger messenger) {
		this.messenger = messenger;
	}
}
