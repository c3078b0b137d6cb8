package galrodor.annotation;

import galrodor.observer.PushResultListener;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Must keep RUNTIME retention, because GalroDorAnnotationProcessor reads it by reflection.
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GalroDorBinding {

    /**
     * The processor instantiates this class through its no-argument constructor.
     */
    Class<? extends PushResultListener> observerClass();

    /**
     * @return String 'both_type|pull_type|push_type|vivo_type' default is 'both_type'
     */
    String cmdType() default "both_type";

}
