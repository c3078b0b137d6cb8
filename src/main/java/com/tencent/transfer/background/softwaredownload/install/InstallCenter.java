/*
 * Detects and requests root access, and installs APK files either silently through a root shell or
 * through the system installer screen. Root detection runs on a new thread and saves its result in
 * shared preferences under key_system_has_root, which isSystemHasRoot reads back, defaulting to
 * false when nothing has been stored. getRootPermission and installSilence also run on threads of
 * their own and report results only through the IInstallCenterObserver given to the constructor,
 * calling it on those background threads. Both normal-install methods share getInstallIntent,
 * which returns null for an empty path or for a file that is missing, not a regular file or empty;
 * in that case nothing is started.
 */
package com.tencent.transfer.background.softwaredownload.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rootexec.shell.core.CommandResult;
import com.rootexec.shell.core.RootShell;
import com.rootexec.shell.core.Shell;
import com.rootexec.shell.core.ShellFactory;
import com.tencent.transfer.tool.SharePrefUtil;

import java.io.File;

/**
 * 安装中心
 * 
 */
public class InstallCenter {
    /** 观察者 */
    IInstallCenterObserver mObserver;

    /** 可能存在的su路径 */
    final static String[] SROOT_CHECK_LIST = new String[] {
            "/system/bin/su", "/system/xbin/su", "/sbin/su"
    };

    /**
     * 构造方法
     */
    public InstallCenter(final IInstallCenterObserver IInstallCenterObserver) {
        // The observer may be null; every callback site checks for null before notifying.
        this.mObserver = IInstallCenterObserver;
    }

    /**
     * 判断系统是否拥有了root
     * 
     * @return true 有root false 没有
     */
    public static boolean isSystemHasRoot() {
        // Reads only the cached preference and does not probe the device, so it reflects the last
        // completed checkSystemHasRootAsynchronous run.
        return SharePrefUtil.getBoolean("key_system_has_root", false);
    }

    /**
     * 异步线程判断
     */
    public static void checkSystemHasRootAsynchronous() {
        // Returns immediately; isSystemHasRoot sees the new value only after this thread has
        // written it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bReturn = false;
                Shell shell = ShellFactory.getShell();
                // Every listed path is checked without stopping at the first hit. Any qualifying
                // path writes true, and false is written only when none qualified.
                for (String prePath : SROOT_CHECK_LIST) {
                    File file = new File(prePath);
                    if (file.exists()) {
                        CommandResult result = shell.run("ls -l " + prePath);
                        if (result.isSuccess()) {
                            // ls -l output starts with the mode string, e.g. "-rwsr-xr-x": index 0
                            // '-' marks a regular file, index 3 is the owner execute/setuid slot
                            // and index 6 the group slot. The length check of more than 10 keeps
                            // both indexes in range.
                            String strResult = result.getOutput();
                            // 文件权限位中带有 s 或 x 即认为 su 可用
                            if (!TextUtils.isEmpty(strResult) && strResult.length() > 10
                                    && strResult.charAt(0) == '-'
                                    && (strResult.charAt(3) == 's' || strResult.charAt(6) == 's' || strResult.charAt(3) == 'x'
                                            || strResult.charAt(6) == 'x')) {
                                bReturn = true;
                                SharePrefUtil.setBoolean("key_system_has_root", true);
                            }
                        }
                    }
                }

                if (!bReturn) {
                    SharePrefUtil.setBoolean("key_system_has_root", false);
                }
            }
        }).start();
    }

    /**
     * 判断当前应用程序是否拥有root权限
     * 
     * @return true 拥有root权限
     */
    public static boolean isAppHasRootPermission() {
        // Asks RootShell directly instead of reading the cached key_system_has_root value.
        return RootShell.getInstance().hasRoot();
    }

    /**
     * 异步线程去获取 root 权限
     */
    public void getRootPermission() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The boolean from requestRoot(true) decides which of the two observer callbacks
                // fires.
                if (RootShell.getInstance().requestRoot(true)) {
                    // 获取root权限成功
                    if (mObserver != null) {
                        mObserver.notifyGetRootPermissionSuccess();
                    }
                } else {
                    // 获取root权限失败
                    if (mObserver != null) {
                        mObserver.notifyGetRootPermissionFail();
                    }
                }
            }
        }).start();
    }

    /**
     * 异步线程去安装
     * 
     * @param packageName 要安装的包名
     * @param filePath 安装包的路径
     */
    public void installSilence(final String packageName, final String filePath) {
        // packageName is not part of the shell command; it is only passed back to the observer.
        // Success is judged only by an exit code of 0 from the command.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 对路径加单引号，防止shell注入
                String quotedPath = filePath == null ? null : "'" + filePath.replace("'", "'\\''") + "'";
                // 以root身份静默安装
                if (RootShell.getInstance()
                        .run("LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r " + quotedPath)
                        .getExitCode().intValue() == 0) {
                    // 安装成功
                    if (mObserver != null) {
                        mObserver.notifyRootInstallSuccess(packageName);
                    }
                } else {
                    // 安装失败
                    if (mObserver != null) {
                        mObserver.notifyRootInstallFail(packageName);
                    }
                }
            }
        }).start();
    }

    /**
     * 普通安装，需要用户手动操作,需要系统返回
     * 
     * @param activity 发起安装的界面
     * @param requestCode 请求码
     * @param path 安装包路径
     */
    public static void installNormalNeedResult(final Activity activity, final int requestCode, final String path) {
        // 1.获取跳转的intent
        Intent intent = getInstallIntent(path);
        if (intent != null) {
            // Clears the NEW_TASK flag that getInstallIntent added, so the installer opens in the
            // caller's task and startActivityForResult can deliver its result to this activity.
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            // A failure to start, such as no activity handling the intent, is only printed, so the
            // caller gets no error.
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 普通安装，需要用户手动操作
     * 
     * @param context 上下文
     * @param path 安装包路径
     */
    public static void installNormal(Context context, String path) {
        // 1.获取跳转的intent
        Intent intent = getInstallIntent(path);
        if (intent != null) {
            // Throwable is caught here, so errors as well as exceptions are only printed.
            try {
                context.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取跳转的intent
     * 
     * @param path 跳转的路径
     * @return 安装用的intent，路径无效时为null
     */
    private static Intent getInstallIntent(String path) {
        Intent intent = null;
        if (!TextUtils.isEmpty(path)) {
            intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets installNormal start the installer from a non-Activity Context;
            // installNormalNeedResult removes the flag again.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File file = new File(path);
            if (file.exists() && file.isFile() && file.length() > 0) {
                intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
            } else {
                intent = null;
            }
        }
        return intent;
    }
}
