/*
 * An install screen built on AppInstallBaseActivity, which supplies packageName, appName, title,
 * desc, the progress and install views and updateInstallState. initData sets the layout, starts
 * the recommend lookup, fills the text, wires the click handlers and puts the progress views into
 * their starting state before calling updateInstallState. The lookup gets an id from
 * DeviceIdProvider, queries RecommendProtocol for this one package, and if any result comes back,
 * posts it to the UI thread. There bindAppInfo fills the version, size and developer rows and the
 * permission link from the first result. onResume hides the cancel-download link once the package
 * is installed.
 */
package com.tencent.belnonor.ui.synccontact;

import apputil.PackageChecker;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadSource;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.protocol.RecommendProtocol;
import com.tencent.belnonor.common.privacy.PrivacyPolicyUrls;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import device.DeviceIdProvider;
import common.display.StatusBarUtil2;

public class AppInstallV2Activity extends AppInstallBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarColor(this, 0x9950D5FF);
    }

    @Override
    protected void onResume() {
        super.onResume();

        View cancel = findViewById(R.id.tv_cancel_download);
        // Checked on every resume, so coming back after the install finishes hides the cancel
        // link.
        boolean isInstalled = PackageChecker.isAppInstalled(this, packageName);
        cancel.setVisibility(isInstalled ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();

        // The layout is set here rather than in onCreate, so every findViewById below depends on
        // this call.
        setContentView(R.layout.app_install_v2_layout);
        try {
            // If loadRecommendApp throws straight away, the info rows, privacy and permission
            // links and dividers become INVISIBLE, which keeps their space. The rest of the screen
            // is still set up.
            loadRecommendApp();
        } catch (Exception e) {
            e.printStackTrace();
            findViewById(R.id.tv_app_info).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_developer).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_publisher).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_privacy_policy).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_permission).setVisibility(View.INVISIBLE);
            findViewById(R.id.v_divider_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.v_divider_2).setVisibility(View.INVISIBLE);
        }

        ((TextView) findViewById(R.id.tv_app_name)).setText(appName);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_desc)).setText(desc);

        ((FrameLayout) findViewById(R.id.fl_progress)).setVisibility(View.VISIBLE);
        // The cancel link, progress bar and install button all use this activity as their click
        // listener.
        findViewById(R.id.tv_cancel_download).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.tv_func_introduce).setOnClickListener(v -> openSoftwareDetail(v));
        findViewById(R.id.tv_privacy_policy).setOnClickListener(v -> onPrivacyPolicyClick(v));

        progressBar = (ProgressBar) findViewById(R.id.pb_install);
        // Starting state: empty, hidden progress bar and text and a visible install button, before
        // updateInstallState runs.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setOnClickListener(this);

        progressText = (TextView) findViewById(R.id.tv_progress);
        progressText.setVisibility(View.INVISIBLE);

        installButton = (Button) findViewById(R.id.btn_install);
        installButton.setOnClickListener(this);
        installButton.setVisibility(View.VISIBLE);

        updateInstallState();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void openSoftwareDetail(View v) {
        SoftItem softItem = new SoftItem();
        // Only the package name is set; the detail page is opened from the application context
        // with DownloadSource.CLOUD_SOFTWARE and 0.
        softItem.packageName = packageName;
        ObterelSoftwareDetailActivity.jumpToMe(getApplicationContext(), softItem, DownloadSource.CLOUD_SOFTWARE, 0);
    }

    private void onPrivacyPolicyClick(View v) {
        Bundle args = new Bundle();
        // The policy URL is looked up by package; the Bundle has the same two keys that
        // onPermissionClick uses.
        String url = PrivacyPolicyUrls.getPolicyUrl(packageName);
        args.putString("url", url);
        args.putBoolean("jsenabled", true);
        BelnoNorWebViewActivity.jumpToMe(this, args);
    }

    private void loadRecommendApp() {
        // The query runs inside the callback, using the id it is given.
        DeviceIdProvider.getInstance().fetch(androidId -> queryAppInfo(androidId));
    }

    private void queryAppInfo(String androidId) {
        // A one-element request, so at most the first result is used.
        List<String> packages = new ArrayList<>();
        packages.add(packageName);
        List<RcmAppInfo> apps = RecommendProtocol.queryRecommend(packages, androidId);
        // A null or empty result leaves the info rows as they are. Results are posted with
        // runOnUiThread because views may only be changed on the UI thread.
        if (apps != null && !apps.isEmpty()) {
            runOnUiThread(() -> {
                onRecommendLoaded(apps);
            });
        }
    }

    private void onRecommendLoaded(List<RcmAppInfo> apps) {
        // Only the first entry is bound, even if more come back.
        RcmAppInfo app = apps.get(0);
        bindAppInfo(app);
    }

    private void bindAppInfo(RcmAppInfo app) {
        ((TextView) findViewById(R.id.tv_app_info)).setText(getString(R.string.str_app_info, app.versionName, app.fileSize));
        ((TextView) findViewById(R.id.tv_publisher)).setText(getString(R.string.str_app_publisher, app.developerName));
        ((TextView) findViewById(R.id.tv_developer)).setText(getString(R.string.str_app_developer, app.developerName));
        // The permission row gets its handler only after info loads, so it captures this app's
        // permissionUrl.
        findViewById(R.id.tv_permission).setOnClickListener(v -> onPermissionClick(app, v));
    }

    private void onPermissionClick(RcmAppInfo app, View v) {
        Bundle args = new Bundle();
        args.putString("url", app.permissionUrl);
        args.putBoolean("jsenabled", true);
        BelnoNorWebViewActivity.jumpToMe(this, args);
    }

}
