/*
 * Formats a stack frame as simple class name, method and line, e.g. "com.a.Foo", "run", 42 gives
 * "Foo.run:42".
 */
package com.tencent.ep.transferui.media

internal object ScannerCallerInfoFrames : (java.lang.StackTraceElement) -> String {
    override fun invoke(frame: java.lang.StackTraceElement): String {
        return frame.className.substringAfterLast('.') + "." + frame.methodName + ":" + frame.lineNumber
    }
}
