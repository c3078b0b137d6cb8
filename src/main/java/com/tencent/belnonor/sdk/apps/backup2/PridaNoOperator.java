/*
 * Drives software restore: it asks the backup server how many apps the logged-in account has
 * backed up, fetches the backed-up app records, and turns chosen record indices into download
 * tasks for SoftFileRestoreQueueOperator. Both requests wrap an AccountInfo in a UniPacket,
 * Base64-encode it and post it to the configured server URL; replies are decoded with PacketCodec
 * and read by key. queryRecover must succeed before startRestore or restoreSingle, since both
 * index into the record list it stores. Download events come back through the SoftStateListener
 * methods and are passed on to the listener given to setListener.
 */
package com.tencent.belnonor.sdk.apps.backup2;

import com.qq.jce.wup.UniPacket;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.ui.software.restore.sort.IndexPair;
import com.tencent.qqpim.ui.software.restore.sort.IntPairQueue;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;

import app.jce.AccountInfo;
import jce.SoftCheckNumReq;
import jce.SoftCheckNumResp;
import jce.SoftRecoverReq;
import jce.SoftRecoverResp;
import jce.SoftwareRecoverRecord;

/**
 * @brief 软件恢复operator
 * 
 * 
 */
public class PridaNoOperator implements SoftStateListener {

    /**
     * Records from the last successful queryRecover; null until then, and the indices used by the
     * restore methods are positions in this list.
     */
    ArrayList<SoftwareRecoverRecord> softwareList = null;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PridaNoOperator instance = null;
    /**
     * Created lazily by startRestore; restoreSingle, cancelTask and stopRestore use it without a
     * null check, so they rely on startRestore having run.
     */
    private SoftFileRestoreQueueOperator restoreOperator = null;
    /**
     * Must be set before a restore starts: startRestore and every SoftStateListener callback here
     * call it without a null check.
     */
    private SoftOperationListener listener = null;

    /**
     * @brief 单例
     */
    public static PridaNoOperator getInstance() {
        if (instance == null) {
            synchronized (PridaNoOperator.class) {
                if (instance == null)
                    instance = new PridaNoOperator();
            }
        }
        return instance;
    }

    /**
     * 设置监听回调句柄
     * 
     * @param listener
     */
    public void setListener(SoftOperationListener listener) {
        this.listener = listener;
    }

    /**
     * @brief 获取已备份软件数目
     */
    public static int getCheckNum() {
        // Yields 0 both when the account has no backups and on any failure: no login, no reply, an
        // undecodable reply or a missing response object.
        byte[] responseBuffer = encodeCheckNumRequest();
        return parseCheckNumResp(responseBuffer);

    }

    /**
     * @brief 查询软件备份列表
     */
    public int queryRecover() {
        // Returns 8193 and refreshes softwareList when the reply holds a response object,
        // otherwise 8194 with the previous list kept.
        byte[] responseBuffer = encodeRecoverRequest();
        return parseRecoverResp(responseBuffer);
    }

    /**
     * @brief package and send software recover request
     */
    private byte[] encodeRecoverRequest() {
        byte[] encodeReq = encodeRecoverReq();

        // A null request means no logged-in account; nothing is posted and the parser turns the
        // null into its failure code.
        if (encodeReq == null) {
            return null;
        }

        return NetworkUtil.post(encodeReq, PreferenceStore.getServerUrl());
    }

    /**
     * @brief package and send software check num request
     */
    private static byte[] encodeCheckNumRequest() {
        byte[] encodeReq = encodeCheckNumReq();
        if (encodeReq == null) {
            return null;
        }
        return NetworkUtil.post(encodeReq, PreferenceStore.getServerUrl());
    }

