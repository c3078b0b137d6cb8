/*
 * Turns Activity resume and pause, plus activity destroy and startActivity on the older path, into
 * ActivityCallback calls. The constructor fetches the current ActivityThread through reflection.
 * install() then picks a path: below API 26 it swaps the process's ActivityManagerNative default
 * object for a java.lang.reflect.Proxy whose handler is this class, and on API 26 and later it
 * registers Application lifecycle callbacks. On the proxy path, invoke() inspects each call by
 * method name, tells the listener, and forwards the call to the saved original in target. For
 * resume and pause, the IBinder token among the arguments is turned back into an Activity through
 * ActivityThread.getActivity.
 */
package app.nordebex.hook;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

import app.AppContext;
import app.nordebex.ReflectUtils;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Hook {@link Activity} 生命周期
 */
final class ActivityHijack implements InvocationHandler {
    
    private Class<?> activityThreadClass;

    /**
     * Stays null if the constructor's reflection fails; notifyActivity then fails inside its own
     * try and reports nothing.
     */
    private Object activityThread;

    @NonNull
    private ActivityCallback listener;

    /**
     * resumedCode and pausedCode are only local tags that tell notifyActivity which listener
     * method to call.
     */
    private static int resumedCode = 100;

    private static int pausedCode = 101;

    /**
     * The real manager object that every proxied call is forwarded to; it stays null until
     * hookActivityManager finds one.
     */
    private Object target;

