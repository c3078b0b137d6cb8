/*
 * Handles a cancel push command. parse reads cancel id, cancel time, result code and cancel type
 * from the first four items, and returns null if the list is null, too short or not numeric. On
 * code 0 with an attachment, handleResult fills the header. Only when the result code is 200 does
 * it clear the software-update cache, cancel notification 8213 and reset two red-dot flags. Unlike
 * the other observers here, it reports no execution result.
 */
package com.tencent.belnonor.common.galrodor.business.cancel;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.app.NotificationManager;
import android.content.Context;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateHelper;

import java.util.List;

import galrodor.stat.GalroDorConverter;

import galrodor.observer.PushResultListener;

import app.AppContext;

import app.reddot.RedDotManager;

/**
 * 取消云命令接收处理
 */
public class GalroDorCancelObsv implements PushResultListener {

    @Override
    public Object parse(List<String> cmdList) {

        // A null list throws NullPointerException, caught by the last clause; fewer than four
        // items throw IndexOutOfBoundsException.
        try {
            GalroDorCancelData data = new GalroDorCancelData();
            handleCancel(data, cmdList);
            return data;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void handleResult(int code, GalroDorInfo cmdInfo, Object attachment, long classId, long cmdIdSvr, GalroDorExtra extra) {
        if (code == 0 && attachment != null) {
            GalroDorCancelData data = (GalroDorCancelData) attachment;
            data.header = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(data.header, cmdInfo, classId);

            clearSoftUpgrade(data);

            // 无需汇报
        }
    }

    private void clearSoftUpgrade(GalroDorCancelData data) {

        // Any Throwable from these steps is printed and dropped, and steps after the one that
        // threw are skipped: if clearCache fails, the notification and red dots stay as they were.
        try {
            if (data.resultCode != 200) {
                return;
            }

            // 安装业务（软件更新）
            {
                SoftUpdateHelper.clearCache();

                // 清除更新提示
                synchronized (GalroDorCancelObsv.class) {
                    NotificationManager nm = (NotificationManager) AppContext.context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // cancel removes this app's notification with that id and does nothing if none
                    // is showing.
                    nm.cancel(8213);
                }

                RedDotManager.getInstance().setAlreadyKnowNewUpdate(false);
                RedDotManager.getInstance().setSearchRedDot(false);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void handleCancel(GalroDorCancelData data, List<String> cmdList)
            throws IndexOutOfBoundsException, NumberFormatException {

        // Item order is fixed as id, time, result code, type; valueOf throws NumberFormatException
        // on text that is not a decimal number.
        data.cancelId = Long.valueOf(cmdList.get(0));
        data.cancelTime = Long.valueOf(cmdList.get(1));
        data.resultCode = Integer.valueOf(cmdList.get(2));
        data.cancelType = Integer.valueOf(cmdList.get(3));
    }
}
