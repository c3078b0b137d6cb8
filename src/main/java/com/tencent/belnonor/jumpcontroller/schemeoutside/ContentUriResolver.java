package com.tencent.belnonor.jumpcontroller.schemeoutside;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentUriResolver
{
    /**
     * Base directory for root-path entries, so such an entry can map a Uri to any absolute path on
     * the device, still subject to the checks made after matching.
     */
    private static final File rootPath = new File("/");

    /**
     * 根据提供方的 android.support.FILE_PROVIDER_PATHS 配置，将 content:// Uri 解析为本地文件。
     * 无法解析时返回 null。
     */
    public static File getFileForUri(Context context, Uri uri)
    {

        String schemeIdentifier = uri.getScheme();

        if (!"content".equalsIgnoreCase(schemeIdentifier))
        {
            return null;
        }

        String authority = uri.getAuthority();

        List<String> pathSegments = uri.getPathSegments();

        if (pathSegments.size() > 0)
        {

            String segment1 = pathSegments.get(0);
            String path = uri.getPath();
            // Drops the first segment and its leading slash but keeps the slash after it: for path
            // "/images/a/b.png" with first segment "images", substring(7) gives "/a/b.png".
            String remainingPath = path.substring(segment1.length() + 1);

            PackageManager pm = context.getPackageManager();
            // Looked up with GET_META_DATA so that loadXmlMetaData below can read the provider's
            // paths resource; an authority with no matching provider yields null.
            ProviderInfo providerInfo = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
            if (providerInfo == null)
            {
                return null;
            }

            XmlResourceParser xml = providerInfo.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS");

            if (xml == null)
            {
                return null;
            }

            try
            {
                // Scans elements in document order and returns on the first one whose name equals
                // the first Uri segment and whose tag maps to a directory; elements with any other
                // tag leave targetFile null and are passed over.
                while (true)
                {
                    int type = xml.next();
                    if (type == XmlPullParser.END_DOCUMENT)
                    {
                        break;
                    }
                    else if (type == XmlPullParser.START_TAG)
                    {
                        String tag = xml.getName();
                        String name = xml.getAttributeValue(null, "name");
                        String filePath = xml.getAttributeValue(null, "path");

                        // The entry's path attribute is put in front of the rest of the Uri path,
                        // so path "pics" and remainder "/a/b.png" give "pics/a/b.png" under the
                        // chosen directory.
                        String childPath = (filePath == null ? "" : filePath) + remainingPath;

                        File targetFile = null;
                        if ("root-path".equals(tag))
                        {
                            targetFile = rootPath;
                        }
                        else if ("files-path".equals(tag))
                        {
                            targetFile = context.getFilesDir();
                        }
                        else if ("cache-path".equals(tag))
                        {
                            targetFile = context.getCacheDir();
                        }
                        else if ("external-path".equals(tag))
                        {
                            targetFile = Environment.getExternalStorageDirectory();
                        }
                        else if ("external-files-path".equals(tag))
                        {
                            // Only the first external volume is used; an empty array, or a null
                            // first element, leaves targetFile null so this entry cannot match.
                            File[] externalFilesDirs = getExternalFilesDirs(context, null);
                            if (externalFilesDirs.length > 0)
                            {
                                targetFile = externalFilesDirs[0];
                            }
                        }else if ("external-cache-path".equals(tag)) {
                            File[] externalCacheDirs = getExternalCacheDirs(context);
                            if(externalCacheDirs.length > 0){
                                targetFile = externalCacheDirs[0];
                            }
                        }
                        // An entry without a name attribute never matches, because the first path
                        // segment taken from the Uri is a real string.
                        if (targetFile != null && TextUtils.equals(name, segment1))
                        {
                            File base = filePath == null ? targetFile : new File(targetFile, filePath);
                            File file = new File(targetFile, childPath);
                            // Canonical paths resolve ".." and symlinks, so a remainder such as
                            // "/../../x" that climbs out of the entry's directory returns null
                            // instead of a file outside it.
                            if (!isWithin(base, file))
                            {
                                return null;
                            }
                            // Another app's provider must not resolve into this app's private data.
                            if (!context.getPackageName().equals(providerInfo.packageName)
                                    && isWithin(new File(context.getApplicationInfo().dataDir), file))
                            {
                                return null;
                            }
                            return file;
                        }
                    }
                }
            } catch (XmlPullParserException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                try
                {
                    // Runs on every exit from the try, including the return of a matched file
                    // inside the loop, so the parser is closed in every case.
                    xml.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Reached when the Uri has no path segments, when no entry matched, or when parsing or
        // isWithin's canonical path lookup threw.
        return null;
    }

    /**
     * A file counts as within base if its canonical path equals base or starts with base plus a
     * separator; the added separator stops "/data/app2/x" from passing for base "/data/app".
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        if (path.equals(basePath)) {
            return true;
        }
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return path.startsWith(basePath);
    }

    // File[] getExternalFilesDirs added in API 19.
    public static File[] getExternalFilesDirs(Context context, String type) {
        // From API 19 every external volume is returned, primary first; older releases get a
        // one-element array holding the single directory, which may be null when external storage
        // is unavailable.
        File[] dirs;
        if (Build.VERSION.SDK_INT >= 19) {
            dirs = context.getExternalFilesDirs(type);
        } else {
            dirs = new File[] { context.getExternalFilesDir(type) };
        }
        return dirs;
    }

    // File[] getExternalCacheDirs added in API 19.
    public static File[] getExternalCacheDirs(Context context) {
        // Same version split as getExternalFilesDirs, but for cache directories; getFileForUri
        // reads only index 0.
        File[] dirs;
        if (Build.VERSION.SDK_INT >= 19) {
            dirs = context.getExternalCacheDirs();
        } else {
            dirs = new File[] { context.getExternalCacheDir() };
        }
        return dirs;
    }
}
