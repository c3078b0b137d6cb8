/*
 * Replaces the notification service that Toast uses with a dynamic proxy backed by
 * ToastInvocationHandler, on platform versions below API 26. It fetches the current service
 * through NotificationManager's hidden getService method, wraps it, and writes the proxy into
 * Toast's sService field. Any reflection failure is logged; since the field write is the last
 * step, the toast path then stays unchanged.
 */
package toast;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ToastServiceHook {

    private static final String tag = Toast.class.getSimpleName();

    public static void hookToastService(Context context) {
        // API 26 and above return at once without any change.
        if (Build.VERSION.SDK_INT >= 26) {
            return;
        }
        try {
            NotificationManager manager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);

            // 获取原本的sService对象
            Method getService = NotificationManager.class.getDeclaredMethod("getService");

            getService.setAccessible(true);
            Object originService = getService.invoke(manager);

            final Class iNotificationClass = Class.forName("android.app.INotificationManager");

            // 创建动态代理对象
            Object proxy = Proxy.newProxyInstance(
                    context.getClass().getClassLoader(),
                    new Class[]{iNotificationClass},
                    new ToastInvocationHandler(originService)
            );

            // 把创建的动态代理对象塞回到 Toast 类的 sService 中
            Field sService = Toast.class.getDeclaredField("sService");
            sService.setAccessible(true);
            // sService is static, so Field.set ignores the manager argument, and the proxy
            // replaces the service for every Toast in the process.
            sService.set(manager, proxy);
        } catch (Throwable e) {
            FileLog.logError(tag, e.getLocalizedMessage());
        }
    }

}
