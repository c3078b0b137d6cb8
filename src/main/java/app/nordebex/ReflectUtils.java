/*
 * Static reflection helpers. They collect every interface a class implements across its superclass
 * chain and its super-interfaces, cut a dotted name down to its last segment, and post a Runnable
 * to the main-thread Handler held in a hidden ActivityThread field. ActivityHijack uses the
 * interface list as the type list when it builds its dynamic proxies.
 */
package app.nordebex;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 反射相关工具类
 */
public final class ReflectUtils {

    /**
     * 查找算法--查找所有的接口
     */
    public static List<Class<?>> getAllInterfaces(Class<?> cls) {
        if (cls == null) {
            // Null input gives null rather than an empty list, so callers check for null.
            return null;
        }
        // LinkedHashSet keeps the order in which interfaces are found and drops repeats.
        LinkedHashSet<Class<?>> interfacesFound = new LinkedHashSet<>();
        collectInterfaces(cls, interfacesFound);
        return new ArrayList<>(interfacesFound);
    }

    /**
     * 递归查找接口
     */
    private static void collectInterfaces(Class<?> cls, HashSet<Class<?>> interfacesFound) {
        Class<?> tempClass = cls;
        while (tempClass != null) {
            final Class<?>[] interfaces = tempClass.getInterfaces();
            for (final Class<?> i : interfaces) {
                // add() returns false for an interface already seen, so each one is walked into
                // only once, even in diamond-shaped hierarchies.
                if (interfacesFound.add(i)) {
                    collectInterfaces(i, interfacesFound);
                }
            }
            // Move up the superclass chain
            tempClass = tempClass.getSuperclass();
        }
    }

    /**
     * 获取简单类名
     */
    public static String getSimpleName(String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            return "";
        }
        if (pageName.contains(".")) {
            int index = pageName.lastIndexOf(".");
            // For "a.b.Foo" the last dot is at index 3, which is below 6, so "Foo" is returned;
            // for "a.b." the dot is the last character, so the whole string comes back unchanged.
            if (index < pageName.length() - 1) {
                return pageName.substring(index + 1);
            }
        }
        return pageName;
    }

    /**
     * 通过 ActivityThread 的主线程 Handler 延迟执行
     */
    public static void postToMainThreadDelayed(@NonNull Runnable r, long delayMillis) {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Field mainThreadHandlerField = activityThread.getDeclaredField("sMainThreadHandler");
            mainThreadHandlerField.setAccessible(true);
            // The field is static, so it is read with a null receiver.
            Handler mainThreadHandler = (Handler) mainThreadHandlerField.get(null);
            mainThreadHandler.postDelayed(r, delayMillis);
        } catch (Exception e) {
            // Any reflection failure is only printed, and the Runnable is then never run.
            e.printStackTrace();
        }
    }

}
