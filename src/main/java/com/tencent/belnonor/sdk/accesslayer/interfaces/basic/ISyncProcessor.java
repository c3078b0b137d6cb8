package com.tencent.belnonor.sdk.accesslayer.interfaces.basic;

import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;

import app.callback.ErrorCallback;

import app.config4.ConfigHolder;

/**
 * 基础同步功能接口声明类,同步处理类,相关处理请参考对应函数。<br />
 */
public interface ISyncProcessor {

    /**
     * 设置跟同步项相关的内容，以及同步服务中需要的数据。 <br />
     *
     * @param syncItem           待同步项
     * @param filename           历史文件名
     * @param account            当前登录的qq号
     * @param svrCookie          服务端SessionID
     * @param readCount          联系人读取的数量，0表示不需要设置
     * @param resolveType        联系人同步冲突解决方式
     * @param separateCharacter  联系人方式查找字符 0: ";" 1: ","
     * @param filterModle        联系人同步过滤方式
     * @param isContactFirstSync 是否首次同步联系人
     * @return true按照期望设置成功，false无法生成相应的设置信息
     */
    boolean initSyncSettings(int syncItem, String filename, String account, byte[] svrCookie, int readCount, int resolveType, int separateCharacter,
                             int filterModle, boolean isContactFirstSync);

    /**
     * 联系人相关设置字段
     */
    boolean initSyncSettings(int syncItem,
                             String filename,
                             String account,
                             byte[] svrCookie,
                             String filepath,
                             String cookie,
                             String token,
                             boolean isCpSyncReport,
                             boolean isCallLogSyncReport,
                             boolean isSmsSyncReport,
                             int speechMode,
                             int returnPrefMode,
                             int defaultViewType,
                             int verifyRewuestAssociatedProcessType,
                             boolean isWifiEnabled);

    /**
     * 初始化同步信息。
     *
     * @return 初始化结果。
     */
    boolean initSyncSettingsForSDK(ESDKPRODUCT productFlag, int productVersion, int syncMode);

    /**
     * 初始化同步信息，创建相关的同步数据。 <br />
     *
     * @param cookie 外部传入的Cookie
     * @return 初始化结果。
     */
    boolean initSyncSettingsForSDK(ESDKPRODUCT productFlag, int productVersion, String tel, String token, byte[] qimei, String filepath, String cookie, int syncMode,
                                   int syncType, boolean notAccurateDebug);

    /**
     * 增加同步线程 <br />
     * <p/>
     * 把同步的线程放入到队列中去同步
     *
     * @param filter 过滤项
     * @return 为ture表示已经加入，false表示没有加入,已经存在
     */
    boolean addSyncTask(ConfigHolder filter);

    /**
     * 开始同步
     *
     * @param filename 历史Xml文件名
     */
    void syncData(String filename);

    /**
     * 设置备份通话记录的监听器。
     *
     * @param listener 监听器
     */
    void setBackupCallLogForBigButtonListener(ErrorCallback listener);

    /**
     * 停止同步服务
     */
    void stopSync();

    /**
     * 使用外部网络模块
     */
    void useExternalNetEngine(INetAdapter netAdapter);
}
