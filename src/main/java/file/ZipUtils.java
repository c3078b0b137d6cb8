/*
 * Extracts a zip archive into a directory and packs a file or directory into a new zip. unzip
 * streams each entry to disk through a 4 KB buffer. zip opens the output and hands the target to
 * addToZip, which writes a file as one entry or recurses into each child of a directory.
 */
package file;

import com.tencent.wscl.wslib.platform.FileLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    private static final String TAG = "g";

    /**
     * An error on one entry is printed and the loop moves on to the next entry. If the archive
     * cannot be opened, the error is printed and the method returns without throwing, so the
     * caller cannot tell that extraction failed.
     */
    public static void unzip(String zipSource, String outPath) {
        try (FileInputStream fileInputStream = new FileInputStream(zipSource);
             ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                try {
                    //获取此解压的文件名
                    FileLog.logInfo("Unzip: ", "=" + entry);
                    byte[] buffer = new byte[4096];
                    int len;
                    String entryName = entry.getName();

                    //构造此文件
                    File file = new File(outPath + File.separator + entryName);

                    //跳过指向解压目录之外的条目
                    if (!file.getCanonicalPath().startsWith(new File(outPath).getCanonicalPath() + File.separator)) {
                        // Reached when the canonical path leaves outPath; for example, an entry
                        // named "../x" resolves to outPath's parent. Comparing with a trailing
                        // separator also rejects a sibling folder whose name starts with outPath's
                        // name.
                        continue;
                    }

                    // Directory entries only create folders. File entries also create any missing
                    // parent folders, because an archive need not list directories before their
                    // files.
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }

                    //获取该文件的上级目录
                    File dir = new File(file.getParent());

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    //构造解压后的文件流
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                         BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream, 4096)) {
                        //开始解压
                        while ((len = zipInputStream.read(buffer, 0, 4096)) != -1) {
                            // read returns -1 at the end of the current entry, not the end of the
                            // archive, so each pass copies exactly one entry.
                            bos.write(buffer, 0, len);
                        }
                        //关流顺序，先打开的后关闭
                        bos.flush();
                        bos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            zipInputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //压缩
    public static void zip(String targetPath, String destPath) throws Exception {
        //要打包的文件或目录targetPath，输出destPath
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destPath))) {
            File target = new File(targetPath);
            FileLog.logInfo(TAG, "---->" + target.getParent() + "===" + target.getAbsolutePath());
            // The parent path gets a trailing separator because addToZip joins it directly to the
            // name.
            addToZip(target.getParent() + File.separator, target.getName(), out);

            // finish writes the archive's closing directory so the zip can be read.
            out.finish();
            out.close();
        }
    }


    /**
     * folderString must end with a separator because it is concatenated with fileString; a null
     * stream makes the call do nothing.
     */
    private static void addToZip(String folderString, String fileString, ZipOutputStream out) throws Exception {
        FileLog.logInfo(TAG, "folderString:" + folderString + "\nfileString:" + fileString + "\n==========================");
        if (out == null) {
            return;
        }
        File f = new File(folderString + fileString);
        if (f.isFile()) {
            //生成ZIP条目
            ZipEntry zipEntry = new ZipEntry(fileString);
            //用FileInputStream读取待压缩文件
            try (FileInputStream inputStream = new FileInputStream(f)) {
                //用ZipOutputStream将文件内容写入到ZIP文件中
                out.putNextEntry(zipEntry);
                byte[] buffer = new byte[4096];
                int n;
                while ((n = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                inputStream.close();
            }
            // Closing the entry after its data ends it before the next putNextEntry.
            out.closeEntry();
            return;
        }
        String fileList[] = f.list();
        //文件列表为空，且为文件夹时，亦ZIP打包
        if (fileList.length <= 0) {
            out.putNextEntry(new ZipEntry(fileString + File.separator));
            out.closeEntry();
        }

        //如果还是文件夹，则需要递归的方式来处理文件了
        for (int i = 0; i < fileList.length; i++) {
            // Recurses with the current folder appended, so each child resolves under this
            // directory.
            addToZip(folderString + fileString + "/", fileList[i], out);
        }
    }
}
