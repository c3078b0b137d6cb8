/*
 * Formats a stack frame as simple class, method and line, e.g. com.x.Foo, bar, 12 gives
 * Foo.bar:12.
 */
package com.tencent.ep.transferui.media

/** 调用栈前缀格式化：只取 className 简名 + method + 行号。 */
internal object StackHeadFormatter : (StackTraceElement) -> String {
    override fun invoke(e: StackTraceElement): String {
        val shortCls = e.className.substringAfterLast('.')
        return "$shortCls.${e.methodName}:${e.lineNumber}"
    }
}
