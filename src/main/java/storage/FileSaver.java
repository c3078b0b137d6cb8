package storage;

import app.AppContext;

import document.ScanPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

    private static File root() {
        return new File(AppContext.context.getFilesDir(), "dococr");
    }
}
