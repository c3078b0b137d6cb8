// Stand-in for the secure-download SDK's DownloadManagerImpl, which the tree's LogicCtrlCenter
// drives: the files of a download run are downloaded by the app's own AppDownloadManager (the
// tree's file network loader and download threads), each under its file key in the download
// folder, and its events are told to the status listener as the SDK's DownloadEvents (package
// name = the request's app name, url = its package name, as LogicCtrlCenter keys them).
package com.tencent.securedownload.sdk.download2;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.api.DownloadManager;
import com.tencent.securedownload.sdk.api.DownloadStatusListener;
import com.tencent.securedownload.sdk.core.engine.DownloadEvent;
import com.tencent.securedownload.sdk.core.engine.DownloadRequest;
import com.tencent.wscl.wslib.codec.Base64Codec;
import com.tencent.wscl.wsdownloader.access.AppDownloadManager;
import com.tencent.wscl.wsdownloader.access.DownloadListener2;
import com.tencent.wscl.wsdownloader.access.LDownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManagerImpl implements DownloadManager {

    private final AppDownloadManager downloader = AppDownloadManager.getInstance(ContextHolder.context);
    private final Map<String, DownloadRequest> requests = new HashMap<String, DownloadRequest>();
    private final Map<String, Boolean> silent = new HashMap<String, Boolean>();
    private String downloadDir;
    private DownloadStatusListener statusListener;

    @Override
    public void setDownloadDir(String dir) {
        downloadDir = dir;
        downloader.setDownloadDir(dir);
    }

    @Override
    public void setStatusListener(DownloadStatusListener listener) {
        statusListener = listener;
    }

    @Override
    public void downloadApps(List<DownloadRequest> list) {
        start(list, false);
    }

    @Override
    public void downloadAppsSilently(List<DownloadRequest> list) {
        start(list, true);
    }

    @Override
    public void downloadAppSilently(DownloadRequest request) {
        List<DownloadRequest> list = new ArrayList<DownloadRequest>();
        list.add(request);
        start(list, true);
    }

    private synchronized void start(List<DownloadRequest> list, boolean quiet) {
        downloader.setListener(eventListener);
        List<LDownloadInfo> infos = new ArrayList<LDownloadInfo>();
        for (DownloadRequest request : list) {
            String key = request.fileKey != null ? request.fileKey : request.appName;
            requests.put(key, request);
            silent.put(key, quiet);
            LDownloadInfo info = new LDownloadInfo();
            info.appName = key;
            info.appUrl = request.url;
            infos.add(info);
        }
        downloader.downloadApps(infos);
    }

    @Override
    public synchronized void pauseAll() {
        downloader.pauseApps(new ArrayList<String>(requests.keySet()));
    }

    @Override
    public synchronized void clearAll() {
        downloader.cancelApps(new ArrayList<String>(requests.keySet()));
        requests.clear();
        silent.clear();
    }

    private final DownloadListener2 eventListener = new DownloadListener2() {
        @Override
        public void onEvent(com.tencent.wscl.wsdownloader.access.DownloadEvent event) {
            DownloadRequest request;
            boolean quiet;
            synchronized (DownloadManagerImpl.this) {
                request = requests.get(event.appName);
                quiet = Boolean.TRUE.equals(silent.get(event.appName));
            }
            DownloadStatusListener listener = statusListener;
            if (request == null || listener == null) {
                // the run-wide "all finished" and events of other callers
                return;
            }
            DownloadEvent msg = new DownloadEvent();
            if (event.status == com.tencent.wscl.wsdownloader.access.DownloadEvent.EventStatus.STATUS_BEGIN.toInt()) {
                msg.status = DownloadEvent.StatusCode.STATUS_BEGIN.getValue();
            } else if (event.status == com.tencent.wscl.wsdownloader.access.DownloadEvent.EventStatus.STATUS_PROCESS.toInt()) {
                msg.status = DownloadEvent.StatusCode.STATUS_PROCESS.getValue();
            } else if (event.status == com.tencent.wscl.wsdownloader.access.DownloadEvent.EventStatus.STATUS_SINGLE_FINSH.toInt()) {
                msg.status = DownloadEvent.StatusCode.STATUS_SINGLE_FINSH.getValue();
            } else {
                msg.status = DownloadEvent.StatusCode.STATUS_SINGLE_FAILED.getValue();
                msg.errorCode = 1;
                msg.errorDesc = "download failed after " + event.retryTimes + " retries";
            }
            msg.packageName = request.appName;
            msg.url = request.packageName;
            msg.displayName = request.fileName;
            msg.downloadUrl = request.url;
            msg.fileSize = request.fileSize;
            msg.fileMd5 = request.fileMd5;
            msg.ruleId = request.ruleId;
            msg.action = request.action;
            msg.displayFlag = request.displayFlag;
            msg.optionFlag = request.optionFlag;
            msg.silent = quiet;
            msg.suppressNotify = quiet;
            msg.downloadedBytes = event.startOffset;
            msg.totalBytes = event.totalBytes;
            msg.filePath = downloadDir + java.io.File.separator + event.appName;
            if (msg.status == DownloadEvent.StatusCode.STATUS_SINGLE_FINSH.getValue()) {
                // the pictures of a shortcut: icon, tips picture and folder icon
                String name = request.appName;
                if (event.appName.equals(Base64Codec.encode2((name + "_icon").getBytes()))) {
                    msg.iconPath = msg.filePath;
                } else if (event.appName.equals(Base64Codec.encode2((name + "_tips_pic").getBytes()))) {
                    msg.tipsPicPath = msg.filePath;
                } else if (event.appName.equals(Base64Codec.encode2((name + "_folder").getBytes()))) {
                    msg.folderIconPath = msg.filePath;
                }
            }
            listener.onStatusChanged(msg);
        }
    };
}
