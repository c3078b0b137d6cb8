package app.shark;

import android.content.Context;

import app.AppContext;
import app.device.ConfigFacade;
import app.recommend.fetch.SharkNetworkManager;

import network.NetworkChecker;

/**
 * 提供Shark引擎的服务器配置: the package key the app started the Shark network with, the server
 * environment, the network state and the name of the main process.
 */
public class ServerConfig {

    /** Environment type of the release servers. */
    public static final int ENV_RELEASE = 0;

    /** Environment type of the test servers. */
    public static final int ENV_TEST = 1;

    private static volatile ServerConfig instance = null;

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    /**
     * The key given to SharkNetworkManager.initShark2, "" before.
     */
    public String getPackageKey() {
        return SharkNetworkManager.appKey == null ? "" : SharkNetworkManager.appKey;
    }

    /**
     * ENV_TEST when the build is set to the test environment, else ENV_RELEASE.
     */
    public int getEnvType() {
        return ConfigFacade.isTestEnvironment() ? ENV_TEST : ENV_RELEASE;
    }

    /**
     * Whether a network is connected now.
     */
    public boolean isNetworkAvailable() {
        return NetworkChecker.isNetworkAvailable(AppContext.context);
    }

    /**
     * Name of the app's main process, which is the package name.
     */
    public String getMainName() {
        Context context = AppContext.context;
        return context == null ? "" : context.getPackageName();
    }
}
