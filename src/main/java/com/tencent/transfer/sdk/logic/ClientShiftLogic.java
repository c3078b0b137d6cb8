/*
 * Drives the sending side of a transfer: openAP asks SenderMatch for a hotspot, and once it
 * reports success an HTTP server on port 8088 takes receivers' join, exit and accept requests.
 * Receivers are kept in two parallel lists: raw requests and the ReceiverInfo shown to callers.
 * senderAskToSend sends one receiver a request carrying a new transfer key through the HTTP
 * client. When that receiver accepts, a socket is opened to the address it gave, and
 * startTransferData runs a TransferLogic with the same key. ClientStatus holds the AP state and
 * the exit, socket and transfer flags that gate each of these callbacks.
 */
package com.tencent.transfer.sdk.logic;

import android.content.Context;

import com.tencent.transfer.apps.http.ConnectHttpClient;
import com.tencent.transfer.apps.http.ConnectHttpServer;
import com.tencent.transfer.apps.http.SenderHttpClientListener;
import com.tencent.transfer.apps.http.SenderHttpServerListener;
import com.tencent.transfer.apps.matching.ISenderMatchListener;
import com.tencent.transfer.apps.matching.SenderMatch;
import com.tencent.transfer.apps.transfer.ITransfer;
import com.tencent.transfer.background.connect.client.IBackgroundConnectClientListener;
import com.tencent.transfer.logic.LogicFactory;
import com.tencent.transfer.sdk.access.IClientLogic;
import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.transfer.sdk.access.ReceiverInfo;
import com.tencent.transfer.sdk.access.SendRequestArgs;
import com.tencent.transfer.sdk.access.SendRequestData;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.sdk.logic.connect.ConnectClientLogic;
import com.tencent.transfer.sdk.logic.match.CreateApStatus;
import com.tencent.transfer.sdk.logic.match.DeviceNameUtil;
import com.tencent.transfer.sdk.logic.transfer.TransferLogic;
import com.tencent.transfer.services.httpserver.IHttpServerProvider;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import transferhttp.AsReceiverInfoRequest;
import transferhttp.OptionalRequest;
import transferhttp.ReceiverEixtRequest;
import transferhttp.ReceiverIsAcceptRequest;
import transferhttp.SenderAskToSendRespone;
import transferhttp.TransferDetail;

