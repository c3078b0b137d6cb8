/*
 * Mutable holder for one item's kind, name, flag, value and label, read and written through
 * getters and setters.
 */
package com.tencent.qqpim.sdk.model;

public class ItemMeta {

    /**
     * Until set, kind and flag read -1, and name, value and label read null.
     */
    private int kind = -1;

    private String name = null;

    private byte flag = -1;

    private String value = null;

    private String label;

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return this.kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public byte getFlag() {
        return this.flag;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
