// Stands in for com.tencent.qqpim.apps.nummark.MarkInfo of the number-marking engine (a phone-number
// marking database with a cloud lookup, which no registry serves): the mark a number carries. The
// stand-in engine never marks a number, so no instance is ever filled in by it.
package com.tencent.qqpim.apps.nummark;

public class MarkInfo {
    /**
     * Text of the mark, shown after the number on the float window.
     */
    public String tagName;
}