public class ClientShiftLogic extends BaseShiftLogic implements
        ISenderMatchListener, IClientLogic {

    private static final String TAG = "ClientShiftLogic";

    private SenderMatch senderMatch = null;

    ConnectHttpServer httpServer = null;

    private ConnectHttpClient httpClient = null;

    private String deviceName;

    private String transferKey;

    private ConnectClientLogic mConnectClientLogic;

    /**
     * Holds AsReceiverInfoRequest objects, while receiverNames holds the matching ReceiverInfo at
     * the same index, so both lists must always be added to and removed from together.
     */
    final List receiverInfos = new ArrayList();

    final List receiverNames = new ArrayList();

    /**
     * Shared state checked by the AP callbacks, the socket guard and the exit path.
     */
    private final ClientStatus mClientStatus = new ClientStatus();

    /**
     * The data picked for the coming send, by type.
     */
    final Map<UTransferDataType, Serializable> transferMsgs = new LinkedHashMap<UTransferDataType, Serializable>();

    public ClientShiftLogic(Context context) {
        super(context);
        httpClient = new ConnectHttpClient();
        httpServer = new ConnectHttpServer();
        senderMatch = new SenderMatch(this);
    }

    /**
     * No-op when no entry matches both name and IP; otherwise both lists drop the same index and
     * the server is told the new count.
     */
    final void removeReceiver(String deviceName, String ip) {

        int pos = isContainServer(receiverInfos, deviceName, ip);
        if (pos != -1) {
            receiverInfos.remove(pos);
            receiverNames.remove(pos);
            // 修改可以连接的数量
            httpServer.setReceiverNum(receiverNames.size());
        }
    }

    /**
     * 客户端：处理一个请求 说明：在httpServerListener中被调用
     */
    final void addReceiver(final AsReceiverInfoRequest req) {
        // A request whose name and IP both match a stored one is ignored, so a receiver that
        // registers twice does not appear twice.
        int pos = isContainServer(receiverInfos, req.deviceName, req.ip);
        if (pos == -1) {
            // 说明列表中没有此设备
            ReceiverInfo info = new ReceiverInfo(req.deviceName,
                    req.sdcardInfo.isHasSdcard,
                    req.sdcardInfo.availableSpaceInM, req.apConnectType);
            receiverNames.add(info);
            receiverInfos.add(req);
            // 修改可以连接的数量
            httpServer.setReceiverNum(receiverNames.size());
        }
    }

    private int isContainServer(List infos, String deviceName, String ip) {

        for (int i = 0; i < infos.size(); i++) {

            final AsReceiverInfoRequest req = (AsReceiverInfoRequest) infos
                    .get(i);

            if (req.deviceName.equals(deviceName) && req.ip.equals(ip))
                return i;
        }

        return -1;
    }

    /**
     * sender创建热点是否成功
     */
    @Override
    public void openApResult(boolean isSucc) {
        LogUtil.i(TAG, "openApResult() isSucc = " + isSucc);
        if (isSucc) {
            apOpenSucc();
        } else {
            apCreateFail();
        }
    }

    /**
     * 创建AP成功
     */
    private void apOpenSucc() {

        LogUtil.i(TAG, "apOpenSucc()");
        // Acts only while still AP_OPENING and not exiting, so a success that arrives after
        // closeAP or senderExit does not start the server.
        if ((getStatus().getCreateApStatus() == CreateApStatus.AP_OPENING)
                && !getStatus().isExit()) {
            notifyMessage(27);
            SoftUseInfoUploadLogic
                    .add(90049);

            getStatus().setCreateApStatus(CreateApStatus.AP_OPEN_SUCC);

            httpClient.setListener(httpClientListener);

            // The server is configured before it listens; the limit values are those last set
            // through setMaxReceiverNum (by default limited to 3), and later changes do not reach
            // a running server.
            httpServer.setMaxReceiverNum(isMaxReceiverLimit, maxReceiverNum);
            deviceName = DeviceNameUtil.getSavedNameBase64();
            httpServer.setDeviceName(deviceName);
            httpServer.setIsNeedComfirm(false);
            httpServer.setListener(httpServerListener);
            // Port 8088 is also the port used in the URLs built in senderExit and
            // sendOptionReqToReceiver.
            httpServer.beginHttpServerListen(8088, "/");

            LogUtil.i(TAG, "Sender open ap succ, Start Http Server");
            SoftUseInfoUploadLogic
                    .add(90051);
        }
    }

    /**
     * 创建AP失败
     */
    private void apCreateFail() {
        LogUtil.e(TAG, "apCreateFail()");
        // Failure is recorded only while opening; unlike success there is no exit check.
        if (getStatus().getCreateApStatus() == CreateApStatus.AP_OPENING) {
            notifyMessage(20);
            getStatus().setCreateApStatus(CreateApStatus.AP_OPEN_FAIL);

            SoftUseInfoUploadLogic
                    .add(90050);
        }
    }

    final ClientStatus getStatus() {
        return mClientStatus;
    }

    @Override
    public void setObserver(ILogicObsv obsv) {
        setObsv(obsv);
    }

    /**
     * sender退出处理，通知所有的receiver
     */
    @Override
    public void senderExit() {

        // With no receivers the AP closes at once; otherwise each receiver gets a close request,
        // and the AP is closed in closeApConnectRespone once the list empties.
        if (receiverInfos.size() == 0) {
            closeApAndResetWifi();
        } else {
            Iterator it = receiverInfos.iterator();
            while (it.hasNext()) {
                AsReceiverInfoRequest req = (AsReceiverInfoRequest) it.next();

                // 设置收取者的请求链接
                String IP = req.ip;
                httpClient.setHttpUrl("http://" + IP + ":8088/");
                httpClient.closeApConnectRequest(deviceName, deviceName);
            }
        }

        // Clearing resets the AP state to AP_CLOSE; exit is then set so closeApConnectRespone can
        // close the AP and apOpenSucc ignores a late success.
        getStatus().clear();
        getStatus().setExit(true);
        stopHttpServer();
    }

    /**
     * 关闭AP，重设wifi状态
     */
    final void closeApAndResetWifi() {
        LogUtil.i(TAG, "closeApAndResetWifi()");
        closeAP();
        LogicFactory.getInstance()
                .getWifiNetworkLogic(mContext.getApplicationContext()).resetWifiState();
    }

    /**
     * Returns the field itself, so callers see later joins and exits.
     */
    @Override
    public List getReceivers() {
        return receiverNames;
    }

    @Override
    public void senderAskToSend(SendRequestArgs args) {

        // Matches args.senderName against each receiver's deviceName and uses only the first
        // match; with no match nothing is sent and transferKey keeps its old value.
        Iterator it = receiverInfos.iterator();
        while (it.hasNext()) {
            AsReceiverInfoRequest req = (AsReceiverInfoRequest) it.next();
            if (!req.deviceName.equals(args.senderName))
                continue;

            // Key has the form deviceId_operator_millis; it is kept in transferKey and later
            // handed to startSendData, tying the request to the data transfer, and each call
            // replaces it.
            String key = PlatformInfo.getDeviceId();
            key += ("_" + PlatformInfo.getNetworkOperator());
            key += ("_" + System.currentTimeMillis());

            transferKey = key;

            LogUtil.i(TAG, "senderAskToSend() create transferKey = " + transferKey);
            // 设置收取者的请求链接
            senderMatch.setReceiverIp(req.ip);
            String IP = req.ip;
            // This request uses the port from the receiver's own request, not the fixed 8088.
            httpClient.setHttpUrl("http://" + IP + ":" + req.port + "/");
            httpClient.senderAskToSendRequest(deviceName, transferKey,
                    convertSenderRequestArgs(args.dataList), args.versionCode);
            LogUtil.i(TAG, "transfer key is " + transferKey);

            break;
        }
    }

    /**
     * A null list gives an empty result; each SendRequestData becomes one TransferDetail with its
     * num, sizeInK, name and type in the same order.
     */
    private ArrayList convertSenderRequestArgs(List dataList) {

        ArrayList arrayList = new ArrayList();
        if (dataList == null)
            return arrayList;

        if (dataList.size() > 0) {
            Iterator it = dataList.iterator();
            while (it.hasNext()) {
                SendRequestData args = (SendRequestData) it.next();
                arrayList.add(new TransferDetail(args.num, args.sizeInK,
                        args.name, args.type));
            }
        }

        return arrayList;
    }

    @Override
    public void openAP() {
        senderMatch.openAp();

        // Receivers and flags from an earlier session are dropped, and AP_OPENING is set because
        // both open-result handlers act only in that state.
        receiverInfos.clear();
        receiverNames.clear();
        getStatus().clear();
        getStatus().setCreateApStatus(CreateApStatus.AP_OPENING);
    }

    @Override
    public void addTransferMsg(UTransferDataType type, Serializable items) {
        transferMsgs.put(type, items);
    }

    @Override
    public void startSend() {
        // AP_OPENING or AP_OPEN_SUCC makes this a no-op, so repeated calls do not reopen the
        // hotspot.
        CreateApStatus apStatus = getStatus().getCreateApStatus();
        if (apStatus == CreateApStatus.AP_CLOSE || apStatus == CreateApStatus.AP_OPEN_FAIL) {
            openAP();
        }
    }

    @Override
    public void startOpenService() {
        // Restarts listening only when the AP is already open.
        if (getStatus().getCreateApStatus() == CreateApStatus.AP_OPEN_SUCC) {
            httpServer.beginHttpServerListen(8088, "/");
        }
    }

    @Override
    public void closeAP() {
        senderMatch.closeAp();
        // Setting AP_CLOSE makes any open result that arrives later be ignored.
        getStatus().setCreateApStatus(CreateApStatus.AP_CLOSE);
    }

    /**
     * 建立socket连接
     */
    final void startSocketConnect(String ip, int port) {

        // The socket flag is set before connecting, so a second acceptance while a connection is
        // pending or open is logged and dropped; connectFail, connectClose and disConnectSocket
        // clear it.
        if (getStatus().isSocketConnect()) {
            LogUtil.e(TAG, "startConnect() connecting,return ip = " + ip);
        } else {

            LogUtil.i(TAG, "startConnect() ip = " + ip);
            getStatus().setSocketConnect(true);

            // Created once and reused for later connections.
            if (mConnectClientLogic == null)
                mConnectClientLogic = new ConnectClientLogic(mWsBackground);

            if (mConnectClientListener == null)
                mConnectClientListener = new ConnectClientListener();
            mConnectClientLogic.setListener(mConnectClientListener);
            mConnectClientLogic.startClientConnect(ip, port);

            // Records a pending item under 90035 that connectSucc or connectFail later marks as
            // succeeded or failed.
            SoftUseInfoUploadLogic
                    .addFeatureFail(
                            false,
                            90035);
        }

    }

    @Override
    protected void disConnectSocket() {
        LogUtil.i(TAG, "disConnectAll()");
        if (mConnectClientLogic != null)
            mConnectClientLogic.disConnect();
        // The flag is cleared even if no connection logic was ever created.
        getStatus().setSocketConnect(false);
    }

    @Override
    protected void handleTransgerAllEnd(TransferStatusMsg status) {
        super.handleTransgerAllEnd(status);
        // Passes false with the current reject setting, undoing the true set in startTransferData.
        httpServer.setTransfering(isTransferingReject, false);
        getStatus().setTransfering(false);
    }

    private ConnectClientListener mConnectClientListener = null;

    final class ConnectClientListener implements IBackgroundConnectClientListener {

        @Override
        public void connectSucc() {
            LogUtil.i(TAG, "connectSucc() begin to transfer");

            // Only notifies the observer; data moves once startTransferData is called.
            notifyMessage(1007);
            SoftUseInfoUploadLogic
                    .add(90055);
            SoftUseInfoUploadLogic
                    .updateLastItemResultSucc(
                            false,
                            90035);
        }

        @Override
        public void connectFail(int errcode, String msg) {
            LogUtil.e(TAG, "connectFail():client errcode" + errcode);
            if (msg != null)
                LogUtil.e(TAG, msg);

            notifyMessage(8,
                    msg);
            // Clearing the flag lets a later acceptance start a new connection.
            getStatus().setSocketConnect(false);

            SoftUseInfoUploadLogic
                    .add(90056);
            SoftUseInfoUploadLogic
                    .updateLastItemResultFail(
                            false,
                            90035,
                            errcode, msg);
        }

        @Override
        public void connectClose(String msg) {
            LogUtil.e(TAG, "connectClose() client");
            if (msg != null)
                LogUtil.e(TAG, msg);
            notifyMessage(7);
            getStatus().setSocketConnect(false);
            SoftUseInfoUploadLogic
                    .add(90057);
        }

    }

    @Override
    public void startTransferData(List list) {

        LogUtil.i(TAG, "startTransferData() isServer = false");

        // Tells the server a transfer is running, along with the reject setting from
        // setIsTransferingRejectReceiver.
        httpServer.setTransfering(isTransferingReject, true);
        getStatus().setTransfering(true);

        LogicFactory.getInstance()
                .getWifiNetworkLogic(mContext.getApplicationContext()).acquireWifiLock();

        // Transfer logic and listener are created once and reused across transfers.
        if (mTransferLogic == null)
            mTransferLogic = new TransferLogic(mWsBackground, mContext);

        if (mTransferListener == null)
            mTransferListener = new TransferListener(this);

        mTransferLogic.setDataType(list);
        mTransferLogic
                .setETransferType(ITransfer.ETransferType.ETransferTypeClinet);
        mTransferLogic.setListener(mTransferListener);
        // Uses the key built in senderAskToSend, which is null if that call never matched a
        // receiver.
        mTransferLogic.startSendData(transferKey);
        SoftUseInfoUploadLogic
                .add(90008);
    }

    @Override
    public void cancelTransfer() {
        doCancelTransfer();
    }

    /**
     * 发送请求者的HTTPClient监听
     */
    private final SenderHttpClientListener httpClientListener = new SenderHttpClientListener() {

        @Override
        public void senderAskToSendRespone(boolean isSucc,
                SenderAskToSendRespone respone) {

            if (isSucc) {
                LogUtil.i(TAG, "senderAskToSendRespone isNeedUserConfirm = "
                        + respone.isNeedUserConfirm);

                // The receiver's isNeedUserConfirm flag is passed on with the success code.
                notifyMessage(1005,
                        respone.isNeedUserConfirm);
            } else {
                LogUtil.e(TAG, "senderAskToSend http request Fail");
                notifyMessage(1006);
            }
        }

        @Override
        public void closeApConnectRespone(boolean isSucc,
                ReceiverEixtRequest req) {

            LogUtil.i(TAG, "isSucc = " + isSucc);

            notifyMessage(1009,
                    req.deviceName);

            // Each response removes the head entry of both lists, whichever receiver answered, so
            // one response per receiver empties them.
            if (receiverNames.size() > 0) {
                receiverInfos.remove(0);
                receiverNames.remove(0);
                // 修改可以连接的数量
                httpServer.setReceiverNum(receiverNames.size());
            }

            // 退出完需要判断，如果退出完receiverNames = 0，则不进行传输
            // 如无传输和正在传输
            if ((receiverNames.size() == 0) && !getStatus().isTranfering() &&
                    getStatus().isExit() == true) {
                closeApAndResetWifi();
            }
        }
    };

    /**
     * 收到收取者请求后，客户端用HttpServer来处理 说明：接收请求者的HTTPServer监听
     */
    private final SenderHttpServerListener httpServerListener = new SenderHttpServerListener() {

        @Override
        public void receiverIsAcceptRequest(ReceiverIsAcceptRequest req) {
            LogUtil.i(TAG, "httpServer收到httpClient请求，通过http拿到对方的信息");
            // Only acceptance acts; a refusal is just logged.
            if (req.isAccept) {
                // 同意，需要从req中拿到socket的ip和port
                LogUtil.i(TAG, "ip " + req.socketListenerIp + " port "
                        + req.socketListenerPort + " versionCode "
                        + req.versionCode);
                startSocketConnect(req.socketListenerIp, req.socketListenerPort);
            }
        }

        @Override
        public void receiverExitRequest(ReceiverEixtRequest req) {
            LogUtil.i(TAG, "httpServer收到httpClient请求，收到的是退出请求");
            removeReceiver(req.deviceName, req.ip);

            notifyMessage(1002,
                    req.deviceName);
        }

        @Override
        public void asReceiverInfoRequest(AsReceiverInfoRequest req) {
            LogUtil.i(TAG, "Sender：asReceiverInfoRequest() req = " + req);

            // The observer gets the full receiverNames list even when the request was a duplicate
            // and nothing was added.
            addReceiver(req);

            notifyMessage(1001,
                    receiverNames);

            SoftUseInfoUploadLogic
                    .add(90053);
        }

        @Override
        public void asReceiverInfoRequestReject(AsReceiverInfoRequest req) {
            LogUtil.i(TAG, "reject receiver : " + req.deviceName + " ip : "
                    + req.ip);
            notifyMessage(1014,
                    req.deviceName);
        }

        @Override
        public void startHttpResult(boolean isSucc, int port,
                IHttpServerProvider.HTTP_STATUS_CODE errcode) {
            // Failure passes the server's error code as an int; success passes the port it bound.
            if (!isSucc) {
                notifyMessage(
                        1013,
                        errcode.toInt());
                SoftUseInfoUploadLogic
                        .add(90052);
            } else {
                notifyMessage(
                        1017,
                        port);
            }
        }

        // Optional requests from receivers are only logged.
        @Override
        public void optionalRequest(OptionalRequest req) {
            LogUtil.i(TAG, "req " + req.arg0 + " " + req.arg1 + " " + req.arg2
                    + " " + req.str1 + " " + req.str2);
        }

    };

    @Override
    protected void stopHttpServer() {
        LogUtil.i(TAG, "Client stopHttpServer");
        if (httpServer != null)
            httpServer.stop();
    }

    /**
     * Defaults to rejecting; read only when startTransferData and handleTransgerAllEnd update the
     * server.
     */
    private boolean isTransferingReject = true;

    @Override
    public void setIsTransferingRejectReceiver(boolean isReject) {
        this.isTransferingReject = isReject;
    }

    /**
     * Defaults applied in apOpenSucc unless changed before the AP opens.
     */
    private boolean isMaxReceiverLimit = true;
    private int maxReceiverNum = 3;

    @Override
    public void setMaxReceiverNum(boolean isLimited, int max) {
        this.isMaxReceiverLimit = isLimited;
        this.maxReceiverNum = max;
    }

    @Override
    public void sendOptionReqToReceiver(String receiverDevName, int optionCommand) {

        Iterator it = receiverInfos.iterator();
        while (it.hasNext()) {
            AsReceiverInfoRequest req = (AsReceiverInfoRequest) it.next();
            if (!req.deviceName.equals(receiverDevName))
                continue;
            LogUtil.i(TAG, "sendOptionReqToReceiver receiverDevName = " + receiverDevName
                    + " type = " + optionCommand);
            // 设置收取者的请求链接
            String IP = req.ip;
            // Uses the fixed port 8088 rather than the receiver's reported port.
            httpClient.setHttpUrl("http://" + IP + ":8088/");
            httpClient.opionalRequest(optionCommand);
            LogUtil.i(TAG, "transfer key is " + transferKey);

            break;
        }
    }
}
