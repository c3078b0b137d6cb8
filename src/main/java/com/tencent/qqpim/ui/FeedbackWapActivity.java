/*
 * Activity that shows the feedback web page. initData fetches the URL from FeedbackUrlHelper, and
 * initViews builds a WebView with JavaScript off and loads that URL, so initData must run first.
 * The back key steps through the WebView's page history before leaving the screen.
 */
package com.tencent.qqpim.ui;

import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.utils.FeedbackUrlHelper;

/**
 * 意见反馈页
 */
public class FeedbackWapActivity extends PimBaseActivity {

	/** 意见反馈url */
	private String feedbackUrl = null;
	/** webview */
	private WebView webView = null;
	
	@Override
	protected void initData() {
		feedbackUrl = FeedbackUrlHelper.getFeedbackUrl(this);
	}

	@Override
	protected void initViews() {
		this.setContentView(R.layout.feedback_wap);
		webView = (WebView) this.findViewById(R.id.feedback_wap_web_view);
		if (Build.VERSION.SDK_INT >= 11) {
			// removeJavascriptInterface exists only from API 11, which is why it is guarded by the
			// version check.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		webView.getSettings().setJavaScriptEnabled(false);
		// A plain WebViewClient keeps link navigation inside this WebView rather than opening
		// another app.
		webView.setWebViewClient(new WebViewClient());
		// Pages that declare no charset are decoded as GBK.
		webView.getSettings().setDefaultTextEncodingName("GBK");
		webView.loadUrl(feedbackUrl);
		// topbar
		AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.feedback_wap_top_bar);
		topBar.setTitleText(R.string.mainui_popup_feedback);
		topBar.setLeftImageView(true, new FeedbackWapBackClickListener(this),
				R.drawable.topbar_back_def);
	}

	@Override
	protected void onUIInitFinished() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Returning true consumes the key, so the activity stays open while there is page
			// history. With no history, back falls through to the default handling.
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
