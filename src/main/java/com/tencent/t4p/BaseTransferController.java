package com.tencent.t4p;

import com.tencent.transfer.apps.transfer.ITransfer;
import com.tencent.transfer.background.transfer.IBackgroundTransferListener;
import com.tencent.transfer.sdk.access.TransferArgs;
import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.transfer.sdk.logic.transfer.TransferLogic;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

import app.AppContext;

import java.util.List;

/**
 * What both sides of a transfer share: the transfer runs through the module's transfer logic and
 * engine, as the receiving (server) or the sending (client) side, and its progress goes to the
 * status listener.
 */
public abstract class BaseTransferController implements TransferController {

    public interface StatusListener {
        void onStatusChanged(TransferStatusMsg msg);
    }

    private StatusListener statusListener = null;
    private TransferLogic transferLogic = null;

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    /**
     * The engine side this phone takes.
     */
    protected abstract ITransfer.ETransferType getTransferType();

    @Override
    public void startTransfer(List<TransferArgs> transferArgs) {
        WsBackground background = (WsBackground) WsServiceContext.getService("WsBackground");
        transferLogic = new TransferLogic(background, AppContext.context);
        transferLogic.setDataType(transferArgs);
        transferLogic.setETransferType(getTransferType());
        transferLogic.setListener(new IBackgroundTransferListener() {
            @Override
            public void onTransferStatusChange(TransferStatusMsg msg) {
                if (statusListener != null) {
                    statusListener.onStatusChanged(msg);
                }
            }
        });
        transferLogic.startSendData(String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void cancelTransfer() {
        if (transferLogic != null) {
            transferLogic.cancel();
        }
    }

    /**
     * Forgets the transfer and the status listener.
     */
    protected void releaseTransfer() {
        transferLogic = null;
        statusListener = null;
    }
}
