/*
 * Passes download requests from DownloadClient to a separately bound download service over AIDL
 * and turns the service's callbacks into client replies. While the service is unbound or still
 * binding, handleMessage queues requests, and the first one starts the bind. onServiceConnected
 * registers mDownloadServiceCallback, replays the queue through handleRequestDownloadMsg and marks
 * the link CONNECTED. Callbacks from the AIDL stub or from mIDownloadProcessListener meet in
 * handleDownloadMsgCallback. It maps each status to a RESP_* message carrying a DownloadItem,
 * throttles progress per file through mSizeHashMap, and on all-finished unbinds and calls
 * finish().
 */
package com.tencent.transfer.background.softwaredownload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.transfer.background.softwaredownload.aidl.IDownloadService;
import com.tencent.transfer.background.softwaredownload.aidl.IDownloadServiceCallback;
import com.tencent.transfer.background.softwaredownload.aidl.LDownloadInfoParcelable;
import com.tencent.transfer.background.softwaredownload.aidl.LDownloadMsgParcelable;
import com.tencent.transfer.background.softwaredownload.download.DownloadCenter;
import com.tencent.transfer.background.softwaredownload.download.object.DOWNLOAD_STATE;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wsdownloader.core.DownloadStatus;
import com.tencent.wscl.wsdownloader.core.IDownloadProcessListener;
import com.tencent.wscl.wsdownloader.core.LDownloadInfo;
import com.tencent.wscl.wsdownloader.core.LDownloadMsg;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 *
 * 搬家管理服务器
 *
 */
public class DownloadServer extends BackgroundServer {
    private static final String TAG = "DownloadServer";

    /**
     * 静态常量-请求下载
     */
    public static final int REQ_DOWNLOAD = 1;
    /**
     * 静态常量-请求暂停
     */
    public static final int REQ_PAUSE = 2;
    /**
     * 静态常量-请求取消
     */
    public static final int REQ_CANCEL = 3;
    /**
     * 静态常量-设置下载路径
     */
    public static final int REQ_SET_DIR = 0;

    /**
     * 静态常量-响应下载开始
     */
    public static final int RESP_DOWNLOAD_BEGIN = 100;
    /**
     * 静态常量-响应下载进度
     */
    public static final int RESP_DOWNLOAD_PROGRESS = 101;
    /**
     * 静态常量-响应下载成功
     */
    public static final int RESP_DOWNLOAD_SUCCESS = 102;
    /**
     * 静态常量-响应下载失败
     */
    public static final int RESP_DOWNLOAD_FAIL = 103;
    /**
     * 静态常量-响应下载，获取所有正在下载的数据
     */
    public static final int GET_RUNNING_TASK = 11;
    /**
     * 静态常量-响应下载，获取所有暂停下载的数据
     */
    public static final int GET_PAUSE_TASK = 12;
    /**
     * 静态常量-响应下载，获取所有等待下载的的数据
     */
    public static final int GET_WAITING_TASK = 13;
    /**
     * 静态常量-响应下载，获取所有正在下载，暂停下载，等待下载的的数据
     */
    public static final int GET_ALL_UNFINISH_TASK = 14;
    /**
     * 静态常量-响应下载，使用TLV方式传输所有正在下载的的数据
     */
    public static final int POST_RUNNING_TASK = 21;
    /**
     * 静态常量-响应下载，使用TLV方式传输所有暂停下载的的数据
     */
    public static final int POST_PAUSE_TASK = 22;
    /**
     * 静态常量-响应下载，使用TLV方式传输所有等待下载的的数据
     */
    public static final int POST_WAITING_TASK = 23;
    /**
     * 静态常量-响应下载，使用TLV方式传输所有正在下载，暂停下载，等待下载的的数据
     */
    public static final int POST_ALL_UNFINISH_TASK = 24;
    /**
     * 静态常量-响应下载结果，响应的对象的key
     */
    public static final String RESP_DOWNLOAD_PROGRESS_OBJECT = "RESP_DOWNLOAD_PROGRESS_OBJECT";
    /**
     * 静态常量-响应下载结果，响应的对象的key
     */
    public static final String RESP_DOWNLOAD_BEGIN_OBJECT = "RESP_DOWNLOAD_BEGIN_OBJECT";
    /**
     * 静态常量-响应下载结果，响应的对象的key
     */
    public static final String RESP_DOWNLOAD_SUCCESS_OBJECT = "RESP_DOWNLOAD_SUCnCESS_OBJECT";
    /**
     * 静态常量-响应下载结果，响应的对象的key
     */
    public static final String RESP_DOWNLOAD_FAIL_OBJECT = "RESP_DOWNLOAD_FAIL_OBJECT";
    /**
     * Maps a file name to the currentSize last sent to the client as progress; a missing key means
     * the next progress for that file is sent at once. Entries are removed on success, failure,
     * pause or cancel, and all are cleared on all-finished.
     */
    private ConcurrentHashMap mSizeHashMap = new ConcurrentHashMap();