    /**
     * @param data
     * @brief handler cloud backup num response
     */
    private static int parseCheckNumResp(byte[] data) {
        SoftCheckNumResp resp = null;
        if (data == null) {
            return 0;
        }
        UniPacket response = PacketCodec.decode(data);

        if (response == null) {
            return 0;
        }

        try {
            // The key must match the name of the object in the reply; an exception from getByClass
            // leaves resp null, so the method reports 0.
            resp = response.getByClass("software_check_num_resp", new SoftCheckNumResp());
        } catch (Exception e) {
        }

        if (resp == null) {
            return 0;
        } else {
            return resp.count;
        }
    }

    private int parseRecoverResp(byte[] data) {
        SoftRecoverResp resp = null;

        if (data == null) {
            return 8194;
        }
        UniPacket response = PacketCodec.decode(data);

        if (response == null) {
            return 8194;
        }

        try {
            resp = response.getByClass("software_recover_resp", new SoftRecoverResp());
        } catch (Exception e) {
            Logger.e("PridaNoOperator", "handleRecoverQueryResp():"
                    + e.toString());
        }

        if (resp == null) {
            return 8194;
        } else {
            // The list is replaced only here, so a failed query keeps the earlier records.
            this.softwareList = resp.records;
            return 8193;
        }
    }

    /**
     * 软件恢复pkgIndexList来自帮助类
     * 
     * @param pkgIndexList
     * @category 软件恢复
     */
    public boolean startRestore(IntPairQueue pkgIndexList) {
        // Returns false without creating or starting the downloader for a null or empty queue.
        if (pkgIndexList == null || pkgIndexList.size() <= 0)
            return false;
        if (restoreOperator == null)
            // one by one download operator instance
            restoreOperator = new SoftFileRestoreQueueOperator(this);

        // The count is read once and exactly that many pairs are polled; a null pair is skipped.
        int size = pkgIndexList.size();

        for (int i = 0; i < size; i++) {

            IndexPair p = pkgIndexList.pollPair();
            if (p != null) {
                int index = p.index;
                int priority = p.value;
                // p.index selects the record and also becomes the task id that cancelTask later
                // matches; an index outside softwareList throws.
                SoftwareRecoverRecord softwareRecord = softwareList.get(index);
                SoftwareRestoreTask task = new SoftwareRestoreTask();
                task.priority = priority;
                task.id = index;
                task.name = softwareRecord.name;
                task.size = softwareRecord.size;
                task.packageName = softwareRecord.downloadUrl;
                task.versionCode = softwareRecord.versionCode;
                restoreOperator.addTask(task);
            }

        }

        // startDownload2 runs its loop on this thread, so this call blocks until stopRestore sets
        // the stop flag or the loop exits early, and only then notifies the listener.
        restoreOperator.startDownload2();
        listener.onStarted();

        return true;
    }

    /**
     * @brief 软件单个恢复
     * @param pkgIndexList
     */
    public void restoreSingle(IntPairQueue pkgIndexList) {
        // Adds one task to the already running download queue from the first pair of pkgIndexList;
        // it needs a loaded softwareList and the restoreOperator created by startRestore.
        SoftwareRestoreTask recoverItem = new SoftwareRestoreTask();
        int index = pkgIndexList.getIndex(0);
        int priority = pkgIndexList.getValue(0);
        // Only the upper bound is checked; an index at or past the list size is ignored without
        // any callback.
        if (index < softwareList.size()) {
            SoftwareRecoverRecord softwareRecord = softwareList.get(index);
            recoverItem.priority = priority;
            recoverItem.id = index;
            recoverItem.name = softwareRecord.name;
            recoverItem.size = softwareRecord.size;
            recoverItem.packageName = softwareRecord.downloadUrl;
            recoverItem.versionCode = softwareRecord.versionCode;
            restoreOperator.addTask(recoverItem);

        }
    }

    /**
     * 外部获取已经下载到SD卡的软件安装包大小后显示
     * 
     * @return
     */
    public long getDownloadedSize() {
        if (restoreOperator == null) {
            return 0;
        }
        // Running byte total kept by the download operator's progress callback; it is reset to 0
        // when downloading starts or stops.
        return restoreOperator.downloadedBytes;

    }

