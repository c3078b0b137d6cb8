package com.tencent.transfer.services.localdata.access;

/**
 * One file written by a local backup: where it lies, what data it holds, and how many entries it
 * has. LocalDataBackupProcess lists them, LocalDataRestoreProcess imports them.
 */
public class LocalDataRecord {
    public String filePath;//文件所在目录
    public String fileName;//文件名
    public int dataType;//数据类型，1是头像映射文件
    public int allSize;//文件总条数
}
