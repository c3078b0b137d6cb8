/*
 * Holds an immutable message description copied from a mutable Builder. appId, version and flags
 * are fixed when the Builder is constructed, while key, header, payload and footer are assigned on
 * its public fields afterwards. The Cepheus constructor reads every value through the Builder's
 * static getters, so the Builder must be fully filled before it is passed in.
 */
package com.tencent.turingfd.sdk.qps;

public class Cepheus {
    /**
     * Marker type with no members; any object implementing it can be stored as the key.
     */
    public interface Key {}

    public static final class Builder {
        public final int appId;
        public final int version;
        public final int flags;
        public Key key;
        /**
         * header, payload and footer start as null and stay null unless they are set before
         * building.
         */
        public PrileLia2 header = null;
        public byte[] payload = null;
        public PrileLia2 footer = null;

        public Builder(int appId, int version, int flags) {
            this.appId = appId;
            this.version = version;
            this.flags = flags;
        }

        public static int getAppId(Builder builder) {
            return builder.appId;
        }

        public static PrileLia2 getFooter(Builder builder) {
            return builder.footer;
        }

        public static int getFlags(Builder builder) {
            return builder.flags;
        }

        public static PrileLia2 getHeader(Builder builder) {
            return builder.header;
        }

        public static Key getKey(Builder builder) {
            return builder.key;
        }

        public static byte[] getPayload(Builder builder) {
            return builder.payload;
        }

        public static int getVersion(Builder builder) {
            return builder.version;
        }
    }

    public final int appId;
    public final PrileLia2 footer;
    public final int flags;
    public final PrileLia2 header;
    public final Key key;
    public final byte[] payload;
    public final int version;

    /**
     * References are copied, not contents, so the payload array is shared with the builder and
     * later writes to it show through here.
     */
    public Cepheus(Builder builder) {
        this.appId = Builder.getAppId(builder);
        this.version = Builder.getVersion(builder);
        this.flags = Builder.getFlags(builder);
        this.key = Builder.getKey(builder);
        this.header = Builder.getHeader(builder);
        this.payload = Builder.getPayload(builder);
        this.footer = Builder.getFooter(builder);
    }
}
