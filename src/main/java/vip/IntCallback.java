/*
 * Callback interface that reports a single int status.
 */
package vip;

/**
 * 功能：回调
 */
public interface IntCallback {
    public void onResult(int status);
}
