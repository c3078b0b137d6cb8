/*
 * Copies a bundled APK from assets into a cache directory and opens it with an ACTION_VIEW intent
 * typed as a package archive, which hands it to the system installer. The two public methods
 * differ only in the asset folder and file name they pass to installApk.
 */
package app.util4;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shortcut Installer
 *
 */
public class ShortcutInstaller {

    public static void installShortcut(Context context) {
        installApk(context, COMMON_FOLDER, COMMON_FILE);
    }

    public static void installOfficeContactShortcut(Context context) {
        installApk(context, OFFICECONTACT_FOLDER, OFFICECONTACT_FILE);
    }

    private static void installApk(Context context, String fileFolder, String filename) {
        if (Build.VERSION.SDK_INT >= 24) {
            AssetCopier.copyAssetFile(context, fileFolder, filename,
                    context.getCacheDir().getAbsolutePath() + "/cache");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This path matches where AssetCopier writes, toPath + "/" + assetName. Because
            // AssetCopier only logs failures, the intent is started even if the copy failed.
            File file = (new File(context.getCacheDir() + "/cache/"
                    + filename));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri content_url = FileProvider.getUriForFile(context, "com.tencent.belnonor.fileprovider", file);
            intent.setDataAndType(content_url, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            // Below API 24, the external cache and a plain file Uri are used, and exceptions are
            // caught here, while the API 24 branch lets them propagate.
            try {
                AssetCopier.copyAssetFile(context, fileFolder, filename,
                        context.getExternalCacheDir().getAbsolutePath() + "/cache");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(
                        Uri.fromFile(new File(context.getExternalCacheDir()
                                + "/cache/" + filename)),
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static final String COMMON_FOLDER = "shortcuts";
    private static final String COMMON_FILE = "shortcut-release.apk";
    private static final String OFFICECONTACT_FOLDER = "shortcuts/officecontact";
    private static final String OFFICECONTACT_FILE = "officecontactshortcut-release.apk";
}
