/*
 * Parses a refund-entry configuration from a cloud command into a RefundControlConfig. It passes
 * the config to RefundControlManager.INSTANCE.updateConfig. Positions 0 to 4 are required: the
 * switch, the threshold, the title, the content and the button text. Positions 5 to 7 are
 * optional. A missing required position, or any non-integer number, makes parse return null, and
 * handleResult then does nothing.
 */
package com.tencent.qqpim.common.galrodor.business.refundcontrl;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

import galrodor.observer.PushResultListener;

/**
 * 荣耀专享游戏退款入口云控命令字
 */
public class GalroDorRefundControlObsv implements PushResultListener {

    private static final String TAG = "GalroDorRefundControlObsv";

    /**
     * 解析
     */
    @Override
    public Object parse(List<String> list) {
        try {
            RefundControlConfig refundControlConfig = new RefundControlConfig();

            Logger.i(TAG, list.toString());

            // Any non-zero value enables the entry.
            int refundSwitchOpen = Integer.parseInt(list.get(0));
            refundControlConfig.enabled = (refundSwitchOpen != 0);

            int threshold = Integer.parseInt(list.get(1));
            refundControlConfig.threshold = threshold;

            // Positions 2 to 4 are required. With fewer than five elements, get throws
            // IndexOutOfBoundsException and the whole config is dropped.
            refundControlConfig.title = list.get(2);

            refundControlConfig.content = list.get(3);

            refundControlConfig.buttonText = list.get(4);

            // The size checks let shorter lists through. For example ["1","3","t","c","b"] gives
            // enabled true and threshold 3, with extraText1 and extraText2 left as "" and
            // extraLimit left as 1.
            if (list.size() >= 6) {
                refundControlConfig.extraText1 = list.get(5);
            }

            if (list.size() >= 7) {
                refundControlConfig.extraText2 = list.get(6);
            }

            if (list.size() >= 8) {
                // A non-integer here drops the whole config, including the required fields already
                // parsed.
                refundControlConfig.extraLimit = Integer.parseInt(list.get(7));
            }

            return refundControlConfig;

        } catch (IndexOutOfBoundsException e) {

            Logger.e(TAG, "e1 = " + e.getMessage());
            e.printStackTrace();

        } catch (NumberFormatException e) {

            Logger.e(TAG, "e2 = " + e.getMessage());
            e.printStackTrace();

        } catch (Throwable e) {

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
        // Only taskId 0 with a parsed config reaches the manager.
        if (subManager == 0 && param != null) {
            RefundControlConfig config = (RefundControlConfig) param;

            Logger.d(TAG, "handleResult()  = " + config.toString());

            RefundControlManager.INSTANCE.updateConfig(config);
        }
    }

    /**
     * 配置
     */
    public class RefundControlConfig {
        /**
         * These defaults survive only for the optional fields 5 to 7, because parse overwrites the
         * others or returns null.
         */
        public boolean enabled = false;
        public int threshold = 7;
        public String title = "";
        public String content = "";
        public String buttonText = "";

        public String extraText1 = "";

        public String extraText2 = "";

        public int extraLimit = 1;
    }
}
