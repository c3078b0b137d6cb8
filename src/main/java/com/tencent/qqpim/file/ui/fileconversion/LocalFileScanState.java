package com.tencent.qqpim.file.ui.fileconversion;

/**
 * Process-wide flag: whether the local file scan has finished successfully. The file conversion
 * page sets it when the scan-finished event arrives and clears it when the page is destroyed.
 */
public class LocalFileScanState {

    private static final LocalFileScanState INSTANCE = new LocalFileScanState();

    private volatile boolean scanSuccess;

    private LocalFileScanState() {
    }

    public static LocalFileScanState getInstance() {
        return INSTANCE;
    }

    public void setScanSuccess(boolean scanSuccess) {
        this.scanSuccess = scanSuccess;
    }
}
