// Stands in for the outside JCE serialisation library (tagged binary encoding of structs), which no
// registry serves. Written from the callers in this tree: each field is a head (tag and type) and
// a payload; numbers take their smallest form, strings use the server encoding (GBK unless set).
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {

    // Field type codes of the wire format, shared with JceInputStream.
    static final byte TYPE_INT1 = 0;
    static final byte TYPE_INT2 = 1;
    static final byte TYPE_INT4 = 2;
    static final byte TYPE_INT8 = 3;
    static final byte TYPE_FLOAT = 4;
    static final byte TYPE_DOUBLE = 5;
    /** String with a one-byte length. */
    static final byte TYPE_STRING1 = 6;
    /** String with a four-byte length. */
    static final byte TYPE_STRING4 = 7;
    /** Size at tag 0, then each key at tag 0 and each value at tag 1. */
    static final byte TYPE_MAP = 8;
    /** Size at tag 0, then each element at tag 0. */
    static final byte TYPE_LIST = 9;
    static final byte TYPE_STRUCT_BEGIN = 10;
    static final byte TYPE_STRUCT_END = 11;
    /** A number equal to zero; no payload. */
    static final byte TYPE_ZERO = 12;
    /** Byte array: an INT1 head at tag 0, the length at tag 0, then the raw bytes. */
    static final byte TYPE_SIMPLE_LIST = 13;
    /** Tags from 15 on are written in a second head byte. */
    static final int TAG_LIMIT = 15;

    static final String DEFAULT_ENCODING = "GBK";

    private byte[] buf;
    private int count;
    private String serverEncoding = DEFAULT_ENCODING;

    public JceOutputStream() {
        buf = new byte[128];
    }

    /** Sets the charset used for strings; returns 0. */
    public int setServerEncoding(String encoding) {
        this.serverEncoding = encoding;
        return 0;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buf, count);
    }

    private void ensure(int more) {
        if (count + more > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + more));
        }
    }

    private void put1(int b) {
        ensure(1);
        buf[count++] = (byte) b;
    }

    private void put2(int v) {
        ensure(2);
        buf[count++] = (byte) (v >> 8);
        buf[count++] = (byte) v;
    }

    private void put4(int v) {
        ensure(4);
        buf[count++] = (byte) (v >> 24);
        buf[count++] = (byte) (v >> 16);
        buf[count++] = (byte) (v >> 8);
        buf[count++] = (byte) v;
    }

    private void put8(long v) {
        put4((int) (v >> 32));
        put4((int) v);
    }

    private void putBytes(byte[] b, int off, int len) {
        ensure(len);
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    void writeHead(byte type, int tag) {
        if (tag < 0 || tag > 255) {
            throw new IllegalArgumentException("tag out of range: " + tag);
        }
        if (tag < TAG_LIMIT) {
            put1((tag << 4) | type);
        } else {
            put1(0xF0 | type);
            put1(tag);
        }
    }

    public void write(boolean b, int tag) {
        write((byte) (b ? 1 : 0), tag);
    }

    public void write(byte b, int tag) {
        if (b == 0) {
            writeHead(TYPE_ZERO, tag);
        } else {
            writeHead(TYPE_INT1, tag);
            put1(b);
        }
    }

    public void write(short n, int tag) {
        if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
            write((byte) n, tag);
        } else {
            writeHead(TYPE_INT2, tag);
            put2(n);
        }
    }

    public void write(int n, int tag) {
        if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
            write((short) n, tag);
        } else {
            writeHead(TYPE_INT4, tag);
            put4(n);
        }
    }

    public void write(long n, int tag) {
        if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
            write((int) n, tag);
        } else {
            writeHead(TYPE_INT8, tag);
            put8(n);
        }
    }

    public void write(float n, int tag) {
        writeHead(TYPE_FLOAT, tag);
        put4(Float.floatToIntBits(n));
    }

    public void write(double n, int tag) {
        writeHead(TYPE_DOUBLE, tag);
        put8(Double.doubleToLongBits(n));
    }

    public void write(String s, int tag) {
        byte[] bytes;
        try {
            bytes = s.getBytes(serverEncoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("unsupported encoding " + serverEncoding, e);
        }
        if (bytes.length <= 255) {
            writeHead(TYPE_STRING1, tag);
            put1(bytes.length);
        } else {
            writeHead(TYPE_STRING4, tag);
            put4(bytes.length);
        }
        putBytes(bytes, 0, bytes.length);
    }

    public void write(byte[] b, int tag) {
        writeHead(TYPE_SIMPLE_LIST, tag);
        writeHead(TYPE_INT1, 0);
        write(b.length, 0);
        putBytes(b, 0, b.length);
    }

    public <T> void write(Collection<T> c, int tag) {
        writeHead(TYPE_LIST, tag);
        write(c.size(), 0);
        for (T v : c) {
            write((Object) v, 0);
        }
    }

    public <K, V> void write(Map<K, V> m, int tag) {
        writeHead(TYPE_MAP, tag);
        write(m.size(), 0);
        for (Map.Entry<K, V> e : m.entrySet()) {
            write((Object) e.getKey(), 0);
            write((Object) e.getValue(), 1);
        }
    }

    public void write(PrileLia struct, int tag) {
        writeHead(TYPE_STRUCT_BEGIN, tag);
        struct.writeTo(this);
        writeHead(TYPE_STRUCT_END, 0);
    }

    /** Writes any supported value by its runtime type; null is not allowed. */
    public void write(Object o, int tag) {
        if (o == null) {
            throw new NullPointerException("cannot write null at tag " + tag);
        } else if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Short) {
            write(((Short) o).shortValue(), tag);
        } else if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof Float) {
            write(((Float) o).floatValue(), tag);
        } else if (o instanceof Double) {
            write(((Double) o).doubleValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof PrileLia) {
            write((PrileLia) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o.getClass().isArray()) {
            // Other arrays go out like lists, element by element.
            int n = Array.getLength(o);
            writeHead(TYPE_LIST, tag);
            write(n, 0);
            for (int i = 0; i < n; i++) {
                write(Array.get(o, i), 0);
            }
        } else {
            throw new IllegalArgumentException("cannot write " + o.getClass().getName() + " at tag " + tag);
        }
    }
}
