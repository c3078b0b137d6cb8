/*
 * A timed item that pairs a key string with a map of string parameters.
 */
package app.config.items;

import java.util.Map;

public class ParamItem extends TimedItem {
    public String key;
    public Map<String,String> params;

}
