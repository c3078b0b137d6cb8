/*
 * Proxy handler for the notification service interface. Before forwarding each call to the real
 * service object, it adjusts the toast callback passed to enqueueToast so that failures while
 * showing the toast are caught. It first wraps the callback's mHandler in SafeHandler. If that
 * field cannot be replaced, it swaps mShow for a ShowRunnable instead.
 */
package toast;

import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ToastInvocationHandler implements InvocationHandler {
    private static final String tag = "d";
    private Object target;

    public ToastInvocationHandler(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Every proxied method name is logged at error level, not only enqueueToast.
        Log.e(tag, method.getName());

        // 这里只处理enqueueToast这个方法
        if (method != null && method.getName().equals("enqueueToast")) {
            // The callback is expected as the second argument; calls without it pass through
            // untouched.
            if (args != null && args.length > 1 && args[1].getClass().getName().equals("android.widget.Toast$TN")) {
                Object tn = args[1];
                // 偷梁换柱 mHandler，失败时改为替换 mShow
                try {
                    Field mHandler = tn.getClass().getDeclaredField("mHandler");
                    mHandler.setAccessible(true);
                    mHandler.set(tn, new SafeHandler((Handler) mHandler.get(tn)));
                } catch (Throwable e) {
                    e.printStackTrace();
                    try {
                        Field mShow = tn.getClass().getDeclaredField("mShow");
                        mShow.setAccessible(true);

                        mShow.set(tn, new ShowRunnable(tn));
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        try {
            // Whatever the forwarded call throws is printed, and null is returned in its place.
            return method.invoke(target, args);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

    }

}
