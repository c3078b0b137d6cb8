package com.tencent.belnonor.configfile.localtask;

import com.tencent.belnonor.common.configfile.localtask.AbConfigLocalTask;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Placed on fields and kept at runtime. task() names a class that must extend AbConfigLocalTask.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LocalTaskDef {
    /**
     * task
     * @return Class<? extends AbConfigLocalTask>
     */
    Class<? extends AbConfigLocalTask> task();
}
