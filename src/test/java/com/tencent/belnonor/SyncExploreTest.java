package com.tencent.belnonor;

import android.provider.Settings;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.wscl.wslib.platform.EncryptTool;

import account.AccountInfo2;
import app.ui.util.MiuiJumpUtil;
import app.util.Md5Utils;
import crypto.DynamicKey;
import localserver.SyncTicket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class SyncExploreTest {

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        com.tencent.wscl.wslib.platform.FileLog.setLogcatEnabled(true);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            String homeName = MiuiJumpUtil.getHomeActivityClass().getName();
            if (!homeName.equals(host.top().getClass().getName())) {
                host.top().onBackPressed();
                host.run(1000);
            }
            signIn("10001");
            com.tencent.wscl.wslib.platform.FileLog.setLogcatEnabled(true);
            System.out.println("=== MERGE");
            final java.util.List<String> msgs = new java.util.concurrent.CopyOnWriteArrayList<>();
            final sync.SyncManager sm = new sync.SyncManager(RuntimeEnvironment.getApplication(), new com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv() {
                public void onSyncStateChanged(com.tencent.belnonor.sdk.accesslayer.def.PMessage m) {
                    System.out.println("=== MSG " + m.msgId + " " + m.arg1 + " " + m.arg2 + " " + (m.obj1 instanceof app.config4.ProtocolConfig ? "state=" + ((app.config4.ProtocolConfig) m.obj1).getState() + " err=" + ((app.config4.ProtocolConfig) m.obj1).getRetries() : m.obj1));
                    msgs.add("" + m.msgId);
                }
                public byte[] onPostSyncData(String guid, byte[] b, java.util.concurrent.atomic.AtomicInteger c) { return null; }
            }, 1, "10001", "key", 1, 0, 0);
            new Thread(() -> sm.merge("10001")).start();
            for (int i = 0; i < 120 && !msgs.contains("8216"); i++) {
                Thread.sleep(250);
                host.run(250);
            }
            System.out.println("=== TOP " + host.top().getClass().getName());
            System.out.println("=== TEXTS " + host.texts());
            System.out.println("=== HISTORY " + host.history);
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    static void signIn(String account) {
        AccountInfo2 a = AccountInfo2.getInstance();
        a.setAccount(account);
        a.setLoginKey("key");
        byte[] r1 = "r1 of this login".getBytes();
        byte[] r2 = "r2 session key!!".getBytes();
        DynamicKey.decryptKeyR2(Md5Utils.toHex(EncryptTool.encryptBytes(r2, r1)), r1);
        DynamicKey.decryptT3(Md5Utils.toHex(EncryptTool.encryptStringToBytes(SyncTicket.issue(account, r2), r1)), r1);
    }
}
