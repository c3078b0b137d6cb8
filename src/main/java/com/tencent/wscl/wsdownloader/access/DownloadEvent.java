/*
 * Plain record handed to DownloadListener2.onEvent; status holds an EventStatus.toInt value, and
 * which other fields are filled depends on it, with start and progress giving byte counts and
 * name, and all-finished giving status only.
 */
package com.tencent.wscl.wsdownloader.access;

public class DownloadEvent {
    public enum EventStatus{
        STATUS_BEGIN(0x01),                 //任务开始
        STATUS_PROCESS(0x02),               //正在下载
        STATUS_SINGLE_FINSH(0x03),          //单任务下载成功
        STATUS_SINGLE_FAILED(0x04),         //单任务失败
        STATUS_ALL_FINSH(0x05);             //所有的下载任务完成状态

        EventStatus(int value){
            this.value = value;
        }

        public int toInt(){
            return value;
        }

        int value = 0;

    }

    public int status;
    public long totalBytes;
    public long startOffset;

    public String appName;          //任务识别名称
    public String savePath;         //下载成功的下载完全路径
    public String url;
    public int duration;            //下载所花的时间
    public int updateCount;         //下载过程中的更新次数

    public int retryTimes = 0;
    public String tempPath = "";
}
