package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.qqpim.galrodor.loginfo.LogSettings;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.reflect.Field;
import java.util.Arrays;

import DorveRio.GalroDorInfo;
import app.AppContext;
import galrodor.annotation.GalroDorAnnotationProcessor;
import galrodor.bridge.GalroDorDispatcher;
import galrodor.engine.GalroDorEngine;
import prefs.SharedPrefsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cloud's log command (304), registered on the app's cloud-command dispatcher as the program
 * registers every command, and answered as a pull of it comes back: the log settings it carries
 * are kept and put into force.
 */
@RunWith(RobolectricTestRunner.class)
public class LogCommandTest {

    @Test
    public void logCommandSetsTheLogging() throws Exception {
        AppContext.context = RuntimeEnvironment.getApplication();
        ContextHolder.context = RuntimeEnvironment.getApplication();
        SharedPrefsSettings.setAppContext(RuntimeEnvironment.getApplication());
        // the store of this run's application (the test JVM keeps the store of an earlier one)
        PreferenceStore.getInstance().reload();
        GalroDorDispatcher dispatcher = new GalroDorDispatcher(RuntimeEnvironment.getApplication());
        GalroDorAnnotationProcessor.registerCloudCmds(dispatcher);
        Field field = GalroDorDispatcher.class.getDeclaredField("engine");
        field.setAccessible(true);
        GalroDorEngine engine = (GalroDorEngine) field.get(dispatcher);
        GalroDorInfo command = new GalroDorInfo();
        command.cmdId = 304;

        // logcat on, file log on, level 3, upload type 1, data paths, start, end, sample rate, net types
        engine.onReportResultWithFiles(304, command, 0,
                Arrays.asList("1", "1", "3", "1", "a;b", "0", "0", "100", "1;;2"), 11, 12, null, false);
        assertTrue(LogSettings.isLogEnabled());
        assertTrue(LogSettings.isNeedLogFile());
        assertEquals(3, LogSettings.getLogLevel());
        assertEquals(1, LogSettings.getUploadType());
        assertTrue(FileLog.isLogcatEnabled());

        // a net type that is no number drops the whole command: nothing changes
        engine.onReportResultWithFiles(304, command, 0,
                Arrays.asList("0", "0", "5", "2", "", "0", "0", "100", "wifi"), 13, 14, null, false);
        assertTrue(LogSettings.isNeedLogFile());
        assertEquals(3, LogSettings.getLogLevel());

        engine.onReportResultWithFiles(304, command, 0,
                Arrays.asList("0", "0", "5", "2", "", "0", "0", "100", ""), 15, 16, null, false);
        assertFalse(LogSettings.isNeedLogFile());
        assertFalse(FileLog.isLogcatEnabled());
        assertEquals(5, LogSettings.getLogLevel());
    }
}
