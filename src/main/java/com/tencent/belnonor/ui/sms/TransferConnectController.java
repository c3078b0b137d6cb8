/*
 * Singleton that drives pairing between two devices through a PairApi and forwards its events to
 * one ItemSelectionListener. startTransfer attaches the background helper and configures the
 * service with local info and the internal listener. pause starts the pairing server and resume
 * starts the client. showProgress retries pairing with a peer on a worker thread, and cancel tears
 * the service down. Server start, stop and error events update httpThreadRuning and the stats
 * collector, and the bound port is copied into TransferArgumentManager.
 */
package com.tencent.belnonor.ui.sms;

import android.content.Context;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.h.usage.SyncFlowCollector;
import com.tencent.belnonor.transfer.peer.BackgroundAttacher;
import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.belnonor.transfer.peer.pair.PairApi;
import com.tencent.belnonor.transfer.peer.pair.PairApiImpl;
import com.tencent.belnonor.transfer.peer.pair.PairListener;
import com.tencent.belnonor.transfer.peer.pair.PairRecord;
import com.tencent.wscl.wslib.platform.Logger;

public class TransferConnectController implements TransferController {
	private static volatile TransferConnectController instance;
	private PairApi transferService;
	private ItemSelectionListener listener;
	private boolean httpThreadRuning;
	/**
	 * PeerInfo given to startTransfer; resume and notifyResult reuse it whenever they configure a
	 * service.
	 */
	private PeerInfo deviceType;
	
	public static TransferConnectController getInstance() {
		if (instance == null) {
			synchronized (TransferConnectController.class) {
				if(instance == null) {
					instance = new TransferConnectController();
				}
			}
		}
		return instance;
	}

	private TransferConnectController() {
	}

	@Override
	public void startTransfer(Context context, PeerInfo deviceType) {
		Logger.d("TransferConnectCtrl", "TransferConnectCtrl init");
		// Attaches using ContextHolder.context, not the context passed in.
		new BackgroundAttacher().attach(ContextHolder.context);
		
		this.deviceType = deviceType;
		// The service is created only if missing, so calling this again reconfigures the existing
		// one.
		if (transferService == null) {
			transferService = new PairApiImpl();
		}
		transferService.setLocalInfo(this.deviceType);
		transferService.setListener(httpListener);
	}
	
	@Override
	public void setSelectionListener(ItemSelectionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void pause() {
		Logger.i("TransferConnectCtrl", "startHttpServer");
		SyncFlowCollector.getInstance().onStartServerBegin();
		if (transferService != null) {
			// The port matches TransferArgumentManager's default serverPort.
			transferService.startServer(12233, 5);
		}
	}
	
	@Override
	public void resume() {
		SyncFlowCollector.getInstance().onStartServerBegin();
		// Recreates the service after cancel set it to null, then sets local info and the listener
		// again before starting the client.
		if (transferService == null) {
			transferService = new PairApiImpl();
		}
		transferService.setLocalInfo(deviceType);
		transferService.setListener(httpListener);
		transferService.startClient(12233, 5);
	}
	
	@Override
	public void showProgress(Context context, String remoteIp, int remtoePort) {
		// Refreshes the local IP first, so the PeerInfo sent during pairing has the current Wi-Fi
		// address.
		TransferArgumentManager.getInstance().detectLocalIp(context);
		PeerInfo localInfo = TransferArgumentManager.getInstance().buildTransferInfo();
		
		// Needs a live service, so it must run after startTransfer or resume and before cancel.
		transferService.setLocalInfo(localInfo);
		new ConnectRetryThread(remoteIp, remtoePort).start();
	}
	
	@Override
	public void notifyResult(String remoteIp, int remotePort) {
		// A service created here gets local info but no listener, so unpair events from it are not
		// forwarded.
		if (transferService == null) {
			transferService = new PairApiImpl();
			transferService.setLocalInfo(deviceType);
		}
		transferService.unpair(remoteIp, remotePort);
	}
	
	@Override
	public boolean isRunning() {
		return httpThreadRuning;
	}
	
	@Override
	public void cancel() {
		Logger.i("TransferConnectCtrl", "stop()");
		if (transferService != null) {
			transferService.cancel();
			transferService.setListener(null);
			// Clearing the listener and the reference stops further callbacks, and it also ends
			// any ConnectRetryThread at its next attempt.
			transferService = null;
		}
	}
	
	/**
	 * Maps pairing events to listener calls: paired goes to onItemRemoved and unpaired goes to
	 * onItemAdded. Progress means the server started, and finish or error means it is no longer
	 * running.
	 */
	private PairListener httpListener = new PairListener() {
		@Override
		public void onPaired(PairRecord r) {
			Logger.d("TransferConnectCtrl", "httpListener receiveConnect");
			if (TransferConnectController.this.listener != null) {
				TransferConnectController.this.listener.onItemRemoved(r);
			}
		}

		@Override
		public void onUnpaired(PairRecord r) {
			Logger.i("TransferConnectCtrl", "receiveDisConnect()");
			if (TransferConnectController.this.listener != null) {
				TransferConnectController.this.listener.onItemAdded(r);
			}
		}

		@Override
		public void onProgress(int port) {
			Logger.i("TransferConnectCtrl", "onHttpStarSucc()");
			SyncFlowCollector.getInstance().onStartServerSucc();
			TransferConnectController.this.httpThreadRuning = true;
			// Stores the port the server reports so later readers of TransferArgumentManager see
			// the real port.
			TransferArgumentManager.getInstance().setServerPort(port);
			if (TransferConnectController.this.listener != null) {
				TransferConnectController.this.listener.onPageChanged(port);
			}
		}

		@Override
		public void onFinished() {
			Logger.e("TransferConnectCtrl", "onHttpStop()");
			SyncFlowCollector.getInstance().onStartServerFail();
			TransferConnectController.this.httpThreadRuning = false;
		}

		@Override
		public void onError(Exception e) {
			Logger.e("TransferConnectCtrl", "onHttpException() e = " + e.toString());
			SyncFlowCollector.getInstance().onStartServerFail();
			TransferConnectController.this.httpThreadRuning = false;
		}
	};
	
	/**
	 * Tries to pair with one peer and reports the outcome once to the listener.
	 */
	class ConnectRetryThread extends Thread {
		
		String ip;
		int port;
		
		public ConnectRetryThread(String ip, int port) {
			this.ip = ip;
			this.port = port;
		}
		@Override
		public void run() {
			PairRecord r = null;
			boolean result = false;
			// Makes up to 3 attempts and sleeps 2 s after each failed one, including the last, so
			// a peer that never answers takes about 6 s plus pairing time.
			for (int i = 0; i < 3; i++) {
				// Reads the field again on each attempt; if cancel cleared it, the loop stops and
				// the failure path runs.
				PairApi service = transferService;
				if(service != null) {
					r = service.pair(ip, port);
					if (r != null) {
						result = true;
						break;
					}
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						// An interrupt only skips the rest of that sleep; the loop goes on.
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
			// Success passes the PairRecord to onItemSelected; three failed attempts or a
			// cancelled service call onSelectionCleared.
			if(result) {
				if (TransferConnectController.this.listener != null) {
					TransferConnectController.this.listener.onItemSelected(r);
				}
			} else {
				if (TransferConnectController.this.listener != null) {
					TransferConnectController.this.listener.onSelectionCleared();
				}
			}
				
		}
	}
}
