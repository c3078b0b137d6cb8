/*
 * Requests config files over the network and reports how their updates went. requestConfigFiles
 * packs each requested id, with its stored MD5 and timestamp, into one request.
 * SharkResponseHandler receives the reply and passes each returned message through handleResponse
 * and handleSingleConfig to the ConfigFileCallback, or reports an error code. reportConfigUpdate
 * sends a one-entry report whose elapsed-time field is measured from the most recent
 * requestConfigFiles call, so it belongs after a request.
 */
package com.tencent.belnonor.common.configfile.protocol;

import app.util.Md5Utils;

import android.content.Context;
import android.text.TextUtils;

import app.config.ConfigFileMd5Store;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.sync.protocol.BlobStruct;
import app.sync.protocol.ItemListStruct;
import app.sync.protocol.MessageStruct;
import app.sync.protocol.RecordListStruct;
import app.sync.protocol.RecordStruct;
import app.sync.protocol.SyncInfoStruct;
import configfile.util.ConfigFileUtil;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 配置协议2.0
 */
public final class ConfigFileProtocolV2 implements ConfigFileRequester {
    private static String logTag = "ConfigFileProtocolV2";

    private Context context;
    private ResponseCallback sharkResponseHandler;
    /**
     * Set at the start of every requestConfigFiles call and read by buildReportItem; it is 0 until
     * the first request.
     */
    private long lastRequestTime = 0;
    /**
     * Never reassigned after construction; each use holds this instance's lock, so two callback
     * calls on this instance never run at once.
     */
    private ConfigFileCallback callback;
    public ConfigFileProtocolV2(Context c, ConfigFileCallback callback) {
        this.context = c;
        this.sharkResponseHandler = new SharkResponseHandler();
        this.callback = callback;
    }

    @Override
    public void requestConfigFiles(Set<Integer> ids) {
        FileLog.logInfo(logTag, "getConfigFile()");
        this.lastRequestTime = System.currentTimeMillis();
        ItemListStruct items = buildRequest(ids);
        // A null or empty id set yields no request: the caller gets onError(7) and nothing is
        // sent.
        if (items == null) {
            synchronized (this) {
                if (callback != null) {
                    callback.onError(7);
                }
            }
            return;
        }

        // An empty SyncInfoStruct goes along with the request; the reply is handled later in
        // SharkResponseHandler.onFinish rather than returned here.
        SyncInfoStruct resp = new SyncInfoStruct();
        SharkNetworkManager.getInstance().sendRequestWithCallback(108 , 0, items, resp, sharkResponseHandler);
    }

    private void handleResponse(SyncInfoStruct resp) {
        FileLog.logInfo(logTag, "unPackResp scConfInfo.taskId = " + resp.userId);
        List<MessageStruct> vecConfInfoList = resp.entries;
        // A reply with a null or empty entry list is reported as onError(6), the same code used
        // when the body is missing; a null entry inside a non-empty list is skipped with no
        // callback.
        if (vecConfInfoList != null && vecConfInfoList.size() > 0) {
            int len = vecConfInfoList.size();
            FileLog.logInfo(logTag, "vecConfInfoList len = " + len);
            // 处理结果
            for (MessageStruct confInfo : vecConfInfoList) {
                if (confInfo != null) {
                    FileLog.logInfo(logTag, "confInfo.fileId = " + confInfo.version);
                    handleSingleConfig(confInfo);
                }
            }
        } else {
            FileLog.logInfo(logTag, "vecConfInfoList == null");
            synchronized (this) {
                if (callback != null) {
                    callback.onError(6);
                }
            }
        }
    }


    /*
     * 构造请求包
     *
     * Param:
     *    configFileIds:配置文件id列表
     * Return:
     *    请求包
     */
    private ItemListStruct buildRequest(Set<Integer> configFileIds) {
        //没有任何id时返回null
        if(configFileIds != null && configFileIds.size() > 0){
            // count stays 0 whatever the number of items; buildConfigInfo always returns an entry,
            // so each id adds one item, e.g. ids {40307, 40309} give two items.
            ItemListStruct req = new ItemListStruct();
            req.count = 0;
            req.items = new ArrayList<BlobStruct>();
            for(Integer id : configFileIds){
                BlobStruct  singleConf = buildConfigInfo(id.intValue());
                if (singleConf != null){
                    req.items.add(singleConf);
                }
            }
            return req;
        } else {
            return null;
        }
    }


