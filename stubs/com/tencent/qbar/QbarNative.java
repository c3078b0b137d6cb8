// Stands in for com.tencent.qbar.QbarNative, the native QBar code scanner (no registry serves its
// library). Decoding is handed on to zxing core: ScanImage reads a grey (luminance) image with the
// readers chosen by SetReaders (1 one-dimensional barcodes, 2 QR code, 4 PDF417, 5 Data Matrix),
// and a() hands out the code found. The AI model parameters of the native scanner have no use
// with zxing.
package com.tencent.qbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class QbarNative {

    public static class QbarAiModelParam {
        public String detect_model_bin_path_;
        public String detect_model_param_path_;
        public String superresolution_model_bin_path_;
        public String superresolution_model_param_path_;
    }

    private static final MultiFormatReader READER = new MultiFormatReader();
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);
    private static Result lastResult;

    /**
     * inputCharset "ANY" lets zxing guess the text encoding; any other name is used as given.
     */
    public static synchronized int Init(int searchMode, int maxLineCount, String inputCharset, String outputCharset) {
        HINTS.clear();
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (inputCharset != null && !"ANY".equalsIgnoreCase(inputCharset)) {
            HINTS.put(DecodeHintType.CHARACTER_SET, inputCharset);
        }
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        READER.setHints(HINTS);
        lastResult = null;
        return 0;
    }

    public static synchronized int SetReaders(int[] readers, int count) {
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (int i = 0; readers != null && i < count && i < readers.length; i++) {
            switch (readers[i]) {
                case 1:
                    formats.addAll(EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                            BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                            BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
                    break;
                case 2:
                    formats.add(BarcodeFormat.QR_CODE);
                    break;
                case 4:
                    formats.add(BarcodeFormat.PDF_417);
                    break;
                case 5:
                    formats.add(BarcodeFormat.DATA_MATRIX);
                    break;
                default:
                    break;
            }
        }
        if (formats.isEmpty()) {
            return -1;
        }
        List<BarcodeFormat> possible = new ArrayList<>(formats);
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        READER.setHints(HINTS);
        return 0;
    }

    /**
     * 1 when a code was found in the grey image, 0 when not, -1 for a bad image.
     */
    public static synchronized int ScanImage(byte[] gray, int width, int height, int mode) {
        lastResult = null;
        if (gray == null || width <= 0 || height <= 0 || gray.length < width * height) {
            return -1;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(gray, width, height, 0, 0, width, height, false);
        try {
            lastResult = READER.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            READER.reset();
            try {
                lastResult = READER.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (NotFoundException again) {
                lastResult = null;
            }
        } finally {
            READER.reset();
        }
        return lastResult != null ? 1 : 0;
    }

    /**
     * Hands out the code of the last scan once: its type name and text, and 1; 0 when there is
     * none left.
     */
    public static synchronized int a(StringBuilder typeName, StringBuilder data) {
        Result result = lastResult;
        lastResult = null;
        if (result == null) {
            return 0;
        }
        if (typeName != null) {
            typeName.append(result.getBarcodeFormat().name());
        }
        if (data != null && result.getText() != null) {
            data.append(result.getText());
        }
        return 1;
    }

    public static synchronized int Release() {
        lastResult = null;
        READER.reset();
        return 0;
    }
}
