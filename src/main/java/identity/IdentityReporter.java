package identity;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

/**
 * Records which device identifiers went to the servers in the device information: the IMEI and
 * the OAID the Shark outlet reported, and whether each was usable.
 */
public final class IdentityReporter {

    private static final String TAG = "ID_TEST";

    private IdentityReporter() {
    }

    /**
     * Writes the reported IMEI and OAID to the file log, with whether the IMEI is a valid one and
     * whether an OAID was present.
     */
    public static void report(String imei, String oaid) {
        FileLog.logInfo(TAG, "reported imei = " + imei + " (valid: " + PlatformInfo.isValidImei(imei)
                + "), oaid = " + oaid + " (present: " + !TextUtils.isEmpty(oaid) + ")");
    }
}
