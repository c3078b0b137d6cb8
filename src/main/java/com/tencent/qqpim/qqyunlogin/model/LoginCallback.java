/*
 * Callbacks through which TalvaZaModel reports raw protocol results and the final login status.
 */
package com.tencent.qqpim.qqyunlogin.model;

public interface LoginCallback {
	
	public void onProtocolResult(int action, LoginResult result);
	
	public void onLoginStatus(int ret);
}
