// Stands in for the outside JCE serialisation library (tagged binary encoding of structs), which no
// registry serves. Written from the callers in this tree: fields are read in ascending tag order;
// fields with smaller tags that nobody asks for are skipped, a missing optional field gives the
// default (or null), a missing required field throws.
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.qq.taf.jce.JceOutputStream.TAG_LIMIT;
import static com.qq.taf.jce.JceOutputStream.TYPE_DOUBLE;
import static com.qq.taf.jce.JceOutputStream.TYPE_FLOAT;
import static com.qq.taf.jce.JceOutputStream.TYPE_INT1;
import static com.qq.taf.jce.JceOutputStream.TYPE_INT2;
import static com.qq.taf.jce.JceOutputStream.TYPE_INT4;
import static com.qq.taf.jce.JceOutputStream.TYPE_INT8;
import static com.qq.taf.jce.JceOutputStream.TYPE_LIST;
import static com.qq.taf.jce.JceOutputStream.TYPE_MAP;
import static com.qq.taf.jce.JceOutputStream.TYPE_SIMPLE_LIST;
import static com.qq.taf.jce.JceOutputStream.TYPE_STRING1;
import static com.qq.taf.jce.JceOutputStream.TYPE_STRING4;
import static com.qq.taf.jce.JceOutputStream.TYPE_STRUCT_BEGIN;
import static com.qq.taf.jce.JceOutputStream.TYPE_STRUCT_END;
import static com.qq.taf.jce.JceOutputStream.TYPE_ZERO;

public class JceInputStream {

    private final byte[] buf;
    private int pos;
    private final int end;
    private String serverEncoding = JceOutputStream.DEFAULT_ENCODING;

    // Head of the field found by the last successful skipToTag.
    private int headType;

    public JceInputStream(byte[] data) {
        this.buf = data;
        this.pos = 0;
        this.end = data.length;
    }

    /** Sets the charset used for strings; returns 0. */
    public int setServerEncoding(String encoding) {
        this.serverEncoding = encoding;
        return 0;
    }

    // ---- low level ----

    private void need(int n) {
        if (n < 0 || pos + n > end) {
            throw new RuntimeException("JCE decode: buffer underflow at " + pos + " (need " + n + ")");
        }
    }

    private int get1() {
        need(1);
        return buf[pos++];
    }

    private int get2() {
        need(2);
        int v = (short) (((buf[pos] & 0xFF) << 8) | (buf[pos + 1] & 0xFF));
        pos += 2;
        return v;
    }

    private int get4() {
        need(4);
        int v = ((buf[pos] & 0xFF) << 24) | ((buf[pos + 1] & 0xFF) << 16)
                | ((buf[pos + 2] & 0xFF) << 8) | (buf[pos + 3] & 0xFF);
        pos += 4;
        return v;
    }

    private long get8() {
        long hi = get4() & 0xFFFFFFFFL;
        long lo = get4() & 0xFFFFFFFFL;
        return (hi << 32) | lo;
    }

    /** Reads one head; returns the tag and leaves the type in headType. */
    private int readHead() {
        int b = get1() & 0xFF;
        headType = b & 0x0F;
        int tag = b >> 4;
        if (tag == TAG_LIMIT) {
            tag = get1() & 0xFF;
        }
        return tag;
    }

