/*
 * Callbacks through which SilentInstaller reports per-item install progress, the end of the queue
 * and the outcome of the recommended app install.
 */
package com.tencent.transfer.background.install;

import com.tencent.transfer.services.dataprovider.object.SoftToInstallItem;

public interface ISilentInstallAllUIRefreshListener {
    /**
     * State codes passed to onSilentInstallDataChanged; after an outcome SilentInstaller resets
     * the item state to 0, which is none of these.
     */
    public static final int INSTALLING = 1;
    public static final int INSTALL_SUCCEED = 2;
    public static final int INSTALL_FAILED = 3;
    
    public void onSilentInstallDataChanged(SoftToInstallItem silentInstallItem, int state);
    public void onSilentInstallDone();
    //是否安装推荐应用成功
    public void onRecommendSoftInstallDone(boolean isSuccess);
    
}
