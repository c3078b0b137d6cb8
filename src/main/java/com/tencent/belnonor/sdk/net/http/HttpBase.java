package com.tencent.belnonor.sdk.net.http;

import android.os.Bundle;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Base of the HTTP transfers: builds the client (with the WAP proxy when set) and reports status
 * to the listener. Status 1 is an error (bundle "errcode"), status 2 is progress (bundles
 * "key_donwload_file_size" and "key_donwload_progress").
 */
public abstract class HttpBase {

	/**
	 * Receives what a transfer reports.
	 */
	public interface DownloadProgressListener {
		/** Progress of the transfer. */
		void onProgressChanged(Bundle bundle);

		/** A network or file error, with its code under "errcode". */
		void onNetworkEvent(Bundle bundle);
	}

	private static final int TIMEOUT = 15000;

	private DownloadProgressListener listener = null;

	private String proxyHost = null;
	private int proxyPort = 80;
	private boolean useProxy = false;

	public void setListener(DownloadProgressListener listener) {
		this.listener = listener;
	}

	public void setProxy(String host, int port) {
		this.proxyHost = host;
		// A negative port (no proxy port given by the system) falls back to 80.
		this.proxyPort = port < 0 ? 80 : port;
	}

	public void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}

	/**
	 * A new client per transfer; callers shut its connection manager down when done.
	 */
	protected HttpClient newHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(params);
		if (useProxy && proxyHost != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxyHost, proxyPort));
		}
		return client;
	}

	/**
	 * @param status 1: error, 2: progress.
	 */
	protected void notifyStatus(int status, Bundle bundle) {
		DownloadProgressListener l = listener;
		if (l == null) {
			return;
		}
		switch (status) {
		case 1:
			l.onNetworkEvent(bundle);
			break;
		case 2:
			l.onProgressChanged(bundle);
			break;
		default:
			break;
		}
	}

	/** Stops the transfer. */
	public abstract void cancel();
}
