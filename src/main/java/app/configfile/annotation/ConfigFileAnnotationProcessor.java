/*
 * Reads the values of the int fields declared on ConfigFileIdDefineList and adds them to a set the
 * caller owns, but only when that class carries ConfigFileAnnotation, whose runtime retention lets
 * getAnnotation see it. collectConfigFileIds walks each declared field, makes it accessible and
 * passes it to collectFieldId, which keeps int or Integer fields and logs the rest. Reflection
 * failures are not caught and reach the caller.
 */
package app.configfile.annotation;

import androidx.annotation.NonNull;

import com.tencent.belnonor.common.configfile.protocol.ConfigFileIdDefineList;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.reflect.Field;
import java.util.Set;

public final class ConfigFileAnnotationProcessor {
    public static void collectConfigFileIds(@NonNull Set<Integer> set) throws Exception {
        Field[] fields = ConfigFileIdDefineList.class.getDeclaredFields();
        ConfigFileAnnotation annotation = ConfigFileIdDefineList.class.getAnnotation(ConfigFileAnnotation.class);
        // Leaves the set untouched when the class declares no fields or lacks the marker
        // annotation.
        if (fields == null || fields.length <= 0 || annotation == null || !ConfigFileIdDefineList.class.isAnnotationPresent(ConfigFileAnnotation.class)) {
            return;
        }
        for (Field field : fields) {
            if (null != field) {
                FileLog.logInfo("ConfigFileAnnotationProcessor", "ConfigFileAnnotationProcessor: field = " + field.getName());
                field.setAccessible(true);
                collectFieldId(field, set);
            }
        }
    }


    private static void collectFieldId(Field field, Set<Integer> set) throws Exception {
        if (!isIntField(field)) {
            FileLog.logError("ConfigFileAnnotationProcessor", "_publishConfigFile: is not leagl: " + field.getName());
        } else {
            FileLog.logDebug("ConfigFileAnnotationProcessor", "_publishConfigFile: is leagl: " + field.getName());
            // The class object is passed as the target; reflection ignores that argument for a
            // static field. Equal ids end up in the set once.
            int configFileId = (Integer) field.get(ConfigFileIdDefineList.class);
            FileLog.logInfo("ConfigFileAnnotationProcessor", "_publishConfigFile: configFileId = " + configFileId);
            set.add(configFileId);
        }
    }


    private static boolean isIntField(Field field) {
        return field.getType() == int.class || field.getType() == Integer.class;
    }
}
