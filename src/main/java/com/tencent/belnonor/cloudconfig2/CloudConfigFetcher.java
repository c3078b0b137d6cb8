/*
 * Builds, encrypts and posts a configuration check request for a list of file ids, decodes the
 * reply, passes each matching record to a CloudConfigListener, and later posts a per-file update
 * report. The flow starts with fetchCloudConfig, which packs a GuidRegisterWrapper header and a
 * ChunkList body into a UniPacket, encrypts it and posts it to the cloud config URL. Next,
 * handleCloudConfig walks the decoded SyncRequest. Last, reportConfigUpdate runs once the caller
 * knows whether a file update worked. Report entries are created per id in the constructor, filled
 * from server records in handleConfInfo, and timed against requestTime, so a report is meaningful
 * only after a fetch on the same instance. Failures go to onConfigError codes or only to the log.
 */
package com.tencent.belnonor.cloudconfig2;

import android.text.TextUtils;

import com.tencent.qqpim.deviceinfo.NetworkUtils;
import com.tencent.qqpim.cloudconfig.guid.GuidManager;
import com.tencent.belnonor.config.store.ConfigFileBase;
import com.tencent.belnonor.config.store.ConfigFileManager;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import app.util.AppInfo;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;
import app.util.WupUtils;

import app.sync.Chunk;
import app.sync.ChunkList;
import app.sync.ConfInfo;
import app.sync.Entry;
import app.sync.EntryList;
import app.sync.SyncRequest;

import shark.GuidRegisterWrapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import com.tencent.wscl.wslib.platform.EncryptTool;
import app.util.Md5Utils;

/**
 * 云设置Fetcher
 */
public class CloudConfigFetcher
{
    private static String logTag = CloudConfigFetcher.class.getSimpleName();
    
    /**
     * Ids this instance asks about; handleCloudConfig also uses it as a filter, so records for any
     * other id are dropped.
     */
    private List<Integer> fileIds = null;
    
    /**
     * May be null; every callback site checks it before calling.
     */
    private CloudConfigListener listener = null;
    
    /**
     * Supplies the stored md5, temp version and version sent for each requested id.
     */
    private ConfigFileManager configFileManager = null;
    
    /**
     * Set at the start of each fetchCloudConfig and used as the start point of costTime in
     * reports; it stays 0 until the first fetch.
     */
    private long requestTime = 0;
    
    private long reportTime = 0;
    
    /**
     * 请求上报数据项
     */
    private Map<Integer, Entry> reportItems = null;
    
    
    /**
     * 构造方法
     * @param fileIds 文件Id列表
     * @param configFileManager ConfigFileManager对象
     * @param listener 回调
     */
    public CloudConfigFetcher( List<Integer> fileIds, ConfigFileManager configFileManager, CloudConfigListener listener)
    {
        // fileIds must be assigned before initReportItems runs, because that method builds one
        // report entry per id from it.
        this.fileIds = fileIds;
        
        this.listener = listener;
        
        this.configFileManager = configFileManager;
        
        // 初始化上报数据项
        this.initReportItems();
    }
    
    /**
     * 检测更新
     */
    public SyncRequest fetchCloudConfig()
    {
        // 保存请求时间
        requestTime = System.currentTimeMillis();
        
        // 构建并加密jce协议
        byte[] data = buildEncryptedRequest();
        
        // Null comes back on every failure path: no encrypted request fires error 7, no reply
        // bytes fires error 6 inside parseCloudConfig, and if WupUtils.getResponse yields null no
        // callback fires here.
        SyncRequest response = null;
        if (data == null)
        {
            if (listener != null)
            {
                listener.onConfigError(7);
            }
        } else {
            final AtomicInteger statuscode = new AtomicInteger();
            // Success is judged only by whether reply bytes come back; the status code holder is
            // not read afterwards.
            byte[] responseData = NetworkUtil.post(data, PreferenceStore.getCloudConfigUrl(), statuscode);
            Logger.i(logTag, "ConfigDao.getCloudConfigURL() = " + PreferenceStore.getCloudConfigUrl());
            response = parseCloudConfig(responseData);
        }
        return response;
    }
    
