/*
 * Works with APK files on the device: reads the name, icon, version and size of an APK that is not
 * installed, reads a signing certificate, and installs an APK either through the system installer
 * screen or silently through a root shell. getUninstallApkInfo picks one of two reflection paths
 * by API level, because the hidden PackageParser has a different constructor and parsePackage
 * signature on each side of API 21. Both paths build a Resources object over the APK to resolve
 * its label and icon. getCertificate drives loadCertificates one entry at a time. installAppSilent
 * works on a new background thread and reports only through its listener, while installApp and
 * execCommand run on the caller's thread and return a boolean.
 */
package com.tencent.transfer.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.rootexec.shell.core.CommandResult;
import com.rootexec.shell.core.RootShell;
import app.AppContext;
import com.tencent.transfer.background.install.ISilentInstallResultListener;
import com.tencent.transfer.services.dataprovider.object.SoftToInstallItem;
import com.tencent.wscl.common.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ApkUtil {
    
    private static final String TAG = "ApkUtil";
    
    /**
     * The prefix sets LD_LIBRARY_PATH for the pm process; -r lets pm replace an already installed
     * package. installAppSilent appends the quoted APK path.
     */
    private static final String INSTALL_CMD = "LD_LIBRARY_PATH=/vendor/lib*:/system/lib* pm install -r ";
    /**
     * get information of an apk file that is not installed
     * 
     * @param apkPath
     *            path
     * @return SoftToInstallItem mode
     */
    public static SoftToInstallItem getUninstallApkInfo(Context context, String apkPath) {
        SoftToInstallItem softToInstallItem = null;
        // Either path returns null on any failure, so callers must check the result.
        if (Build.VERSION.SDK_INT < 21) {
            softToInstallItem = getUninstallApkInfo5Below(context, apkPath);
        } else {
            softToInstallItem = getUninstallApkInfo5Above(context, apkPath);
        }
        return softToInstallItem;
    }
    
    /**
     * Uses the pre-21 PackageParser shape: a constructor taking the archive path and
     * parsePackage(File, String, DisplayMetrics, int) with flags 0. The parsed object's
     * applicationInfo, mVersionCode and mVersionName fields are then read directly by reflection.
     */
    public static SoftToInstallItem getUninstallApkInfo5Below(Context context, String apkPath) {
        SoftToInstallItem softToInstallItem = null;
        try {
            Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            Object packageParser = packageParserClass.getConstructor(String.class).newInstance(apkPath);
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            final File sourceFile = new File(apkPath);
            Method pkgParserMethod = packageParserClass.getDeclaredMethod("parsePackage", File.class, String.class,
                    DisplayMetrics.class, int.class);
            final Object pkg = pkgParserMethod.invoke(packageParser, sourceFile, apkPath, metrics, 0);
            ApplicationInfo appInfo = (ApplicationInfo) pkg.getClass().getDeclaredField("applicationInfo").get(pkg);
            int appVersionCode = (Integer) pkg.getClass().getDeclaredField("mVersionCode").get(pkg);
            String appVersionName = (String) pkg.getClass().getDeclaredField("mVersionName").get(pkg);
            
            // A fresh AssetManager pointed at the APK lets Resources resolve the APK's own label
            // and icon ids, using this device's display metrics and configuration so localized
            // text follows the current settings.
            Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
            Object assetMag = assetMagCls.getConstructor((Class[]) null).newInstance((Object[]) null);
            Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", String.class);
            assetMag_addAssetPathMtd.invoke(assetMag, apkPath);
            Class<?> resCls = Resources.class;
            Constructor<?> resCtor = resCls.getConstructor(assetMag.getClass(), context.getResources()
                    .getDisplayMetrics().getClass(), context.getResources().getConfiguration().getClass());
            Resources res = (Resources) resCtor.newInstance(assetMag, context.getResources().getDisplayMetrics(),
                    context.getResources().getConfiguration());
            String appName = null;
            // The label comes from the resource if labelRes is set, else from the non-localized
            // label, else it is null; the icon is loaded only when its id is non-zero and
            // otherwise stays null.
            if (appInfo.labelRes != 0) {
                appName = res.getText(appInfo.labelRes).toString();
            } else {
                if (appInfo.nonLocalizedLabel != null) {
                    appName = appInfo.nonLocalizedLabel.toString();
                } else {
                    appName = null;
                }
            }
            Drawable appIcon = null;
            if (appInfo.icon != 0) {
                appIcon = res.getDrawable(appInfo.icon);
            }
            File file = new File(apkPath);
            // Locale.US forces '.' as the decimal separator so Double.valueOf can parse the text;
            // with a ',' locale the parse would throw and null would be returned. Example: 500000
            // bytes is 0.4768 MiB, formatted as ".48" and parsed as 0.48; 5242880 bytes gives
            // "5.00", which parses as 5.0.
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            double appSize = Double.valueOf(df.format((double) file.length() / 1024 / 1024));
            softToInstallItem = new SoftToInstallItem(appName, apkPath, appSize, appIcon, appVersionName,
                    appVersionCode, appInfo.packageName, "");
        } catch (Throwable t) {
            // Catching Throwable also covers fields or methods absent on a given platform build;
            // the trace is printed and null is returned.
            t.printStackTrace();
        }
        return softToInstallItem;
    }
    
    /**
     * Same steps as the pre-21 path except for a no-argument PackageParser and parsePackage(File,
     * int); everything from the AssetManager onward is identical.
     */
    public static SoftToInstallItem getUninstallApkInfo5Above(Context context, String apkPath) {
        SoftToInstallItem softToInstallItem = null;
        try {
            Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            Object packageParser = packageParserClass.getConstructor().newInstance();
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            final File sourceFile = new File(apkPath);
            Method pkgParserMethod = packageParserClass.getDeclaredMethod("parsePackage", File.class, int.class);
            final Object pkg = pkgParserMethod.invoke(packageParser, sourceFile, 0);
            ApplicationInfo appInfo = (ApplicationInfo) pkg.getClass().getDeclaredField("applicationInfo").get(pkg);
            int appVersionCode = (Integer) pkg.getClass().getDeclaredField("mVersionCode").get(pkg);
            String appVersionName = (String) pkg.getClass().getDeclaredField("mVersionName").get(pkg);
            
            Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
            Object assetMag = assetMagCls.getConstructor((Class[]) null).newInstance((Object[]) null);
            Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", String.class);
            assetMag_addAssetPathMtd.invoke(assetMag, apkPath);
            Class<?> resCls = Resources.class;
            Constructor<?> resCtor = resCls.getConstructor(assetMag.getClass(), context.getResources()
                    .getDisplayMetrics().getClass(), context.getResources().getConfiguration().getClass());
            Resources res = (Resources) resCtor.newInstance(assetMag, context.getResources().getDisplayMetrics(),
                    context.getResources().getConfiguration());
            String appName = null;
            if (appInfo.labelRes != 0) {
                appName = res.getText(appInfo.labelRes).toString();
            } else {
                if (appInfo.nonLocalizedLabel != null) {
                    appName = appInfo.nonLocalizedLabel.toString();
                } else {
                    appName = null;
                }
            }
            Drawable appIcon = null;
            if (appInfo.icon != 0) {
                appIcon = res.getDrawable(appInfo.icon);
            }
            File file = new File(apkPath);
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            double appSize = Double.valueOf(df.format((double) file.length() / 1024 / 1024));
            softToInstallItem = new SoftToInstallItem(appName, apkPath, appSize, appIcon, appVersionName,
                    appVersionCode, appInfo.packageName, "");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return softToInstallItem;
    }
    
    /**
     * Lock used only around the read buffer allocation in getCertificate.
     */
    private static final Object mSync = new Object();
    
    /**
     * Returns the first certificate of the first non-directory entry outside META-INF/ that yields
     * any; META-INF/ entries hold the signature files, which are not themselves signed. Any
     * exception, including a missing or unreadable file, gives null.
     */
    private static Certificate getCertificate(String path) {
        Certificate[] certs = null;
        Certificate ret = null;
        byte[] readBuffer;
        synchronized (mSync) {
            readBuffer = new byte[8192];
        }
            
        try {
            JarFile jarFile = new JarFile(path);
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry je = entries.nextElement();
                if (je.isDirectory())
                    continue;
                if (je.getName().startsWith("META-INF/"))
                    continue;
                certs = loadCertificates(jarFile, je, readBuffer);
                if (certs != null && certs.length > 0)
                    break;// 读取到一张证书就行了
            }
            if (certs != null) {
                ret = certs[0];
            }
        } catch (Exception e) {
            
        }
        return ret;
    }
    
    private static Certificate[] loadCertificates(JarFile jarFile, JarEntry je, byte[] readBuffer) {
        Certificate[] certs = null;
        InputStream is = null;
        try {
            is = jarFile.getInputStream(je);
            // JarEntry.getCertificates returns certificates only after the entry's stream has been
            // read to the end, so the data is read into the shared buffer and discarded.
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {
            }
            if (je != null) {
                certs = je.getCertificates();
            }
        } catch (IOException e) {
            // A read error yields null, and getCertificate then moves on to the next entry.
            System.err.println("Exception reading " + je.getName() + " in " + jarFile.getName() + ": " + e);
            return null;
        } finally {
            // The stream is closed on every path, including the early null return.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return certs;
    }
    
    /**
     * install application from path
     * 
     * @param apkPath
     *            path
     */
    public static boolean installApp(String apkPath, Activity activity, boolean bResult, int resultCode) {
        
        // Hands the file to whichever activity handles the APK MIME type. With bResult set,
        // resultCode is used as the request code for the caller's onActivityResult. A false return
        // means only that the launch threw, and says nothing about whether installation later
        // succeeds.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        
        if (bResult) {
            try {
                activity.startActivityForResult(intent, resultCode);
            } catch (Exception e) {
                LogUtil.e(TAG, "installApp():" + e.toString());
                return false;
            }
        } else {
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                LogUtil.e(TAG, "installApp():" + e.toString());
                return false;
            }
        }
        return true;
    }
    
    /**
     * install application from path
     * 
     * @param apkPath
     *            path
     */
    public static void installAppSilent(final String apkPath, final String packageName, final ISilentInstallResultListener installListener) {
        LogUtil.i(TAG, "installAppSilent");
        new Thread(new Runnable(){
            @Override
            public void run() {
                // No shell command runs on this path, and an interrupted sleep still falls through
                // to the success report.
                if (packageName.equals(AppContext.context.getPackageName())){
                    /*
                     * 与本应用包名相同时，等待1s后报告安装成功
                     */
                    LogUtil.i(TAG, "packageName.equals(AppContext.context.getPackageName()),is "+packageName);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        LogUtil.e(TAG, e.toString());
                    }
                    LogUtil.i(TAG, "going to lie "+packageName);
                    if (installListener != null) {
                        installListener.onSilentInstallSucceed(packageName);
                    }
                    return;
                }
                RootShell shellForRoot = RootShell.getInstance();
                // 转义单引号，防止路径拼接进shell命令
                String quotedPath = apkPath == null ? null : apkPath.replace("'", "'\\''");
                // Quoting example: a'b.apk becomes 'a'\''b.apk', which closes the quote, adds an
                // escaped quote and reopens it, so the shell sees a single argument. Only the exit
                // code decides which listener method runs; stdout and stderr are only logged.
                CommandResult result = shellForRoot.run(INSTALL_CMD + "'" + quotedPath + "'");
                LogUtil.i(TAG, "fvck1,cmd="+INSTALL_CMD + "'" + quotedPath + "'");
                LogUtil.i(TAG, "fvck,result.stdout="+result.getOutput());
                LogUtil.i(TAG, "fvck,result.stderr="+result.getError());
                LogUtil.i(TAG, "fvck,result.success()="+result.isSuccess());
                // Exit code 0 reports success and any other value reports failure; with a null
                // listener the outcome appears only in the log lines above.
                if (result.getExitCode() == 0) {
                    if (installListener != null) {
                        installListener.onSilentInstallSucceed(packageName);
                    }
                } else {
                    if (installListener != null) {
                        installListener.onSilentInstallFail(packageName);
                    }
                }
            }
        }).start();
        
    }
    
    /**
     * execute command
     * 
     * @param command
     *            command
     * @return true成功，false失败
     */
    public static boolean execCommand(String command) {
        // Runtime.exec(String) splits the command on whitespace and runs it without a shell, so
        // pipes, quotes and redirection are not interpreted. The method returns true once waitFor
        // returns, whatever the exit value, and false only when starting or waiting throws.
        Process pp = null;
        try {
            pp = Runtime.getRuntime().exec(command);
            LogUtil.i(TAG, "outputstream="+pp.getOutputStream());
            LogUtil.i(TAG, "errorstream="+pp.getErrorStream());
            pp.waitFor();
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            return false;
        } finally {
            try {
                // destroy runs on every path to release the process; an exception from it is
                // logged and does not change the returned value.
                pp.destroy();
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
        return true;
    }

}
