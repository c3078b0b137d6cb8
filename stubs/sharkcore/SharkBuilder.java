// Stand-in for sharkcore.SharkBuilder of the Shark network SDK (the maker's client for its own
// server; not served by any registry): collects the engine's settings and builds the engine. The
// stand-in engine (AppContext) takes the outlet, which gives the device information for the guid;
// the other settings are only kept here; the component factory, guid provider, interceptor and
// error handler are taken as the app's objects of whatever type, since nothing calls into them.
package sharkcore;

import android.content.Context;

public class SharkBuilder {

    private final Context context;
    private boolean netEnabled;
    private int envType;
    private String packageKey;
    private String mainName;
    private BaseOutlet outlet;
    private Object componentFactory;
    private boolean mainThread;
    private boolean syncMainThread;
    private boolean autoRetry;
    private Object interceptor;
    private Object errorHandler;
    private boolean encrypted;
    private Object guidProvider;
    private int retryCount;
    private boolean cacheEnabled;
    private int timeout;
    private boolean logEnabled;

    private SharkBuilder(Context context) {
        this.context = context;
    }

    public static SharkBuilder create(Context context) {
        return new SharkBuilder(context);
    }

    public SharkBuilder setNetEnabled(boolean netEnabled) {
        this.netEnabled = netEnabled;
        return this;
    }

    public SharkBuilder setEnvType(int envType) {
        this.envType = envType;
        return this;
    }

    public SharkBuilder setPackageKey(String packageKey) {
        this.packageKey = packageKey;
        return this;
    }

    public SharkBuilder setMainName(String mainName) {
        this.mainName = mainName;
        return this;
    }

    public SharkBuilder setOutlet(BaseOutlet outlet) {
        this.outlet = outlet;
        return this;
    }

    public SharkBuilder setComponentFactory(Object componentFactory) {
        this.componentFactory = componentFactory;
        return this;
    }

    public SharkBuilder setMainThread(boolean mainThread) {
        this.mainThread = mainThread;
        return this;
    }

    public SharkBuilder setSyncMainThread(boolean syncMainThread) {
        this.syncMainThread = syncMainThread;
        return this;
    }

    public SharkBuilder setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
        return this;
    }

    public SharkBuilder setInterceptor(Object interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public SharkBuilder setErrorHandler(Object errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    public SharkBuilder setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    public SharkBuilder setGuidProvider(Object guidProvider) {
        this.guidProvider = guidProvider;
        return this;
    }

    public SharkBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public SharkBuilder setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    /** Request time limit in seconds. */
    public SharkBuilder setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public SharkBuilder setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    /** The engine; the context given to create becomes the SDK's context if init has not set one. */
    public AppContext build() {
        if (AppContext.getContext() == null) {
            AppContext.init(context);
        }
        AppContext engine = new AppContext(outlet);
        engine.setDebugEnabled(logEnabled);
        return engine;
    }
}
