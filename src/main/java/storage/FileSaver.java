package storage;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import app.AppContext;

import document.ScanDocument;
import document.ScanPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.FileCleaner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where the document scanner keeps its documents (one folder each, in the app's files) and the
 * pages' thumbnails.
 */
public final class FileSaver {

    private FileSaver() {
    }

    /** The folder of the document with that name, made when missing. */
    public static String getDocumentDir(String name) {
        File dir = new File(root(), "documents" + File.separator + name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The thumbnail of the page, named after its image. */
    public static String getThumbnailPath(ScanPage page) {
        File dir = new File(root(), "thumbnails");
        dir.mkdirs();
        return new File(dir, new File(page.imagePath).getName()).getAbsolutePath();
    }

    /** Copies the file; false when the source is missing or the copy fails. */
    public static boolean copyFile(String from, String to) {
        if (from == null || to == null || !new File(from).isFile()) {
            return false;
        }
        File target = new File(to);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            target.delete();
            return false;
        }
    }

    private static final String DOCUMENT_FILE = "document.json";

    /** Writes the document's record (name, type, times, pages) into its folder. */
    public static boolean saveDocument(ScanDocument document) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", document.id);
            json.put("name", document.name);
            json.put("type", document.type);
            json.put("scanType", document.scanType == null ? "" : document.scanType.name());
            json.put("typeCode", document.typeCode);
            json.put("createTime", document.createTime);
            json.put("updateTime", document.updateTime);
            JSONArray pages = new JSONArray();
            for (ScanPage page : document.pages) {
                JSONObject item = new JSONObject();
                item.put("id", page.id);
                item.put("index", page.index);
                item.put("imagePath", page.imagePath);
                item.put("rawPath", page.rawPath);
                item.put("processedPath", page.processedPath);
                item.put("originalPath", page.originalPath);
                item.put("frameInfo", page.frameInfo);
                item.put("rotation", page.rotation);
                item.put("filterType", page.filterType);
                item.put("filterProgress", (double) page.filterProgress);
                item.put("typeCode", page.typeCode);
                pages.put(item);
            }
            json.put("pages", pages);
            return writeText(new File(document.dirPath, DOCUMENT_FILE), json.toString());
        } catch (JSONException e) {
            return false;
        }
    }

    /** The document kept in the folder, or null when the folder holds none. */
    public static ScanDocument loadDocument(String dirPath) {
        File file = new File(dirPath, DOCUMENT_FILE);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            ScanDocument document = new ScanDocument();
            document.dirPath = dirPath;
            document.id = json.optString("id");
            document.name = json.optString("name");
            document.type = json.optInt("type");
            String scanType = json.optString("scanType");
            document.scanType = scanType.isEmpty() ? null : ScanDocument.ScanType.valueOf(scanType);
            document.typeCode = json.optInt("typeCode");
            document.createTime = json.optLong("createTime");
            document.updateTime = json.optLong("updateTime");
            JSONArray pages = json.optJSONArray("pages");
            for (int i = 0; pages != null && i < pages.length(); i++) {
                JSONObject item = pages.getJSONObject(i);
                ScanPage page = new ScanPage();
                page.id = item.optString("id");
                page.index = item.optInt("index");
                page.imagePath = item.optString("imagePath");
                page.rawPath = item.optString("rawPath");
                page.processedPath = item.optString("processedPath");
                page.originalPath = item.optString("originalPath");
                page.frameInfo = item.optString("frameInfo");
                page.rotation = item.optInt("rotation");
                page.filterType = item.optInt("filterType");
                page.filterProgress = (float) item.optDouble("filterProgress");
                page.typeCode = item.optInt("typeCode");
                document.pages.add(page);
            }
            return document;
        } catch (IOException | JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The saved documents, the last changed first. */
    public static List<ScanDocument> loadDocuments() {
        List<ScanDocument> documents = new ArrayList<>();
        File[] dirs = new File(root(), "documents").listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                ScanDocument document = dir.isDirectory() ? loadDocument(dir.getAbsolutePath()) : null;
                if (document != null) {
                    documents.add(document);
                }
            }
        }
        Collections.sort(documents, (a, b) -> Long.compare(b.updateTime, a.updateTime));
        return documents;
    }

    /** Deletes the document's folder and its pages' thumbnails. */
    public static void deleteDocument(ScanDocument document) {
        for (ScanPage page : document.pages) {
            FileCleaner.delete(new File(getThumbnailPath(page)));
        }
        FileCleaner.delete(new File(document.dirPath));
    }

    /**
     * Writes the pages' JPEG images as a PDF, one image a page filling it (72 dpi page of the
     * image's pixel size); false when no page could be read or the file cannot be written.
     */
    public static boolean writePdf(ScanDocument document, File out) {
        List<byte[]> images = new ArrayList<>();
        List<int[]> sizes = new ArrayList<>();
        for (ScanPage page : document.pages) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(page.imagePath, options);
            byte[] data = readBytes(page.imagePath);
            if (data == null || options.outWidth <= 0 || options.outHeight <= 0) {
                continue;
            }
            images.add(data);
            sizes.add(new int[]{options.outWidth, options.outHeight});
        }
        if (images.isEmpty()) {
            return false;
        }
        File parent = out.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Objects: 1 catalog, 2 page tree, then per page: page, content stream, image.
        try (OutputStream file = new FileOutputStream(out)) {
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            List<Integer> offsets = new ArrayList<>();
            int count = images.size();
            pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
            offsets.add(pdf.size());
            ascii(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < count; i++) {
                kids.append(3 + i * 3).append(" 0 R ");
            }
            offsets.add(pdf.size());
            ascii(pdf, "2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>\nendobj\n");
            for (int i = 0; i < count; i++) {
                int pageObj = 3 + i * 3;
                int w = sizes.get(i)[0];
                int h = sizes.get(i)[1];
                offsets.add(pdf.size());
                ascii(pdf, pageObj + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "]"
                        + " /Resources << /XObject << /Im0 " + (pageObj + 2) + " 0 R >> >> /Contents "
                        + (pageObj + 1) + " 0 R >>\nendobj\n");
                String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
                offsets.add(pdf.size());
                ascii(pdf, (pageObj + 1) + " 0 obj\n<< /Length " + content.length() + " >>\nstream\n" + content
                        + "\nendstream\nendobj\n");
                byte[] jpeg = images.get(i);
                offsets.add(pdf.size());
                ascii(pdf, (pageObj + 2) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.length
                        + " >>\nstream\n");
                pdf.write(jpeg);
                ascii(pdf, "\nendstream\nendobj\n");
            }
            int xref = pdf.size();
            StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (int offset : offsets) {
                table.append(String.format(java.util.Locale.US, "%010d 00000 n \n", offset));
            }
            table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            ascii(pdf, table.toString());
            pdf.writeTo(file);
            return true;
        } catch (IOException e) {
            out.delete();
            return false;
        }
    }

    /** Copies the image into the phone's pictures (Pictures/<folder>); its entry, or null. */
    public static Uri saveToGallery(Context context, String imagePath, String folder, String displayName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folder);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(imagePath);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return uri;
        } catch (IOException | NullPointerException e) {
            context.getContentResolver().delete(uri, null, null);
            return null;
        }
    }

    private static void ascii(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    private static byte[] readBytes(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean writeText(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static File root() {
        return new File(AppContext.context.getFilesDir(), "dococr");
    }
}
