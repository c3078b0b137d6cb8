package com.tencent.belnonor.sdk.h.usage;

/**
 * Declares no members and adds no behaviour to CrashHandler.CrashCallback.
 */
public class NoOpCallback implements CrashHandler.CrashCallback {
}
