/*
 * Plain holder for one search row, filled by the search adapters and read when binding buttons.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk.search;

import android.graphics.drawable.Drawable;

import com.tencent.cos.xml.transfer.TransferState;

class SearchItem {
    String appName;
    String packageName;
    String versionName;
    long size;
    int progress;
    TransferState state;
    Drawable icon;
    String message;
}
