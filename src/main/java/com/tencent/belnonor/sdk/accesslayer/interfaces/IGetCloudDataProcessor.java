package com.tencent.belnonor.sdk.accesslayer.interfaces;

import protocol.AccountInfo2;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

import java.util.ArrayList;

/**
 * 从云端获取数据参数接口
 */
public interface IGetCloudDataProcessor {
    /**
     * 本地回收站中部分数据从服务器删除，从本次得到的云端数据中删除．<br />在读取云端回收数据和云端当前数据时可指定
     */
    int DATA_DEL_AFTER_FIRST_SYNC_LOCAL_COVER_NET = 1 << 0;

    /**
     * 因为是本地新增，所以在从服务器删除后在本次需要添加到云端回收数据项集合中<br />在读取云端回收数据时可指定
     */
    int DATA_DEL_ON_LOCAL_EXIST_ON_WEB = 1 << 1;

    /**
     * 因服务器删除，所以在从本次获得的数据中删除<br />在读取云端当前数据时可指定
     */
    int DATA_DEL_ON_WEB_EXIST_ON_LOCAL = 1 << 2;

    /**
     * 云端新增，所以在从本次获得的回收数据和当前数据中删除<br />在读取云端当前数据时可指定
     */
    int DATA_ADD_ON_WEB_BEFORE_SYNC = 1 << 3;

    /**
     * 读取所有云端当前项数据
     */
    int CLOUD_DATA_CUR_ALL = 1 << 4;

    /**
     * 读取所有云端回收项数据
     */
    int CLOUD_DATA_RECYCLE = 1 << 5;

    /**
     * 再从本地删除新增项<br />在读取云端回收数据和云端当前数据时可指定
     */
    int LOCAL_ADD_THEN_DEL = 1 << 6;

    /**
     * 从云端获取数据，异步方式，结果在监听器中返回
     *
     * @param accountInfo       用户帐号数据
     * @param syncTag           同步标记
     * @param dataType          数据类型
     * @param cloudDataTypeFlag 云端数据读取参数
     * @param modIFlag          修改标记
     * @param listener          结果监听器
     */
    void getCloudData(AccountInfo2 accountInfo, String syncTag, int dataType, ArrayList<String> cloudDataTypeFlag, String modIFlag, IGetCloudDataProcessorListener listener);

    /**
     * 获取云端数据结果接口<br />
     * 传出结果消息号为{@link com.tencent.belnonor.sdk.accesslayer.interfaces.IGetCloudDataProcessor#MSG_ID_GET_CLOUD_DATA}
     */
    interface IGetCloudDataProcessorListener {
        /**
         * @param message 返回数据
         */
        void result(PMessage message);
    }

    /**
     * 获取云端数据，结果消息ID
     */
    int MSG_ID_GET_CLOUD_DATA = 0x01;
}
