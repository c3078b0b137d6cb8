package com.tencent.belnonor.apps.gamereservate.gamepackage.data;

import protocol.RemoteGameInfo;

/**
 * A game that has gift packages, as shown in the package list. The counts say how many packages
 * the game has before and after the user received one.
 */
public class CPackageGameInfo {
    public String gameId;
    public String gameName;
    public String iconUrl;
    public String packageName;
    public int packageCount;
    public int packageCountAfterReceive;

    /**
     * Takes the game id, name, icon and package name from the server's game entry.
     */
    public CPackageGameInfo(RemoteGameInfo remote) {
        gameId = String.valueOf(remote.gameId);
        gameName = remote.gameName;
        iconUrl = remote.iconUrl;
        packageName = remote.packageName;
    }
}
