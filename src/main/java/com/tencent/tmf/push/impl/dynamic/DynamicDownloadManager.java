/*
 * Asks the server whether a newer dex exists for the detected vendor channel and, if so, hands the
 * returned URL, file name, MD5 and version to the caller's downloader. The request carries the
 * channel number, that channel's dex name and the last stored dex version. Any reply that is not a
 * complete update leads to the load callback receiving -1000. A missing service or an unsupported
 * channel returns silently, with no callback at all.
 */
package com.tencent.tmf.push.impl.dynamic;

import android.text.TextUtils;

import com.qq.taf.jce.PrileLia;
import com.tencent.tmf.push.api.dynamic.IDynamicDownloader;
import com.tencent.tmf.push.api.dynamic.IDynamicLoadCallback;
import com.tencent.tmf.push.impl.GlobalConstants;
import com.tencent.tmf.push.impl.ManuTypeDetector;

import channel.ChannelConstants;
import protocol.DexInfoRequest;
import protocol.DexInfoResponse;
import shark.SharkCallback;
import shark.SharkService2;

public class DynamicDownloadManager {

    private static class DynamicDownloadManagerHolder {
        private static DynamicDownloadManager instance = new DynamicDownloadManager();
    }

    private DynamicDownloadManager() {

    }

    public static DynamicDownloadManager getInstance() {
        return DynamicDownloadManagerHolder.instance;
    }

    /**
     * @param callback 下载完成回调
     * @param loadCallback 加载完成回调
     */
    public void requestDownload(final IDynamicDownloader downloader,
                                final IDynamicDownloader.IDownloadCallback callback,
                                final IDynamicLoadCallback loadCallback) {

        final SharkService2 sharkService = GlobalConstants.sSharkService;
        if (sharkService == null) {
            return;
        }

        final int channelType = ManuTypeDetector.getInstance().getType();
        // Only channel types 1 to 4 are served, and the bound also keeps channelType - 1 a valid
        // index into the channel name table below.
        if (channelType <= 0 || channelType >= 5) {
            return;
        }

        DexInfoRequest request = new DexInfoRequest();
        request.channel = channelType;
        request.dexName = ChannelConstants.channelNames[channelType - 1];
        request.version = DynamicConfig.getInstance().getLastDexVersion();

        DexInfoResponse response = new DexInfoResponse();

        sharkService.sendRequest(3431, request, response, 0, new SharkCallback() {
            @Override
            public void onFinish(int commandID, int ssoSeq, int retCode, int returnRet, PrileLia response) {
                if (response instanceof DexInfoResponse) {
                    DexInfoResponse rsp = (DexInfoResponse) response;
                    // A download starts only when the code is 0, hasUpdate is set and all four
                    // download fields are non-empty. A reply that simply reports no update also
                    // reaches loadCallback as -1000.
                    if (rsp.code == 0 && rsp.hasUpdate &&
                            !TextUtils.isEmpty(rsp.downloadUrl) &&
                            !TextUtils.isEmpty(rsp.fileName) &&
                            !TextUtils.isEmpty(rsp.fileMd5) &&
                            !TextUtils.isEmpty(rsp.dexVersion)) {

                        downloader.startDownload(rsp.downloadUrl, rsp.fileName, rsp.fileMd5, rsp.dexVersion, callback);
                    } else {
                        if (loadCallback != null) {
                            loadCallback.onResult(-1000);
                        }
                    }
                } else {
                    if (loadCallback != null) {
                        loadCallback.onResult(-1000);
                    }
                }
            }
        });

    }
}
