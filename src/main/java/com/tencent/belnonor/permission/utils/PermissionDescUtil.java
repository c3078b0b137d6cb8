/*
 * Returns an empty title for every permission string, null included.
 */
package com.tencent.belnonor.permission.utils;

public class PermissionDescUtil {
    
    public static String getPermissionTitle(String permission){
        return "";
    }
}
