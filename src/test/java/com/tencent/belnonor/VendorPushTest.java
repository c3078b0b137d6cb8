package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.ep.pushmanu.impl.vendor.vivo.VIVOTransferActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The phone makers' push: on a Xiaomi phone the app's push loader registers with the Xiaomi
 * service, and the registration id the service gives reaches the app's server as the phone's push
 * token; a notification the user taps, from the Xiaomi service or from vivo's, opens the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, shadows = ShadowXiaomiPush.class)
public class VendorPushTest {

    @Test
    public void vendorHandlersHandNotificationsOnToTheApp() throws Exception {
        // a Xiaomi phone
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        AppHost.privacyModulesAnew();
        AppHost host = new AppHost();
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            // the Xiaomi service answered the app's registration; the app sends the id to its server
            File tokens = new File(host.server.getDataDir(), "push");
            for (int i = 0; i < 100 && !pushTokens(tokens).contains(ShadowXiaomiPush.REGISTRATION_ID); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(pushTokens(tokens), pushTokens(tokens).contains(ShadowXiaomiPush.REGISTRATION_ID));

            // the user leaves the app, then taps the Xiaomi notification
            for (int i = 0; i < 10 && host.top() != null; i++) {
                host.back(500);
            }
            Map<String, String> extra = new HashMap<>();
            extra.put("intent_uri", "LAUNCHER");
            extra.put("custom_kv", "{\"page\":\"sync\"}");
            ShadowXiaomiPush.tapNotification(RuntimeEnvironment.getApplication(), "备份提醒", extra);
            host.run(1000);
            assertTrue(host.history.toString(), host.isShowing("com.tencent.belnonor.ui.BelnoNorAndroid")
                    || host.isShowing("com.tencent.belnonor.ui.home.BelnoNorHomeActivity"));

            // the user leaves the app again; vivo's service opens the app's notification page with
            // the notification's fields, and the notification's target, the app, opens
            for (int i = 0; i < 10 && host.top() != null; i++) {
                host.back(500);
            }
            host.start(new Intent(RuntimeEnvironment.getApplication(), VIVOTransferActivity.class)
                    .putExtra("tmf_uri", "LAUNCHER")
                    .putExtra("page", "cloud"), 1000);
            assertFalse(host.isShowing(VIVOTransferActivity.class.getName()));
            assertTrue(host.history.toString(), host.isShowing("com.tencent.belnonor.ui.BelnoNorAndroid")
                    || host.isShowing("com.tencent.belnonor.ui.home.BelnoNorHomeActivity"));
        } finally {
            host.close();
        }
    }

    /** The push tokens the server keeps, one a device. */
    private static String pushTokens(File folder) throws Exception {
        StringBuilder tokens = new StringBuilder();
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            tokens.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).append('\n');
        }
        return tokens.toString();
    }
}
