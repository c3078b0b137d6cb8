package adapter;

/**
 * A change handed to a photo grid adapter: "init" replaces its photos with data, "add" appends
 * data (a list of ImageItem).
 */
public class AdapterEvent {
    public final String tag;
    public Object data;

    public AdapterEvent(String tag) {
        this.tag = tag;
    }
}
