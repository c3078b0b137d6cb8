/*
 * Each request method wraps the caller's list in a pooled Message and returns without waiting for
 * the work to finish.
 */
package com.tencent.transfer.background.downloadinfosave;

import android.os.Message;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;

import java.util.List;

/**
 * Sends download records to SelnoNoInfoSaveServer; the arg1 codes are that server's DEL_DATA,
 * INSERT and UPDATE constants.
 */
public class SelnoNoInfoSaveClient extends BackgroundClient
{
	/**
	 * Nothing comes back to this client, so no reply is handled.
	 */
	@Override
	protected void handleBackgroundMessage(Message msg)
	{
	}

	/**
	 * Every element must be a DownloadItem, because the server casts each one and queues one task
	 * per element; an empty list queues nothing.
	 */
	public void requestDeleteDownloadInfo(List items)
	{
		Message msgSend = Message.obtain();
		msgSend.arg1 = SelnoNoInfoSaveServer.DEL_DATA;
		msgSend.obj = items;
		sendMessageToServer(msgSend);
	}

	public void requestAddDownloadInfo(List items)
	{
		Message msgSend = Message.obtain();
		msgSend.arg1 = SelnoNoInfoSaveServer.INSERT;
		msgSend.obj = items;
		sendMessageToServer(msgSend);
	}

	public void requestUpdateDownloadInfo(List items)
	{
		Message msgSend = Message.obtain();
		msgSend.arg1 = SelnoNoInfoSaveServer.UPDATE;
		msgSend.obj = items;
		sendMessageToServer(msgSend);
	}
}
