package com.tencent.transfer.ui;

import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

import com.tencent.belnonor.R;
import com.tencent.transfer.ui.component.TopBar;

public class OpenLocalServiceGuidanceAcitvity extends TBaseActivity {

    TopBar topBar;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_open_localservice_guidance);

        Button btnIKnow = (Button) findViewById(R.id.btn_open_localservice_guidance_i_know);
        btnIKnow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.webview_open_localservice_guidance);
        // removeJavascriptInterface only exists from API 11, so the guard skips it on older
        // devices; above that, any objects registered under these three names are detached before
        // the page loads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // The android_asset scheme reads the page from the app's assets folder, not from the
        // network.
        webView.loadUrl("file:///android_asset/open_local_service_tutorial.html");

        topBar = (TopBar) findViewById(R.id.top_bar_openlocalservice_guidance);
        // The same styling as TBaseTopbarActivity.setupTopBar, but with its own inline back
        // listener.
        topBar.setBackgroundColor(getResources().getColor(R.color.pack_background));
        topBar.setTitleTextId(R.string.str_local_service_guidance_title, R.color.common_gray);
        topBar.setLeftButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.bg_btn_back);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }
}
