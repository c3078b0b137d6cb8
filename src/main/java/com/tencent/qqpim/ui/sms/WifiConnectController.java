/*
 * Adapts a WifiController from ControllerFactory to the BigPictureView interface, mapping each
 * view method to one Wi-Fi action: registering or unregistering its receiver, scanning for an
 * access point, connecting, opening or closing an access point, or saving and restoring Wi-Fi
 * state. setItem stores the DialogCallback and installs messageListener, which turns controller
 * message codes into callback calls and flow-statistics events. setTitle replaces any running
 * WifiScanManager, and every controller message is passed to the current scanner first. The single
 * instance is built lazily from ContextHolder.context.
 */
package com.tencent.qqpim.ui.sms;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import com.tencent.qqpim.transfer.factory.ControllerFactory;
import com.tencent.qqpim.transfer.factory.MessageListener;
import com.tencent.qqpim.transfer.peer.factory.WifiController;
import com.tencent.wscl.wslib.platform.Logger;

public class WifiConnectController implements BigPictureView {
    /**
     * Typed as BigPictureView, so callers reach this class only through that interface.
     */
    private static volatile BigPictureView instance;

    private DialogCallback callback;

    /**
     * Obtained once in the constructor and kept for the life of the singleton.
     */
    private final WifiController wifiController;
    private WifiScanManager wifiScanner;

    private WifiConnectController() {
        Logger.i("TransferMechineConnectCtrl", "TransferMechineConnectCtrl this id = " + this);

        Context context = ContextHolder.context;
        wifiController = ControllerFactory.getController(context);
    }

    public static BigPictureView getInstance() {
        if (instance == null) {
            synchronized (WifiConnectController.class) {
                if (instance == null) {
                    instance = new WifiConnectController();
                }
            }
        }

        return instance;
    }

    @Override
    public void show() {
        Logger.i("TransferMechineConnectCtrl", "regWifiBroadcastReceiver()");
        wifiController.register();
    }

    @Override
    public void hide() {
        Logger.i("TransferMechineConnectCtrl", "stopScanWifi()");
        // Only the scanner stops; the receiver stays registered until toggleChecked.
        if (wifiScanner != null) {
            wifiScanner.stop();
        }
    }

    @Override
    public void setTitle(String apName) {
        Logger.i("TransferMechineConnectCtrl", "scanWifi() apName = " + apName);
        // The old scanner is stopped first so only one scan runs at a time.
        if (wifiScanner != null) {
            wifiScanner.stop();
        }
        Context context = ContextHolder.context;
        // The scanner captures the callback set at this moment, so setItem needs to come first for
        // it to get a non-null one.
        wifiScanner = new WifiScanManager(context, wifiController, callback, apName);
        wifiScanner.startScan();
    }

    @Override
    public void setSubtitle(String wifiName) {
        Logger.i("TransferMechineConnectCtrl", "connectToWifi() wifiName = " + wifiName);
        // The connect-begin event is recorded before the connect request, which uses 0 and null as
        // passed here.
        SyncFlowCollector.getInstance().onConnectApBegin();

        wifiController.connect(wifiName, 0, null);
    }

    @Override
    public void setHint(String apName) {
        Logger.i("TransferMechineConnectCtrl", "openAp() name = " + apName);
        if (wifiController != null) {
            SyncFlowCollector.getInstance().onCreateApBegin();

            wifiController.openAp(apName);
        }
    }

    @Override
    public boolean isChecked() {
        // Starts true, so when the service lookup or the query throws, Wi-Fi is reported as
        // enabled.
        boolean enabled = true;
        try {
            Context context = ContextHolder.context;
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            enabled = wifiManager.isWifiEnabled();
        } catch (Exception e) {
        }
        return enabled;
    }

    @Override
    public void toggleChecked() {
        Logger.i("TransferMechineConnectCtrl", "unRegWifiBroadcastReceiver()");
        wifiController.unregister();
    }

    @Override
    public void setItem(DialogCallback callback) {
        this.callback = callback;

        // Installs the listener on every call; the callback field it reads is the one just stored.
        wifiController.setMessageListener(messageListener);
    }

    @Override
    public void onBack() {
        Logger.i("TransferMechineConnectCtrl", "closeAp");
        wifiController.closeAp();
    }

    @Override
    public String getTitle() {
        return wifiController.getApName();
    }

    @Override
    public void refresh() {
        Logger.i("TransferMechineConnectCtrl", "saveWifiState()");
        wifiController.saveWifiState();
    }

    @Override
    public void clear() {
        Logger.i("TransferMechineConnectCtrl", "resetWifiState()");
        wifiController.restoreWifiState();
    }

    MessageListener messageListener = new MessageListener() {

        @Override
        public void onMessage(Message msg) {
            // The scanner sees every message code, including ones the switch ignores, before the
            // callback is told.
            if (wifiScanner != null) {
                wifiScanner.onMessage(msg.arg1);
            }

            switch (msg.arg1) {
                case 26:
                    Logger.i("TransferMechineConnectCtrl", "CREATE_AP_SUCCESS");
                    SyncFlowCollector.getInstance().onCreateApSucc();
                    
                    if (callback != null) {
                        callback.onConfirm();
                    }
                    break;

                case 27:
                    Logger.i("TransferMechineConnectCtrl", "CONN_AP_SUCCESS");
                    SyncFlowCollector.getInstance().onConnectApSucc();
                    
                    // The message object is cast to String and handed on with the current access
                    // point name.
                    String gatewayIp = (String) msg.obj;
                    if (callback != null) {
                        callback.onResult(wifiController.getApName(), gatewayIp);
                    }
                    break;
                case 28:
                	Logger.i("TransferMechineConnectCtrl", "CONN_AP_TIMEOUT");
                	SyncFlowCollector.getInstance().onConnectApFail();
                	
                	if (callback != null){
                		callback.onCancel();
                	}
                	break;
                
                case 30:
                    Logger.i("TransferMechineConnectCtrl", "WIFI_ENABLED_SUCCESS");
                    if (callback != null) {
                        callback.onToggle(true);
                    }
                    break;

                case 31:
                    Logger.i("TransferMechineConnectCtrl", "WIFI_DISABLED_SUCCESS");
                    if (callback != null) {
                        callback.onToggle(false);
                    }
                    break;
                    
                case 32:
                	Logger.i("TransferMechineConnectCtrl", "SCAN_APNAME_SUCC");
                	
                	break;
                // Only logged; it falls through to the default break.
                case 33:
                	Logger.i("TransferMechineConnectCtrl", "SCAN_APNAME_NOFOUND");
                	
                default:
                    break;
            }
        }
    };
}
