/*
 * Parses a cloud command's string parameters into an AllowAllClickConfig and stores its flag in
 * the shared preferences under KEY_GDT_ALLOW_ALL_CLICK. parse turns the first parameter into a
 * boolean, and returns null on any failure. handleResult acts only when taskId is 0 and a config
 * is present.
 */
package com.tencent.qqpim.common.galrodor.business.adcontrl;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import prefs.SharedPrefsSettings;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

import galrodor.observer.PushResultListener;

/**
 * GDT广点通控制命令字
 */
public class GalroDorAdControlObsv implements PushResultListener {

    private static final String TAG = "GalroDorAdControlObsv";

    /**
     * 解析
     */
    @Override
    public Object parse(List<String> list) {
        try {
            // The default of true never reaches the caller: parse either overwrites the flag below
            // or returns null.
            AllowAllClickConfig allowAllClickConfig = new AllowAllClickConfig();

            Logger.i(TAG, list.toString());

            // Any non-zero integer enables the flag. For example "0" gives false and "2" gives
            // true, while "abc" throws NumberFormatException and makes parse return null.
            int canClickInAll = Integer.parseInt(list.get(0));
            allowAllClickConfig.allowAllClick = (canClickInAll != 0);

            return allowAllClickConfig;

        } catch (IndexOutOfBoundsException e) {

            Logger.e(TAG, "e1 = " + e.getMessage());
            e.printStackTrace();

        } catch (NumberFormatException e) {

            Logger.e(TAG, "e2 = " + e.getMessage());
            e.printStackTrace();

        } catch (Throwable e) {

            // A null list fails at list.toString() with a NullPointerException, which ends up
            // here.
            Logger.e(TAG, "e3 = " + e.getMessage());
            e.printStackTrace();

        }

        return null;
    }

    /**
     * 处理结果
     */
    @Override
    public void handleResult(int subManager, GalroDorInfo cmd, Object param, long start, long end, GalroDorExtra resp) {
        // A null param, as returned by a failed parse, leaves the stored preference unchanged.
        if (subManager == 0 && param != null) {
            AllowAllClickConfig allowAllClickConfig = (AllowAllClickConfig) param;

            Logger.d(TAG, "handleResult() allowAllClick = " + allowAllClickConfig.allowAllClick);

            //将云命令下发的点击范围控制项更新到云控里面，作为给优量汇广点通的控制项
            SharedPrefsSettings.getInstance().putBoolean("KEY_GDT_ALLOW_ALL_CLICK", allowAllClickConfig.allowAllClick);
        }
    }

    /**
     * 配置
     */
    public class AllowAllClickConfig {
        public boolean allowAllClick = true;
    }

}