    @Override
    public void reportConfigUpdate(MessageStruct confInfo, boolean isSuccess, int status) {
        FileLog.logInfo(logTag, "sendReportConfigUpdate()");
        // Any exception while building or sending, including one from a null confInfo in
        // buildReportItem, is printed and swallowed, so the caller never learns that the report
        // failed; the empty callback ignores the reply.
        try {
            RecordListStruct req = buildReportRequest(confInfo, isSuccess, status);
            SharkNetworkManager.getInstance().sendRequestWithCallback(
                    109, 0, req, null, new ResponseCallback() {
                        @Override
                        public void onFinish(int seqNo, int callerModuleId, int errCode, int dataRetCode,
                                PrileLia rspBody) {
                            // nothing to do
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RecordListStruct buildReportRequest(MessageStruct confInfo, boolean isSuccess, int status) {
        RecordListStruct reportListEntries = new RecordListStruct();
        RecordStruct reportListEntry = buildReportItem(confInfo, isSuccess, status);
        reportListEntries.entries = new ArrayList<RecordStruct>();
        reportListEntries.entries.add(reportListEntry);
        return reportListEntries;
    }

    private RecordStruct buildReportItem(MessageStruct confInfo, boolean isSuccess, int status) {
        RecordStruct configReport = new RecordStruct();
        configReport.appId = confInfo.version;
        // name holds the hex form of key only when key is present; otherwise it keeps its default.
        if (confInfo.key != null) {
            configReport.name = Md5Utils.toHex(confInfo.key);
        }
        configReport.type = confInfo.seq;
        configReport.description = confInfo.text;

        // Success gives flag 1; failure gives flag 0 and also sets sourceId to 0.
        configReport.flag = 1;
        if (!isSuccess) {
            configReport.flag = 0;
            configReport.sourceId = 0;
        }
        configReport.cycle = status;
        // Milliseconds since the last requestConfigFiles call, cut to int: a request at 1000 and a
        // report at 3500 give 2500. Before any request, the whole current time is used, because
        // lastRequestTime is still 0.
        configReport.step = (int) (System.currentTimeMillis() - lastRequestTime);
        configReport.index = 0;
        configReport.mode = 0;
        // level and count both carry the same network type code.
        configReport.level = ConfigFileUtil.getNetworkTypeCode();
        configReport.count = ConfigFileUtil.getNetworkTypeCode();
        configReport.imageUrl = "";
        configReport.startDay = -1;
        configReport.endDay = -1;
        configReport.status = confInfo.iv;
        configReport.message = ConfigFileUtil.getLocalIpAddress();
        configReport.rank = -1;
        configReport.score = -1;
        configReport.timestamp = confInfo.timestamp;

        FileLog.logInfo(logTag, "configReport.taskid = " + configReport.timestamp);
        return configReport;
    }

    private BlobStruct buildConfigInfo(int id) {
        BlobStruct configInfoTask = new BlobStruct();
        configInfoTask.code = id;
        // The MD5 and timestamp stored for this id in ConfigFileMd5Store are sent with the id; the
        // remaining fields are fixed at 0.
        configInfoTask.payload = ConfigFileMd5Store.getConfigFileMd52(id);
        configInfoTask.offset = ConfigFileMd5Store.getConfigFileTimestamp(id);
        configInfoTask.length = 0;
        configInfoTask.flags = 0;
        configInfoTask.version = 0;
        return configInfoTask;
    }

    private void handleSingleConfig(MessageStruct confInfo) {
        FileLog.logInfo(logTag, "handleSingleResultProcol()");

        if (confInfo == null) {
            FileLog.logInfo(logTag, "confInfo == null");
            return;
        }
        // An entry with empty text is dropped here with only a log line, so the callback receives
        // neither the file nor an error for it.
        if (TextUtils.isEmpty(confInfo.text)) {
            FileLog.logInfo(logTag, "confInfo.url = null");
            return;
        }
        FileLog.logInfo(logTag, "handleSingleResultProcol() confInfo.fileId = " + confInfo.version);
        FileLog.logInfo(logTag, "handleSingleResultProcol() confInfo.timestamp = " + confInfo.seq);

        try {
            // The UTF-8 decode serves the log line only; Java always supports UTF-8, but the
            // checked exception still has to be caught.
            if (confInfo.key != null) {
                FileLog.logInfo(logTag, "confInfo.md5Bin toHexString = " + new String(confInfo.key, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            FileLog.logInfo(logTag, "UnsupportedEncodingException");
            e.printStackTrace();
        }

        FileLog.logInfo(logTag, "confInfo.url = " + confInfo.text);

        // 通知外层，获取实际配置
        synchronized (this) {
            if (callback != null) {
                callback.onConfigFileReceived(confInfo);
            }
        }
    }

    private final class SharkResponseHandler implements ResponseCallback {
        @Override
        public void onFinish(int seqNo, int callerModuleId, int errCode, int dataRetCode, PrileLia rspBody) {
            FileLog.logInfo(logTag, "SharkListener.onFinish() seqNo = " + seqNo + " cmdId = " + callerModuleId
                    + " retCode = " + errCode + " dataRetCode = " + dataRetCode);
            // There are three outcomes: errCode 0 with a SyncInfoStruct body goes to
            // handleResponse; errCode 0 with a null or other body gives onError(6); any nonzero
            // errCode is passed to onError unchanged.
            if (errCode == 0) {
                FileLog.logInfo(logTag, "ESharkCode.ERR_NONE");
                // 获取响应包，进行解析
                SyncInfoStruct resp = null;
                if (rspBody != null && rspBody instanceof SyncInfoStruct) {
                    resp = (SyncInfoStruct) rspBody;
                    handleResponse(resp);
                } else {
                    FileLog.logError(logTag, "resp == null");
                    // Locks the outer instance, the same lock the outer methods use, so these
                    // error calls cannot overlap theirs.
                    synchronized (ConfigFileProtocolV2.this) {
                        if (callback != null) {
                            callback.onError(6);
                        }
                    }
                }
            } else {
                FileLog.logError(logTag, "sharknet ret errcode = " + errCode);
                synchronized (ConfigFileProtocolV2.this) {
                    if (callback != null) {
                        callback.onError(errCode);
                    }
                }
            }
        }
    }
}
