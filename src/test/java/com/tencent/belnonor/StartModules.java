package com.tencent.belnonor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.tencent.belnonor.transfersdk.TransferEntry;
import com.tencent.belnonor.transfersdk.TransferHostBridgeImpl;
import com.tencent.transfer.ui.FirstActivity;

import localserver.TransferSignalingServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start commands of the two modules the app's home reaches neither of (see README), run in
 * Robolectric as StartApp runs the app: each prints which activity shows and the texts of its
 * views and saves a picture of it to target/start/.
 * <ul>
 * <li>transfer: the phone-to-phone transfer as its own program, from its launcher screen
 * (transfer.ui.FirstActivity):
 * mvn -q test -Dtest=StartModules#transfer -Dsurefire.failIfNoSpecifiedTests=false</li>
 * <li>pcBackup: the PC backup page as a host app opens it (TransferEntry.openBackupPage) from the
 * app's first screen, with the local signalling server the module reads:
 * mvn -q test -Dtest=StartModules#pcBackup -Dsurefire.failIfNoSpecifiedTests=false</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartModules {

    @Test
    public void transfer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_SMS, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost host = new AppHost();
        try {
            host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, FirstActivity.class), 500);
            // The launcher screen moves on from a thread of its own; the choose screen then slides in.
            for (int i = 0; i < 30 && host.top() instanceof FirstActivity; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            host.run(Long.getLong("start.ms", 7000));
            show(host, "transfer");
        } finally {
            host.close();
            ShadowHotspotWifi.clearAir();
        }
    }

    @Test
    public void pcBackup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The module's engine runs on 64-bit Arm phones only.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        TransferSignalingServer.startLocal();
        AppHost host = new AppHost();
        try {
            host.start(5000);
            // The host app installs its bridge and opens the page from the screen it shows.
            TransferHostBridgeImpl.install(app);
            TransferEntry.openBackupPage(host.top());
            host.run(Long.getLong("start.ms", 3000));
            show(host, "pc-backup");
        } finally {
            host.close();
        }
    }

    private static void show(AppHost host, String name) throws Exception {
        System.out.println("[start] activities opened: " + host.history);
        Activity top = host.top();
        if (top == null) {
            System.out.println("[start] no activity is showing");
            return;
        }
        System.out.println("[start] showing: " + top.getClass().getName());
        for (String text : host.texts()) {
            System.out.println("[start]   " + text.replace('\n', ' '));
        }
        File picture = new File("target/start/" + name + ".png");
        host.screenshot(picture);
        System.out.println("[start] picture: " + picture.getAbsolutePath());
    }
}
