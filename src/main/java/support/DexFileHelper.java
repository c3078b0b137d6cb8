package support;

import com.tencent.wscl.wslib.platform.FileUtils;

import java.io.File;

/**
 * The folder of the push module's downloaded vendor dex: it keeps the one dex in use.
 */
public final class DexFileHelper {

    private DexFileHelper() {
    }

    /**
     * Puts dex into dir (copying it there when it lies elsewhere) and removes the older dex files.
     */
    public static void saveDex(String dir, File dex) {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return;
        }
        File kept = new File(folder, dex.getName());
        if (!kept.getAbsolutePath().equals(dex.getAbsolutePath())) {
            FileUtils.copyFile(dex.getAbsolutePath(), kept.getAbsolutePath());
        }
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().equals(kept.getName())) {
                    file.delete();
                }
            }
        }
    }
}
