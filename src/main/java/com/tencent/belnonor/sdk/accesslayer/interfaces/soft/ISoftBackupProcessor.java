/*
 * Software backup operations over LocalAppInfo lists: two queries for installed apps, an observer
 * setter, retry and cancel for one app or all apps, and a check step whose PridaNoItem results are
 * read back through a separate getter. It also has upload and cloud backup calls that return a
 * boolean, and a running upload size total with a matching reset.
 */
package com.tencent.belnonor.sdk.accesslayer.interfaces.soft;

import android.os.Message;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import java.util.ArrayList;
import java.util.List;

import app.pridano.PridaNoItem;

/**
 * 软件备份处理接口
 */
public interface ISoftBackupProcessor {
    public List<LocalAppInfo> getAllInstalledSoftwares();

    public List<LocalAppInfo> queryAllInstalledSoftwares();

    public void setObsv(ISoftBackupObserver sbo);

    public void retryApkBackup(LocalAppInfo lai);

    public void cancelApkBackup(String packageName);

    public void cancelAllBackup();

    public List<PridaNoItem> getSoftwareBackupCheckResult();

    /**
     * Returns an Android Message. The PridaNoItem list is fetched separately through
     * getSoftwareBackupCheckResult.
     */
    public Message softwareBackupCheck(String str);

    public long getTotalUploadSize();

    public void clearTotalUploadSize();

    public boolean softUploadBackup(ArrayList<LocalAppInfo> listSoftUploadBackup);

    public void softUploadBackupExit();

    public boolean softCloundBackup(ArrayList<LocalAppInfo> listCloundBackup);

}
