/*
 * Immutable value object built through its nested Builder. The three int fields are fixed when the
 * Builder is constructed, while payloadTag, score, data and ratio are set directly on the
 * Builder's public fields before build copies them all across. Optional fields that are never set
 * stay null.
 */
package com.tencent.turingfd.sdk.base;

public class Carambola {
    public final int sdkVersion;
    public final int platform;
    public final int channel;
    public final Tag payloadTag;
    public final FloatValue score;
    /**
     * The array reference is shared with the Builder, not copied, so later writes to the array
     * show through both objects.
     */
    public final byte[] data;
    public final FloatValue ratio;
    
    public Carambola(Builder builder, Cantaloupe cantaloupe) {
        this.sdkVersion = builder.sdkVersion;
        this.platform = builder.platform;
        this.channel = builder.channel;
        this.payloadTag = builder.payloadTag;
        this.score = builder.score;
        this.data = builder.data;
        this.ratio = builder.ratio;
    }
    
    public static final class Builder {
        public final int sdkVersion;
        public final int platform;
        public final int channel;
        public Tag payloadTag;
        public FloatValue score = null;
        public byte[] data = null;
        public FloatValue ratio = null;
        
        public Builder(int sdkVersion, int platform, int channel) {
            this.sdkVersion = sdkVersion;
            this.platform = platform;
            this.channel = channel;
        }
        
        public final Carambola build() {
            return new Carambola(this, null);
        }
    }
    
    public interface Tag {
    }
}
