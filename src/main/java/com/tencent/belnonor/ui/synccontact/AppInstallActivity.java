/*
 * Shows the install page for a single app: a blue top bar with the inherited title, a header with
 * the description and icon, the download controls, and privacy, version and permissions info.
 * initData sets the layout first, then the top bar, then the privacy link and info lookup, then
 * the controls and header. The lookup fetches a guid, requests data for packageName, and posts any
 * result to the views on the UI thread.
 */
package com.tencent.belnonor.ui.synccontact;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.util.ImageLoader;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.common.privacy.PrivacyUrls;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个应用安装页面
 */
public class AppInstallActivity extends AppInstallBaseActivity {

    private static final String TAG = "AppInstallActivity";

    /**
     * Header views, filled from the inherited description and icon fields.
     */
    private TextView resultHeaderText;
    private ImageView resultHeaderImage;

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.app_install_layout);
        readJumpFromIntent();
        // If setting up the privacy link or starting the lookup throws, the privacy section is
        // hidden and the rest of the page still loads; exceptions thrown later inside the async
        // callback are not caught here.
        try {
            startInstall();
        } catch (Exception e) {
            e.printStackTrace();
            findViewById(R.id.vg_app_privacy).setVisibility(View.GONE);
        }
        progressBar = (ProgressBar) findViewById(R.id.app_install_progressBar);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setOnClickListener(this);
        progressText = (TextView) findViewById(R.id.app_install_progress_tv);
        progressText.setVisibility(View.INVISIBLE);
        actionButton = (Button) findViewById(R.id.app_install_downloadbutton);
        actionButton.setOnClickListener(this);
        actionButton.setVisibility(View.VISIBLE);
        updateButtonState();
        resultHeaderText = (TextView) findViewById(R.id.result_header_text);
        resultHeaderText.setText(description);
        resultHeaderImage = (ImageView) findViewById(R.id.result_header_image);
        ImageLoader.getInstance(this).display((View) resultHeaderImage, icon, 0, 0);
    }

    private void startInstall() {
        // Opens a JavaScript-enabled web view at the privacy URL for packageName.
        findViewById(R.id.app_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("url", PrivacyUrls.getPrivacyUrl(packageName));
                b.putBoolean("jsenabled", true);
                BelnoNorWebViewActivity.jumpToMe(AppInstallActivity.this, b);
            }
        });
        final TextView versionView = (TextView) findViewById(R.id.app_info_version);
        final TextView manuView = (TextView) findViewById(R.id.app_info_manu);
        final TextView permissionsView = (TextView) findViewById(R.id.app_info_permissions);
        // A null or empty reply returns early and leaves the info views unchanged.
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                List<String> packages = new ArrayList<>();
                packages.add(packageName);
                List<RcmAppInfo> appInfoList = ObterelProtocolManager.requestRecommendList(packages, guid);
                if (appInfoList == null || appInfoList.isEmpty()) {
                    return;
                }
                final RcmAppInfo info = appInfoList.get(0);
                final String versionName = info.versionName;
                final String iconUrl = info.iconUrl;
                // runOnUiThread moves the view updates onto the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        versionView.setText("版本号" + versionName);
                        // iconUrl is set on manuView without a blank check, so an empty value
                        // replaces the layout text.
                        manuView.setText(iconUrl);
                        // Clicking permissions opens the record's categoryName as the web view
                        // url.
                        permissionsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle b = new Bundle();
                                b.putString("url", info.categoryName);
                                b.putBoolean("jsenabled", true);
                                BelnoNorWebViewActivity.jumpToMe(AppInstallActivity.this, b);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void readJumpFromIntent() {
        // Styles only the top bar, with the inherited title, a white back icon on its own
        // background and a blue bar; nothing is read from the intent here.
        topbar = (AndroidLTopbar) findViewById(R.id.app_install_topbar);
        topbar.setTitleText(title);
        topbar.setLeftImageView(true, this, R.drawable.pimui_back_def_white);
        topbar.setLeftViewBackground(R.drawable.doctor_detect_back_background);
        topbar.setBackgroundResource(R.color.obterel_blue);
    }
}