    /**
     * Moves to the field with the given tag, skipping fields with smaller tags. Returns false (and
     * leaves the position before the next head) when the field is absent: end of data, end of the
     * current struct, or a larger tag.
     */
    private boolean skipToTag(int tag) {
        while (pos < end) {
            int start = pos;
            int t = readHead();
            if (headType == TYPE_STRUCT_END || t > tag) {
                pos = start;
                return false;
            }
            if (t == tag) {
                return true;
            }
            skipField(headType);
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case TYPE_INT1:
                need(1);
                pos += 1;
                break;
            case TYPE_INT2:
                need(2);
                pos += 2;
                break;
            case TYPE_INT4:
            case TYPE_FLOAT:
                need(4);
                pos += 4;
                break;
            case TYPE_INT8:
            case TYPE_DOUBLE:
                need(8);
                pos += 8;
                break;
            case TYPE_STRING1: {
                int len = get1() & 0xFF;
                need(len);
                pos += len;
                break;
            }
            case TYPE_STRING4: {
                int len = get4();
                need(len);
                pos += len;
                break;
            }
            case TYPE_MAP: {
                int size = readSize();
                for (int i = 0; i < size * 2; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case TYPE_LIST: {
                int size = readSize();
                for (int i = 0; i < size; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case TYPE_SIMPLE_LIST: {
                readHead();
                if (headType != TYPE_INT1) {
                    throw new RuntimeException("JCE decode: bad byte array element type " + headType);
                }
                int len = readSize();
                need(len);
                pos += len;
                break;
            }
            case TYPE_STRUCT_BEGIN:
                skipToStructEnd();
                break;
            case TYPE_STRUCT_END:
            case TYPE_ZERO:
                break;
            default:
                throw new RuntimeException("JCE decode: unknown field type " + type);
        }
    }

    private void skipToStructEnd() {
        while (true) {
            readHead();
            if (headType == TYPE_STRUCT_END) {
                return;
            }
            skipField(headType);
        }
    }

    private int readSize() {
        int size = read(0, 0, true);
        if (size < 0 || size > end - pos) {
            throw new RuntimeException("JCE decode: bad size " + size);
        }
        return size;
    }

    private RuntimeException missing(int tag) {
        return new RuntimeException("JCE decode: required tag " + tag + " not found");
    }

    private RuntimeException mismatch(int tag, String want) {
        return new RuntimeException("JCE decode: tag " + tag + " has type " + headType + ", expected " + want);
    }

    /** Reads the integer payload of the current head (any integer width or zero). */
    private long readIntegerPayload(int tag, String want) {
        switch (headType) {
            case TYPE_ZERO:
                return 0;
            case TYPE_INT1:
                return get1();
            case TYPE_INT2:
                return get2();
            case TYPE_INT4:
                return get4();
            case TYPE_INT8:
                return get8();
            default:
                throw mismatch(tag, want);
        }
    }

    // ---- numbers ----

    public boolean read(boolean b, int tag, boolean isRequire) {
        return read((byte) (b ? 1 : 0), tag, isRequire) != 0;
    }

    public byte read(byte b, int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return b;
        }
        if (headType != TYPE_ZERO && headType != TYPE_INT1) {
            throw mismatch(tag, "byte");
        }
        return (byte) readIntegerPayload(tag, "byte");
    }

    public short read(short n, int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return n;
        }
        if (headType != TYPE_ZERO && headType != TYPE_INT1 && headType != TYPE_INT2) {
            throw mismatch(tag, "short");
        }
        return (short) readIntegerPayload(tag, "short");
    }

    public int read(int n, int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return n;
        }
        if (headType == TYPE_INT8) {
            throw mismatch(tag, "int");
        }
        return (int) readIntegerPayload(tag, "int");
    }

    public long read(long n, int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return n;
        }
        return readIntegerPayload(tag, "long");
    }

