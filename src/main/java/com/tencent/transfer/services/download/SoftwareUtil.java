/*
 * Finds downloaded APK files, tells whether a package is installed or its APK on disk is usable,
 * checks external storage space, and passes a checked APK to the system installer.
 * getSoftInstalledType and installApp run the same check sequence: the file must read through as a
 * complete zip archive, the package manager must parse it, and its package name must equal the
 * requested name. A file that fails the zip check or the name check is deleted through
 * DownloadUtil. getAPKPath looks in the external storage subdirectory before the app's internal
 * files directory. Most methods reach the system through AppContextHolder.context, so it must be
 * set before they are called.
 */
package com.tencent.transfer.services.download;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import bratetec.AppContextHolder;
import com.tencent.transfer.tool.ResourceIdUtils;
import com.tencent.transfer.ui.util.ToastUtil;
import com.tencent.wscl.common.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * 和QQPIM相关的搬家功能需要使用到的一些工具类
 */
public class SoftwareUtil {

    /** QQPIM包名 */
    public final static String BELNONOR = "com.tencent.qqpim";

    /** QQPIM入口类 */
    public final static String BELNONOR_CLASS = "com.tencent.qqpim.ui.BelnoNorAndroid";

    /** 搬家包名：com.tencent.transfer */
    public final static String QQTRANSFER = "com.tencent.transfer";

    /** 关于下载APK保存的目录 */
    public final static String DIR_APK_STORAGE = "qqtransfer/apks";

    private static final String TAG = "SoftwareUtil";

    /**
     * 返回软件的安装情况
     */
    public static enum INSTALL_TYPE {
        // 安装文件不存在
        NOT_EXIST,

        // 没安装
        NOT_INSTALL,

        // 已经安装
        INSTALLED,

        // 安装版本大于更新版本，认为是已经安装
        INSTALLED_VERSION_GREATER_THAN_NET
    }

    /**
     * Reassigned from the application context on every getPackageInfo call, which is the only
     * place that reads it.
     */
    private static PackageManager mPackageManager = null;

