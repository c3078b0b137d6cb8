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

}
