/*
 * Reads a refund-entry switch from a cloud command and writes it to CLOUD_REFUND_SWITCH_OPEN in
 * the shared preferences. It then calls ObterelStateHelper.refresh(). parse builds a
 * RefundSwitchConfig from the first parameter, or returns null when the list is null or empty or
 * the value is not an integer. handleResult writes and refreshes only for taskId 0 with a non-null
 * config, so a failed parse leaves both the stored switch and the helper's state as they were.
 */
package com.tencent.qqpim.common.galrodor.business.gamedataexposed;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import prefs.SharedPrefsSettings;

import com.tencent.qqpim.apps.obterel.object.ObterelStateHelper;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

import galrodor.observer.PushResultListener;

/**
 * 荣耀专享游戏数据曝光处理
 */
public class GalroDorRongControlObsv implements PushResultListener {

    private static final String TAG = "GalroDorRongControlObsv";

    /**
     * 解析
     */
    @Override
    public Object parse(List<String> list) {
        try {
            RefundSwitchConfig refundSwitchConfig = new RefundSwitchConfig();

            Logger.i(TAG, list.toString());

            // The switch is open for any non-zero value. For example "1" gives true and "0" gives
            // false.
            int refundSwitch = Integer.parseInt(list.get(0));
            refundSwitchConfig.refundSwitchOpen = (refundSwitch != 0);

            return refundSwitchConfig;

        } catch (IndexOutOfBoundsException e) {

            Logger.e(TAG, "e1 = " + e.getMessage());
            e.printStackTrace();

        } catch (NumberFormatException e) {

            Logger.e(TAG, "e2 = " + e.getMessage());
            e.printStackTrace();

        } catch (Throwable e) {

            // A null list reaches this block through the NullPointerException from
            // list.toString().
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
        // Both the preference write and the refresh depend on this check, so neither runs on its
        // own.
        if (subManager == 0 && param != null) {
            // The cast assumes param is the RefundSwitchConfig returned by parse.
            RefundSwitchConfig refundSwitchConfig = (RefundSwitchConfig) param;

            // The switch is stored before ObterelStateHelper.refresh() runs, so the refresh
            // follows the newly stored state.
            Logger.d(TAG, "handleResult()  = " + refundSwitchConfig.toString());

            //将退款入口开关的状态更新到云控里面
            SharedPrefsSettings.getInstance().putBoolean("CLOUD_REFUND_SWITCH_OPEN", refundSwitchConfig.refundSwitchOpen);

            //刷新状态,使退款入口能实时同步
            ObterelStateHelper.refresh();
        }
    }

    /**
     * 配置
     */
    public class RefundSwitchConfig {
        /**
         * The default only applies to a config built outside parse, because parse always sets this
         * field.
         */
        public boolean refundSwitchOpen = false;
    }

}
