/*
 * Talks to the backup server for app backup. checkSoftware and backupSoftware turn a SoftwareItem
 * list into RecoverAppEntry entries, wrap them in a check or backup request packet, Base64-encode
 * it, send it to the server URL from PreferenceStore, and decode the reply into a BackupResult.
 * uploadApp hands the APK upload to a SoftFileOperator that is created once and reused. That
 * operator reports slice progress back through this class's onProgressChanged to the observer, and
 * uploadApp passes the final result code to softBackupTaskFinished. The traffic field totals the
 * bytes sent by backupSoftware and uploadApp.
 */
package com.tencent.belnonor.sdk.apps.backup2;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.belnonor.sdk.accesslayer.interfaces.soft.ISoftBackupObserver;
import com.tencent.belnonor.sdk.apps.account.AccountObjectFactory;
import com.tencent.belnonor.sdk.apps.appmanager.ApplicationManager;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.request.base.RequestBuilder;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import jce.BackupSoftReq;
import jce.BackupSoftResp;
import jce.CheckSoftReq;
import jce.CheckSoftResp;
import app.jce.RecoverAppEntry;

/**
 * Implements SoftProgressListener so that it can pass itself to SoftFileOperator; upload progress
 * then flows back through onProgressChanged.
 */
public class SoftBackupOperator extends RequestBuilder implements SoftProgressListener {
    /**
     * Created on the first uploadApp call and then kept, so its per-package resume cache survives
     * between uploads.
     */
    private SoftFileOperator fileOperator = null;

    /**
     * Read after each server round trip; when true the reply is discarded and the result code is
     * 8196.
     */
    private boolean cancelled = false;

    /**
     * Running byte total of request bodies sent by backupSoftware and uploadApp; the constructor
     * resets it to 0.
     */
    private long traffic = 0L;

    private ISoftBackupObserver observer = null;

    public SoftBackupOperator(Context context, ISoftBackupObserver observer) {
        this.observer = observer;

        setTraffic(0);
    }

    public void setObserver(ISoftBackupObserver observer) {
        this.observer = observer;
    }


    /**
     * Returns 8193 with the decoded CheckSoftResp in data, or 8194 with null data when the reply
     * is missing or cannot be decoded, or 8196 after cancellation. Unlike backupSoftware, it does
     * not add the sent bytes to traffic.
     */
    public BackupResult checkSoftware(List<SoftwareItem> softItemList) {

        BackupResult backupResult = new BackupResult();
        //封装RecoverAppEntry jce obj，用以请求send to server
        ArrayList<RecoverAppEntry> request_appinfos = buildSoftInfos(softItemList);

        //生成send to server的数据
        com.qq.jce.wup.UniPacket uniPacket = buildRequest("backup", "SoftwareCheck", buildCheckRequest(AccountObjectFactory.create(), request_appinfos));

        // The encoded packet is Base64-encoded before sending, so bodyData.length is the size of
        // the encoded form.
        byte[] bodyData = Base64Util.encode(uniPacket.encode());
        //send to server，返回的数据
        byte[] result = NetworkUtil.sendRequest(bodyData, PreferenceStore.getServerUrl());

        // Cancellation is read only after sendRequest returns, so the request has already gone out
        // when this branch is taken.
        if (isCancelled() == true) {
            backupResult.resultCode = 8196;
            return backupResult;
        }

        //解析返回的数据
        CheckSoftResp respData = (CheckSoftResp) parseResponse(result, new CheckSoftResp(), "resp");
        if (null == respData) {
            backupResult.resultCode = 8194;
        } else {
            backupResult.resultCode = 8193;
        }
        backupResult.data = respData;

        return backupResult;
    }

    /**
     * 备份请求发送的流量会被累加，总上传流量用getTraffic()获取
     */
    public BackupResult backupSoftware(List<SoftwareItem> softItemList) {

        // Result codes follow checkSoftware: 8193 with a BackupSoftResp, 8194 with null data, or
        // 8196 when cancelled.
        BackupResult backupResult = new BackupResult();

        //封装RecoverAppEntry jce obj，用以请求send to server
        ArrayList<RecoverAppEntry> backupAppinfos = buildSoftInfos(softItemList);

        //生成send to server的数据
        com.qq.jce.wup.UniPacket uniPacket = buildRequest("backup", "SoftwareBackupNew", buildBackupRequest(AccountObjectFactory.create(), backupAppinfos));

        byte[] bodyData = Base64Util.encode(uniPacket.encode());
        //send to server，返回的数据
        byte[] result = NetworkUtil.sendRequest(bodyData, PreferenceStore.getServerUrl());
        // Adds the Base64 body length, not the raw packet length, and does so before the cancel
        // check, so a cancelled backup is still counted.
        setTraffic(getTraffic() + bodyData.length);

        if (isCancelled() == true) {
            backupResult.resultCode = 8196;
            return backupResult;
        } else {
            //解析返回的数据
            BackupSoftResp respData = (BackupSoftResp) parseResponse(result, new BackupSoftResp(), "resp");
            if (null == respData) {
                backupResult.resultCode = 8194;
            } else {
                backupResult.resultCode = 8193;
            }
            backupResult.data = respData;

            return backupResult;
        }
    }

