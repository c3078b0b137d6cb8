// Stand-in for sharkcore.BaseOutlet of the Shark network SDK (the maker's client for its own
// server; not served by any registry): the app's side of the engine, which tells it the client's
// type and builds the device information sent when a guid is asked for.
package sharkcore;

import deviceinfo.DeviceInfo;

public abstract class BaseOutlet {

    protected final String packageKey;

    protected final Object config;

    protected final int envType;

    /** config is the app's server configuration object, kept as given. */
    public BaseOutlet(String packageKey, Object config, int envType) {
        this.packageKey = packageKey;
        this.config = config;
        this.envType = envType;
    }

    /** The client's type number. */
    public abstract int getOutletType();

    /** The device information the server gets with a guid request. */
    public abstract DeviceInfo buildDeviceInfo();
}
