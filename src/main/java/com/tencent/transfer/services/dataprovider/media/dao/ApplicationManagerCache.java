/*
 * Caches the installed-app list as three separate lists (system apps, third-party apps and a
 * separately supplied exception list), plus one entry kept apart for this app's own package. The
 * setter methods fill the caches, and addData, replaceData and removeData then keep them current.
 * getAppInfo assembles results for callers from fresh copies. All shared state is guarded by the
 * singleton's monitor. A null list means that cache has never been filled, and readers pass that
 * on as a null result rather than an empty one.
 */
package com.tencent.transfer.services.dataprovider.media.dao;

import android.content.pm.ApplicationInfo;

import bratetec.AppContextHolder;
import com.tencent.transfer.services.dataprovider.object.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ApplicationManagerCache {

    /**
     * Entry for this app's own package; setAllData keeps it out of both lists, and clear leaves it
     * as it is.
     */
    private AppInfo mSelftAppInfo;

    /**
     * Null until setAllData or setSystemAppInfos runs, and null again after clear.
     */
    private List mCacheSystemAppInfos = null;

    private List mCacheThirdAppInfos = null;

    private List mCacheExceptionAppInfos = null;

    /**
     * Volatile, so that the unsynchronized first null check in getInstance sees a fully built
     * instance.
     */
    private static volatile ApplicationManagerCache mInstance = null;

    private ApplicationManagerCache() {}

    /**
     * Double-checked locking: only the first callers take the class lock, and the inner check
     * stops two threads that both saw null from creating two instances.
     */
    public static ApplicationManagerCache getInstance() {
        if (mInstance == null) {
            synchronized (ApplicationManagerCache.class) {
                if (mInstance == null) {
                    mInstance = new ApplicationManagerCache();
                }
            }
        }
        return mInstance;
    }

    /**
     * The reload argument, not bLoadIcon, is what these helpers receive as their icon flag, so
     * reload decides whether missing icons are fetched. bLoadIcon only decides whether this app's
     * own entry is appended to the result.
     */
    List getAppInfo(final boolean filterSystempApp, final boolean bLoadIcon, final boolean reload,
            ApplicationManager appManager) {
        List cloneInfos = null;
        // When the flag is true, system and third-party apps are merged; when it is false, only
        // third-party apps are returned. If a needed cache is unfilled, the result is null.
        if (filterSystempApp) {
            List systemAppInfos = getSystemData(reload, appManager);
            List thirdAppInfos = getThirdData(reload, appManager);

            if (systemAppInfos != null && thirdAppInfos != null) {
                // Safe to append to: getSystemData returns a new list rather than the cache
                // itself.
                systemAppInfos.addAll(thirdAppInfos);
                cloneInfos = systemAppInfos;
                if (bLoadIcon) {
                    AppInfo selfAppInfo = getSelfAppInfo(reload, appManager);
                    // No cached self entry exists, so one is built from the package manager. It is
                    // stored in mSelftAppInfo for later calls, and a copy of it is appended.
                    if (selfAppInfo == null) {
                        ApplicationInfo selfApplication = appManager
                                .getApplicationInfo(AppContextHolder.context.getPackageName());
                        if (selfApplication != null) {
                            mSelftAppInfo = appManager.getBasicAppInfo(selfApplication);
                            if (mSelftAppInfo != null) {
                                selfAppInfo = new AppInfo();
                                selfAppInfo.setAppInfo(mSelftAppInfo);
                            }
                        }
                    }
                    if (selfAppInfo != null) {
                        cloneInfos.add(selfAppInfo);
                    }
                }
            }
        } else {
            // Same flow as the branch above, without the system list.
            List thirdAppInfos = getThirdData(reload, appManager);
            if (thirdAppInfos != null) {
                cloneInfos = thirdAppInfos;
                if (bLoadIcon) {
                    AppInfo selfAppInfo = getSelfAppInfo(reload, appManager);
                    if (selfAppInfo == null) {
                        ApplicationInfo selfApplication = appManager
                                .getApplicationInfo(AppContextHolder.context.getPackageName());
                        if (selfApplication != null) {
                            mSelftAppInfo = appManager.getBasicAppInfo(selfApplication);
                            if (mSelftAppInfo != null) {
                                selfAppInfo = new AppInfo();
                                selfAppInfo.setAppInfo(mSelftAppInfo);
                            }
                        }
                    }
                    if (selfAppInfo != null) {
                        cloneInfos.add(selfAppInfo);
                    }
                }
            }
        }

        return cloneInfos;
    }

    /**
     * A null or empty list changes nothing, so existing caches stay as they were, including a null
     * state.
     */
    synchronized void setAllData(List list) {
        if (list != null && list.size() > 0) {
            if (mCacheSystemAppInfos == null) {
                mCacheSystemAppInfos = Collections.synchronizedList(new ArrayList());
            }
            mCacheSystemAppInfos.clear();

            if (mCacheThirdAppInfos == null) {
                mCacheThirdAppInfos = Collections.synchronizedList(new ArrayList());
            }
            mCacheThirdAppInfos.clear();

            // Entries matching this package are split off into mSelftAppInfo. For example, with
            // package "a.b", an entry for "a.b" is never placed in either list.
            String pkgName = AppContextHolder.context.getPackageName();
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                AppInfo appInfo = (AppInfo) iterator.next();
                AppInfo copy = new AppInfo();
                if (appInfo != null) {
                    copy.setAppInfo(appInfo);
                    // The self entry is stored as a copy, but the other entries are stored as the
                    // objects passed in.
                    if (pkgName.equals(copy.getPkgName())) {
                        mSelftAppInfo = copy;
                    } else {
                        // Routing depends on the isSysApp value the caller already set on each
                        // entry.
                        if (appInfo.isSysApp()) {
                            mCacheSystemAppInfos.add(appInfo);
                        } else {
                            mCacheThirdAppInfos.add(appInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * The list must not be null. Null entries are skipped, and the previous contents are dropped
     * before the new ones are added.
     */
    public synchronized void setSystemAppInfos(List list) {
        if (mCacheSystemAppInfos == null) {
            mCacheSystemAppInfos = Collections.synchronizedList(new ArrayList());
        }
        mCacheSystemAppInfos.clear();

        // The copy built on each pass is filled but not stored; the original entry is what the
        // cache keeps.
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            AppInfo appInfo = (AppInfo) iterator.next();
            AppInfo copy = new AppInfo();
            if (appInfo != null) {
                copy.setAppInfo(appInfo);
                mCacheSystemAppInfos.add(appInfo);
            }
        }

    }

    /**
     * Same contract as setSystemAppInfos, applied to the third-party cache.
     */
    public synchronized void setThirdAppInfos(List list) {
        if (mCacheThirdAppInfos == null) {
            mCacheThirdAppInfos = Collections.synchronizedList(new ArrayList());
        }
        mCacheThirdAppInfos.clear();

        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            AppInfo appInfo = (AppInfo) iterator.next();
            AppInfo copy = new AppInfo();
            if (appInfo != null) {
                copy.setAppInfo(appInfo);
                mCacheThirdAppInfos.add(appInfo);
            }
        }

    }

    /**
     * Same contract as setSystemAppInfos, applied to the exception cache that getExceptionData
     * reads.
     */
    synchronized void setExceptionAppInfos(List list) {
        if (mCacheExceptionAppInfos == null) {
            mCacheExceptionAppInfos = Collections.synchronizedList(new ArrayList());
        }
        mCacheExceptionAppInfos.clear();

        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            AppInfo appInfo = (AppInfo) iterator.next();
            AppInfo copy = new AppInfo();
            if (appInfo != null) {
                copy.setAppInfo(appInfo);
                mCacheExceptionAppInfos.add(appInfo);
            }
        }

    }



    /**
     * Missing icons are filled into the cached entries themselves, so a later call finds them
     * already loaded. The caller gets a new list of new AppInfo objects filled through setAppInfo,
     * and null entries are dropped.
     */
    private synchronized List getThirdData(boolean bLoadIcon, ApplicationManager appManager) {
        List cloneList = null;
        if (mCacheThirdAppInfos != null) {
            if (bLoadIcon) {
                for (Iterator i = mCacheThirdAppInfos.iterator(); i.hasNext();) {
                    AppInfo copy = (AppInfo) i.next();
                    if (copy != null && copy.getAppIcon() == null) {
                        copy.setAppIcon(appManager.getAppIcon(copy.getPkgName()));
                    }
                }
            }
            cloneList = new ArrayList();
            for (Iterator iterator2 = mCacheThirdAppInfos.iterator(); iterator2.hasNext();) {
                AppInfo copy = (AppInfo) iterator2.next();
                AppInfo appInfo = new AppInfo();
                if (copy != null) {
                    appInfo.setAppInfo(copy);
                    cloneList.add(appInfo);
                }
            }
        }
        return cloneList;
    }

    /**
     * Returns a new AppInfo filled from the cached self entry, or null if there is none. Loading
     * the icon first stores it on the cached entry.
     */
    private synchronized AppInfo getSelfAppInfo(boolean bLoadIcon, ApplicationManager appManager) {
        AppInfo selfAppInfoClone = null;
        if (mSelftAppInfo != null) {
            if (bLoadIcon && mSelftAppInfo.getAppIcon() == null) {
                mSelftAppInfo.setAppIcon(appManager.getAppIcon(mSelftAppInfo.getPkgName()));
            }
            selfAppInfoClone = new AppInfo();
            selfAppInfoClone.setAppInfo(mSelftAppInfo);
        }
        return selfAppInfoClone;
    }

    /**
     * Same steps as getThirdData, applied to the system cache.
     */
    private synchronized List getSystemData(boolean bLoadIcon, ApplicationManager appManager) {
        List cloneList = null;
        if (mCacheSystemAppInfos != null) {
            if (bLoadIcon) {
                for (Iterator i = mCacheSystemAppInfos.iterator(); i.hasNext();) {
                    AppInfo copy = (AppInfo) i.next();
                    if (copy != null && copy.getAppIcon() == null) {
                        copy.setAppIcon(appManager.getAppIcon(copy.getPkgName()));
                    }
                }
            }
            cloneList = new ArrayList();
            for (Iterator iterator2 = mCacheSystemAppInfos.iterator(); iterator2.hasNext();) {
                AppInfo copy = (AppInfo) iterator2.next();
                AppInfo appInfo = new AppInfo();
                if (copy != null) {
                    appInfo.setAppInfo(copy);
                    cloneList.add(appInfo);
                }
            }
        }
        return cloneList;
    }

    /**
     * Copies the exception cache without any icon step. The result is null if setExceptionAppInfos
     * was never called.
     */
    synchronized List getExceptionData() {
        List cloneList = null;
        if (mCacheExceptionAppInfos != null) {
            cloneList = new ArrayList();
            for (Iterator iterator2 = mCacheExceptionAppInfos.iterator(); iterator2.hasNext();) {
                AppInfo copy = (AppInfo) iterator2.next();
                AppInfo appInfo = new AppInfo();
                if (copy != null) {
                    appInfo.setAppInfo(copy);
                    cloneList.add(appInfo);
                }
            }
        }
        return cloneList;
    }

    /**
     * Removing the copy first relies on AppInfo equality, so an equal existing entry is replaced
     * instead of duplicated. Either way, the entry ends up at the end of the list.
     */
    private synchronized void addThridData(AppInfo appInfo) {
        if (mCacheThirdAppInfos != null) {
            if (appInfo != null) {
                AppInfo copy = new AppInfo();
                copy.setAppInfo(appInfo);
                mCacheThirdAppInfos.remove(copy);
                mCacheThirdAppInfos.add(copy);
            }
        }
    }

    /**
     * Does nothing until both the system and third-party caches exist, or when the package is no
     * longer installed (getApplicationInfo returns null). The argument must be non-null.
     */
    public synchronized void addData(AppInfo appInfo) {
        if (mCacheSystemAppInfos != null && mCacheThirdAppInfos != null) {
            ApplicationManager appManager = new ApplicationManager(AppContextHolder.context);
            ApplicationInfo applicationInfo = appManager.getApplicationInfo(appInfo.getPkgName());
            if (applicationInfo != null) {
                // An app whose flags include FLAG_SYSTEM goes to the system cache. The result is
                // also written back into the caller's object.
                final boolean systemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                appInfo.setSysApp(systemApp);
                if (systemApp) {
                    addSystemData(appInfo);
                } else {
                    addThridData(appInfo);
                }
            }
        }
    }

    private synchronized void addSystemData(AppInfo appInfo) {
        if (mCacheSystemAppInfos != null) {
            if (appInfo != null) {
                AppInfo copy = new AppInfo();
                copy.setAppInfo(appInfo);
                mCacheSystemAppInfos.remove(copy);
                mCacheSystemAppInfos.add(copy);
            }
        }

    }

    /**
     * Updates only the version name and version code, in place, on the first entry whose package
     * name matches. The third-party cache is searched before the system cache.
     */
    public synchronized void replaceData(AppInfo appInfo) {
        if (appInfo != null) {
            boolean hasFound = false;
            if (mCacheThirdAppInfos != null) {
                AppInfo object;
                for (Iterator iterator = mCacheThirdAppInfos.iterator(); iterator.hasNext();) {
                    object = (AppInfo) iterator.next();
                    // Cached entries need a non-null package name here, or equals throws.
                    if (object != null && object.getPkgName().equals(appInfo.getPkgName())) {
                        object.setVersion(appInfo.getVersion());
                        object.setVersionCode(appInfo.getVersionCode());
                        hasFound = true;
                        break;
                    }
                }

            }
            if (!hasFound && mCacheSystemAppInfos != null) {
                AppInfo object;
                for (Iterator iterator = mCacheSystemAppInfos.iterator(); iterator.hasNext();) {
                    object = (AppInfo) iterator.next();
                    if (object != null && object.getPkgName().equals(appInfo.getPkgName())) {
                        object.setVersion(appInfo.getVersion());
                        object.setVersionCode(appInfo.getVersionCode());
                        hasFound = true;
                        break;
                    }
                }

            }

            // This app's own entry lives outside both lists, so it is updated here only when no
            // list entry matched. Unlike the list branches, every field is taken from the
            // argument.
            if (!hasFound &&
                    AppContextHolder.context.getPackageName().equals(appInfo.getPkgName())) {
                if (mSelftAppInfo == null) {
                    mSelftAppInfo = new AppInfo();
                    mSelftAppInfo.setAppInfo(appInfo);
                } else {
                    mSelftAppInfo.setAppInfo(appInfo);
                }
            }
        }
    }

    /**
     * Matches by AppInfo equality in both lists. The self entry and the exception cache are not
     * touched.
     */
    public synchronized void removeData(AppInfo appInfo) {
        if (mCacheSystemAppInfos != null) {
            mCacheSystemAppInfos.remove(appInfo);
        }
        if (mCacheThirdAppInfos != null) {
            mCacheThirdAppInfos.remove(appInfo);
        }
    }

    /**
     * Nulling the lists, rather than only emptying them, puts the cache back in the "never filled"
     * state. After this, getAppInfo returns null and addData does nothing until the setters run
     * again.
     */
    public synchronized void clear() {
        if (mCacheSystemAppInfos != null) {
            mCacheSystemAppInfos.clear();
            mCacheSystemAppInfos = null;
        }

        if (mCacheThirdAppInfos != null) {
            mCacheThirdAppInfos.clear();
            mCacheThirdAppInfos = null;
        }
        if (mCacheExceptionAppInfos != null) {
            mCacheExceptionAppInfos.clear();
            mCacheExceptionAppInfos = null;
        }
    }

}
