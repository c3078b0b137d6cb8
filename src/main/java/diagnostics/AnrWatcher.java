/*
 * Detects ANRs in this app's processes by watching the system ANR trace directory. When the trace
 * file is closed after writing, a background handler polls ActivityManager's error-state list for
 * a NOT_RESPONDING entry. The entry must match one of four fixed process names, and each process
 * reports its own counter. The file observer posts message 1, which restarts polling. Each
 * unmatched check posts message 2 after 50 ms, and message 2 stops re-checking after 40 polls.
 * Nothing is watched until startWatching is called on the singleton.
 */
package diagnostics;

import android.app.ActivityManager;
import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import app.AppContext;
import app.report2.SoftUseUploadController;

/**
 * ANR 监听
 */
public class AnrWatcher {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public volatile static AnrWatcher instance;
    Handler handler;
    FileObserver observer;
    /**
     * Read and written only on the handler thread, so it needs no lock.
     */
    int pollCount = 0;
    String traceFileName = null;
    String traceDir = null;

    public static AnrWatcher getInstance() {
        if (instance == null) {
            synchronized (AnrWatcher.class) {
                if (instance == null) {
                    instance = new AnrWatcher();
                }
            }
        }
        return instance;
    }

    AnrWatcher() {
        HandlerThread handlerThread = new HandlerThread("ANRHandlerThread");
        handlerThread.start();
        // Polling runs on its own HandlerThread, so the checks and 50 ms delays never block the
        // thread that triggered them.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        pollCount = 0;
                        checkAnrState();
                        break;

                    case 2:
                        // Drops any other pending poll, so only one poll chain runs at a time.
                        removeMessages(2);
                        pollCount++;
                        // 40 polls spaced 50 ms apart give roughly a 2-second window after each
                        // trace write, plus the time each check takes.
                        if (pollCount < 40) {
                            checkAnrState();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        String value = getSystemProperty("dalvik.vm.stack-trace-file");
        if (value != null && value.length() > 0) {
            // Example: "/data/anr/traces.txt" splits into the directory "/data/anr" and the name
            // "traces.txt".
            int index = value.lastIndexOf(File.separator);
            // The separator must come after position 0. A value with no separator, or only a
            // leading one, keeps the defaults below.
            if (index > 0) {
                String trace = value.substring(index + 1, value.length());
                traceDir = value.substring(0, index);
                traceFileName = value.substring(index + 1, value.length());
            }
        }

        if (traceDir == null || traceDir.length() == 0) {
            traceDir = "/data/anr";
        }

        if (traceFileName == null || traceFileName.length() == 0) {
            traceFileName = "traces.txt";
        }

        observer = new FileObserver(traceDir, FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                // A substring match, so any file in the directory whose name contains the trace
                // name also triggers a check.
                if (path == null || !path.contains(traceFileName)) {
                    return;
                }

                // Each new trace write cancels the current poll chain and starts a fresh one after
                // 10 ms with the count reset.
                handler.removeMessages(1);
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(1, 10);
            }
        };
    }

    private String getSystemProperty(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        String value = "";
        try {
            Class<?> clazz = AppContext.context.getClassLoader().loadClass("android.os.SystemProperties");
            //参数类型
            Class<?>[] paramType = new Class[1];
            paramType[0] = String.class;

            //调用SystemProperties的get方法
            Method get = clazz.getMethod("get", paramType);

            //设置参数值
            Object[] params = new Object[1];
            params[0] = name.trim();
            // get is static, so the receiver passed to invoke is ignored.
            value = (String) get.invoke(clazz, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" for an empty name, a failed lookup or a null result, so callers only need to
        // check the length.
        return value == null ? "" : value;
    }

    public void startWatching() {
        if (observer != null) {
            observer.startWatching();
        }
    }

    private void checkAnrState() {
        try {
            ActivityManager activityManager = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.ProcessErrorStateInfo> errorStates = activityManager.getProcessesInErrorState();
            boolean anrDeliverd = false;
            if (errorStates != null) {
                for (ActivityManager.ProcessErrorStateInfo state : errorStates) {
                    if (state == null) {
                        continue;
                    }

                    // The first matching process reports its counter and ends the scan. Entries in
                    // other conditions or from other processes are skipped.
                    if (state.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        if ("com.tencent.belnonor".equals(state.processName)) {
                            anrDeliverd = true;
                            SoftUseUploadController.reportCount(31164, false);
                            break;
                        } else if ("com.tencent.belnonor:webview".equals(state.processName)) {
                            anrDeliverd = true;
                            SoftUseUploadController.reportCount(31165, false);
                            break;
                        } else if ("com.tencent.securedownload.service".equals(state.processName)) {
                            anrDeliverd = true;
                            SoftUseUploadController.reportCount(31166, false);
                            break;
                        } else if ("com.tencent.belnonor.downloadservice".equals(state.processName)) {
                            anrDeliverd = true;
                            SoftUseUploadController.reportCount(31167, false);
                            break;
                        }
                    }
                }
            }

            // With no match, another poll is queued. If a Throwable is thrown, none is queued,
            // which ends polling until the next trace write.
            if (!anrDeliverd) {
                handler.sendEmptyMessageDelayed(2, 50);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
