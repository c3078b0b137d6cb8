package identity;

import app.AppContext;
import device.turingid.TuringIdHelper;

/**
 * The device's OAID, read from the Turing device-ID SDK. The SDK is started only after the privacy
 * consent (see AppInitializer), which then marks this provider initialised.
 */
public final class OaidProvider {

    /**
     * Set once the device-ID SDK has been started in this process.
     */
    private static volatile boolean initialized;

    private OaidProvider() {
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    /**
     * @param evenIfNotInitialized true to ask the SDK even before it has been marked initialised;
     *                             with false the answer is "" until then
     * @return the OAID, "" when there is none (never null)
     */
    public static String getOaid(boolean evenIfNotInitialized) {
        if (!initialized && !evenIfNotInitialized) {
            return "";
        }
        if (AppContext.context == null) {
            return "";
        }
        return TuringIdHelper.getOaid(AppContext.context);
    }
}
