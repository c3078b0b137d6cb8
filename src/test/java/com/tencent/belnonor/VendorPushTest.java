package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.ep.pushmanu.impl.ManufacturePushManager;
import com.tencent.ep.pushmanu.impl.vendor.vivo.VIVOTransferActivity;
import com.tencent.ep.pushmanu.impl.vendor.xiaomi.XiaomiPushClient;
import com.tencent.ep.pushmanu.impl.vendor.xiaomi.XiaomiPushReceiver;
import com.tencent.qqpim.AppInitializer;
import com.tencent.tmf.push.impl.ManuTypeDetector;
import com.xiaomi.mipush.sdk.aa_2;
import com.xiaomi.mipush.sdk.ac_2;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import prefs.SharedPrefsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The phone makers' push: the app's push loader starts the makers' module, which on a Xiaomi phone
 * takes the Xiaomi client; the registration id the Xiaomi service gives reaches the app as its push
 * token, and the Xiaomi receiver and the vivo notification activity open the app where a
 * notification says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h3000dp-xhdpi")
public class VendorPushTest {

    @Test
    public void vendorHandlersHandNotificationsOnToTheApp() throws Exception {
        // a Xiaomi phone; the application was made before the test, so the maker is told anew
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        set(ManuTypeDetector.getInstance(), "cachedType", 0);
        set(ManuTypeDetector.getInstance(), "typeResult", null);
        // a new process: the modules that wait for the privacy consent start again once it is given
        Field privacyInitialized = AppInitializer.class.getDeclaredField("privacyInitialized");
        privacyInitialized.setAccessible(true);
        privacyInitialized.set(null, false);
        AppHost host = new AppHost();
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            // the app started the makers' push module through its loader, which took the Xiaomi
            // client; the Xiaomi service's registration id is kept as the app's push token
            assertTrue(ManufacturePushManager.getInstance().getManufacturePushClient() instanceof XiaomiPushClient);
            XiaomiPushReceiver receiver = new XiaomiPushReceiver();
            aa_2 registered = new aa_2();
            set(registered, "command", "register");
            set(registered, "commandArguments", Arrays.asList("xiaomi-reg-1"));
            receiver.onReceiveRegisterResult(host.top(), registered);
            assertEquals("xiaomi-reg-1", SharedPrefsSettings.getInstance().getString("KY_M_P_T", ""));

            Map<String, String> extra = new HashMap<>();
            extra.put("intent_uri", "LAUNCHER");
            extra.put("custom_kv", "{\"page\":\"sync\"}");
            receiver.onNotificationMessageArrived(host.top(), message("备份提醒", extra));
            receiver.onNotificationMessageClicked(host.top(), message("备份提醒", extra));
            host.run(1000);
            assertTrue(host.isShowing("com.tencent.belnonor.ui.BelnoNorAndroid")
                    || host.isShowing("com.tencent.belnonor.ui.home.BelnoNorHomeActivity"));

            host.top().startActivity(new Intent(host.top(), VIVOTransferActivity.class)
                    .putExtra("tmf_uri", "LAUNCHER")
                    .putExtra("page", "cloud"));
            host.run(1000);
            assertFalse(host.isShowing(VIVOTransferActivity.class.getName()));
        } finally {
            host.close();
        }
    }

    /** A notification as the Xiaomi SDK hands it to the receiver. */
    private static ac_2 message(String title, Map<String, String> extra) throws Exception {
        ac_2 message = new ac_2();
        set(message, "title", title);
        set(message, "extra", extra);
        return message;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
