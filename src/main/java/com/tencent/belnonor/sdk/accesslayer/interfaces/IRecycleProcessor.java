package com.tencent.belnonor.sdk.accesslayer.interfaces;

import protocol.AccountInfo2;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

import java.util.ArrayList;

/**
 * 回收数据操作接口<br />
 * 获取回收数据在服务端的数据<br />操作回收数据<br />更新回收数据映射表
 */
public interface IRecycleProcessor {
    /**
     * These three values go into a single short operation code. 0 and 3 are not single bits, so
     * they are not combinable flags. For example, OR-ing 3 with 4 gives 7, which matches none of
     * them.
     */
    short RESTORE_DATA_DEL_ON_lOCAL_EXIST_ON_WEB = ((short) 0);
    short RESTORE_RECYCLE_DATA_ON_WEB = ((short) 3);
    short DELETE_RECYCLE_DATA_ON_WEB = ((short) (1 << 2));

    /**
     * 获取服务端的回收数据
     *
     * @param accountInfo 用户帐号数据
     * @param syncTag     同步标记
     * @param dataType    数据类型
     * @param listener    获取回收数据监听器
     */
    void getRecycle(AccountInfo2 accountInfo, String syncTag, int dataType, IGetRecycleListener listener);


    /**
     * Message ID for getRecycle results. OPERATE_RECYCLE_DATA (0x01) marks operateWebRecycle
     * results. Both reach the same IGetRecycleListener type, so the ID tells them apart.
     */
    int GET_RECYCLE_DATA = 0x00;// 获取云端回收数据接口

    /**
     * 获取云端回收数据，结果在监听器{<b>listener</b>}中返回。
     *
     * @param accountInfo   用户信息
     * @param recordStartId 获取回收数据的起始位置
     * @param recordCount   单次获取回收数据的大小
     * @param modIFlag      修改标志
     * @param listener      结果监听器
     */
    void getRecycle(AccountInfo2 accountInfo, short recordStartId, int recordCount, String modIFlag, IGetRecycleListener listener);


    /**
     * Shared by every getRecycle and operateWebRecycle overload. A cancelled request reports
     * USER_CANCEL (-9) through the same result call instead of a separate callback.
     */
    public interface IGetRecycleListener {
        /**
         * 用户取消: {@link IRecycleProcessor#USER_CANCEL} <br />
         *
         * @param message 结果
         */
        void result(PMessage message);
    }

    /**
     * 操作服务端回收数据
     *
     * @param accountInfo            用户帐号数据
     * @param idListOnWeb            待操作的回收数据id列表
     * @param operationSpecification 操作方式
     * @param syncTag                同步标记
     * @param listener               结果监听器
     */
    void operateWebRecycle(AccountInfo2 accountInfo, ArrayList<Integer> idListOnWeb, short operationSpecification, String syncTag, IGetRecycleListener listener);


    /**
     * Each ID list is paired with its own operation code: web IDs with operationSpecificationWeb,
     * local IDs with operationSpecificationLocal. Both lists are Integer lists, so swapping them
     * still compiles.
     */
    void operateWebRecycle(AccountInfo2 accountInfo, ArrayList<Integer> idListOnWeb, short operationSpecificationWeb, ArrayList<Integer> idListOnLocal, short operationSpecificationLocal,
                           String syncTag, IGetRecycleListener listener);

    /**
     * 获取云端回收数据
     *
     * @param accountInfo   用户帐号信息。
     * @param syncTag       同步标志。
     * @param recycleType   回收数据类型。
     * @param recordStartId 读取回收数据的起始位置。
     * @param recordCount   单次获取回收数据的数据量大小。
     * @param modIFlag      修改标志。
     * @param listener      结果监听器
     */
    void getRecycle(AccountInfo2 accountInfo, String syncTag, short recycleType, int recordStartId, int recordCount, String modIFlag, IGetRecycleListener listener);

    /**
     * 操作本地回收数据映射表
     *
     * @param dataMapList 待更新的回收数据map项列表
     * @param reloadFlag  重新加载数据标志
     * @return 结果<br />
     * 1：更新成功<br />
     * 2：更新失败<br />
     */
    PMessage updateMapItemDeleteOnLocal(final ArrayList<Integer> dataMapList, boolean reloadFlag);

    /**
     * 操作结果：１，成功更新回收数据映射表。
     */
    int UPDATE_MAP_SUCC = 0x01;

    /**
     * 操作结果：２，更新回收数据映射表失败。
     */
    int UPDATE_MAP_FAIL = 0x02;

    /**
     * 操作结果：-9,用户取消<br />
     */
    int USER_CANCEL = -9;

    /**
     * 服务端回收数据操作。
     */
    int OPERATE_RECYCLE_DATA = 0x01;

    /**
     * 用户主动取消操作
     */
    PMessage userCancel();
}
