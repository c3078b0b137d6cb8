/*
 * Exposes three methods to page JavaScript under the name that FriendMapActivity registers; each
 * one logs the call and forwards it unchanged to the listener. The @JavascriptInterface annotation
 * makes each method callable from the page on API 17 and later.
 */
package com.tencent.belnonor.ui.friendmap;

import android.webkit.JavascriptInterface;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * friendmapjsi：为前端H5提供调用客户端原生功能的接口 
 *
 */
public class FriendMapJsInterface {

	private final FriendMapActionListener listener;
	
	/**
	 * 构造函数
	 * @param listener FriendMapActionListener
	 */
	 public FriendMapJsInterface(FriendMapActionListener listener) {
		this.listener = listener;
	}

	@JavascriptInterface
	public void sendtofriend(String title, String content, String link, String png) {
		Logger.i("FriendMapJSI", "sendtofriend ");
		listener.sendToFriend(title, content, link, png);
	}

	@JavascriptInterface
	public void sendtotimeline(String title, String content, String link, String png) {
		Logger.i("FriendMapJSI", "sendtotimeline ");
		listener.sendToTimeline(title, content, link, png);
	}

	@JavascriptInterface
	public void collect() {
		Logger.i("FriendMapJSI", "collect ");
		listener.onDone();
	}

	
}
