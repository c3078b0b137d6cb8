/*
 * Configures and starts the Turing device-ID SDK, then reads the OAID and an error code back from
 * it. initTuringSdk stores the application context first. It then builds a config whose privacy
 * callback asks PrivacyDialogActivity for consent each time the SDK calls it, and whose
 * device-info provider forwards every query to PlatformInfo. The two readers never throw: they
 * fall back to an empty string or to -111 on any failure.
 */
package device.turingid;

import android.content.Context;
import android.util.Log;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.turingfd.sdk.qps.ITuringDID;
import com.tencent.turingfd.sdk.qps.ITuringDeviceInfoProvider;
import com.tencent.turingfd.sdk.qps.ITuringPrivacyPolicy;
import com.tencent.turingfd.sdk.qps.TuringIDService;
import com.tencent.turingfd.sdk.qps.TuringSDK;
import com.tencent.wscl.wslib.platform.PlatformInfo;

public class TuringIdHelper {
    private static Context appContext;

    public static void initTuringSdk(final Context context, String pChannel, String versionName, String lc, int buildNo, String imei) {
        Log.i(TuringIdHelper.class.toString(),
                "init channel=105508 clientChannel=" + pChannel + " versionName=" + versionName +
                        " lc=" + lc +
                        " buildNo=" + buildNo +
                        " guid" + imei);
        // Assigned before the SDK is built, so the privacy callback finds a non-null context even
        // if the SDK consults it during init().
        appContext = context.getApplicationContext();
        String guid = imei;
        // The SDK's uniqueId gets an empty string instead of null when no identifier is passed.
        if (guid == null) {
            guid = "";
        }
        // Any Throwable from building or initialising the config is printed and swallowed, so
        // callers are never told that init failed.
        try {
            TuringSDK
                    .createConf(context, new ITuringPrivacyPolicy() {
                        @Override
                        public boolean userAgreement() {
                            return isUserAgreed();
                        }
                    })
                    .channel(105508)
                    .clientChannel(pChannel)
                    .clientVersion(versionName)
                    .clientLc(lc)
                    .clientBuildNo(buildNo)
                    .uniqueId(guid)
                    .turingDeviceInfoProvider(new ITuringDeviceInfoProvider() {
                        // Each getter calls PlatformInfo at the moment the SDK asks, rather than
                        // returning values captured when init ran.
                        @Override
                        public String getImei() {
                            return PlatformInfo.getImei();
                        }

                        @Override
                        public String getImsi() {
                            return PlatformInfo.getImsi();
                        }

                        @Override
                        public String getAndroidId() {
                            return PlatformInfo.getAndroidId();
                        }

                        @Override
                        public String getBrand() {
                            return PlatformInfo.getBrand();
                        }

                        @Override
                        public String getModel() {
                            return PlatformInfo.getModel();
                        }

                        @Override
                        public String getKernelVersion() {
                            return PlatformInfo.getKernelVersion();
                        }
                    })
                    .build()
                    .init();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Returns false until initTuringSdk has set appContext, or if reading fails; else whether the
     * privacy consent is given.
     */
    private static boolean isUserAgreed() {
        if (appContext == null) {//如果 appContext 都是 null了，就不做判断了
            return false;
        }
        try {
            return PrivacyDialogActivity.hasAllowed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getOaid(Context context) {
        try {
            String oaid = TuringIDService.getTuringDID(context).getOAID();
            Log.i(TuringIdHelper.class.toString(), "oaid=" + oaid);
            // A null OAID becomes an empty string, the same value returned when the lookup throws.
            return oaid == null ? "" : oaid;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getErrorCode(Context context) {
        try {
            ITuringDID turingDID = TuringIDService.getTuringDID(context);
            // -111 is returned both when no DID object is available and when the lookup throws.
            if (turingDID != null) {
                return turingDID.getErrorCode();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -111;
    }
}
