/*
 * Fills a list of installed-app SoftwareItems with icons, certificate details from
 * ApplicationManager, and a per-APK short name taken from Md5Utils.md5HexOfFile, all on demand
 * through loadItems. Each of the three steps runs at most once per instance, as recorded in
 * doneFlags, so repeated loadItems calls only add steps not yet done. The short-name step keeps a
 * cache through SoftConfigStore keyed by package name. It hashes an APK file again only when its
 * package is new or its version name, version code or size has changed.
 */
package com.tencent.belnonor.apps.obterel.check;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.store.SoftConfigStore;
import com.tencent.belnonor.sdk.apps.appmanager.ApplicationManager;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;

import java.util.HashMap;
import java.util.List;
import app.util.Md5Utils;

public class SoftChecker {
    /**
     * Maps each CheckType to true once its step has walked the list; an absent key counts as not
     * done. setItems does not clear it, so a list set after a step ran will not get that step.
     */
    private HashMap<CheckType, Boolean> doneFlags = new HashMap<CheckType, Boolean>();
    private Context appContext;
    private ApplicationManager appHelper;
    private List<SoftwareItem> items;

    /**
     * With initItems false, items stays null until setItems is called, and until then loadItems
     * returns null without doing anything.
     */
    public SoftChecker(Context context, boolean initItems) {
        this.appContext = context.getApplicationContext();
        appHelper = new ApplicationManager(context);
        if (initItems)
            items = appHelper.getApps(false, false, false, false);
    }

    public void setItems(List<SoftwareItem> items) {
        this.items = items;
    }

    /**
     * Runs icons, then certificates, then short names, each only if asked, and returns the same
     * list object, filled in place.
     */
    public List<SoftwareItem> loadItems(boolean icon, boolean certificate, boolean md5) {
        if (icon || certificate || md5) {
            if (icon) {
                applyIcons();
            }

            if (certificate) {
                applyCertificates();
            }

            if (md5) {
                computeFileMd5();
            }
        }
        return items;
    }

    /**
     * Stores the empty string when the hash result is null or empty, so an item passed through
     * here never ends up with a null shortName.
     */
    private void decodeName(SoftwareItem app) {
        if (app != null) {
            String shortName = Md5Utils.md5HexOfFile(app.getApkPath());
            if (TextUtils.isEmpty(shortName)) {
                app.setShortName("");
            } else {
                app.setShortName(shortName);
            }
        }
    }

    private void computeFileMd5() {
        if (items == null || items.size() == 0)
            return;

        Boolean isDone = doneFlags.get(CheckType.FILE_MD5);
        if (isDone == null || !isDone)
        {
            SoftConfigStore configStore = new SoftConfigStore();
            HashMap<String, SoftItem> softItems = configStore.loadSoftItems();//APK标识
            if (softItems == null) {
                softItems = new HashMap<String, SoftItem>();
            }

            String key;
            SoftItem appMd5Item;
            HashMap<String, SoftItem> newItems = new HashMap<String, SoftItem>();
            for (SoftwareItem app : items) {
                // With an empty cache every app is hashed; otherwise only new or changed apps are.
                if (softItems.size() > 0) {
                    key = app.getPackageName();
                    appMd5Item = softItems.get(key);
                    if (appMd5Item==null){//新安装的APP
                        decodeName(app);
                        SoftItem item = new SoftItem();
                        item.packageName = app.getPackageName();
                        item.versionCode = app.getVersionCode();
                        item.versionName = app.getVersionName();
                        item.sizeBytes = app.getSize();
                        item.shortName = app.getShortName();
                        newItems.put(key, item);
                    } else {
                        // Worked case: the cache holds versionName 1.0, code 3, size 2048. If the
                        // app still reports those values, its cached shortName is reused with no
                        // file read. If its size is now 4096, it is hashed again and its entry
                        // replaced. Two null version names count as equal.
                        if (((app.getVersionName() != null && app.getVersionName().equals(appMd5Item.versionName)) || (app.getVersionName() == null && appMd5Item.versionName == null))
                                && app.getVersionCode() == appMd5Item.versionCode
                                && app.getSize() == appMd5Item.sizeBytes) {//软件未被改动
                            app.setShortName(appMd5Item.shortName);//短名称
                        } else {//软件被改动了
                            softItems.remove(key);
                            decodeName(app);
                            SoftItem item = new SoftItem();
                            item.packageName = app.getPackageName();
                            item.versionCode = app.getVersionCode();
                            item.versionName = app.getVersionName();
                            item.sizeBytes = app.getSize();
                            item.shortName = app.getShortName();
                            newItems.put(key, item);
                        }
                    }
                } else {//第一次缓存
                    decodeName(app);
                    SoftItem item = new SoftItem();
                    item.packageName = app.getPackageName();
                    item.versionCode = app.getVersionCode();
                    item.versionName = app.getVersionName();
                    item.sizeBytes = app.getSize();
                    item.shortName = app.getShortName();
                    newItems.put(item.packageName, item);
                }
            }

            // 防止重复操作
            doneFlags.put(CheckType.FILE_MD5, true);

            // The file is rewritten only when an entry was added or replaced. It then holds the
            // old entries plus newItems, so packages no longer in items stay in it.
            if (newItems.size() != 0) {
                softItems.putAll(newItems);
                configStore.saveSoftItems(softItems);;
            }
        }
    }

    private void applyCertificate(SoftwareItem app) {
        if (app != null) {
            appHelper.fillAppDetail(app, 1);
        }
    }

    /**
     * Runs fillAppDetail once for every item. A second call on the same instance does nothing.
     */
    private void applyCertificates() {
        if (items == null || items.size() == 0)
            return;

        Boolean isDone = doneFlags.get(CheckType.CERT_MD5);
        if (isDone == null || !isDone) {
            for (SoftwareItem app : items) {
                applyCertificate(app);
            }

            // 防止重复操作
            doneFlags.put(CheckType.CERT_MD5, true);
        }
    }

    private void applyIcon(SoftwareItem app) {
        if (app != null) {
            app.setIcon(appHelper.getAppIcon(app.getPackageName()));
        }
    }

    /**
     * Same run-once pattern as the certificate step: a null or empty list returns before the flag
     * is set, so a later call with a filled list still runs.
     */
    private void applyIcons() {
        if (items == null || items.size() == 0)
            return;

        Boolean isDone = doneFlags.get(CheckType.ICON);
        if (isDone == null || !isDone) {
            for (SoftwareItem app : items) {
                applyIcon(app);
            }

            // 防止重复操作
            doneFlags.put(CheckType.ICON, true);
        }
    }
}
