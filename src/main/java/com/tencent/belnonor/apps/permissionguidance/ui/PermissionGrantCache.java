/*
 * Keeps a process-wide static record of grant state per permission code, which the guide list
 * reads to choose between an enable button and an enabled label.
 */
package com.tencent.belnonor.apps.permissionguidance.ui;

import android.util.SparseBooleanArray;

public class PermissionGrantCache {

    private static SparseBooleanArray grantedMap = new SparseBooleanArray();

    protected static void setGranted(int taijiPermission, boolean granted){
        grantedMap.put(taijiPermission, granted);
    }

    protected static boolean isGranted(int taijiPermission){
        // A code that was never recorded counts as granted because the default is true.
        return grantedMap.get(taijiPermission, true);
    }

    protected static boolean allGranted(){
        // An empty map, such as right after clearAll, yields true.
        for(int i=0;i<grantedMap.size();i++){
            if(!grantedMap.valueAt(i)){
                return false;
            }
        }
        return true;
    }

    protected static void clearAll(){
        grantedMap.clear();
    }
}
