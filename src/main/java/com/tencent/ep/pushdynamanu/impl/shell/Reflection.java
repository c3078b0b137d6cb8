/*
 * Thin wrappers over Java reflection for static method calls and for declared-field reads and
 * writes. Every method catches its exceptions, reports them through PushDynaManuMgr, and returns
 * null (the setter just does nothing), so callers cannot tell a failure from a real null value.
 * Lookups use getDeclared*, which sees only members declared directly on the given class, private
 * ones included. setAccessible(true) is applied before each use.
 */
package com.tencent.ep.pushdynamanu.impl.shell;

import app.push.dynamic.PushDynaManuMgr;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflection {

    /**
     * Calls a static no-argument method by class name and method name.
     */
    public static Object invokeStaticMethod(String fullClassName, String methodName) {
        return invokeStaticMethodByName(fullClassName, methodName, new Class[]{}, new Object[]{});
    }

    public static Object invokeStaticMethodByName(String fullClassName, String methodName, Class<?>[] paramTypes, Object[] params) {
        try {
            Class<?> type = Class.forName(fullClassName);
            return invokeDeclaredStaticMethod(type, methodName, paramTypes, params);
        } catch (Exception e) {
            PushDynaManuMgr.getInstance().reportException(e);
            return null;
        }
    }

    /**
     * Passing null as the receiver to invoke is what makes this a static call; an instance method
     * would throw and yield null.
     */
    public static Object invokeDeclaredStaticMethod(Class<?> type, String methodName, Class<?>[] paramTypes, Object[] params) {
        try {
            Method method = type.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(null, params);
        } catch (Exception exception) {
            PushDynaManuMgr.getInstance().reportException(exception);
            return null;
        }
    }

    /**
     * Looks only in the runtime class of instance, so a field declared in a superclass is not
     * found and null is returned; instance must be non-null.
     */
    public static Object getFieldValue(Object instance, String fieldName) {
        Class<?> c = instance.getClass();

        return getDeclaredFieldValue(c, instance, fieldName);
    }

    public static Object getFieldValueByName(String className, Object instance, String fieldName) {
        try {
            Class<?> c = Class.forName(className);
            return getDeclaredFieldValue(c, instance, fieldName);
        } catch (ClassNotFoundException e) {
            PushDynaManuMgr.getInstance().reportException(e);
            return null;
        }
    }

    public static Object getDeclaredFieldValue(Class<?> c, Object instance, String fieldName) {
        try {
            Field field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(instance);
        } catch (Exception e) {
            PushDynaManuMgr.getInstance().reportException(e);
            return null;
        }
    }


    public static void setFieldValue(Class<?> instanceClass, Object instance, String fieldName, Object value) {
        try {
            Field field = instanceClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(instance, value);
        } catch (Exception e) {
            PushDynaManuMgr.getInstance().reportException(e);
        }
    }

    /**
     * A null instance makes field.get read the static value.
     */
    public static Object getStaticFieldValue(String className, String fieldName) {
        return getFieldValueByName(className, null, fieldName);
    }
}
