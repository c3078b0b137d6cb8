// Stand-in for the document OCR engine (the native recognition library and the recognition service
// that OCRRecognizeReq is sent to), which no served package provides. It answers like an engine
// that found no text in the picture: a successful answer whose entry holds no fields.
package ocrengine;

import com.tencent.ep.dococr.core.protocol.Protocol.OCRDataEntry;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRField;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRImageItem;
import com.tencent.ep.dococr.core.api.net.OCRRecognizeReq;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRRecognizeResp;

import java.util.ArrayList;

public final class OcrEngine {

    private OcrEngine() {
    }

    public static OCRRecognizeResp recognize(OCRRecognizeReq req) {
        OCRDataEntry entry = new OCRDataEntry();
        entry.fieldData = new ArrayList<OCRField>();
        entry.imageList = new ArrayList<OCRImageItem>();
        OCRImageItem image = new OCRImageItem();
        image.imageSHA = req.imageSHA;
        entry.imageList.add(image);
        return new OCRRecognizeResp(0, entry);
    }
}
