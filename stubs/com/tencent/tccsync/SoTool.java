// Stands in for com.tencent.tccsync.SoTool of the native sync core (no registry serves it): names
// the core's native library for the loaders. The library is not shipped with this build, so
// loading it fails and the loaders report that.
package com.tencent.tccsync;

public class SoTool {

    public static String getLibName() {
        return "tccsync";
    }
}
