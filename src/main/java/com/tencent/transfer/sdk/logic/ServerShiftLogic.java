/*
 * Drives the receiving side of a phone-to-phone transfer. ReceiverMatch turns Wi-Fi on and reports
 * hotspots whose names carry the "tCTf1-" prefix. startAPConnection joins one of them, and on
 * success connectApSucc records the IP, starts an HTTP server on port 8088 and sends the
 * receiver's info to the ".1" address of that network. HTTP callbacks then report the sender's
 * answer and its send request, which stores transferKey. receiverIsAccept opens the socket
 * listener, and startTransferData, which needs that transferKey, starts the data. All steps share
 * one ServerStatus: the AP phase, the HTTP and socket flags, and the exit flag that silences late
 * callbacks.
 */
package com.tencent.transfer.sdk.logic;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import bratetec.AppContextHolder;
import com.tencent.transfer.apps.http.ConnectHttpClient;
import com.tencent.transfer.apps.http.ConnectHttpServer;
import com.tencent.transfer.apps.http.ReceiverHttpClientListener;
import com.tencent.transfer.apps.http.ReceiverHttpServerListener;
import com.tencent.transfer.apps.matching.IReceiverMatchListener;
import com.tencent.transfer.apps.matching.ReceiverMatch;
import com.tencent.transfer.apps.transfer.ITransfer;
import com.tencent.transfer.background.connect.server.IBackgroundConnectServerListener;
import com.tencent.transfer.logic.LogicFactory;
import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.transfer.sdk.access.IServerLogic;
import com.tencent.transfer.sdk.access.SendRequestArgs;
import com.tencent.transfer.sdk.access.SendRequestData;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.sdk.logic.connect.ConnectServerLogic;
import com.tencent.transfer.sdk.logic.match.ConnectApStatus;
import com.tencent.transfer.sdk.logic.match.DeviceNameUtil;
import com.tencent.transfer.sdk.logic.match.MATCH_ERROR_CODE;
import com.tencent.transfer.sdk.logic.transfer.TransferLogic;
import com.tencent.transfer.services.httpserver.IHttpServerProvider;
import com.tencent.transfer.services.matchingsrv.AirModeCannotOpenWifi;
import app.util.TextCodec;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.qqpim.sdk.util.StorageUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import transferhttp.AsReceiverInfoRespone;
import transferhttp.CloseApConnectRequest;
import transferhttp.OptionalRequest;
import transferhttp.SdcardInfo;
import transferhttp.SenderAskToSendRequest;
import transferhttp.TransferDetail;

public class ServerShiftLogic extends BaseShiftLogic implements IReceiverMatchListener, IServerLogic {
    private static final String TAG = "ServerShiftLogic";
    /**
     * Created once in startSocketListener and reused every time the listener is restarted.
     */
    private IBackgroundConnectServerListener mConnectServerListener;

    private ConnectServerLogic mConnectServerLogic;

    /**
     * Set in connectApSucc; the request target is derived from it through luanlai, and it is also
     * sent to the sender as this device's own address.
     */
    private String mIp;

    /**
     * Read in connectApSucc, so it stays null until the first successful AP connection.
     */
    private String deviceName;

    private final ServerStatus mServerStatus;

    private ReceiverMatch receiverMatch = null;

    private ConnectHttpClient httpClient = null;

    private ConnectHttpServer httpServer = null;

    /**
     * Written by senderAskToSendRequest and read by startTransferData, so a transfer started
     * before a send request arrives passes null.
     */
    String transferKey;
    
    /**
     * Handed to the HTTP server only in connectApSucc, just before it starts listening.
     */
    private boolean isNeedUserConfirm = false;

    /**
     * Kept from startAPConnection because the connect type is only used later, when connectApSucc
     * calls asReceiverInfoRequest.
     */
    private int apConnectType = 0;

    public ServerShiftLogic(Context context) {
        super(context);
        mServerStatus = new ServerStatus();
        httpServer = new ConnectHttpServer();
        httpClient = new ConnectHttpClient();
        // Passing this makes apListChange, connectApSucc and connectApFail arrive back on this
        // object.
        receiverMatch = new ReceiverMatch(this);
    }

    final ServerStatus getStatus() {
        return mServerStatus;
    }

    @Override
    public void setObserver(ILogicObsv obsv) {
        setObsv(obsv);
    }