    /**
     * 构造软件检查请求
     */
    private CheckSoftReq buildCheckRequest(AccInfoObject appInfo, ArrayList<RecoverAppEntry> checkList) {
        CheckSoftReq checkSoftReq = new CheckSoftReq();
        checkSoftReq.account = appInfo.getLoginedAccount();
        checkSoftReq.loginKey = appInfo.getLoginKey();
        checkSoftReq.imei = ImeiUtil.getImei();
        checkSoftReq.apps = checkList;

        return checkSoftReq;
    }

    /**
     * 构建软件备份请求，因为备份和检查请求所需要的参数类型有区别，故单独构建
     */
    private BackupSoftReq buildBackupRequest(AccInfoObject appInfo, ArrayList<RecoverAppEntry> backupList) {
        BackupSoftReq backupSoftReq = new BackupSoftReq();
        backupSoftReq.account = appInfo.getLoginedAccount();
        backupSoftReq.loginKey = appInfo.getLoginKey();
        backupSoftReq.imei = ImeiUtil.getImei();
        backupSoftReq.apps = backupList;
        backupSoftReq.systemVersion = PlatformInfo.getOsVersion();

        return backupSoftReq;
    }

    /**
     * 上传apk文件到server
     */
    public void uploadApp(SoftwareItem app) {
        // 累加本次上传的流量
        AtomicLong traffic = new AtomicLong(0);

        if (null == fileOperator) {
            fileOperator = new SoftFileOperator(this);
        }

        // The task id 0 given here is also the id sent to softBackupTaskFinished and to each
        // onProgressChanged call.
        int ret = fileOperator.uploadApkFile(0, app, traffic);

        if (observer != null) {
            observer.softBackupTaskFinished(0, app.getPackageName(), ret);
        }

        setTraffic(getTraffic() + traffic.get());
    }

    /**
     * 解析返回的数据包
     */
    private com.qq.taf.jce.PrileLia parseResponse(byte[] data, com.qq.taf.jce.PrileLia rsp, String key) {
        // Returns null for any null argument, for an undecodable packet, or when getByClass throws
        // (the exception is logged). Callers turn null into result code 8194 and cast a non-null
        // result to the response type they passed in.
        if (null == data || null == rsp || null == key) {
            return null;
        }
        com.qq.jce.wup.UniPacket _uniPacket = PacketCodec.decode(data);
        if (_uniPacket == null) {
            return null;
        }
        com.qq.taf.jce.PrileLia ret = null;
        try {
            ret = (com.qq.taf.jce.PrileLia) _uniPacket.getByClass(key, rsp);
        } catch (Exception e) {
            Logger.e("SoftBackupOperator", "getRespFromByte:" + e.toString());
        }
        return ret;
    }

    /**
     * 获取应用信息列表
     */
    public List<SoftwareItem> getInstalledApps(Context context) {

        ApplicationManager appmanager = new ApplicationManager(context);

        List<SoftwareItem> rawSyncedlist = appmanager.getApps(false, false,
                false, true);

        List<SoftwareItem> synced = appmanager.fillAppDetails(rawSyncedlist);

        return synced;
    }

    /**
     * 把appitem转换到appinfo
     */
    private ArrayList<RecoverAppEntry> buildSoftInfos(List<SoftwareItem> itemList) {
        ArrayList<RecoverAppEntry> infos = new ArrayList<RecoverAppEntry>();
        if (itemList == null) {
            return infos;
        }
        SoftwareItem appItem = null;
        Iterator<SoftwareItem> itor = itemList.iterator();
        while (itor.hasNext()) {
            appItem = itor.next();
            if (appItem == null) {
                continue;
            }
            String pkgName = appItem.getPackageName() == null ? "" : appItem
                    .getPackageName();
            String softName = appItem.getName() == null ? "" : appItem
                    .getName();
            String softVer = appItem.getVersionName() == null ? "" : appItem
                    .getVersionName();
            int verCode = appItem.getVersionCode();
            RecoverAppEntry app = new RecoverAppEntry();
            app.packageName = pkgName;
            app.softName = softName;
            app.appName = softName;
            app.versionName = softVer;
            app.versionCode = verCode;
            app.type = 1;
            app.size = appItem.getSize();
            app.signature = appItem.getSignature();
            infos.add(app);
        }
        return infos;
    }

    private boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * 设置累加的上传流量
     *
     * @param traffic 上传流量
     */
    public void setTraffic(long traffic) {
        this.traffic = traffic;
    }

    /**
     * @return 获取累加的上传流量
     */
    public long getTraffic() {
        return traffic;
    }

    /**
     * Called by SoftFileOperator after each uploaded slice; the call is dropped when no observer
     * is set.
     */
    @Override public void onProgressChanged(int taskItemID, String packName, int percent) {
        if (observer != null) {
            observer.softBackupProgressChanged(taskItemID, packName, percent);
        }
    }
}
