/*
 * Marks a task id constant with its task class; runtime retention lets ConfigLocalTaskFactory read
 * it by reflection.
 */
package com.tencent.belnonor.common.configfile.localtask;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 本地估算任务定义注解类
 */


@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LocalTaskDef {

    Class<? extends AbConfigLocalTask> task();

}
