/*
 * Loads the vendor push dex on a dedicated handler thread and then starts vendor push through
 * ManuPushManager. init posts message 2, which checks the stored dex name and version, loads the
 * local jar (renaming it first if configured) or falls back to a download. After a successful
 * local start it schedules message 1 three minutes later, an update check that only saves a newer
 * file. notifyReady marks loading finished and drains the static listener list that the proxy
 * receiver and service wait on. loadResult keeps the outcome code, and initOnActivity defers
 * first-activity setup until a load reports success.
 */
package com.tencent.tmf.push.impl.dynamic;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.tmf.push.api.dynamic.DynamicLoadConfig;
import com.tencent.tmf.push.api.dynamic.IDynamicDownloader;
import com.tencent.tmf.push.api.dynamic.IDynamicLoadCallback;
import com.tencent.tmf.push.impl.ManuPushManager;
import com.tencent.tmf.push.impl.ManuTypeDetector;
import com.tencent.tmf.push.util.FileHashUtil;

import java.io.File;
import java.util.ArrayList;

import channel.ChannelConstants;
import support.DexFileHelper;
import support.DexLoader;
import support.ErrorLogger;

/**
 * dex加载类
 */

public class DynamicLoader {
    private Application application;
    /**
     * Set after the channel 3 path or after any loadDex call, whether or not the load succeeded.
     */
    private static boolean manuPushLoaded;
    private DynamicLoadConfig loadConfig;
    private IDynamicLoadCallback loadCallback;
    /**
     * 0 on a successful load; otherwise it records why loading did not happen: -100 no stored
     * name, -99 missing or empty file, -98 failed validation, -97 DexLoader error, -95 rename
     * failure.
     */
    private static int loadResult;
    /**
     * Becomes true on the first notifyReady and is never reset, so isLoading reports false from
     * then on, even if the dex later fails to load.
     */
    private static boolean loadFinished;
    private static boolean dynamicEnabled = true;

    /**
     * Listeners wait here until the next notifyReady, which calls them in order and then clears
     * the list, so each one fires at most once.
     */
    private static final ArrayList<DynamicReadyListener> readyListeners = new ArrayList<>();

    private Handler handler;

    private static class DynamicLoaderHolder {
        private static DynamicLoader instance = new DynamicLoader();
    }

