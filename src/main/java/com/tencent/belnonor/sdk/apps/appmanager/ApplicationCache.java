/*
 * Keeps one process-wide snapshot of installed apps, split into system apps, user apps, a separate
 * list of apps that could not be described, and an entry for this app itself. ApplicationManager
 * fills it through updateSystemApps and updateCachedApps after a scan, and reads it through
 * getAppList and getCachedAppsCopy. A null list means the cache has not been filled, which tells
 * callers to scan instead. Every public method is synchronized on the single instance. Readers get
 * new SoftwareItem objects filled by copyFrom, while the single-item update methods change the
 * stored lists in place.
 */
package com.tencent.belnonor.sdk.apps.appmanager;

import android.content.pm.ApplicationInfo;

import com.tencent.qqpim.sdk.context.ContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * app相关数据缓存<br>
 */

public class ApplicationCache {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile ApplicationCache instance = null;

    /**
     * Stays null until the first non-empty snapshot arrives, and again after clear; the getters
     * treat null as "not cached" and return null.
     */
    private List<SoftwareItem> systemApps = null;
    private List<SoftwareItem> userApps = null;
    /**
     * Written by updateCachedApps and clear and read through getCachedAppsCopy; updateSystemApps
     * leaves it untouched.
     */
    private List<SoftwareItem> cachedApps = null; // 无信息软件
    /**
     * Entry for the package returned by ContextHolder.context.getPackageName(); updateSystemApps
     * puts it here instead of into either list, and clear does not reset it.
     */
    private SoftwareItem currentApp;

    /**
     * 获取ApplicationCache单例对象
     */
    public static ApplicationCache getInstance() {
        if (instance == null) {
            synchronized (ApplicationCache.class) {
                if (instance == null) {
                    instance = new ApplicationCache();
                }
            }
        }
        return instance;
    }

    private ApplicationCache() {

    }

    /**
     * 从缓存获取应用列表，缓存为空时返回null<br>
     * 
     * @param isContainSystem 是否包括系统软件
     * @param isContainSelf   是否包括自身
     * @param isIncluedIcon   是否加载图标
     * @return
     */
    public synchronized List<SoftwareItem> getAppList(boolean isContainSystem, boolean isContainSelf, boolean isIncluedIcon,
            ApplicationManager applicationManager) {
        // Returns null whenever a required list is missing, so ApplicationManager falls back to
        // scanning. The lists from getSystemApps and getUserApps are new lists, which is why
        // appending to them does not touch the cache.
        List<SoftwareItem> appList = null;
        if (isContainSystem) {
            appList = getSystemApps(isIncluedIcon, applicationManager);
            List<SoftwareItem> userApps = getUserApps(isIncluedIcon, applicationManager); // 添加第三方的软件
            if (appList != null && userApps != null) {
                // Order is system apps, then user apps, then this app when requested; for example,
                // 3 system entries and 5 user entries plus self give 9 items.
                appList.addAll(userApps);
            } else {
                return appList = null;
            }
            if (isContainSelf) {
                // If this app was never cached, it is looked up now and stored in currentApp; that
                // build loads the icon whatever isIncluedIcon says. If getApplicationInfo returns
                // null, the list is returned without this app.
                SoftwareItem appEntry = getCurrentApp(isIncluedIcon, applicationManager);
                if (appEntry == null) {
                    ApplicationInfo appInfo = applicationManager.getApplicationInfo(ContextHolder.context
                            .getPackageName());
                    if (appInfo != null) {
                        currentApp = applicationManager.buildAppEntryWithIcon(appInfo);
                        if (currentApp != null) {
                            appEntry = new SoftwareItem();
                            appEntry
                                    .copyFrom(currentApp);
                        }
                    }
                }
                if (appEntry != null) {
                    appList.add(appEntry);
                }
            }
        } else {
            // Only user apps are read here; this app is appended the same way as in the branch
            // above.
            appList = getUserApps(isIncluedIcon, applicationManager);
            if (appList != null) {
                // 添加自身
                if (isContainSelf) {
                    SoftwareItem appEntry = getCurrentApp(isIncluedIcon,
                            applicationManager);
                    if (appEntry == null) {
                        ApplicationInfo appInfo = applicationManager
                                .getApplicationInfo(ContextHolder.context
                                        .getPackageName());
                        if (appInfo != null) {
                            currentApp = applicationManager
                                    .buildAppEntryWithIcon(appInfo);
                            if (currentApp != null) {
                                appEntry = new SoftwareItem();
                                appEntry
                                        .copyFrom(currentApp);
                            }
                        }
                    }
                    if (appEntry != null) {
                        appList.add(appEntry);
                    }
                }
            } else {
                return appList = null;
            }
        }
        return appList;
    }

