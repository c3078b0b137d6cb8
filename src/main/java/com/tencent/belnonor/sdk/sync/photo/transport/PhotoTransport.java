package com.tencent.belnonor.sdk.sync.photo.transport;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 联系人照片同步数据传输层
 *
 */
public interface PhotoTransport {
    /**
     * HTTP方式通讯接口
     *
     * @param url       URL地址
     * @param appendata POST携带数据
     * @param flag      用于返回HTTP响应码
     * @return null 失败 ，其它成功
     */
    public byte[] sendRequest(String url, byte[] appendata, AtomicInteger flag);

    /**
     * 发送PKG包接口
     *
     * @param url    URL地址
     * @param buffer 数据
     * @param startpos 开始偏移量
     * @param PKGSIZE 包大小
     * @return HTTP响应码,200表示发送成功
     */
    public int postPackage(String url, byte[] buffer, int startpos, int PKGSIZE);

    /**
     * 传输层准备通知 (每次同步操作调用一次)
     */
    public void start();

    /**
     * 扫描进度汇报
     *
     * @param num   int 扫描数量
     * @param total int 扫描总数
     */
    public void reportScanProgress(int num, int total);

    /**
     * 同步进度汇报
     *
     * @param stage          阶段值或进度百分比
     * @param currentContact 已处理的数量
     * @param totalContact   总数量
     */
    public void reportUploadProgress(int stage, int currentContact, int totalContact);

    /**
     * 同步结果汇报
     *
     * @param result 同步结果
     */
    public void reportResult(int result);

}
