/*
 * Collects the package names of installed apps and sends them to the server in one request. The
 * reply's apps are split into a "game" bucket and an "other" bucket in the static map
 * appsByCategory. PackageSizeUtils is then asked for the total size of each non-empty bucket. Once
 * every requested total has arrived, both totals go out through UploadCallback.onSuccess; any
 * failure goes out as a numeric code through onError. Each upload clears the map before sending,
 * and onError(-1) fires before any network call when no installed packages are found.
 */
package com.tencent.belnonor.apps.newsv2.ui.servicenews;

import BELNONOR.AppInfo;
import BELNONOR.AppListRequest;
import BELNONOR.AppListResponse;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.AppContext;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InstalledAppUploader {


    public interface UploadCallback {
        // other应用大小，game游戏大小
        void onSuccess(long other, long game);

        /**
         * Codes passed here: -1 when no installed packages were found, 10000 plus the transport
         * result when the request fails, 1000 when the reply is missing or of the wrong type,
         * otherwise the server's nonzero ret.
         */
        void onError(int error);
    }

    /**
     * Maps a bucket name to the package names from the last server reply; only the keys "game" and
     * "other" are ever written. It is shared by all calls.
     */
    static HashMap<String, ArrayList<String>> appsByCategory = new HashMap<String, ArrayList<String>>();

    private static AppListRequest buildRequest(ArrayList<String> packages) {
        AppListRequest request = new AppListRequest();
        // The request gets its own shallow copy of the list, so later changes to the caller's list
        // do not reach it.
        request.packageNames = (ArrayList<String>) packages.clone();
        return request;
    }

    public static void uploadInstalledApps(Context context, final UploadCallback callback) {
        final ArrayList<String> packages = getInstalledPackageNames(context);
        // getInstalledPackageNames returns null for both a failed and an empty query, so both end
        // here with code -1.
        if (packages == null) {
            callback.onError(-1);
            return;
        }
        appsByCategory.clear();
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                7150, buildRequest(packages), new AppListResponse(), new ResponseCallback() {
                    @Override
                    public void onFinish(int reqId, int cmd, int result, int returnCode,
                            PrileLia response) {
                        // A nonzero transport result is offset to keep it apart from server codes,
                        // e.g. result 3 gives onError(10003).
                        if (result != 0) {
                            callback.onError(10000 + result);
                        } else {
                            if (response == null || !(response instanceof AppListResponse)) {
                                // Result is 0 on this branch, so the reported code is always 1000.
                                callback.onError(1000 + result);
                            } else {
                                AppListResponse appResponse = (AppListResponse) response;
                                if (appResponse.ret == 0) {
                                    handleResponse(appResponse, callback);
                                } else {
                                    callback.onError(appResponse.ret);
                                }
                            }
                        }
                    }

                    private void handleResponse(AppListResponse appResponse,
                            UploadCallback callback) {
                        // Any category other than exactly "game", including null, goes to "other",
                        // because equals is called on the literal.
                        for (AppInfo info : appResponse.apps) {
                            if ("game".equals(info.category)) {
                                if (appsByCategory.containsKey(info.category)) {
                                    ArrayList<String> list = appsByCategory.get(info.category);
                                    list.add(info.packageName);
                                    appsByCategory.put(info.category, list);
                                } else {
                                    ArrayList<String> list = new ArrayList<String>();
                                    list.add(info.packageName);
                                    appsByCategory.put(info.category, list);
                                }
                            } else {
                                if (appsByCategory.containsKey("other")) {
                                    ArrayList<String> list = appsByCategory.get("other");
                                    list.add(info.packageName);
                                    appsByCategory.put("other", list);
                                } else {
                                    ArrayList<String> list = new ArrayList<String>();
                                    list.add(info.packageName);
                                    appsByCategory.put("other", list);
                                }
                            }

                        }

                        // totalSizes[0] holds the other total and [1] the game total. hasInit
                        // marks that one side has finished, so whichever size callback runs second
                        // reports both. An empty side is marked done without a size request, so
                        // the other side's callback, arriving after that mark, reports with 0 for
                        // the missing side.
                        final long[] totalSizes = new long[2];
                        final boolean[] hasInit = {false};
                        ArrayList<String> others = appsByCategory.get("other");
                        if (others != null && !others.isEmpty()) {
                            PackageSizeUtils.TotalSizeCallback otherSizeCB = new PackageSizeUtils.TotalSizeCallback() {
                                @Override
                                public void onTotalSize(long total) {
                                    // Both size callbacks lock the same array, so they cannot both
                                    // read hasInit as false or both as true.
                                    synchronized (hasInit) {
                                        totalSizes[0] = total;
                                        if (hasInit[0]) {
                                            callback.onSuccess(total, totalSizes[1]);
                                        }
                                        hasInit[0] = true;
                                    }
                                }
                            };
                            PackageSizeUtils.getPackagesSize(AppContext.context, others,
                                    otherSizeCB);
                        } else {
                            hasInit[0] = true;
                        }
                        ArrayList<String> games = appsByCategory.get("game");
                        if (games != null && !games.isEmpty()) {
                            PackageSizeUtils.TotalSizeCallback gameSizeCB = new PackageSizeUtils.TotalSizeCallback() {
                                @Override
                                public void onTotalSize(long total) {
                                    synchronized (hasInit) {
                                        totalSizes[1] = total;
                                        if (hasInit[0]) {
                                            callback.onSuccess(totalSizes[0], total);
                                        }
                                        hasInit[0] = true;
                                    }
                                }
                            };
                            PackageSizeUtils.getPackagesSize(AppContext.context, games,
                                    gameSizeCB);
                        } else {
                            hasInit[0] = true;
                        }

                        // With both buckets empty, no size request was made and no callback would
                        // fire, so zero totals are reported here directly.
                        if ((games == null || games.isEmpty()) && (others == null
                                || others.isEmpty())) {
                            callback.onSuccess(0, 0);
                        }

                    }
                });

    }


    /**
     * Returns null rather than an empty list when the query gives null or nothing, and keeps the
     * query's order.
     */
    public static ArrayList<String> getInstalledPackageNames(Context context) {
        List<PackageInfo> pis = PackageQueryUtil.getInstalledPackages(context, 0);
        if (pis == null || pis.isEmpty()) {
            return null;
        }
        ArrayList<String> packages = new ArrayList<String>(pis.size());
        for (PackageInfo info : pis) {
            packages.add(info.packageName);
        }
        return packages;
    }


}
