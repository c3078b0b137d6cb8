/*
 * Holds one implementation class name for each kind of DAO and turns a name into an instance by
 * reflection when a getter is called. The setters only store strings; nothing is resolved until a
 * get method runs, and every get call creates a new object. Each getter passes null as the
 * fallback, so a missing, empty or unloadable class name yields null. The utils getter is the
 * exception: it substitutes a plain UtilsDao.
 */
package com.tencent.qqpim.sdk.adaptive.core;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.contract.DataBackend;
import com.tencent.wscl.wslib.platform.Logger;

import java.lang.reflect.Constructor;

/**
 * 默认适配模块Dao获取类
 *
 */
class DefaultDaoConfig implements DaoConfig {

    private String contactDaoClass;

    private String groupDaoClass;

    /**
     * Sms模块classname
     */
    private String smsDaoClass;

    /**
     * callLog模块classname
     */
    private String callLogDaoClass;

    /**
     * 辅助的功能类
     */
    private String utilsDaoClass;

    public DefaultDaoConfig() {
    }

    @Override
    public IDao getCallLogDao(Context context) {
        // The configured name is logged even when creation failed, so this log line alone does not
        // show whether result is null.
        IDao result = createDao(callLogDaoClass, context, null);
        Logger.i("AllSysDao", "CallLogDao is  " + callLogDaoClass);
        return result;
    }

    @Override
    public IDao getContactDao(Context context) {
        IDao result = createDao(contactDaoClass, context, null);
        Logger.i("AllSysDao", "contactDao is  " + contactDaoClass);
        return result;
    }

    @Override
    public DataBackend getGroupDao(Context context) {
        DataBackend result = createDao(groupDaoClass, context, null);
        Logger.i("AllSysDao", "groupDao is  " + groupDaoClass);
        return result;
    }

    @Override
    public IDao getSmsDao(Context context) {
        IDao result = createDao(smsDaoClass, context, null);
        Logger.i("AllSysDao", "sMSDao is  " + smsDaoClass);
        return result;
    }

    @Override
    public IUtilsDao getUtilsDao(Context context) {
        IUtilsDao utilsDao = createDao(utilsDaoClass, context, null);
        Logger.i("AllSysDao", "utilsDao is  " + utilsDaoClass);
        // An empty or unloadable utils class name ends up here, so this getter never returns null.
        if (null == utilsDao) {
            return new UtilsDao(context);
        }
        return utilsDao;
    }

    @Override
    public void setContactDaoClass(String contactDaoClass) {
        this.contactDaoClass = contactDaoClass;
    }

    @Override
    public void setGroupDaoClass(String groupDaoClass) {
        this.groupDaoClass = groupDaoClass;
    }

    @Override
    public void setSmsDaoClass(String smsDaoClass) {
        this.smsDaoClass = smsDaoClass;
    }

    @Override
    public void setCallLogDaoClass(String callLogDaoClass) {
        this.callLogDaoClass = callLogDaoClass;
    }

    @Override
    public void setUtilsDaoClass(String _utilsDaoClass) {
        this.utilsDaoClass = _utilsDaoClass;
    }

    /**
     * Produces one tab-separated line naming all five classes; on a fresh instance every name
     * prints as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("contactDao-> ").append(contactDaoClass).append("\t").append("groupDao-> ").append(groupDaoClass)
                .append("\t").append("sMSDao-> ").append(smsDaoClass).append("\t").append("calllogDao-> ")
                .append(callLogDaoClass).append("\t").append("utilsDao-> ").append(utilsDaoClass);
        return sb.toString();
    }

    /**
     * 根据类名创建DAO实例
     *
     * @param <D> 泛型DAO
     * @param daoClass 类名
     * @param context 上下文
     * @return DAO实例
     */
    private <D> D createDao(String daoClass, Context context, D def) {
        // def is returned unchanged when daoClass is null or empty, or when any Exception is
        // thrown below.
        D result = def;
        if (TextUtils.isEmpty(daoClass) == false) {
            try {
                // The class must be loadable by name and must have a public constructor that takes
                // exactly one Context; otherwise the exception is printed and def is returned.
                Class<?> clazz = Class.forName(daoClass);
                Constructor<?> constructor = clazz.getConstructor(Context.class);
                // Because D is erased, this cast checks nothing. The type is first checked when
                // the getter assigns the result, outside this try, so a class of the wrong type
                // throws ClassCastException there.
                result = (D) constructor.newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
