/*
 * Runs one config fetch for a list of file ids and downloads each file the server reports.
 * fetchConfig checks the ids and a GUID, then asks CloudConfigFetcher for a request and hands it
 * back to the fetcher for handling. The fetcher calls onConfigUpdated with a file's info; that
 * method records the md5 and version on the registry entry and queues a FileDownloader on the
 * thread pool. Download results come back through onSuccess and onFailure, which forward to the
 * ConfigRequestListener and report the outcome to the fetcher. The ids, the ConfigFileManager
 * registry and the fetcher are all built from the same list in the constructor.
 */
package com.tencent.qqpim.cloudconfig.protocol;

import android.text.TextUtils;

import app.sync.ConfInfo;
import app.sync.SyncRequest;

import com.tencent.qqpim.cloudconfig.download.DownloadListener2;
import com.tencent.qqpim.cloudconfig.download.FileDownloader;
import com.tencent.belnonor.cloudconfig2.CloudConfigFetcher;
import com.tencent.belnonor.cloudconfig2.CloudConfigListener;
import com.tencent.qqpim.cloudconfig.guid.GuidManager;
import com.tencent.qqpim.cloudconfig.request.ConfigRequestListener;
import com.tencent.belnonor.config.store.ConfigFileBase;
import com.tencent.belnonor.config.store.ConfigFileManager;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ConfigFileEngine implements 
        DownloadListener2, CloudConfigListener {
    
    private static final String TAG = ConfigFileEngine.class.getSimpleName();

    public ConfigFileEngine(List<Integer> fileIds2, ConfigRequestListener listener) {
        Logger.i(TAG, "ConfigFileEngine()");
        this.fileIds = fileIds2;
        this.listener = listener;
        registry = new ConfigFileManager(fileIds2);
        protocolProcessor = new CloudConfigFetcher(fileIds2, registry, this);
    }
    
    private List<Integer> fileIds;
    
    private ConfigRequestListener listener;
    
    private ConfigFileManager registry;
    
    private CloudConfigFetcher protocolProcessor;

    public void fetchConfig() {
        // Error codes raised here are 5 for no file ids and 2 for no GUID, both sent with file id
        // -1. Downloads that fail send 4, and fetcher reasons pass through unchanged.
        if (fileIds == null || fileIds.size() <= 0) {
            if (listener != null) {
                listener.onError(-1, 5);
            }
            return;
        }
        String guid = getGuid();
        if (TextUtils.isEmpty(guid)) {
            Logger.i(TAG, "guid == null");
            if (listener != null) {
                listener.onError(-1, 2);
            }
            return;
        }
        // A null request ends the fetch silently, with no callback.
        SyncRequest request = protocolProcessor.fetchCloudConfig();
        if (request != null) {
            sendProtocol(request);
        }
    }

    /**
     * Does the same lookup as GuidManager.getGuid: the stored GUID first, otherwise a registration
     * whose result is stored. It returns null if registration fails.
     */
    private String getGuid() {
        String guid = null;
        try {
            guid = GuidManager.getLocalGuid();
            if (TextUtils.isEmpty(guid)) {
                guid = GuidManager.getCloudGuid2();
                Logger.i(TAG, "getGuidFromLocal guid == null guid = " + guid);
                if (guid == null) {
                    return null;
                }
                GuidManager.saveGuid(guid);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.i(TAG, "guid = " + guid);
        return guid;
    }
    
    private void sendProtocol(SyncRequest request) {
        protocolProcessor.handleCloudConfig(request);
    }
    
    @Override
    public void onConfigUpdated(ConfInfo fileInfo) {
        Logger.i(TAG, "onProtocolProcessorSuccess()");
        if (fileInfo != null) {
            // Files the registry does not know are skipped. The md5 and version are set on the
            // entry before the download is queued.
            ConfigFileBase entry = registry.getConfigFile(fileInfo.fileId);
            if (entry != null) {
                entry.setMd5(fileInfo.md5);
                entry.setTempVersion(fileInfo.version);
                downloadFile(fileInfo.fileId, fileInfo.url);
            }
        }
    }

    @Override
    public void onConfigError(int reason) {
        Logger.i(TAG, "onProtocolProcessorFailure() = " + reason);
        if (listener != null) {
            listener.onError(-1, reason);
        }
    }
    
    private void downloadFile(final int fileId, final String url) {
        final ConfigFileBase entry = registry.getConfigFile(fileId);
        if (entry != null) {
            final FileDownloader downloader = new FileDownloader(entry, ConfigFileEngine.this);
            // The download runs on a pool thread, so onSuccess and onFailure are called from that
            // thread. An exception there is only printed and produces no callback.
            ThreadPoolManager.getInstance().postNormal(new Runnable() {
                public void run() {
                    try {
                        downloader.download2(ContextHolder.context, fileId, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    @Override
    public void onSuccess(int fileId, int fileSize) {
        Logger.i(TAG, "onDownloadSuccess() fileId/downloadSize = " + fileId + "/" + fileSize);
        if (listener != null) {
            listener.onSuccess(fileId);
        }
        if (registry != null) {
            // The fetcher is told of a success only for a file still in the registry, whereas
            // failures are reported to it unconditionally.
            if (registry.getConfigFile(fileId) != null) {
                notifyResult(fileId, true, fileSize);
            }   
        }
    }

    @Override
    public void onFailure(int fileId) {
        Logger.i(TAG, "onDownloadFailure() fileId = " + fileId);
        if (listener != null) {
            listener.onError(fileId, 4);
        }
        notifyResult(fileId, false, 0);
    }
    
    private void notifyResult(int fileId, boolean isDownloadSuccess, int fileSize) {
        if (protocolProcessor != null) {
            protocolProcessor.reportConfigUpdate(fileId, isDownloadSuccess, fileSize);
        }
    }

}
