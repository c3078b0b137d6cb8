package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.qqpim.galrodor.loginfo.LogSettings;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The cloud's log command (304): the server holds it for the phone, the app pulls its cloud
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
}
