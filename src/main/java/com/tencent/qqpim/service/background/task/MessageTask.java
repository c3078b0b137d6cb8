package com.tencent.qqpim.service.background.task;

import com.qq.jce.wup.UniPacket;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.concurrent.atomic.AtomicInteger;

import account.AccountInfo2;
import app.device.ConfigFacade;
import app.jce.Notice;
import app.util.WupUtils;

/**
 * The friend-map request of FriendMapServer (8198): asks the server, for the logged-in account,
 * for the map's page. The answer is a Notice: level is the result (0 ok, 2 and 3 not logged in),
 * title the page's url, detail an extra message. The tree holds no wire name for the request, so
 * it goes as a WUP packet (servant "friendmap", function "getFriendMapUrl", the account under
 * "req", the Notice under "resp") through the app's NetworkUtil, as the other WUP requests do.
 * The listener gets one PMessage: arg1 0 with the Notice in obj1, or an error code below.
 */
public class MessageTask extends BackgroundTask {

    /** No reply: the server could not be reached or answered with an HTTP error. */
    public static final int ERR_NO_REPLY = -1;
    /** The reply is no packet. */
    public static final int ERR_BAD_PACKET = -2;
    /** The packet holds no answer. */
    public static final int ERR_NO_ANSWER = -3;

    public interface MessageListener {
        void onMessage(PMessage msg);
    }

    private final MessageListener listener;

    public MessageTask(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void run2() {
        UniPacket request = new UniPacket(true);
        request.setEncodeName("UTF-8");
        request.setRequestId(1);
        request.setServantName("friendmap");
        request.setFuncName("getFriendMapUrl");
        request.put("req", AccountInfo2.getInstance().toProto());
        byte[] data = EncryptTool.encryptBytesWithDefaultKey(request.encode());

        AtomicInteger httpCode = new AtomicInteger();
        byte[] reply = NetworkUtil.sendDataWithStatus(data, ConfigFacade.getJsyncUrl(), httpCode);
        if (reply == null) {
            Logger.i("MessageTask", "no reply, http " + httpCode.get());
            notify(ERR_NO_REPLY, null);
            return;
        }
        UniPacket packet = WupUtils.decodePacket(reply);
        if (packet == null) {
            notify(ERR_BAD_PACKET, null);
            return;
        }
        Notice notice = null;
        try {
            notice = packet.getByClass("resp", new Notice());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (notice == null) {
            notify(ERR_NO_ANSWER, null);
            return;
        }
        notify(0, notice);
    }

    private void notify(int errorCode, Notice notice) {
        if (listener != null) {
            listener.onMessage(PMessage.obtainMsg(0, errorCode, 0, notice));
        }
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public void onCancel() {
    }
}
