/*
 * Scans the fields of GalroDorId at runtime and registers one observer per annotated int field
 * with a GalroDorApi. registerCloudCmds walks the declared fields, skips those without
 * GalroDorBinding, and hands the rest to _publishGalroDor. That method checks the field type,
 * reads its int id, creates an instance of the annotation's observer class and registers it for
 * pull, push or both according to cmdType. Nothing is cached, so each call creates fresh observers
 * and registers every id again.
 */
package galrodor.annotation;

import androidx.annotation.NonNull;

import galrodor.bridge.GalroDorApi;
import galrodor.observer.PushResultListener;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorId;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.lang.reflect.Field;

/**
 * Registers the observers bound with {@link GalroDorBinding} to the int fields of GalroDorId.
 */
public final class GalroDorAnnotationProcessor {
    /**
     * Walks every declared field of GalroDorId, private ones included. The first exception from
     * any field stops the walk and reaches the caller, so later fields stay unregistered.
     */
    public static void registerCloudCmds(@NonNull final GalroDorApi api)
            throws Exception {
        // getDeclaredFields returns this class's own fields, private ones included, but none
        // inherited from a superclass.
        final Field[] fields = GalroDorId.class.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                if (field != null) {
                    // Made accessible before reading, so _publishGalroDor can read private
                    // constants with field.get.
                    field.setAccessible(true);
                    // Fields without the annotation are only logged as errors and skipped; they
                    // never stop the walk.
                    if (!field.isAnnotationPresent(GalroDorBinding.class)) {
                        FileLog.logError("GalroDorAnnotationProcessor",
                                "GalroDorAnnotationProcessor: field = " + field.getName());
                    } else {
                        final GalroDorBinding annotation = field
                                .getAnnotation(GalroDorBinding.class);
                        FileLog.logInfo("GalroDorAnnotationProcessor",
                                "GalroDorAnnotationProcessor: field = " + field.getName());
                        if (annotation != null) {
                            _publishGalroDor(field, annotation, api);
                        }
                    }
                }
            }
        } else {
            FileLog.logError("GalroDorAnnotationProcessor",
                    "GalroDorAnnotationProcessor: not declared galrodor fields，this is an exception case !!!");
        }
    }

    private static void _publishGalroDor(@NonNull final Field field,
                                         @NonNull final GalroDorBinding annotation,
                                         @NonNull final GalroDorApi api) throws Exception {
        // Fields that are neither int nor Integer are logged and skipped without throwing.
        if (!_isLegalField(field)) {
            FileLog.logError("GalroDorAnnotationProcessor",
                    "_publishGalroDor: is not leagl: " + field.getName());
            return;
        }
        FileLog.logDebug("GalroDorAnnotationProcessor", "_publishGalroDor: is leagl: " + field.getName());

        // A static field ignores the object passed to get; the boxed value is cast to Integer and
        // unboxed to int.
        final int galroDorId = (Integer) field.get(GalroDorId.class);

        final String galroDorType = annotation.cmdType();
        FileLog.logInfo("GalroDorAnnotationProcessor", "_publishGalroDor: galroDorId/galroDorType = "
                + galroDorId + "/" + galroDorType);

        final Class<? extends PushResultListener> obsvClazz = annotation
                .observerClass();

        FileLog.logDebug("GalroDorAnnotationProcessor", "_publishGalroDor: obsvClazz: " + obsvClazz.getCanonicalName());

        // newInstance needs an accessible no-argument constructor; if it fails, the exception
        // propagates out of registerCloudCmds and the fields after this one are not registered.
        final PushResultListener obsv = (PushResultListener) obsvClazz
                .newInstance();

        FileLog.logDebug("GalroDorAnnotationProcessor", "_publishGalroDor: obsv: " + obsv.getClass().getCanonicalName());

        // The same observer instance serves pull and push. pull_type registers pull only and
        // push_type push only. The manufacturer-gated type registers both, but only when
        // PlatformInfo.getManufacturer matches case-insensitively. both_type and any unrecognised
        // value register both, pull first.
        if (galroDorType.equals("both_type")) {
            api.registerPull(galroDorId, obsv);
            api.registerPush(galroDorId, obsv);
        } else if (galroDorType.equals("pull_type")) {
            api.registerPull(galroDorId, obsv);
        } else if (galroDorType.equals("push_type")) {
            api.registerPush(galroDorId, obsv);
        } else if (galroDorType.equals("vivo_type")) {
            // 仅在vivo设备上注册
            if ("vivo".equalsIgnoreCase(PlatformInfo.getManufacturer())) {
                api.registerPull(galroDorId, obsv);
                api.registerPush(galroDorId, obsv);
            }
        } else {
            api.registerPull(galroDorId, obsv);
            api.registerPush(galroDorId, obsv);
        }
    }

    private static boolean _isLegalField(final Field field) {
        // Accepts the primitive and the boxed type, because field.get returns both boxed and the
        // cast on the reading side handles either.
        return (field.getType() == int.class || field.getType() == Integer.class);
    }
}