    /**
     * AIDL proxy set in onServiceConnected and reset to null on disconnect or all-finished;
     * requests handled while it is null are dropped.
     */
    IDownloadService mDownloadService;

    /**
     * Copies of requests received before the service connects, replayed in arrival order by
     * handleConnectSuccess; disconnect and all-finished clear it, discarding anything still
     * waiting.
     */
    volatile LinkedBlockingQueue mWaitingSendMessageQueue = new LinkedBlockingQueue();

    /**
     * UNCONNECT means the next request starts a bind, CONNECTING means requests are only queued,
     * and CONNECTED means they go straight to the service.
     */
    enum CONNECT_STATUS {
        UNCONNECT, CONNECTING, CONNECTED
    }

    CONNECT_STATUS mConnectStatus = CONNECT_STATUS.UNCONNECT;

    /**
     * 后台搬家服务连接
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.i(TAG, "onServiceDisconnected");
            // The proxy is no longer usable, so queued requests are discarded and the next request
            // binds again.
            mConnectStatus = CONNECT_STATUS.UNCONNECT;
            mWaitingSendMessageQueue.clear();
            mDownloadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i(TAG, "onServiceConnected");
            mDownloadService = IDownloadService.Stub.asInterface(service);
            try {
                // 在这里注册监听mDownloadServiceCallback
                mDownloadService.register(DownloadCenter.getInstance().getDownloadDir(), mDownloadServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The replay runs before the status becomes CONNECTED; this works because
            // mDownloadService is already set, and it runs even if register threw.
            handleConnectSuccess();
            mConnectStatus = CONNECT_STATUS.CONNECTED;
        }
    };

    /**
     * 下载服务回调
     */
    IDownloadServiceCallback mDownloadServiceCallback = new IDownloadServiceCallback.Stub() {
        // Calls from the remote service. Each parcel is copied into an LDownloadMsg so one handler
        // serves both this path and the in-process listener; null parcels are ignored.
        @Override
        public void notice(LDownloadMsgParcelable parcelDownloadMsg) throws RemoteException {
            if (parcelDownloadMsg != null) {
                LDownloadMsg downloadMsg = wrapLDownloadMsgParcelableToLDownloadMsg(parcelDownloadMsg);
                handleDownloadMsgCallback(downloadMsg);
            }
        }
    };

    /**
     * 下载进度监听
     */
    IDownloadProcessListener mIDownloadProcessListener = new IDownloadProcessListener() {
        @Override
        public void notice(LDownloadMsg downloadMsg) {
            // In-process path into the same handler as the AIDL callback.
            handleDownloadMsgCallback(downloadMsg);
        }
    };

    /**
     * 构造函数
     */
    public DownloadServer() {
        mConnectStatus = CONNECT_STATUS.UNCONNECT;
    }

