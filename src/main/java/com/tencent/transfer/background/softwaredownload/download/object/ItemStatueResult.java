package com.tencent.transfer.background.softwaredownload.download.object;

/**
 * ItemStatueResult.java
 * 查询后的结果
 */
public class ItemStatueResult {
    /** 查询状态 */
    public DOWNLOAD_STATE state = DOWNLOAD_STATE.NORMAL;
    /** 进度 */
    public int progress = 0;
    /** 当前进度 */
    public long currentSize = 0l;
    /** 文件存放路径 */
    public String filePath = "";

}
