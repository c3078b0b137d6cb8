// The mark a number carries, as the call-identification views show it.
package com.tencent.qqpim.apps.nummark;

public class MarkInfo {
    /**
     * Text of the mark, shown after the number on the float window.
     */
    public String tagName;
}
