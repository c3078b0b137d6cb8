package com.tencent.qqpim.cloud.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for the arguments of cloud commands.
 */
public final class CloudUtil {

    private static final String LIST_SPLIT = ";";

    private CloudUtil() {
    }

    /**
     * One argument holding a list, items split by ';' ("1;;3" gives "1", "", "3"); an empty
     * argument gives null.
     */
    public static List<String> parseList(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return new ArrayList<String>(Arrays.asList(value.split(LIST_SPLIT, -1)));
    }

}
