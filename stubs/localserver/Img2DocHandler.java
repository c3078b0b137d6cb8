// Part of the local replacement of the app's server (see LocalServer): the picture-to-document
// service, posted to path /Img2Doc (Img2DocRequest, plain JCE: the convert type, the account name
// and the picture, Base64 coded, in uuid). The picture's text is read by the OCR engine the app's
// document scan uses (ocrengine.OcrEngine: tesseract, Chinese and English), a line of the picture a
// line of text; the answer is a document that holds the picture as it came and those lines, in the
// format the app names the file for the type: 0 (.doc) a Word-readable RTF document, the picture's
// paragraph then a paragraph a line, 1 (.xlsx) an Excel workbook whose one sheet holds a line a
// row (column A) and the picture at its own size below them, 2 (.ppt) a PowerPoint 97 slide show
// whose one slide holds the picture, as large as fits, in its upper part and the lines in a text
// box below it (Apache POI writes those two). Without the engine the document holds no text. The
// picture goes in JPEG or PNG as sent (other formats Java reads are turned into PNG). The reply
// (Img2DocResponse) carries the document Base64 coded in fileId, result 0; -1 when it cannot be
// made (no picture, or another type).
package localserver;

import BELNONOR.Img2DocRequest;
import BELNONOR.Img2DocResponse;
import com.tencent.ep.dococr.core.api.net.OCRRecognizeReq;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRItem;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRRecognizeResp;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.hslf.usermodel.HSLFPictureData;
import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextBox;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

final class Img2DocHandler {

    /** Widest a picture stands on the page, in twips (a 6.5 inch text width). */
    private static final int PAGE_TWIPS = 9360;

