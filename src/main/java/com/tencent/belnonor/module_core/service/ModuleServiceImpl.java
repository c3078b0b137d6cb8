/*
 * Marks a service implementation class with a value that defaults to "default"; it has class-file
 * retention only.
 */
package com.tencent.belnonor.module_core.service;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ModuleServiceImpl {
    String value() default "default";
}
