package com.tencent.belnonor.apps.recommend.view;

import com.tencent.belnonor.R;

/**
 * Button Action enum in application small card,
 * which contain involved actions including:
 * predownload{@see PREDOWNLOAD}
 * normal download {@see DOWNLOAD}
 * pause {@see PAUSE}
 * continue {@see CONTINUE}
 * retry {@see RETRY}
 * install {@see INSTALL}
 * launch {@see LAUNCH}
 *
 */
public enum ButtonAction {
    /**
     * PREDOWNLOAD and DOWNLOAD show the same text and differ only in what the click handler
     * reports.
     */
    PREDOWNLOAD(R.string.obterel_download),
    DOWNLOAD(R.string.obterel_download),
    PAUSE(R.string.obterel_download_downloading),
    CONTINUE(R.string.obterel_download_continue),
    RETRY(R.string.obterel_retry),
    INSTALL(R.string.obterel_install),
    LAUNCH(R.string.obterel_open);

    /**
     * String resource id shown on the button by showButton.
     */
    int titleRes;

    private ButtonAction(int title) {
        titleRes = title;
    }
}
