// Stand-in for the secure-download SDK's ResultCallback: told whether a shortcut is on the launcher.
package com.tencent.securedownload.sdk.api;

import com.tencent.securedownload.sdk.model.ShortCutInfo;

public interface ResultCallback {

    void onResult(boolean success, ShortCutInfo info);
}
