/*
 * Carries one event from the request handler to its ResultCallback: a status, an event type, the
 * affected files and, for progress events, a progress value.
 */
package com.tencent.qqpim.transfer.services.handle;

import com.tencent.qqpim.transfer.logic.FileInfo;

import java.util.List;

/**
 * 结果信息
 *
 */
public class ResultInfo {

    public static enum ResultStatus {

        /**
         * 成功
         */
        SUCC,

        /**
         * 失败
         */
        FAIL,

        /**
         * 取消
         */
        CANCLE,

    }

    public static enum ResultType {

        /** 收到文件列表 */
        RECEIVE_FILE_LIST,

        /** 收到缩略图 */
        RECEIVE_THUMB,

        /** 收到文件 */
        RECEIVE_FILE,

        RECEIVE_FILE_PROCESS, //处理中, 已录到result的file中

        /** 发送成功 */
        SEND_FILE,
    }

    /**
     * 结果状态
     */
    public ResultStatus status;

    /**
     * 结果类型
     */
    public ResultType type;

    /**
     * 结果数据
     */
    public List<FileInfo> files;

    /**
     * Set only for RECEIVE_FILE_PROCESS events, from the downloader's progress value; other events
     * leave it 0.
     */
    public int progress;
}
