package fileicon;

import android.widget.ImageView;

import com.tencent.belnonor.file.FileResources;
import com.tencent.belnonor.filescanner.FileExtensions;

public class FileIconHelper {
    /**
     * The checks run in this fixed order and the first match wins, so a path that matches several
     * categories gets the earliest icon, and reordering changes which icon shows. A path that
     * matches none gets the generic file icon.
     */
    public static void setFileIcon(ImageView imageView, String localPath) {
        if (FileExtensions.isWordDoc(localPath)) {
            imageView.setImageResource(FileResources.ColorResIds.iconWord);
        } else if (FileExtensions.isSpreadsheet(localPath)) {
            imageView.setImageResource(FileResources.ColorResIds.iconSpreadsheet);
        } else if (FileExtensions.isPresentation(localPath)) {
            imageView.setImageResource(FileResources.ColorResIds.iconPresentation);
        } else if (FileExtensions.isPdf(localPath)) {
            imageView.setImageResource(FileResources.ColorResIds.iconPdf);
        } else if (FileExtensions.isText(localPath)) {
            imageView.setImageResource(FileResources.ColorResIds.iconText);
        } else if (FileExtensions.isArchive(localPath)) {
            imageView.setImageResource(FileResources.ColorResIds.iconArchive);
        } else if (FileExtensions.isAudio(localPath)) {
            imageView.setImageResource(FileResources.ColorResIds.iconAudio);
        } else if (FileExtensions.isMindMap(localPath)) {
            imageView.setImageResource(FileResources.ColorResIds.iconMindMap);
        } else if (FileExtensions.isApk(localPath)) {
            imageView.setImageResource(FileResources.ColorResIds.iconApk);
        } else if (FileExtensions.isImage(localPath)) {
            imageView.setImageResource(FileResources.ColorResIds.iconImage);
        } else if (FileExtensions.isVideo(localPath)) {
            imageView.setImageResource(FileResources.ColorResIds.iconVideo);
        } else {
            imageView.setImageResource(FileResources.ColorResIds.iconOtherFile);
        }
    }
}
