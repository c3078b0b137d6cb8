/*
 * Turns one cloud command's string parameters into a FriendMapInfo. When the server reply
 * succeeds, it copies payload details into that object, writes its show flag, entry name and icon
 * URL to PreferenceStore, and reports the command. parseCmd runs first, and its result, which may
 * be null, is later handed to handleCmd as the command object. The AtomicInteger and callback come
 * from the caller and are shared with the other handlers of the same batch. Each handleCmd call
 * decrements the counter once, success or not, and only the call that brings it to zero fires
 * onFinished.
 */
package com.tencent.qqpim.galrodor.friendmap;

import com.tencent.qqpim.galrodor.manager.GalroDorTask;
import com.tencent.qqpim.cloud.push.handler.CmdHandler;
import com.tencent.qqpim.cloud.push.model.PushBaseResult;
import com.tencent.qqpim.cloud.cmd.dispatch.GalroDorReportUtil;
import com.tencent.qqpim.cloud.util.CloudUtil;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Logger;

import jce.SyncPushResp;
import app.proto.Payload;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FriendMapCmd implements CmdHandler {
    private static final String TAG = FriendMapCmd.class.getSimpleName();

    private AtomicInteger pendingCount;
    private GalroDorTask.Callback callback;

    public FriendMapCmd(GalroDorTask.Callback callback, AtomicInteger pendingCount) {
        this.pendingCount = pendingCount;
        this.callback = callback;
    }

    /**
     * Malformed input yields null instead of an exception. A list with fewer than three entries,
     * or a first entry that is not an integer, is logged and rejected. handleCmd then counts the
     * command as done without storing anything.
     */
    @Override
    public Object parseCmd(List<String> paramList) {
        try {
            FriendMapInfo friendMap = new FriendMapInfo();
            fillFriendMapInfo(friendMap, paramList);
            return friendMap;
        } catch (IndexOutOfBoundsException e) {
            Logger.e(TAG, "e1 = " + e.getMessage());
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Logger.e(TAG, "e2 = " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void handleCmd(int retCode, Payload payload, Object friendMapCmd, long localCmdId, long userData, SyncPushResp retStruct) {
        // Failed or unparsable commands must still decrement the shared counter, otherwise the
        // batch callback would never fire.
        if (retCode != 0 || friendMapCmd == null) {
            onCmdDone();
            return;
        }
        FriendMapInfo friendMap = (FriendMapInfo) friendMapCmd;
        friendMap.baseResult = new PushBaseResult();
        CloudUtil.copyCloudInfo(friendMap.baseResult, payload);
        applyFriendMap(friendMap);
        // The counter is decremented, and the callback possibly fired, before the cache report is
        // sent.
        onCmdDone();
        GalroDorReportUtil.reportFromCache(payload.code, 1);
    }

    /**
     * 填充好友地图数据
     */
    private void fillFriendMapInfo(FriendMapInfo friendMap, List<String> param) throws IndexOutOfBoundsException, NumberFormatException {
        // Parameters are positional: index 0 is an integer flag where any non-zero value means
        // show, index 1 is the entry name and index 2 is the icon URL. For example ["2", "A", "B"]
        // gives true, "A" and "B", while a first entry of "x" throws NumberFormatException.
        int index = 0;
        final boolean isShowFriendMap = Integer.valueOf(param.get(index++)) != 0;
        friendMap.showFriendMap = isShowFriendMap;
        friendMap.entryName = param.get(index++);
        friendMap.iconUrl = param.get(index++);
    }

    private void applyFriendMap(FriendMapInfo friendMap) {
        Logger.d(TAG, "friendMap.isShowFriendMap = " + friendMap.showFriendMap);
        Logger.i(TAG, "friendMap.entryName = " + friendMap.entryName);
        Logger.i(TAG, "friendMap.iconUrl = " + friendMap.iconUrl);

        PreferenceStore.getInstance().putBoolean("FD_M_I_SH", friendMap.showFriendMap);
        PreferenceStore.getInstance().putString("FD_M_SH_NA", friendMap.entryName);
        PreferenceStore.getInstance().putString("FD_M_SH_I_U", friendMap.iconUrl);
        // Hiding also resets a second stored flag to false; showing leaves that flag as it was.
        if (!friendMap.showFriendMap) {
            PreferenceStore.getInstance().putBoolean("D_N_S_R_D_O_M_M", false);
        }
    }

    private void onCmdDone() {
        int leftCommonGalroDorCount = pendingCount.decrementAndGet();
        Logger.i(TAG, "leftCommonGalroDorCount = " + leftCommonGalroDorCount);
        if (leftCommonGalroDorCount == 0 && callback != null) {
            callback.onFinished();
        }
    }
}
