/*
 * Process-wide wrapper over PushManager that requests push items for lists of ad position ids and
 * forwards reports. getInstance initializes PushManager with the app context before the first
 * instance exists. destroy tears PushManager down and clears the instance, so the next getInstance
 * initializes it again. The getPush and getPushWithCache overloads turn each integer id into a
 * PushItem in list order and return PushManager's int result unchanged.
 */
package com.tencent.flutter_core.out;

import appcontext.AppContextProvider;

import push.CachePushCallback;
import push.PushCache;
import push.PushCallback;
import push.PushItem;
import push.PushManager;
import push.PushResultListener;
import push.ReportData;
import push.ReportListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RCMDSdkUtil {

    public static final String TAG = "RCMDSdkUtil";
    /**
     * volatile so the unlocked first check in getInstance sees either null or a fully built
     * instance.
     */
    private static volatile RCMDSdkUtil instance = null;

    private RCMDSdkUtil() {
    }

    public static RCMDSdkUtil getInstance() {
        if (instance == null) {
            synchronized (RCMDSdkUtil.class) {
                if (instance == null) {
                    // Runs inside the lock and only while no instance exists, so PushManager is
                    // initialized before any caller receives the instance.
                    PushManager.init(AppContextProvider.getContext());
                    instance = new RCMDSdkUtil();
                }
            }
        }
        return instance;
    }

    public int getPush(ArrayList<Integer> adPosIds, Map<Integer, String> reqExtras, PushCallback pushCallback) {
        return PushManager.push(adPosIds, reqExtras, pushCallback);
    }

    public int getPush(ArrayList<Integer> adPosArray, PushResultListener pushResultListener) {
        List<PushItem> pushItemList = new ArrayList<>();
        // A null list throws NullPointerException here; an empty list yields an empty request
        // list.
        for (int key : adPosArray) {
            pushItemList.add(new PushItem(key));
        }
        // Passes -1 as the timeout; the three-argument overload passes the caller's timeoutMillis
        // instead.
        return PushManager.push(pushItemList, pushResultListener, -1);
    }

    public int getPush(ArrayList<Integer> adPosArray, PushResultListener pushResultListener, long timeoutMillis) {
        List<PushItem> pushItemList = new ArrayList<>();
        for (int key : adPosArray) {
            pushItemList.add(new PushItem(key));
        }
        return PushManager.push(pushItemList, pushResultListener, timeoutMillis);
    }

    public int getPushWithCache(ArrayList<Integer> adPosArray, CachePushCallback cachePushCallback) {
        List<PushItem> pushItemList = new ArrayList<>();
        for (int key : adPosArray) {
            pushItemList.add(new PushItem(key));
        }
        // Same as the three-argument overload, with a null PushCache.
        return PushManager.pushWithCache(pushItemList, cachePushCallback, null);
    }

    public int getPushWithCache(ArrayList<Integer> adPosArray, CachePushCallback cachePushCallback, PushCache pushCache) {
        List<PushItem> pushItemList = new ArrayList<>();
        for (int key : adPosArray) {
            pushItemList.add(new PushItem(key));
        }
        return PushManager.pushWithCache(pushItemList, cachePushCallback, pushCache);
    }

    public void addReport(ReportData reportData, ReportListener listener) {
        PushManager.addReport(reportData, listener);
    }

    public void addReport(String report, ReportListener reportListener) {
        PushManager.addReport(report, reportListener);
    }

    public void doReport() {
        PushManager.doReport();
    }

    public void destroy() {
        // Holds the same class lock as getInstance, so teardown and the locked creation step do
        // not interleave; afterwards getInstance runs PushManager.init again.
        synchronized (RCMDSdkUtil.class) {
            PushManager.destroy();
            instance = null;
        }
    }

}
