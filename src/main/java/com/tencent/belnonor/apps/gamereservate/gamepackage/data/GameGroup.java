/*
 * Holds a named group with an id and an optional list of entries, each a value plus an extra
 * string; toString adds the entries only when the list is present.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.data;

import java.util.List;

public class GameGroup {
    public static class GroupEntry {
        public String value;
        public String extra = "";
        @Override
        public String toString() {
            return value;
        }
    }
    public String name;
    public String id;
    public List<GroupEntry> entries;
    
    @Override
    public String toString() {
        if (entries == null) {
            return "" + name + " " + id;
        } else {
            return "" + name + " " + id + " " + entries.toString();
        }
    }
}
