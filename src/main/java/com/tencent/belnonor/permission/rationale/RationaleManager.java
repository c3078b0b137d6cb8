/*
 * Declares only a logging tag constant, with no fields or methods that act on a rationale.
 */
package com.tencent.belnonor.permission.rationale;

public class RationaleManager {

    private static final String TAG = RationaleManager.class.getSimpleName();

}
