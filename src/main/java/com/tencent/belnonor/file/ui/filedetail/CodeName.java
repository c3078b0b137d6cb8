/*
 * Pairs an integer code with a name in two public, mutable fields.
 */
package com.tencent.belnonor.file.ui.filedetail;

public class CodeName {
    public int code;
    public String name;

    public CodeName(int code, String name) {
        this.code = code;
        this.name = name;
    }
}
