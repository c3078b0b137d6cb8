package com.tencent.t4p.oldphone;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.t4p.BaseTransferController;
import com.tencent.transfer.apps.transfer.ITransfer;
import com.tencent.transfer.background.connect.client.IBackgroundConnectClientListener;
import com.tencent.transfer.sdk.logic.connect.ConnectClientLogic;
import com.tencent.transfer.services.matchingsrv.APEncryptType;
import com.tencent.wifi.WifiController2;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

import app.AppContext;

/**
 * The old phone's side of a photo transfer: it joins the new phone's hotspot (Android's Wi-Fi,
 * through the tree's WifiController2), connects to the new phone's transfer port at the hotspot's
 * gateway and sends the transfer as its client side. The Wi-Fi is Android's and runs as the phone
 * answers; the socket and transfer are the module's.
 */
public class TransferConnection extends BaseTransferController {

    private static final String TAG = "TransferConnection";

    /** The new phone's transfer port (ConnectServerLogic listens on it). */
    private static final int TRANSFER_PORT = 8124;

    /** How long joining the hotspot may take. */
    private static final long JOIN_TIMEOUT_MS = 30000;

    /**
     * Events of the connection. The scan screen (setListener) hears how joining went, the pick
     * screen (setConnectionListener) how the connection stands; each overrides what it needs.
     */
    public static abstract class ConnectionListener {
        /** Joined the hotspot and connected to the new phone. */
        public void onConnected() {
        }

        /** Joining the hotspot was given up. */
        public void onAborted(String reason) {
        }

        /** The connection to the new phone failed. */
        public void onError(int errorCode, String errorMsg) {
        }

        /** Connected to the new phone. */
        public void onConnectSucc() {
        }

        /** The connection to the new phone failed. */
        public void onConnectFail(int errCode, String errInfo) {
        }

        /** The connection to the new phone closed. */
        public void onConnectFail(String errInfo) {
        }
    }

    private static TransferConnection instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectionListener listener = null;
    private ConnectionListener connectionListener = null;
    private ConnectClientLogic connectClientLogic = null;
    private volatile boolean joining = false;
    /** Whether this phone is on the new phone's hotspot (so leaving it is ours to do). */
    private volatile boolean joined = false;

    private TransferConnection() {
    }

    /** The one connection of this process. */
    public static synchronized TransferConnection getInstance() {
        if (instance == null) {
            instance = new TransferConnection();
        }
        return instance;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public void removeListener() {
        connectionListener = null;
    }

    private WifiController2 wifi() {
        return WifiController2.getInstance(AppContext.context);
    }

    /** Whether this phone has Wi-Fi to join a hotspot with. */
    public boolean isSupported() {
        return AppContext.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) != null;
    }

    /** Whether this phone's own hotspot is on (it has to be off to join another). */
    public boolean isHotspotEnabled() {
        return wifi().isWifiApEnabled();
    }

    /** Turns Wi-Fi on and looks for networks, so joining goes faster after the scan. */
    public void startScan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (wifi().openWifi()) {
                    wifi().startScan();
                }
            }
        }, "T4P_SCAN").start();
    }

    /**
     * Joins the hotspot and connects to the new phone; the result comes to the listener.
     */
    public void connect(final String ssid, final String password) {
        joining = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String gateway = joinHotspot(ssid, password);
                if (!joining) {
                    return;
                }
                joining = false;
                if (gateway == null) {
                    notifyAborted("cannot join " + ssid);
                    return;
                }
                connectTo(gateway);
            }
        }, "T4P_CONNECT").start();
    }

    /**
     * The hotspot's gateway address once this phone is on the hotspot; null when that did not
     * happen in time.
     */
    private String joinHotspot(String ssid, String password) {
        WifiController2 wifi = wifi();
        int encrypt = TextUtils.isEmpty(password) ? APEncryptType.NONE : APEncryptType.WPA1;
        wifi.connectAp(ssid, encrypt, password);
        WifiManager wifiManager = (WifiManager) AppContext.context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        long start = System.currentTimeMillis();
        while (joining && System.currentTimeMillis() - start < JOIN_TIMEOUT_MS) {
            String current = wifi.getSSID();
            if ((ssid.equals(current) || ("\"" + ssid + "\"").equals(current)) && wifiManager.getDhcpInfo() != null
                    && wifiManager.getDhcpInfo().gateway != 0) {
                int gateway = wifiManager.getDhcpInfo().gateway;
                joined = true;
                return (gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "." + ((gateway >> 16) & 0xff)
                        + "." + ((gateway >> 24) & 0xff);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Connects the module's socket client to the new phone's transfer port.
     */
    void connectTo(String host) {
        WsBackground background = (WsBackground) WsServiceContext.getService("WsBackground");
        if (background == null) {
            notifyError(-1, "transfer background not started");
            return;
        }
        if (connectClientLogic == null) {
            connectClientLogic = new ConnectClientLogic(background);
        }
        connectClientLogic.setListener(new IBackgroundConnectClientListener() {
            @Override
            public void connectSucc() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onConnected();
                        }
                        if (connectionListener != null) {
                            connectionListener.onConnectSucc();
                        }
                    }
                });
            }

            @Override
            public void connectFail(int err, String exception) {
                notifyError(err, exception);
            }

            @Override
            public void connectClose(final String exception) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectionListener != null) {
                            connectionListener.onConnectFail(exception);
                        }
                    }
                });
            }
        });
        LogUtil.i(TAG, "connectTo() " + host);
        connectClientLogic.startClientConnect(host, TRANSFER_PORT);
    }

    private void notifyAborted(final String reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAborted(reason);
                }
            }
        });
    }

    private void notifyError(final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(code, msg);
                }
                if (connectionListener != null) {
                    connectionListener.onConnectFail(code, msg);
                }
            }
        });
    }

    /** Drops the connection to the new phone and leaves its hotspot. */
    public void disconnect() {
        joining = false;
        if (connectClientLogic != null) {
            connectClientLogic.disConnect();
            connectClientLogic = null;
        }
        if (joined) {
            joined = false;
            wifi().disconnectAp();
        }
    }

    /** Closes the connection and frees what it holds once the transfer is over. */
    public void release() {
        cancelTransfer();
        disconnect();
        releaseTransfer();
        listener = null;
        connectionListener = null;
    }

    @Override
    protected ITransfer.ETransferType getTransferType() {
        return ITransfer.ETransferType.ETransferTypeClinet;
    }
}
