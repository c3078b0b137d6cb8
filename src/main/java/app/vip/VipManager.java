/*
 * Process-wide singleton holding the VIP config, UI provider, application context and a verbose
 * flag. Both config and uiProvider start null and are set only by init, so init must run before
 * they are read. init also sets the payment API path when the config supplies one, and it reports
 * an event through EventLogger.
 */
package app.vip;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.midas.api.APMidasPayAPI;

import service.ServiceLocator;
import services.EventLogger;

public class VipManager {
    public VipConfig config;
    public VipUiProvider uiProvider;

    /**
     * Holder idiom: the instance is built once, on the first getInstance call, under JVM
     * class-initialization locking.
     */
    private static final class SingletonHolder {
        private static final VipManager instance = new VipManager();
    }

    public static VipManager getInstance() {
        return SingletonHolder.instance;
    }

    private Context appContext;
    private boolean verbose;

    /**
     * Returns the stored context once init has run; before that, it returns the argument.
     */
    public Context getContext(Context context) {
        return appContext != null ? appContext : context;
    }

    public void init(Context context, VipConfig config, VipUiProvider uiProvider) {
        appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        this.config = config;
        this.uiProvider = uiProvider;
        // config must be non-null here. A null or empty path leaves the payment API path
        // untouched.
        if (!TextUtils.isEmpty(this.config.getPath())) {
            APMidasPayAPI.setPath(this.config.getPath());
        }
        ServiceLocator.get(EventLogger.class).reportEvent("VIP", "epvp", "2.6.0");
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isVerbose() {
        return verbose;
    }

    private VipManager() {
    }
}