    /** 【01.确认操作】开启WiFi，为发送方匹配配后续的操作做好准备 */
    @Override
    public void openWifi() {
        //是否飞行模式
        boolean airPlaneMode = Settings.System.getInt(AppContextHolder.context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        // When airplane mode is on and canOpenWifi rejects this model, only code 26 is reported,
        // and the status is left untouched.
        if(airPlaneMode && !AirModeCannotOpenWifi.canOpenWifi(Build.MODEL)){
            notifyMessage(26);
        }else {
            receiverMatch.openWifi();
            // Clearing the status puts the AP phase back to BEFORE_REQUEST, so apListChange
            // forwards hotspot lists again.
            getStatus().clear();
        }
    }

    /**
     * 断开与发送方的匹配
     */
    final void disConnectAp() {
        LogUtil.e(TAG, "disConnectAp()");
        receiverMatch.disConnectAp();
        // Going back to BEFORE_REQUEST is what lets startAPConnection run again.
        getStatus().setConnectApStatus(ConnectApStatus.BEFORE_REQUEST);
    }

    @Override
    public void startAPConnection(final String deviceName, final int connectType) {
        // Only one connection attempt at a time: once the phase leaves BEFORE_REQUEST, repeat
        // calls are ignored until a failure, exit or clear resets it.
        if (getStatus().getConnectApStatus() != ConnectApStatus.BEFORE_REQUEST) {
            LogUtil.w(TAG, "startAPConnection() apConnectioning return");
            return;
        }
        LogUtil.i(TAG, "startAPConnection()" + deviceName);
        apConnectType = connectType;
        //连接wifi
        String deviceNameEncode = "";
        // If UTF-8 were unsupported, the encoded name would stay empty and the SSID would be the
        // bare prefix.
        try {
            deviceNameEncode = TextCodec.encode(deviceName.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String ssid = "tCTf1-" + deviceNameEncode;
        LogUtil.i(TAG, "startAPConnection() ssid = " + ssid);
        // The SSID always contains the prefix, so this branch runs on every call that passes the
        // status guard.
        if (!TextUtils.isEmpty(ssid)) {
            // Stops any server left from an earlier attempt, because connectApSucc starts a new
            // one on the same port 8088.
            stopHttpServer();
            getStatus().setConnectApStatus(ConnectApStatus.REQUESTING);
            receiverMatch.connectAp(ssid);

            // Logs item 90034 as failed up front; connectApSucc and connectApFail later rewrite
            // that last item with the real result.
            SoftUseInfoUploadLogic.addFeatureFail(false, 90034);
        }
    }

    @Override
    public void asReceiverInfoRequest(final int connectType) {
        LogUtil.i(TAG, "Receiver：asReceiverInfoRequest() http client ip = " + luanlai(mIp));
        httpClient.setHttpUrl("http://" + luanlai(mIp) + ":8088/");
        // The right shift by 20 turns bytes into MiB, for example 3221225472 >> 20 = 3072, and the
        // result is then cast to int.
        SdcardInfo sdcard = new SdcardInfo(StorageUtil.isExternalStorageMounted(),
                (int) (StorageUtil.getAvailableExternalStorage() >> 20));
        httpClient.asReceiverInfoRequest(deviceName, mIp, 8088,
                sdcard, connectType);
        // 设Http连接状态
        getStatus().setHttpConnect(true);
        SoftUseInfoUploadLogic.add(90069);
    }

    @Override
    public void receiverExit() {
        // 关闭Http
        if (getStatus().isHttpConnect()) {
            httpClient.receiverExitRequest(deviceName, mIp);
        } else if (getStatus().getConnectApStatus() != ConnectApStatus.BEFORE_REQUEST) {
            disConnectAp();
            // 恢复WiFi状态
            LogicFactory.getInstance()
                    .getWifiNetworkLogic(mContext.getApplicationContext()).resetWifiState();
        } else {
            // 恢复WiFi状态
            LogicFactory.getInstance()
                    .getWifiNetworkLogic(mContext.getApplicationContext()).resetWifiState();
        }
        // Clearing the status and setting exit happen on every path, so AP and HTTP callbacks that
        // arrive late find the exit flag set and send no notification.
        getStatus().clear();
        getStatus().setExit(true);
        stopHttpServer();
    }

    @Override
    public void receiverIsAccept(boolean isAccept) {
        // The socket listener is started before the reply is sent, so it is already up when the
        // sender learns of the acceptance; a rejection only sends the reply.
        if (isAccept) {
            startSocketListener();
            notifyMessage(1007);
        }
        httpClient.receiverIsAcceptRequest(isAccept, mIp, 8124, 0);
    }

    private void startSocketListener() {
        // The socket flag blocks a second listen; connectFail, connectClose and disConnectSocket
        // clear it so the listener can be started again.
        if (getStatus().isSocketConnect()) {
            LogUtil.e(TAG, "startListener() listenering return");
            return;
        }
        LogUtil.i(TAG, "startListener()");
        getStatus().setSocketConnect(true);
        if (mConnectServerLogic == null) {
            mConnectServerLogic = new ConnectServerLogic(mWsBackground);
        }
        if (null == mConnectServerListener) {
            mConnectServerListener = new IBackgroundConnectServerListener() {
                @Override
                public void acceptSucc() {
                    LogUtil.i(TAG, "acceptSucc()");
                    SoftUseInfoUploadLogic.add(90075);
                }

                @Override
                public void connectFail(int code, String msg) {
                    LogUtil.e(TAG, "connectFail():server errcode" + code);
                    if (null != msg) {
                        LogUtil.e(TAG, msg);
                    }
                    // Failure and close each report their own code and clear the socket flag,
                    // which allows a later startSocketListener.
                    notifyMessage(8, msg);
                    getStatus().setSocketConnect(false);
                    SoftUseInfoUploadLogic.add(90076);
                }

                @Override
                public void connectClose(String msg) {
                    LogUtil.e(TAG, "connectClose() server");
                    if (null != msg) {
                        LogUtil.e(TAG, msg);
                    }
                    notifyMessage(7);
                    getStatus().setSocketConnect(false);
                    SoftUseInfoUploadLogic.add(90077);
                }
            };
        }
        mConnectServerLogic.setListener(mConnectServerListener);
        mConnectServerLogic.startServerListen();
    }

    /** 【03.连接操作】发现新发送方 */
    @Override
    public void apListChange(List deviceList) {
        LogUtil.d(TAG, "deviceListChange() deviceList = "
                + ((deviceList == null) ? "null" : deviceList.toString()));
        if (deviceList != null) {
            // 已经不在搜索状态，返回
            if (getStatus().getConnectApStatus() != ConnectApStatus.BEFORE_REQUEST) {
                LogUtil.d(TAG, "Ap status is not BEFORE_REQUEST, return");
                return;
            } else if (getStatus().isExit()) {
                LogUtil.d(TAG, "getStatus().isExit(), return");
                return;
            }

            // 把AP名转换为设备名后提给UI
            notifyMessage(1,
                    apNameListToDevNameList(deviceList));
        }
    }

    /**
     * Strips the prefix from each hotspot name and decodes the rest as UTF-8. A name that fails to
     * decode becomes "", so the output keeps the input's size and order. The substring call sits
     * outside the try, so a name shorter than the prefix throws.
     */
    private List apNameListToDevNameList(List apNameList) {
        ArrayList result = new ArrayList();
        for (String apName : (List<String>) apNameList) {
            String devBase64Name = apName.substring("tCTf1-".length());
            String devName;
            try {
                devName = new String(TextCodec.decode(devBase64Name), "UTF-8");
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
                devName = "";
            }
            result.add(devName);
        }
        return result;
    }

    @Override
    public void connectApSucc(String iP, int port) {// 连接wifi成功后
        LogUtil.i(TAG, "connectApSucc ip / port = " + iP + " / " + port);
        // Success is accepted only when the phase's toInt lies strictly between BEFORE_REQUEST and
        // SUCCESS and exit is not set; a repeated success callback is dropped once SUCCESS is
        // stored.
        if (getStatus().getConnectApStatus().toInt() == ConnectApStatus.BEFORE_REQUEST
                .toInt()) {
            LogUtil.d(TAG, "matchSucc():" + getStatus().getConnectApStatus());
            return;
        } else if (getStatus().getConnectApStatus().toInt() >= ConnectApStatus.SUCCESS
                .toInt()) {
            LogUtil.d(TAG, "matchSucc(): "
                    + getStatus().getConnectApStatus());
            return;
        } else if (getStatus().isExit()) {
            LogUtil.d(TAG, "matchSucc(): isExit is true");
            return;
        }
        getStatus().setConnectApStatus(ConnectApStatus.SUCCESS);
        mIp = iP;
        LogUtil.i(TAG, "matchSucc() ip = " + iP + " port = " + port
                + ", luanlai :" + luanlai(iP));

        // The name, confirm flag and listener are set before beginHttpServerListen, and the client
        // listener is set before asReceiverInfoRequest, so the response reaches
        // httpClientListener.
        deviceName = DeviceNameUtil.getSavedNameBase64();
        httpServer.setDeviceName(deviceName);
        httpServer.setIsNeedComfirm(isNeedUserConfirm);
        httpServer.setListener(httpServerListener);
        httpServer.beginHttpServerListen(8088, "/");
        LogUtil.i(TAG, "Receiver connect succ, ip = " + mIp + ", Start Http Server");
        httpClient.setListener(httpClientListener);
        asReceiverInfoRequest(apConnectType);

        SoftUseInfoUploadLogic.add(90067);
        SoftUseInfoUploadLogic.add(90065);
        // Rewrites item 90034, which startAPConnection logged as failed, as succeeded.
        SoftUseInfoUploadLogic.updateLastItemResultSucc(false, 90034);
    }

    @Override
    public void connectApFail(MATCH_ERROR_CODE errCode) {
        LogUtil.e(TAG, "matchFail()： errCode = " + errCode);
        // The failure notice is skipped after exit, but the phase is always reset so that a new
        // attempt is possible.
        if (!getStatus().isExit()) {
            notifyMessage(18);
        }
        getStatus().setConnectApStatus(ConnectApStatus.BEFORE_REQUEST);
        SoftUseInfoUploadLogic.updateLastItemResultFail(false, 90034, errCode.ordinal());
    }

    /**
     * 把手机的IP乱来 192.168.0.11 -> 192.168.0.1
     */
    private String luanlai(String ip) {
        String[] ips = ip.split("\\.");
        return ips[0] + "." + ips[1] + "." + ips[2] + "." + "1";
    }

    @Override
    protected void disConnectSocket() {
        LogUtil.i(TAG, "begin disConnectAll()");
        // Drops the current connection and then stops listening; the flag is cleared even if no
        // ConnectServerLogic was ever created.
        if (mConnectServerLogic != null) {
            mConnectServerLogic.disConnect();
            mConnectServerLogic.stopListener();
        }
        getStatus().setSocketConnect(false);
    }

    @Override
    public void startTransferData(List dataType) {
        LogUtil.i(TAG, "startTransferData() isServer = true");
        // 锁住Wifi状态
        LogicFactory.getInstance().getWifiNetworkLogic(mContext.getApplicationContext())
            .acquireWifiLock();

        // mTransferLogic and mTransferListener are inherited fields, created on first use and then
        // reused by later transfers.
        if (mTransferLogic == null) {
            mTransferLogic = new TransferLogic(mWsBackground, mContext);
        }
        if (null == mTransferListener) {
            mTransferListener = new TransferListener(this);
        }
        mTransferLogic.setDataType(dataType);
        mTransferLogic.setETransferType(ITransfer.ETransferType.ETransferTypeServer);
        mTransferLogic.setListener(mTransferListener);
        // Uses the key stored by senderAskToSendRequest, or its generated fallback.
        mTransferLogic.startSendData(transferKey);
        SoftUseInfoUploadLogic.add(90013);
    }

    @Override
    public void cancelTransfer() {
        doCancelTransfer();
    }

    @Override
    protected void stopHttpServer() {
        LogUtil.i(TAG, "Server stopHttpServer");
        if (httpServer != null) {
            httpServer.stop();
        }
    }

    /**
     * Codes 1, 2 and 3 map to themselves and every other value maps to 4; for example, 7 gives 4.
     */
    final int convertProtocolType(int protocolType) {
        switch (protocolType) {
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 3: {
                return 3;
            }
        }
        return 4;

    }

    final List convertSenderRequestArgs(List srcData) {
        ArrayList result = new ArrayList();
        // Null or empty input gives an empty list; otherwise each TransferDetail becomes one
        // SendRequestData, in the same order.
        if (srcData == null || srcData.size() == 0) {
            return result;
        }
        for (TransferDetail oneDetail : (List<TransferDetail>) srcData) {
            result.add(new SendRequestData(oneDetail.type, oneDetail.num,
                    oneDetail.sizeInK, oneDetail.name));
        }
        return result;
    }

    @Override
    public void setIsNeedUserConfirm(boolean isNeedUserConfirm) {
        this.isNeedUserConfirm = isNeedUserConfirm;
    }
    
    @Override
    public void clearStatus() {
        ServerStatus status = getStatus();
        if (status != null) {
            status.clear();
        }
    }
    
    /**
     * Handles replies to the requests httpClient sends; it is registered in connectApSucc.
     */
    private final ReceiverHttpClientListener httpClientListener = new ReceiverHttpClientListener() {
        @Override
        public void receiverIsAcceptRespone(boolean isSucc) {
            LogUtil.i(TAG, "receiverIsAcceptRespone isSucc = " + isSucc);
        }

        @Override
        public void receiverExitRespone(boolean isSucc) {
            // 关闭Http
            getStatus().setHttpConnect(false);
            notifyMessage(1003);
            disConnectAp();
            // 恢复WiFi状态
            LogicFactory.getInstance()
                    .getWifiNetworkLogic(mContext.getApplicationContext()).resetWifiState();
        }

        @Override
        public void asReceiverInfoRespone(boolean isSucc, AsReceiverInfoRespone respone) {
            // respone.deviceName is read before isSucc is checked, so the response object must be
            // non-null even on failure.
            LogUtil.i(TAG, "sender name is : " + respone.deviceName);
            // Notifications are suppressed after exit, but the status updates below still run.
            if (!getStatus().isExit()) {
                if (isSucc && !respone.isRejectReceiver) {
                    notifyMessage(1010,
                            respone.deviceName);

                    SoftUseInfoUploadLogic.add(90071);
                } else if (isSucc && respone.isRejectReceiver) {
                    // A rejection passes the sender's type through convertProtocolType; type 1
                    // logs 90072 and any other type logs 90073.
                    notifyMessage(1012,
                            convertProtocolType(respone.type));

                    SoftUseInfoUploadLogic.add(respone.type == 1 ? 90072 : 90073);
                } else {
                    notifyMessage(1011);
                }
            }

            // A failure or rejection closes HTTP, resets the phase and stops the server, but it
            // leaves the AP connection in place.
            if (isSucc && !respone.isRejectReceiver) {
                getStatus().setHttpConnect(true);
            } else {
                getStatus().setHttpConnect(false);
                getStatus().setConnectApStatus(ConnectApStatus.BEFORE_REQUEST);
                stopHttpServer();
            }
        }
    };

    /**
     * Handles requests the sender makes to this device's HTTP server on port 8088.
     */
    private final ReceiverHttpServerListener httpServerListener = new ReceiverHttpServerListener() {
        @Override
        public void closeApConnectRequest(CloseApConnectRequest request) {
            notifyMessage(1008, request.deviceName);

            // Tears everything down, then calls openWifi, which also clears the status so
            // searching restarts.
            disConnectAp();
            stopHttpServer();
            getStatus().setHttpConnect(false);
            getStatus().setConnectApStatus(ConnectApStatus.BEFORE_REQUEST);
            openWifi(); // 断开，重新打开WiFi
        }

        @Override
        public void senderAskToSendRequest(SenderAskToSendRequest request) {
            LogUtil.i(TAG, "sender is " + request.deviceName + "transfer key is "
                    + request.transferKey);
            transferKey = request.transferKey;
            // An empty key is replaced by "<deviceId>_<currentTimeMillis>".
            if (TextUtils.isEmpty(transferKey)) {
                transferKey = PlatformInfo.getDeviceId() + "_" + System.currentTimeMillis();
            }
            LogUtil.i(TAG, "senderAskToSendRequest() transferKey = " + transferKey);

            SoftUseInfoUploadLogic.add(90074);
            SendRequestArgs args = new SendRequestArgs(request.deviceName,
                    convertSenderRequestArgs(request.transferDetail), request.versionCode);
            notifyMessage(1004, args);
        }

        @Override
        public void startHttpResult(boolean isSucc, int port, IHttpServerProvider.HTTP_STATUS_CODE errCode) {
            // Only a failed start is reported, as code 1013 with the error's int value.
            if (!isSucc) {
                notifyMessage(1013, errCode.toInt());
                //httpserver启动失败
                SoftUseInfoUploadLogic.add(90068);
            }
        }

        @Override
        public void optionalRequest(OptionalRequest request) {
            LogUtil.i(TAG, "req " + request.arg0 + " " + request.arg1 + " " + request.arg2
                    + " " + request.str1 + " " + request.str2);
            // Only arg0 is forwarded to the observer; the other fields are just logged.
            notifyMessage(1018, request.arg0);
        }
    };
}
