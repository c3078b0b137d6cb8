package com.tencent.belnonor.file.ui.cloudfiledetail;

/**
 * Bits of the barItemOption a share-space page passes to CloudFileDetailActivity (and gets back
 * in FinishListener.onFinish): which bottom actions the file offers. One bit each, in the order
 * the detail page lists its tabs: DOWNLOAD, SHARE, DELETE.
 */
public final class BarItemOption {

    public static final int DOWNLOAD = 1;

    public static final int SHARE = 1 << 1;

    public static final int DELETE = 1 << 2;

    private BarItemOption() {
    }
}