	/**
	 * 本地添加缓存，按系统应用、用户应用和自身应用分别存放<br>
	 * 
	 * @param appList 新快照，同步到用户与系统app
	 */
	public synchronized void updateSystemApps(List<SoftwareItem> appList) {
		// A null or empty snapshot is ignored, so the previous cache stays in place instead of
		// being wiped.
		if (appList == null || appList.size() <= 0) {
			return;
		}
		if (systemApps == null) {
			systemApps = Collections
					.synchronizedList(new ArrayList<SoftwareItem>());
		}
		// Both lists are rebuilt from scratch on every accepted call, so entries missing from the
		// new snapshot disappear.
		systemApps.clear();

        if (userApps == null) {
            userApps = Collections.synchronizedList(new ArrayList<SoftwareItem>());
        }
        userApps.clear();

        // 放入cache
        String curPackageName = ContextHolder.context.getPackageName();
        for (SoftwareItem item : appList) {
            SoftwareItem appInfo = new SoftwareItem();
            if (item != null) {
                appInfo.copyFrom(item);

                // This app goes to currentApp and into neither list; if the snapshot does not
                // contain it, currentApp keeps its earlier value.
                if (curPackageName.equals(appInfo.getPackageName())) {
                    currentApp = appInfo;
                    continue;
                }
            } else {
                continue;
            }

			// The split follows each item's own isSystemApp flag, which getApps sets from
			// ApplicationInfo.FLAG_SYSTEM.
			if (item.isSystemApp()) {
				systemApps.add(appInfo);
			} else {
				userApps.add(appInfo);
			}
		}

	}

    /**
     * 本地新增缓存，用于蒙板消失，显示有问题的app
     * 
     * @param cachedApps 更新
     */
    public synchronized void updateCachedApps(List<SoftwareItem> cachedApps) {
        if (this.cachedApps == null) {
            this.cachedApps = Collections.synchronizedList(new ArrayList<SoftwareItem>());
        }
        // The whole list is replaced by copies of the argument's items; null items are skipped.
        this.cachedApps.clear();
        for (SoftwareItem item : cachedApps) {
            SoftwareItem appInfo = new SoftwareItem();
            if (item != null) {
                appInfo.copyFrom(item);
                this.cachedApps.add(appInfo);
            } else {
                continue;
            }
        }
    }

    /**
     * 获得非系统APP列表<br>
     * 
     * @param isContainIcon 是否需要图标
     * @param applicationManager 用于加载图标
     */
    public synchronized List<SoftwareItem> getUserApps(boolean isContainIcon,
            ApplicationManager applicationManager) {
        // Null means no snapshot yet, while an empty list means a snapshot with no user apps.
        if (userApps == null) {
            return null;
        }

        // 检索图标是否需要加载
        if (isContainIcon) {
            // Missing icons are loaded into the stored items, so later callers find them already
            // set; an icon that fails to load stays null and is tried again on the next call.
            for (SoftwareItem item : userApps) {
                if (item != null) {
                    if (item.getIcon() == null) {
                        item.setIcon(applicationManager.getAppIcon(item.getPackageName()));
                    }
                }
            }
        }

        // 返回副本
        List<SoftwareItem> result = new ArrayList<SoftwareItem>();
        // Callers get new items in a new list, so adding to or removing from the result leaves the
        // cache list unchanged; null items are dropped.
        for (SoftwareItem item : userApps) {
            SoftwareItem appEntry = new SoftwareItem();
            if (item != null) {
                appEntry.copyFrom(item);
                result.add(appEntry);
            } else {
                continue;
            }
        }

        return result;
    }

    /**
     * 获得当前的应用信息
     * 
     * @param isContainIcon 是否需要图标
     * @param applicationManager 用于加载图标
     * @return
     */
    public synchronized SoftwareItem getCurrentApp(boolean isContainIcon, ApplicationManager applicationManager) {
        SoftwareItem result;
        // Null until updateSystemApps, getAppList or updateAppInfo has set currentApp.
        if (currentApp == null) {
            result = null;
        } else {
            if (isContainIcon) {
                if (currentApp.getIcon() == null) {
                    currentApp.setIcon(applicationManager.getAppIcon(currentApp.getPackageName()));
                }
            }
            result = new SoftwareItem();
            result.copyFrom(currentApp);
        }
        return result;
    }

	/**
	 * 获得系统APP列表<br>
	 * 
	 * @param isContainIcon 是否需要图标
	 * @param applicationManager 用于加载图标
	 * */

    public synchronized List<SoftwareItem> getSystemApps(boolean isContainIcon,
            ApplicationManager applicationManager) {
        if (systemApps == null) {
            return null;
        }

        // Same icon filling as getUserApps, applied to the stored system entries.
        if (isContainIcon) {
            for (SoftwareItem appEntry : systemApps) {
                if (appEntry != null) {
                    if (appEntry.getIcon() == null) {
                        appEntry.setIcon(applicationManager.getAppIcon(appEntry
                                .getPackageName()));
                    }
                }
            }
        }

        // 返回副本
        List<SoftwareItem> systemApps_temp = new ArrayList<SoftwareItem>();
        for (SoftwareItem item : systemApps) {
            SoftwareItem appEntry = new SoftwareItem();
            if (item != null) {
                appEntry.copyFrom(item);
                systemApps_temp.add(appEntry);
            } else {
                continue;
            }
        }

		return systemApps_temp;
	}

