/*
 * Turns a cloud command's text list into friend-map share settings and persists them. parse fills
 * a FriendMapData from the first three entries, and returns null when an entry is missing or the
 * switch is not an integer. handleResult then attaches the command's config entry, writes the
 * settings to shared preferences, and reports the command as executed.
 */
package com.tencent.belnonor.common.galrodor.business.friendmap;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;
import galrodor.observer.PushResultListener;
import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

/**
 * For resolving data returned from cloud command for friend map
 * 用于完成friendMap的自发文消息解析和执行的类
 */
public class GalroDorFriendMapObsv implements PushResultListener {

    @Override
    public Object parse(List<String> data) {
        // Both expected parse failures yield null, which handleResult treats as nothing to do.
        try {
            FriendMapData resp = new FriendMapData();
            handleResp(resp, data);
            return resp;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void handleResult(int resultCode, GalroDorInfo cmd, Object result, long successTime, long imei, GalroDorExtra extra) {
        // A non-zero result code or a failed parse stops here, so nothing is saved and no
        // execution result is reported.
        if (resultCode != 0 || result == null) {
            return;
        }
        FriendMapData response = (FriendMapData) result;
        response.galroDorObject = new GalroDorConfigEntry();
        GalroDorConverter.fillGalroDorObject(response.galroDorObject, cmd, successTime);
        saveShareSettings(response);
        // 上报执行结果
        GalroDorReport.reportCmdExecResult(cmd.cmdId, 1);
    }

    /**
     * 解析CloudCmdInfo对象中的txtList
     */
    private void handleResp(FriendMapData response, List<String> txtList)
            throws IndexOutOfBoundsException, NumberFormatException {
        // Any non-zero integer turns sharing on: "2" gives true and "0" gives false. "abc" throws
        // NumberFormatException, which parse catches.
        response.shareSwitch = Integer.valueOf(txtList.get(0)) == 0 ? false
                : true;
        response.shareName = txtList.get(1);
        response.shareIconUrl = txtList.get(2);
    }


    /**
     * 保存自发文消息的结果，保存是否展示朋友地图
     */
    private void saveShareSettings(FriendMapData response) {
        // Locking on the class keeps two concurrent saves from interleaving their writes to the
        // shared keys.
        synchronized (GalroDorFriendMapObsv.class) {
            prefs.SharedPrefsSettings.getInstance().putBoolean("FD_M_I_SH",
                    response.shareSwitch);
            prefs.SharedPrefsSettings.getInstance().putString("FD_M_SH_NA",
                    response.shareName);
            // save icon url to shared preferences
            prefs.SharedPrefsSettings.getInstance().putString("FD_M_SH_I_U",
                    response.shareIconUrl);
            // if the share switch is off, reset this flag to false
            if (!response.shareSwitch) {
                prefs.SharedPrefsSettings.getInstance().putBoolean("D_N_S_R_D_O_M_M", false);
            }
        }
    }

}
