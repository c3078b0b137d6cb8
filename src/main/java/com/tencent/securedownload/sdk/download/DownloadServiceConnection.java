/*
 * Connects the download service's lifecycle to a DownloadManagerImpl, reading and writing the
 * manager's fields directly. On connection it sends the request the manager has queued. On
 * disconnection it unregisters the manager's callback and clears the service reference.
 */
package com.tencent.securedownload.sdk.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.securedownload.sdk.aidl.IService;
import com.tencent.wscl.wslib.platform.Logger;

class DownloadServiceConnection implements ServiceConnection {
	final DownloadManagerImpl manager;
	DownloadServiceConnection(DownloadManagerImpl manager) {
		this.manager = manager;
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		Logger.i("SecureSdk", "onServiceDisconnected()");
		try {
			if (manager.service != null)
				manager.service.unregisterListener(manager.getClientId(), manager.callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		manager.service = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.i("SecureSdk", "onServiceConnected()");
		// 仅在有待发送的请求时注册回调并发送请求
		if (manager.pendingRequest) {
			manager.pendingRequest = false;
			manager.service = IService.ServiceStub.asInterface(service);
			try {
				manager.service.registerListener(manager.getClientId(), manager.callback);
				switch (manager.requestType) {
				case request:
					// On this path jsDownload is always sent as false.
					manager.service.startDownload(manager.getClientId(), manager.params, manager.callbackUrl, false, manager.flags, manager.conn, manager.url, manager.file,
							manager.shortcutTag, manager.autoRetry);
					break;
				case downloadApp:
					manager.service.addShortcuts(manager.getClientId(), manager.shortcuts, manager.callbackUrl, manager.autoRetry);
					break;
				default:
					break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