    byte[] answer(byte[] body) {
        Img2DocRequest request = LocalServer.decode(body, new Img2DocRequest());
        Img2DocResponse reply = new Img2DocResponse();
        reply.result = -1;
        try {
            byte[] picture = Base64.getMimeDecoder().decode(request.uuid == null ? "" : request.uuid);
            BufferedImage image = picture.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(picture));
            List<String> lines = image == null ? null : text(picture);
            byte[] document = image == null ? null : request.convertType == 0 ? rtf(picture, image, lines)
                    : request.convertType == 1 ? xlsx(picture, image, lines) : request.convertType == 2 ? ppt(picture, image, lines) : null;
            if (document != null) {
                reply.fileId = Base64.getEncoder().encodeToString(document);
                reply.result = 0;
            }
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("[localserver] Img2Doc: " + e);
        }
        return reply.toByteArray("UTF-8");
    }

    /** The lines of text the OCR engine reads in the picture, top to bottom; none without the engine. */
    private static List<String> text(byte[] picture) {
        OCRRecognizeReq request = new OCRRecognizeReq();
        request.imageData = picture;
        OCRRecognizeResp read = ocrengine.OcrEngine.recognize(request);
        List<String> lines = new ArrayList<>();
        if (read.retCode == 0) {
            for (OCRItem line : read.dataEntry.fieldData.get(0).items) {
                lines.add(line.value);
            }
        }
        return lines;
    }

    /** An RTF document: the picture's paragraph, as wide as the page at most, then a paragraph a line. */
    private static byte[] rtf(byte[] picture, BufferedImage image, List<String> lines) throws IOException {
        boolean jpeg = jpeg(picture);
        picture = jpegOrPng(picture, image);
        // 15 twips a pixel (96 pixels an inch), scaled down to the page's width.
        int width = image.getWidth() * 15;
        int height = image.getHeight() * 15;
        if (width > PAGE_TWIPS) {
            height = (int) ((long) height * PAGE_TWIPS / width);
            width = PAGE_TWIPS;
        }
        StringBuilder doc = new StringBuilder();
        doc.append("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\pard\\qc{\\pict")
                .append(jpeg ? "\\jpegblip" : "\\pngblip")
                .append("\\picw").append(image.getWidth()).append("\\pich").append(image.getHeight())
                .append("\\picwgoal").append(width).append("\\pichgoal").append(height).append('\n');
        for (int i = 0; i < picture.length; i++) {
            doc.append(String.format("%02x", picture[i] & 0xff));
            if (i % 64 == 63) {
                doc.append('\n');
            }
        }
        doc.append("}\\par\\pard");
        for (String line : lines) {
            // RTF is ASCII: another character goes as control word u with its UTF-16 unit (signed), then ?.
            StringBuilder coded = new StringBuilder();
            for (char c : line.toCharArray()) {
                coded.append(c == '\\' || c == '{' || c == '}' ? "\\" + c : c < 128 ? String.valueOf(c) : "\\u" + (short) c + "?");
            }
            doc.append(' ').append(coded).append("\\par");
        }
        doc.append("}\n");
        return doc.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** An Excel workbook whose one sheet holds a line a row, then the picture at its own size. */
    private static byte[] xlsx(byte[] picture, BufferedImage image, List<String> lines) throws IOException {
        try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            int index = book.addPicture(jpegOrPng(picture, image), jpeg(picture) ? Workbook.PICTURE_TYPE_JPEG : Workbook.PICTURE_TYPE_PNG);
            XSSFSheet sheet = book.createSheet();
            for (int row = 0; row < lines.size(); row++) {
                sheet.createRow(row).createCell(0).setCellValue(lines.get(row));
            }
            XSSFClientAnchor anchor = book.getCreationHelper().createClientAnchor();
            anchor.setRow1(lines.size());
            sheet.createDrawingPatriarch().createPicture(anchor, index).resize();
            book.write(out);
            return out.toByteArray();
        }
    }

    /** A PowerPoint 97 slide show whose one slide holds the picture above, as large as fits, and the lines below. */
    private static byte[] ppt(byte[] picture, BufferedImage image, List<String> lines) throws IOException {
        try (HSLFSlideShow show = new HSLFSlideShow(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            HSLFPictureData data = show.addPicture(jpegOrPng(picture, image), jpeg(picture) ? PictureData.PictureType.JPEG : PictureData.PictureType.PNG);
            Dimension page = show.getPageSize();
            // The text box takes the slide's lower third when there are lines.
            double room = lines.isEmpty() ? page.getHeight() : page.getHeight() * 2 / 3;
            // 72 points an inch, 96 pixels an inch; scaled down to the slide.
            double scale = Math.min(0.75, Math.min(page.getWidth() / image.getWidth(), room / image.getHeight()));
            double width = image.getWidth() * scale;
            double height = image.getHeight() * scale;
            HSLFSlide slide = show.createSlide();
            slide.createPicture(data).setAnchor(
                    new Rectangle2D.Double((page.getWidth() - width) / 2, (room - height) / 2, width, height));
            if (!lines.isEmpty()) {
                HSLFTextBox box = slide.createTextBox();
                box.setText(String.join("\n", lines));
                box.setAnchor(new Rectangle2D.Double(0, room, page.getWidth(), page.getHeight() - room));
            }
            show.write(out);
            return out.toByteArray();
        }
    }

    private static boolean jpeg(byte[] picture) {
        return picture.length > 2 && (picture[0] & 0xff) == 0xff && (picture[1] & 0xff) == 0xd8;
    }

    /** The picture as sent when it is a JPEG or PNG, else turned into PNG. */
    private static byte[] jpegOrPng(byte[] picture, BufferedImage image) throws IOException {
        boolean png = picture.length > 4 && (picture[0] & 0xff) == 0x89 && picture[1] == 'P' && picture[2] == 'N' && picture[3] == 'G';
        if (jpeg(picture) || png) {
            return picture;
        }
        ByteArrayOutputStream converted = new ByteArrayOutputStream();
        ImageIO.write(image, "png", converted);
        return converted.toByteArray();
    }
}
