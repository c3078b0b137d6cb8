// Stands in for the debug printer of the outside JCE serialisation library, which no registry
// serves. Written from the callers in this tree: display(value, name) appends one indented
// "name: value" line per field (list and map elements, and nested structs, one level deeper);
// displaySimple(value, more) appends the bare value, followed by "|" when more fields follow.
package com.qq.taf.jce;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class JceDisplayer {

    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private void prefix(String fieldName) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (fieldName != null) {
            sb.append(fieldName).append(": ");
        }
    }

    private JceDisplayer line(Object text, String fieldName) {
        prefix(fieldName);
        sb.append(text).append('\n');
        return this;
    }

    public JceDisplayer display(int n, String fieldName) {
        return line(n, fieldName);
    }

    public JceDisplayer display(long n, String fieldName) {
        return line(n, fieldName);
    }

    public JceDisplayer display(double n, String fieldName) {
        return line(n, fieldName);
    }

    public JceDisplayer display(String s, String fieldName) {
        return line(s, fieldName);
    }

    public JceDisplayer display(byte[] b, String fieldName) {
        return line(b == null ? "null" : b.length + ", " + text(b), fieldName);
    }

    public <T> JceDisplayer display(Collection<T> c, String fieldName) {
        if (c == null) {
            return line("null", fieldName);
        }
        line(c.size() + ", [", fieldName);
        JceDisplayer inner = new JceDisplayer(sb, level + 1);
        for (T item : c) {
            inner.displayAny(item, null);
        }
        prefix(null);
        sb.append("]\n");
        return this;
    }

    public <K, V> JceDisplayer display(Map<K, V> m, String fieldName) {
        if (m == null) {
            return line("null", fieldName);
        }
        line(m.size() + ", {", fieldName);
        JceDisplayer entry = new JceDisplayer(sb, level + 1);
        JceDisplayer inner = new JceDisplayer(sb, level + 2);
        for (Map.Entry<K, V> e : m.entrySet()) {
            entry.line("(", null);
            inner.displayAny(e.getKey(), null);
            inner.displayAny(e.getValue(), null);
            entry.line(")", null);
        }
        prefix(null);
        sb.append("}\n");
        return this;
    }

    /** Element of a list or map, by its runtime type. */
    private void displayAny(Object o, String fieldName) {
        if (o instanceof PrileLia) {
            prefix(fieldName);
            sb.append("{\n");
            ((PrileLia) o).display(sb, level + 1);
            prefix(null);
            sb.append("}\n");
        } else if (o instanceof Map) {
            display((Map<?, ?>) o, fieldName);
        } else if (o instanceof Collection) {
            display((Collection<?>) o, fieldName);
        } else {
            line(text(o), fieldName);
        }
    }

    /** One value as text: byte arrays in hex, other arrays as [a, b], the rest by toString. */
    private static String text(Object o) {
        if (o == null) {
            return "null";
        } else if (o instanceof byte[]) {
            return HexUtil.bytes2HexStr((byte[]) o);
        } else if (o instanceof Boolean) {
            return ((Boolean) o) ? "T" : "F";
        } else if (o.getClass().isArray()) {
            StringBuilder out = new StringBuilder("[");
            for (int i = 0; i < Array.getLength(o); i++) {
                if (i > 0) {
                    out.append(", ");
                }
                out.append(text(Array.get(o, i)));
            }
            return out.append(']').toString();
        }
        return String.valueOf(o);
    }

    private JceDisplayer simple(Object text, boolean more) {
        sb.append(text);
        if (more) {
            sb.append('|');
        }
        return this;
    }

    public JceDisplayer displaySimple(int n, boolean more) {
        return simple(n, more);
    }

    public JceDisplayer displaySimple(long n, boolean more) {
        return simple(n, more);
    }

    public JceDisplayer displaySimple(double n, boolean more) {
        return simple(n, more);
    }

    public JceDisplayer displaySimple(String s, boolean more) {
        return simple(s, more);
    }

    public <T> JceDisplayer displaySimple(Collection<T> c, boolean more) {
        if (c == null) {
            return simple("null", more);
        }
        sb.append('[');
        int i = 0;
        for (T item : c) {
            simpleAny(item, ++i < c.size());
        }
        sb.append(']');
        return simple("", more);
    }

    public <K, V> JceDisplayer displaySimple(Map<K, V> m, boolean more) {
        if (m == null) {
            return simple("null", more);
        }
        sb.append('{');
        int i = 0;
        for (Map.Entry<K, V> e : m.entrySet()) {
            simpleAny(e.getKey(), true);
            simpleAny(e.getValue(), ++i < m.size());
        }
        sb.append('}');
        return simple("", more);
    }

    /** Element of a list or map on one line, by its runtime type. */
    private void simpleAny(Object o, boolean more) {
        if (o instanceof PrileLia) {
            sb.append('{');
            ((PrileLia) o).displaySimple(sb, level + 1);
            sb.append('}');
            simple("", more);
        } else if (o instanceof Map) {
            displaySimple((Map<?, ?>) o, more);
        } else if (o instanceof Collection) {
            displaySimple((Collection<?>) o, more);
        } else {
            simple(text(o), more);
        }
    }
}
