package app.jce;

import java.util.ArrayList;

public final class ConfigInfo extends com.b.b.a.f_2 {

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
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.enabled, 0);
        output.a(this.visible, 1);
        output.a(this.version, 2);
        output.a(this.flags, 3);
        // tags and codes are the only guarded fields, so a null list is skipped rather than
        // passed.
        if (this.tags != null) {
            output.a(this.tags, 4);
        }
        output.a(this.limit, 5);
        output.a(this.offset, 6);
        output.a(this.quota, 7);
        if (this.codes != null) {
            output.a(this.codes, 8);
        }
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        // Only enabled and visible, numbers 0 and 1, are read with true.
        this.enabled = input.a(this.enabled, 0, true);
        this.visible = input.a(this.visible, 1, true);
        this.version = input.a(this.version, 2, false);
        this.flags = input.a(this.flags, 3, false);
        // This one-element template list is built on the first read and shared across all
        // ConfigInfo reads.
        if (defaultTags == null) {
            defaultTags = new ArrayList();
            defaultTags.add("");
        }
        this.tags = (ArrayList) input.a((Object) defaultTags, 4, false);
        this.limit = input.a(this.limit, 5, false);
        this.offset = input.a(this.offset, 6, false);
        this.quota = input.a(this.quota, 7, false);
        // This follows the same lazy, shared pattern as defaultTags, holding a single boxed 0.
        if (defaultCodes == null) {
            defaultCodes = new ArrayList();
            Integer code = 0;
            defaultCodes.add(code);
        }
        this.codes = (ArrayList) input.a((Object) defaultCodes, 8, false);
    }
}
