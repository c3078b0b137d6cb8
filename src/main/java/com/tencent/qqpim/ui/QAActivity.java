/*
 * Shows a help page in a WebView under a top bar whose back icon closes the activity. The page is
 * reloaded with JavaScript on in each onResume, and the back key steps through page history before
 * leaving.
 */
package com.tencent.qqpim.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

public class QAActivity extends PimBaseActivity {

	private WebView webView = null;

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		// Must run before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);			// 去除标题栏
		setContentView(R.layout.activity_qa);
		this.webView = (WebView) findViewById(R.id.qa_activity_wb);
		
		final AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.qa_activity_top_bar);
		topbar.setTitleText(R.string.common_question);
		topbar.setLeftImageView(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int id = v.getId();
				// Only the left edge view finishes the activity, so clicks reported from other ids
				// are ignored.
				if (id == R.id.left_edge_image_relative) {
					finish();
				}
			}
		}, R.drawable.topbar_back_def);
	}

	@Override
	protected void onUIInitFinished() {
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onResume() {
		super.onResume();
		// removeJavascriptInterface exists only from API 11, so older versions skip it. The
		// removal happens before JavaScript is enabled and the page is loaded.
		if (Build.VERSION.SDK_INT >= 11) {
			this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		try {
			this.webView.getSettings().setJavaScriptEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
		// to another app.
		this.webView.setWebViewClient(new WebViewClient());
		this.webView.loadUrl("https://kf.example/touch/product/synassistant_platform_app.html?ADTAG=veda.synassistant.app");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Returning true consumes the key, so back only leaves the activity once the page has
			// no history left.
			if(webView!=null&&webView.canGoBack()){
				webView.goBack();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
