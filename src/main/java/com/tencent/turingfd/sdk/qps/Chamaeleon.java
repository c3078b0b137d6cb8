/*
 * Wraps a result code and a byte array taken from a Builder whose defaults are code 0 and an empty
 * array. isSuccess treats only code 0 as success, and fromCode builds a result that carries just a
 * code.
 */
package com.tencent.turingfd.sdk.qps;

public class Chamaeleon {
    public static final class Builder {
        public int code = 0;
        public int count = 0;
        public byte[] data = new byte[0];

        public static int getCode(Builder builder) {
            return builder.code;
        }

        public static int getCount(Builder builder) {
            return builder.count;
        }

        public static int getReserved(Builder builder) {
            return 0;
        }

        public static byte[] getData(Builder builder) {
            return builder.data;
        }
    }

    public boolean isSuccess() {
        return this.code == 0;
    }

    /**
     * data comes from the builder default, so it is a zero-length array, never null; fromCode(0)
     * gives a success with no data.
     */
    public static Chamaeleon fromCode(int code) {
        Builder builder = new Builder();
        builder.code = code;
        return new Chamaeleon(builder);
    }

    public final int code;
    public final byte[] data;
    /**
     * meta is not set by the constructor and stays null until assigned.
     */
    public PrileLia2 meta;

    public Chamaeleon(Builder builder) {
        this.code = Builder.getCode(builder);
        Builder.getCount(builder);
        Builder.getReserved(builder);
        this.data = Builder.getData(builder);
    }
}
