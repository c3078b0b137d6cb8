/*
 * Maps each state of the recommendation download button to the string resource used as its label;
 * PREDOWNLOAD and DOWNLOAD share one label. ListViewHolder reads labelRes of PAUSE and CONTINUE
 * when it relabels its button.
 */
package com.tencent.belnonor.apps.recommamd.view;

import com.tencent.belnonor.R;

public enum DownloadButtonState {
    /**应用类型，可预下载*/
    PREDOWNLOAD(R.string.obterel_download),
    /**应用类型，不可预下载*/
    DOWNLOAD(R.string.obterel_download),
    /**下载中*/
    PAUSE(R.string.obterel_download_downloading),
    /**暂停下载*/
    CONTINUE(R.string.obterel_download_continue),
    /**下载失败*/
    RETRY(R.string.obterel_retry),
    /**下载完成*/
    INSTALL(R.string.obterel_install),
    /**应用已安装，可直接打开*/
    LAUNCH(R.string.obterel_open);
    
    int labelRes;
    
    /**
     * Returns a separate array of all constants in declaration order.
     */
    public static DownloadButtonState[] copyValues() {
        return DownloadButtonState.values().clone();
    }
    
    DownloadButtonState(int labelRes) {
        this.labelRes = labelRes;
    }
}
