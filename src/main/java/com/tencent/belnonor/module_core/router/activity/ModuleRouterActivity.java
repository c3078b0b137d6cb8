/*
 * Marks an Activity router target with an alias that defaults to "alias"; it is recorded in class
 * files, not readable by runtime reflection.
 */
package com.tencent.belnonor.module_core.router.activity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 如果跳转的router是Activity类型，在类前添加此注解
 */
@Retention(RetentionPolicy.CLASS)
public @interface ModuleRouterActivity {
    String alias() default "alias";
}
