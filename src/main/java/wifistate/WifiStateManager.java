package wifistate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.transfer.logic.LogicFactory;
import com.tencent.wifi.WifiController2;

/**
 * The phone's Wi-Fi around a photo transfer: the state it had is kept when the transfer screens
 * open (the module's WifiNetworkLogic), Wi-Fi can be switched on for the transfer, and the kept
 * state comes back when they close.
 */
public class WifiStateManager {

    /** Hears that the Wi-Fi state is kept and the transfer may begin. */
    public interface ReadyListener {
        void onReady();
    }

    private static WifiStateManager instance;

    private final Context context;

    private WifiStateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WifiStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new WifiStateManager(context);
        }
        return instance;
    }

    /**
     * Keeps the current Wi-Fi state, then tells the listener on the main thread.
     */
    public void prepare(final ReadyListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogicFactory.getInstance().getWifiNetworkLogic(context).saveWifiState();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReady();
                    }
                });
            }
        }, "WIFI_STATE_PREPARE").start();
    }

    /** Switches Wi-Fi on. */
    public void openWifi() {
        WifiController2.getInstance(context).openWifi();
    }

    /** Puts back the Wi-Fi state kept by prepare. */
    public void restore() {
        LogicFactory.getInstance().getWifiNetworkLogic(context).resetWifiState();
    }
}