    /**
     * 得到下载的APK 完整路径
     * 
     * @param apkName
     * @return 找不到时返回null
     */
    public static String getAPKPath(String apkName) {
        String path = null;

        // Returns the first existing "<apkName>.apk", looking under DIR_APK_STORAGE on external
        // storage and then directly in the internal files directory; null if neither has it. With
        // no SD path the external lookup is skipped. Example: apkName "x" present only internally
        // gives "<filesDir>/x.apk".
        String sdcardPath = DownloadUtil.getSDPath();
        if (sdcardPath == null) {
            // 没有存储卡，直接找手机内部存储
            path = AppContextHolder.context.getFilesDir().getAbsolutePath() + File.separator;
            File file = new File(path + apkName + ".apk");
            if (file.exists()) {
                return path + apkName + ".apk";
            } else {
                return null;
            }
        } else {
            // 有存储卡，从存储卡找
            path = sdcardPath + File.separator + DIR_APK_STORAGE + File.separator;
            File file = new File(path + apkName + ".apk");
            if (file.exists()) {
                return path + apkName + ".apk";
            } else {
                // 存储卡没有，再找手机内部存储
                path = AppContextHolder.context.getFilesDir().getAbsolutePath() + File.separator;
                file = new File(path + apkName + ".apk");
                if (file.exists()) {
                    return path + apkName + ".apk";
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * 返回安装的类型
     * 
     * @param softName
     */
    public static INSTALL_TYPE getSoftInstalledType(String softName) {

        // 先看软件是否已经安装
        boolean isInstalled = isSoftInstalled(softName);
        // An installed package gives INSTALLED whatever APK file is on disk; the file checks below
        // run only for packages that are not installed.
        if (isInstalled) {
            // 安装了
            return INSTALL_TYPE.INSTALLED;
        }

        // 再看看有安装文件
        String apkPath = getAPKPath(softName);
        // Example: "a.b" is not installed and a.b.apk reads cleanly as a zip. If its package is
        // "a.b" the result is NOT_INSTALL, meaning a usable installer is present. If its package
        // is "c.d" the file is deleted and NOT_EXIST is returned.
        if (null != apkPath && apkPath.length() > 0) {
            PackageInfo info = null;
            // 再验证一下安装文件是否正确
            // 对安装文件进行zip校验
            String path = apkPath;
            // Reading every zip entry first keeps a truncated or corrupt download away from
            // getPackageArchiveInfo. A failed read deletes the file.
            if (checkZipfile(path)) {
                info = AppContextHolder.context.getPackageManager().getPackageArchiveInfo(apkPath,
                        PackageManager.GET_ACTIVITIES);
            } else {
                // 校验失败，删除文件
                DownloadUtil.delAPK(apkPath);
                return INSTALL_TYPE.NOT_EXIST;
            }

            // An archive the package manager cannot parse is reported as NOT_INSTALL and kept on
            // disk, unlike the zip and name failures, which delete it.
            if (null == info) {
                // 读不到安装文件的信息
                return INSTALL_TYPE.NOT_INSTALL;
            } else {
                if (!info.applicationInfo.packageName.equals(softName)) {
                    // 安装文件错误，删除安装文件
                    DownloadUtil.delAPK(apkPath);
                    return INSTALL_TYPE.NOT_EXIST;
                } else {
                    return INSTALL_TYPE.NOT_INSTALL;
                }
            }
        } else { // 安装文件都不存在呀！！

            return INSTALL_TYPE.NOT_EXIST;
        }
    }

    /**
     * 判断软件是否安装
     * 
     * @param softName 待判断的软件
     * @return 安装了返回true，没安装返回false
     */
    public static boolean isSoftInstalled(String softName) {
        // getPackageInfo turns any lookup exception, including an unknown package, into null, so
        // this returns false in that case.
        return getPackageInfo(softName) != null;
    }

    /**
     * 判断存储卡是否存在并且空间足够
     * 
     * @param apksize APK大小
     */
    public static boolean hasSDandSpaceEnough(long apksize, String apkName) {
        // Returns false when there is no SD path. apkName is used only to find an earlier download
        // in the external APK directory; that file's length counts as space the new download can
        // reuse.
        boolean res = true;
        // apksize is scaled by 1024 before it is compared with DownloadUtil.getSDAvailableSize.
        apksize *= 1024;
        String sdpath = DownloadUtil.getSDPath();
        if (sdpath == null) {
            res = false;
        } else {
            long availdSize = DownloadUtil.getSDAvailableSize();
            String path = sdpath + File.separator + DIR_APK_STORAGE + File.separator;
            File file = new File(path + apkName + ".apk");
            // 存储卡上如果有下载的APK文件,累计
            if (file.exists()) {
                // Example: apksize 100 becomes 102400. With 60000 available and an existing
                // 50000-byte file, 110000 > 102400 gives true. With no existing file, 102400 >
                // 60000 gives false.
                if (availdSize + file.length() <= apksize) {
                    res = false;
                }
            } else if (apksize > availdSize) {
                res = false;
            }
        }
        return res;
    }

    /**
     * 得到软件信息
     * 
     * @param packageName
     * @return 未安装时返回null
     */
    public static PackageInfo getPackageInfo(String packageName) {
        mPackageManager = AppContextHolder.context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // GET_ACTIVITIES adds activity info to the result. NameNotFoundException for a missing
            // package, or any other exception, yields null.
            packageInfo = mPackageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            packageInfo = null;
        }
        return packageInfo;
    }

    /**
     * 请求系统进行软件安装
     * 
     * @param softname 软件名字
     * @param filePath 安装文件路径
     * @param act 启动安装器的界面
     * @param getAnswer 启动安装器后是否需要回调判断执行结果
     * @param requestCode 回调的id
     */
    public static void installApp(String softname, String filePath, Activity act, boolean getAnswer, int requestCode) {

        // MIME type that matches the system package installer for ACTION_VIEW.
        String RegSimpleDateFormat = "application/vnd.android.package-archive";

        // 再验证一下安装文件是否正确
        // 对安装文件进行zip校验
        String path = filePath;
        PackageInfo info = null;
        // Repeats the getSoftInstalledType checks. Any failure (unreadable zip, unparseable
        // archive, wrong package name) shows the same error toast, deletes the file and launches
        // nothing.
        if (checkZipfile(path)) {
            info = AppContextHolder.context.getPackageManager().getPackageArchiveInfo(filePath,
                    PackageManager.GET_ACTIVITIES);
            if (null == info) {
                ToastUtil.showToast(ResourceIdUtils.getStringResIDByName(
                        act, "transfer_more_recommend_install_file_error"), Toast.LENGTH_LONG);

                // 文件错了，删除安装文件
                DownloadUtil.delAPK(filePath);

            } else {
                if (!info.applicationInfo.packageName.equals(softname)) {
                    ToastUtil.showToast(ResourceIdUtils.getStringResIDByName(
                            act, "transfer_more_recommend_install_file_error"), Toast.LENGTH_LONG);
                    // 文件错了，删除安装文件
                    DownloadUtil.delAPK(filePath);
                } else {
                    // 校验后的文件是正确的
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(filePath)), RegSimpleDateFormat);
                    // getAnswer selects startActivityForResult, so the calling Activity gets
                    // requestCode back in onActivityResult. A launch failure, such as no activity
                    // handling the intent, is only logged.
                    if (getAnswer) {
                        try {
                            act.startActivityForResult(intent, requestCode);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "installApp():" + e.toString());
                        }
                    } else {
                        try {
                            act.startActivity(intent);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "installApp():" + e.toString());
                        }
                    }
                }
            }
        } else {
            ToastUtil.showToast(ResourceIdUtils.getStringResIDByName(
                    act, "transfer_more_recommend_install_file_error"), Toast.LENGTH_LONG);
            // 校验失败，删除文件
            DownloadUtil.delAPK(filePath);
        }
    }

    /**
     * Check ZipFile
     * 
     * @param path
     * @return 能完整读完所有条目时返回true
     */
    private static boolean checkZipfile(String path) {
        // Returns true only when every entry can be read. A missing file, or any exception while
        // reading, returns false.
        boolean result = false;
        FileInputStream fis = null;
        ZipInputStream zipStream = null;

        int BUFFER_SIZE = 8192;
        try {
            fis = new FileInputStream(path);
            zipStream = new ZipInputStream(new BufferedInputStream(fis));
            // getNextEntry skips past the unread rest of the previous entry. Each entry is
            // therefore read through even though at most 8192 bytes per entry are copied into the
            // buffer.
            while (zipStream.getNextEntry() != null) {
                byte[] buffer = new byte[BUFFER_SIZE];

                zipStream.read(buffer, 0, BUFFER_SIZE);
            }

            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // be closed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "checkZipfile():" + e.toString());
                }
            }

            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "checkZipfile():" + e.toString());
                }
            }
        }

        return result;
    }

    /**
     * 判断一个APP是否正在运行
     * 
     * @param pkgName
     */
    public static boolean isAppRun(String pkgName) {
        boolean result = false;
        ActivityManager am = (ActivityManager)AppContextHolder.context.getSystemService(
                Context.ACTIVITY_SERVICE);
        // Looks through up to 100 running tasks. It returns true only for a task whose top and
        // base activities both belong to pkgName. A task with another app on top, or containing
        // the package only in the middle, does not count.
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(100);

        for (ActivityManager.RunningTaskInfo taskInfo : rti) {
            if (taskInfo.topActivity.getPackageName().equals(pkgName) &&
                    taskInfo.baseActivity.getPackageName().equals(pkgName)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
