/*
 * Creates an object by class name through ReflectUtil with the given constructor arguments and
 * parameter types, logging any failure and returning null instead.
 */
package com.tencent.belnonor.sdk.utils;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ReflectUtil;

public class ClassBuilder {
    public static Object newInstanceFromString2(String className, Object[] initArgs, Class[] initClaArgs) {
        if (className == null)
            return null;
        Object o = null;
        try {
            o = ReflectUtil.createInstance(className, initArgs, initClaArgs);
        } catch (Exception ex) {
            FileLog.logError("PimClassBuilder", "newInstanceFromString():" + ex.toString() + ", cause:" + ex.getCause());
        }
        return o;
    }
}
