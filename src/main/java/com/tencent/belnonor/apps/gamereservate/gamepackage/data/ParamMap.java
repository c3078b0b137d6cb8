/*
 * Holds a label and a string map; toString lists only the map's values and returns an empty string
 * when the map is null.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.data;

import java.util.Map;

public class ParamMap {
    public Map<String, String> params;
    public String label;
    
    @Override
    public String toString() {
        try {
            return params.values().toString();
        } catch (Exception e) {
        }
        return "";
    }
}
