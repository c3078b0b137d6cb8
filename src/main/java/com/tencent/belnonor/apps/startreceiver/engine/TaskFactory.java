/*
 * Creates background task instances by id through reflection, using a registry of task classes
 * filled on first use. createTask builds the registry under the class lock, then calls the class's
 * public (int, Object) constructor outside the lock.
 */
package com.tencent.belnonor.apps.startreceiver.engine;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import app.taskregistry.TaskRegistrar;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.reflect.Constructor;

public final class TaskFactory {
    public static final String TAG = "e";
    /**
     * Null until the first createTask call; registerTask needs this map to exist first.
     */
    private static SparseArray<Class<? extends BgTaskBase>> taskClasses;

    private static void initRegistry() {
        taskClasses = new SparseArray<Class<? extends BgTaskBase>>();

        FileLog.logInfo(TAG, "BgTaskIdAnnotationProcessor.processing..");
        TaskRegistrar.registerAll();
        FileLog.logInfo(TAG, "BgTaskIdAnnotationProcessor.process done");
    }

    public static void registerTask(int taskId, Class<? extends BgTaskBase> taskClass) {
        taskClasses.put(taskId, taskClass);
    }

    /**
     * 创建任务, 任务 ID, param
     */
    @Nullable
    public static BgTaskBase createTask(int taskId, Object param) {
        long beginTime = System.currentTimeMillis();
        BgTaskBase task = null;
        Class<? extends BgTaskBase> clazz;
        synchronized (TaskFactory.class) {
            if (taskClasses == null) {
                initRegistry();
            }

            clazz = taskClasses != null ? taskClasses.get(taskId) : null;
        }

        if (clazz == null) {
            FileLog.logError(TAG, "null==clazz! " + taskId);
            return null;
        }

        try {
            Class<?>[] types = new Class[]{int.class, Object.class};
            Object[] values = new Object[]{taskId, param};
            // getConstructor finds only a public constructor with exactly these parameter types;
            // any lookup or construction failure is logged and null is returned.
            Constructor<?> cons = clazz.getConstructor(types);
            task = (BgTaskBase) cons.newInstance(values);
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
        long endTime = System.currentTimeMillis();
        FileLog.logInfo(TAG, "produceTaskV2 " + taskId + " 耗时 " + (endTime - beginTime));
        return task;
    }
}
