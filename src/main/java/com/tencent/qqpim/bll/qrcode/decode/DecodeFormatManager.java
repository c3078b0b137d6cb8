package com.tencent.qqpim.bll.qrcode.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Barcode formats the scanner decodes when the caller names none: the 1D product and industrial
 * codes, QR Code and Data Matrix.
 */
final class DecodeFormatManager {

    static final Collection<BarcodeFormat> DEFAULT_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
            BarcodeFormat.CODABAR,
            BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX));

    private DecodeFormatManager() {
    }
}
