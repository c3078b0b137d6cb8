/*
 * Shows the page named by the "con_month_url" intent extra in a WebView with JavaScript on, and an
 * edit field plus button reload whatever address is typed. The page client closes the activity
 * when a loading URL contains "/dofinishme". It sends mqqapi, weixin and sms links to outside apps
 * and calls the Midas h5PayInit hook after every finished page. On certificate errors it cancels
 * the load. The chrome client routes every JavaScript alert through h5PayHook first, so pay pages
 * can talk to the native side.
 */
package com.tencent.ep.vip.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.tencent.midas.api.APMidasPayAPI;

import com.tencent.belnonor.R;

public class VIPInnerH5Activity extends Activity {

    private WebView webView;

    private EditText urlInput;

    private String url;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.innerH5Layout);

        try {
            // The read is wrapped so a bad intent extra leaves url null instead of crashing
            // onCreate.
            url = getIntent().getStringExtra("con_month_url");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // finish() only schedules the close; the setup below still runs once with the empty value.
        if (TextUtils.isEmpty(url)) {
            finish();
        }

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);

        // WebView debugging exists from KitKat on, and is switched on here only for builds marked
        // debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        urlInput = findViewById(R.id.urlInput);
        urlInput.setText(url);
        webView.loadUrl(url);

        findViewById(R.id.loadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typing an address and pressing the button replaces the stored url as well as
                // loading the page.
                url = urlInput.getText().toString();
                webView.loadUrl(url);
            }
        });

    }


    WebViewClient pageClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Tests the URL that is starting to load, not the url field, so any redirect or link
            // to such a path closes the activity.
            if (url.contains("/dofinishme")) {
                finish();
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading these schemes itself; every other URL
            // returns false and loads in place.
            if (url != null && (url.startsWith("mqqapi://")
                    || url.startsWith("weixin://") || url.startsWith("sms://"))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
            return false;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after each page finishes, so every navigation sets up the pay bridge again for
            // the new page.
            APMidasPayAPI.h5PayInit(VIPInnerH5Activity.this, view);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时取消加载
            handler.cancel();
        }
    };


    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
            // A result of 0 means the hook has handled the alert: cancel() lets the page's alert()
            // call return, and returning true suppresses the default dialog; any other result
            // shows the normal alert.
            int id = APMidasPayAPI.h5PayHook(VIPInnerH5Activity.this, webView, s, s1, jsResult);
            if (id == 0) {
                jsResult.cancel();
                return true;
            } else {
                return super.onJsAlert(webView, s, s1, jsResult);
            }
        }
    };

}
