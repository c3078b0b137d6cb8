package com.tencent.transfer.background.softwaredownload.download;

import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;

import java.util.List;

/**
 * IDownloadCenterObserver.java
 * 通知监听器
 */
public interface IDownloadCenterObserver {

    /**
     * (多线程) 通知开始下载
     */
    public void downloadStart();

    /**
     * (多线程) 通知开始下载该文件
     * 
     * @param itemName 要开始下载的软件的名称，注意是存放在本地的文件名称
     */
    public void downloadBegin(String itemName);

    /**
     * (多线程) 通知该文件暂停下载
     * 
     * @param itemName 要暂停下载的软件名称
     */
    public void downloadPause(String itemName);

    /**
     * (多线程) 通知所有应该暂停了
     */
    public void downloadAllPause();

    /**
     * (多线程) 通知要删除的东东
     * 
     * @param listItem 要删除的文件名称列表
     */
    public void downloadDelete(List<String> listItem);

    /**
     * (多线程) 下载成功
     * 
     * @param fileName 文件名称
     * @param absolutePath 路径
     */
    public void downloadSuccess(String fileName, String absolutePath);

    /**
     * (多线程) 下载或者安装失败
     * 
     * @param fileName 文件名称
     * @param ERROR_STATUE 错误类型
     * @param strDesc 错误描述
     */
    public void downloadFail(String fileName, int ERROR_STATUE, String strDesc);

    /**
     * (多线程) 下载进度
     * 
     * @param fileName 文件名称
     * @param progress 当前进度
     * @param currentTmp 当前下载了多少KB
     * @param total 总共多少KB
     */
    public void downloadProgress(String fileName, int progress, long currentTmp, long total);

    /**
     * (多线程) 正在请求root安装
     * 
     * @param fileName 文件名称
     */
    public void rootInstalling(String fileName);

    /**
     * (多线程) root安装失败
     * 
     * @param fileName 文件名称
     */
    public void rootInstallFail(String fileName);

    /**
     * (多线程) 安装成功的通知
     * 
     * @param fileName 文件名称
     */
    public void downloadInstallSuccess(String fileName);

    /**
     * (多线程) 录入下载队列
     * 
     * @param downloadItemList 下载项列表
     */
    public void downloadAdd(List<DownloadItem> downloadItemList);
}
