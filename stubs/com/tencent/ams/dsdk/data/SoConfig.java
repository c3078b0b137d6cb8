// Stand-in for com.tencent.ams.dsdk.data.SoConfig of the ads dynamic SDK (not served by any
// registry): the configuration of one engine's native library.
package com.tencent.ams.dsdk.data;

public class SoConfig {

    /** The engine the library belongs to (1: mosaic). */
    public int engineType;
    public String version;

    @Override
    public String toString() {
        return "SoConfig{engineType=" + engineType + ", version=" + version + "}";
    }
}
