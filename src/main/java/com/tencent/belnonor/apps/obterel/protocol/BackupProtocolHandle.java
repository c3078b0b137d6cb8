/*
 * Reports a list of installed software to the "backup" servant and turns the reply into a status
 * code. reportBackup builds a BackupRequest whose entries come from toProtoItem. It wraps the
 * request in a UniPacket, Base64-encodes it, sends it with NetworkUtil to the configured server
 * URL, and decodes the reply in parseBackupResponse. An entry is marked running when its package
 * is the top activity of a running task.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import android.app.ActivityManager;

import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.tencent.belnonor.apps.obterel.util.RunningTaskUtils;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jce.BackupRequest;
import jce.BackupResponse;
import app.jce.RecoverAppEntry;

public class BackupProtocolHandle extends AbsObteRelProtocolHandle {

    /**
     * A null or empty list returns 0 without contacting the server. Otherwise the result is 0 on
     * success, -2 when the server answers -2, and -1 for any other outcome.
     */
    public static int reportBackup(List<SoftwareItem> info) {
        int ret = -1;
        if (info == null || info.size() == 0) {
            ret = 0;
        } else {
            byte[] packageContext = buildBackupRequestBytes(info);
            ret = parseBackupResponse(packageContext);
        }
        return ret;
    }

    /**
     * Every failure (no reply, an undecodable packet, no "resp" object) maps to -1; among server
     * results only 0 and -2 are passed through.
     */
    private static int parseBackupResponse(byte[] input) {
        if (input == null) {
            return -1;
        }
        UniPacket dataPacket = PacketCodec.decode(input);
        if (dataPacket == null) {
            return -1;
        }

        BackupResponse resp = null;
        try {
            resp = dataPacket.getByClass("resp", new BackupResponse());
        } catch (ObjectCreateException e) {
            Logger.e("ObteRelProtocolBackupProtocolHandle",
                    "handleBackupResponseData(byte[] respData):" + e.toString());
        }
        if (resp == null) {
            return -1;
        }
        if (resp.result == 0) {
            return 0;
        } else if (resp.result == -2) {
            return -2;
        } else {
            return -1;
        }
    }

    /**
     * Returns null when no request could be built; otherwise it returns whatever sendRequest
     * returns, and parseBackupResponse treats null as -1.
     */
    private static byte[] buildBackupRequestBytes(List<SoftwareItem> info) {
        byte[] context = buildBackupRequest(info);
        if (context == null) {
            return null;
        }
        byte[] packageContext = NetworkUtil
                .sendRequest(context, PreferenceStore.getServerUrl());
        return packageContext;
    }

    private static byte[] buildBackupRequest(List<SoftwareItem> info) {
        BackupRequest backupRequest = buildBackupBody(info);
        if (backupRequest == null) {
            return null;
        }
        // The request goes to servant "backup", function "SoftwareBackupNew", with the body under
        // key "req"; the reply is read back under "resp".
        UniPacket dataPacket = new UniPacket(true);

        ((UniAttribute) dataPacket).setEncodeName("UTF-8");

        dataPacket.setRequestId(1);
        dataPacket.setServantName("backup");
        dataPacket.setFuncName("SoftwareBackupNew");
        dataPacket.put("req", backupRequest);
        byte[] data = dataPacket.encode();
        data = Base64Util.encode(data);
        return data;
    }

    private static BackupRequest buildBackupBody(List<SoftwareItem> info) {
        BackupRequest backupRequest = new BackupRequest();
        backupRequest.account = StringUtil
                .nullToEmpty(AccountInfoFactory.getAccountInfo().getAccount());
        backupRequest.imei = StringUtil.nullToEmpty(ImeiUtil.getImei());
        backupRequest.lc = "YOUR_LC_ID";
        backupRequest.osVersion = StringUtil.nullToEmpty(PlatformInfo.getOsVersion());
        backupRequest.loginKey = StringUtil.nullToEmpty(AccountInfoFactory.getAccountInfo()
                .getLoginKey());
        backupRequest.entries = new ArrayList<RecoverAppEntry>();
        // The running-package set is computed once per request and checked for every entry.
        Set<String> runingTaskSet = getRunningPackageNames(RunningTaskUtils
                .getRunningTasks2(ContextHolder.context));
        for (SoftwareItem a_info : info) {
            // Null items in the list are skipped rather than sent.
            if (a_info == null) {
                continue;
            }
            RecoverAppEntry entry = toProtoItem(a_info);
            if (runingTaskSet.contains(entry.packageName)) {
                entry.running = true;
            } else {
                entry.running = false;
            }
            backupRequest.entries.add(entry);
        }
        return backupRequest;
    }

    /**
     * Collects the package of each task's top activity into a set, so duplicates collapse. A null
     * or empty list gives an empty set, which leaves every entry not running.
     */
    private static Set<String> getRunningPackageNames(List<ActivityManager.RunningTaskInfo> infos) {
        Set<String> ret = new HashSet<String>();
        if (infos == null || infos.size() == 0) {
            return ret;
        }
        for (ActivityManager.RunningTaskInfo a_info : infos) {
            ret.add(a_info.topActivity.getPackageName());
        }
        return ret;
    }
}
