/*
 * Sets an ImageView's image to a color resource picked from a path's file type, testing the
 * FileExtensions checks in a fixed order and falling back to iconOtherFile.
 */
package fileicon;

import android.widget.ImageView;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.filescanner.FileExtensions;

public class FileIconHelper {
    public static void setFileIcon(ImageView imageView, String localPath) {
        // The first matching check wins, so a path that passes more than one test gets the earlier
        // icon, and reordering these branches changes results. A path that passes none gets
        // iconOtherFile.
        if (FileExtensions.isWordDoc(localPath)) {
            imageView.setImageResource(R.color.iconWord);
        } else if (FileExtensions.isSpreadsheet(localPath)) {
            imageView.setImageResource(R.color.iconSpreadsheet);
        } else if (FileExtensions.isPresentation(localPath)) {
            imageView.setImageResource(R.color.iconPresentation);
        } else if (FileExtensions.isPdf(localPath)) {
            imageView.setImageResource(R.color.iconPdf);
        } else if (FileExtensions.isText(localPath)) {
            imageView.setImageResource(R.color.iconText);
        } else if (FileExtensions.isArchive(localPath)) {
            imageView.setImageResource(R.color.iconArchive);
        } else if (FileExtensions.isAudio(localPath)) {
            imageView.setImageResource(R.color.iconAudio);
        } else if (FileExtensions.isMindMap(localPath)) {
            imageView.setImageResource(R.color.iconMindMap);
        } else if (FileExtensions.isApk(localPath)) {
            imageView.setImageResource(R.color.iconApk);
        } else if (FileExtensions.isImage(localPath)) {
            imageView.setImageResource(R.color.iconImage);
        } else if (FileExtensions.isVideo(localPath)) {
            imageView.setImageResource(R.color.iconVideo);
        } else {
            imageView.setImageResource(R.color.iconOtherFile);
        }
    }
}
