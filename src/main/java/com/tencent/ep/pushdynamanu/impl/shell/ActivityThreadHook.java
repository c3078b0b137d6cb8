/*
 * Installs a Handler.Callback on the main thread's ActivityThread handler. Before each
 * broadcast-receiver or service-creation message is dispatched, the callback checks the component
 * class named in the message with Class.forName. When that class cannot be loaded, the failure is
 * reported and the message's component info is rewritten in place to ShellReceiver or
 * ShellService. The message is then handed on to the system handler. install is the entry point,
 * and receiverCode and createServiceCode are shared static state that the callback compares each
 * message's what against.
 */
package com.tencent.ep.pushdynamanu.impl.shell;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.Logger;

import app.push.dynamic.PushDynaManuMgr;
import app.push.dynamic.PushQualityMonitor;

public class ActivityThreadHook {

    /**
     * Fallback message codes, used until hookActivityThread reads the handler's RECEIVER and
     * CREATE_SERVICE constants; if that read fails they keep these values.
     */
    private static int receiverCode = 113;
    private static int createServiceCode = 114;

    /**
     * Any Throwable is reported rather than thrown, so a failed hook leaves the app running with
     * normal message dispatch.
     */
    public static void install(Context context) {
        try {
            hookActivityThread(context);
        } catch (Throwable throwable) {
            PushDynaManuMgr.getInstance().reportException(throwable);
        }
    }

    private static void hookActivityThread(Context context) {
        try {

            // 首先，获取当前的ActivityThread
            Object activityThread;

            // 高版本读取静态字段，低版本调用静态方法
            if (Build.VERSION.SDK_INT > 17) {
                activityThread = Reflection.getStaticFieldValue("android.app.ActivityThread", "sCurrentActivityThread");
            } else {
                activityThread = Reflection.invokeStaticMethod("android.app.ActivityThread", "currentActivityThread");
            }

            // 获取主线程的mH成员变量
            Handler mHGetField = (Handler) Reflection.getFieldValue(activityThread, "mH");
            // 设置消息拦截
            Reflection.setFieldValue(Handler.class, mHGetField, "mCallback",
                    new HandlerHooker(mHGetField));
            // These reads happen after the callback is installed. If a field is absent,
            // getFieldValue returns null, the int cast throws, and the catch reports it while the
            // hook stays in place with the default codes.
            receiverCode = (int) Reflection.getFieldValue(mHGetField, "RECEIVER");
            createServiceCode = (int) Reflection.getFieldValue(mHGetField, "CREATE_SERVICE");
        } catch (Throwable throwable) {
            PushDynaManuMgr.getInstance().reportException(throwable);
        }
    }

    public static class HandlerHooker implements Handler.Callback {

        /**
         * Holds the handler itself, not a previous callback; handleMessage calls its handleMessage
         * to run the system's normal processing.
         */
        Handler originalCallback;

        public HandlerHooker(Handler originCallback) {
            this.originalCallback = originCallback;
        }

        /**
         * message.obj is the receiver record, and its info and intent fields are read from its
         * runtime class. The ActivityInfo and Intent are edited in place, so the system handler
         * that runs next creates ShellReceiver instead of the unloadable class. A null obj throws
         * here, and handleMessage reports it.
         */
        private void redirectReceiver(Message message) {
            Object mH =  message.obj;
            Logger.i("HookHelper", mH.toString());
            ActivityInfo activityInfo = (ActivityInfo)
                    Reflection.getFieldValue(mH, "info");
            Intent intent = (Intent)
                    Reflection.getFieldValue(mH, "intent");
            if (activityInfo != null && activityInfo.name != null) {
                Class<?> clazz = null;
                // Class.forName resolves with this class's defining loader; a failure leaves clazz
                // null and triggers the redirect below.
                try {
                    clazz = Class.forName(activityInfo.name);
                } catch (Throwable throwable) {
                    PushDynaManuMgr.getInstance().reportException(throwable);
                }
                if (clazz == null) {
                    //上报一个类加载失败事件
                    PushQualityMonitor.getInstance().reportClsLoad(activityInfo.name);
                    //将组件信息改为壳组件
                    activityInfo.name = "com.tencent.ep.pushdynamanu.impl.shell.ShellReceiver";
                    // The intent's explicit component is also pointed at the shell, but only when
                    // a package name is available.
                    if (intent != null &&
                            activityInfo.applicationInfo != null &&
                            !TextUtils.isEmpty(activityInfo.applicationInfo.packageName)) {
                        intent.setClassName(activityInfo.applicationInfo.packageName,
                                "com.tencent.ep.pushdynamanu.impl.shell.ShellReceiver");
                    }
                }
            }
        }

        /**
         * Same check as redirectReceiver, applied to service creation; only ServiceInfo.name is
         * rewritten, and no intent is touched.
         */
        private void redirectService(Message message) {
            Object mH =  message.obj;
            Logger.i("HookHelper", mH.toString());
            ServiceInfo activityInfo = (ServiceInfo)
                    Reflection.getFieldValue(mH, "info");
            if (activityInfo != null && activityInfo.name != null) {
                Class<?> clazz = null;
                try {
                    clazz = Class.forName(activityInfo.name);
                } catch (Throwable throwable) {
                    PushDynaManuMgr.getInstance().reportException(throwable);
                }
                if (clazz == null) {
                    //上报一个类加载失败事件
                    PushQualityMonitor.getInstance().reportClsLoad(activityInfo.name);
                    //将组件信息改为壳组件
                    activityInfo.name = "com.tencent.ep.pushdynamanu.impl.shell.ShellService";
                }
            }
        }

        @Override
        public boolean handleMessage(Message message) {
            Logger.i("HookHelper", "HandlerHooker " + message.what);

            final int what = message.what;
            try {
                if (what == receiverCode) {
                    redirectReceiver(message);
                } else if (what == createServiceCode) {
                    redirectService(message);
                }
            } catch (Throwable e) {
                PushDynaManuMgr.getInstance().reportException(e);
            }
            // 将执行权转回去给系统
            try {
                // Dispatches through the handler's own handleMessage; returning true afterwards
                // stops Handler.dispatchMessage from handling the message a second time. Redirect
                // failures are reported above, so this dispatch still happens.
                this.originalCallback.handleMessage(message);
            } catch (Throwable e) {
                PushDynaManuMgr.getInstance().reportException(e);
            }
            return true;
        }
    }
}
