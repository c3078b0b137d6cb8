/*
 * Deprecated callback interface that reports a single int status.
 */
package vip;

/**
 * 功能：回调
 */
@Deprecated
public interface DeprecatedIntCallback {
    public void onResult(int status);
}
