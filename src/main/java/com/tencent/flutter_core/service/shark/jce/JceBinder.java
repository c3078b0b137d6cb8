/*
 * Runtime-visible field annotation naming a request class and a response class; JceBinderUtil
 * reads it reflectively to map each annotated field's value to both.
 */
package com.tencent.flutter_core.service.shark.jce;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JceBinder {

	/**
	 * 请求类型
	 */
	public Class reqClass();

	/**
	 * 应答类型
	 */
	public Class respClass();
}
