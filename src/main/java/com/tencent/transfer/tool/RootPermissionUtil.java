/*
 * Keeps two root-related answers in SharePrefUtil: whether the device has a usable su binary and
 * whether this app was granted root. checkSystemHasRootAsync probes the paths in SROOT_CHECK_LIST
 * on a new thread and stores KEY_SYSTEM_HAS_ROOT, which isSystemHasRoot only reads back, so a read
 * before the probe finishes sees the earlier stored value or the default false.
 * isAppHasRootPermission asks RootShell only while KEY_ASK_FOR_SILENT_INSTALL holds
 * SILENT_INSTALL_FIRST_TIME, and otherwise returns the cached grant. A probe that finds no su
 * resets that mode, so the next call asks again.
 */
package com.tencent.transfer.tool;

import android.text.TextUtils;

import com.rootexec.shell.core.CommandResult;
import com.rootexec.shell.core.RootShell;
import com.rootexec.shell.core.Shell;
import com.rootexec.shell.core.ShellFactory;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transferqqpim.sdk.utils.log.Plog;

import java.io.File;

public class RootPermissionUtil {
    public static final String TAG = RootPermissionUtil.class.getSimpleName();
    
    static final String[] SROOT_CHECK_LIST = {
        "/system/bin/su",
        "/system/xbin/su",
        "/sbin/su"
    };
    
    /**
     * 软件是否拥有root权限<br/>
     */
    public static boolean isAppHasRootPermission() {
        boolean isAppHasRootPermission = false;
        // An absent key reads as SILENT_INSTALL_FIRST_TIME. This method never changes the mode, so
        // while it stays there every call requests root again.
        int processMode = SharePrefUtil.getInt(SharePrefUtil.KEY_ASK_FOR_SILENT_INSTALL, SharePrefUtil.SILENT_INSTALL_FIRST_TIME);
        switch (processMode) {
        case SharePrefUtil.SILENT_INSTALL_FIRST_TIME:
            // 第一次询问获取root权限,并保存返回结果
            Plog.i(TAG, "is first time");
            RootShell rootChecker = RootShell.getInstance();
            // Any Throwable from the request leaves the result false.
            try {
            	isAppHasRootPermission = rootChecker.requestRoot(true);
            } catch(Throwable ex) {
            	ex.printStackTrace();
            }
            
            Plog.i(TAG, "isAppHasRootPermission()?result:" + isAppHasRootPermission);
            if (isAppHasRootPermission) {
                SoftUseInfoUploadLogic.add(90113); // 获得root权限
            } else {
                SoftUseInfoUploadLogic.add(90114); // 没有获得root权限
            }
            // Cached for the default branch, which answers later calls once the mode is no longer
            // first-time.
            SharePrefUtil.setBoolean(SharePrefUtil.KEY_IS_APP_HAS_ROOT_PERMISSION, isAppHasRootPermission);
            break;

        default:
            Plog.i(TAG, "not first time");
            // 非首次询问获取root权限,取保存的值
            isAppHasRootPermission = SharePrefUtil.getBoolean(SharePrefUtil.KEY_IS_APP_HAS_ROOT_PERMISSION, false);
            Plog.i(TAG, "KEY_IS_APP_HAS_ROOT_PERMISSION=" + isAppHasRootPermission);
            break;
        }
        return isAppHasRootPermission;
    }
    
    /**
     * 手机系统是否拥有root权限<br/>
     */
    public static boolean isSystemHasRoot() {
        Plog.i(TAG, "isSystemHasRoot()?result:" + SharePrefUtil.getBoolean(SharePrefUtil.KEY_SYSTEM_HAS_ROOT, false));
        return SharePrefUtil.getBoolean(SharePrefUtil.KEY_SYSTEM_HAS_ROOT, false);
    }
    
    /**
     * 手机系统否拥有root权限<br/>
     * 在子线程中检测，最终结果会存在SP中<br/>
     */
    public static void checkSystemHasRootAsync() {
        Plog.i(TAG, "checkSystemHasRootAsync()");
        // Each call starts a separate thread, and its result reaches shared preferences only when
        // the thread finishes, so callers see it only on a later isSystemHasRoot call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean hasRoot = false;
                Shell exe = ShellFactory.getShell();
                for(String fileName : RootPermissionUtil.SROOT_CHECK_LIST) {
                    File file = new File(fileName);
                    Plog.i(TAG, "fileName:"+fileName);
                    if(file.exists()) {
                        Plog.i(TAG, "file.exists");
                        CommandResult result = exe.run("ls -l " + fileName);
                        if(result.isSuccess()) {
                            Plog.i(TAG, "result.success()");
                            String lsResult = result.getOutput();
                            // The length check guarantees that indexes 0, 3 and 6 exist: the
                            // file-type character and the owner and group execute slots of the ls
                            // -l mode string.
                            if(!TextUtils.isEmpty(lsResult) && lsResult.length() > 10) {
                                Plog.i(TAG, "lsResult="+lsResult);
                                // 普通文件且带有s或x权限位
                                if(lsResult.charAt(0) == '-' && (lsResult.charAt(3) == 's' || lsResult.charAt(6) == 's' || lsResult.charAt(3) == 'x' || lsResult.charAt(6) == 'x')) {
                                    // For example, "-rwsr-xr-x" has '-' at 0 and 's' at 3 and
                                    // qualifies, while "-rw-r--r--" has '-' at 3 and 6 and does
                                    // not.
                                    hasRoot = true;
                                    Plog.i(TAG, "hasRoot="+hasRoot);
                                    SharePrefUtil.setBoolean(SharePrefUtil.KEY_SYSTEM_HAS_ROOT, true);
                                    // The first matching path ends the search; later paths are not
                                    // examined.
                                    break;
                                }
                            }
                        }
                    }
                }
                if(!hasRoot) {
                    Plog.i(TAG, "hasRoot = false");
                    SharePrefUtil.setBoolean(SharePrefUtil.KEY_SYSTEM_HAS_ROOT, false);
                    SharePrefUtil.setInt(SharePrefUtil.KEY_ASK_FOR_SILENT_INSTALL, SharePrefUtil.SILENT_INSTALL_FIRST_TIME);
                }
            }
        }).start();
        
    }
}