    private DynamicLoader() {
        HandlerThread handlerThread = new HandlerThread("TMF_PUSH_DYNAMIC");
        handlerThread.start();

        // Both messages run on the TMF_PUSH_DYNAMIC thread. Removing pending copies first means
        // repeated posts of the same message collapse into a single run.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    handler.removeMessages(1);
                    downloadDex(false);
                } else if (msg.what == 2) {
                    handler.removeMessages(2);
                    //首次加载
                    int channelType = ManuTypeDetector.getInstance().getType();
                    // A channel type outside 1 to 4 ends the first load here, so notifyReady is
                    // never called and isLoading keeps returning true.
                    if (channelType <= 0 || channelType >= 5) {
                        return;
                    }

                    loadDexForChannel(channelType);
                    // checkUpgrade runs after the local load attempt on the same thread, even when
                    // loadDexForChannel took a download path.
                    ManuPushManager.getInstance().checkUpgrade();
                }
            }
        };
    }

    public static DynamicLoader getInstance() {
        return DynamicLoaderHolder.instance;
    }

    public boolean isLoading() {
        return !loadFinished;
    }

    public int getLoadResult() {
        return loadResult;
    }

    public void addReadyListener(DynamicReadyListener listener) {
        readyListeners.add(listener);
    }

    public void init(Application application, DynamicLoadConfig loadConfig) {
        this.application = application;
        this.loadConfig = loadConfig;
        // A null config or disabled dynamic mode clears the static flag, which turns
        // initOnActivity into a no-op from then on.
        if (loadConfig == null || !loadConfig.getDynamicEnabled()) {
            dynamicEnabled = false;
            return;
        }

        //开始首次加载
        if (!manuPushLoaded) {
            handler.sendEmptyMessage(2);
        }
    }

    public void initOnActivity(final Activity activity) {
        if (!dynamicEnabled) {
            return;
        }

        synchronized (this) {
            // While vendor push is not loaded, the activity is captured in a callback that runs
            // initFirstActivity once a load reports success. Each call replaces loadCallback, so
            // only the latest activity is kept.
            if (!manuPushLoaded) {
                loadCallback = new IDynamicLoadCallback() {
                    @Override
                    public void onResult(int result) {
                        ManuPushManager.getInstance().initFirstActivity(activity);
                    }
                };
                return;
            }
        }
        ManuPushManager.getInstance().initFirstActivity(activity);

    }


    // 加载本地dex
    private void loadDexForChannel(int channelType) {

        // loadResult keeps its initial 0 on this path, and notifyReady is not called here.
        if (channelType == 3) {//oppo不加载dex
            ManuPushManager.getInstance().initManuPush(application);
            synchronized (this) {
                if (null != loadCallback) {
                    loadCallback.onResult(0);
                }
                manuPushLoaded = true;
            }
            return;
        }
        // 上次保存的dex文件名
        String latestDex = DynamicConfig.getInstance().getLastDexName();

        // No stored name means nothing has been downloaded yet. Listeners hear -100 first, then a
        // download runs with showResult true, so the new file is loaded as soon as it is verified.
        if (TextUtils.isEmpty(latestDex)) {
            loadResult = -100;
            notifyReady(loadResult);

            downloadDex(true);
            return;
        }

        File jar = new File(loadConfig.getJarPath(), latestDex);
        if (jar.exists() && jar.length() > 0) {
            if (isDexValid(jar, channelType)) {
                if (loadConfig.needRenameDex()) {
                    renameDex(latestDex, jar);
                } else {
                    loadDex(jar);
                }

                // loadResult here is whatever loadDex or renameDex just set. Only this path
                // schedules the delayed update check of message 1.
                notifyReady(loadResult);

                //3分钟后检查更新
                handler.sendEmptyMessageDelayed(1, 3 * 60 * 1000);
            } else {
                loadResult = -98;
                notifyReady(loadResult);

                downloadDex(true);
            }
        } else {
            // The file is missing or empty. Both stored records are cleared before listeners hear
            // -99 and a fresh download starts.
            loadResult = -99;
            //dex文件不存在时清除记录
            DynamicConfig.getInstance().setLastDexName("");
            DynamicConfig.getInstance().setLastDexVersion("");
            notifyReady(loadResult);

            downloadDex(true);
        }
    }

    // 校验dex版本首位与渠道码一致，版本号无法解析时按文件名前缀校验
    private boolean isDexValid(File file, int channelType) {

        // Validity means the first character of the stored version, read as an integer, equals
        // this channel's code. For example, with a channel code of 2, a stored version starting
        // with 2 passes and one starting with 3 fails.
        int channelCode = ChannelConstants.channelCodes[channelType - 1];

        String dexVersion = DynamicConfig.getInstance().getLastDexVersion();
        // An empty stored version always fails, which sends the caller down the -98 download path.
        if (!TextUtils.isEmpty(dexVersion)) {
            try {
                int oldCode = Integer.parseInt(dexVersion.substring(0, 1));
                if (channelCode != oldCode) {
                    return false;
                }
            } catch (Throwable e) {
                // If the first character does not parse as an integer, the check falls back to the
                // file name prefix TMF-push-<vendor>-<code>, using the vendor list below indexed
                // by channelType - 1.
                ErrorLogger.report(e);
                String[] channelNames = new String[]{
                        "huawei",
                        "xiaomi",
                        "oppo",
                        "vivo",
                };

                String dexName = "TMF-push-" + channelNames[channelType - 1] + "-" + channelCode;
                if (!file.getName().startsWith(dexName)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    // 下载dex
    private void downloadDex(final boolean showResult) {
        // showResult true is the first-load path. A verified file is loaded at once, and failures
        // reach the config callback as -998 (MD5 mismatch), -999 (download failed) or the
        // manager's -1000. With false, the update check only stores a verified file for the next
        // start, and every result stays silent.
        DynamicDownloadManager.getInstance().requestDownload(
                loadConfig.getDownloader(),
                new IDynamicDownloader.IDownloadCallback() {
                    @Override
                    public void onSuccess(File file, String moduleMd5, String fileName, String dexVersion) {
                        String realMd5 = FileHashUtil.computeMd5(file);

                        // The file is recorded and saved only when its computed MD5 equals the one
                        // the server sent. The name and version are stored first, so the next
                        // start looks for this file.
                        if (moduleMd5.equals(realMd5)) {
                            DynamicConfig.getInstance().setLastDexName(fileName);
                            DynamicConfig.getInstance().setLastDexVersion(dexVersion);
                            DexFileHelper.saveDex(loadConfig.getJarPath(), file);
                            if (showResult) {
                                loadDex(file);
                            }

                        } else {
                            if (showResult) {
                                if (loadConfig.getCallback() != null) {
                                    loadConfig.getCallback().onResult(-998);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        if (showResult) {
                            if (loadConfig.getCallback() != null) {
                                loadConfig.getCallback().onResult(-999);
                            }
                        }
                    }
                },
                new IDynamicLoadCallback() {
                    @Override
                    public void onResult(int result) {
                        if (showResult) {
                            if (loadConfig.getCallback() != null) {
                                loadConfig.getCallback().onResult(result);
                            }
                        }
                    }
                }
        );
    }

    //加载dex
    private void loadDex(File outputJar) {
        // DexLoader returning 0 is the only case that initialises vendor push and runs the stored
        // activity callback. Any other value becomes loadResult -97, and either way the config
        // callback receives the raw return value.
        int ret = DexLoader.load(application.getApplicationContext(), outputJar);

        if (ret == 0) {
            ManuPushManager.getInstance().initManuPush(application);

            synchronized (this) {
                if (null != loadCallback) {
                    loadCallback.onResult(ret);
                }
                manuPushLoaded = true;
            }
            loadResult = 0;
        } else {
            loadResult = -97;
        }

        manuPushLoaded = true;

        if (loadConfig.getCallback() != null) {
            loadConfig.getCallback().onResult(ret);
        }
    }

    /**
     * Every caller runs from message 2, so listeners are invoked on the loader's handler thread.
     */
    private void notifyReady(int result) {
        loadFinished = true;

        if (readyListeners.size() > 0) {
            for (int i = 0; i < readyListeners.size(); ++i) {
                readyListeners.get(i).onReady(result);
            }
            readyListeners.clear();
        }
    }

    /**
     * 以附加时间戳的新文件名重命名dex后加载
     *
     * @param dexName 原始dex文件名
     * @param source  原始dex文件
     */
    private void renameDex(String dexName, File source) {
        try {
            File dest;
            // Drops the last four characters, the .jar extension. If the rest ends with the stored
            // version, a dash and the current seconds T are appended, so name-v1.jar with version
            // v1 becomes name-v1-T.jar. Otherwise the last ten characters are replaced by T, which
            // swaps an earlier ten-digit stamp for a new one.
            String jarPath = dexName.substring(0, dexName.length() - 4);
            if (jarPath.endsWith(DynamicConfig.getInstance().getLastDexVersion())) {
                dexName = jarPath + "-" + (System.currentTimeMillis() / 1000) + ".jar";
            } else {
                String prefix = jarPath.substring(0, jarPath.length() - 10);
                dexName = prefix + (System.currentTimeMillis() / 1000) + ".jar";
            }

            dest = new File(loadConfig.getJarPath(), dexName);
            // After a successful rename the stored name is updated before the file is saved and
            // loaded. A failed rename or any exception leaves loadResult at -95 and sends -992 to
            // the config callback.
            if (source.renameTo(dest)) {
                DynamicConfig.getInstance().setLastDexName(dexName);
                DexFileHelper.saveDex(loadConfig.getJarPath(), dest);
                loadDex(dest);
                return;
            }
        } catch (Throwable e) {
            ErrorLogger.report(e);
        }
        loadResult = -95;

        if (loadConfig.getCallback() != null) {
            loadConfig.getCallback().onResult(-992);
        }

    }

}
