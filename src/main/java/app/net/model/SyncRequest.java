/*
 * JCE struct with five optional fields at tags 0 to 4. readFrom decodes the tags in order. writeTo
 * emits a field only when it differs from its default, so 0, 0L and null values never reach the
 * stream.
 */
package app.net.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

public final class SyncRequest extends PrileLia {

    public int type = 0;

    public long timestamp = 0L;

    public Map<String, String> extras = null;
    /**
     * One empty-string entry serves as a template that gives the reader the map's key and value
     * types.
     */
    static Map<String, String> DEFAULT_MAP = new HashMap<>();
    static {
        DEFAULT_MAP.put("", "");
    }

    public String message = "";

    public int status = 0;

    @Override
    public PrileLia newInit() {
        return new SyncRequest();
    }

    @Override
    public void readFrom(JceInputStream input) {
        type = input.read(type, 0, false);
        timestamp = input.read(timestamp, 1, false);
        extras = (Map<String, String>) input.read(DEFAULT_MAP, 2, false);
        message = input.readString(3, false);
        status = input.read(status, 4, false);
    }

    @Override
    public void writeTo(JceOutputStream output) {
        if (type != 0) {
            output.write(type, 0);
        }
        if (timestamp != 0L) {
            output.write(timestamp, 1);
        }
        if (extras != null) {
            output.write(extras, 2);
        }
        // Only null is skipped, so the default empty message is still written at tag 3.
        if (message != null) {
            output.write(message, 3);
        }
        if (status != 0) {
            output.write(status, 4);
        }
    }

}
