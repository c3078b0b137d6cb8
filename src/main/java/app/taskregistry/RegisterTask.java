/*
 * Tags an int constant field with the task class that handles that id; runtime retention lets
 * TaskRegistrar read it by reflection.
 */
package app.taskregistry;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface RegisterTask {
	Class<? extends BgTaskBase> taskClass(); 
}
