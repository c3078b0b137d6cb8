// Stand-in for the secure-download SDK's download-button listener of the shortcut screen.
package com.tencent.securedownload.sdk.ui;

import android.view.View;

class DownloadButtonClickListener implements View.OnClickListener {

    private final ShortCutActivity activity;

    DownloadButtonClickListener(ShortCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ShortCutActivity.handleDownloadClick(activity);
    }
}
