/*
 * Declares only a private log tag string, with no methods or other state.
 */
package com.tencent.qqpim.apps.mpermission.rationale;

public class RationaleManager {

    private final static String TAG = "RationaleManager";
}
