// Part of the local replacement of the app's server (see LocalServer): the picture-to-document
// service, posted to path /Img2Doc (Img2DocRequest, plain JCE: the convert type, the account name
// and the picture, Base64 coded, in uuid). The recognition of text in pictures is not rebuilt: the
// answer is a document that holds the picture as it came, with no text. Type 0 (the app names the
// file .doc) is a Word-readable RTF document with the picture, JPEG or PNG as sent (other formats
// Java reads are turned into PNG); other types are not served here. The reply (Img2DocResponse)
// carries the document Base64 coded in fileId, result 0; -1 when it cannot be made.
package localserver;

import BELNONOR.Img2DocRequest;
import BELNONOR.Img2DocResponse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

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
            if (request.convertType == 0 && image != null) {
                reply.fileId = Base64.getEncoder().encodeToString(rtf(picture, image));
                reply.result = 0;
            }
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("[localserver] Img2Doc: " + e);
        }
        return reply.toByteArray("UTF-8");
    }

    /** An RTF document whose one paragraph is the picture, as wide as the page at most. */
    private static byte[] rtf(byte[] picture, BufferedImage image) throws IOException {
        boolean jpeg = picture.length > 2 && (picture[0] & 0xff) == 0xff && (picture[1] & 0xff) == 0xd8;
        boolean png = picture.length > 4 && (picture[0] & 0xff) == 0x89 && picture[1] == 'P' && picture[2] == 'N' && picture[3] == 'G';
        if (!jpeg && !png) {
            ByteArrayOutputStream converted = new ByteArrayOutputStream();
            ImageIO.write(image, "png", converted);
            picture = converted.toByteArray();
        }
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
}
