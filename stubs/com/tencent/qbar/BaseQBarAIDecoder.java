// Stands in for com.tencent.qbar.BaseQBarAIDecoder, the QBar scanner's decoder with AI models (no
// registry serves it or its native library). Cropping is done here on the camera's NV21 frame: the
// luminance plane inside the scan rect, turned by the camera rotation. Decoding is handed on to
// QbarNative, which hands on to zxing; the detection and super-resolution models have no use there.
package com.tencent.qbar;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class BaseQBarAIDecoder {

    private final String tag;
    private boolean inited;

    public BaseQBarAIDecoder(String tag) {
        this.tag = tag;
    }

    public boolean hasInited() {
        return inited;
    }

    public void init(int searchMode, QbarNative.QbarAiModelParam param) {
        inited = QbarNative.Init(searchMode, 0, "ANY", "UTF-8") == 0;
    }

    public void setReaders(int[] readers) {
        if (inited) {
            QbarNative.SetReaders(readers, readers.length);
        }
    }

    public void release() {
        if (inited) {
            QbarNative.Release();
            inited = false;
        }
    }

    /**
     * The luminance plane of an NV21 frame of the given size, cut to cropRect (the whole frame when
     * null) and turned clockwise by rotation degrees; outSize receives the width and height of the
     * result. Null for a frame too short or a rect outside it.
     */
    public byte[] cropGrayData(byte[] frame, Point resolution, int rotation, Rect cropRect, int[] outSize) {
        if (frame == null || resolution == null) {
            return null;
        }
        int width = resolution.x;
        int height = resolution.y;
        if (width <= 0 || height <= 0 || frame.length < width * height) {
            return null;
        }
        Rect rect = cropRect != null ? new Rect(cropRect) : new Rect(0, 0, width, height);
        if (!rect.intersect(0, 0, width, height) || rect.width() <= 0 || rect.height() <= 0) {
            return null;
        }
        int cw = rect.width();
        int ch = rect.height();
        int turn = ((rotation % 360) + 360) % 360;
        boolean swap = turn == 90 || turn == 270;
        int ow = swap ? ch : cw;
        int oh = swap ? cw : ch;
        byte[] out = new byte[cw * ch];
        for (int y = 0; y < ch; y++) {
            int row = (rect.top + y) * width + rect.left;
            for (int x = 0; x < cw; x++) {
                int tx;
                int ty;
                switch (turn) {
                    case 90:
                        tx = ch - 1 - y;
                        ty = x;
                        break;
                    case 180:
                        tx = cw - 1 - x;
                        ty = ch - 1 - y;
                        break;
                    case 270:
                        tx = y;
                        ty = cw - 1 - x;
                        break;
                    default:
                        tx = x;
                        ty = y;
                        break;
                }
                out[ty * ow + tx] = frame[row + x];
            }
        }
        if (outSize != null && outSize.length >= 2) {
            outSize[0] = ow;
            outSize[1] = oh;
        }
        return out;
    }

    /**
     * The codes found in a grey image, in the order the scanner hands them out; empty when none.
     */
    public List<QBarResult> decodeGrayData(byte[] gray, int width, int height) {
        List<QBarResult> results = new ArrayList<>();
        if (!inited || QbarNative.ScanImage(gray, width, height, 0) != 1) {
            return results;
        }
        StringBuilder type = new StringBuilder();
        StringBuilder data = new StringBuilder();
        while (QbarNative.a(type, data) == 1) {
            results.add(new QBarResult(type.toString(), data.toString()));
            type.setLength(0);
            data.setLength(0);
        }
        return results;
    }
}