    @SuppressLint("PrivateApi")
    ActivityHijack(@NonNull ActivityCallback listener) {
        this.listener = listener;
        Class<?> activityThreadClass;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            this.activityThreadClass = activityThreadClass;
            Method m = activityThreadClass.getDeclaredMethod("currentActivityThread");
            m.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver.
            activityThread = m.invoke(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void install() {
        // VERSION_CODES.O is API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            hookActivityManager();
        } else {
            hookActivityLifecycle();
        }
    }

    /**
     * Hook - Activity 生命周期
     */
    private void hookActivityLifecycle() {
        // AppContext.context must already be set, and its application context must be an
        // Application, or this cast fails.
        Application application = (Application) AppContext.context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only resume and pause are forwarded on this path; onActivityDestroyed and
                // onStartActivity are never called from here.
                listener.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                listener.onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Hook - ActivityManager
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private void hookActivityManager() {

        try {
            Class<?> activityManagerClazz = Class.forName("android.app.ActivityManagerNative");
            Object gDefaultObject = null;
            Field gDefaultField = null;
            try {
                // Looks for a static field named gDefault first; if that field is absent, the
                // value is taken from getDefault() instead, and gDefaultField stays null.
                gDefaultField = activityManagerClazz.getDeclaredField("gDefault");
                gDefaultField.setAccessible(true);
                gDefaultObject = gDefaultField.get(null);
            } catch (NoSuchFieldException e) {
                try {
                    Method getDefaultMethod = activityManagerClazz.getDeclaredMethod("getDefault");
                    getDefaultMethod.setAccessible(true);
                    gDefaultObject = getDefaultMethod.invoke(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (gDefaultObject == null) {
                FileLog.logError("ActivityHijack", "ActivityHijack.gDefaultObject == null");
                return;
            } else {
                // Two layouts are handled: the value is the manager itself, or it is an
                // android.util.Singleton that holds the manager in mInstance.
                if (activityManagerClazz.isInstance(gDefaultObject)) {
                    setTarget(gDefaultObject);
                    Class<?> proxyClazz = gDefaultObject.getClass();
                    // 获取所有的接口
                    List<Class<?>> allInterfaces = ReflectUtils.getAllInterfaces(proxyClazz);
                    // The proxy implements every interface of the real object's runtime class, so
                    // calls made through any of those interfaces reach invoke().
                    Class<?>[] classes = allInterfaces != null && allInterfaces.size() > 0
                            ? allInterfaces.toArray(new Class<?>[allInterfaces.size()])
                            : new Class<?>[0];
                    Object newGDefaultObject =
                            Proxy.newProxyInstance(proxyClazz.getClassLoader(), classes, this);
                    // When the object came from getDefault(), there is no field to write, so the
                    // proxy built above is not put in place.
                    if (gDefaultField != null) {
                        gDefaultField.set(null, newGDefaultObject);
                    }
                } else {
                    Class<?> singletonClazz = Class.forName("android.util.Singleton");
                    if (singletonClazz.isInstance(gDefaultObject)) {
                        Field mInstanceField = singletonClazz.getDeclaredField("mInstance");
                        mInstanceField.setAccessible(true);
                        Object mInstanceObject = mInstanceField.get(gDefaultObject);
                        // If the Singleton has not created its instance yet, nothing is hooked.
                        if (mInstanceObject == null) {
                            return;
                        }
                        // 获取所有的接口
                        setTarget(mInstanceObject);
                        List<Class<?>> allInterfaces =
                                ReflectUtils.getAllInterfaces(mInstanceObject.getClass());
                        Class<?>[] classes = allInterfaces != null && allInterfaces.size() > 0
                                ? allInterfaces.toArray(new Class<?>[allInterfaces.size()])
                                : new Class<?>[0];
                        Object newInstanceObject = Proxy.newProxyInstance(
                                mInstanceObject.getClass().getClassLoader(), classes, this);
                        // Replaces the cached instance inside the Singleton, so later lookups
                        // through it get the proxy rather than the real object.
                        mInstanceField.set(gDefaultObject, newInstanceObject);
                    }
                }
            }
        } catch (Exception e) {
            // Reflection failures are only printed; install() still returns normally.
            e.printStackTrace();
        }
    }

    private void setTarget(Object target) {
        this.target = target;
    }

    /**
     * Every call on the proxy passes through here. The listener is told first, then the call goes
     * to target. An exception from the real call reaches the caller; if anything else throws,
     * the call is made once more, and its failure is passed on to the caller.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        try {
            final String methodName = method.getName();
            // For example, a call to activityPaused(token) leads to notifyActivity(101, args),
            // then to listener.onActivityPaused(activity), and only after that is the real method
            // invoked.
            if ("activityResumed".equals(methodName)) {
                FileLog.logInfo("ActivityHijack", "ActivityHijack.activityResumed");
                notifyActivity(resumedCode, args);
            } else if ("activityPaused".equals(methodName)) {
                FileLog.logInfo("ActivityHijack", "ActivityHijack.activityPaused");
                notifyActivity(pausedCode, args);
            } else if ("activityDestroyed".equals(methodName)) {
                FileLog.logInfo("ActivityHijack", "ActivityHijack.activityDestroyed");
                // No Activity is passed here; the listener only learns that some activity was
                // destroyed.
                listener.onActivityDestroyed();
            } else if ("startActivity".equals(methodName)) {
                FileLog.logInfo("ActivityHijack", "ActivityHijack.startActivity");
                listener.onStartActivity(args);
            }

            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwrapping means the caller gets the real method's own exception type instead of the
            // reflection wrapper.
            throw e.getCause();
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.logError("ActivityHijack", "ActivityHijack.invoke crash e1 = " + e.getMessage());
            // A listener that throws before the real call also lands here, so in that case this is
            // the first and only real call, not a repeat.
            try {
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (Exception ex) {
                FileLog.logError("ActivityHijack",
                        "ActivityHijack.invoke crash e2 = " + ex.getMessage());
                throw ex instanceof InvocationTargetException ? ex.getCause() : ex;
            }
        }

    }


    private void notifyActivity(int operationCode, Object[] args) {
        // Without an IBinder among the arguments, no listener is notified.
        IBinder binder = extractBinder(args);
        if (binder == null) {
            return;
        }
        try {
            // ActivityThread.getActivity(IBinder) maps the activity token back to the Activity
            // object, which is then handed to the listener.
            Method m = activityThreadClass.getDeclaredMethod("getActivity", IBinder.class);
            m.setAccessible(true);
            Activity activity = (Activity) m.invoke(activityThread, binder);
            if (operationCode == resumedCode) {
                listener.onActivityResumed(activity);
            } else if (operationCode == pausedCode) {
                listener.onActivityPaused(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first non-null argument that is an IBinder; null or empty args give null.
     */
    private IBinder extractBinder(Object[] args) {
        if (args == null || args.length <= 0) {
            return null;
        }
        for (Object arg : args) {
            if (arg == null) {
                continue;
            }
            if (IBinder.class.isInstance(arg)) {
                return ((IBinder) arg);
            }
        }
        return null;
    }

}
