/*
 * Wraps an activity window's callback in a dynamic proxy that forwards every call to the original
 * callback. Touch-down, focus-change and back-key-release events go to a WindowEventListener
 * before the original handles them. hookWindow must run before any events arrive, since it
 * captures the original callback that invoke forwards to.
 */
package viewclick;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.annotation.NonNull;

import app.nordebex.ReflectUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

final class WindowCallbackProxy implements InvocationHandler {
    private WindowEventListener listener;
    /**
     * Set by hookWindow and used as the target of every forwarded call.
     */
    private Window.Callback originalCallback;

    WindowCallbackProxy(WindowEventListener listener) {
        this.listener = listener;
    }

    void hookWindow(@NonNull Activity activity) {
        try {
            originalCallback = activity.getWindow().getCallback();
            Class clazz = originalCallback.getClass();
            // The proxy implements every interface the helper returns for the callback's class. If
            // Window.Callback is not among them, the cast below fails and is caught, leaving the
            // window unhooked.
            List<Class<?>> classList = ReflectUtils.getAllInterfaces(clazz);
            Class[] classes;
            if (classList != null && classList.size() > 0) {
                classes = classList.toArray(new Class[classList.size()]);
            } else {
                classes = new Class[0];
            }
            final Object proxy = Proxy.newProxyInstance(clazz.getClassLoader(), classes, this);
            activity.getWindow().setCallback((Window.Callback) proxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The listener runs before the original callback, so on a touch-down the monitor has
        // scanned and set delegates before the activity dispatches the touch.
        try {
            dispatchEvent(method, args);
            method.setAccessible(true);
            return method.invoke(originalCallback, args);
        } catch (InvocationTargetException e) {
            // The original callback's own exception is rethrown unwrapped, as if the window had
            // called it directly.
            throw e.getCause();
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when dispatching throws or forwarding fails before the original callback
            // runs. The call is forwarded once more; an exception from the original propagates.
            try {
                method.setAccessible(true);
                return method.invoke(originalCallback, args);
            } catch (InvocationTargetException e1) {
                throw e1.getCause();
            } catch (Exception e1) {
                e1.printStackTrace();
                throw e1;
            }
        }
    }

    /**
     * Methods other than the three handled ones pass through with no notification.
     */
    private void dispatchEvent(Method method, Object[] args) throws Exception {
        String methodName = method.getName();
        if ("dispatchTouchEvent".equals(methodName)) {
            int idx = findMotionEventIndex(args);
            if (idx < 0) {
                return;
            }
            int action = ((MotionEvent) args[idx]).getAction();
            // Only ACTION_DOWN notifies, once per gesture; moves and ups pass through silently.
            if (action == MotionEvent.ACTION_DOWN && this.listener != null) {
                listener.onTouchDown();
            }
        } else if ("onWindowFocusChanged".equals(methodName)) {
            int idx = findBooleanIndex(args);
            if (idx < 0) {
                return;
            }
            boolean focusGain = (Boolean) args[idx];
            // The listener is notified whenever a Boolean argument is present, on focus gain and
            // loss alike.
            if (this.listener != null) {
                listener.onWindowFocusChanged();
            }
        } else if ("onAttachedToWindow".equals(methodName)) {
        } else if ("dispatchKeyEvent".equals(methodName)) {
            try {
                int idx = findKeyEventIndex(args);
                if (idx < 0) {
                    return;
                }
                KeyEvent keyEvent = (KeyEvent) args[idx];
                // Only the up of a back-key press notifies, so one press notifies once.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    notifyBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void notifyBackPressed() {
        if (listener != null) {
            listener.onBackPressed();
        }
    }

    /**
     * Returns the index of the first MotionEvent argument, or -1 when there are no arguments or
     * none match; the Boolean and KeyEvent finders below follow the same rule.
     */
    private int findMotionEventIndex(Object[] args) {
        if (args == null || args.length <= 0) {
            return -1;
        }
        for (int i = 0; i < args.length; i++) {
            if (MotionEvent.class.isInstance(args[i])) {
                return i;
            }
        }
        return -1;
    }

    private int findBooleanIndex(Object[] args) {
        if (args == null || args.length <= 0) {
            return -1;
        }
        for (int i = 0; i < args.length; i++) {
            if (Boolean.class.isInstance(args[i])) {
                return i;
            }
        }
        return -1;
    }

    private int findKeyEventIndex(Object[] args) {
        if (args == null || args.length <= 0) {
            return -1;
        }
        for (int i = 0; i < args.length; i++) {
            if (KeyEvent.class.isInstance(args[i])) {
                return i;
            }
        }
        return -1;
    }
}
