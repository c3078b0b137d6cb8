package com.tencent.belnonor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.qqpim.galrodor.loginfo.LogSettings;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import app.patch2.PatchHelper;
import prefs.SharedPrefsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Cloud commands the server publishes. The cloud's log command (304): the server holds it for the phone, the app pulls its cloud
 * commands at its start, and the log settings it carries are kept and put into force; one with a
 * net type that is no number is dropped whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class LogCommandTest {

    @Test
    public void logCommandSetsTheLogging() throws Exception {
        AppHost host = new AppHost();
        try {
            // logcat on, file log on, level 3, upload type 1, data paths, start, end, sample rate,
            // net types; then one whose net type "wifi" is no number (it would set level 5).
            File store = new File(host.server.getDataDir(), "store");
            store.mkdirs();
            Files.write(new File(store, "commands.json").toPath(), ("[{\"cmd\":304,\"task\":11,\"values\":"
                    + "[\"1\",\"1\",\"3\",\"1\",\"a;b\",\"0\",\"0\",\"100\",\"1;;2\"]},"
                    + "{\"cmd\":304,\"task\":12,\"values\":[\"0\",\"0\",\"5\",\"2\",\"\",\"0\",\"0\",\"100\",\"wifi\"]}]")
                    .getBytes(StandardCharsets.UTF_8));
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            for (int i = 0; i < 100 && !LogSettings.isLogEnabled(); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            host.run(2000);
            assertTrue(LogSettings.isLogEnabled());
            assertTrue(LogSettings.isNeedLogFile());
            assertEquals(3, LogSettings.getLogLevel());
            assertEquals(1, LogSettings.getUploadType());
            assertTrue(FileLog.isLogcatEnabled());
        } finally {
            host.close();
        }
    }

    /**
     * A dialog ad the server publishes (797) with its link and no show times or remark (seven
     * values): the app pulls it at its start and keeps it for its dialog, link and all.
     */
    @Test
    public void dialogAdWithoutShowTimesIsKept() throws Exception {
        AppHost host = new AppHost();
        try {
            // ad id, version, title, content, extra, image url (none), link.
            File store = new File(host.server.getDataDir(), "store");
            store.mkdirs();
            Files.write(new File(store, "commands.json").toPath(), ("[{\"cmd\":797,\"task\":31,\"values\":"
                    + "[\"5\",\"1\",\"Spring\",\"Back up now\",\"\",\"\",\"http://example.com/ad\"]}]")
                    .getBytes(StandardCharsets.UTF_8));
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            ContactTools.waitUntil(host, () -> !SharedPrefsSettings.getInstance().getStringList("D_A_C").isEmpty());
            List<String> ad = SharedPrefsSettings.getInstance().getStringList("D_A_C");
            assertEquals(11, ad.size());
            assertEquals("Spring", ad.get(2));
            assertEquals("31", ad.get(6));
            assertEquals("http://example.com/ad", ad.get(7));
        } finally {
            host.close();
        }
    }

    /**
     * A hot patch the server publishes (6009, valid for a day): the app pulls it at its start,
     * downloads the patch from the server and hands it on to be merged.
     */
    @Test
    public void publishedPatchIsDownloadedAndHandedOn() throws Exception {
        AppHost host = new AppHost();
        try {
            File apks = new File(host.server.getDataDir(), "apks");
            apks.mkdirs();
            byte[] patch = new byte[40000];
            patch[0] = 7;
            // The patch goes by its MD5, as the command names it.
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(patch)));
            Files.write(new File(apks, md5).toPath(), patch);
            // enable, download, patch id, version, url, net type, MD5 (the file's name), size.
            File store = new File(host.server.getDataDir(), "store");
            store.mkdirs();
            Files.write(new File(store, "commands.json").toPath(), ("[{\"cmd\":6009,\"task\":21,\"expires\":"
                    + (System.currentTimeMillis() / 1000 + 86400) + ",\"values\":[\"1\",\"1\",\"tinker5\",\"5\",\"http://"
                    + host.server.getAddress() + "/apks/" + md5 + "\",\"1\",\"" + md5 + "\",\"40000\"]}]").getBytes(StandardCharsets.UTF_8));
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            ContactTools.waitUntil(host, () -> !SharedPrefsSettings.getInstance().getString("TINKER_MERGE_FILE", "").isEmpty());
            File merged = new File(SharedPrefsSettings.getInstance().getString("TINKER_MERGE_FILE", ""));
            assertEquals(new File(PatchHelper.PATCH_DIRECTORY, md5), merged);
            assertArrayEquals(patch, Files.readAllBytes(merged.toPath()));
        } finally {
            host.close();
        }
    }
}
