/*
 * Defines callbacks for a request's outcome: one method takes the parsed JSON response, and each
 * of the rest takes a distinct failure type, so implementers can handle network, parsing and
 * timeout errors separately.
 */
package com.tencent.tauth;

import ft.DetailEntry;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public interface IRequestListener {
	void onComplete(JSONObject jsonobject);
	void onIOException(IOException ioexception);
	void onMalformedURLException(MalformedURLException malformedurlexception);
	void onJSONException(JSONException jsonexception);
	void onNetworkUnavailableException(DetailEntry.NetworkUnavailableException networkunavailableexception);
	void onHttpStatusException(DetailEntry.SoftwareAdapterListener softwareadapterlistener);
	/**
	 * Takes the general Exception type, so it can receive failures that fit none of the narrower
	 * methods here.
	 */
	void onUnknowException(Exception exception);
	void onSocketTimeoutException(SocketTimeoutException sockettimeoutexception);
}
