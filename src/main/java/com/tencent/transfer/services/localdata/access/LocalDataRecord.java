package com.tencent.transfer.services.localdata.access;

import java.io.Serializable;

/**
 * One file written by a local backup: where it lies, what data it holds, and how many entries it
 * has. LocalDataBackupProcess lists them, LocalDataRestoreProcess imports them. A transfer's
 * TransferResult carries them to the finish screen inside its intent, so they are serializable.
 */
public class LocalDataRecord implements Serializable {
    public String filePath;//文件所在目录
    public String fileName;//文件名
    public int dataType;//数据类型，1是头像映射文件
    public int allSize;//文件总条数
}
