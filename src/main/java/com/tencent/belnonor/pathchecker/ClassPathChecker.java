/*
 * Records, on a type, the path string of that class; path has no default, so every use must supply
 * it.
 */
package com.tencent.belnonor.pathchecker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类路径检查注解类
 * 把对应类的路径写到注解path里
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface ClassPathChecker {
    String path();
}
