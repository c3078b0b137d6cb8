/*
 * Checks an HTTPS host name against its session by returning the verdict of HttpsURLConnection's
 * default HostnameVerifier, so it accepts exactly what that default accepts.
 */
package com.tencent.wscl.wsdownloader.module.networkload.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class TrustAllHostnameVerifier implements HostnameVerifier {

	final HttpConnection connection;

	TrustAllHostnameVerifier(HttpConnection connection) {
		this.connection = connection;
	}
	
	@Override
	public boolean verify(String host, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
	}

}
