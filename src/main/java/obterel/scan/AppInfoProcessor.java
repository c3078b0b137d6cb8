/*
 * Adds extra per-app data to a list of LocalAppInfo, which either comes from LocalAppScanner or is
 * supplied by the caller: icons, details filled in by the scanner, and an APK file MD5 stored as
 * each app's display name. fetchAppList runs the requested steps in the fixed order icon, cert,
 * file MD5, changes the list in place and returns that same list. completedSteps records which
 * steps have run, so each step runs at most once per processor. The MD5 step reuses hashes cached
 * through SoftItemCache when an app's signature, uid and size are unchanged, and writes back any
 * new ones.
 */
package obterel.scan;

import app.util.Md5Utils;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;

import java.util.HashMap;
import java.util.List;

import obterel.cache.SoftItemCache;

public class AppInfoProcessor {

    private LocalAppScanner appInfoProvider = null;

    /**
     * Stays null until the constructor fetches it or setAppList sets it. Every step returns early
     * on a null or empty list.
     */
    private List<LocalAppInfo> appList = null;

    /**
     * Flags are only ever set to true and never cleared.
     */
    private HashMap<ScanStep, Boolean> completedSteps = new HashMap<ScanStep, Boolean>();

    public AppInfoProcessor(Context context, boolean fetchAppList) {

        appInfoProvider = new LocalAppScanner(context);

        if (fetchAppList) {
            appList = appInfoProvider.getAppList(false, false, false, false, false);
        }
    }

    /**
     * Replacing the list does not clear completedSteps, so steps that already ran are skipped on
     * the new list.
     */
    public void setAppList(List<LocalAppInfo> appList) {
        this.appList = appList;
    }

    /**
     * 获取完整的APP信息列表
     */
    public List<LocalAppInfo> fetchAppList(boolean loadIcons, boolean loadCertMd5,
            boolean loadFileMd5) {

        // With no step requested, the list is returned as it is, which may be null.
        if (!loadIcons && !loadCertMd5 && !loadFileMd5) {
            return appList;
        }

        if (loadIcons) {
            processIcons();
        }

        if (loadCertMd5) {
            processCertMd5();
        }

        if (loadFileMd5) {
            processFileMd5();
        }

        return appList;
    }

    /**
     * Hashes the file at getApkPath and stores the hex string as the display name. An empty hash
     * stores "" so no older value is left behind.
     */
    private void fillFileMd5(LocalAppInfo app) {
        if (app != null) {
            String filePath = app.getApkPath();
            String md5 = Md5Utils.md5HexOfFile(filePath);
            if (TextUtils.isEmpty(md5)) {
                app.setDisplayName("");
            } else {
                app.setDisplayName(md5);
            }
        }
    }

    private void processFileMd5() {
        if (appList == null || appList.size() == 0) {
            return;
        }

        // Once FILE_MD5 has run, later calls return here without touching the list again.
        Boolean done = completedSteps.get(ScanStep.FILE_MD5);
        if (done != null && done.booleanValue() == true) {
            return;
        }

        SoftItemCache reader = new SoftItemCache();
        // Cached records are keyed by package name and reuse SoftItem fields: installType holds
        // the uid, iconUrl the signature, sizeBytes the size, and shortDescription the file MD5.
        HashMap<String, SoftItem> sMap = reader.readSoftItems();
        if (sMap == null) {
            sMap = new HashMap<String, SoftItem>();
        }

        // Collects records for apps that had to be hashed in this pass.
        HashMap<String, SoftItem> newSMap = new HashMap<String, SoftItem>();
        for (LocalAppInfo app : appList) {
            // When the cache is empty, every app is hashed.
            if (sMap != null && sMap.size() > 0) {
                String pkgName = app.getPackageName();
                SoftItem soft = sMap.get(pkgName);
                // A cached record is reused only when the signature is equal (both null counts as
                // equal), the uid is equal and the size is equal. For example, with cached uid
                // 10050 and size 2048000 and the same values on the app, the stored MD5 is copied
                // without reading the file; a size of 2048001 forces a rehash.
                if (soft == null) {
                    // 情形1：缓存中不存在此包名 -- 可能被安装
                    fillFileMd5(app);
                    SoftItem item = new SoftItem();
                    item.name = app.getPackageName();
                    item.installType = app.getUid();
                    item.iconUrl = app.getSignature();
                    item.sizeBytes = app.getSize();
                    item.shortDescription = app.getDisplayName();
                    newSMap.put(pkgName, item);
                } else {
                    // 情形2：缓存中存在此包名 -- 可能被升级或重装
                    if (((app.getSignature() != null && app.getSignature().equals(soft.iconUrl)) || (app
                            .getSignature() == null && soft.iconUrl == null))
                            && (app.getUid() == soft.installType)
                            && (app.getSize() == soft.sizeBytes)) {
                        // 没有升级或重装
                        app.setDisplayName(soft.shortDescription); // md5
                    } else {
                        // 已发生升级或重装
                        sMap.remove(pkgName);
                        // The removal is followed by putAll below, which would overwrite the entry
                        // anyway.
                        fillFileMd5(app);
                        SoftItem item = new SoftItem();
                        item.name = app.getPackageName();
                        item.installType = app.getUid();
                        item.iconUrl = app.getSignature();
                        item.sizeBytes = app.getSize();
                        item.shortDescription = app.getDisplayName();
                        newSMap.put(pkgName, item);
                    }
                }
            } else {
                // 情形3：缓存为空 -- 可能为首次发生调用
                fillFileMd5(app);
                SoftItem item = new SoftItem();
                item.name = app.getPackageName();
                item.installType = app.getUid();
                item.iconUrl = app.getSignature();
                item.sizeBytes = app.getSize();
                item.shortDescription = app.getDisplayName();
                newSMap.put(item.name, item);
            }
        }

        // The flag is set before the write, so a write that fails silently does not make the step
        // run again.
        completedSteps.put(ScanStep.FILE_MD5, true);

        // The file is rewritten only when some app was hashed. Entries for packages missing from
        // appList stay in the cache.
        if (newSMap.size() != 0) {
            sMap.putAll(newSMap);
            reader.writeSoftItems(sMap);
        } else {
            return;
        }
    }

    private void fillCertMd5(LocalAppInfo app) {
        if (app != null) {
            appInfoProvider.fillAppDetails(app, 1);
        }
    }

    private void processCertMd5() {
        if (appList == null || appList.size() == 0) {
            return;
        }

        Boolean done = completedSteps.get(ScanStep.CERT_MD5);
        if (done != null && done.booleanValue() == true) {
            return;
        }

        // Null entries are skipped inside fillCertMd5.
        for (LocalAppInfo app : appList) {
            fillCertMd5(app);
        }

        completedSteps.put(ScanStep.CERT_MD5, true);
    }

    private void fillIcon(LocalAppInfo app) {
        if (app != null) {
            String pkgName = app.getPackageName();
            // The icon is looked up by package name through the scanner and set on the app.
            app.setIcon(appInfoProvider.getAppIcon(pkgName));
        }
    }

    private void processIcons() {
        if (appList == null || appList.size() == 0) {
            return;
        }

        Boolean done = completedSteps.get(ScanStep.ICON);
        if (done != null && done.booleanValue() == true) {
            return;
        }

        for (LocalAppInfo app : appList) {
            fillIcon(app);
        }

        // Marks icons done, so later fetchAppList calls with loadIcons do not reload them.
        completedSteps.put(ScanStep.ICON, true);
    }
}
