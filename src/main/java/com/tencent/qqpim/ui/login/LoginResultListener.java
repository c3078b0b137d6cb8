package com.tencent.qqpim.ui.login;

/**
 * Told by LoginBaseActivity once both the record-number fetch and the map check are back:
 * success is the outcome of the record-number fetch.
 */
public interface LoginResultListener {
	void onLoginResult(boolean success);
}
