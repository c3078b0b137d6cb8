package com.tencent.belnonor.permission.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 
 * 权限字段定义注解
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PermissionDef {
    /**
     * 权限类型
     */
    int type() default 2;
    
    /**
     * 权限标题
     */
    String titleStr() default "重要权限";
    
    /**
     * 权限分类描述
     */
    String categoryStr() default "重要权限";
}
