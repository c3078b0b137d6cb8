package com.tencent.t4p.newphone;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tencent.t4p.BaseTransferController;
import com.tencent.transfer.apps.matching.ISenderMatchListener;
import com.tencent.transfer.apps.matching.SenderMatch;
import com.tencent.transfer.apps.transfer.ITransfer;
import com.tencent.transfer.background.connect.server.IBackgroundConnectServerListener;
import com.tencent.transfer.sdk.logic.connect.ConnectServerLogic;
import com.tencent.transfer.sdk.logic.match.DeviceNameUtil;
import com.tencent.transfer.services.matchingsrv.WhetherCanOpenAp;
import com.tencent.wifi.WifiController2;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.AppContext;

/**
 * The new phone's side of a photo transfer: it opens a Wi-Fi hotspot for the old phone to join
 * (Android's local-only hotspot from 8.0, the module's own AP matching before), listens on the
 * transfer port once the hotspot is up, and receives the transfer as its server side. The
 * hotspot is Android's and runs as the phone answers; the socket and transfer are the module's.
 */
public class HotspotManager extends BaseTransferController {

    private static final String TAG = "HotspotManager";

    /**
     * Events of the hotspot and of the old phone's connection.
     */
    public interface HotspotListener {
        /** The phone could not create the hotspot. */
        void onCreateFailed();

        /** The hotspot is up; the old phone joins it with these (password null when open). */
        void onCreated(String ssid, String password);

        /** The old phone connected to the transfer port. */
        void onClientConnected();

        /** The connection to the old phone failed. */
        void onError(int errorId, String errMsg);

        /** The phone took the hotspot down. */
        void onStopped(int code, String detail);

        /** The connection to the old phone closed. */
        void onFailed(String errMsg);
    }

    /**
     * For the cases where the hotspot cannot be made by the app.
     */
    public interface Callback {
        /**
         * The user has to switch the hotspot by hand: isEnabled tells whether one is on already
         * (it then has to be restarted).
         */
        void onResult(boolean isEnabled);

        /** The app is not allowed to create a hotspot. */
        void onFail();
    }

    private static HotspotManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private HotspotListener listener = null;
    private WifiManager.LocalOnlyHotspotReservation reservation = null;
    private SenderMatch senderMatch = null;
    private ConnectServerLogic connectServerLogic = null;

    private HotspotManager() {
    }

    /** The one manager of this process. */
    public static synchronized HotspotManager getInstance() {
        if (instance == null) {
            instance = new HotspotManager();
        }
        return instance;
    }

    public void setListener(HotspotListener listener) {
        this.listener = listener;
    }

    /**
     * Whether this phone can run a hotspot at all.
     */
    public boolean isAvailable() {
        return AppContext.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) != null
                && WhetherCanOpenAp.canOpenAp(PlatformInfo.getModel());
    }

    /**
     * Opens the hotspot. The result comes to the listener (onCreated or onCreateFailed), or to the
     * callback when the app cannot do it.
     */
    public void createHotspot(final Callback callback) {
        if (reservation != null) {
            WifiConfiguration config = reservation.getWifiConfiguration();
            if (config != null) {
                hotspotCreated(config.SSID, config.preSharedKey);
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= 26) {
            WifiManager wifiManager = (WifiManager) AppContext.context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            try {
                wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                    @Override
                    public void onStarted(WifiManager.LocalOnlyHotspotReservation res) {
                        reservation = res;
                        WifiConfiguration config = res.getWifiConfiguration();
                        if (config == null) {
                            LogUtil.e(TAG, "onStarted() no configuration");
                            notifyCreateFailed();
                            return;
                        }
                        hotspotCreated(config.SSID, config.preSharedKey);
                    }

                    @Override
                    public void onStopped() {
                        reservation = null;
                        if (listener != null) {
                            listener.onStopped(0, "hotspot stopped");
                        }
                    }

                    @Override
                    public void onFailed(int reason) {
                        LogUtil.e(TAG, "onFailed() reason = " + reason);
                        notifyCreateFailed();
                    }
                }, handler);
            } catch (RuntimeException e) {
                // SecurityException without the location or Wi-Fi permission, IllegalStateException
                // while another app holds a hotspot.
                LogUtil.e(TAG, "createHotspot() " + e);
                callback.onFail();
            }
            return;
        }

        final String ssid = DeviceNameUtil.getSavedNameBase64();
        if (WsServiceContext.getService("WsBackground") == null) {
            callback.onFail();
            return;
        }
        senderMatch = new SenderMatch(new ISenderMatchListener() {
            @Override
            public void openApResult(boolean success) {
                WifiController2 wifiController = WifiController2.getInstance(AppContext.context);
                if (success) {
                    String apSsid = wifiController.getWifiApSsid();
                    hotspotCreated(apSsid != null ? apSsid : ssid, null);
                } else if (Build.VERSION.SDK_INT == 25) {
                    // Android 7.1 lets no app switch the hotspot: the user does it by hand.
                    callback.onResult(wifiController.isWifiApEnabled());
                } else {
                    notifyCreateFailed();
                }
            }
        });
        senderMatch.openAp();
    }

    private void notifyCreateFailed() {
        if (listener != null) {
            listener.onCreateFailed();
        }
    }

    /**
     * Tells the listener the hotspot's data and waits for the old phone on the transfer port.
     */
    private void hotspotCreated(String ssid, String password) {
        LogUtil.i(TAG, "hotspotCreated() ssid = " + ssid);
        if (listener != null) {
            listener.onCreated(ssid, password);
        }
        WsBackground background = (WsBackground) WsServiceContext.getService("WsBackground");
        if (background == null) {
            if (listener != null) {
                listener.onError(-1, "transfer background not started");
            }
            return;
        }
        if (connectServerLogic == null) {
            connectServerLogic = new ConnectServerLogic(background);
        }
        connectServerLogic.setListener(new IBackgroundConnectServerListener() {
            @Override
            public void acceptSucc() {
                if (listener != null) {
                    listener.onClientConnected();
                }
            }

            @Override
            public void connectFail(int errCode, String errorMsg) {
                if (listener != null) {
                    listener.onError(errCode, errorMsg);
                }
            }

            @Override
            public void connectClose(String errorMsg) {
                if (listener != null) {
                    listener.onFailed(errorMsg);
                }
            }
        });
        connectServerLogic.startServerListen();
    }

    /** Takes down the hotspot this manager opened. */
    public void stopHotspot() {
        if (reservation != null) {
            reservation.close();
            reservation = null;
        }
        if (senderMatch != null) {
            senderMatch.closeAp();
            senderMatch = null;
        }
    }

    /** Stops listening for the old phone and drops its connection. */
    public void close() {
        if (connectServerLogic != null) {
            connectServerLogic.disConnect();
            connectServerLogic.stopListener();
            connectServerLogic = null;
        }
    }

    /** Stops the transfer and closes the hotspot this manager opened. */
    public void stop() {
        cancelTransfer();
        close();
        stopHotspot();
    }

    /** Frees what the manager holds once the transfer is over. */
    public void release() {
        releaseTransfer();
        listener = null;
    }

    @Override
    protected ITransfer.ETransferType getTransferType() {
        return ITransfer.ETransferType.ETransferTypeServer;
    }
}
