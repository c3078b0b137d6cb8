package com.tencent.belnonor.configfile.localtask;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Placed on fields and kept at runtime. task() names a class that must extend CornerAdView.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LocalTaskDef {
    /**
     * task
     * @return Class<? extends CornerAdView>
     */
    Class<? extends CornerAdView> task();
}
