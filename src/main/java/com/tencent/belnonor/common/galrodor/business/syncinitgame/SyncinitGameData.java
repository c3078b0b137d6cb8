package com.tencent.belnonor.common.galrodor.business.syncinitgame;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * The single-card game command of the first-sync flow as the server sends it (see
 * GalroDorSyncinitGameSingleCardObsv): its time window, switch, sort index, the recommended
 * package and the packages for the new-user, reflow and single-card cases.
 */
public class SyncinitGameData {
    /**
     * Both times are in seconds, compared with System.currentTimeMillis() / 1000.
     */
    public long startTime;//开始时间
    public long endTime;//结束时间

    public String switchState = "";//推荐开关

    public int sortIndex;

    public String packageName = "";

    public String newGamePkg = "";//首次逻辑推荐的应用包名

    public String reflowGamePkg = "";//引流逻辑推荐的应用包名

    public String singleCardNewPkg = "";

    public String singleCardReflowPkg = "";

    /**
     * 云端下发数据对象
     */
    public GalroDorConfigEntry cmdObject;

    /**
     * The game card the first-sync game pages show (SyncinitGameFragment, SyncinitGameSingleCardFragment):
     * type 0 opens an app page (jumpParam holds "KEY=value;" pairs such as PACKAGENAME), 1 a web page,
     * 2 downloads the apk at url (apkInfo is "appName;packageName;versionName").
     */
    public int type;
    public String url = "";
    public String jumpParam = "";
    public String apkInfo = "";
    public String title = "";
    public String description = "";
    public String imageUrl = "";
}