    /**
     * 获得cached App<br>
     * 
     * @return
     */
    public synchronized List<SoftwareItem> getCachedAppsCopy() {
        // Null until updateCachedApps has run at least once, or after clear.
        if (cachedApps == null) {
            return null;
        }

        List<SoftwareItem> cachedApps_temp = new ArrayList<SoftwareItem>();
        for (SoftwareItem item : cachedApps) {
            SoftwareItem appEntry = new SoftwareItem();
            if (item != null) {
                appEntry.copyFrom(item);
                cachedApps_temp.add(appEntry);
            } else {
                continue;
            }
        }

        return cachedApps_temp;
    }

    /**
     * 更新userApps里的App<br>
     * 
     * @param entry
     */
    public synchronized void updateUserApp(SoftwareItem entry) {
        // Does nothing before the first snapshot, so single-app updates cannot create the list.
        if (userApps == null || entry == null) {
            return;
        }

        SoftwareItem copy = new SoftwareItem();
        copy.copyFrom(entry);
        // The copy replaces whichever element SoftwareItem.equals matches and goes to the end of
        // the list; if nothing matches, it is simply appended.
        userApps.remove(copy);
        userApps.add(copy);
    }

    /**
     * 刷新app,依据判断出app是用户应用还系统应用<br>
     * 
     * @param entry
     */
    public synchronized void refreshApp(SoftwareItem entry) {
        // Both lists must exist; entry must not be null, since its package name is read before any
        // check.
        if (systemApps == null || userApps == null) {
            return;
        }

        ApplicationManager app = new ApplicationManager(ContextHolder.context);
        ApplicationInfo info = app.getApplicationInfo(entry.getPackageName());
        if (info != null) {
            // The FLAG_SYSTEM bit picks the list: when it is set, addCachedApp writes systemApps,
            // otherwise updateUserApp writes userApps. If the package is no longer installed,
            // getApplicationInfo returns null and nothing changes.
            boolean isSystem = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            entry.setSystemApp(isSystem);
            if (isSystem) {
                addCachedApp(entry);
            } else {
                updateUserApp(entry);
            }

        }
    }

    /**
     * 更新systemApps里的App<br>
     * 
     * @param entry
     */
    public synchronized void addCachedApp(SoftwareItem entry) {
        if (systemApps == null || entry == null) {
            return;
        }

        SoftwareItem copy = new SoftwareItem();
        copy.copyFrom(entry);
        // Same replace-or-append rule as updateUserApp, but on systemApps.
        systemApps.remove(copy);
        systemApps.add(copy);
    }

    /**
     * 更新App的版本信息<br>
     * 
     * @param entry 更新信息App
     */
    public synchronized void updateAppInfo(SoftwareItem entry) {
        if (entry == null) {
            return;
        }

        // Search order is user apps, then system apps, then this app; only the first match is
        // changed, and only its version name and code.
        boolean compare = false;
        if (userApps != null) {
            for (SoftwareItem item : userApps) {
                if (item == null) {
                    continue;
                }
                if (item.getPackageName().equals(entry.getPackageName())) {
                    item.setVersionName(entry.getVersionName());
                    item.setVersionCode(entry.getVersionCode());
                    compare = true;
                    break;
                }
            }
        }
        if (!compare && systemApps != null) {
            for (SoftwareItem item : systemApps) {
                if (item == null) {
                    continue;
                }
                if (item.getPackageName().equals(entry.getPackageName())) {
                    item.setVersionName(entry.getVersionName());
                    item.setVersionCode(entry.getVersionCode());
                    compare = true;
                    break;
                }
            }
        }

        // 当前的应用
        if (!compare) {
            // Reached for this app itself, since updateSystemApps keeps it out of both lists; here
            // the whole entry is passed to copyFrom, rather than only the version fields being
            // set.
            String currentPkgName = ContextHolder.context.getPackageName();
            if (currentPkgName.equals(entry.getPackageName())) {
                if (currentApp == null) {
                    currentApp = new SoftwareItem();
                    currentApp.copyFrom(entry);
                } else {
                    currentApp.copyFrom(entry);
                }
            }
        }
    }

    /**
     * 从缓存中移除应用<br>
     * 
     * @param entry
     */
    public synchronized void removeApp(SoftwareItem entry) {
        // Removal depends on SoftwareItem.equals; currentApp and cachedApps are not touched.
        if (systemApps != null) {
            systemApps.remove(entry);
        }
        if (userApps != null) {
            userApps.remove(entry);
        }
    }

    /**
     * 清除软件列表<br>
     */
    public synchronized void clear() {
        // After clear, every list getter returns null, so the next getApps call scans again;
        // currentApp is kept.
        if (systemApps != null) {
            systemApps.clear();
            systemApps = null;
        }
        if (userApps != null) {
            userApps.clear();
            userApps = null;
        }
        if (cachedApps != null) {
            cachedApps.clear();
            cachedApps = null;
        }
    }
}
