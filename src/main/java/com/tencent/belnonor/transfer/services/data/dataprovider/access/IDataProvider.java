/*
 * Contract for a provider that reads and writes one kind of transfer data, named by
 * getDataCtrlType. init receives store-write and store-read integers plus DataTransferArgs, and
 * registerListener attaches an IDataListener for progress. The getData variants and getOpretData
 * return ProviderReadData, and the three writeBack methods return ProviderStatus; clear frees
 * resources and cancel stops processing. STATUS_CODE and ERROR_CODE wrap fixed integers exposed
 * through toInt, and getLocalOperateDetail returns the per-type counts.
 */
package com.tencent.belnonor.transfer.services.data.dataprovider.access;

import com.tencent.belnonor.transfer.services.data.MediaRequest;

/**
 * 数据提供者接口
 * 用于进行数据的读写
 */
public interface IDataProvider {
    
    /**
     * 状态码
     */
    public enum STATUS_CODE {
        /* 数据状态SUCC */
        DATA_STATUS_SUCC(0),
        /* 数据状态END */
        DATA_STATUS_END(1),
        /* 数据ERROR */
        DATA_STATUS_ERROR(2),
        /* 内存不足error */
        MEMORY_NOTENOUGH_ERROR(3);
        /**
         * Fixed integer for each status, set once by the constructor: SUCC 0, END 1, ERROR 2,
         * MEMORY_NOTENOUGH_ERROR 3.
         */
        private int value;

        private STATUS_CODE(int aStatusVal) {
            value = aStatusVal;
        }

        /**
         * Returns that fixed code; for example, DATA_STATUS_END.toInt() is 1.
         */
        public int toInt() {
            return value;
        }
    }
    
    /**
     * 错误码
     */
    public enum ERROR_CODE {
        /**成功*/
        SUCC(0),
        /**接受数据错误*/
        RECEIVE_DATA_ERROR(30000),
        /**数据类型错误*/
        DATA_TYPE_ERROR(30001),
        /**解包错误*/
        UNPACKAGE_ERROR(30002),
        /**打包错误*/
        PACKAGE_ERROR(30003),
        /**加密错误*/
        ENCRYPT_ERROR(30004),
        /**解密错误*/
        DECRYPT_ERROR(30005),
        /**压缩错误*/
        ZIP_ERROR(30005),
        /**解压缩错误*/
        UNZIP_ERROR(30005),
        /**数据库读取结果为空*/
        READ_DB_ALLID_NULLORZERO(30006),
        /**执行数据库错误*/
        EXE_DB_ERROR(30007),
        /**读取数据库错误*/
        READ_DB_ERROR(30008),
        /**数据ID错误*/
        PHOTO_ID_ERROR(30009),
        /**无错误*/
        ERROR_NONE(30010);

        /**
         * Numeric error code exposed by toInt; SUCC is 0, while every other constant, ERROR_NONE
         * included, lies in the 30000 range.
         */
        private int value;

        private ERROR_CODE(int aErrorCodeVal) {
            value = aErrorCodeVal;
        }

        public int toInt() {
            return value;
        }
    }

    /**
     * 初始化
     */
     void init(int aStoreWrite, int aStoreRead ,DataTransferArgs aTransferArgs);

    /**
     * 注册数据变化监听器
     */
     void registerListener(IDataListener aListener);

    /**
     * 获取最新数据
     */
    ProviderReadData getData(MediaRequest aRequest);
    
    /**
     * 获取最新数据
     */
     ProviderReadData getData(int aId);

    /**
     * 获取操作数据
     */
     ProviderReadData getOpretData();

    /**
     * 写入数据
     */
     ProviderStatus writeBack(ProviderData aData);

    /**
     * 写回数据
     */
     ProviderStatus writeBackOne(ProviderData aData);

    /**
     * 写回操作数据
     */
     ProviderStatus writeBackOpret(ProviderData aData);

    /**
     * 清理数据，回收资源
     */
     void clear();

    /**
     * 用于取消数据处理
     */
     void cancel();

    /**
     * 获取数据类型
     * 
     * @return DataTypeDef
     */
     DataTypeDef getDataCtrlType();
     
     /**
      * 某类型数据传输情况
      * @return LocalOperateDetail
      */
     LocalOperateDetail getLocalOperateDetail();
}
