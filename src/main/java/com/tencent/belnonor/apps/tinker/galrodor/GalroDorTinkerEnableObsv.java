/*
 * Handles a push command that announces a new Tinker patch. parse builds an EnableInfo from eight
 * string arguments. handleResult attaches a config entry filled from the push command, runs
 * handleInfo, and reports the command as executed with result 1. handleInfo stops if the version
 * check or the expiry check says so. Otherwise it sets TINKER_NEED_RETRY_COUNT to 5, saves the
 * config and starts the download.
 */
package com.tencent.belnonor.apps.tinker.galrodor;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.util.Log;

import app.patch.PatchConfig;
import app.patch.PatchDownloader;
import app.patch2.PatchHelper;
import app.util4.CollectionUtils;
import galrodor.engine.GalroDorReport;
import galrodor.observer.PushResultListener;
import galrodor.stat.GalroDorConverter;
import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import prefs.SharedPrefsSettings;

import java.util.List;

public class GalroDorTinkerEnableObsv implements PushResultListener {
    private static final String TAG = "GalroDorTinkerEnable";

    /**
     * Unlike the disable observer, empty arguments are left to parseArgs, which returns false for
     * them.
     */
    @Override
    public Object parse(List<String> args) {
        Log.i(TAG, "parse:6009");

        EnableInfo info = new EnableInfo();
        boolean ret = info.parseArgs(args);
        if (!ret) {
            return null;
        }
        return info;
    }

    @Override
    public void handleResult(int errorCode, GalroDorInfo pushCmd, Object data, long assignId, long pushTime, GalroDorExtra extra) {
        Log.i(TAG, "handleResult cmd receive success ! cloudId:6009");
        Log.i(TAG, "handleResult retCode:" + errorCode);
        if (errorCode != 0 || data == null || !(data instanceof EnableInfo)) {
            return;
        }
        EnableInfo info = (EnableInfo) data;
        info.cmdObject = new GalroDorConfigEntry();
        // cmdObject must be filled before handleInfo, because PatchHelper.isExpired reads it.
        GalroDorConverter.fillGalroDorObject(info.cmdObject, pushCmd, assignId);
        handleInfo(info);
        // Result 1 is reported whether or not handleInfo went on to download.
        GalroDorReport.reportCmdExecResult(pushCmd.cmdId, 1);
    }

    private void handleInfo(EnableInfo info) {
        // 判断是否需要下载
        if (PatchHelper.isVersionAllowed(info.version)) {
            Log.i(TAG, "handleInfo error old: ");
            return;
        }

        if (PatchHelper.isExpired(info.cmdObject)) {
            Log.i(TAG, "handleInfo time out: ");
            return;
        }

        // The retry count is set to 5 whatever retryCount value was parsed from the push.
        SharedPrefsSettings.getInstance().putInt("TINKER_NEED_RETRY_COUNT", 5);
        new PatchConfig().saveConfig(info);
        Log.i(TAG, "handleInfo mTinkerId:" + info.tinkerId);
        Log.i(TAG, "handleInfo mVersion:" + info.version);
        Log.i(TAG, "handleInfo mURL:" + info.url);
        Log.i(TAG, "handleInfo startDownload:");
        // This is app.patch.PatchDownloader, which takes the whole EnableInfo, not the callback
        // package's downloader.
        PatchDownloader.startDownload(info);
    }


    public static class EnableInfo {
        public int enableFlag;
        public String tinkerId;
        public String version;
        public long expireTime;
        public int downloadFlag;
        public int retryCount;
        public String url;
        public GalroDorConfigEntry cmdObject;
        public String extra;

        /**
         * Indexes 0 and 1 must each parse to 1; then come tinkerId, version, url, retryCount,
         * extra and expireTime. Values past index 7 are ignored, and a non-numeric retry count or
         * expire time becomes -1 instead of failing.
         */
        public boolean parseArgs(List<String> args) {
            if (CollectionUtils.isCollectionEmpty(args)) {
                return false;
            }

            if (args.size() < 8) {
                return false;
            }

            if (parseInt(args.get(0)) != 1) {
                return false;
            }

            if (parseInt(args.get(1)) != 1) {
                return false;
            }

            tinkerId = args.get(2);
            version = args.get(3);
            url = args.get(4);
            retryCount = parseInt(args.get(5));
            extra = args.get(6);
            expireTime = parseLong(args.get(7));
            return true;
        }

        /**
         * Returns -1 on any parse failure, so a malformed expiry reaches isExpired as -1.
         */
        private long parseLong(String args) {
            try {
                return Long.valueOf(args);
            } catch (Throwable tr) {
                return -1;
            }
        }

        private int parseInt(String args) {
            try {
                return Integer.valueOf(args);
            } catch (Throwable tr) {
                return -1;
            }
        }
    }
}
