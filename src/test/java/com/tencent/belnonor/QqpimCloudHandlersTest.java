package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.qqpim.common.cloudcmd.business.simexception.GalroDorSIMExceptionObsv;
import com.tencent.qqpim.common.galrodor.business.gamedataexposed.GalroDorRongControlObsv;
import com.tencent.qqpim.common.galrodor.business.privacyrefresh.PrivacyIdGalroDorObsv;
import com.tencent.qqpim.common.galrodor.business.refundcontrl.GalroDorRefundControlObsv;

import java.util.Arrays;

import DorveRio.GalroDorInfo;
import app.AppContext;
import prefs.SharedPrefsSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cloud-command handlers of com.tencent.qqpim that GalroDorId binds to no command id: what a
 * command's arguments turn into, for the readers of the settings they write.
 */
@RunWith(RobolectricTestRunner.class)
public class QqpimCloudHandlersTest {

    @Before
    public void settingsOfThisRun() {
        AppContext.context = RuntimeEnvironment.getApplication();
        SharedPrefsSettings.setAppContext(RuntimeEnvironment.getApplication());
        SharedPrefsSettings.reset();
    }

    @Test
    public void refundCommandFillsTheOfflineNoticeSettings() {
        GalroDorRefundControlObsv obsv = new GalroDorRefundControlObsv();
        Object config = obsv.parse(Arrays.asList("1", "3", "Refund", "Ask for it", "here",
                "https://refund.example", "https://intro.example"));
        obsv.handleResult(0, command(9001), config, 0, 0, null);
        assertTrue(SharedPrefsSettings.getInstance().getBoolean("CLOUD_REFUND_SWITCH_OPEN", false));
        assertEquals(3, SharedPrefsSettings.getInstance().getInt("CLOUD_REFUND_TIP_TIME_INTERVAL", 7));
        assertEquals("Refund", SharedPrefsSettings.getInstance().getString("CLOUD_REFUND_TIP_TITLE", ""));
        assertEquals("Ask for it", SharedPrefsSettings.getInstance().getString("CLOUD_REFUND_TIP_CONTENT", ""));
        assertEquals("https://refund.example",
                SharedPrefsSettings.getInstance().getString("CLOUD_REFUND_TIP_REFUND_URL", ""));
        // Fewer than five arguments is no command; nothing changes.
        assertNull(obsv.parse(Arrays.asList("0", "3")));
    }

    @Test
    public void refundSwitchCommandClosesTheEntry() {
        SharedPrefsSettings.getInstance().putBoolean("CLOUD_REFUND_SWITCH_OPEN", true);
        GalroDorRongControlObsv obsv = new GalroDorRongControlObsv();
        obsv.handleResult(0, command(9002), obsv.parse(Arrays.asList("0")), 0, 0, null);
        assertFalse(SharedPrefsSettings.getInstance().getBoolean("CLOUD_REFUND_SWITCH_OPEN", true));
        // A failed command (non-zero result) writes nothing.
        obsv.handleResult(1, command(9002), obsv.parse(Arrays.asList("1")), 0, 0, null);
        assertFalse(SharedPrefsSettings.getInstance().getBoolean("CLOUD_REFUND_SWITCH_OPEN", true));
    }

    @Test
    public void simExceptionAndPrivacyIdCommandsAreStored() {
        GalroDorSIMExceptionObsv sim = new GalroDorSIMExceptionObsv();
        sim.handleResult(0, command(1462), sim.parse(Arrays.asList("1", "0")), 0, 0, null);
        assertTrue(SharedPrefsSettings.getInstance().getBoolean("s_o_e_s", false));
        assertFalse(SharedPrefsSettings.getInstance().getBoolean("s_o_n_s", true));
        assertNull(sim.parse(Arrays.asList("x")));

        PrivacyIdGalroDorObsv privacy = new PrivacyIdGalroDorObsv();
        privacy.handleResult(0, command(9003), privacy.parse(Arrays.asList("42")), 0, 0, null);
        assertEquals(42, SharedPrefsSettings.getInstance().getInt("CLOUD_PRIVACY_ID", 0));
        assertNull(privacy.parse(Arrays.asList("not a number")));
    }

    private static GalroDorInfo command(int cmdId) {
        GalroDorInfo info = new GalroDorInfo();
        info.cmdId = cmdId;
        return info;
    }
}
