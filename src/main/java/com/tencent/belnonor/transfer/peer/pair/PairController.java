/*
 * Implements pairing by combining two parts: a transfer-center connector, which runs the HTTP
 * server and reports incoming requests and server events back here, and a PairLogic, which sends
 * and answers pair and unpair packets. setLocalInfo should be called first. It creates the
 * PairLogic that pair and unpair use, and it supplies the local info that startServer and
 * startClient pass to the connector. The listener is stored here and copied into PairLogic
 * whenever either one is set, so setListener and setLocalInfo may be called in either order.
 */
package com.tencent.belnonor.transfer.peer.pair;

import com.tencent.belnonor.transfer.control.TransferCenter;
import com.tencent.belnonor.transfer.control.TransferCenterClient;
import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.qqpim.transfer.services.protocol.RequestMethod;
import com.tencent.qqpim.transfer.services.request.PendingRequest;
import com.tencent.qqpim.transfer.services.request.RequestCallback;

/**
 * 配对接口的实现类
 *
 */
public class PairController implements PairApi, RequestCallback {
	private PairListener listener;
	private PeerInfo localInfo;

	private TransferCenter connector;

	private PairLogic pairLogic;

	/**
	 * 设置监听器
	 */
	@Override
	public void setListener(PairListener listener) {
		// A null listener is ignored, so any previously set listener stays in place.
		if (null != listener) {
			this.listener = listener;
			if (null != pairLogic) {
				pairLogic.setListener(this.listener);
			}
		}
	}

	/**
	 * 设置本机信息
	 */
	@Override
	public void setLocalInfo(PeerInfo info) {
		this.localInfo = info;
		if (null == this.pairLogic) {
			this.pairLogic = new PairLogic();
		}

		if (null != listener) {
			pairLogic.setListener(this.listener);
		}

		pairLogic.setLocalInfo(this.localInfo);
	}

	@Override
	public void startServer(int port, int mode) {
		if (null == connector) {
			connector = new TransferCenterClient();
		}

		connector.init(localInfo);
		connector.registerConnectListener(this);
		connector.startHttpServer();
	}

	@Override
	public void startClient(int port, int mode) {
		if (null == connector) {
			connector = new TransferCenterClient();
		}

		connector.init(localInfo);
		connector.registerConnectListener(this);
		connector.restartHttpServer();
	}

	@Override
	public void cancel() {
		if (null != connector) {
			connector.stopHttpServer();
		}
	}

	@Override
	public PairRecord pair(String ip, int port) {
		return pairLogic.pair(ip, port);
	}

	@Override
	public void onRequest(PendingRequest request) {
		// Only pair and unpair requests are handled here, and any other method is ignored. A
		// PairLogic is created on demand, so a request that arrives before setLocalInfo still
		// reaches one.
		if (   (request.request.info.method == RequestMethod.METHOD_PAIR)
			|| (request.request.info.method == RequestMethod.METHOD_UNPAIR)) {
			if (null == this.pairLogic) {
				this.pairLogic = new PairLogic();
				if (null != listener) {
					pairLogic.setListener(this.listener);
				}
			}

			if (request.request.info.method == RequestMethod.METHOD_PAIR) {
				pairLogic.onPairRequest(request);
			}
			if (request.request.info.method == RequestMethod.METHOD_UNPAIR) {
				pairLogic.onUnpairRequest(request);
			}
		}

	}

	@Override
	public void onStarted(int port) {
		if (listener != null) {
			listener.onProgress(port);
		}
	}

	@Override
	public void onStopped() {
		if (listener != null) {
			listener.onFinished();
		}
	}

	@Override
	public void onError(Exception ex) {
		if (listener != null) {
			listener.onError(ex);
		}
	}

	@Override
	public boolean unpair(String ip, int port) {
		return pairLogic.sendUnpair(ip, port);
	}
}