    /**
     * 处理检测更新响应数据
     * @param response 检测更新响应数据
     */
    public void handleCloudConfig( SyncRequest response )
    {
        // A null here may follow a callback already fired by fetchCloudConfig, so a caller passing
        // that null on sees error 6 a second time.
        if (response == null)
        {
            if (listener != null)
            {
                listener.onConfigError(6);
            }
        } else {
            ArrayList<ConfInfo> records = response.records;
            // An empty or missing record list is also error 6, the same code as a null response.
            if (records != null && records.size() > 0)
            {
                int size = records.size();
                Logger.i(logTag, "vecConfInfoList.size() = " + size);
                
                for (ConfInfo confInfo : records)
                {
                    if (confInfo != null)
                    {
                        Logger.i(logTag, "confInfo.fileId = " + confInfo.fileId);
                        // Records whose fileId was not requested are skipped silently, and a
                        // requested id with no record in the reply gets no callback at all.
                        if (fileIds.contains(confInfo.fileId))
                        {
                            handleConfInfo(confInfo);
                        }
                    }
                }
            } else {
                Logger.i(logTag, "vecConfInfoList == null");
                if (listener != null)
                {
                    listener.onConfigError(6);
                }
            }
        }
    }
    
    /**
     * 解码检测更新响应数据
     * @param data 检测更新响应数据
     */
    private SyncRequest parseCloudConfig( byte[] data )
    {    
        SyncRequest response = null;
        // Null data means the post returned nothing; error 6 is fired here so fetchCloudConfig
        // does not fire it again.
        if (data == null)
        {
            Logger.i(logTag, "handleCloudConfigResponse() response == null");
            if (listener != null)
            {
                listener.onConfigError(6);
            }
        } else {
            // The reply bytes are decoded as received under the key resp into a SyncRequest
            // prototype; this method has no decrypt step.
            response = (SyncRequest) WupUtils.getResponse(data, "resp", new SyncRequest());
        }
        return response;    
    }
    
