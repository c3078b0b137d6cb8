/*
 * Marks a module's lifecycle class with a priority, 1000 when unset; it is kept in class files but
 * is not visible to runtime reflection.
 */
package com.tencent.belnonor.module_core.lifecycle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 模块生命周期注解
 * 在模块的对应的类上标注该注解，并添加优先级
 */
@Retention(RetentionPolicy.CLASS)
public @interface ModuleLifecycle {
    int priority() default 1000;
}
