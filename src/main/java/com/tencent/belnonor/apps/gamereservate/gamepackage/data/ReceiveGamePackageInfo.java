package com.tencent.belnonor.apps.gamereservate.gamepackage.data;

import android.text.TextUtils;

/**
 * What is needed to receive one gift package: the game (its package name, which is also the game
 * id the game-package server uses), the package's name and id, the parameter of the role query,
 * and, once the user picked them, the area and role. targetQQ/targetWx and source go with the
 * receive request.
 */
public class ReceiveGamePackageInfo {
    public String packageName;
    public String gameName;
    public String giftId;
    public int roleQueryParam;

    public String areaId;
    public String roleId;
    public String roleName;
    public String targetQQ;
    public String targetWx;
    public int source;

    public ReceiveGamePackageInfo(String packageName, String gameName, String giftId, int roleQueryParam) {
        this.packageName = packageName;
        this.gameName = gameName;
        this.giftId = giftId;
        this.roleQueryParam = roleQueryParam;
    }

    /**
     * A package can be received once the game and the picked role are known.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(roleId);
    }

    @Override
    public String toString() {
        return "" + packageName + " " + gameName + " " + giftId + " " + areaId + " " + roleId + " " + roleName;
    }
}