    /**
     * 构建并加密Jce协议
     */
    private byte[] buildEncryptedRequest()
    {
        // Null is returned when the GUID is missing, when encoding yields null, or when any step
        // throws; the exception is only printed.
        byte[] data = null;
        try
        {
            // 构造公参
            GuidRegisterWrapper sharkfin = buildSharkFin();
            // Without a GUID no request is built at all, which fetchCloudConfig reports as error
            // 7.
            if (sharkfin != null)
            {
                // 构造请求体
                ChunkList csConfigRequest = buildConfigRequest();
                // The servant and function names select the server call; reportConfigUpdate uses
                // the same servant with another function name, so both must match the server.
                com.qq.jce.wup.UniPacket wup = new com.qq.jce.wup.UniPacket(true);
                ((com.qq.jce.wup.UniAttribute) wup).setEncodeName("UTF-8");
                wup.setRequestId(1);
                wup.setServantName("getConfig");
                wup.setFuncName("getConfigTips");  
                Logger.i(logTag, "devuser seerver name = getConfig");
                Logger.i(logTag, "devuser server function name = getConfigTips");
                // The header goes under fin and the body under req, while the reply is read back
                // under resp.
                wup.put("fin", sharkfin);
                wup.put("req", csConfigRequest);
                byte[] encodeData = wup.encode();
                if( encodeData != null ) {
                    Logger.i(logTag, "before request.encrypt size = " + encodeData.length);
                    data = EncryptTool.encryptBytesWithDefaultKey(encodeData);
                    Logger.i(logTag, "after request.encrypt size = " + data.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    
    /**
     * 仅构造检测更新请求体
     */
    private ChunkList buildConfigRequest()
    {
        // Returns null when fileIds is null or empty, otherwise one Chunk per id in list order,
        // duplicates included.
        ChunkList csConfigRequest = null;
        
        // 对于每一个文件，构造数据项
        if (fileIds != null && fileIds.size() > 0)
        {
            csConfigRequest = new ChunkList();
            csConfigRequest.chunks = new ArrayList<Chunk>();
            for (Integer fileId : fileIds)
            {
                Chunk clientConfInfo = buildClientConfInfo(fileId);

                // 构造请求体
                if (clientConfInfo != null)
                {
                    csConfigRequest.chunks.add( clientConfInfo );
                }
            }
        }
        
        return csConfigRequest;
    }
    
    /**
     * 构造SharkFin
     */
    private GuidRegisterWrapper buildSharkFin() throws UnsupportedEncodingException
    {
        // Returns null only when GuidManager has no GUID; mode 0 and netType 1 are fixed
        // constants, and ext1 and sessionId are always empty.
        GuidRegisterWrapper sharkfin = new GuidRegisterWrapper();
        sharkfin.apn  = NetworkUtils.getApn();
        sharkfin.mode      = 0;
        sharkfin.guid     = GuidManager.getGuid();
        if(sharkfin.guid == null) {
            return null;
        }
        Logger.i(logTag, "sharkfin.guid = " + sharkfin.guid);
        sharkfin.ext1     = "";
        Logger.i(logTag, "sharkfin.ext1 = " + sharkfin.ext1);
        sharkfin.sessionId = "";
        Logger.i(logTag, "sharkfin.sessionId = " + sharkfin.sessionId);
        sharkfin.buildno = AppInfo.getChannelIdAsInt();
        Logger.i(logTag, "sharkfin.buildno = " + sharkfin.buildno);
        sharkfin.netType  = 1;
        Logger.i(logTag, "sharkfin.netType = " + sharkfin.netType);
        
        return sharkfin;
    }
    
    /**
     * 构造请求体数据项
     * @param fileId 文件Id
     * @return 请求体数据项
     */
    private Chunk buildClientConfInfo( int fileId )
    {
        Logger.i(logTag, "getClientConfInfo()");
        
        // Always returns a Chunk: when the manager holds no file for the id, as for an id the
        // factory does not know, only fileId is set and the other fields keep their defaults.
        Chunk clientConfInfo = new Chunk();
        clientConfInfo.fileId = fileId;
        Logger.i(logTag, "clientConfInfo.fileId = " + clientConfInfo.fileId);
        
        ConfigFileBase configFile = configFileManager.getConfigFile(fileId);
        if (configFile != null)
        {
            // md5Bin is whatever getMd5 returns, an empty array when nothing was stored; timestamp
            // carries the temp version, not the stored version.
            clientConfInfo.md5Bin   = configFile.getMd5();
            clientConfInfo.timestamp = configFile.getTempVersion();
            Logger.i(logTag, "clientConfInfo.timestamp = " + clientConfInfo.timestamp);
            clientConfInfo.flag     = 0;
            clientConfInfo.extFlag = 0;
            clientConfInfo.version    = configFile.getVersion();
            Logger.i(logTag, "clientConfInfo.version = " + clientConfInfo.version);
        }
        
        return clientConfInfo;
    }
    
    /**
     * 处理单项服务器下发结果
     * @param confInfo 单项服务器下发结果
     */
    private void handleConfInfo( ConfInfo confInfo )
    {
        Logger.i(logTag, "handleSingleResultProcol()");
        if (confInfo == null)
        {
            Logger.i(logTag, "confInfo.fileId != ConfigFileManager.DESKTOP_ANIM_CONFIG_FILE_ID");
        } else if (TextUtils.isEmpty(confInfo.url)) {
            Logger.i(logTag, "confInfo.url = null");
        } else {
            Logger.i(logTag, "handleSingleResultProcol() confInfo.fileId = " + confInfo.fileId);
            Logger.i(logTag, "handleSingleResultProcol() confInfo.timestamp = " + confInfo.timestamp);
            try
            {
                // The md5 bytes are decoded as UTF-8 only for the log line; confInfo itself is not
                // changed.
                Logger.i(logTag, "confInfo.md5Bin toHexString = " + (confInfo.md5Bin == null ? "null" : new String(confInfo.md5Bin, "UTF-8")));
            } catch (UnsupportedEncodingException e1) {
                Logger.i(logTag, "UnsupportedEncodingException");
                e1.printStackTrace();
            }
            Logger.i(logTag, "confInfo.url = " + confInfo.url);
            
            // 更新上报数据项
            updateReportItem(confInfo);
            
            // 回调客户端
            if (listener != null) {
                // The report entry is updated before this callback, so a listener that calls
                // reportConfigUpdate from inside onConfigUpdated already sends the server's url,
                // timestamp and md5.
                listener.onConfigUpdated(confInfo);
            }
        }
    }
    
    /**
     * 上报云设置更新结果
     * @param fileId 文件Id
     * @param updateSuccess 是否更新成功
     * @param errorCode 错误码
     */
    public void reportConfigUpdate( int fileId, boolean updateSuccess, int errorCode )
    {
        Logger.i(logTag, "sendReportConfigUpdate()");
        // reportTime is taken before the lookup, so it changes even when fileId has no entry and
        // nothing is sent.
        reportTime = System.currentTimeMillis();
        // Only ids passed to the constructor have entries; for any other id the method does
        // nothing further.
        Entry csConfigReportInfo = reportItems.get(Integer.valueOf(fileId));
        
        if( csConfigReportInfo != null ) {
            
            // result ends as 1 on success and 0 otherwise.
            csConfigReportInfo.result = 0;
            if( updateSuccess ) {
                csConfigReportInfo.result = 1;
            }
            
            csConfigReportInfo.errorCode = errorCode;
            // Subtract, then cast to int: a fetch at 1000 ms and a report at 3500 ms give 2500.
            // With no prior fetch requestTime is 0, so the difference is the whole clock value and
            // the int cast wraps it.
            csConfigReportInfo.costTime = (int)(reportTime - requestTime);
            
            try {
                // 构造公参
                GuidRegisterWrapper sharkfin = buildSharkFin();
                if( sharkfin == null ) {
                    Logger.i(logTag, "sharkfin == null");
                } else {
                    // The report carries just this one entry.
                    EntryList csConfigReport =  buildConfigReport(csConfigReportInfo);
                    if( csConfigReport == null ) {
                        Logger.i(logTag, "csConfigReport == null");
                    } else {
                        com.qq.jce.wup.UniPacket wup = new com.qq.jce.wup.UniPacket(true);
                        ((com.qq.jce.wup.UniAttribute) wup).setEncodeName("UTF-8");
                        wup.setRequestId(1);
                        wup.setServantName("getConfig");
                        wup.setFuncName("reportConfigUpdate");
                        Logger.i(logTag, "server name = getConfig");
                        Logger.i(logTag, "server function name = reportConfigUpdate");
                        wup.put("fin", sharkfin);
                        wup.put("req", csConfigReport);
                        byte[] vEncodedData = wup.encode();
                        if( vEncodedData == null ) {
                            Logger.i(logTag, "vEncodedData == null");
                        } else {
                            Logger.i(logTag, "before request.encrypt size = " + vEncodedData.length);
                            byte[] vEncryptData = EncryptTool.encryptBytesWithDefaultKey(vEncodedData);
                            if( vEncryptData == null ) {
                                Logger.i(logTag, "vEncryptData == null");
                            } else {
                                Logger.i(logTag, "devuser after request.encrypt size = " + vEncryptData.length);
                                final AtomicInteger statuscode = new AtomicInteger();
                                
                                // The reply to the report post is not read, so the caller learns
                                // nothing about whether the report arrived.
                                NetworkUtil.post(vEncryptData, PreferenceStore.getCloudConfigUrl(), statuscode);
                                Logger.i(logTag, "ConfigDao.getCloudConfigURL() = " + PreferenceStore.getCloudConfigUrl());
                            }
                            
                        }
                    }
                }
                
            } catch (Exception e1) {
                // Any exception while building or sending the report is only printed.
                e1.printStackTrace();
            }
        }
    }
    
    
    /**
     * 仅构造更新上报请求体
     */
    private EntryList buildConfigReport( Entry clientConfInfo )
    {
        // Returns null only for a null entry, which reportConfigUpdate never passes because it
        // checks first.
        EntryList csConfigReport = null;
        if( clientConfInfo != null ) {
            csConfigReport = new EntryList();
            csConfigReport.entries = new ArrayList<Entry>();
            csConfigReport.entries.add(clientConfInfo);
        }
        return csConfigReport;
    }
    
    /**
     * 初始化上报数据项
     */
    private void initReportItems() {
        // The map exists even for an empty id list, so lookups in reportConfigUpdate and
        // updateReportItem get null instead of failing.
        reportItems = new HashMap<Integer, Entry>();
        // 对于每一个文件，构造数据项
        if (fileIds != null && fileIds.size() > 0)
        {
            Entry csConfigReportInfo = null;
            // A duplicate id replaces its earlier entry, so each id keeps one entry.
            for (Integer fileId : fileIds)
            {
                csConfigReportInfo = new Entry();
                csConfigReportInfo.fileId = fileId;
                csConfigReportInfo.retryCount     = 0;
                csConfigReportInfo.downloadSize      = 0;
                csConfigReportInfo.downloadTime     = 0;
                // Start and end network fields are all sampled here at construction and are not
                // refreshed before a report is sent.
                csConfigReportInfo.startNetworkType    = NetworkUtils.getNetworkType();
                csConfigReportInfo.startNetworkOperator = NetworkUtils.getNetworkOperator();
                csConfigReportInfo.endNetworkType      = NetworkUtils.getNetworkType();
                csConfigReportInfo.endNetworkOperator = NetworkUtils.getNetworkOperator();
                csConfigReportInfo.networkStatus   = NetworkUtils.getNetworkStatus();
                
                reportItems.put(Integer.valueOf(fileId), csConfigReportInfo);
            }
        }
    }
    
    /**
     * 更新上报数据项
     * @param confInfo 单项服务器下发结果
     */
    private void updateReportItem( ConfInfo confInfo )
    {
        // Copies the server's extInfo, url and timestamp into the shared entry; md5 is stored as
        // hex text and keeps its previous value when the record has no md5.
        Entry csConfigReportInfo = reportItems.get( Integer.valueOf(confInfo.fileId) );
        if( csConfigReportInfo != null ) {
            csConfigReportInfo.extInfo = confInfo.extInfo;
            csConfigReportInfo.url = confInfo.url;
            csConfigReportInfo.timestamp = confInfo.timestamp;
            if( confInfo.md5Bin != null ) {
                csConfigReportInfo.md5 = Md5Utils.toHex(confInfo.md5Bin);
            }
        }
    }
    
}
