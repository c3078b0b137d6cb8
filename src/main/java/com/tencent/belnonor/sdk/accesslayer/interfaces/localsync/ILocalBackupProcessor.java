/*
 * Local backup entry points: set a directory, back up chosen contact types and apps, or cancel.
 */
package com.tencent.belnonor.sdk.accesslayer.interfaces.localsync;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import java.util.List;

/**
 * 本地同步的备份处理类
 */
public interface ILocalBackupProcessor {

    public void setDir(String dir);

    public void backup2SDCard(List<Integer> contactTypeList, List<LocalAppInfo> appInfoList);

    public void userCancel();

}
