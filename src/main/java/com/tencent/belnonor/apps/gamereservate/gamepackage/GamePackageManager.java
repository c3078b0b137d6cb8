/*
 * Acts as a process-wide singleton for the game gift-package feature. Receive attempts are logged
 * and reported before a presenter takes over. Role, area, package-list and receive calls go to
 * GamePackageRequests with the current login session from GameAccountManager. Available-package
 * results are post-processed by checking which package names are installed on the device.
 * Received-package records are read and written through GamePackageRecordStore under this
 * instance's lock, and asynchronous results come back through the callback interfaces declared
 * below. getPackageInfo reduces a package list to one icon URL and title, picked by login type,
 * and caches the result per package name.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.AppContext;
import app.report2.SoftUseUploadController;
import app.pridano.SoftwareUtils;

import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CInstalledPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameCategory;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameGroup;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameLoginSession;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GamePackageInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.ParamMap;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.ReceiveGamePackageInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.StringPair;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamePackageManager {
    public static final String TAG = "";
    /**
     * Backs getPackageInfo, keyed by package name. A non-null StringPair is stored even when no
     * category was found, so a name whose lookup found nothing is still a cache hit later and
     * returns that empty pair when useCache is set.
     */
    private Map<String, StringPair> packageInfoCache = new HashMap<String, StringPair>();
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static GamePackageManager instance;

    /**
     * Creates the instance lazily. The second null check inside the class lock stops two threads
     * that both saw null from each building one.
     */
    public static GamePackageManager getInstance() {
        if (instance == null) {
            synchronized (GamePackageManager.class) {
                if (instance == null) {
                    instance = new GamePackageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to obtain a manager.
     */
    private GamePackageManager() {
    }

    /**
     * Synchronized like recordReceive, so on this manager a check and a save never interleave. The
     * answer comes straight from GamePackageRecordStore.
     */
    public synchronized boolean hasReceived(String gamePackageName) {
        boolean recorded = GamePackageRecordStore.isRecorded(gamePackageName);
        FileLog.logInfoByObject(this, gamePackageName + " hasReceived=" + recorded);
        return recorded;
    }


    /**
     * Stores info in the record store, which hasReceived and getLastReceivePackageNames later
     * read.
     */
    public synchronized void recordReceive(@NonNull ReceiveGamePackageInfo info) {
        GamePackageRecordStore.saveRecord(info);
    }

    public String[] getLastReceivePackageNames(@NonNull String packageName) {
        FileLog.logInfoByObject(this, "getPackageNameForLastReceive " + packageName);
        // Null and empty names both return null here without touching the store; otherwise the
        // store's result is returned as is.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        return GamePackageRecordStore.getRecordTarget(packageName);
    }

    public void startReceiveGamePackage(Context context, ReceiveGamePackageInfo receiveInfo, ReceiveGamePackageCallback callback) {
        // A null info fails at once: the callback gets false together with the null info, and no
        // presenter is created.
        if (receiveInfo == null) {
            if (callback != null) {
                callback.onResult(false, receiveInfo);
            }
            return;
        }

        // The report is sent only when both packageName and roleId are non-blank. For example,
        // package "p" and role "r" give "p_r_QQ" under login type 1 and "p_r_" under any other
        // login type.
        if (!StringUtil.isBlank(receiveInfo.packageName) && !StringUtil.isBlank(receiveInfo.roleId)) {
            int loginType = GameAccountManager.getInstance().getLocalData().loginType;
            String loginTypeStr = loginType == 1 ? "QQ" : "";
            String stat = receiveInfo.packageName + "_" + receiveInfo.roleId + "_" + loginTypeStr;
            FileLog.logInfo(TAG, stat);
            SoftUseUploadController.reportStringParams(34126, false, new String[]{stat});
        }

        // The presenter drives the rest of the receive flow and reports to callback.
        GamePackageReceivePresenter gamePackageReceivePresenter = new GamePackageReceivePresenter(context, receiveInfo, callback);
        gamePackageReceivePresenter.start();
    }

    public void receiveGamePackage(ReceiveGamePackageInfo receivePackageInfo, ReceiveResultCallback callback) {
        FileLog.logInfo(TAG, "receiveGamePackage");
        // A null or invalid info answers false with an empty message and sends no request.
        if (receivePackageInfo == null || !receivePackageInfo.isValid()) {
            if (callback != null) {
                callback.onReceiveResult(false, "");
            }
            return;
        }

        // Passes roleId and roleName into the parameters named nickname and loginName.
        // newReceiveRequest then writes them into the request's roleId and roleName fields.
        GamePackageRequests.receiveGamePackage(
                GameAccountManager.getInstance().getLocalData(),
                receivePackageInfo.packageName,
                receivePackageInfo.areaId,
                receivePackageInfo.roleId,
                receivePackageInfo.roleName,
                receivePackageInfo.targetQQ,
                receivePackageInfo.targetWx,
                receivePackageInfo.source,
                callback
        );
    }

    public void queryRole(String cpGameId, String areaId, String roleId, int gender, RoleInfoCallback callback) {
        FileLog.logInfo(TAG, "queryRole");
        Logger.d("queryRole " + cpGameId + " " + areaId + " " + roleId + " " + gender);
        GamePackageRequests.queryRole(GameAccountManager.getInstance().getLocalData(), cpGameId,
                areaId, roleId, gender, callback);
    }

    public void getGameAreaInfo(String cpGameId, GameAreaCallback callback) {
        FileLog.logInfo(TAG, "getGameAreaInfo");
        GameLoginSession loginSession = GameAccountManager.getInstance().getLocalData();
        Logger.d("getGameAreaInfo " + loginSession);
        GamePackageRequests.getGameAreaInfo(loginSession, cpGameId, callback);
    }

    public void getAvailableGamePackage(AvailablePackageCallback callback) {
        FileLog.logInfo(TAG, "getAvailableGamePackage");
        // Asks for page size 100 at page 0. Only availablePackages is reordered, in place, before
        // being forwarded; the installed and not-installed lists pass through untouched.
        GamePackageRequests.getAvailablePackage(GameAccountManager.getInstance().getLocalData(), 100, 0, new AvailablePackageCallback() {
            @Override
            public void onAvailablePackages(List<CInstalledPackageGameInfo> installedGames, List<CInstalledPackageGameInfo> notInstalledGames, List<CPackageGameInfo> availablePackages) {
                if (availablePackages != null) {
                    moveInstalledToFront(availablePackages);
                }
                if (callback != null) {
                    callback.onAvailablePackages(installedGames, notInstalledGames, availablePackages);
                }
            }
        });
    }

    public void getPackageList(String cpGameId, PackageQueryCallback callback) {
        FileLog.logInfo(TAG, "getPackageList");
        GamePackageRequests.getPackageList(GameAccountManager.getInstance().getLocalData(), cpGameId, callback);
    }

    /**
     * Partitions the list in place and keeps order on both sides: installed entries are collected
     * in order, removed, then reinserted at index 0. For example, [A, B, C] with only C installed
     * becomes [C, A, B], and with nothing installed the list is left unchanged.
     */
    private void moveInstalledToFront(@NonNull List<CPackageGameInfo> original) {
        List<CPackageGameInfo> installed = new ArrayList<CPackageGameInfo>();
        for (CPackageGameInfo info : original) {
            // Uses the application-wide context, so no caller Context is needed.
            boolean packageInstalled = SoftwareUtils.isPackageInstalled(AppContext.context, info.packageName);
            if (packageInstalled) {
                FileLog.logInfoByObject(this, "已安装，放前面 " + info.gameName);
                installed.add(info);
            }
        }
        FileLog.logInfoByObject(this, "" + original.size() + "" + installed.size());
        original.removeAll(installed);
        original.addAll(0, installed);
    }

    /**
     * Runs the same query as getAvailablePackage, but the callback gets only the entries whose
     * package is installed, in server order. Because the list is created up front, a failed query
     * still delivers an empty list, not null.
     */
    public void getInstalledGamePackages(InstalledPackageListCallback callback) {
        final List<CPackageGameInfo> installed = new ArrayList<CPackageGameInfo>();
        GamePackageRequests.getAvailablePackage(GameAccountManager.getInstance().getLocalData(), 100, 0, new AvailablePackageCallback() {
            @Override
            public void onAvailablePackages(List<CInstalledPackageGameInfo> installedGames, List<CInstalledPackageGameInfo> notInstalledGames, List<CPackageGameInfo> availablePackages) {
                if (availablePackages != null) {
                    for (CPackageGameInfo info : availablePackages) {
                        boolean packageInstalled = SoftwareUtils.isPackageInstalled(AppContext.context, info.packageName);
                        if (packageInstalled) {
                            FileLog.logInfoByObject(this, "已安装,撸出来 " + info.gameName);
                            installed.add(info);
                        }
                    }
                }
                if (callback != null) {
                    callback.onPackageList(installed);
                }
            }
        });
    }

    public interface AvailablePackageCallback {
        void onAvailablePackages(List<CInstalledPackageGameInfo> installedGames, List<CInstalledPackageGameInfo> notInstalledGames, List<CPackageGameInfo> availablePackages);
    }

    public interface RoleInfoCallback {
        void onRoleData(ParamMap paramMap);
    }

    public interface PackageQueryCallback {
        void onPackageData(GamePackageInfo paramMap);
    }

    public interface InstalledPackageListCallback {
        void onPackageList(List<CPackageGameInfo> list);
    }

    public interface ReceiveResultCallback {
        void onReceiveResult(boolean success, String message);
    }

    public interface GameAreaCallback {
        void onGameAreas(List<GameGroup> groups);
    }

    public interface ReceiveGamePackageCallback {
        void onResult(boolean success, ReceiveGamePackageInfo receiveGamePackageInfo);
    }

    public interface PackageInfoCallback {
        void onPackageInfo(StringPair stringPair);
    }

    /**
     * On a cache hit the callback runs synchronously and no request is sent. Otherwise packageName
     * is sent as the cpGameId of a package-list query, and the built pair is cached before the
     * callback receives it.
     */
    public void getPackageInfo(final String packageName, boolean useCache, final PackageInfoCallback callback) {
        if (useCache && packageInfoCache.get(packageName) != null) {
            if (callback != null) {
                callback.onPackageInfo(packageInfoCache.get(packageName));
            }
            return;
        }
        getInstance().getPackageList(packageName, new PackageQueryCallback() {
            @Override
            public void onPackageData(GamePackageInfo gamePackageInfo) {
                // Within the order chosen below, the first non-null, non-empty list wins and only
                // its first category is used. For example, a QQ login with empty qqCategories but
                // a non-empty qqExtra takes qqExtra.get(0).
                GameCategory gameCategory = null;
                if (gamePackageInfo != null) {
                    // QQ login prefers the QQ lists, any other login the WX lists
                    if (GameAccountManager.getInstance().getLoginType() == 1) {
                        if (gamePackageInfo.qqCategories != null && gamePackageInfo.qqCategories.size() != 0) {
                            gameCategory = gamePackageInfo.qqCategories.get(0);
                        } else if (gamePackageInfo.qqExtra != null && gamePackageInfo.qqExtra.size() != 0) {
                            gameCategory = gamePackageInfo.qqExtra.get(0);
                        } else if (gamePackageInfo.wxCategories != null && gamePackageInfo.wxCategories.size() != 0) {
                            gameCategory = gamePackageInfo.wxCategories.get(0);
                        } else if (gamePackageInfo.wxExtra != null && gamePackageInfo.wxExtra.size() != 0) {
                            gameCategory = gamePackageInfo.wxExtra.get(0);
                        }
                    } else {
                        if (gamePackageInfo.wxCategories != null && gamePackageInfo.wxCategories.size() != 0) {
                            gameCategory = gamePackageInfo.wxCategories.get(0);
                        } else if (gamePackageInfo.wxExtra != null && gamePackageInfo.wxExtra.size() != 0) {
                            gameCategory = gamePackageInfo.wxExtra.get(0);
                        } else if (gamePackageInfo.qqCategories != null && gamePackageInfo.qqCategories.size() != 0) {
                            gameCategory = gamePackageInfo.qqCategories.get(0);
                        } else if (gamePackageInfo.qqExtra != null && gamePackageInfo.qqExtra.size() != 0) {
                            gameCategory = gamePackageInfo.qqExtra.get(0);
                        }
                    }
                }

                // When the data is null or all four lists are empty, the pair keeps its default
                // fields and is still cached and delivered. Otherwise the key is the first game's
                // icon URL with null turned into an empty string, and the value is its title
                // unchanged.
                StringPair stringPair = new StringPair();
                if (gameCategory != null) {
                    stringPair.key = StringUtil.nullToEmpty(gameCategory.games.get(0).iconUrl);
                    stringPair.value = gameCategory.games.get(0).title;
                    FileLog.logInfo(TAG, "iconUrl : " + stringPair.key);
                    FileLog.logInfo(TAG, "packageInfo : " + stringPair.value);
                }
                packageInfoCache.put(packageName,stringPair);
                if (callback != null) {
                    callback.onPackageInfo(stringPair);
                }
            }
        });
    }
}
