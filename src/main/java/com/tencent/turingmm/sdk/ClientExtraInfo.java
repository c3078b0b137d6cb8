/*
 * Holds six client settings in an immutable object that can only be created through its nested
 * Builder. The Builder starts with empty strings and a zero build number, and build copies its
 * values into the new instance.
 */
package com.tencent.turingmm.sdk;

public class ClientExtraInfo {

    private String channel;
    private int buildNo;
    private String version;
    private String lc;
    private String requestSeq;
    private String metaData;
    /**
     * The constructor copies the builder's fields rather than keeping a reference to the builder,
     * so later setter calls leave instances that were already built unchanged. One builder can
     * therefore produce several independent instances.
     */
    private ClientExtraInfo(Builder builder) {
        channel = builder.channel;
        buildNo = builder.buildNo;
        version = builder.version;
        requestSeq = builder.requestSeq;
        metaData = builder.metaData;
        lc = builder.lc;
    }

    public String getChannel() {
        return channel;
    }

    public int getBuildNo() {
        return buildNo;
    }

    public String getVersion() {
        return version;
    }

    public String getLc() {
        return lc;
    }

    public String getRequestSeq() {
        return requestSeq;
    }

    public String getMetaData() {
        return metaData;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private String channel;
        private int buildNo;
        private String version;
        private String lc;
        private String requestSeq;
        private String metaData;

        /**
         * These defaults keep every field non-null unless a setter is handed null, because each
         * setter stores its argument as given.
         */
        private Builder() {
            channel = "";
            buildNo = 0;
            version = "";
            lc = "";
            requestSeq = "";
            metaData = "";
        }


        /**
         * Each setter returns the same builder so calls can be chained; the last call made for a
         * field wins.
         */
        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder buildNo(int buildNo) {
            this.buildNo = buildNo;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder lc(String lc) {
            this.lc = lc;
            return this;
        }

        public Builder requestSeq(String requestSeq) {
            this.requestSeq = requestSeq;
            return this;
        }

        public Builder metaData(String metaData) {
            this.metaData = metaData;
            return this;
        }

        public ClientExtraInfo build() {
            return new ClientExtraInfo(this);
        }

    }
}
