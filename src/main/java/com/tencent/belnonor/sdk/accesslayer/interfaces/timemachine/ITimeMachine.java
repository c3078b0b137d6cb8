/*
 * Access layer for contact time machine snapshots: create, read, delete and roll back a local
 * snapshot, roll back a given version for one contact, and list versions through a listener
 * callback. Local generation and local rollback return TimeMachineReturnValue, whose codes put
 * rollback outcomes in the 500s and local generation outcomes in the 520s. Two negative machine
 * IDs mark local snapshots on the SD card (-999) or in internal storage (-1000).
 */
package com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.def.TimeMachineVersionInfo;

import java.util.List;

/**
 * 时光机接入层
 */
public interface ITimeMachine {

    /** 本地机器ID(指本地SD卡) */
    public static final int localMachineIDInSDCard = -999;

    /** 本地机器ID(指本地内部存储) */
    public static final int localMachineIDInInternal = -1000;

    /**
     * Each constant wraps a fixed int code, and the codes are all distinct, for example
     * ROLLBACK_NET_FAIL is 502.
     */
    public enum TimeMachineReturnValue {
        ROLLBACK_SUCCESS(500),                      // 恢复成功
        ROLLBACK_TM_FAIL(501),                      // 时光机恢复失败
        ROLLBACK_NET_FAIL(502),                     // 网络原因恢复失败
        ROLLBACK_SYNC_ERROR(503),                   // 同步错误
        GENERATE_LOCAL_TM_SUCCESS(520),             // 生成本地时光机成功
        GENERATE_LOCAL_TM_CONTACT_IS_EMPTY(521),    // 生成本地时光机失败, 通讯录为空
        GENERATE_LOCAL_TM_FAIL(522),                // 生成本地时光机失败
        GENERATE_LOCAL_TM_NOT_LOGIN(523),            // 生成本地时光机失败,未登录
        DATABASE_ERROR(33003);                      // 数据库异常

        private int value;

        TimeMachineReturnValue(int value) {
            this.value = value;
        }

        /**
         * Returns the code given at construction, not the ordinal:
         * GENERATE_LOCAL_TM_NOT_LOGIN.toInt() is 523, while its ordinal is 7.
         */
        public int toInt() {
            return value;
        }
    }

    /**
     * 生成本地时光机
     */
    public TimeMachineReturnValue generateLocalTimeMachine();

    /**
     * 获取本地时光机详情
     */
    public TimeMachineVersionInfo getLocalTimeMachine();

    /**
     * 删除本地时光机
     */
    public void deleteLocalTimeMachine();

    /**
     * 获取本地时光机详情
     */
    public List<ContactSummary> getDetalFromLocalTimeMachine(int versionID);

    /**
     * 回滚到指定本地时光机版本
     *
     * @param versionID 版本ID
     */
    public TimeMachineReturnValue rollBack2LocalTimeMachineVersion(int versionID);

    /**
     * 回滚到指定版本
     *
     * @param versionID 时光机版本号
     * @param contactID 联系人ID
     * @param type 回滚类型
     * @param localPhotoPath 回滚云端照片时对应的本地路径
     */
    public void rollBackVersion(int versionID, int contactID, int type,
                                int typeID, String localPhotoPath);

    /**
     * 获取备份列表
     */
    public void getTimeMachines(IGetTimeMachinesListener listener);


    /**
     * getTimeMachines hands its result to this callback as a PMessage instead of returning it.
     */
    public static interface IGetTimeMachinesListener {

        public void result(PMessage message);
    }
}
