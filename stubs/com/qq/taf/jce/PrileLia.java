// Stands in for the struct base class of the outside JCE serialisation library, which no registry
// serves (the tree names it PrileLia). Written from the callers in this tree: a struct writes its
// fields in ascending tag order in writeTo and reads them back in the same order in readFrom.
package com.qq.taf.jce;

public abstract class PrileLia implements java.io.Serializable {

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    /**
     * Returns a fresh instance for decoding, or null to let the decoder use the no-argument
     * constructor.
     */
    public PrileLia newInit() {
        return null;
    }

    /** Appends a field-per-line dump; structs with fields override it (the base has none). */
    public void display(StringBuilder sb, int level) {
    }

    /** Appends a one-line dump; structs with fields override it (the base has none). */
    public void displaySimple(StringBuilder sb, int level) {
    }

    /** Encodes this struct's fields, strings in the default encoding (GBK). */
    public byte[] toByteArray() {
        JceOutputStream os = new JceOutputStream();
        writeTo(os);
        return os.toByteArray();
    }

    /** Encodes this struct's fields, strings in the given encoding. */
    public byte[] toByteArray(String encoding) {
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encoding);
        writeTo(os);
        return os.toByteArray();
    }
}
