/*
 * Runtime-visible annotation placed on fields that ties each field to a BgTask subclass, given by
 * task(), so reflective code can read the pairing while the app runs.
 */
package com.tencent.qqpim.apps.startreceiver.engine.annotation;

import com.tencent.qqpim.apps.startreceiver.tasks.BgTask;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记字段对应的后台任务类型
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BgTaskId {
    Class<? extends BgTask> task();
}
