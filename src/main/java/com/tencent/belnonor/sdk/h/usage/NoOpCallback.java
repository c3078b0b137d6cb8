/*
 * Implements CrashHandler.CrashCallback and declares no members of its own.
 */
package com.tencent.belnonor.sdk.h.usage;

import com.tencent.qqpim.sdk.h.usage.CrashHandler;

public class NoOpCallback implements CrashHandler.CrashCallback {
}
