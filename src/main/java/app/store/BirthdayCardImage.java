/*
 * Writes a bitmap as a full-quality JPEG to a fixed file, "bc.jpg", at the root of external
 * storage. getJpegPath returns that same path for readers, so a caller saves first and then reads
 * the path.
 */
package app.store;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// 把内存中的图片保存为文件。
public class BirthdayCardImage {
  public void saveJpeg(Bitmap bitmap) {
    final File imagefile = new File(Environment.getExternalStorageDirectory()
        + File.separator + "bc.jpg");
    FileOutputStream fout = null;
    try {
      fout = new FileOutputStream(imagefile);
      // Quality 100 is the highest JPEG setting. Each call overwrites the same file.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
      fout.flush();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (fout != null) {
        try {
          fout.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    }
  }

  /**
   * Must stay in step with the path built in saveJpeg.
   */
  public String getJpegPath() {
    return Environment.getExternalStorageDirectory() + File.separator
        + "bc.jpg";
  }
}
