/*
 * Runtime-visible marker annotation with no members, allowed only on type declarations, so code
 * can detect it through reflection.
 */
package com.tencent.belnonor.configfile.engine.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConfigFile {

}
