package com.tencent.qqpim.bll.qrcode.camera;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.tencent.qrcode.camera.ViewfinderView;

/**
 * Hands each candidate point the decoder finds to the viewfinder, which draws it over the
 * preview.
 */
public final class ViewfinderResultCallback implements ResultPointCallback {

    private final ViewfinderView viewfinderView;

    public ViewfinderResultCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
