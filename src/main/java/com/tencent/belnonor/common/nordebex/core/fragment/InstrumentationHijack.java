/*
 * Puts this object in place of the process's ActivityThread instrumentation through reflection, so
 * each activity resume and pause passes through callActivityOnResume and callActivityOnPause. Each
 * of these calls super first, so the activity's own handler has finished before the listener hears
 * of it. If install fails, the error is printed and no events are ever delivered.
 */
package com.tencent.belnonor.common.nordebex.core.fragment;

import android.app.Activity;
import android.app.Instrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class InstrumentationHijack extends Instrumentation {

    private ActivityLifecycleCallback listener;

    InstrumentationHijack(ActivityLifecycleCallback listener) {
        this.listener = listener;
    }

    void install() {
        try {
            Class<?> objClass = Class.forName("android.app.ActivityThread");
            // 获取ActivityThread的方法
            Method currentMethod = objClass.getDeclaredMethod("currentActivityThread");
            currentMethod.setAccessible(true);
            Object currentActivityThread = currentMethod.invoke(null);
            // 获取ActivityThread的成员变量mInstrumentation
            Field instrumentationField = objClass.getDeclaredField("mInstrumentation");
            instrumentationField.setAccessible(true);
            // 将ActivityThread的成员变量mInstrumentation替换为当前对象
            instrumentationField.set(currentActivityThread, this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        super.callActivityOnResume(activity);
        if (listener != null) {
            listener.onActivityShown(activity);
        }
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        super.callActivityOnPause(activity);
        if (listener != null) {
            listener.onActivityHidden(activity);
        }
    }
}
