package com.tencent.transfer.background.softwaredownload.download.object;

/**
 * 操作
 * 
 */
public enum OperateEnum {
    /** 添加到下载队列(普通任务) */
    ADD_NORMAL_TASK,
    /** 添加到下载队列(高优先任务) */
    ADD_HIGHT_TASK,
    /** 添加到预下载队列 */
    ADD_PREDOWNLOAD_TASK,
    /**
     * 暂停下载。<br>
     * object1 IDownloadCenterObserver，为不应该收到通知的观察者 object2 List<String> object3 所有的下载Item列表
     */
    PAUSE,
    /**
     * 取消下载(从列表中删除并且删除本地文件)。<br>
     * object1 IDownloadCenterObserver，为不应该收到通知的观察者 object2 取消的文件名称列表
     */
    CANCEL,
    /**
     * 安装成功，删除内存记录<br>
     * object1 String
     */
    INSTALL_SUCCESS;
}
