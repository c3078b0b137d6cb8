package com.tencent.qqpim.sdk.adaptive.core;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.contract.DataBackend;

/**
 * 适配模块Dao配置类
 *
 */
public interface DaoConfig {

    /**
     * 设置联系人DAO类名
     * @param className 数据库类名
     */
    void setContactDaoClass(String className);

    /**
     * 设置分组DAO类名
     * @param className 数据库类名
     */
    void setGroupDaoClass(String className);

    /**
     * 设置短信DAO类名
     * @param className 数据库类名
     */
    void setSmsDaoClass(String className);

    /**
     * 设置通话记录DAO类名
     * @param className 数据库类名
     */
    void setCallLogDaoClass(String className);

    /**
     * 设置工具DAO类名
     * @param className 数据库类名
     */
    void setUtilsDaoClass(String className);

    /**
     * 获取通信录DAO
     *
     * @param context 上下文
     * @return 通信录DAO实例
     */
    IDao getContactDao(Context context);

    /**
     * 获取分组DAO
     *
     * @param context 上下文
     * @return 分组DAO实例
     */
    DataBackend getGroupDao(Context context);

    /**
     * 获取短信DAO
     *
     * @param context 上下文
     * @return 短信DAO实例
     */
    IDao getSmsDao(Context context);

    /**
     * 获取通话记录DAO
     *
     * @param context 上下文
     * @return 通话记录DAO实例
     */
    IDao getCallLogDao(Context context);

    /**
     * 获取UtilsDao
     *
     * @param context 上下文
     * @return IUtilsDao 实例
     */
    IUtilsDao getUtilsDao(Context context);

}
