/*
 * Shows one page in a WebView, taking the address from the "url" extra and the JavaScript switch
 * from "IS_NEED_JS". For http and https addresses it enables JavaScript only when asked, turns on
 * zoom except on models whose name starts with "oms", and installs a client that routes links.
 * Other addresses are loaded with default settings and no custom client. The back key walks back
 * through page history before it closes the screen.
 */
package com.tencent.qqpim.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.tencent.qqpim.R;
import com.tencent.qqpim.notice.NotificationHelper;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.Locale;

public class WebUI extends Activity {
	private WebView webView;
	private boolean needJs = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browser);
		// Must run before the settings are applied, so needJs already holds the extra's value.
		readIntentExtras();
		webView = (WebView)findViewById(R.id.webview);
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= 11) {
				// removeJavascriptInterface exists only from API 11, hence the version check.
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
			}

			String url = getIntent().getStringExtra("url");
			if (URLUtil.isNetworkUrl(url)) {
				WebSettings webSettings = webView.getSettings();
				// Without settings the page cannot be configured, so the screen closes.
				if (webSettings == null) {
					finish();
					return;
				}
				try {
					webSettings.setJavaScriptEnabled(needJs);
					webView.loadUrl(url);
					if (!Build.MODEL.toLowerCase(Locale.US).startsWith("oms")) {
						webSettings.setSupportZoom(true);
						webSettings.setBuiltInZoomControls(true);
					}
					webView.setWebViewClient(new UrlWebViewClient());
				} catch (Exception e) {
					e.printStackTrace();
					finish();
					return;
				}
			} else {
				// Non-network addresses are loaded without the JavaScript, zoom or link-routing
				// setup above.
				webView.loadUrl(url);
			}
		}
		ImageButton backButton = (ImageButton)findViewById(R.id.ImageButton_Back);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			needJs = intent.getBooleanExtra("IS_NEED_JS", false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// Only the first back press is handled here; held-key repeats and other keys go to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			result = true;
		}
		else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		NotificationHelper.cancelNotice();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	private class UrlWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (Build.VERSION.SDK_INT >= 11) {
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
			}
			// Always returns true. Web links load in this view, tel: opens the dialer, sms: opens
			// a view intent, and any other scheme is dropped.
			if (URLUtil.isNetworkUrl(url)) {
				view.loadUrl(url);
			} else if (url.startsWith("tel:")) {
				final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				WebUI.this.startActivity(intent);
			} else if (url.startsWith("sms:")) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				WebUI.this.startActivity(intent);
			}
			return true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Errors from touch dispatch are logged, and the event is always reported as consumed.
		try{
			super.dispatchTouchEvent(ev);
		}catch(Exception e){
			Logger.e("WebUI", "dispatchTouchEvent(), " + e.toString());
		}
		return true;
	}
}
