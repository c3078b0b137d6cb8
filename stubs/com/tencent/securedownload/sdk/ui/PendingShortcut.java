// Stand-in for the secure-download SDK's PendingShortcut: a shortcut the shortcut screen opened,
// with the path of its description file.
package com.tencent.securedownload.sdk.ui;

import com.tencent.securedownload.sdk.model.ShortCutInfo;

class PendingShortcut {

    ShortCutInfo shortcutInfo;

    String uri;
}
