// Stand-in for the secure-download SDK's item listener of the shortcut-group grid.
package com.tencent.securedownload.sdk.ui;

import com.tencent.securedownload.sdk.model.ShortCutInfo;

public interface ItemClickListener {

    void onItemClick(ShortCutInfo item);
}
