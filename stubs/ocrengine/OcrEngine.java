// Stand-in for the document OCR engine (the native recognition library and the recognition service
// that OCRRecognizeReq is sent to). It hands the picture to the tesseract OCR engine that Debian
// serves (packages tesseract-ocr, tesseract-ocr-chi-sim, tesseract-ocr-eng; its command line, TSV
// output): language "en" reads English, any other Chinese and English. The answer's entry holds one
// field (key 0) with an item a line of text: the line's words (Chinese characters joined without a
// space), its box as "left,top,width,height" in the picture's pixels and its mean word confidence
// (0 to 1), and the picture's SHA. Without the engine, or when it fails, the answer is an error (-1).
package ocrengine;

import com.tencent.ep.dococr.core.protocol.Protocol.OCRDataEntry;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRField;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRImageItem;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRItem;
import com.tencent.ep.dococr.core.api.net.OCRRecognizeReq;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRRecognizeResp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class OcrEngine {

    private OcrEngine() {
    }

    public static OCRRecognizeResp recognize(OCRRecognizeReq req) {
        String tsv = run(req.imageData, "en".equals(req.languageType) ? "eng" : "chi_sim+eng");
        if (tsv == null) {
            return new OCRRecognizeResp(-1, null);
        }
        OCRDataEntry entry = new OCRDataEntry();
        entry.fieldData = new ArrayList<OCRField>();
        entry.fieldData.add(new OCRField(0, lines(tsv)));
        entry.imageList = new ArrayList<OCRImageItem>();
        OCRImageItem image = new OCRImageItem();
        image.imageSHA = req.imageSHA;
        entry.imageList.add(image);
        return new OCRRecognizeResp(0, entry);
    }

    /** The engine's TSV for the picture; null when it cannot be run or fails. */
    private static String run(byte[] picture, String languages) {
        if (picture == null) {
            return null;
        }
        try {
            ProcessBuilder engine = new ProcessBuilder("tesseract", "stdin", "stdout", "-l", languages, "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            // One thread: the engine's thread team spins for cores a busy machine does not give it
            // (minutes for a page instead of a second).
            engine.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = engine.start();
            try (OutputStream in = process.getOutputStream()) {
                in.write(picture);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream result = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = result.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return process.waitFor() == 0 ? new String(out.toByteArray(), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * The lines of the TSV (columns level, page, block, paragraph, line, word, left, top, width,
     * height, conf, text): a level 4 row opens a line with its box, the level 5 rows after it are
     * its words.
     */
    private static ArrayList<OCRItem> lines(String tsv) {
        ArrayList<OCRItem> items = new ArrayList<OCRItem>();
        OCRItem line = null;
        StringBuilder text = new StringBuilder();
        float confidence = 0;
        int words = 0;
        for (String row : tsv.split("\n")) {
            String[] columns = row.split("\t", -1);
            if (columns.length < 12 || !columns[0].matches("\\d+")) {
                continue;
            }
            if (columns[0].equals("4")) {
                add(items, line, text, confidence, words);
                line = new OCRItem("", "", columns[6] + "," + columns[7] + "," + columns[8] + "," + columns[9], 0);
                text.setLength(0);
                confidence = 0;
                words = 0;
            } else if (columns[0].equals("5") && line != null && !columns[11].trim().isEmpty()) {
                String word = columns[11].trim();
                if (text.length() > 0 && !(han(text.codePointBefore(text.length())) && han(word.codePointAt(0)))) {
                    text.append(' ');
                }
                text.append(word);
                confidence += Float.parseFloat(columns[10]);
                words++;
            }
        }
        add(items, line, text, confidence, words);
        return items;
    }

    private static void add(ArrayList<OCRItem> items, OCRItem line, StringBuilder text, float confidence, int words) {
        if (line != null && words > 0) {
            line.value = text.toString();
            line.confidence = confidence / words / 100f;
            items.add(line);
        }
    }

    private static boolean han(int codePoint) {
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
    }
}
