/*
 * Handles a push command that disables the Tinker patch. parse turns the string arguments into a
 * DisableInfo and returns null unless both the first and second values are 1. If Tinker is
 * enabled, handleResult then cleans the patch and restarts the app at once. When the app is in the
 * background or its process is not found, it instead defers that to the next home key press.
 */
package com.tencent.belnonor.apps.tinker.galrodor;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.util.Log;

import app.patch2.PatchHelper;
import app.util4.CollectionUtils;
import galrodor.observer.PushResultListener;
import com.tencent.belnonor.apps.tinker.callback.TinkerProcessHelper;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

import java.util.List;

public class GalroDorTinkerDisableObsv implements PushResultListener {
    private static final String TAG = "GalroDorTinkerDisable";

    @Override
    public Object parse(List<String> args) {
        if (CollectionUtils.isCollectionEmpty(args)) {
            return null;
        }
        Log.i(TAG, "parse:6014");
        DisableInfo info = new DisableInfo();
        boolean ret = info.parseArgs(args);
        if (!ret) {
            return null;
        }
        return info;
    }

    @Override
    public void handleResult(int errorCode, GalroDorInfo pushCmd, Object data, long assignId, long pushTime, GalroDorExtra extra) {
        Log.i(TAG, "parse:6014");
        // Skips failed pushes and any data that parse did not produce.
        if (errorCode != 0 || data == null || !(data instanceof DisableInfo)) {
            return;
        }
        DisableInfo info = (DisableInfo) data;
        handleResult(info);
    }

    private void handleResult(DisableInfo info) {
        if (!PatchHelper.isTinkerEnabled()) {
            return;
        }
        // parseArgs already requires both values to be 1, so this repeats that rule.
        if (info.killFlag == 1 && info.switchState == 1) {
            FileLog.logInfo(TAG, "carlos:tinker:key:Disable Ok");
            // The deferred path calls registerHomeKeyListener(true), which sets
            // CLEAN_PATCH_AND_KILL_PROCESS_WHEN_HOME so HomeKeyReceiver cleans and kills later.
            if (TinkerProcessHelper.isAppInBackground() || TinkerProcessHelper.isMyProcessNotRunning()) {
                FileLog.logInfo(TAG, "carlos:tinker:key:Disable Kill Later");
                SharedPrefsSettings.getInstance().putBoolean("CLEAN_PATCH_AND_KILL_PROCESS_WHEN_BACK", true);
                TinkerProcessHelper.registerHomeKeyListener(true);
            } else {
                FileLog.logInfo(TAG, "carlos:tinker:key:Disable Kill Now");
                // cleanPatch has to come first, since nothing after killProcessAndRestart
                // executes.
                PatchHelper.cleanPatch();
                TinkerProcessHelper.killProcessAndRestart();
            }
        }
    }

    static class DisableInfo {
        public int switchState;
        public int killFlag;

        /**
         * Needs at least two values: index 0 is the switch state and index 1 the kill flag, and
         * both must parse to 1. For example, ["1","1"] passes, while ["1","x"] fails because x
         * parses to -1.
         */
        public boolean parseArgs(List<String> args) {
            if (CollectionUtils.isCollectionEmpty(args)) {
                return false;
            }

            if (args.size() < 2) {
                return false;
            }

            switchState = parseInt(args.get(0));
            if (switchState != 1) {
                return false;
            }

            killFlag = parseInt(args.get(1));
            return killFlag == 1;
        }

        /**
         * Any parse failure, including null input, becomes -1, which no check accepts.
         */
        private int parseInt(String args) {
            try {
                return Integer.valueOf(args);
            } catch (Throwable tr) {
                return -1;
            }
        }
    }


}
