/*
 * Shows build, device and account identifiers on a debug screen, and copies most of them to the
 * clipboard as one line. onCreate inflates the layout, sets up the top bar, fills the text views,
 * and wires the button to copyVersionInfo. showVersionInfo and copyVersionInfo each read the
 * values afresh from the same sources. Both format the build time through getDate from the same
 * millisecond constant. The copied string leaves out the ochannel, UPG and TVIT fields.
 */
package com.tencent.belnonor.ui.debug;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import configfile.util.ConfigFileUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.device.DeviceInfoFacade;
import app.device.ConfigFacade;

import feature.report.FeatureReporter;

import app.recommend.fetch.SharkNetworkManager;

import app.tinker.manager.VersionHelper;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import account.AccountApiProvider;

import prefs.SharedPrefsSettings;

public class VersionInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_info);
        setupTopBar();
        showVersionInfo();
        findViewById(R.id.button_version_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyVersionInfo();
            }
        });
        FeatureReporter.getDelay(0L);
    }

    private void setupTopBar() {
        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.top_bar_versioninfo);
        topBar.setStyle(4);

        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar's back button simply closes this screen.
                VersionInfoActivity.this.finish();
            }
        });

        topBar.setTitleText("版本信息");
    }


    private void showVersionInfo() {
        // The build time comes from a fixed constant, formatted by getDate as yyyyMMddHHmmss in
        // the default time zone.
        String buildTime = getDate(1632711020965L);

        ((TextView)findViewById(R.id.textView_versionname)).setText("versionname:" + DeviceInfoFacade.getVersionName(this));
        ((TextView)findViewById(R.id.textView_versioncode)).setText("versioncode:" + DeviceInfoFacade.getVersionCode(this));
        ((TextView)findViewById(R.id.textView_lc)).setText("lc:" + ConfigFacade.getSyncedText());
        ((TextView)findViewById(R.id.textView_build)).setText("build:" + VersionHelper.getPatchedVersion() + " " + buildTime);
        ((TextView)findViewById(R.id.textView_channel)).setText("channel:" + DeviceInfoFacade.getChannel());
        ((TextView)findViewById(R.id.textView_imei)).setText("imei:" + PlatformInfo.getImei());
        ((TextView)findViewById(R.id.textView_guid)).setText("guid:" + SharkNetworkManager.getInstance().getGuidLegacy());
        ((TextView)findViewById(R.id.textView_vendor)).setText("vendor:" + PlatformInfo.getManufacturer());
        ((TextView)findViewById(R.id.textView_model)).setText("model:" + PlatformInfo.getModel());
        ((TextView)findViewById(R.id.textView_account)).setText("account:" + AccountApiProvider.getAccount().getAccount());
        ((TextView)findViewById(R.id.textView_apilevel)).setText("apilevel:" + Build.VERSION.SDK_INT);
        // Defaults to null when "K_OF_A_R_C" is absent, and string concatenation then shows the
        // label as "ochannel:null".
        final String oChannel = SharedPrefsSettings.getInstance().getString("K_OF_A_R_C", (String) null);
        ((TextView)findViewById(R.id.textView_ochannel)).setText("ochannel:" + oChannel);

        // The UPG label shows FeatureReporter.isReportEnabled().
        final boolean isUpgrade = FeatureReporter.isReportEnabled();
        ((TextView)findViewById(R.id.isUpgrade)).setText("UPG:" + isUpgrade);

        // Reads 0 when no install time was ever stored. Whatever ConfigFileUtil.formatDateTime
        // returns for that value is shown.
        final long thisVersionInstallTime = SharedPrefsSettings.getInstance().getLong("THIS_VERSION_INSTALL_TIME", 0L);
        final String sThisVersionInstallTime = ConfigFileUtil.formatDateTime(thisVersionInstallTime);
        ((TextView)findViewById(R.id.thisVersionInstallTime)).setText("TVIT:" + sThisVersionInstallTime);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyVersionInfo() {
        // Below SDK 11 nothing is copied and no toast is shown.
        if (PlatformInfo.getSdkVersion() >= 11) {
            String  versioninfoString = "versionname:" + DeviceInfoFacade.getVersionName(this) +
                    " versioncode:" + DeviceInfoFacade.getVersionCode(this) +
                    " lc:" + ConfigFacade.getSyncedText() +
                    " build:" + VersionHelper.getPatchedVersion() + " " + getDate(1632711020965L) +
                    " channel:" + DeviceInfoFacade.getChannel() +
                    " imei:" + PlatformInfo.getImei() +
                    " guid:" + SharkNetworkManager.getInstance().getGuidLegacy() +
                    " vendor:" + PlatformInfo.getManufacturer() +
                    " model:" + PlatformInfo.getModel() +
                    " account:" + AccountApiProvider.getAccount().getAccount() +
                    " apilevel:" + Build.VERSION.SDK_INT;

            try {
                ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip's label is "guid", while its text is the whole version string.
                ClipData clipData = ClipData.newPlainText("guid", versioninfoString);
                clipboardManager.setPrimaryClip(clipData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ToastUtil.showToast("已经复制到系统剪贴板中", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds a new SimpleDateFormat on each call, so no instance is shared. The pattern gives 14
     * digits: year(4), month, day, 24-hour hour, minute and second. Any Throwable yields "", which
     * leaves nothing after the build version.
     */
    public String   getDate(long dateInMillis) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            return format.format(new Date(dateInMillis));
        } catch (Throwable t) {
            return "";
        }
    }

}
