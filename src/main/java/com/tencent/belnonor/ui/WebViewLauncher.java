/*
 * Opens BelnoNorWebViewActivity from the app-wide context with a page address and a source tag,
 * with JavaScript on and the more option off.
 */
package com.tencent.belnonor.ui;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;

import app.AppContext;

public class WebViewLauncher {
	public static void launchWebView(String key, String uri) {
		Bundle bundle = new Bundle();
		// The key parameter is stored as the page address under "url", and uri goes under
		// "key_jump_src".
		bundle.putString("url", key);
		bundle.putBoolean("show_more", false);
		bundle.putBoolean("jsenabled", true);
		bundle.putString("key_jump_src", uri);

		Intent it = new Intent(AppContext.context, BelnoNorWebViewActivity.class);
		it.putExtras(bundle);
		// NEW_TASK lets the start succeed even when AppContext.context is not an Activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		AppContext.context.startActivity(it);
	}
}
