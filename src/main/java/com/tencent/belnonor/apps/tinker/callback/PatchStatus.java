/*
 * Mutable holder for a single integer state, which is zero until assigned.
 */
package com.tencent.belnonor.apps.tinker.callback;

public class PatchStatus {
    public int state;
}
