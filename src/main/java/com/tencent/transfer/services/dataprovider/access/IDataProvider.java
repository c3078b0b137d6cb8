/*
 * Declares the read and write contract for one type of transfer data, together with its status and
 * result-code enums. Its methods cover setup (init with batch and maximum sizes plus transfer
 * arguments, and registerListener), reading (getData, getOpretData), writing back (writeBack,
 * writeBackOpret), and ending or stopping work (clear, cancel). getDataCtrlType and
 * getLocalOperateDetail report the data type and how its transfer went.
 */
package com.tencent.transfer.services.dataprovider.access;

/**
 * 数据提供者接口
 * 用于进行数据的读写
 */
public interface IDataProvider {

    /**
     * 状态码
     */
    public enum DataStatus {
        /* 数据状态SUCC */
        DATA_STATUS_SUCC(0),
        /* 数据状态END */
        DATA_STATUS_END(1),
        /* 数据ERROR */
        DATA_STATUS_ERROR(2),
        /* 内存不足error */
        MEMORY_NOTENOUGH_ERROR(3);

        private final int value;

        private DataStatus(int value) {
            this.value = value;
        }

        /**
         * Returns codes 0 to 3 in declaration order: SUCC, END, ERROR, memory-not-enough.
         */
        public int toInt() {
            return value;
        }
    }

    /**
     * 错误码
     */
    public enum OperationResult {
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
         * Codes are not unique: DECRYPT_ERROR, ZIP_ERROR and UNZIP_ERROR all hold 30005, so code
         * that maps a number back to a constant cannot tell them apart.
         */
        private final int value;

        private OperationResult(int value) {
            this.value = value;
        }

        /**
         * SUCC gives 0, and all other constants give values from 30000 to 30010.
         */
        public int toInt() {
            return value;
        }
    }

    /**
     * 初始化
     */
    void init(int batchNum, int maxNum, DataTransferArgs transferArgs);

    /**
     * 注册数据变化监听器
     */
    void registerListener(IDataListener listener);

    /**
     * 获取最新数据
     */
    SendData getData(int maxNum);

    /**
     * 获取操作数据
     */
    SendData getOpretData();

    /**
     * 写入数据
     */
    ResultStatus writeBack(ProviderData data);

    /**
     * 写回操作数据
     */
    ResultStatus writeBackOpret(ProviderData data);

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
     */
    DataTypeDef getDataCtrlType();

    /**
     * 某类型数据传输情况
     */
    LocalOperateDetail getLocalOperateDetail();
}
