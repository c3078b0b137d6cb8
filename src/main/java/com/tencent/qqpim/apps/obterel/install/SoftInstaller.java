/*
 * Detects and requests root, installs APK files through a root shell, and opens the system
 * installer for a given file. detectRoot, requestRoot and installSilently each post their work to
 * the normal thread pool and return at once; the latter two report through the InstallCallback
 * given to the constructor, which may be null. detectRoot only records its result in
 * PreferenceStore, which isRootGranted later reads, while isRootAvailable asks RootShell directly,
 * so the two can differ. openApk needs no root.
 */
package com.tencent.qqpim.apps.obterel.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rootexec.shell.core.CommandResult;
import com.rootexec.shell.core.RootShell;
import com.rootexec.shell.core.Shell;
import com.rootexec.shell.core.ShellFactory;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.securedownload.sdk.util.PreferenceStore;

import java.io.File;

/**
 * 安装器
 * <p/>
 * Root过程分三步：检测、申请、安装
 * <p/>
 * 1. 检测。利用SharedPreferences存储Root状态(异步)
 * <p/>
 * 2. 申请。申请Root权限，结果通过回调通知
 * <p/>
 * 3. 安装。如果Root可用，自动进行Root安装，否则唤起系统安装包管理器
 * <p/>
 * 
 */
public class SoftInstaller {

    private InstallCallback callback;

    public SoftInstaller(InstallCallback callback) {
        this.callback = callback;
    }

    private static final String[] ROOT_PATHS = new String[] { "/system/bin/su", "/system/xbin/su", "/sbin/su" };

    /**
     * Reads the flag detectRoot stores; false when nothing has been stored yet.
     */
    public static boolean isRootGranted() {
        return PreferenceStore.getInstance().getBoolean("W_S_H_R", false);
    }

    public static void detectRoot() {
        ThreadPoolManager.getInstance().postNormal(new Runnable() {

            @Override
            public void run() {
                boolean hasRoot = false;
                Shell sh = ShellFactory.getShell();
                // All three paths are checked without stopping early; the flag is written true for
                // each match, and false only after no path matched.
                for (String path : ROOT_PATHS) {
                    if (new File(path).exists()) {
                        CommandResult r = sh.run("ls -l " + path);
                        if (r.isSuccess()) {
                            String out = r.getOutput();
                            // ls -l output starts with the mode string, e.g. "-rwsr-xr-x": index 0
                            // '-' means a regular file, index 3 is the owner execute bit and index
                            // 6 the group execute bit, where 's' marks setuid or setgid. The
                            // length check keeps these indexes in range.
                            if (!TextUtils.isEmpty(out)) {
                                // 检查su文件是否带有setuid或可执行权限
                                if (out.length() > 10 && out.charAt(0) == '-' && (out.charAt(3) == 's' || out.charAt(6) == 's' || out.charAt(3) == 'x' || out.charAt(6) == 'x')) {
                                    hasRoot = true;
                                    PreferenceStore.getInstance().putBoolean("W_S_H_R", true);
                                }
                            }
                        }
                    }
                }
                if (!hasRoot) {
                    PreferenceStore.getInstance().putBoolean("W_S_H_R", false);
                }
            }
        });
    }

    public static boolean isRootAvailable() {
        return RootShell.getInstance().hasRoot();
    }

    /**
     * 申请Root权限
     */
    public void requestRoot() {
        ThreadPoolManager.getInstance().postNormal(new Runnable() {

            @Override
            public void run() {
                if (RootShell.getInstance().requestRoot(true)) {
                    if (callback != null) {
                        callback.onRootGranted();
                    }
                } else {
                    if (callback != null) {
                        callback.onRootDenied();
                    }
                }
            }
        });
    }

    /**
     * 静默安装
     *
     * @param packageName 安装包名
     * @param filePath 安装包路径
     */
    public void installSilently(final String packageName, final String filePath) {
        ThreadPoolManager.getInstance().postNormal(new Runnable() {

            @Override
            public void run() {
                // 对路径加引号，防止shell注入
                String quotedPath = "'" + String.valueOf(filePath).replace("'", "'\\''") + "'";
                // pm install -r replaces an installed package of the same name, and the
                // LD_LIBRARY_PATH prefix sets the library search path for that one command. A path
                // such as a'b is appended as 'a'\''b'.
                CommandResult r = RootShell.getInstance().run("LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r " + quotedPath);
                Integer i = r.getExitCode();
                // Only exit code 0 counts as success; the callback receives the packageName
                // argument, not the file path.
                if (i == 0) {
                    if (callback != null) {
                        callback.onInstallSuccess2(packageName);
                    }
                } else {
                    if (callback != null) {
                        callback.onInstallFail(packageName);
                    }
                }
            }
        });
    }

    /**
     * 跳转系统安装界面
     */
    public static void openApk(Context context, String filePath) {
        Intent i = buildOpenIntent(filePath);
        if (i != null) {
            // startActivity failures, e.g. no activity able to handle the package type, are caught
            // and printed.
            try {
                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static Intent buildOpenIntent(String path) {
        Intent intent = null;

        // An empty or null path, or a file that is missing, not a regular file or zero bytes long,
        // yields null, and openApk then does nothing.
        if (!TextUtils.isEmpty(path)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 判断文件是否存在
            File file = new File(path);
            if (file != null && file.exists() && file.isFile() && file.length() > 0) {
                intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
            } else {
                intent = null;
            }
        }

        return intent;
    }


}
