/*
 * A runtime-retained field annotation that PermissionUtil.processAnnotation reads by reflection.
 * It sorts Permission's constants into dangerous (type 1) or setting (type 2) lists and records
 * their title and category resource ids.
 */
package com.tencent.belnonor.apps.mpermission.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import com.tencent.belnonor.R;

/**
 * M管家权限注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PermissionDef {
    /**
     * 权限类型，1为危险权限，2为特殊权限
     */
    int type() default 2;

    /**
     * 显示的title
     */
    int titleResId() default 2131625590;

    int categoryResId() default 2131625590;

}
