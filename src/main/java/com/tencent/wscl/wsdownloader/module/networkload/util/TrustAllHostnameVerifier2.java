/*
 * Returns whatever HttpsURLConnection's default HostnameVerifier decides for the given host name
 * and SSL session, and keeps the HttpConnection passed at construction.
 */
package com.tencent.wscl.wsdownloader.module.networkload.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class TrustAllHostnameVerifier2 implements HostnameVerifier {
	
	final HttpConnection connection;

	TrustAllHostnameVerifier2(HttpConnection connection) {
		this.connection = connection;
	}


	@Override
	public boolean verify(String hostname, SSLSession session) {  
	    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);  
	  }  
}
