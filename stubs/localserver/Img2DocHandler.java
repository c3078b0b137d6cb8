// Part of the local replacement of the app's server (see LocalServer): the picture-to-document
// service, posted to path /Img2Doc (Img2DocRequest, plain JCE: the convert type, the account name
// and the picture, Base64 coded, in uuid). The recognition of text in pictures is not rebuilt: the
// answer is a document that holds the picture as it came, with no text, in the format the app
// names the file for the type: 0 (.doc) a Word-readable RTF document, 1 (.xlsx) an Excel workbook
// whose one sheet holds the picture at its top left, 2 (.ppt) a PowerPoint 97 slide show whose one
// slide holds the picture, as large as fits, in its middle (Apache POI writes those two). The
// picture goes in JPEG or PNG as sent (other formats Java reads are turned into PNG). The reply
// (Img2DocResponse) carries the document Base64 coded in fileId, result 0; -1 when it cannot be
// made (no picture, or another type).
package localserver;

import BELNONOR.Img2DocRequest;
import BELNONOR.Img2DocResponse;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.apache.poi.hslf.usermodel.HSLFPictureData;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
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
            byte[] document = image == null ? null : request.convertType == 0 ? rtf(picture, image)
                    : request.convertType == 1 ? xlsx(picture, image) : request.convertType == 2 ? ppt(picture, image) : null;
            if (document != null) {
                reply.fileId = Base64.getEncoder().encodeToString(document);
                reply.result = 0;
            }
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("[localserver] Img2Doc: " + e);
        }
        return reply.toByteArray("UTF-8");
    }

    /** An RTF document whose one paragraph is the picture, as wide as the page at most. */
    private static byte[] rtf(byte[] picture, BufferedImage image) throws IOException {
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
        doc.append("}\\par}\n");
        return doc.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** An Excel workbook whose one sheet holds the picture at its top left, at its own size. */
    private static byte[] xlsx(byte[] picture, BufferedImage image) throws IOException {
        try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            int index = book.addPicture(jpegOrPng(picture, image), jpeg(picture) ? Workbook.PICTURE_TYPE_JPEG : Workbook.PICTURE_TYPE_PNG);
            XSSFClientAnchor anchor = book.getCreationHelper().createClientAnchor();
            book.createSheet().createDrawingPatriarch().createPicture(anchor, index).resize();
            book.write(out);
            return out.toByteArray();
        }
    }

    /** A PowerPoint 97 slide show whose one slide holds the picture in its middle, as large as fits. */
    private static byte[] ppt(byte[] picture, BufferedImage image) throws IOException {
        try (HSLFSlideShow show = new HSLFSlideShow(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            HSLFPictureData data = show.addPicture(jpegOrPng(picture, image), jpeg(picture) ? PictureData.PictureType.JPEG : PictureData.PictureType.PNG);
            Dimension page = show.getPageSize();
            // 72 points an inch, 96 pixels an inch; scaled down to the slide.
            double scale = Math.min(0.75, Math.min(page.getWidth() / image.getWidth(), page.getHeight() / image.getHeight()));
            double width = image.getWidth() * scale;
            double height = image.getHeight() * scale;
            show.createSlide().createPicture(data).setAnchor(
                    new Rectangle2D.Double((page.getWidth() - width) / 2, (page.getHeight() - height) / 2, width, height));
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
