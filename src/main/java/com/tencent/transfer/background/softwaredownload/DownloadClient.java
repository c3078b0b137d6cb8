/*
 * Client side of software download: the three request methods wrap a non-empty list in a message
 * tagged with DownloadServer's request code and send it to the server. Null or empty lists send
 * nothing. Begin, progress, success and fail replies from the server go to the registered
 * IBgListener.
 */
package com.tencent.transfer.background.softwaredownload;

import android.os.Message;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.IBgListener;

import java.util.List;

/**
 * 软件搬家下载客户端
 *
 */
public class DownloadClient extends BackgroundClient {

    private IBgListener mIBgListener = null;

    /**
     * Replaces any earlier listener; always returns true.
     */
    public boolean setListener(IBgListener iBgListener) {
        this.mIBgListener = iBgListener;
        return true;
    }

    @Override
    protected void handleBackgroundMessage(Message message) {
        if (mIBgListener != null) {
            mIBgListener.notice(message);
        }
    }

    /**
     * The server reads each element as an LDownloadInfo and sends it on to the download service.
     */
    public void requestStartDownload(List downloadInfoList) {
        if (downloadInfoList != null && downloadInfoList.size() > 0) {
            Message msg = Message.obtain();
            msg.arg1 = DownloadServer.REQ_DOWNLOAD;
            msg.obj = downloadInfoList;
            sendMessageToServer(msg);
        }
    }

    /**
     * The server passes these keys to the download service and removes each one from its
     * progress-size map.
     */
    public void requestPauseDownload(List dKeySet) {
        if (dKeySet != null && dKeySet.size() > 0) {
            Message message = Message.obtain();
            message.arg1 = DownloadServer.REQ_PAUSE;
            message.obj = dKeySet;
            sendMessageToServer(message);
        }
    }

    public void requestCancelDownload(List dKeySet) {
        if (dKeySet != null && dKeySet.size() != 0) {
            Message message = Message.obtain();
            message.arg1 = DownloadServer.REQ_CANCEL;
            message.obj = dKeySet;
            sendMessageToServer(message);
        }
    }

}
