// Stands in for the named-value container of the outside WUP packet library (part of the JCE
// serialisation library), which no registry serves. Written from the callers in this tree: values
// are put under names, each encoded with the JCE codec at tag 0, and the whole container is
// encoded as a JCE map at tag 0. Version 3 maps name -> bytes; version 2 (the default) maps
// name -> (type name -> bytes).
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class UniAttribute {

    protected String encodeName = "GBK";
    protected boolean version3;

    private HashMap<String, byte[]> values3 = new HashMap<String, byte[]>();
    private HashMap<String, HashMap<String, byte[]>> values2 = new HashMap<String, HashMap<String, byte[]>>();

    public UniAttribute() {
    }

    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    /** Switches to the version 3 layout (no type names). */
    public void useVersion3() {
        this.version3 = true;
    }

    public <T> void put(String name, T value) {
        if (name == null) {
            throw new IllegalArgumentException("put key can not be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("put value can not be null");
        }
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        os.write(value, 0);
        byte[] bytes = os.toByteArray();
        if (version3) {
            values3.put(name, bytes);
        } else {
            HashMap<String, byte[]> typed = new HashMap<String, byte[]>();
            typed.put(typeName(value), bytes);
            values2.put(name, typed);
        }
    }

    /**
     * Decodes the value stored under name into the type of proto. Returns null when the name is
     * absent; throws ObjectCreateException when the bytes do not decode as that type.
     */
    @SuppressWarnings("unchecked")
    public <T> T getByClass(String name, T proto) {
        byte[] bytes = bytesOf(name, proto == null ? null : typeName(proto));
        if (bytes == null) {
            return null;
        }
        try {
            JceInputStream is = new JceInputStream(bytes);
            is.setServerEncoding(encodeName);
            return (T) is.read(proto, 0, true);
        } catch (RuntimeException e) {
            throw new ObjectCreateException("cannot decode \"" + name + "\"", e);
        }
    }

    /**
     * Decodes the value stored under name using the type name stored with it (version 2 only;
     * struct types). Returns null when the name is absent.
     */
    public Object get(String name) {
        if (version3) {
            throw new ObjectCreateException("get(\"" + name + "\") needs a prototype in version 3; use getByClass",
                    null);
        }
        HashMap<String, byte[]> typed = values2.get(name);
        if (typed == null || typed.isEmpty()) {
            return null;
        }
        Map.Entry<String, byte[]> entry = typed.entrySet().iterator().next();
        Object proto;
        try {
            Constructor<?> c = Class.forName(entry.getKey()).getDeclaredConstructor();
            c.setAccessible(true);
            proto = c.newInstance();
        } catch (Exception e) {
            throw new ObjectCreateException("cannot create type " + entry.getKey() + " for \"" + name + "\"", e);
        }
        return getByClass(name, proto);
    }

    private byte[] bytesOf(String name, String wantedType) {
        if (version3) {
            return values3.get(name);
        }
        HashMap<String, byte[]> typed = values2.get(name);
        if (typed == null || typed.isEmpty()) {
            return null;
        }
        byte[] bytes = wantedType == null ? null : typed.get(wantedType);
        // A peer may name the type differently; a single entry is taken whatever its name.
        return bytes != null ? bytes : typed.values().iterator().next();
    }

    /** Type name stored with a version 2 value: the class name. */
    private static String typeName(Object value) {
        return value.getClass().getName();
    }

    public byte[] encode() {
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        if (version3) {
            os.write(values3, 0);
        } else {
            os.write(values2, 0);
        }
        return os.toByteArray();
    }

    /** Replaces the content with the container decoded from buffer (same version as this one). */
    @SuppressWarnings("unchecked")
    public void decode(byte[] buffer) {
        JceInputStream is = new JceInputStream(buffer);
        is.setServerEncoding(encodeName);
        if (version3) {
            HashMap<String, byte[]> proto = new HashMap<String, byte[]>();
            proto.put("", new byte[0]);
            values3 = new HashMap<String, byte[]>((Map<String, byte[]>) is.read(proto, 0, true));
        } else {
            HashMap<String, byte[]> inner = new HashMap<String, byte[]>();
            inner.put("", new byte[0]);
            HashMap<String, HashMap<String, byte[]>> proto = new HashMap<String, HashMap<String, byte[]>>();
            proto.put("", inner);
            Map<String, Map<String, byte[]>> read = (Map<String, Map<String, byte[]>>) is.read(proto, 0, true);
            values2 = new HashMap<String, HashMap<String, byte[]>>();
            for (Map.Entry<String, Map<String, byte[]>> e : read.entrySet()) {
                values2.put(e.getKey(), new HashMap<String, byte[]>(e.getValue()));
            }
        }
    }
}
