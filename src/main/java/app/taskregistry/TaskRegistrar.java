/*
 * Registers background tasks by reflecting over BgTaskIdDefindList's declared fields: each field
 * carrying RegisterTask contributes its int value as the task id plus the annotation's class,
 * passed to TaskFactory.registerTask. Fields without the annotation are logged and skipped.
 */
package app.taskregistry;

import com.tencent.belnonor.apps.startreceiver.BgTaskIdDefindList;
import com.tencent.belnonor.apps.startreceiver.engine.TaskFactory;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.reflect.Field;

public class TaskRegistrar {

  public static final String logTag = "b";

  public static void registerAll() {
    FileLog.logInfo(logTag, "process");
    final Class clazz = BgTaskIdDefindList.class;
    Field[] fields = null;

    fields = clazz.getDeclaredFields();
    if (fields == null || fields.length == 0) {
      FileLog.logError(logTag, "fields is empty!");
      return;
    }

    FileLog.logInfo(logTag, "fields.length=" + fields.length);

    for (Field field : fields) {
      if (field == null) {
        FileLog.logError(logTag, "null==field");
        continue;
      }
      RegisterTask annotation = null;
      if (field.isAnnotationPresent(RegisterTask.class)) {
        annotation = field.getAnnotation(RegisterTask.class);
      }
      if (annotation == null) {
        FileLog.logError(logTag, "null==annotation " + field);
        continue;
      }
      registerField(field, annotation);
    }
  }
  private static void registerField(final Field field, final RegisterTask annotation) {
    try {
      int taskId = 0;
      // The Class object is only the receiver for getInt, which works for static int-convertible
      // fields; any other field throws, is logged, and only that field is skipped. Example: a
      // static field of value 4099 annotated with taskClass X registers id 4099 for X.
      taskId = field.getInt(BgTaskIdDefindList.class);
      final Class clazz = annotation.taskClass();
      TaskFactory.registerTask(taskId, clazz);
      FileLog.logInfo(logTag, "registerTask ok " + taskId + " " + clazz.getSimpleName());
    } catch (Exception e) {
      FileLog.logError(logTag, e.toString());
    }
  }
}
