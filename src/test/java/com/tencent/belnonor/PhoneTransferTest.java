package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tencent.belnonor.apps.outerentry.FileOuterOpenEntryActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.file.ui.filedetail.FileDetailActivity;
import com.tencent.transfer.services.dataprovider.object.SoftToInstallItem;
import com.tencent.transfer.tool.Constant;
import com.tencent.transfer.ui.InstallSoftActivity;

import app.ui.util.MiuiJumpUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The phone-to-phone transfer module. No menu of this version opens it (the home screen's phone
 * migration recommends the separate transfer app), so its screens are started from their manifest
 * entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class PhoneTransferTest {

    /**
     * A received app (a package archive in the transfer's software folder; the build's own
     * resource package stands for one) is listed by the install screen with the package it names, and
     * installing all hands the archive to the installer.
     */
    @Test
    public void receivedAppIsListedAndInstalled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Constant.SDCARD_SOFTWARE_DIR);
        dir.mkdirs();
        File apk = new File(dir, "received.apk");
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            home.startActivity(new Intent(home, InstallSoftActivity.class));
            host.run(2000);
            Activity install = host.top();
            assertEquals(InstallSoftActivity.class, install.getClass());
            ListView list = install.findViewById(R.id.softList);
            for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(1, list.getAdapter().getCount());
            SoftToInstallItem item = (SoftToInstallItem) list.getAdapter().getItem(0);
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(), item.packageName);
            assertEquals(apk.getAbsolutePath(), item.path);
            host.click(R.id.bottomButton, 1000);
            // The package archive goes to the phone's installer: here the app's own entry for
            // package archives takes the view intent and shows the file.
            for (int i = 0; i < 100 && host.top().getClass() != FileDetailActivity.class; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.history.toString(), host.history.contains(FileOuterOpenEntryActivity.class.getName()));
            assertEquals(FileDetailActivity.class, host.top().getClass());
            // The entry opens its own copy of the archive it was handed.
            File opened = new File(host.top().getIntent().getStringExtra(FileDetailActivity.PATH));
            assertEquals(apk.getName(), opened.getName());
            assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(opened.toPath())));
        } finally {
            host.close();
            apk.delete();
        }
    }

    private static Activity openHome(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
            host.top().onBackPressed();
            host.run(1000);
        }
        assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
        return host.top();
    }
}
