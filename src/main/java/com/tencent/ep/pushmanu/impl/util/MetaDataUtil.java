package com.tencent.ep.pushmanu.impl.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the vendor push keys (app id, app key) the build puts into the application's manifest
 * meta-data. The build seals them with the key numbered keyIndex; that sealing is not part of the
 * tree, so a value is taken as the manifest holds it. Null when the entry is absent.
 */
public final class MetaDataUtil {

    private MetaDataUtil() {
    }

    public static String getDecrypedMetaData(Context context, String name, int keyIndex) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
