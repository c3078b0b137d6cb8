/*
 * Public-field holder for an entry's kind, name, value, flag and label.
 */
package com.tencent.qqpim.sdk.model;

public class RawEntry {
    public int kind;
    public String name;
    public String value;
    public byte flag;
    public String label;

}