    /**
     * 开始下载服务
     */
    private void startDownloadService() {
        // Set before binding so requests that arrive before onServiceConnected are queued instead
        // of starting a second bind.
        mConnectStatus = CONNECT_STATUS.CONNECTING;
        try {
            Intent intent = new Intent(ContextHolder.context, BelnoNorDownloadService.class);
            // BIND_AUTO_CREATE creates the service for this binding, and startService also makes
            // it a started service apart from the binding; any throwable from either call is
            // printed.
            ContextHolder.context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            ContextHolder.context.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理第一次开始连接有上线
     */
    final void handleConnectSuccess() {
        if (mWaitingSendMessageQueue.size() > 0) {
            Iterator<Message> waitingSendMessageQueueIter = mWaitingSendMessageQueue.iterator();
            while (waitingSendMessageQueueIter.hasNext()) {
                Message eachMes = waitingSendMessageQueueIter.next();
                handleRequestDownloadMsg(eachMes);
            }

        }
        // Clearing after the replay keeps these requests from being sent again on a later connect.
        mWaitingSendMessageQueue.clear();
    }

    @Override
    public void handleMessage(Message message) {
        switch (mConnectStatus) {
            case UNCONNECT:
                startDownloadService();
                // Only arg1, arg2 and obj are carried into the queued copy; what and any data
                // Bundle are not.
                Message mes = new Message();
                mes.arg1 = message.arg1;
                mes.arg2 = message.arg2;
                mes.obj = message.obj;
                mWaitingSendMessageQueue.add(mes);
                break;
            case CONNECTING:
                mes = new Message();
                mes.arg1 = message.arg1;
                mes.arg2 = message.arg2;
                mes.obj = message.obj;
                mWaitingSendMessageQueue.add(mes);
                break;
            case CONNECTED:
                // Connected, so the request goes to the service at once without queueing.
                handleRequestDownloadMsg(message);
                break;
            default:
                break;
        }

    }
    
    /**
     * Only fileName, fileUrl and retryUrl are passed to the service.
     */
    private LDownloadInfoParcelable wrapLDownloadInfoToParcelable(LDownloadInfo downloadInfo) {
        LDownloadInfoParcelable parcelDownloadInfo = new LDownloadInfoParcelable();
        parcelDownloadInfo.setFileName(downloadInfo.fileName);
        parcelDownloadInfo.setFileUrl(downloadInfo.fileUrl);
        parcelDownloadInfo.setRetryUrl(downloadInfo.retryUrl);
        return parcelDownloadInfo;
    }

    /**
     * 处理下载请求消息
     * 
     * @param message 软件搬家消息
     */
    private void handleRequestDownloadMsg(Message message) {
        // With no service proxy the request is dropped without notice.
        if (mDownloadService != null) {
            switch (message.arg1) {
                case REQ_SET_DIR:
                    try {
                        // obj must be the directory String for this request code.
                        String dir = (String)message.obj;
                        mDownloadService.setFileDir(dir);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case REQ_DOWNLOAD:
                    @SuppressWarnings("unchecked")
                    List<LDownloadInfo> infoList = (List<LDownloadInfo>)message.obj;
                    List<LDownloadInfoParcelable> downloadInfoList = new ArrayList<LDownloadInfoParcelable>();
                    // Each LDownloadInfo becomes a parcelable so the list can cross to the service
                    // process.
                    for (LDownloadInfo eachInfo : infoList) {
                        downloadInfoList.add(wrapLDownloadInfoToParcelable(eachInfo));
                    }
                    try {
                        // The target directory comes from DownloadCenter, not from the message.
                        mDownloadService.downloadFile(DownloadCenter.getInstance().getDownloadDir(), downloadInfoList);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case REQ_PAUSE:
                    @SuppressWarnings("unchecked")
                    List<String> dKeyPauseList = (List<String>)message.obj;
                    if (dKeyPauseList != null && dKeyPauseList.size() > 0) {
                        try {
                            mDownloadService.pause(DownloadCenter.getInstance().getDownloadDir(), dKeyPauseList);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        for (String eachDkey : dKeyPauseList) {
                            // Removing the size entry means a resumed download reports its first
                            // progress at once instead of waiting for the threshold.
                            mSizeHashMap.remove(eachDkey);
                        }
                        if (mSizeHashMap.size() == 0) {

                        }
                    }

                    break;
                case REQ_CANCEL:
                    @SuppressWarnings("unchecked")
                    List<String> dKeyCancelList = (List<String>)message.obj;
                    if (dKeyCancelList != null && dKeyCancelList.size() > 0) {
                        try {
                            mDownloadService.cancel(DownloadCenter.getInstance().getDownloadDir(), dKeyCancelList);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        for (String eachDkey : dKeyCancelList) {
                            // Cancelled entries lose their size entry, so a later download under
                            // the same key starts reporting at once.
                            mSizeHashMap.remove(eachDkey);
                        }
                        if (mSizeHashMap.size() == 0) {

                        }
                    }

                    break;
            }
        }
    }

    /**
     * 包装LDownloadMsgParcelable为LDownloadMsg
     * 
     * @param downloadMsg LDownloadMsgParcelable
     * @return LDownloadMsg
     */
    final LDownloadMsg wrapLDownloadMsgParcelableToLDownloadMsg(LDownloadMsgParcelable downloadMsg) {
        LDownloadMsg downloadMsgBound = new LDownloadMsg();
        downloadMsgBound.allSize = downloadMsg.getAllSize();
        downloadMsgBound.currentSize = downloadMsg.getCurrentSize();

        downloadMsgBound.errorCode = downloadMsg.getErrorCode();
        downloadMsgBound.errorMsg = downloadMsg.getErrorMsg();
        downloadMsgBound.fileName = downloadMsg.getFileName();
        downloadMsgBound.filePath = downloadMsg.getFilePath();
        downloadMsgBound.retryTime = downloadMsg.getRetryTime();
        downloadMsgBound.status = downloadMsg.getStatus();
        return downloadMsgBound;
    }

    /**
     * Handles one service status: single finished gives RESP_DOWNLOAD_SUCCESS, single failed gives
     * RESP_DOWNLOAD_FAIL with error code and message, begin gives RESP_DOWNLOAD_BEGIN, progress
     * gives a throttled RESP_DOWNLOAD_PROGRESS, and all finished unbinds and calls finish(). Other
     * statuses are ignored. Each reply has arg2 0 and a DownloadItem in its Bundle under the
     * matching RESP_*_OBJECT key.
     */
    final void handleDownloadMsgCallback(LDownloadMsg downloadMsg) {
        if (downloadMsg.status == DownloadStatus.STATUS_SINGLE_FINSH.toInt()) {
            Logger.e(TAG, "大小：" + downloadMsg.allSize);
            DownloadItem downloadItem = wrapLDownloadMsg2DownloadItem(downloadMsg, DOWNLOAD_STATE.FINISH);
            // Removing the finished file's entry keeps the map limited to files still running.
            mSizeHashMap.remove(downloadItem.fileName);
            Message resp = Message.obtain();
            resp.arg1 = RESP_DOWNLOAD_SUCCESS;
            resp.arg2 = 0;
            Bundle bundle = new Bundle();
            // Sets the loader this Bundle uses when it unparcels DownloadItem.
            bundle.setClassLoader(DownloadItem.class.getClassLoader());
            bundle.putParcelable(RESP_DOWNLOAD_SUCCESS_OBJECT, downloadItem);
            resp.setData(bundle);
            sendToClient(resp);
            if (mSizeHashMap.size() == 0) {

            }
        } else if (downloadMsg.status == DownloadStatus.STATUS_SINGLE_FAILED.toInt()) {
            // 下载失败
            DownloadItem downloadItem = wrapLDownloadMsg2DownloadItem(downloadMsg, DOWNLOAD_STATE.FAIL);
            downloadItem.errorCode = downloadMsg.errorCode;
            downloadItem.exception = downloadMsg.errorMsg;
            mSizeHashMap.remove(downloadItem.fileName);

            Message resp = Message.obtain();
            resp.arg1 = RESP_DOWNLOAD_FAIL;
            resp.arg2 = 0;
            Bundle bundle = new Bundle();
            bundle.setClassLoader(DownloadItem.class.getClassLoader());
            bundle.putParcelable(RESP_DOWNLOAD_FAIL_OBJECT, downloadItem);
            resp.setData(bundle);
            sendToClient(resp);
            if (mSizeHashMap.size() == 0) {

            }
        } else if (downloadMsg.status == DownloadStatus.STATUS_BEGIN.toInt()) {
            // 下载开始
            DownloadItem downloadItem = wrapLDownloadMsg2DownloadItem(downloadMsg, DOWNLOAD_STATE.START);
            Message resp = Message.obtain();
            resp.arg1 = RESP_DOWNLOAD_BEGIN;
            resp.arg2 = 0;
            Bundle bundle = new Bundle();
            bundle.setClassLoader(DownloadItem.class.getClassLoader());
            bundle.putParcelable(RESP_DOWNLOAD_BEGIN_OBJECT, downloadItem);
            resp.setData(bundle);
            sendToClient(resp);
        } else if (downloadMsg.status == DownloadStatus.STATUS_PROCESS.toInt()) {
            // 下载中：首次进度立即通知，之后已下载大小变化达到阈值才再次通知客户端
            DownloadItem downloadItem = wrapLDownloadMsg2DownloadItem(downloadMsg, DOWNLOAD_STATE.RUNNING);
            // The 100L makes the product a long. For example, 512000 of 2048000 bytes gives
            // 51200000 / 2048000 = 25, and integer division rounds down.
            downloadItem.progress = (int) (downloadMsg.currentSize * 100L / downloadMsg.allSize);

            // Last size sent for this file, or null if none has been sent since its entry was
            // removed.
            Long sizeValue = (Long)mSizeHashMap.get(downloadMsg.fileName);
            if (sizeValue == null) {
                mSizeHashMap.put(downloadMsg.fileName, downloadItem.currentSize);
                Message resp = Message.obtain();
                resp.arg1 = RESP_DOWNLOAD_PROGRESS;
                resp.arg2 = 0;
                Bundle bundle = new Bundle();
                bundle.setClassLoader(DownloadItem.class.getClassLoader());
                bundle.putParcelable(RESP_DOWNLOAD_PROGRESS_OBJECT, downloadItem);
                resp.setData(bundle);
                sendToClient(resp);

            } else {
                // Example: last sent 200000 and now 300000 gives a difference of 100000, below
                // 104857.6, so nothing is sent. At 310000 the difference of 110000 passes, the
                // reply goes out and 310000 becomes the new baseline. The baseline moves only when
                // a reply is sent, so small steps add up until one passes.
                if (Math.abs(downloadItem.currentSize - sizeValue) >= 104857.6) {
                    mSizeHashMap.put(downloadMsg.fileName, downloadItem.currentSize);
                    Message resp = Message.obtain();
                    resp.arg1 = RESP_DOWNLOAD_PROGRESS;
                    resp.arg2 = 0;
                    Bundle bundle = new Bundle();
                    bundle.setClassLoader(DownloadItem.class.getClassLoader());
                    bundle.putParcelable(RESP_DOWNLOAD_PROGRESS_OBJECT, downloadItem);
                    resp.setData(bundle);
                    sendToClient(resp);
                }
            }
        } else if (downloadMsg.status == DownloadStatus.STATUS_ALL_FINSH.toInt()) {
            // No file is still running, so every per-file baseline is dropped.
            mSizeHashMap.clear();
            // Release the binding so the connection does not outlive this server.
            if (mConnectStatus != CONNECT_STATUS.UNCONNECT) {
                try {
                    ContextHolder.context.unbindService(mServiceConnection);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // unbindService does not trigger onServiceDisconnected, so the state that callback
                // would reset is reset here, and a later request can bind again.
                mConnectStatus = CONNECT_STATUS.UNCONNECT;
                mWaitingSendMessageQueue.clear();
                mDownloadService = null;
            }
            // 全部下载完成
            finish();
        }

    }

    /**
     * 包装LDownloadMsg为DownloadItem
     * 
     * @param downloadMsg LDownloadMsg
     * @param state DOWNLOAD_STATE 下载状态
     * @return DownloadItem
     */
    private DownloadItem wrapLDownloadMsg2DownloadItem(LDownloadMsg downloadMsg, DOWNLOAD_STATE state) {
        // Error fields and progress are not set here; the fail and progress branches fill them in
        // after this returns.
        DownloadItem downloadItem = new DownloadItem();
        downloadItem.fileSize = downloadMsg.allSize;
        downloadItem.currentSize = downloadMsg.currentSize;
        downloadItem.fileName = downloadMsg.fileName;
        downloadItem.filePath = downloadMsg.filePath;
        downloadItem.state = state;
        return downloadItem;
    }

}
