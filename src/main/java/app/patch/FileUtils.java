package app.patch;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /**
     * Gets the file name with the extension: "/" or "" ----
     * &gt;"",“/dir/01.dat” ----&gt;01.dat
     *
     * @param filePath the path.
     * @return the file name with the extension.
     */
    public static String getFileName(final String filePath) {
        if (TextUtils.isEmpty(filePath)) return "";
        int begin = filePath.lastIndexOf(File.separator) + 1;
        int len = filePath.length();
        if (begin < 0 || begin > len) return filePath;
        return filePath.substring(begin);
    }

    /**
     * Gets the file name without the extension "" or "/"
     * ----&gt;""<br>
     * “sdcard/a.dat” ----&gt;a<br>
     * “sdcard/.nomedia” ----&gt;.nomedia
     * @param filePath the path.
     * @return The file name without the extension.
     */
    public static String getFileNameWithoutExtension(final String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            final int begin = filePath.lastIndexOf('/') + 1;
            final int end = filePath.lastIndexOf('.');
            return end <= begin ? filePath.substring(begin) : filePath.substring(begin, end);
        } else {
            return "";
        }
    }

    public static String getUniqueFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return filePath;
        }

        String targetName = filePath;
        String fileRoot = file.getParent() + File.separator;
        String fileName = getFileName(filePath);
        String extension = getExtension(fileName);
        String pureFilename = getFileNameWithoutExtension(filePath).replaceAll("\\(\\d*\\)","");
        targetName = fileRoot + pureFilename + ((null == extension) ? "" : extension);

        int i = 0;
        File targetFile = new File(targetName);
        while (targetFile.exists()) {
            String sub = "(" + i + ")";
            targetName = fileRoot + pureFilename + sub + extension;
            targetFile = new File(targetName);
            i++;
        }
        return targetName;
    }

    /**
     * Gets the extension of a file (with the dot).
     * @param filePath The path.
     * @return The extension of a file.
     */
    public static String getExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        int lastDotIndex = filePath.lastIndexOf(".");
        if (lastDotIndex >= 0 && lastDotIndex <= filePath.length()) {
            return filePath.substring(lastDotIndex);
        }else {
            return "";
        }
    }
}
