/*
 * Builds an object by class name through ReflectUtil.createInstance, with the given constructor
 * arguments and parameter types. It returns null instead of throwing when the name is null or
 * construction fails, and logs the failure with its cause.
 */
package com.tencent.qqpim.sdk.util;

import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.ReflectUtil;

/**
 * ClassFactory.
 * 
 */
public class ClassFactory {

    /**
     * 反射获取实例.
     * 
     * @param className
     *            类名
     * @param arguments
     *            构造函数的参数
     * @param parameterTypes
     *            构造函数的参数类型
     * @return 类实例
     */
    public static Object newInstance(final String className, final Object[] arguments, final Class[] parameterTypes) {
        Object result = null;
        try {
            if (className != null) {
                result = ReflectUtil.createInstance(className, arguments, parameterTypes);
            }
        } catch (Exception ex) {
            // Only Exception is caught, so an Error raised during reflective construction still
            // propagates to the caller.
            Logger.e("PimClassBuilder", "newInstanceFromString():" + ex.toString() + ", cause:" + ex.getCause());
        }
        return result;
    }

}
