/*
 * Serialises a configuration record with two required booleans under tags 0 and 1 and seven
 * optional fields under tags 2 to 8, including a string list and an integer list. The lists are
 * written only when non-null. readFrom decodes them against single-element template lists that are
 * built on first use.
 */
package app.jce;

import java.util.ArrayList;

public final class ConfigInfo extends com.qq.taf.jce.PrileLia {

    public boolean enabled = true;
    public boolean visible = true;
    public short version = 0;
    public int flags = 0;
    public ArrayList<String> tags = null;
    public int limit = 0;
    public int offset = 0;
    public int quota = 0;
    public ArrayList<Integer> codes = null;

    static ArrayList<String> defaultTags;
    static ArrayList<Integer> defaultCodes;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.enabled, 0);
        output.write(this.visible, 1);
        output.write(this.version, 2);
        output.write(this.flags, 3);
        if (this.tags != null) {
            output.write(this.tags, 4);
        }
        output.write(this.limit, 5);
        output.write(this.offset, 6);
        output.write(this.quota, 7);
        if (this.codes != null) {
            output.write(this.codes, 8);
        }
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.enabled = input.read(this.enabled, 0, true);
        this.visible = input.read(this.visible, 1, true);
        this.version = input.read(this.version, 2, false);
        this.flags = input.read(this.flags, 3, false);
        // The reader takes the list's element type from its one entry, so the template holds a
        // single empty string. It is built once and then shared by all instances.
        if (defaultTags == null) {
            defaultTags = new ArrayList();
            defaultTags.add("");
        }
        this.tags = (ArrayList) input.read((Object) defaultTags, 4, false);
        this.limit = input.read(this.limit, 5, false);
        this.offset = input.read(this.offset, 6, false);
        this.quota = input.read(this.quota, 7, false);
        // Tag 8 follows the same pattern: one Integer entry tells the reader to decode integer
        // elements.
        if (defaultCodes == null) {
            defaultCodes = new ArrayList();
            Integer code = 0;
            defaultCodes.add(code);
        }
        this.codes = (ArrayList) input.read((Object) defaultCodes, 8, false);
    }
}