    public float read(float n, int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return n;
        }
        if (headType == TYPE_ZERO) {
            return 0f;
        }
        if (headType != TYPE_FLOAT) {
            throw mismatch(tag, "float");
        }
        return Float.intBitsToFloat(get4());
    }

    public double read(double n, int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return n;
        }
        switch (headType) {
            case TYPE_ZERO:
                return 0d;
            case TYPE_FLOAT:
                return Float.intBitsToFloat(get4());
            case TYPE_DOUBLE:
                return Double.longBitsToDouble(get8());
            default:
                throw mismatch(tag, "double");
        }
    }

    // ---- strings and bytes ----

    /** Reads a string; an absent optional field gives null. */
    public String readString(int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return null;
        }
        int len;
        if (headType == TYPE_STRING1) {
            len = get1() & 0xFF;
        } else if (headType == TYPE_STRING4) {
            len = get4();
        } else {
            throw mismatch(tag, "string");
        }
        need(len);
        String s;
        try {
            s = new String(buf, pos, len, serverEncoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("unsupported encoding " + serverEncoding, e);
        }
        pos += len;
        return s;
    }

    /** Reads a string; an absent optional field gives the passed default. */
    public String read(String s, int tag, boolean isRequire) {
        String value = readString(tag, isRequire);
        return value != null ? value : s;
    }

    /** Reads a byte array; b is only a type template (like the struct reads): an absent optional field gives null. */
    public byte[] read(byte[] b, int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return null;
        }
        if (headType == TYPE_SIMPLE_LIST) {
            readHead();
            if (headType != TYPE_INT1) {
                throw mismatch(tag, "byte array element");
            }
            int len = readSize();
            byte[] out = new byte[len];
            System.arraycopy(buf, pos, out, 0, len);
            pos += len;
            return out;
        }
        if (headType == TYPE_LIST) {
            int size = readSize();
            byte[] out = new byte[size];
            for (int i = 0; i < size; i++) {
                out[i] = read((byte) 0, 0, true);
            }
            return out;
        }
        throw mismatch(tag, "byte array");
    }

    // ---- containers ----

    /**
     * Reads a list at the current head; the template list must hold one element that tells the
     * element type. Returns a new ArrayList.
     */
    private List<Object> readListBody(List<?> template, int tag) {
        if (headType != TYPE_LIST) {
            throw mismatch(tag, "list");
        }
        int size = readSize();
        ArrayList<Object> out = new ArrayList<Object>(size);
        if (size == 0) {
            return out;
        }
        if (template == null || template.isEmpty()) {
            throw new RuntimeException("JCE decode: element type of list at tag " + tag + " unknown");
        }
        Object element = template.get(0);
        for (int i = 0; i < size; i++) {
            out.add(read(element, 0, true));
        }
        return out;
    }

    /**
     * Reads a map at the current head; the template map must hold one entry that tells the key and
     * value types. Returns a new HashMap.
     */
    private Map<Object, Object> readMapBody(Map<?, ?> template, int tag) {
        if (headType != TYPE_MAP) {
            throw mismatch(tag, "map");
        }
        int size = readSize();
        HashMap<Object, Object> out = new HashMap<Object, Object>();
        if (size == 0) {
            return out;
        }
        if (template == null || template.isEmpty()) {
            throw new RuntimeException("JCE decode: entry types of map at tag " + tag + " unknown");
        }
        Map.Entry<?, ?> entry = template.entrySet().iterator().next();
        for (int i = 0; i < size; i++) {
            Object k = read(entry.getKey(), 0, true);
            Object v = read(entry.getValue(), 1, true);
            out.put(k, v);
        }
        return out;
    }

    /** Reads an array at the current head; the template array must hold one element. */
    private Object readArrayBody(Object template, int tag) {
        if (headType != TYPE_LIST) {
            throw mismatch(tag, "array");
        }
        int size = readSize();
        Class<?> component = template.getClass().getComponentType();
        Object out = Array.newInstance(component, size);
        if (size == 0) {
            return out;
        }
        if (Array.getLength(template) == 0) {
            throw new RuntimeException("JCE decode: element type of array at tag " + tag + " unknown");
        }
        Object element = Array.get(template, 0);
        for (int i = 0; i < size; i++) {
            Array.set(out, i, read(element, 0, true));
        }
        return out;
    }

    private PrileLia readStructBody(PrileLia template, int tag) {
        if (headType != TYPE_STRUCT_BEGIN) {
            throw mismatch(tag, "struct");
        }
        PrileLia struct = newStruct(template);
        struct.readFrom(this);
        skipToStructEnd();
        return struct;
    }

    private static PrileLia newStruct(PrileLia template) {
        PrileLia fresh = template.newInit();
        if (fresh != null && fresh != template) {
            return fresh;
        }
        try {
            Constructor<? extends PrileLia> c = template.getClass().getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("JCE decode: cannot create " + template.getClass().getName(), e);
        }
    }

    public PrileLia read(PrileLia o, int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return null;
        }
        return readStructBody(o, tag);
    }

    /**
     * Reads a value of the template's runtime type: boxed numbers, String, byte[], number arrays,
     * object arrays, List (one sample element), Map (one sample entry) or struct. An absent optional
     * field gives null.
     */
    public <T> Object read(T o, int tag, boolean isRequire) {
        if (o == null) {
            throw new IllegalArgumentException("JCE decode: no template for tag " + tag);
        }
        if (o instanceof Byte) {
            return isRequire || hasTag(tag) ? Byte.valueOf(read((byte) 0, tag, true)) : null;
        } else if (o instanceof Boolean) {
            return isRequire || hasTag(tag) ? Boolean.valueOf(read(false, tag, true)) : null;
        } else if (o instanceof Short) {
            return isRequire || hasTag(tag) ? Short.valueOf(read((short) 0, tag, true)) : null;
        } else if (o instanceof Integer) {
            return isRequire || hasTag(tag) ? Integer.valueOf(read(0, tag, true)) : null;
        } else if (o instanceof Long) {
            return isRequire || hasTag(tag) ? Long.valueOf(read(0L, tag, true)) : null;
        } else if (o instanceof Float) {
            return isRequire || hasTag(tag) ? Float.valueOf(read(0f, tag, true)) : null;
        } else if (o instanceof Double) {
            return isRequire || hasTag(tag) ? Double.valueOf(read(0d, tag, true)) : null;
        } else if (o instanceof String) {
            return readString(tag, isRequire);
        } else if (o instanceof byte[]) {
            return read((byte[]) null, tag, isRequire);
        }
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return null;
        }
        if (o instanceof PrileLia) {
            return readStructBody((PrileLia) o, tag);
        } else if (o instanceof Map) {
            return readMapBody((Map<?, ?>) o, tag);
        } else if (o instanceof List) {
            return readListBody((List<?>) o, tag);
        } else if (o.getClass().isArray()) {
            return readArrayBody(o, tag);
        }
        throw new IllegalArgumentException("JCE decode: cannot read " + o.getClass().getName());
    }

    /** Tells whether the field with the given tag is present, without moving. */
    private boolean hasTag(int tag) {
        int start = pos;
        boolean found = skipToTag(tag);
        pos = start;
        return found;
    }
}