    public void cancelTask(int id) {
        // The id is the record index given to startRestore; the queued task is removed and the
        // downloader request tagged with it is aborted.
        restoreOperator.cancelTask(id);

    }

    public void stopRestore() {
        // Sets the stop flag the download loop polls; the thread blocked in startRestore returns
        // after the loop's current iteration.
        restoreOperator.stopDownload();
    }

    private static byte[] encodeCheckNumReq() {
        SoftCheckNumReq reqZalmeRia = buildCheckNumReq();
        if (reqZalmeRia == null) {
            return null;
        }
        // Both request builders use the same envelope: UTF-8, request id 1, servant "backup"; only
        // the function name and payload key differ, and the encoded bytes are Base64-wrapped
        // before posting.
        UniPacket requestPackage = new UniPacket(true);
        ((com.qq.jce.wup.UniAttribute) requestPackage).setEncodeName("UTF-8");
        requestPackage.setRequestId(1);
        requestPackage.setServantName("backup");
        requestPackage.setFuncName("softwareBackupCheckNum");
        requestPackage.put("software_check_num_req", reqZalmeRia);
        byte[] requestBuffer = requestPackage.encode();
        return Base64Util.encode(requestBuffer);
    }

    private byte[] encodeRecoverReq() {
        SoftRecoverReq reqZalmeRia = buildRecoverReq();
        if (reqZalmeRia == null) {
            return null;
        }
        UniPacket requestPackage = new UniPacket(true);
        ((com.qq.jce.wup.UniAttribute) requestPackage).setEncodeName("UTF-8");
        requestPackage.setRequestId(1);
        requestPackage.setServantName("backup");
        requestPackage.setFuncName("softwareRecover");
        requestPackage.put("software_recover_req", reqZalmeRia);
        byte[] requestBuffer = requestPackage.encode();
        return Base64Util.encode(requestBuffer);
    }

    /**
     * @brief create SoftCheckNumReq
     */
    private static SoftCheckNumReq buildCheckNumReq() {
        SoftCheckNumReq req = new SoftCheckNumReq();

        // A null account aborts the whole request chain, so getCheckNum yields 0 when nobody is
        // logged in.
        AccountInfo userAccount = buildAccountInfo();
        if (userAccount == null) {
            return null;
        }
        req.account = userAccount;
        return req;
    }

    /**
     * 生成软件恢复请求数据
     * 
     * @return
     * @category 生成软件恢复请求数据
     */
    private SoftRecoverReq buildRecoverReq() {
        SoftRecoverReq req = new SoftRecoverReq();

        AccountInfo userAccount = buildAccountInfo();
        if (userAccount == null) {
            return null;
        }
        req.account = userAccount;
        return req;
    }

    @Override
    public void onStarted() {
        listener.onCancelled();
    }

    @Override
    public void onStatusChanged(int priority) {
        listener.onFinished(priority);

    }

    /**
     * Passes on the per-task result code from the download loop unchanged, for example 8193 after
     * a verified download or 8195 when storage space is short.
     */
    @Override
    public void onProgressChanged(int priority, int ret) {
        listener.onProgressChanged(priority, ret);
    }

    @Override
    public void onFinished(int priority) {
        listener.onStatusChanged(priority);

    }

    private static AccountInfo buildAccountInfo() {
        IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
        // Builds an account only for a logged-in user; otherwise null, which stops both request
        // builders.
        if (accountInfo != null && accountInfo.isLogined()) {
            String account = accountInfo.getAccount();
            AccountInfo req = new AccountInfo();
            req.platform = 2;
            req.userId = ImeiUtil.getImei();
            req.token = StringUtil.nullToEmpty(PlatformInfo.getToken());
            req.nickname = StringUtil.nullToEmpty(account);
            req.avatarUrl = StringUtil.nullToEmpty(accountInfo.getLoginKey());
            req.region = PlatformInfo.getRegion();
            return req;
        }
        return null;
    }
}
