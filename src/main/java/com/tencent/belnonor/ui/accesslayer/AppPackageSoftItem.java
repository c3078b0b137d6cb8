package com.tencent.belnonor.ui.accesslayer;

import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;

public class AppPackageSoftItem extends RecoverSoftItem {
    /** package name */
    public String packageName3;

    /** name of app */
    public String appName;

    /** size of the apk */
    public long size;

    /** last update time of the app */
    public long lastUpdateTime;

    /** present (gift) that comes with the app: icon, link, title and description */
    public String presentIcon;
    public String presentUrl;
    public String presentTitle;
    public String presentDesc;

    /** version and size of the present's download */
    public String presentVersion;
    public long presentFileSize;

}
