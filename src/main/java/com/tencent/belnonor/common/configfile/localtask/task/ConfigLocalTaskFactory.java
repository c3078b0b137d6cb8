/*
 * Maps a task id string to a new task object. It scans the constants of ConfigLocalTaskId for one
 * whose value equals the id, then creates an instance of the class its LocalTaskDef names.
 */
package com.tencent.belnonor.common.configfile.localtask.task;

import com.tencent.belnonor.common.configfile.localtask.AbConfigLocalTask;
import com.tencent.belnonor.common.configfile.localtask.ConfigLocalTaskId;
import com.tencent.belnonor.common.configfile.localtask.LocalTaskDef;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.lang.reflect.Field;

public class ConfigLocalTaskFactory {
    private static final String TAG = ConfigLocalTaskFactory.class.getSimpleName();

    /**
     * Returns a new instance on each call, so the caller must run ifShow and getLocalParam on the
     * same object. Returns null when no constant matches, including for a null id.
     */
    public static AbConfigLocalTask getTask(String taskId) {
        Field[] declaredFields = ConfigLocalTaskId.class.getDeclaredFields();
        if (declaredFields.length <= 0) {
            Logger.e(TAG, "GalroDorAnnotationProcessor: not declared galrodor fields，this is an exception case !!!");
            return null;
        }
        for (Field f : declaredFields) {
            if (f != null) {
                f.setAccessible(true);
                if (f.isAnnotationPresent(LocalTaskDef.class)) {
                    try {
                        // Interface constants are static, so get takes a null receiver.
                        String value = (String) f.get(null);
                        if (!StringUtil.isEmpty(value) && value.equals(taskId)) {
                            LocalTaskDef annotation = f.getAnnotation(LocalTaskDef.class);
                            if (annotation != null) {
                                Logger.i(TAG, "getTask : " + annotation.task().getSimpleName());
                                return annotation.task().newInstance();
                            }
                        }
                    } catch (Exception e) {
                        // A failed read or instantiation, such as a class with no public
                        // no-argument constructor, is logged and the scan moves on, ending in null
                        // if nothing else matches.
                        Logger.e(TAG, e.getMessage());
                    }
                }
            }
        }
        Logger.i(TAG, "getTask : null ");
        return null;
    }
}
