/*
 * File helpers for the app-info disk cache: paths under external storage, directory listing, a
 * one-string text write, a first-line read, and saving and loading icons as PNG. Every helper
 * catches and prints its exceptions instead of throwing them. Callers therefore learn of a failure
 * only from a null, empty or false result. Streams are closed in finally blocks, outermost wrapper
 * first.
 */
package softlock.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils
{
    /**
     * Both paths end in a slash, so callers append a package name directly to form a file path.
     */
    public static String softlockDir;
    public static String softlockImgDir;
    
    static {
    	FileUtils.softlockDir = Environment.getExternalStorageDirectory().getPath() + "/belnonor/softlock/";
        FileUtils.softlockImgDir = Environment.getExternalStorageDirectory().getPath() + "/belnonor/softlock/img/";
    }
    
    /**
     * Returns null when the directory does not exist or cannot be listed, as File.listFiles does.
     */
    public static File[] listFiles2(String path) {
        final File file = new File(path);
        return file.listFiles();
    }
    
    /**
     * Replaces the file's whole content with logMsg; write errors are printed and ignored.
     */
    public static void writeFile(final File file, final String logMsg) {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            fileWriter = new FileWriter(file);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(logMsg);
        }
        catch (Throwable e2) {
            e2.printStackTrace();
        }
        finally {
            // Closing the BufferedWriter flushes it into fileWriter and closes that too, so the
            // second close has no further effect.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                }
                catch (Throwable e3) {
                    e3.printStackTrace();
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                }
                catch (Throwable e3) {
                    e3.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Reads only the first line. It returns null for an empty file, because readLine does, and the
     * empty string when opening or reading fails.
     */
    public static String readFile(final File file) {
        String s = "";
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            s = bufferedReader.readLine();
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                }
                catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                }
                catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                }
                catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        return s;
    }
    
    /**
     * Returns null when the file cannot be opened; a missing file throws FileNotFoundException,
     * which is an IOException caught here.
     */
    public static Drawable loadDrawable(final String path) {
        Drawable bitmapDrawable = null;
        FileInputStream fileInputStream = null;
        try {
            final File file = new File(path);
            fileInputStream = new FileInputStream(file);
            bitmapDrawable = Drawable.createFromStream(fileInputStream, (String) null);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                }
                catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return bitmapDrawable;
    }
    
    /**
     * Returns true only after the bitmap has been compressed into the buffer and flushed; any
     * exception yields false.
     */
    public static boolean saveDrawable(final String packageName, final Drawable drawable) {
        FileOutputStream fos =null;
        BufferedOutputStream bos =null;
        try {
            File folder = new File(FileUtils.softlockImgDir);
            if (!folder.exists()) {
            	// Creates the image directory and any missing parents before the first write.
            	folder.mkdirs();
            }
            final File file = new File(FileUtils.softlockImgDir + packageName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            // The cast needs a BitmapDrawable. Any other drawable type, or null, throws here and
            // the method returns false.
            final Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            // PNG is lossless, so Bitmap.compress ignores the quality value of 80.
            bitmap.compress(Bitmap.CompressFormat.PNG,80, bos);
            bos.flush();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (bos != null) {
                try {
                    bos.close();
                }
                catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        return false;
    }
}
