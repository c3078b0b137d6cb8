/*
 * Pairs a payload with a DataType tag that tells a receiver how to read data.
 */
package com.tencent.transfer.services.dataprovider.access;

public class ProviderData {
    private Object data;
    private DataType dataType;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Lists the payload kinds: entity, increment, stream, media file stream and media file list.
     */
    public enum DataType {
        /**
         * 实体
         */
        IENTITY,
        /**
         * 增量
         */
        OPRET,
        /**
         * 流
         */
        STREAM,
        /**
         * 媒体文件流
         */
        MEDIASTREAM,
        /**
         * 媒体文件列表
         */
        MEDIALIST
        
    }
}
