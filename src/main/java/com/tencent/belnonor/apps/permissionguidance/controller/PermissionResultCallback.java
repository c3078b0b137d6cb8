/*
 * A single-method callback that receives an overall granted flag and a SparseIntArray of results.
 */
package com.tencent.belnonor.apps.permissionguidance.controller;

import android.util.SparseIntArray;

public interface PermissionResultCallback {
    void onResult(boolean isGranted, SparseIntArray result);
}
