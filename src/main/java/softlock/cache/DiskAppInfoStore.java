/*
 * Keeps app info on external storage as one text file per package, named after that package. Each
 * file holds the package name, app name and icon path joined by @@@. The icon is written
 * separately as a PNG under the image directory, and its path is recorded only when that write
 * succeeds.
 */
package softlock.cache;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import java.io.File;

/**
 * 磁盘缓存
 *
 */
public class DiskAppInfoStore implements AppInfoStore
{
    /**
     * 缓存到磁盘，保存到对应文件，以包名命名文件防止重复保存
     */
    @Override
    public void save(final LocalAppInfo info) {
        if (info == null) {
            return;
        }
        final String packageName = info.getPackageName();
        final File[] files = FileUtils.listFiles2(FileUtils.softlockDir);
        File file = null;
        if (files != null) {
            // Reuses an existing file with that name, or else builds the same path, so FileWriter
            // overwrites the content in either case.
            for (final File tpf : files) {
                if (packageName.equals(tpf.getName())) {
                    file = tpf;
                    break;
                }
            }
        }
        if (file == null) {
            file = new File(FileUtils.softlockDir + packageName);
        }
        String pic = "";
        if (FileUtils.saveDrawable(packageName, info.getIcon())) {
            pic = FileUtils.softlockImgDir + packageName;
        }
        // When the icon save fails, the record ends in @@@ with an empty third part. String.split
        // drops that part, so load sees two parts and sets no icon.
        FileUtils.writeFile(file, info.getPackageName() + "@@@" + info.getAppName() + "@@@" + pic);
    }
    
    @Override
    public LocalAppInfo load(final String pkg) {
        if (pkg == null) {
            return null;
        }
        LocalAppInfo info = null;
        try {
            final File[] files = FileUtils.listFiles2(FileUtils.softlockDir);
            if (files != null) {
                for (final File file : files) {
                    if (pkg.equals(file.getName())) {
                        final String[] ss = FileUtils.readFile(file).split("@@@");
                        // If a file's first field differs from its name, load returns null at
                        // once.
                        if (ss.length >= 2 && pkg.equals(ss[0])) {
                            info = new LocalAppInfo();
                            info.setPackageName(ss[0]);
                            info.setAppName(ss[1]);
                            if (ss.length > 2) {
                                info.setIcon(FileUtils.loadDrawable(ss[2]));
                            }
                        }
                        else {
                            return null;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
