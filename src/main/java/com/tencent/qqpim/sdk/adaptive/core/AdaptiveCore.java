/*
 * Provides one process-wide access point that builds a DaoConfig once and then hands out DAOs that
 * are created lazily. The configuration comes from the parsed adaptive config cache, or from an
 * empty default if parsing throws. getInstance must be called first; the constructor stores the
 * context and fills config with class names for the call log, contact, group, sms and utils DAOs.
 * Each getter asks config for its DAO only while its cached field is null and then keeps returning
 * that object. A setter replaces a cached DAO, so the next getter call returns the replacement
 * instead of building one.
 */
package com.tencent.qqpim.sdk.adaptive.core;

import android.content.Context;

import adaptive.config.AdaptiveConfigCache;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.contract.DataBackend;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 适配模块核心类（采用单例设计模式），负责获取及管理Dao。
 *
 */
public class AdaptiveCore {

    /**
     * 单例对象
     */
    private static AdaptiveCore instance = null;

    /**
     * 上下文
     */
    private final Context context;

    /**
     * DAO配置类
     */
    private DaoConfig config;

    /**
     * 获取单例对象（有上下文）
     *
     * @param context 上下文
     * @return AdaptiveCore对象
     */
    public synchronized static AdaptiveCore getInstance(Context context) {
        // Only the first caller's context is kept; later calls ignore their argument and return
        // the same instance.
        if (instance == null) {
            instance = new AdaptiveCore(context);
        }
        return instance;
    }

    private AdaptiveCore(Context _context) {
        context = _context;
        try {
            // Any Throwable from parsing is logged and swallowed, and the default config is used.
            loadConfig();
        } catch (Throwable e) {
            Logger.e("AdaptiveCore", e.getMessage());
            config = new DefaultDaoConfig();
        }
    }

    /**
     * Builds a fresh DefaultDaoConfig and copies each of the five class names from the cache,
     * which must be loaded before the getters read it.
     */
    private void loadConfig() {
        AdaptiveConfigCache config_xml = new AdaptiveConfigCache(context);
        Logger.i("AdaptiveCore", "start to parse config xml ");
        config_xml.load();
        config = new DefaultDaoConfig();
        config.setCallLogDaoClass(config_xml.getCalllogDaoString());
        config.setContactDaoClass(config_xml.getContactDaoString());
        config.setGroupDaoClass(config_xml.getGroupDaoString());
        config.setSmsDaoClass(config_xml.getSmsDaoString());
        config.setUtilsDaoClass(config_xml.getUtilsDaoString());
    }

    /**
     * DAO缓存
     */
    private IDao callLogDao;
    private IDao contactDao;
    private DataBackend groupDao;
    private IDao smsDao;
    private IUtilsDao utilsDao;

    /**
     * 获取通话记录DAO
     *
     * @return 通话记录DAO实例
     */
    public IDao getCallLogDao() {
        // A null result from config leaves the field null, so the next call tries to create the
        // DAO again; the other lazy getters behave the same way.
        if (callLogDao == null) {
            callLogDao = config.getCallLogDao(context);
        }
        return callLogDao;
    }

    /**
     * 获取通信录DAO
     *
     * @return 通信录DAO实例
     */
    public IDao getContactDao() {
        if (contactDao == null) {
            contactDao = config.getContactDao(context);
        }
        return contactDao;
    }

    /**
     * 获取联系人分组DAO
     *
     * @return 分组DAO实例
     */
    public DataBackend getGroupDao() {
        if (groupDao == null) {
            groupDao = config.getGroupDao(context);
        }
        return groupDao;
    }

    /**
     * 获取短信DAO
     *
     * @return 短信DAO实例
     */
    public IDao getSmsDao() {
        if (smsDao == null) {
            smsDao = config.getSmsDao(context);
        }
        return smsDao;
    }

    /**
     * 获取工具DAO
     */
    public IUtilsDao getUtilsDao() {

        // config is only ever a DefaultDaoConfig, which falls back to a plain UtilsDao, so this
        // getter does not return null.
        if (null == utilsDao) {
            utilsDao = config.getUtilsDao(context);
        }

        return utilsDao;
    }

    /**
     * 设置通信录DAO
     *
     * @param dao 通信录DAO
     */
    public void setContactDao(IDao dao) {
        // No setter exists for the utils DAO; passing null to any setter clears that cache, so the
        // matching getter rebuilds the DAO from config.
        this.contactDao = dao;
    }

    /**
     * 设置分组DAO
     *
     * @param dao 分组DAO
     */
    public void setGroupDao(DataBackend dao) {
        this.groupDao = dao;
    }

    /**
     * 设置短信DAO
     *
     * @param smsDao 短信DAO
     */
    public void setSmsDao(IDao smsDao) {
        this.smsDao = smsDao;
    }

    /**
     * 设置通话记录DAO
     *
     * @param dao 通话记录DAO
     */
    public void setCallLogDao(IDao dao) {
        callLogDao = dao;
    }

}
