// Stand-in for com.tencent.ams.mosaic.load.HeadBindable of the ads mosaic engine (not served by any
// registry; name as the app uses it): the mosaic engine's native library configuration.
package com.tencent.ams.mosaic.load;

public class HeadBindable {

    public String version;

    @Override
    public String toString() {
        return "HeadBindable{version=" + version + "}";
    }
}
